/*
 * Holds the icon image, title text and description text views of one item.
 */
package net.cybelia.radio.app;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public ImageView imgIcon;
    public TextView textTitle;
    public TextView textDescription;
}
