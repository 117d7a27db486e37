/*
 * Holds two static tables, filled once when the class loads: the provinces taken from
 * RadioProvinceList, and a fixed list of cities, each tagged with its province's code. Province
 * and city lookups only read these tables. The chosen radio province and city are stored through
 * LocationUtils and read back here with a Beijing fallback. Province is Parcelable so it can be
 * written to a Parcel; City is not.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;

/**
 * Provinces (from RadioProvinceList), their cities, and the radio location the user chose. The
 * municipalities have no city list: they are opened as provinces.
 */
public class RadioProvinceUtils {

    private static final List<Province> PROVINCE_LIST = new ArrayList<Province>();
    /**
     * Only a few provinces have entries here; getCityList returns an empty list for all others.
     */
    private static final List<City> CITY_LIST = new ArrayList<City>();
    static {
        for (RadioProvinceList.ProvinceItem item : RadioProvinceList.getProvinceList()) {
            PROVINCE_LIST.add(new Province(item.getCode(), item.getName()));
        }
        CITY_LIST.add(new City(440000, 440100, "广州"));
        CITY_LIST.add(new City(440000, 440300, "深圳"));
        CITY_LIST.add(new City(440000, 440400, "珠海"));
        CITY_LIST.add(new City(440000, 440600, "佛山"));
        CITY_LIST.add(new City(320000, 320100, "南京"));
        CITY_LIST.add(new City(320000, 320200, "无锡"));
        CITY_LIST.add(new City(320000, 320500, "苏州"));
        CITY_LIST.add(new City(330000, 330100, "杭州"));
        CITY_LIST.add(new City(330000, 330200, "宁波"));
        CITY_LIST.add(new City(330000, 330300, "温州"));
        CITY_LIST.add(new City(370000, 370100, "济南"));
        CITY_LIST.add(new City(370000, 370200, "青岛"));
        CITY_LIST.add(new City(420000, 420100, "武汉"));
        CITY_LIST.add(new City(420000, 420500, "宜昌"));
        CITY_LIST.add(new City(510000, 510100, "成都"));
        CITY_LIST.add(new City(510000, 510700, "绵阳"));
    }

    /**
     * The stored radio province, Beijing until one is chosen or located.
     */
    public static String getProvince(Context context) {
        String province = LocationUtils.getRadioProvince();
        // Both getters fall back to the same beijing_city resource, so an unset location reads as
        // that one name for province and city alike.
        return !TextUtils.isEmpty(province) ? province : context.getString(R.string.beijing_city);
    }

    /**
     * The stored radio city, Beijing until one is chosen or located.
     */
    public static String getCity(Context context) {
        String city = LocationUtils.getRadioCity();
        return !TextUtils.isEmpty(city) ? city : context.getString(R.string.beijing_city);
    }

    /**
     * Located names carry a suffix ("广东省", "内蒙古自治区"), so a name matches the province it
     * starts with. Returns 0 for an unknown name.
     */
    public static long getProvinceCode(Context context, String provinceName) {
        if (!TextUtils.isEmpty(provinceName)) {
            for (Province province : PROVINCE_LIST) {
                // The first province in list order whose name is a prefix wins, so a short name
                // placed before a longer one sharing its start would take the match.
                if (provinceName.startsWith(province.getName())) {
                    return province.getCode();
                }
            }
        }
        return 0;
    }

    public static List<Province> getProvinceList(Context context) {
        return getProvinceList();
    }

    public static List<Province> getProvinceList() {
        // Returns a copy each time, so callers may sort or edit the list without changing the
        // shared table.
        return new ArrayList<Province>(PROVINCE_LIST);
    }

    public static List<City> getCityList(Context context, long provinceCode) {
        List<City> list = new ArrayList<City>();
        for (City city : CITY_LIST) {
            // Cities keep their insertion order; for example, 440000 gives 广州, 深圳, 珠海, 佛山.
            if (city.provinceCode == provinceCode) {
                list.add(city);
            }
        }
        return list;
    }

    public static class Province implements Parcelable {

        private long code;
        private String name;

        public Province(long code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Reads fields in the order writeToParcel writes them, long then string; changing one side
         * without the other corrupts the result.
         */
        protected Province(Parcel in) {
            code = in.readLong();
            name = in.readString();
        }

        public long getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(code);
            dest.writeString(name);
        }

        /**
         * Required by Parcelable to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<Province> CREATOR = new Creator<Province>() {
            @Override
            public Province createFromParcel(Parcel in) {
                return new Province(in);
            }

            @Override
            public Province[] newArray(int size) {
                return new Province[size];
            }
        };
    }

    public static class City {

        /**
         * Links a city to the Province with the same code; getCityList matches on it.
         */
        private long provinceCode;
        private long code;
        private String name;

        public City(long provinceCode, long code, String name) {
            this.provinceCode = provinceCode;
            this.code = code;
            this.name = name;
        }

        public long getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
