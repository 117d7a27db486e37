/*
 * Configures and forwards to the open SDK's CommonRequest. init reads a pipe-separated credential
 * triple from config, or falls back to built-in constants. It sets the app key and pack id on the
 * CommonRequest singleton and then initialises it with the secret. Each getter passes its
 * parameter map and callback straight to the matching static CommonRequest method, and results
 * arrive through the SDK callback. Pages here start at 1, and schedule prefetching does nothing.
 */
package net.cybelia.radio.request;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDeviceInfoProvider;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.CityList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import java.util.Map;

import net.cybelia.radio.util.NormalUtils;

/**
 * 喜马拉雅 SDK 接口
 */

public class AllCommonRequest {
    /**
     * Holds the three credentials resolved by getXmlyKey; init reads them once.
     */
    private static final class XmlyKey {
        private String appKey;
        private String appSecret;
        private String packId;

        public XmlyKey(String appKey, String appSecret, String packId) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.packId = packId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getPackId() {
            return packId;
        }

        public void setPackId(String packId) {
            this.packId = packId;
        }

        @Override
        public String toString() {
            return "XmlyKey{" +
                    "appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", packId='" + packId + '\'' +
                    '}';
        }
    }

    /**
     * Resolves the credentials, puts the app key and pack id on the CommonRequest singleton, then
     * calls its init with the secret and the device info provider.
     */
    public static void init(Context context, IDeviceInfoProvider deviceInfoProvider){
        XmlyKey key = getXmlyKey();
        String appKey = key.getAppKey();
        String appSecret = key.getAppSecret();
        String packId = key.getPackId();
        CommonRequest commonRequest = CommonRequest.getInstanse();
        commonRequest.setAppkey(appKey);
        commonRequest.setPackid(packId);

        commonRequest.init(context, appSecret, deviceInfoProvider);
    }

    /**
     * 配置参数 xmly_key 的格式为 appKey|appSecret|packId，无效时使用默认值
     */
    private static XmlyKey getXmlyKey() {
        String appKey, appSecret, packId;
        // A missing config value returns null here and leads to the built-in constants.
        String xmlyKey = NormalUtils.getConfigParams("xmly_key", null);
        if (xmlyKey != null) {
            // split takes a regex, so the pipe is escaped. Trailing empty parts are dropped, so
            // "k|s|" yields two parts and takes the fallback branch.
            String[] keys = xmlyKey.split("\\|");
            // Needs at least three parts, and parts after the third are ignored. Example: "k|s|p"
            // gives appKey k, appSecret s and packId p, while "k|s" falls to the else branch.
            if (keys != null && keys.length > 2) {
                appKey = keys[0];
                appSecret = keys[1];
                packId = keys[2];
                // One empty part, as in "k||p", replaces all three values with the constants, so
                // config values and constants are never mixed.
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(packId)) {
                    appKey = "YOUR_XMLY_APP_KEY";
                    appSecret = "YOUR_XMLY_APP_SECRET";
                    packId = "YOUR_XMLY_PACK_ID";
                }
            } else {
                appKey = "YOUR_XMLY_APP_KEY";
                appSecret = "YOUR_XMLY_APP_SECRET";
                packId = "YOUR_XMLY_PACK_ID";
            }
        } else {
            appKey = "YOUR_XMLY_APP_KEY";
            appSecret = "YOUR_XMLY_APP_SECRET";
            packId = "YOUR_XMLY_PACK_ID";
        }
        return new XmlyKey(appKey, appSecret, packId);
    }

    /**
     * 获取广播电台
     */
    public static void getRadios(Map<String, String> map, final IDataCallBack<RadioList> callBack) {
        // Pass-through: the map carries the SDK query parameters and the callback receives the SDK
        // result or error. The getters below work the same way.
        CommonRequest.getRadios(map, callBack);
    }

    /**
     * 获取城市的广播电台
     */
    public static void getRadiosByCity(Map<String, String> param, final IDataCallBack<RadioList> callback) {
        CommonRequest.getRadiosByCity(param, callback);
    }

    /**
     * 通过分类id获取该分类下的直播电台
     */
    public static void getRadiosByCategory(Map<String, String> param, final IDataCallBack<RadioListByCategory> callback) {
        CommonRequest.getRadiosByCategory(param, callback);
    }

    /**
     * 根据电台id，获取电台信息
     */
    public static void getRadiosByIds(Map<String, String> param, final IDataCallBack<RadioListById> callback) {
        CommonRequest.getRadiosByIds(param, callback);
    }

    /**
     * 搜索电台接口
     */
    public static void getSearchedRadios(Map<String, String> param, final IDataCallBack<RadioList> callback) {
        CommonRequest.getSearchedRadios(param, callback);
    }

    /**
     * 获取直播排行榜数据
     */
    public static void getRankRadios(Map<String, String> param, final IDataCallBack<RadioList> callback) {
        CommonRequest.getRankRadios(param, callback);
    }

    /**
     * 电台节目时间表
     */
    public static void getSchedules(Map<String, String> param, final IDataCallBack<ScheduleList> callback){
        // Schedules are requested from the SDK on each call; nothing is cached locally on this
        // path.
        CommonRequest.getSchedules(param, callback);
    }

    /**
     * 获取广播分类
     *
     * @param param 参数
     * @param callBack 结果
     */
    public static void getRadioCategory(Map<String, String> param, final IDataCallBack<RadioCategoryList> callBack) {
        CommonRequest.getRadioCategory(param, callBack);
    }

    /**
     * 获取支持的省
     */
    public static void getProvinces(Map<String, String> param, final IDataCallBack<ProvinceList> callback) {
        CommonRequest.getProvinces(param, callback);
    }

    /**
     * 获取支持的市
     */
    public static void getCitys(Map<String, String> param, final IDataCallBack<CityList> callback) {
        CommonRequest.getCitys(param, callback);
    }

    /**
     * Does nothing, so AllRadioRequest.initSchedules has no effect when the source is xmly.
     */
    public static void initSchedules(long radioId) {}

    /**
     * SDK pages start at 1, while AllLiteRequest starts at 0; AllRadioRequest picks between the
     * two.
     */
    public static int getFirstPageIndex() {
        return 1;
    }
}
