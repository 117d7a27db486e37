/*
 * Loads a list of ad apps from an XML feed whose address comes from online config, and keeps the
 * raw download in a disk cache so later loads read the cached copy. The constructor opens the
 * cache and reads the feed address. getAdApps then reuses or downloads the cached file, parses it
 * through AdsAppsUtils.analyzeXML and closes the cache. Each instance therefore serves exactly one
 * load.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import libcore.io.DiskLruCache;

import net.cybelia.radio.data.AdAppData;

public class AdsAppsManager {

    public static final String ADS_APPS_UNIQUE_NAME = "ads_apps";
    private static final String KEY_ADS_APPS_API = "ads_apps_api";

    private Context mContext;
    private DiskLruCache mDiskLruCache;
    private String mAdsAppsApi;

    /**
     * Returns a fresh instance on every call, which callers need because getAdApps closes the
     * cache that each instance opens.
     */
    public static AdsAppsManager getInstance(Context context) {
        return new AdsAppsManager(context);
    }

    public AdsAppsManager(Context context) {
        mContext = context;
        mDiskLruCache = DiskLruCacheFactory.newInstance(mContext,
                ADS_APPS_UNIQUE_NAME, 1);
        MobclickAgent.updateOnlineConfig(mContext);
        // A null or empty address here makes getAdApps return null without reading or writing the
        // cache.
        mAdsAppsApi = NormalUtils.getConfigParams(mContext, KEY_ADS_APPS_API,
                null);
    }

    public ArrayList<AdAppData> getAdApps() {
        ArrayList<AdAppData> data = null;
        if (!TextUtils.isEmpty(mAdsAppsApi)) {
            try {
                if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                    // The cache key is the hash of the feed address, so changing the address
                    // starts a new entry. Once an entry exists for the key, it is read without any
                    // network request.
                    String key = MD5Utils.hashKey(mAdsAppsApi);
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                    if (snapShot == null) {
                        // edit returns null while the entry is already being edited; the snapshot
                        // then stays null and the method returns null.
                        DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            OutputStream outputStream = editor
                                    .newOutputStream(0);
                            boolean isSuccess = NormalUtils.downloadUrlToStream(
                                    mAdsAppsApi, outputStream);
                            // Only a complete download is committed. abort discards the partial
                            // file, so the next load tries the download again.
                            if (isSuccess) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                            outputStream.flush();
                            mDiskLruCache.flush();
                            // The entry is read again after writing; after an abort this is null
                            // and nothing is parsed.
                            snapShot = mDiskLruCache.get(key);
                        }
                    }
                    if (snapShot != null) {
                        InputStream inputStream = snapShot.getInputStream(0);
                        // Parse failures inside analyzeXML give an empty list rather than an
                        // exception.
                        data = AdsAppsUtils.analyzeXML(inputStream);
                        snapShot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs on every path, including when the address is empty, so a second call on the
        // same instance finds the cache closed and returns null.
        destroy();
        return data;
    }

    private void destroy() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
