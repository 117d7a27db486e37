package net.cybelia.radio.sdk.datatrasfer;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cybelia.radio.litepal.LiteRadio;
import net.cybelia.radio.litepal.LiteScheduleList;
import net.cybelia.radio.sdk.model.RadioListDecorator;
import net.cybelia.radio.sdk.model.ScheduleDecorator;
import net.cybelia.radio.sdk.util.RequestUtils;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.JsonUtils;
import net.cybelia.radio.util.NormalUtils;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

/**
 * Reads radios and schedules from the local LitePal store on a background task. Pages are
 * zero-based, and results reach the callback only through onSuccess.
 */
public class LiteRequest {
    /**
     * 默认页面大小, 20
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 获取搜索的广播
     *
     * @param contains 包含的字符串
     * @param page     页数
     * @param perPage  页面大小
     * @param order    排序(asc/desc)
     * @param callBack 回调
     */
    public static void getSearchedRadios(String contains, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // The search text is passed as a bound argument. The "%" on each side matches it anywhere
        // in radioName, so "music" finds "Pop Music FM".
        getRadios(new String[]{"radioName LIKE ?", "%" + contains + "%"}, page, perPage, order, callBack);
    }

    /**
     * 获取搜索的广播
     *
     * @param contains 包含的字符串
     * @param page     页数
     * @param order    排序(asc/desc)
     * @param callBack 回调
     */
    public static void getSearchedRadios(String contains, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        // A perPage of -1 falls through to DEFAULT_PAGE_SIZE (20) inside the task.
        getSearchedRadios(contains, page, -1, order, callBack);
    }

    /**
     * 获取搜索的广播
     *
     * @param contains 包含的字符串
     * @param page     页数
     * @param callBack 回调
     */
    public static void getSearchedRadios(String contains, int page, IDataCallBack<RadioListDecorator> callBack) {
        // A null order selects the task default, "radioPlayCount DESC".
        getSearchedRadios(contains, page, null, callBack);
    }

    /**
     * 获取广播们
     *
     * @param radioIds  id, ","连接
     * @param page      页数
     * @param perPage   页面大小
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadiosByIds(String radioIds, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // Parses the comma-joined ids. If radioIds is empty, radioIdList stays null and no query
        // runs; the callback gets an empty result.
        List<Long> radioIdList = null;
        if (!TextUtils.isEmpty(radioIds)) {
            String[] radioIdArray = radioIds.split(",");
            if (radioIdArray != null && radioIdArray.length > 0) {
                radioIdList = new ArrayList<>();
                for (String temp : radioIdArray) {
                    // Skips empty and non-digit pieces, so "12,,ab,34" yields [12, 34]. A "-" sign
                    // also fails isDigitsOnly.
                    if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                        // A digit run beyond the range of long makes Long.parseLong throw here.
                        radioIdList.add(Long.parseLong(temp));
                    }
                }
            }
        }
        // If every piece was dropped, the list is empty and the list overload answers with no
        // radios.
        getRadiosByIds(radioIdList, page, perPage, order, callBack);
    }

    /**
     * 获取广播们
     *
     * @param radioIds  id, ","连接
     * @param page      页数
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadiosByIds(String radioIds, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByIds(radioIds, page, -1, order, callBack);
    }

    /**
     * 获取广播们
     *
     * @param radioIds  id, ","连接
     * @param page      页数
     * @param callBack  回调
     */
    public static void getRadiosByIds(String radioIds, int page, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByIds(radioIds, page, null, callBack);
    }

