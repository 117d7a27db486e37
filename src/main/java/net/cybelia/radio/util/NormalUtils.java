/*
 * Static helpers with no shared state beyond the system services and resources they consult.
 * Online parameters come from OnlineConfigAgent, which returns null for a key never fetched, and
 * each getConfigParams overload turns that into the caller's default. File and asset reading all
 * go through readString, which owns and closes the stream. The weekday helpers build on two
 * private Calendar routines, getDayOfWeek and getStartOfDay, which shift today's date by a day
 * offset in the device's time zone.
 */
package net.cybelia.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.BrowserActivity;

/**
 * Common helpers: empty checks, online parameters, assets and files, app information, the
 * days of the week of the schedules, and the market, feedback and web pages.
 */
public class NormalUtils {

    private static final String ASSET_URL = "file:///android_asset/";
    private static final String FILE_PROVIDER_AUTHORITY = "net.cybelia.radio.fileprovider";
    private static final String FEEDBACK_URL = "http://www.app-site.example/feedback.html?pck=net.cybelia.radio";

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The online parameter, or defValue when it was never fetched.
     */
    public static String getConfigParams(String key, String defValue) {
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        return value != null ? value : defValue;
    }

    /**
     * A value that is not a whole number after trimming, such as "abc" or "1.5", falls back to
     * defValue, while " 12 " gives 12.
     */
    public static int getConfigParams(String key, int defValue) {
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        try {
            return value != null ? Integer.parseInt(value.trim()) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * An empty value gives defValue, but any non-empty text other than "true" in any letter case
     * gives false; for example, "yes" returns false even when defValue is true.
     */
    public static boolean getConfigParams(String key, boolean defValue) {
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value.trim()) : defValue;
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * Reads an asset given as "file:///android_asset/..." or as a plain asset path. Returns null
     * when it can't be read.
     */
    public static String readAsset(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith(ASSET_URL)) {
            url = url.substring(ASSET_URL.length());
        }
        try {
            return readString(context.getAssets().open(url), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the file can't be opened or read, or when charset is unsupported, since
     * that error is also an IOException; readString closes the stream either way.
     */
    public static String file2String(File file, String charset) {
        try {
            return readString(new FileInputStream(file), charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates or overwrites the file at filePath with content encoded as UTF-8, and returns false
     * on any IO failure; the stream is closed in both cases.
     */
    public static boolean string2File(String content, String filePath) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Takes ownership of in and closes it in finally, even when reading or decoding fails, so
     * callers never close it themselves.
     */
    private static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * From API 24 files are shared through the app's FileProvider.
     */
    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under one of its configured paths, or getUriForFile throws.
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static boolean existSDCard() {
        // Only a read-write mount counts; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Play counts of 10000 and more are shown in units of ten thousand, e.g. 12345 as "1.2万".
     */
    public static String formatNumber(Context context, int number) {
        // Smaller values, negatives included, are shown as they are. From exactly 10000 the value
        // is divided as a float, so 10000 becomes 1.0 before formatting.
        if (number < 10000) {
            return String.valueOf(number);
        }
        return context.getString(R.string.number_ten_thousand_format, number / 10000f);
    }

    /**
     * Images are loaded only while a network is connected.
     */
    public static boolean displayImage(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static int getAppVersionCode(Context context) {
        // Both version getters read the same PackageInfo and return 0 or null if the app's own
        // package can't be looked up.
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The distribution channel, the UMENG_CHANNEL meta-data of the manifest; empty if none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A duration in words, e.g. 2 hours as "2小时", 90 minutes as "1小时30分钟".
     */
    public static String getChineseIntervalTime(Context context, long ms) {
        // Each unit is taken from the total and then reduced modulo the next larger unit; for
        // example, 3,661,000 ms gives 0 days, 1 hour, 1 minute and 1 second.
        long days = ms / (24 * 60 * 60 * 1000L);
        long hours = ms / (60 * 60 * 1000L) % 24;
        long minutes = ms / (60 * 1000L) % 60;
        long seconds = ms / 1000L % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(context.getString(R.string.interval_day_format, days));
        }
        if (hours > 0) {
            sb.append(context.getString(R.string.interval_hour_format, hours));
        }
        if (minutes > 0) {
            sb.append(context.getString(R.string.interval_minute_format, minutes));
        }
        // Zero-valued units are skipped, but a duration under one second would then leave nothing,
        // so seconds are appended even at 0; 0 ms therefore yields the seconds format with 0.
        if (seconds > 0 || sb.length() == 0) {
            sb.append(context.getString(R.string.interval_second_format, seconds));
        }
        return sb.toString();
    }

    /**
     * The schedules' weekDay values of yesterday, today and tomorrow. A weekDay is 0 for Sunday
     * through 6 for Saturday.
     */
    public static int[] getDayOfWeek() {
        return new int[]{getYesterdayOfWeek(), getTodayOfWeek(), getTomorrowOfWeek()};
    }

    /**
     * The start (midnight) of yesterday, today and tomorrow, matching getDayOfWeek.
     */
    public static long[] getTimeMillisOfWeek() {
        return new long[]{getStartOfDay(-1), getStartOfDay(0), getStartOfDay(1)};
    }

    public static int getTodayOfWeek() {
        return getDayOfWeek(0);
    }

    public static int getYesterdayOfWeek() {
        return getDayOfWeek(-1);
    }

    public static int getTomorrowOfWeek() {
        return getDayOfWeek(1);
    }

    /**
     * True for any time before today.
     */
    public static boolean isYesterdayAndBefore(long timeMillis) {
        // Compares with local midnight, so 23:59 yesterday gives true and 00:00 today gives false.
        return timeMillis < getStartOfDay(0);
    }

    private static int getDayOfWeek(int addDays) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over month and year boundaries, so the day before the 1st is the last
        // day of the previous month.
        calendar.add(Calendar.DATE, addDays);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0 to 6.
        // Yesterday on a Sunday is Saturday: 7 - 1 = 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static long getStartOfDay(int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addDays);
        // Clearing every field below the date leaves local midnight of the shifted day, in the
        // default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the app's page in the app store.
     */
    public static void installAppOnMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The context may not be an Activity, and starting an activity from any other kind of
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_failure, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openFeedback(Activity activity) {
        openWeb(activity, activity.getString(R.string.feedback), FEEDBACK_URL, true);
    }

    /**
     * Opens the url in the app's browser under the given title.
     */
    public static void openWeb(Activity activity, String title, String url, boolean displayTitle) {
        BrowserActivity.open(activity, title, url, displayTitle, false, false, false, false);
    }
}
