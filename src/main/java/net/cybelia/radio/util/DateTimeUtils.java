/*
 * Formats clock times, localized dates and elapsed durations. It also labels a timestamp by how
 * many calendar days it lies from now, using string resources for the wording.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.cybelia.radio.R;

public class DateTimeUtils {

    /**
     * Millisecond sizes of each unit, used by formatDuration to split a duration.
     */
    private static final int ONE_SECOND = 1 * 1000;
    private static final int ONE_MIN = ONE_SECOND * 60;
    private static final int ONE_HOUR = ONE_MIN * 60;

    /**
     * Formats a time in 12-hour style when timeFormat is "12", otherwise in
     * 24-hour style.
     * 
     * @param timeFormat
     * @param inTimeInMillis
     * @return formatted time string.
     */
    public static CharSequence formatTime(String timeFormat, long inTimeInMillis) {
        String inFormat = "kk:mm";
        // Any other value, including null, keeps the 24-hour pattern.
        if ("12".equals(timeFormat)) {
            inFormat = "hh:mm";
        }
        return DateFormat.format(inFormat, inTimeInMillis);
    }

    /**
     * Formats a date with the localized date format.
     * 
     * @param context
     * @param inTimeInMillis
     * @return formatted date string.
     */
    public static CharSequence formatDate(Context context, long inTimeInMillis) {
        String inFormat = context.getString(R.string.date_format);
        return DateFormat.format(inFormat, inTimeInMillis);
    }

    /**
     * Hours appear only when nonzero, while minutes and seconds are always two digits. For
     * example, 65000 ms gives 01:05 and 3725000 ms gives 01:02:05.
     */
    public static String formatDuration(long ms) {
        StringBuilder sb = new StringBuilder();
        // Hours have no upper limit, so 360000000 ms (100 h) prints as 100:00:00.
        int hour = (int) (ms / ONE_HOUR);
        int min = (int) (ms % ONE_HOUR / ONE_MIN);
        int sec = (int) (ms % ONE_MIN) / ONE_SECOND;
        if (hour != 0) {
            if (hour < 10) {
                sb.append("0").append(hour).append(":");
            } else {
                sb.append(hour).append(":");
            }
        }

        if (min == 0) {
            sb.append("00:");
        } else if (min < 10) {
            sb.append("0").append(min).append(":");
        } else {
            sb.append(min).append(":");
        }

        if (sec == 0) {
            sb.append("00");
        } else if (sec < 10) {
            sb.append("0").append(sec);
        } else {
            sb.append(sec);
        }
        return sb.toString();
    }

    public static String getTimeInterval(Context context, long alarmTime) {
        final long nowTime = System.currentTimeMillis();
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(alarmTime);
        // Both times are moved to local midnight so the difference counts calendar days, not
        // 24-hour spans. For example, 23:00 today and 01:00 tomorrow are one day apart.
        alarmCalendar.set(Calendar.HOUR_OF_DAY, 0);
        alarmCalendar.set(Calendar.MINUTE, 0);
        alarmCalendar.set(Calendar.SECOND, 0);
        alarmCalendar.set(Calendar.MILLISECOND, 0);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowTime);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);

        // Integer division truncates the millisecond difference toward zero.
        int day = (int) ((alarmCalendar.getTimeInMillis() - nowCalendar
                .getTimeInMillis()) / (1000 * 60 * 60 * 24));
        String result = null;
        if (day == 0) {
            result = context.getString(R.string.today_label);
        } else if (day == 1) {
            result = context.getString(R.string.tomorrow_label);
        } else if (day == 2) {
            result = context.getString(R.string.after_tomorrow_label);
        } else if (day == -1) {
            result = context.getString(R.string.yesterday_label);
        } else if (day == -2) {
            result = context.getString(R.string.before_yesterday_label);
        } else if (day > 0) {
            result = context.getString(R.string.after_day_label, day);
        } else if (day < -365) {
            int year = Math.abs(day) / 365;
            result = context.getString(R.string.before_year_label, year);
        } else if (day < -30) {
            int month = Math.abs(day) / 30;
            result = context.getString(R.string.before_month_label, month);
        } else {
            day = Math.abs(day);
            result = context.getString(R.string.before_day_label, day);
        }
        return result;
    }
}
