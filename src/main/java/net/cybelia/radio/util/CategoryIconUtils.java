/*
 * Maps a category id to the drawable resource id of its icon. A static table, filled once when the
 * class loads, covers the fifteen ids declared here. getCategoryIcon checks two fixed ids before
 * it falls back to that table.
 */
package net.cybelia.radio.util;

import androidx.collection.LongSparseArray;

import net.cybelia.radio.R;

public class CategoryIconUtils {

    public static final long ID_CATEGORY_TRAFFIC = 1;       // 交通
    public static final long ID_CATEGORY_SPORTS = 2;        // 体育
    public static final long ID_CATEGORY_LANGUAGE = 3;      // 语言
    public static final long ID_CATEGORY_LITERATURE = 4;    // 文学
    public static final long ID_CATEGORY_NEWS = 5;          // 新闻
    public static final long ID_CATEGORY_DIALECT = 6;       // 方言
    public static final long ID_CATEGORY_TRAVEL = 7;        // 旅游
    public static final long ID_CATEGORY_OPERA = 8;         // 戏曲
    public static final long ID_CATEGORY_SCHOOL = 9;        // 校园
    public static final long ID_CATEGORY_LIFE = 10;         // 生活
    public static final long ID_CATEGORY_FINANCE = 11;      // 财经
    public static final long ID_CATEGORY_SYNTHESIZE = 12;   // 综合
    public static final long ID_CATEGORY_URBAN = 13;        // 城市
    public static final long ID_CATEGORY_MUSIC = 14;        // 音乐
    public static final long ID_CATEGORY_OTHER = 15;        // 其它

    /**
     * Keyed by category id and valued by drawable id. It is filled only in the static block below
     * and read only by getCategoryIcon.
     */
    private static final LongSparseArray<Integer> CATEGORY_ICON_LIST = new LongSparseArray<>();

    static {

        // Keys are appended in ascending order, 1 through 15, so each append lands at the end of
        // LongSparseArray's sorted key array. A smaller key added later would make append fall
        // back to an ordinary sorted insert.
        CATEGORY_ICON_LIST.append(ID_CATEGORY_TRAFFIC, R.drawable.category_traffic);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_SPORTS, R.drawable.category_sports);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_LANGUAGE, R.drawable.category_language);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_LITERATURE, R.drawable.category_literature);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_NEWS, R.drawable.category_news);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_DIALECT, R.drawable.category_dialect);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_TRAVEL, R.drawable.category_travel);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_OPERA, R.drawable.category_opera);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_SCHOOL, R.drawable.category_school);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_LIFE, R.drawable.category_life);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_FINANCE, R.drawable.category_finance);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_SYNTHESIZE, R.drawable.category_synthesize);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_URBAN, R.drawable.category_urban);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_MUSIC, R.drawable.category_music);
        CATEGORY_ICON_LIST.append(ID_CATEGORY_OTHER, R.drawable.category_other);

    }

    /**
     * The two fixed ids below take priority over the table, and any other id is looked up in
     * CATEGORY_ICON_LIST. For example, 5 gives category_news. The caller must pass a listed id:
     * for an id with no entry, such as 0 or 16, get returns null, and unboxing that to int throws
     * NullPointerException.
     */
    public static int getCategoryIcon(long categoryId) {
        // 城市和排行榜分类使用专用的图标
        if(2131230910L == categoryId) {
            return R.drawable.category_city;
        } else if(2131230915L == categoryId) {
            return R.drawable.category_rank;
        } else {
            return CATEGORY_ICON_LIST.get(categoryId);
        }
    }

}
