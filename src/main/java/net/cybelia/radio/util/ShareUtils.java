/*
 * Builds the list of share targets by walking the R.xml.shares resource with an XmlPullParser. For
 * each start tag whose name ends with "share", it reads the id, name and icon attributes. A name
 * that matches a string resource name is replaced by that localized string; otherwise the raw
 * attribute text is kept.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.radio.R;
import net.cybelia.radio.data.ShareItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareUtils {

    public static ArrayList<ShareItem> getShares(Context context) {
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.shares);
        ArrayList<ShareItem> shares = null;
        try {
            // Created inside the try, so a parse or IO error prints the stack trace and returns
            // the items collected so far.
            shares = new ArrayList<>();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().endsWith("share")) {
                    String shareId = parser.getAttributeValue(null, "id");
                    int id = 0;
                    // Ids that are not all digits, such as "-1" or "a1", become 0.
                    if (TextUtils.isDigitsOnly(shareId)) {
                        id = Integer.parseInt(shareId);
                    }
                    String shareName = parser.getAttributeValue(null, "name");
                    int nameId = resources.getIdentifier(shareName, "string", context.getPackageName());
                    if (nameId != 0) {
                        shareName = resources.getString(nameId);
                    }
                    String shareIcon = parser.getAttributeValue(null, "icon");
                    shares.add(new ShareItem(id, shareName, shareIcon));
                }
                // Advances one event per pass so the loop ends at END_DOCUMENT.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed whether parsing finished or failed.
            parser.close();
        }
        return shares;
    }

}
