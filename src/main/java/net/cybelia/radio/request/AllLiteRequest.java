/*
 * Provides the local radio source. It fills the LitePal tables of LiteRadio and LiteScheduleList
 * either from bundled asset JSON or from paged Bmob queries. It answers the same request shapes as
 * the SDK wrapper by reading values out of a parameter map and delegating to LiteRequest. A
 * version string stored through SettingsUtils records which radio set was last loaded. Both
 * loaders reload only when the table is empty, no version is stored or the stored one differs, and
 * both clear cached schedules along with radios. Schedules are fetched lazily per radio and
 * weekday and cached as raw JSON.
 */
package net.cybelia.radio.request;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.QueryListener;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.data.RadioListPath;
import net.cybelia.radio.litepal.LiteRadio;
import net.cybelia.radio.litepal.LiteScheduleList;
import net.cybelia.radio.sdk.bmob.Radio;
import net.cybelia.radio.sdk.datatrasfer.LiteRequest;
import net.cybelia.radio.sdk.model.ScheduleDecorator;
import net.cybelia.radio.sdk.util.RequestUtils;
import net.cybelia.radio.util.JsonUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.SettingsUtils;

import org.json.JSONArray;
import org.litepal.LitePal;

/**
 * 所有的本地接口
 */

public class AllLiteRequest {
    private static final String TAG = "AllLiteRequest";
    /**
     * Preference key for the version of the loaded radio set. It is compared against the asset
     * index version or against the update_radio_version config.
     */
    private static final String KEY_UPDATE_RADIO_VERSION = "key_update_radio_version";
    private static final boolean DEBUG = false;

