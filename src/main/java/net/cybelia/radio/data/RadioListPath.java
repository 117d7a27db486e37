/*
 * Gson target for the radio list index file: a data version string and the asset paths of the
 * radio JSON files.
 */
package net.cybelia.radio.data;

/**
 * Gson shape of assets/radio/radio_list_path.json: the data version and the asset paths of the
 * radio JSON files.
 */
public class RadioListPath {

    private String version;
    /**
     * Gson fills this from the JSON array, so it is null when the key is missing.
     */
    private String[] paths;

    public String getVersion() {
        return version;
    }

    public String[] getPaths() {
        return paths;
    }

}
