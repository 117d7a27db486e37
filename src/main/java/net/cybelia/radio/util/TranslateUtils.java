/*
 * Fills string resources into asset HTML in one regex pass over the text.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates an asset page into the app's language: each "@string/name" in the HTML is replaced
 * by that string resource. Names without a resource are left as they are.
 */
public class TranslateUtils {

    private static final Pattern STRING_REFERENCE = Pattern.compile("@string/(\\w+)");

    public static String translate(Context context, String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        Resources res = context.getResources();
        Matcher matcher = STRING_REFERENCE.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int id = res.getIdentifier(matcher.group(1), "string", context.getPackageName());
            // getIdentifier gives 0 for an unknown name, and the whole match is then written back
            // unchanged.
            String text = id != 0 ? res.getString(id) : matcher.group();
            // quoteReplacement keeps a $ or backslash in the resource text literal, instead of
            // letting it be read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
