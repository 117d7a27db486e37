/*
 * Sends a province and city in a sticky broadcast, so receivers registered later still get the
 * latest values.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.Intent;

public class StickyBroadcastManager {
    public static void send(Context context, String province, String city) {
        Intent intent;

        intent = new Intent("net.cybelia.radio.action.ACTION_LOCATION_DATA");
        // A null province or city is left out of the intent rather than added as an empty extra.
        if (province != null)
            intent.putExtra("extra_province", province);
        if (city != null)
            intent.putExtra("extra_city", city);
        context.sendStickyBroadcast(intent);
    }
}
