/*
 * Stores and queries LocalRadio rows through LitePal, where each row is identified by a radio id
 * plus a dataType that separates favorites, play records and the last played radio. Writes go
 * through addRadio, which skips a row whose radioId and dataType pair already exists, and
 * deleteRadio. Reads all funnel into the two getRadioByType variants, one taking a limit and one
 * taking a page. Both filter on dataType and fall back to DB_SORT_BY_OPERATION_TIME when no order
 * is given. All methods are static and keep no state outside the database.
 */
package net.cybelia.radio.util;

import android.text.TextUtils;

import java.util.List;

import net.cybelia.radio.litepal.LocalRadio;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class RadioDatabaseUtils {

    /**
     * In the limit overload this means no cap. In the paged overload a pageSize of LOAD_ALL is
     * replaced by DEFAULT_PAGE_SIZE, so getRadioByType(type, 2) returns rows 40 to 59.
     */
    private static final int LOAD_ALL = -1;
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final String DB_SORT_BY_OPERATION_TIME = LocalRadio.DEFAULT_ORDER_DESC;

    public static boolean addRadio(LocalRadio item) {
        if (item == null) {
            return false;
        }
        long radioId = item.getRadioId();
        int dataType = item.getDataType();
        boolean isExist = LitePal.isExist(LocalRadio.class, "radioId = ? AND dataType = ?",
                String.valueOf(radioId), String.valueOf(dataType));
        // False covers both a duplicate pair and a failed save; save runs only when no matching
        // row exists.
        return !isExist && item.save();
    }

    public static boolean deleteRadio(long radioId, int dataType) {
        int count;
        if (radioId > 0) {//radioId参数有效（大于0），按照radioId删除检索到的所有的电台
            count = LitePal.deleteAll(LocalRadio.class, "radioId = ? AND dataType = ?",
                    String.valueOf(radioId), String.valueOf(dataType));
        } else {//radioId参数无效，按照dataType删除检索到的所有的电台
            count = LitePal.deleteAll(LocalRadio.class, "dataType = ?", String.valueOf(dataType));
        }
        // False means no row matched, not necessarily that an error occurred.
        return count > 0;
    }

    public static boolean isFavorites(long radioId) {
        // Ids of zero or below return false without touching the database.
        if (radioId > 0) {
            return LitePal.isExist(LocalRadio.class, "radioId = ? AND dataType = ?",
                    String.valueOf(radioId), String.valueOf(LocalRadio.DATA_TYPE_FAVORITES));
        }
        return false;
    }

    public static List<LocalRadio> getFavorites() {
        return getFavorites(null);
    }

    public static List<LocalRadio> getFavorites(String order) {
        return getRadioByType(LocalRadio.DATA_TYPE_FAVORITES, order);
    }

    public static LocalRadio getLastPlayRadio() {
        // Only the first row under the default order is fetched; the result is null when no
        // last-play row exists.
        List<LocalRadio> localRadios = getRadioByType(LocalRadio.DATA_TYPE_LAST_PLAY_RADIO,
                DB_SORT_BY_OPERATION_TIME, 1);
        if (localRadios != null && localRadios.size() > 0) {
            return localRadios.get(0);
        }
        return null;
    }

    public static List<LocalRadio> getPlayRecord() {
        return getPlayRecord(null);
    }

    public static List<LocalRadio> getPlayRecord(String order) {
        return getRadioByType(LocalRadio.DATA_TYPE_PLAY_RECORD, order);
    }

    public static List<LocalRadio> getRadioByType(int dataType) {
        return getRadioByType(dataType, null);
    }

    public static List<LocalRadio> getRadioByType(int dataType, String order) {
        return getRadioByType(dataType, order, LOAD_ALL);
    }

    public static List<LocalRadio> getRadioByType(int dataType, String order, int limit) {
        FluentQuery query = LitePal.where("dataType = ?", String.valueOf(dataType));
        // A limit of zero or below, including LOAD_ALL, leaves the query unbounded.
        if (limit > 0) {
            query.limit(limit);
        }
        // A null or empty order falls back to the default sort.
        if (TextUtils.isEmpty(order)) {
            order = DB_SORT_BY_OPERATION_TIME;
        }
        query.order(order);
        return query.find(LocalRadio.class);
    }

    public static List<LocalRadio> getRadioByType(int dataType, int page) {
        return getRadioByType(dataType, page, LOAD_ALL);
    }

    public static List<LocalRadio> getRadioByType(int dataType, int page, int pageSize) {
        return getRadioByType(dataType, page, pageSize, null);
    }

    public static List<LocalRadio> getRadioByType(int dataType, int page, int pageSize, String order) {
        FluentQuery query = LitePal.where("dataType = ?", String.valueOf(dataType));
        if (pageSize <= 0) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        // A negative page skips paging and returns every matching row. Pages are zero-based, so
        // page 1 with pageSize 20 gives offset 20.
        if (page >= 0) {
            query.limit(pageSize);
            query.offset(page * pageSize);
        }
        if (TextUtils.isEmpty(order)) {
            order = DB_SORT_BY_OPERATION_TIME;
        }
        query.order(order);
        return query.find(LocalRadio.class);
    }

}
