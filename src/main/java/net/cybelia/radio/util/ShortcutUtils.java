/*
 * Adds a home-screen shortcut in one of two ways, chosen by platform level. The overloads narrow
 * down to the five-argument method: resource ids become a decoded bitmap and a string, then a
 * launcher intent that reopens the calling activity is built, then an optional IntentSender is
 * added. Below Android O it broadcasts the legacy launcher install action. From O on it asks
 * ShortcutManager to pin a ShortcutInfo whose id and both labels are the shortcut name.
 */
package net.cybelia.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

public class ShortcutUtils {
    private static String TAG = "ShortcutUtils";
    /**
     * Logging is off unless LOG is set to true, so a missing ShortcutManager fails silently by
     * default.
     */
    private static boolean LOG = false;

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String EXTRA_DUPLICATE = "duplicate";

    public static void addShortcut(Activity activity, int shortcutNameResId, int iconResId) {
        Resources resources = activity.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, iconResId, null);
        String name = resources.getString(shortcutNameResId);
        addShortcut(activity, name, bitmap);
    }

    public static void addShortcut(Activity activity, String name, Bitmap iconBitmap) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the caller's own activity class, so the shortcut reopens the activity that
        // created it.
        intent.setClassName(activity, activity.getClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcut(activity, name, iconBitmap, intent);
    }

    public static void addShortcut(Context context, String name, Bitmap iconBitmap, Intent intent) {
        addShortcut(context, name, iconBitmap, intent, null);
    }

    public static void addShortcut(Context context, String name, Bitmap iconBitmap, Intent intent,
                                   IntentSender intentSender) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // Asks the launcher not to add a second shortcut with the same name.
            shortcutIntent.putExtra(EXTRA_DUPLICATE, false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcutIntent);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager == null) {
                log("Create shortcut failed,ShortcutManager is null!");
                return;
            }
            // Sets ACTION_VIEW on the caller's own Intent object, replacing any action set
            // earlier, such as the MAIN action from the two-argument overload. ShortcutInfo
            // requires its intent to carry an action.
            intent.setAction(Intent.ACTION_VIEW);
            // The name also serves as the shortcut id, so pinning the same name again refers to
            // the same shortcut.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(iconBitmap))
                    .setIntent(intent)
                    .setLongLabel(name)
                    .build();
            // When not null, intentSender is fired once the user confirms the pin; the boolean
            // result of the request is ignored.
            shortcutManager.requestPinShortcut(shortcutInfo, intentSender);
        }
    }

    private static void log(String msg) {
        if (LOG)
            Log.i(TAG, msg);
    }

}