    /**
     * Runs the import on the io scheduler and only logs the outcome on the main thread. Nothing is
     * returned, so callers cannot wait for the import to finish.
     */
    public static void initFromAssets(final Context context) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean isSuccess = false;
                String jsonPath = "file:///android_asset/radio/radio_list_path.json";
                // The index asset supplies a version and a list of asset paths, each path holding
                // a JSON array of LiteRadio rows.
                String json = NormalUtils.readAsset(context, jsonPath);
                RadioListPath listPath = JsonUtils.getInstance().toObject(json, RadioListPath.class);
                // A missing or unparsable index changes nothing and emits false, which the
                // subscriber logs the same way as an up-to-date set.
                if (listPath != null) {
                    String version = listPath.getVersion();
                    String[] paths = listPath.getPaths();
                    int count = LitePal.count(LiteRadio.class);
                    String updateRadioVersion = getUpdateRadioVersion();
                    log("init radios from the assets!");
                    log("radio count is " + count);
                    log("radio version is " + version);
                    log("radio current version is " + updateRadioVersion);
                    // Reload when there are no rows, no version was ever stored, or the stored
                    // version differs. Example: stored "3" against index "4" replaces everything,
                    // while equal versions with rows present skip the import.
                    if (count <= 0 || updateRadioVersion == null || !updateRadioVersion.equals(version)) {
                        if (count > 0) {
                            int deleteRadios = LitePal.deleteAll(LiteRadio.class);
                            // Schedules are cleared with the radios, so initSchedules finds no
                            // cached rows and fetches them again.
                            int deleteSchedules = LitePal.deleteAll(LiteScheduleList.class);
                            log("delete " + deleteRadios + " rows of radio and " + deleteSchedules + " rows of schedule!");
                        }
                        if (paths != null && paths.length > 0) {
                            for (String path : paths) {
                                if (path != null) {
                                    String radiosJson = NormalUtils.readAsset(context, path);
                                    List<LiteRadio> radios = JsonUtils.getInstance().toList(radiosJson, LiteRadio.class);
                                    LitePal.saveAll(radios);
                                    // Becomes true once any non-null path has been saved.
                                    isSuccess = true;
                                }
                            }
                        }
                        // Recorded even when the path list is empty. With zero rows, the count
                        // check still forces a reload on the next call.
                        setUpdateRadioVersion(version);
                    }
                }
                emitter.onNext(isSuccess);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (success != null && success) {
                            log("save radios success!");
                        } else {
                            log("radios exist!");
                        }
                    }
                });
    }

    public static void initFromBmob() {
        // Uses the page size and sort order defaults defined on the Radio model.
        initFromBmob(Radio.DEFAULT_PAGE_SIZE, Radio.DEFAULT_DESC_ORDER);
    }

    /**
     * Compares versions, asks the server for the row count, then downloads every page before
     * touching local data.
     */
    private static void initFromBmob(final int size, final String order) {
        // A null config value never equals the stored version, so a reload happens whenever config
        // holds no value.
        final String version = NormalUtils.getConfigParams("update_radio_version", null);
        final int count = LitePal.count(LiteRadio.class);
        final String updateRadioVersion = getUpdateRadioVersion();
        log("init radios from the bmob!");
        log("radio count is " + count);
        log("radio version is " + version);
        log("radio current version is " + updateRadioVersion);
        if (count <= 0 || updateRadioVersion == null || !updateRadioVersion.equals(version)) {
            BmobQuery<Radio> countQuery = new BmobQuery<>();
            // The count comes first so the number of pages is known before any page is fetched.
            countQuery.count(Radio.class, new CountListener() {

                @Override
                public void done(final Integer remoteCount, BmobException e) {
                    if (e == null) {
                        if (remoteCount != null) {
                            // Ceiling division. Example: remoteCount 250 and size 100 give
                            // 249/100+1 = 3 pages. A remoteCount of 0 gives -1/100 = 0 (Java
                            // truncates toward zero) plus 1, so one page is still requested.
                            final int totalPage = (remoteCount - 1) / size + 1;
                            // Pages use blocking findObjectsSync calls, so the loop runs on the io
                            // scheduler rather than inside the count callback.
                            Observable.create(new ObservableOnSubscribe<Boolean>() {

                                @Override
                                public void subscribe(ObservableEmitter<Boolean> emitter) {
                                    // Collects converted rows from all pages; nothing is written
                                    // until every page has been read.
                                    List<LiteRadio> list = new ArrayList<>();
                                    boolean allPagesSucceeded = true;
                                    boolean isSuccess;
                                    for (int i = 0; i < totalPage; i++) {
                                        BmobQuery<Radio> query = new BmobQuery<>();
                                        if (i >= 0) {
                                            query.setLimit(size);
                                            // Offset paging: page i skips size*i rows. Example:
                                            // with size 100, page 2 skips 200 and returns rows 200
                                            // to 299.
                                            query.setSkip(size * i);
                                        }
                                        // The same order is set on every page so the offsets line
                                        // up across separate requests.
                                        query.order(order);
                                        try {
                                            List<Radio> radios = query.findObjectsSync(Radio.class);
                                            isSuccess = true;
                                            if (!NormalUtils.isEmpty(radios)) {
                                                for (Radio radio : radios) {
                                                    if (radio != null) {
                                                        // Each non-null Radio is converted to a LiteRadio
                                                        // before being stored.
                                                        list.add(radio.transform());
                                                    }
                                                }
                                            }
                                        } catch (BmobException e) {
                                            isSuccess = false;
                                            log(e.getErrorCode() + "," + e.getMessage());
                                        }
                                        // One failed page makes allPagesSucceeded false, but the remaining
                                        // pages are still requested.
                                        allPagesSucceeded &= isSuccess;
                                    }
                                    // Local rows are replaced only if every page succeeded, so a
                                    // partial download leaves the existing set and stored version
                                    // intact.
                                    if (allPagesSucceeded) {
                                        if (count > 0) {
                                            int deleteRadios = LitePal.deleteAll(LiteRadio.class);
                                            int deleteSchedules = LitePal.deleteAll(LiteScheduleList.class);
                                            log("delete " + deleteRadios + " rows of radio and " + deleteSchedules + " rows of schedule!");
                                        }
                                        LitePal.saveAll(list);
                                        // The version is read from config again here instead of
                                        // reusing the value captured at the start.
                                        setUpdateRadioVersion(NormalUtils.getConfigParams("update_radio_version", null));
                                    }
                                    emitter.onNext(allPagesSucceeded);
                                    emitter.onComplete();
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean success) {
                                            if (success != null && success) {
                                                log("save radios success!");
                                            } else {
                                                log("find radios exception!");
                                            }
                                        }
                                    });
                        }
                    } else {
                        // A failed count leaves local data and the stored version untouched. A
                        // null count does the same, without logging.
                        log(e.getErrorCode() + "," + e.getMessage());
                    }
                }
            });
        } else {
            log("radios exist!");
        }
    }

    public static void initSchedules(long radioId) {
        // Starts a chain at index 0 over the weekdays returned by NormalUtils.getDayOfWeek.
        initSchedules(radioId, NormalUtils.getDayOfWeek(), 0);
    }

    /**
     * Handles one weekday per call and moves to index + 1 only after the current one finishes, so
     * remote queries run one at a time. The chain ends when index reaches the array length or the
     * array is null.
     */
    private static void initSchedules(final long radioId, final int[] weekDays, final int index) {
        if (weekDays != null && index < weekDays.length) {
            final int weekDay = weekDays[index];
            // A cached row for this radio and weekday skips the remote query.
            int count = LitePal.where("radioId = ? AND weekDay = ?", String.valueOf(radioId), String.valueOf(weekDay)).count(LiteScheduleList.class);
            log("radioId:" + radioId + ",weekDay:" + weekDay);
            if (count <= 0) {
                BmobQuery radioIdQuery = new BmobQuery();
                radioIdQuery.addWhereEqualTo(ScheduleDecorator.COLUMN_RADIO_ID, radioId);
                BmobQuery weekDayQuery = new BmobQuery();
                weekDayQuery.addWhereEqualTo(ScheduleDecorator.COLUMN_WEEK_DAY, weekDay);
                List<BmobQuery> list = new ArrayList<>();
                list.add(radioIdQuery);
                list.add(weekDayQuery);
                // Two equality conditions are joined with and on the table named by
                // ScheduleDecorator, with its listed related columns included.
                BmobQuery query = new BmobQuery(ScheduleDecorator.TABLE_NAME);
                query.include(ScheduleDecorator.INCLUDE_COLUMNS);
                query.and(list);
                query.findObjectsByTable(new QueryListener<JSONArray>() {

                    @Override
                    public void done(JSONArray array, BmobException e) {
                        if (e == null) {
                            if (array != null) {
                                // The whole result array is stored as one JSON string. An empty
                                // array is saved too, so that weekday is not queried again.
                                String json = array.toString();
                                LiteScheduleList scheduleList = new LiteScheduleList();
                                scheduleList.setRadioId(radioId);
                                scheduleList.setWeekDay(weekDay);
                                scheduleList.setJson(json);
                                boolean isSuccess = scheduleList.save();
                                log("save schedules " + isSuccess);
                            } else {
                                log("json array is empty!");
                            }
                        } else {
                            // On error nothing is saved, so a later call retries this weekday.
                            log(e.getErrorCode() + "," + e.getMessage());
                        }
                        // Moves on to the next weekday whether or not this one succeeded.
                        initSchedules(radioId, weekDays, index + 1);
                    }
                });
            } else {
                log("schedules exist!");
                initSchedules(radioId, weekDays, index + 1);
            }
        }
    }

    /**
     * 获取广播电台
     *
     * @param param map:param key value:
     *              radio_type
     *              province_code
     *              page:页码
     * @param callBack 结果回调
     */
    public static void getRadios(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        // page is read as a 0-based index (see getFirstPageIndex). The SDK callback is passed
        // through RequestUtils.transform before reaching LiteRequest.
        LiteRequest.getRadios(RequestUtils.getLong(param, "radio_type"), RequestUtils.getLong(param, "province_code"), RequestUtils.getInt(param, "page"), RequestUtils.transform(callBack));
    }

    /**
     * 获取城市的广播电台
     *
     * @param param map:param key value:
     *              city_code:城市code
     *              page:页码
     * @param callBack 结果回调
     */
    public static void getRadiosByCity(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        LiteRequest.getRadiosByCity(RequestUtils.getLong(param, "city_code"), RequestUtils.getInt(param, "page"), RequestUtils.transform(callBack));
    }

    /**
     * 通过分类id获取该分类下的直播电台
     *
     * @param param map:param key value:
     *              radio_category_id:广播分类code
     *              page:页码
     * @param callBack 结果回调
     */
    public static void getRadiosByCategory(Map<String, String> param, final IDataCallBack<RadioListByCategory> callBack) {
        // Category results go through transformByCategory to fit the RadioListByCategory callback.
        LiteRequest.getRadiosByCategory(RequestUtils.getLong(param, "radio_category_id"), RequestUtils.getInt(param, "page"), RequestUtils.transformByCategory(callBack));
    }

    /**
     * 根据电台id，获取电台信息
     *
     * @param param map:param key value:
     *               ids:电台id
     *               page:页码
     * @param callBack 结果回调
     */
    public static void getRadiosByIds(Map<String, String> param, final IDataCallBack<RadioListById> callBack) {
        // ids is read as a string and passed on without parsing.
        LiteRequest.getRadiosByIds(RequestUtils.getString(param, "ids"), RequestUtils.getInt(param, "page"), RequestUtils.transformById(callBack));
    }

    public static void getSearchedRadios(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        // The search text comes from key "q".
        LiteRequest.getSearchedRadios(RequestUtils.getString(param, "q"), RequestUtils.getInt(param, "page"), RequestUtils.transform(callBack));
    }

    public static void getRankRadios(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        // Ranking takes only a count from "radio_count" and no page.
        LiteRequest.getRankRadios(RequestUtils.getInt(param, "radio_count"), RequestUtils.transform(callBack));
    }

    public static void getSchedules(Map<String, String> param, final IDataCallBack<ScheduleList> callBack){
        // Takes a radio id and a "weekday" value; unlike the getters above, the callback is passed
        // on without transformation.
        LiteRequest.getSchedules(RequestUtils.getLong(param, "radio_id"), RequestUtils.getInt(param, "weekday"), callBack);
    }

    public static boolean setUpdateRadioVersion(String version) {
        // Returns whatever SettingsUtils.putString reports.
        return SettingsUtils.putString(KEY_UPDATE_RADIO_VERSION, version);
    }

    public static String getUpdateRadioVersion() {
        // Both loaders treat a null result as a set that was never loaded.
        return SettingsUtils.getString(KEY_UPDATE_RADIO_VERSION);
    }

    public static int getFirstPageIndex() {
        // Local pages start at 0, while the SDK wrapper starts at 1.
        return 0;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
