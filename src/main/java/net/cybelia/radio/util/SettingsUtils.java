/*
 * Keeps a key-value settings store in the SettingsPreference table through LitePal, with every
 * typed value saved as its String.valueOf text. Each typed put delegates to putString, which
 * updates the existing row for a key or inserts a new one. Each typed get reads the text through
 * getString and parses it, returning the default only when no value is found. TimingUtils builds
 * on these methods to persist its timer state.
 */
package net.cybelia.radio.util;

import android.content.ContentValues;

import java.util.List;

import net.cybelia.radio.litepal.SettingsPreference;

import org.litepal.LitePal;

public class SettingsUtils {

    public static boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putDouble(String key, double value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putString(String key, String value) {
        // hasKey is checked first so a known key is updated in place instead of gaining a second
        // row. updateAll changes every row with that key and reports true when at least one row
        // changed.
        if (hasKey(key)) {
            ContentValues values = new ContentValues();
            values.put("value", value);
            return LitePal.updateAll(SettingsPreference.class, values, "key = ?", key) > 0;
        }
        SettingsPreference preference = new SettingsPreference(key, value);
        return preference.save();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Boolean.parseBoolean yields false for any text other than a case-insensitive "true", so
     * stored non-boolean text reads as false rather than as defValue.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        String value = getString(key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return defValue;
    }

    public static double getDouble(String key) {
        return getDouble(key, 0);
    }

    /**
     * Only a missing key gives defValue; stored text that is not a number makes the parse throw
     * NumberFormatException.
     */
    public static double getDouble(String key, double defValue) {
        String value = getString(key);
        if (value != null) {
            return Double.parseDouble(value);
        }
        return defValue;
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        String value = getString(key);
        if (value != null) {
            return Float.parseFloat(value);
        }
        return defValue;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Read a key with the same type it was written with: a value saved by putDouble, such as
     * "3.5", makes Integer.parseInt throw here.
     */
    public static int getInt(String key, int defValue) {
        String value = getString(key);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return defValue;
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        String value = getString(key);
        if (value != null) {
            return Long.parseLong(value);
        }
        return defValue;
    }

    public static String getString(String key) {
        List<SettingsPreference> preferences = LitePal.where("key = ?", key)
                .find(SettingsPreference.class);
        // When several rows share a key, the first row LitePal returns wins. A row whose value is
        // null also yields null, so the typed getters fall back to their defaults.
        if (preferences != null && preferences.size() > 0) {
            SettingsPreference preference = preferences.get(0);
            if (preference != null) {
                return preference.getValue();
            }
        }
        return null;
    }

    public static boolean removeKey(String key) {
        // True only if at least one row was deleted.
        return LitePal.deleteAll(SettingsPreference.class, "key = ?", key) > 0;
    }

    public static boolean hasKey(String key) {
        return LitePal.isExist(SettingsPreference.class, "key = ?", key);
    }

}
