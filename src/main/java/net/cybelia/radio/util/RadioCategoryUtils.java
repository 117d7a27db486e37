/*
 * Maps radio category ids to drawable icons and loads the category list from a bundled JSON asset.
 * The id constants 1 through 15 key a sparse array that is filled once in the static block.
 * getCategoryIcon checks two special ids before falling back to that array. Category carries an id
 * and a name, and can be passed through a Parcel, with its fields written and read in the same
 * order.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

import java.util.List;

import net.cybelia.radio.R;

public class RadioCategoryUtils {

    public static final long ID_CATEGORY_TRAFFIC = 1;
    public static final long ID_CATEGORY_SPORTS = 2;
    public static final long ID_CATEGORY_LANGUAGE = 3;
    public static final long ID_CATEGORY_LITERATURE = 4;
    public static final long ID_CATEGORY_NEWS = 5;
    public static final long ID_CATEGORY_DIALECT = 6;
    public static final long ID_CATEGORY_TRAVEL = 7;
    public static final long ID_CATEGORY_OPERA = 8;
    public static final long ID_CATEGORY_SCHOOL = 9;
    public static final long ID_CATEGORY_LIFE = 10;
    public static final long ID_CATEGORY_FINANCE = 11;
    public static final long ID_CATEGORY_SYNTHESIZE = 12;
    public static final long ID_CATEGORY_URBAN = 13;
    public static final long ID_CATEGORY_MUSIC = 14;
    public static final long ID_CATEGORY_OTHER = 15;

    /**
     * Maps a category id to a drawable resource id. Filled only in the static block and read only
     * by getCategoryIcon.
     */
    private static final LongSparseArray<Integer> CATEGORY_ICON_LIST = new LongSparseArray<>();

    /**
     * Plain id/name holder; implementing Parcelable lets it travel in Intents and Bundles.
     */
    public static class Category implements Parcelable {
        private long id;
        private String name;

        /**
         * The CREATOR field is what Android uses to rebuild Category objects and arrays from a
         * Parcel.
         */
        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        public Category(long id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the id and then the name, in the order writeToParcel writes them; changing one
         * order without the other would mix up the fields.
         */
        private Category(Parcel in) {
            id = in.readLong();
            name = in.readString();
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order here must match the Parcel constructor above: long id first, then the
            // name string.
            dest.writeLong(id);
            dest.writeString(name);
        }
    }

    static {
        // Ids are appended in ascending order, which keeps the sparse array sorted without an
        // insert search.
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

    public static int getCategoryIcon(long id) {
        // 城市和排行两个特殊分类的编号
        if (2131230910L == id) {
            return R.drawable.category_city;
        } else if (2131230915L == id) {
            return R.drawable.category_rank;
        } else {
            // Any other id is looked up in the table from the static block; for example, id 5
            // gives category_news.
            return CATEGORY_ICON_LIST.get(id);
        }
    }

    public static List<Category> getCategoryList(Context context) {
        // Reads the bundled category file as text and hands it to JsonUtils to build Category
        // objects.
        String json = NormalUtils.readAsset(context, "file:///android_asset/category/category_list.json");
        return JsonUtils.getInstance().toList(json, Category.class);
    }
}
