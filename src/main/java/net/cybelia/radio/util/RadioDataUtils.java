/*
 * Stores radio records with LitePal, keyed by radio id together with a data type, so the same
 * station can appear in several lists such as favorites and played. Every write or delete that
 * changes at least one row sends ACTION_RADIO_DATA_CHANGE so listeners can reload. The getters
 * return the rows of one type in RadioData.DEFAULT_SORT_ORDER.
 */
package net.cybelia.radio.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.cybelia.radio.litepal.RadioData;

import org.litepal.crud.DataSupport;

public class RadioDataUtils {

    public static final String ACTION_RADIO_DATA_CHANGE = "net.cybelia.radio.action.ACTION_RADIO_DATA_CHANGE";

    /**
     * Created by the first getInstance call and kept afterwards. The Context passed then is used
     * for every later broadcast, and contexts passed to later calls are ignored.
     */
    public static RadioDataUtils sInstance;
    private Context mContext;

    public static RadioDataUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RadioDataUtils(context);
        }
        return sInstance;
    }

    public RadioDataUtils(Context context) {
        mContext = context;
    }

    public boolean addRadioData(RadioData data) {
        // A null record returns false without touching the database.
        return data != null ? addRadioData(data.getRadioId(), data.getCover(),
                data.getRadioName(), data.getProgramName(), data.getPlayCount(),
                data.getDataType()) : false;
    }

    private boolean addRadioData(long radioId, String cover, String radioName,
            String programName, int playCount, int dataType) {
        boolean result = false;
        // Works as an upsert: an existing (radioId, dataType) row is updated in place, otherwise a
        // new row is saved, so this path keeps each pair to one row.
        boolean isExist = DataSupport.isExist(RadioData.class,
                "radioId = ? AND dataType = ?", String.valueOf(radioId),
                String.valueOf(dataType));
        if (isExist) {
            // The update time is stored in seconds since the epoch, not milliseconds.
            long updatedAt = System.currentTimeMillis() / 1000;
            ContentValues values = new ContentValues();
            values.put("radioId", radioId);
            values.put("cover", cover);
            values.put("radioName", radioName);
            values.put("programName", programName);
            values.put("playCount", playCount);
            values.put("dataType", dataType);
            values.put("updatedAt", updatedAt);
            int count = DataSupport.updateAll(RadioData.class, values,
                    "radioId = ? AND dataType = ?", String.valueOf(radioId),
                    String.valueOf(dataType));
            // Counts as success only when at least one row was changed.
            if(count > 0){
                result = true;
            }
        } else {
            RadioData radioData = new RadioData(radioId, cover, radioName,
                    programName, playCount, dataType);
            result = radioData.save();
        }
        // The broadcast is sent only after a successful write, so a failed save notifies no
        // listener.
        if (result) {
            Intent intent = new Intent(ACTION_RADIO_DATA_CHANGE);
            mContext.sendBroadcast(intent);
        }
        return result;
    }
    
    public boolean delete(long id, int dataType) {
        boolean result = false;
        // A positive id removes that radio from the given type, while zero or a negative id clears
        // every row of the type. The method returns true and broadcasts only if some row was
        // deleted.
        if(id > 0){
            int count = DataSupport.deleteAll(RadioData.class, "radioId = ? AND dataType = ?", String.valueOf(id), String.valueOf(dataType));
            if(count > 0){
                result = true;
            }
        } else {
            int count = DataSupport.deleteAll(RadioData.class, "dataType = ?", String.valueOf(dataType));
            if(count > 0){
                result = true;
            }
        }
        if(result){
            Intent intent = new Intent(ACTION_RADIO_DATA_CHANGE);
            mContext.sendBroadcast(intent);
        }
        return result;
    }
    
    public boolean isFavorites(long radioId) {
        boolean result = false;
        // Ids of zero or below are never favorites and skip the query.
        if(radioId > 0){
            result = DataSupport.isExist(RadioData.class, "radioId = ? AND dataType = ?", String.valueOf(radioId), String.valueOf(RadioData.DATA_TYPE_FAVORITES));
        }
        return result;
    }
    
    public List<RadioData> getFavoritesRadio(int dataType) {
        return getRadioByType(RadioData.DATA_TYPE_FAVORITES);
    }
    
    public List<RadioData> getPlayRadio(int dataType) {
        return getRadioByType(RadioData.DATA_TYPE_PLAY);
    }

    /**
     * Returns the rows of one type, ordered by RadioData.DEFAULT_SORT_ORDER.
     */
    public List<RadioData> getRadioByType(int dataType) {
        return DataSupport.where("dataType = ?",
                String.valueOf(dataType)).order(RadioData.DEFAULT_SORT_ORDER).find(
                RadioData.class);
    }
}