    /**
     * 获取广播们
     *
     * @param radioIds  ids
     * @param page      页数
     * @param perPage   页面大小
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadiosByIds(List<Long> radioIds, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // For a null or empty list (null ids are dropped) no task starts and the callback gets an
        // empty result.
        if (radioIds != null && radioIds.contains(null)) {
            radioIds = new ArrayList<>(radioIds);
            radioIds.removeAll(Collections.singleton(null));
        }
        if (!NormalUtils.isEmpty(radioIds)) {
            int size = radioIds.size();
            // Slot 0 holds the where clause and slots 1..size hold one bound value per "?". For
            // [5, 7] the array is {"radioId IN (?,?)", "5", "7"}.
            String[] conditions = new String[size + 1];
            StringBuffer buffer = new StringBuffer();
            buffer.append("radioId IN (");
            for (int i = 0; i < size; i++) {
                Long radioId = radioIds.get(i);
                buffer.append("?");
                if (i < size - 1) {
                    buffer.append(",");
                }
                // Shifted by one because slot 0 is filled with the clause after the loop.
                conditions[i + 1] = String.valueOf(radioId);
            }
            buffer.append(")");
            conditions[0] = buffer.toString();
            getRadios(conditions, page, perPage, order, callBack);
        } else if (callBack != null) {
            callBack.onSuccess(new RadioListDecorator());
        }
    }

    /**
     * 获取广播们
     *
     * @param radioIds  ids
     * @param page      页数
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadiosByIds(List<Long> radioIds, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByIds(radioIds, page, -1, order, callBack);
    }

    /**
     * 获取广播们
     *
     * @param radioIds  ids
     * @param page      页数
     * @param callBack  回调
     */
    public static void getRadiosByIds(List<Long> radioIds, int page, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByIds(radioIds, page, null, callBack);
    }

    /**
     * 根据城市code获取广播们
     *
     * @param cityCode 城市code
     * @param page      页数
     * @param perPage   页面大小
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadiosByCity(long cityCode, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // The long code is bound as a string. LitePal binds every argument as text.
        getRadios(new String[]{"cityCode = ?", String.valueOf(cityCode)}, page, perPage, order, callBack);
    }

    /**
     * 根据城市code获取广播们
     *
     * @param cityCode 城市code
     * @param page     页数
     * @param order    排序(asc/desc)
     * @param callBack 回调
     */
    public static void getRadiosByCity(long cityCode, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByCity(cityCode, page, -1, order, callBack);
    }

    /**
     * 根据城市code获取广播们
     *
     * @param cityCode 城市code
     * @param page     页数
     * @param callBack 回调
     */
    public static void getRadiosByCity(long cityCode, int page, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByCity(cityCode, page, null, callBack);
    }

    /**
     * 获取某个分类下的广播
     *
     * @param categoryId 分类id
     * @param page       页数
     * @param perPage    页面大小
     * @param order      排序(asc/desc)
     * @param callBack   回调
     */
    public static void getRadiosByCategory(long categoryId, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadios(new String[]{"radioCategoryId = ?", String.valueOf(categoryId)}, page, perPage, order, callBack);
    }

    /**
     * 获取某个分类下的广播
     *
     * @param categoryId 分类id
     * @param page       页数
     * @param order      排序(asc/desc)
     * @param callBack   回调
     */
    public static void getRadiosByCategory(long categoryId, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByCategory(categoryId, page, -1, order, callBack);
    }

    /**
     * 获取某个分类下的广播
     *
     * @param categoryId 分类id
     * @param page       页数
     * @param callBack   回调
     */
    public static void getRadiosByCategory(long categoryId, int page, IDataCallBack<RadioListDecorator> callBack) {
        getRadiosByCategory(categoryId, page, null, callBack);
    }

    /**
     * 获取热门广播
     *
     * @param perPage   页面大小
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRankRadios(int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // Page 0 is fixed, so only the first perPage rows with orderNum above zero are returned.
        getRadios(new String[]{"orderNum > ?", String.valueOf(0)}, 0, perPage, order, callBack);
    }

    /**
     * 获取热门广播
     *
     * @param perPage   页面大小
     * @param callBack  回调
     */
    public static void getRankRadios(int perPage, IDataCallBack<RadioListDecorator> callBack) {
        // Ranked radios default to ascending orderNum, not to play count.
        getRankRadios(perPage, LiteRadio.ORDER_NUM_ORDER_ASC, callBack);
    }

    /**
     * 获取广播们
     *
     * @param type      广播类型
     * @param province  省份
     * @param page      页数
     * @param perPage   页面大小
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadios(long type, long province, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // Both filters must match. Arguments follow the order of the "?" marks: type first, then
        // province.
        getRadios(new String[]{"radioType = ? AND provinceCode = ?", String.valueOf(type), String.valueOf(province)}, page, perPage, order, callBack);
    }

    /**
     * 获取广播们
     *
     * @param type      广播类型
     * @param province  省份
     * @param page      页数
     * @param order     排序(asc/desc)
     * @param callBack  回调
     */
    public static void getRadios(long type, long province, int page, String order, IDataCallBack<RadioListDecorator> callBack) {
        getRadios(type, province, page, -1, order, callBack);
    }

