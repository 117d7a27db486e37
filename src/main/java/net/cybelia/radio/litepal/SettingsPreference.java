/*
 * A LitePal row that stores a setting key and its value as text.
 */
package net.cybelia.radio.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * One setting of SettingsUtils: a key and its value kept as a string.
 */
public class SettingsPreference extends LitePalSupport {

    private String key;

    private String value;

    /**
     * LitePal needs the no-argument constructor to build rows when it reads them.
     */
    public SettingsPreference() {
    }

    public SettingsPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
