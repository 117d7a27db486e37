/*
 * Saves the detected province and city as one settings string and removes suffix resources from
 * province and city names. The pair is written as province#city under a single key and read back
 * by splitting on #.
 */
package net.cybelia.radio.util;

import android.content.res.Resources;
import android.text.TextUtils;

import net.cybelia.radio.R;

public class CityUtils {

    private static final String AUTOMATIC_INFO = "automatic_info";

    public static boolean addAutomaticInfo(String province, String city) {
        // If either part is null, nothing is written and the method returns false; otherwise it
        // returns the result of putString.
        if (province != null && city != null) {
            return SettingsUtils.putString(AUTOMATIC_INFO, new StringBuilder(
                    province).append("#").append(city).toString());
        }
        return false;
    }

    public static String[] getAutomaticInfo() {
        String automaticInfo = SettingsUtils.getString(AUTOMATIC_INFO);
        // A stored value P#C splits into {P, C}. A # inside either name would produce extra array
        // elements.
        return automaticInfo != null ? automaticInfo.split("#") : null;
    }

    public static boolean hasCity() {
        String automaticInfo = SettingsUtils.getString(AUTOMATIC_INFO);
        // This checks only that the key has a value, not that the value splits into two parts.
        return automaticInfo != null;
    }
    
    public static boolean deleteCity() {
        return SettingsUtils.removeKey(AUTOMATIC_INFO);
    }

    /**
     * 去掉省
     */
    public static String formatProvince(Resources res, String province) {
        // Returns null both for empty input and for a name that lacks the suffix, so a caller
        // cannot tell those cases apart.
        if (!TextUtils.isEmpty(province)) {
            String provinceSuffix = res.getString(R.string.china_province);
            if (province.endsWith(provinceSuffix)) {
                return province.substring(0, province.indexOf(provinceSuffix));
            }
        }
        return null;
    }

    /**
     * 去掉市
     */
    public static String formatCity(Resources res, String city) {
        // Follows the same rules as formatProvince, using the city suffix resource.
        if (!TextUtils.isEmpty(city)) {
            String cityFormat = res.getString(R.string.china_city);
            if (city.endsWith(cityFormat)) {
                return city.substring(0, city.indexOf(cityFormat));
            }
        }
        return null;
    }
}
