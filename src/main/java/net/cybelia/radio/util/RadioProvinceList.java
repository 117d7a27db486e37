/*
 * Holds a fixed table of province codes and names, built once in a static block, and looks up a
 * code by its name. The list keeps insertion order, and getProvinceList hands that order to
 * callers.
 */
package net.cybelia.radio.util;

import java.util.ArrayList;

public class RadioProvinceList {

    public static final int RADIO_COUNTRY = 1;
    public static final int RADIO_PROVINCE = 2;
    public static final int RADIO_NETWORK = 3;

    /**
     * Filled once when the class loads and shared by all callers.
     */
    private static ArrayList<ProvinceItem> PROVINCE_LIST = new ArrayList<ProvinceItem>();
    static {
        PROVINCE_LIST.add(new ProvinceItem(110000, "北京"));
        PROVINCE_LIST.add(new ProvinceItem(120000, "天津"));
        PROVINCE_LIST.add(new ProvinceItem(310000, "上海"));
        PROVINCE_LIST.add(new ProvinceItem(500000, "重庆"));
        PROVINCE_LIST.add(new ProvinceItem(130000, "河北"));
        PROVINCE_LIST.add(new ProvinceItem(140000, "山西"));
        PROVINCE_LIST.add(new ProvinceItem(210000, "辽宁"));
        PROVINCE_LIST.add(new ProvinceItem(220000, "吉林"));
        PROVINCE_LIST.add(new ProvinceItem(230000, "黑龙江"));
        PROVINCE_LIST.add(new ProvinceItem(320000, "江苏"));
        PROVINCE_LIST.add(new ProvinceItem(330000, "浙江"));
        PROVINCE_LIST.add(new ProvinceItem(340000, "安徽"));
        PROVINCE_LIST.add(new ProvinceItem(350000, "福建"));
        PROVINCE_LIST.add(new ProvinceItem(360000, "江西"));
        PROVINCE_LIST.add(new ProvinceItem(370000, "山东"));
        PROVINCE_LIST.add(new ProvinceItem(410000, "河南"));
        PROVINCE_LIST.add(new ProvinceItem(420000, "湖北"));
        PROVINCE_LIST.add(new ProvinceItem(430000, "湖南"));
        PROVINCE_LIST.add(new ProvinceItem(440000, "广东"));
        PROVINCE_LIST.add(new ProvinceItem(620000, "甘肃"));
        PROVINCE_LIST.add(new ProvinceItem(510000, "四川"));
        PROVINCE_LIST.add(new ProvinceItem(520000, "贵州"));
        PROVINCE_LIST.add(new ProvinceItem(460000, "海南"));
        PROVINCE_LIST.add(new ProvinceItem(530000, "云南"));
        PROVINCE_LIST.add(new ProvinceItem(630000, "青海"));
        PROVINCE_LIST.add(new ProvinceItem(610000, "陕西"));
        PROVINCE_LIST.add(new ProvinceItem(450000, "广西"));
        PROVINCE_LIST.add(new ProvinceItem(540000, "西藏"));
        PROVINCE_LIST.add(new ProvinceItem(640000, "宁夏"));
        PROVINCE_LIST.add(new ProvinceItem(650000, "新疆"));
        PROVINCE_LIST.add(new ProvinceItem(150000, "内蒙古"));
    }

    /**
     * Returns the live list, not a copy. A caller that adds or removes items changes what every
     * later caller and getProvinceCode sees.
     */
    public static ArrayList<ProvinceItem> getProvinceList() {
        return PROVINCE_LIST;
    }

    /**
     * Scans the list in order using exact, case-sensitive equality. A name with any extra text, an
     * unknown name or null returns 0. If two entries had the same name, the first one in list
     * order would win.
     */
    public static long getProvinceCode(String name) {
        ProvinceItem item = null;
        long code = 0;
        for (int i = 0; i < PROVINCE_LIST.size(); i++) {
            item = PROVINCE_LIST.get(i);
            if (item.name.equals(name)) {
                code = item.code;
                break;
            }
        }
        return code;
    }

    /**
     * Pairs a code with a name. Both fields are set only in the constructor and never changed.
     */
    public static class ProvinceItem {
        private long code;
        private String name;

        public ProvinceItem(long _code, String _name) {
            code = _code;
            name = _name;
        }

        public long getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
