/*
 * The parsed form of a third-party app entry; it only passes its arguments on, so it behaves
 * exactly as AppAdData.
 */
package net.cybelia.radio.data;

import net.cybelia.radio.ad.data.AppAdData;

/**
 * A third-party app as util/AdsAppsUtils parses it from the downloaded list.
 */
public class AdAppData extends AppAdData {

    /**
     * The icon argument is the image URL.
     */
    public AdAppData(String name, String desc, String icon, String url) {
        super(name, desc, icon, url);
    }

}
