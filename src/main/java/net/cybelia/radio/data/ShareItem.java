/*
 * A share target with an id, a name and an icon given as a drawable name, which is resolved to a
 * resource id only when asked.
 */
package net.cybelia.radio.data;

import android.content.Context;

/**
 * One share target of R.xml.shares. The icon is a drawable name, resolved when it is shown.
 */
public class ShareItem {

    private int id;
    private String name;
    /**
     * A drawable resource name, not an id.
     */
    private String icon;

    public ShareItem(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 0 when no drawable has that name.
     */
    public int getIcon(Context context) {
        // Looks the name up in this package's drawables on every call.
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

}
