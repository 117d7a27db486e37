/*
 * Keeps the online parameters as one JSON object string in private SharedPreferences, together
 * with the time of the last successful fetch. updateOnlineConfig queries the whole table through
 * Bmob. In its callback it rebuilds that object from the rows and stores it with a new timestamp.
 * Every getter parses the stored string again on each call. Nothing is cached in memory, so a
 * fresh instance per call reads what the last fetch wrote.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * Online parameters: the key/value rows of the backend table "Config". They are fetched at most
 * once per update interval and kept on the device, so the last values also hold offline. A key
 * that was never fetched gives the caller's default.
 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";
    private static final String TABLE_NAME = "Config";
    private static final String PREFERENCES_NAME = "online_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_UPDATE_TIME = "update_time";
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long UPDATE_INTERVAL = 60 * 60 * 1000L;

    private SharedPreferences mPreferences;

    private OnlineConfigAgent(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The parameters live in SharedPreferences, so every instance sees the same values.
     */
    public static OnlineConfigAgent getInstance() {
        return new OnlineConfigAgent(LitePalApplication.getContext());
    }

    public long getOnlineConfigUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    public void updateOnlineConfig() {
        long updateTime = mPreferences.getLong(KEY_UPDATE_TIME, 0);
        long now = System.currentTimeMillis();
        // For example, a fetch stored at 10:00 makes a call at 10:30 return early, since 1,800,000
        // ms is under the interval. A stored time of 0, before the first fetch, lets the query
        // run.
        if (now - updateTime < UPDATE_INTERVAL) {
            return;
        }
        BmobQuery query = new BmobQuery(TABLE_NAME);
        // At most 500 rows are read; any rows beyond that are not fetched.
        query.setLimit(500);
        query.findObjectsByTable(new QueryListener<JSONArray>() {

            @Override
            public void done(JSONArray array, BmobException e) {
                // On failure the stored parameters stay, and the next start tries again.
                if (e == null && array != null) {
                    JSONObject config = new JSONObject();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.optJSONObject(i);
                        // Rows that are not objects, or that have no non-empty key, are skipped. A
                        // missing value is stored as "", and a repeated key keeps the last row's
                        // value.
                        String key = row != null ? row.optString("key", null) : null;
                        if (!TextUtils.isEmpty(key)) {
                            try {
                                config.put(key, row.optString("value", ""));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // An empty result writes null, which removes the stored parameters, so every
                    // getter falls back to defaults. The timestamp is still renewed, so the next
                    // query waits a full interval.
                    mPreferences.edit()
                            .putString(KEY_CONFIG, config.length() > 0 ? config.toString() : null)
                            .putLong(KEY_UPDATE_TIME, System.currentTimeMillis())
                            .apply();
                    LogUtils.i(TAG, "online config updated, " + config.length() + " params");
                } else if (e != null) {
                    LogUtils.i(TAG, e.getErrorCode() + "," + e.getMessage());
                }
            }
        });
    }

    /**
     * The value split at commas, e.g. "1,2,3y" gives [1, 2, 3y]; empty if not set.
     */
    public List<String> getConfigParams(String key) {
        List<String> list = new ArrayList<String>();
        String value = getConfigValue(key);
        if (!TextUtils.isEmpty(value)) {
            // Items are trimmed and blanks dropped; for example, "a, ,b" gives [a, b].
            for (String item : value.split(",")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * All parameters as JSON text, or null before the first fetch.
     */
    public String getConfigParams() {
        return mPreferences.getString(KEY_CONFIG, null);
    }

    /**
     * One parameter, or null if it was never fetched.
     */
    public String getConfigValue(String key) {
        String config = getConfigParams();
        if (config != null) {
            try {
                JSONObject object = new JSONObject(config);
                // A stored string that can't be parsed is logged and treated as absent.
                if (object.has(key)) {
                    return object.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