    /**
     * 获取广播们
     *
     * @param type      广播类型
     * @param province  省份
     * @param page      页数
     * @param callBack  回调
     */
    public static void getRadios(long type, long province, int page, IDataCallBack<RadioListDecorator> callBack) {
        getRadios(type, province, page, null, callBack);
    }

    /**
     * 获取广播们
     *
     * @param conditions 查询条件
     * @param page       页数
     * @param perPage    页面大小
     * @param order      排序(asc/desc)
     * @param callBack  回调
     */
    private static void getRadios(String[] conditions, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
        // Every public query ends here. The query itself runs off the calling thread, inside the
        // task.
        GetRadiosAsyncTask asyncTask = new GetRadiosAsyncTask(conditions, page, perPage, order, callBack);
        asyncTask.execute();
    }

    /**
     * 获取广播的节目单们
     *
     * @param radioId     广播id
     * @param weekday     周几
     * @param orderColumn 排序列及方式(asc/desc)
     * @param callBack    请求回调
     */
    public static void getSchedules(long radioId, int weekday, String orderColumn, IDataCallBack<ScheduleList> callBack) {
        // Only one row per radio and weekday is expected. That row's JSON holds the whole day's
        // schedule.
        String[] conditions = new String[]{
                "radioId = ? AND weekDay = ?",
                String.valueOf(radioId), String.valueOf(weekday)};
        GetSchedulesAsyncTask asyncTask = new GetSchedulesAsyncTask(conditions, orderColumn, callBack);
        asyncTask.execute();
    }

    /**
     * 获取广播的节目单们
     *
     * @param radioId     广播id
     * @param weekday     周几
     * @param callBack    请求回调
     */
    public static void getSchedules(long radioId, int weekday, IDataCallBack<ScheduleList> callBack) {
        getSchedules(radioId, weekday, null, callBack);
    }

    /**
     * 获取广播们任务
     */
    private static class GetRadiosAsyncTask extends AbstractAsyncTask<Void, RadioListDecorator> {
        /**
         * 条件
         */
        private String[] conditions;
        /**
         * 当前页
         */
        private int page;
        /**
         * 页面大小
         */
        private int perPage;
        /**
         * 排序
         */
        private String order;
        /**
         * 回调
         */
        private IDataCallBack<RadioListDecorator> callBack;

        /**
         * 获取广播们任务
         *
         * @param conditions 条件
         * @param page       当前页
         * @param perPage    页面大小
         * @param order      排序
         * @param callBack   回调
         */
        public GetRadiosAsyncTask(String[] conditions, int page, int perPage, String order, IDataCallBack<RadioListDecorator> callBack) {
            this.conditions = conditions;
            this.page = page;
            this.perPage = perPage;
            this.order = order;
            this.callBack = callBack;
        }

        @Override
        protected RadioListDecorator doInBackground(Void... params) {
            // conditions[0] is the where clause and the rest are its bound values.
            FluentQuery query = LitePal.where(conditions);

            // Counted before limit and offset are set, so totalCount covers every match and not
            // just this page.
            int totalCount = query.count(LiteRadio.class);
            // Zero or negative sizes, including the -1 from the shorter overloads, become 20.
            if (this.perPage <= 0) {
                this.perPage = DEFAULT_PAGE_SIZE;
            }
            // A negative page turns off paging and returns all matches.
            if (this.page >= 0) {
                query.limit(this.perPage);
                // Offset is page times size. Page 2 with size 20 skips 40 rows.
                query.offset(page * perPage);
            }
            // An empty or null order falls back to the most played radios first.
            if (TextUtils.isEmpty(order)) {
                order = LiteRadio.DEFAULT_ORDER_DESC;
            }
            query.order(order);

            List<LiteRadio> radioList = query.find(LiteRadio.class);
            RadioListDecorator decorator = new RadioListDecorator();
            // When nothing matches, the decorator goes back with no list, page or totals set.
            if (!NormalUtils.isEmpty(radioList)) {
                List<Radio> simpleRadioList = new ArrayList<>();
                for (LiteRadio liteRadio : radioList) {
                    if (liteRadio != null) {
                        simpleRadioList.add(liteRadio.transform(true));
                    }
                }
                // Ceiling division. 45 rows at 20 per page give (44 / 20) + 1 = 3 pages. It is
                // only reached with at least one row, so totalCount is never 0 here.
                int totalPage = (totalCount - 1) / perPage + 1;
                // Reports the page as requested. For a negative page that value is passed through
                // as it is.
                decorator.setCurrentPage(page);
                decorator.setTotalCount(totalCount);
                decorator.setTotalPage(totalPage);
                decorator.setRadios(simpleRadioList);
            }
            return decorator;
        }

