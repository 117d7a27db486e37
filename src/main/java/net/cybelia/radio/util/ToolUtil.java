/*
 * Formats a playback time by delegating to DateTimeUtils.formatDuration.
 */
package net.cybelia.radio.util;

public class ToolUtil {

    /**
     * Milliseconds as "[hh:]mm:ss".
     */
    public static String formatTime(long ms) {
        return DateTimeUtils.formatDuration(ms);
    }
}
