/*
 * Tracks a VIP period with two stored values: a deadline in server milliseconds and the matching
 * point on the since-boot clock. awardVip extends the deadline from current server time and stores
 * both. isVip only compares the since-boot clock to the stored point, with no network call.
 * checkVip, while still VIP, refetches server time and recomputes that point from the stored
 * deadline.
 */
package net.cybelia.radio.vip;

import android.os.SystemClock;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import net.cybelia.radio.util.SettingsUtils;

public class AppVipAgent {
    private static boolean LOG;
    private static String TAG = "AppVipAgent";

    private static final String KEY_VIP_DEADLINE = "key_vip_deadline";

    private static final String KEY_VIP_ELAPSED_REAL_TIME = "key_vip_elapsed_real_time";

    public static boolean isVip() {
        // With the default of 0 stored, this is false, so a user never awarded VIP is not VIP.
        boolean is = SystemClock.elapsedRealtime() < getVipElapsedRealTime();
        log("isVip:" + is);
        return is;
    }

    public static void checkVip() {
        if (isVip()) {
            log("Get server time!");
            Bmob.getServerTime(new QueryListener<Long>() {
                @Override
                public void done(Long serverTime, BmobException e) {
                    if (e == null) {
                        // Server time arrives in seconds and is scaled to milliseconds to match
                        // the stored values.
                        serverTime *= 1000;
                        long leftTime = getVipDeadline() - serverTime;
                        // Maps the remaining server-side time onto the since-boot clock, leaving
                        // the deadline unchanged.
                        boolean result = setVipElapsedRealTime(SystemClock.elapsedRealtime() + leftTime);
                        log("Save vip elapsed real time:" + result);
                    } else {
                        log(e.getErrorCode() + "," + e.getMessage());
                    }
                }
            });
        } else {
            log("No need to get server time!");
        }
    }

    public static void awardVip(final long duration, final QueryListener<Boolean> listener) {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long serverTime, BmobException e) {
                boolean result = false;
                if (e == null) {
                    serverTime *= 1000;
                    long vipDeadline = getVipDeadline();
                    // An expired or absent deadline restarts from now. Example: deadline 0, server
                    // 5,000 ms and duration 1,000 give 6,000.
                    vipDeadline = vipDeadline < serverTime ? serverTime : vipDeadline;
                    vipDeadline += duration;
                    long newElapsedRealTime = SystemClock.elapsedRealtime() + (vipDeadline - serverTime);
                    boolean deadlineSaved = setVipDeadline(vipDeadline);
                    boolean elapsedRealTimeSaved = setVipElapsedRealTime(newElapsedRealTime);
                    // True only when both writes succeed; on a network error nothing is stored and
                    // the result stays false.
                    result = deadlineSaved && elapsedRealTimeSaved;
                    log("Award vip:" + result);
                } else {
                    log(e.getErrorCode() + "," + e.getMessage());
                }
                if (listener != null) {
                    listener.done(result, e);
                }
            }
        });
    }

    public static boolean setVipDeadline(long deadline) {
        return SettingsUtils.putLong(KEY_VIP_DEADLINE, deadline);
    }

    public static long getVipDeadline() {
        return SettingsUtils.getLong(KEY_VIP_DEADLINE, 0L);
    }

    public static boolean setVipElapsedRealTime(long elapsedRealTime) {
        return SettingsUtils.putLong(KEY_VIP_ELAPSED_REAL_TIME, elapsedRealTime);
    }

    public static long getVipElapsedRealTime() {
        return SettingsUtils.getLong(KEY_VIP_ELAPSED_REAL_TIME, 0L);
    }

    private static void log(String message) {
        // LOG is private and never set here, so it stays false and nothing is logged.
        if (LOG) Log.i(TAG, message);
    }
}