        @Override
        protected void onPostExecute(RadioListDecorator radioListDecorator) {
            super.onPostExecute(radioListDecorator);
            // Empty results are still reported through onSuccess.
            if (callBack != null) {
                callBack.onSuccess(radioListDecorator);
            }
        }
    }

    /**
     * 获取广播的节目单们任务
     */
    private static class GetSchedulesAsyncTask extends AbstractAsyncTask<Void, ScheduleList> {
        /**
         * 条件
         */
        private String[] conditions;
        /**
         * 排序
         */
        private String order;
        /**
         * 回调
         */
        private IDataCallBack<ScheduleList> callBack;

        /**
         * 获取广播的节目单们任务
         *
         * @param conditions 查询条件
         * @param order     排序列及方式(asc/desc)
         * @param callBack  回调
         */
        public GetSchedulesAsyncTask(String[] conditions, String order, IDataCallBack<ScheduleList> callBack) {
            this.conditions = conditions;
            this.order = order;
            this.callBack = callBack;
        }

        @Override
        protected ScheduleList doInBackground(Void... params) {
            // conditions bind radioId and weekDay in that order.
            FluentQuery query = LitePal.where(conditions);
            if (TextUtils.isEmpty(order)) {
                order = LiteScheduleList.DEFAULT_ORDER_ASC;
            }
            // Only the first row after sorting is used. Any further rows for the same radio and
            // day are ignored.
            query.limit(1);
            query.order(order);
            List<LiteScheduleList> liteList = query.find(LiteScheduleList.class);
            ScheduleList result = new ScheduleList();
            if (!NormalUtils.isEmpty(liteList)) {
                List<Schedule> scheduleList = new ArrayList<>();
                LiteScheduleList liteScheduleList = liteList.get(0);
                if (liteScheduleList != null) {
                    // Both days are read once, before the loop, so every schedule in the list is
                    // checked against the same pair.
                    int yesterdayOfWeek = NormalUtils.getYesterdayOfWeek();
                    int todayOfWeek = NormalUtils.getTodayOfWeek();
                    int weekDay = liteScheduleList.getWeekDay();
                    String json = liteScheduleList.getJson();
                    if (!TextUtils.isEmpty(json)) {
                        List<ScheduleDecorator> decoratorList = JsonUtils.getInstance().toList(json, ScheduleDecorator.class);
                        if (!NormalUtils.isEmpty(decoratorList)) {
                            for (ScheduleDecorator decorator : decoratorList) {
                                if (decorator != null) {
                                    Schedule schedule = decorator.transform();
                                    if (schedule != null) {
                                        // Only the listen-back URLs of yesterday's and today's
                                        // schedules are updated. Other weekdays keep the URLs from
                                        // the stored JSON.
                                        if (yesterdayOfWeek == weekDay || todayOfWeek == weekDay) {
                                            RequestUtils.updateListenBackUrl(schedule, weekDay, false);
                                        }
                                        scheduleList.add(schedule);
                                    }
                                }
                            }
                        }
                    }
                }
                // Set whenever a row was found, even if its JSON was empty and the list has no
                // entries.
                result.setmScheduleList(scheduleList);

            }
            // With no matching row, the ScheduleList is returned without its list having been set.
            return result;
        }

        @Override
        protected void onPostExecute(ScheduleList scheduleList) {
            super.onPostExecute(scheduleList);
            // The callback gets onSuccess for found, empty and missing schedules alike.
            if (callBack != null) {
                callBack.onSuccess(scheduleList);
            }
        }
    }
}
