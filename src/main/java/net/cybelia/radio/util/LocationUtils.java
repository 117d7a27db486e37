/*
 * Keeps the last radio province and city in settings and announces them by broadcast.
 * addRadioLocation stores both values under fixed keys, and the getters read them back.
 * sendRadioLocation sends the ACTION_LOCATION_DATA intent that the location services fire after
 * each successful lookup.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.Intent;

public class LocationUtils {

    private static final String RADIO_PROVINCE = "radio_province";
    private static final String RADIO_CITY = "radio_city";

    public static void sendRadioLocation(Context context, String province, String city) {
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_LOCATION_DATA");
        // Null values are left out of the intent, so receivers see the extra as absent rather than
        // set to null.
        if (province != null) {
            intent.putExtra("extra_province", province);
        }
        if (city != null) {
            intent.putExtra("extra_city", city);
        }
        context.sendBroadcast(intent);
    }

    public static boolean addRadioLocation(String province, String city) {
        // Both writes run even if the first fails. The result is true only if both succeed.
        boolean provinceSaved = SettingsUtils.putString(RADIO_PROVINCE, province);
        boolean citySaved = SettingsUtils.putString(RADIO_CITY, city);
        return provinceSaved && citySaved;
    }

    public static boolean addRadioLocation(RadioLocation location) {
        // A null location stores nothing and returns false.
        return location != null ? addRadioLocation(location.getProvince(),
                location.getCity()) : false;
    }

    public static RadioLocation getRadioLocation() {
        String province = SettingsUtils.getString(RADIO_PROVINCE);
        String city = SettingsUtils.getString(RADIO_CITY);
        // Always returns a new object. Its fields are whatever SettingsUtils returns for these
        // keys, including for keys never set.
        return new RadioLocation(province, city);
    }

    public static String getRadioProvince() {
        return SettingsUtils.getString(RADIO_PROVINCE);
    }

    public static String getRadioCity() {
        return SettingsUtils.getString(RADIO_CITY);
    }

    /**
     * A plain mutable holder. toString gives a readable dump for logging.
     */
    public static final class RadioLocation {

        private String province;
        private String city;

        public RadioLocation(String province, String city) {
            this.province = province;
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        @Override
        public String toString() {
            return "RadioLocation [province=" + province + ", city=" + city + "]";
        }

    }

}
