/*
 * Helpers around SDK requests. They read numbers from a string parameter map and wrap SDK
 * callbacks so that decorator responses are converted before delivery. They also move the
 * start/end timestamps in listen-back URLs onto yesterday, today or tomorrow, and find the stored
 * schedule entry that is current. getCurrentProgramName works through getCurrentSchedule. That
 * method reads one LiteScheduleList row for a radio and weekday through LitePal, parses its JSON
 * into ScheduleDecorator items, transforms each one and returns the first that passes
 * BaseUtil.isInTime. The shorter overloads fill in today's weekday and the default ascending
 * order.
 */
package net.cybelia.radio.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.litepal.LiteScheduleList;
import net.cybelia.radio.sdk.model.RadioListDecorator;
import net.cybelia.radio.sdk.model.ScheduleDecorator;
import net.cybelia.radio.util.JsonUtils;
import net.cybelia.radio.util.NormalUtils;

import org.litepal.LitePal;

public class RequestUtils {

    // 从参数中读取int值，无效时返回-1
    public static int getInt(Map<String, String> params, String key) {
        // Returns -1 for a null map or key, a missing or empty value, any text that is not all
        // digits, or digits beyond the int range. A leading minus sign fails the digit check, so
        // "-5" also yields -1 and cannot be told apart from an absent value.
        int value = -1;
        String str = getString(params, key);
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    // 从参数中读取long值，无效时返回-1
    public static long getLong(Map<String, String> params, String key) {
        // Follows the same rules as getInt: a sign, spaces or digits beyond Long.MAX_VALUE all
        // give -1.
        long value = -1L;
        String str = getString(params, key);
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            try {
                value = Long.parseLong(str);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    public static String getString(Map<String, String> params, String key) {
        // Returns the raw value with no trimming, so " 5" later fails the digit check in getInt or
        // getLong.
        return params != null && key != null ? params.get(key) : null;
    }

    /**
     * The wrapper turns the decorator into a RadioList before calling the wrapped callback and
     * passes errors on unchanged; a null callback makes both methods do nothing.
     */
    public static IDataCallBack<RadioListDecorator> transform(final IDataCallBack<RadioList> callback) {
        return new IDataCallBack<RadioListDecorator>() {
            @Override
            public void onSuccess(RadioListDecorator response) {
                if (callback != null) {
                    // transform() is called on the response directly, so the response must not be
                    // null.
                    callback.onSuccess(response.transform());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        };
    }

    /**
     * Same wrapping as transform, but delivers the result of transformByCategory.
     */
    public static IDataCallBack<RadioListDecorator> transformByCategory(final IDataCallBack<RadioListByCategory> callback) {
        return new IDataCallBack<RadioListDecorator>() {
            @Override
            public void onSuccess(RadioListDecorator response) {
                if (callback != null) {
                    callback.onSuccess(response.transformByCategory());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        };
    }

    /**
     * Same wrapping as transform, but delivers the result of transformById.
     */
    public static IDataCallBack<RadioListDecorator> transformById(final IDataCallBack<RadioListById> callback) {
        return new IDataCallBack<RadioListDecorator>() {
            @Override
            public void onSuccess(RadioListDecorator response) {
                if (callback != null) {
                    callback.onSuccess(response.transformById());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        };
    }

    /**
     * Rewrites URLs in place, so schedule must not be null. When withProgramUrls is set, the related
     * program's four stream URLs are shifted too; a null program is skipped.
     */
    public static void updateListenBackUrl(Schedule schedule, int dayOfWeek, boolean withProgramUrls) {
        // The listen-back URL is always rewritten; the program URLs are rewritten only when
        // withProgramUrls is set.
        String listenBackUrl = updateListenBackUrl(schedule.getListenBackUrl(), dayOfWeek);
        schedule.setListenBackUrl(listenBackUrl);
        if (withProgramUrls) {
            Program program = schedule.getRelatedProgram();
            if (program != null) {
                String programUrl = updateListenBackUrl(program.getRate24TsUrl(), dayOfWeek);
                program.setRate24TsUrl(programUrl);

                programUrl = updateListenBackUrl(program.getRate24AacUrl(), dayOfWeek);
                program.setRate24AacUrl(programUrl);

                programUrl = updateListenBackUrl(program.getRate64TsUrl(), dayOfWeek);
                program.setRate64TsUrl(programUrl);

                programUrl = updateListenBackUrl(program.getRate64AacUrl(), dayOfWeek);
                program.setRate64AacUrl(programUrl);
            }
        }
    }

    // 将回听地址中的start/end时间移到所选日期的同一时刻
    private static String updateListenBackUrl(String src, int dayOfWeek) {

        // dayOfWeek is compared with these two weekdays. Any other value, today's included, leaves
        // the target date on today.
        int yesterday = NormalUtils.getYesterdayOfWeek();
        int tomorrow = NormalUtils.getTomorrowOfWeek();
        String result = src;
        if (src != null) {
            Uri uri = Uri.parse(src);
            String start = uri.getQueryParameter("start");
            String end = uri.getQueryParameter("end");
            // A missing or non-digit start or end becomes 0, which skips the rewrite. A negative
            // value such as "-1" also fails isDigitsOnly.
            long timeStart = start != null && TextUtils.isDigitsOnly(start) ? Long.parseLong(start) : 0L;
            long timeEnd = end != null && TextUtils.isDigitsOnly(end) ? Long.parseLong(end) : 0L;
            if (timeStart > 0 && timeEnd > 0) {
                Calendar startMidnight = Calendar.getInstance();
                startMidnight.setTimeInMillis(timeStart);
                startMidnight.set(Calendar.HOUR_OF_DAY, 0);
                startMidnight.set(Calendar.MINUTE, 0);
                startMidnight.set(Calendar.SECOND, 0);
                startMidnight.set(Calendar.MILLISECOND, 0);
                // The offset is the time since local midnight of the start's own day. For example,
                // a start at 08:30 gives 30,600,000 ms.
                long startOffset = timeStart - startMidnight.getTimeInMillis();

                Calendar targetMidnight = Calendar.getInstance();
                targetMidnight.setTimeInMillis(System.currentTimeMillis());
                targetMidnight.set(Calendar.HOUR_OF_DAY, 0);
                targetMidnight.set(Calendar.MINUTE, 0);
                targetMidnight.set(Calendar.SECOND, 0);
                targetMidnight.set(Calendar.MILLISECOND, 0);

                // Only yesterday and tomorrow move the date, by one day in either direction.
                if (yesterday == dayOfWeek) {
                    targetMidnight.add(Calendar.DATE, -1);
                } else if (tomorrow == dayOfWeek) {
                    targetMidnight.add(Calendar.DATE, 1);
                }

                // Continuing the example, the new start is 08:30 on the target day.
                long newStart = targetMidnight.getTimeInMillis() + startOffset;

                // The end offset is measured from the start's midnight, not the end's, so a
                // program that crosses midnight keeps its length. For example, 23:00 to 01:00
                // gives offsets of 82,800,000 and 90,000,000 ms, and the new end falls at 01:00 on
                // the day after the target.
                long endOffset = timeEnd - startMidnight.getTimeInMillis();
                long newEnd = targetMidnight.getTimeInMillis() + endOffset;

                // replaceAll takes a regex, but the pattern is all digits, so it matches
                // literally. It replaces every occurrence of those digits anywhere in the URL, not
                // only in the start and end parameters. The start is replaced before the end.
                result = src.replaceAll(String.valueOf(timeStart), String.valueOf(newStart))
                        .replaceAll(String.valueOf(timeEnd), String.valueOf(newEnd));
            }
        }
        // Returns src unchanged when it is null, lacks usable start/end values, or either value is
        // 0.
        return result;
    }

    public static String getCurrentProgramName(long radioId) {
        // Uses today's weekday from NormalUtils, with the default order.
        return getCurrentProgramName(radioId, NormalUtils.getTodayOfWeek());
    }

    public static String getCurrentProgramName(long radioId, int dayOfWeek) {
        return getCurrentProgramName(radioId, dayOfWeek, null);
    }

    /**
     * Returns null when no current schedule is found. Schedules built by ScheduleDecorator always
     * carry a program, so in that case a null result comes only from a null program name.
     */
    public static String getCurrentProgramName(long radioId, int dayOfWeek, String orderBy) {
        String result = null;
        Schedule schedule = getCurrentSchedule(radioId, dayOfWeek, orderBy);
        if (schedule != null) {
            Program program = schedule.getRelatedProgram();
            if (program != null) {
                result = program.getProgramName();
            }
        }
        return result;
    }

    public static Schedule getCurrentSchedule(long radioId) {
        // Uses today's weekday from NormalUtils.
        return getCurrentSchedule(radioId, NormalUtils.getTodayOfWeek());
    }

    public static Schedule getCurrentSchedule(long radioId, int dayOfWeek) {
        return getCurrentSchedule(radioId, dayOfWeek, null);
    }

    public static Schedule getCurrentSchedule(long radioId, int dayOfWeek, String orderBy) {
        Schedule result = null;
        // A null or empty orderBy falls back to LiteScheduleList's ascending default. Any other
        // text goes into the query's order clause exactly as given.
        if (TextUtils.isEmpty(orderBy)) {
            orderBy = LiteScheduleList.DEFAULT_ORDER_ASC;
        }
        // Fetches only the first matching row under the chosen order; that row's JSON must hold
        // the whole list of entries for the day.
        List<LiteScheduleList> scheduleLists = LitePal.where("radioId = ? AND weekDay = ?", String.valueOf(radioId), String.valueOf(dayOfWeek))
                .limit(1).order(orderBy).find(LiteScheduleList.class);
        if (!NormalUtils.isEmpty(scheduleLists) && scheduleLists.get(0) != null && !TextUtils.isEmpty(scheduleLists.get(0).getJson())) {
            // An empty parse result, or null items in it, leave the result as null and skip those
            // items.
            List<ScheduleDecorator> decorators = JsonUtils.getInstance().toList(scheduleLists.get(0).getJson(), ScheduleDecorator.class);
            if (!NormalUtils.isEmpty(decorators)) {
                for (ScheduleDecorator item : decorators) {
                    if (item != null) {
                        Schedule schedule = item.transform();
                        // Entries are checked in JSON order and the first whose "start-end" text
                        // BaseUtil.isInTime reports as 0 wins. Overlapping entries therefore
                        // resolve to the earlier one.
                        if (schedule != null && BaseUtil.isInTime(schedule.getStartTime() + "-" + schedule.getEndTime()) == 0) {
                            result = schedule;
                            break;
                        }
                    }
                }
            }
        }
        // Returns null when there is no row, the JSON is empty, or no entry matches the current
        // time.
        return result;
    }
}
