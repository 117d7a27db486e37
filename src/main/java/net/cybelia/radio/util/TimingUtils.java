/*
 * Persists sleep-timer state under three settings keys: the selected option index, the delay in
 * milliseconds and the absolute end time in epoch milliseconds. Getters return 0 for keys that
 * were never written, and reset writes 0 to all three keys.
 */
package net.cybelia.radio.util;

public class TimingUtils {

    private static final String KEY_TIMING_POSITION = "key_timing_position";
    private static final String KEY_TIMING_DELAY = "key_timing_delay";
    private static final String KEY_TIMING_TIME = "key_timing_time";

    public static void setTimingPosition(int position) {
        SettingsUtils.putInt(KEY_TIMING_POSITION, position);
    }

    public static int getTimingPosition() {
        return SettingsUtils.getInt(KEY_TIMING_POSITION);
    }

    public static void setTimingDelay(long delay) {
        SettingsUtils.putLong(KEY_TIMING_DELAY, delay);
    }

    public static long getTimingDelay() {
        return SettingsUtils.getLong(KEY_TIMING_DELAY);
    }

    public static void setTimingTime(long time) {
        SettingsUtils.putLong(KEY_TIMING_TIME, time);
    }

    public static long getTimingTime() {
        return SettingsUtils.getLong(KEY_TIMING_TIME);
    }

    public static void reset() {
        setTimingPosition(0);
        setTimingDelay(0);
        setTimingTime(0);
    }
}
