/*
 * Routes every radio request to one of two backends, chosen by the radio_source config value. init
 * stores that value in a static field. It then sets up the SDK backend for "xmly", starts a Bmob
 * sync for "bmob", or imports from assets for any other value. Every later call checks the field:
 * "xmly" goes to AllCommonRequest and anything else goes to AllLiteRequest. Until init has run the
 * field is null, so every call goes to AllLiteRequest.
 */
package net.cybelia.radio.request;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDeviceInfoProvider;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import java.util.Map;

import net.cybelia.radio.util.NormalUtils;

/**
 * 所有的接口
 */

public class AllRadioRequest {
    /**
     * Shared by every method and written only by initRadioSource.
     */
    private static String mRadioSource;

    /**
     * "bmob" and "assets" both serve later requests from AllLiteRequest; they differ only in how
     * its tables are filled here.
     */
    public static void init(Context context, IDeviceInfoProvider deviceInfoProvider) {
        initRadioSource();
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.init(context, deviceInfoProvider);
        } else if ("bmob".equals(mRadioSource)) {
            AllLiteRequest.initFromBmob();
        } else {
            AllLiteRequest.initFromAssets(context);
        }
    }

    public static void initSchedules(long radioId) {
        if ("xmly".equals(mRadioSource)) {
            // For xmly this reaches the empty method in AllCommonRequest, so nothing is
            // prefetched.
            AllCommonRequest.initSchedules(radioId);
        } else {
            AllLiteRequest.initSchedules(radioId);
        }
    }

    public static int getFirstPageIndex() {
        // Returns 1 for xmly and 0 otherwise, matching each backend's page numbering.
        if ("xmly".equals(mRadioSource)) {
            return AllCommonRequest.getFirstPageIndex();
        } else {
            return AllLiteRequest.getFirstPageIndex();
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
        // Each request method compares the source with "xmly" on every call, so the routing
        // follows the value set by the last init.
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getRadios(param, callBack);
        } else {
            AllLiteRequest.getRadios(param, callBack);
        }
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
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getRadiosByCity(param, callBack);
        } else {
            AllLiteRequest.getRadiosByCity(param, callBack);
        }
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
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getRadiosByCategory(param, callBack);
        } else {
            AllLiteRequest.getRadiosByCategory(param, callBack);
        }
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
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getRadiosByIds(param, callBack);
        } else {
            AllLiteRequest.getRadiosByIds(param, callBack);
        }
    }

    public static void getSearchedRadios(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getSearchedRadios(param, callBack);
        } else {
            AllLiteRequest.getSearchedRadios(param, callBack);
        }
    }

    public static void getRankRadios(Map<String, String> param, final IDataCallBack<RadioList> callBack) {
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getRankRadios(param, callBack);
        } else {
            AllLiteRequest.getRankRadios(param, callBack);
        }
    }

    public static void getSchedules(Map<String, String> param, final IDataCallBack<ScheduleList> callBack){
        if ("xmly".equals(mRadioSource)) {
            AllCommonRequest.getSchedules(param, callBack);
        } else {
            AllLiteRequest.getSchedules(param, callBack);
        }
    }

    private static void initRadioSource() {
        // An unset config value becomes "assets". The comparisons are case-sensitive, so for
        // example "XMLY" takes the asset path.
        mRadioSource = NormalUtils.getConfigParams("radio_source", "assets");
    }
}
