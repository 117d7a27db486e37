/*
 * Manages the night-mode choice and applies dark styling to WebViews. The choice is stored as an
 * index into MODE_NIGHT_ARRAY under one settings key. setDefaultNightMode reads it back and passes
 * the matching mode to AppCompatDelegate. displayNightModeDialog lets the user pick a new index
 * and confirm a restart. It then applies and saves the index, relaunches the app and kills the
 * current process. The WebView helpers act only when the current configuration is in night mode.
 * They either run script, inject a base64 stylesheet from assets, or set the platform force-dark
 * option.
 */
package net.cybelia.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.io.InputStream;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;

public class NightModeAgent {

    private static final String TAG = "NightModeAgent";

    /**
     * The positions here are the stored index and must match the items of
     * R.array.mode_night_options. 0 follows the system, 1 is off and 2 is on. An index outside 0
     * to 2 throws in setDefaultNightMode.
     */
    private static final int[] MODE_NIGHT_ARRAY = new int[]{AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
    private static final String KEY_MODE_NIGHT_INDEX = "key_mode_night_index";

    private Activity mActivity;

    public static NightModeAgent getInstance(Activity activity) {
        // Not a singleton. Each call wraps the given activity in a new agent.
        return new NightModeAgent(activity);
    }

    private NightModeAgent(Activity activity) {
        mActivity = activity;
    }

    public void displayNightModeDialog() {
        // Read once so that tapping the already-selected item does nothing.
        final int index = NightModeAgent.getNightModeIndex();
        new AlertDialog
                .Builder(mActivity)
                .selectMode(true)
                .setSelectIndex(index)
                .setDialogTitle(R.string.night_mode)
                .setDialogItems(R.array.mode_night_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int newIndex) {
                        if (newIndex != index) {
                            new AlertDialog
                                    .Builder(mActivity)
                                    .setDialogTitle(R.string.friend_hint)
                                    .setDialogMessage(R.string.restart_app_message)
                                    .setButton1(R.string.cancel, null)
                                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only after confirmation. Cancel leaves the mode
                                            // and the stored index unchanged.
                                            doneDefaultNightMode(newIndex);
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .show();
    }

    /**
     * The steps run in order: apply the mode, save the index, start the launch intent, then kill
     * this process. If saving fails, the stored index stays the old one.
     */
    private void doneDefaultNightMode(int newIndex) {
        NightModeAgent.setDefaultNightMode(newIndex);
        NightModeAgent.setNightModeIndex(newIndex);
        NightModeAgent.restartApp(mActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void setDefaultNightMode() {
        int index = NightModeAgent.getNightModeIndex();
        setDefaultNightMode(index);
    }

    private static void setDefaultNightMode(int index) {
        AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_ARRAY[index]);
    }

    /**
     * Toggles based on the theme currently shown, not the stored index, then recreates the
     * activity. The stored index is not updated.
     */
    public static void switchDefaultNightMode(Activity activity) {
        if (NightModeAgent.isDarkTheme(activity)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        activity.recreate();
    }

    public static boolean isDarkTheme(Context context) {
        // Keeps only the night bits of uiMode. An undefined night state therefore counts as not
        // dark.
        int uiMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getNightModeIndex() {
        // Defaults to 0, follow system, when nothing is stored.
        return SettingsUtils.getInt(KEY_MODE_NIGHT_INDEX, 0);
    }

    public static boolean setNightModeIndex(int modeIndex) {
        return SettingsUtils.putInt(KEY_MODE_NIGHT_INDEX, modeIndex);
    }

    // 改变WebView的背景颜色和字体颜色
    public static void doneWebNightMode(Context context, WebView webView) {
        // Affects only the page loaded at the time of the call. Nothing happens in light mode.
        if (NightModeAgent.isDarkTheme(context)) {
            // evaluateJavascript is available from KitKat. Older versions run the same script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(
                        "document.body.style.backgroundColor='#151515';" +
                                "document.getElementsByTagName('body')[0].style.webkitTextFillColor='#999999';"
                        ,
                        null);
            } else {
                webView.loadUrl(
                        "javascript:" +
                                "document.body.style.backgroundColor='#151515';" +
                                "document.getElementsByTagName('body')[0].style.webkitTextFillColor='#999999';"
                );
            }
        }
    }

    public static void doneWebNightModeCss(Context context, WebView webView) {
        if (NightModeAgent.isDarkTheme(context)) {
            // The stylesheet travels base64-encoded and window.atob decodes it, so quotes or
            // newlines in the file cannot end the script string early. If readCSS returns null,
            // atob receives the literal text null.
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + NightModeAgent.readCSS(context, "file:///android_asset/css/night_mode.css") + "');" +
                    "parent.appendChild(style)" +
                    "})();");
        }
    }

    public static void doneWebForceDark(Context context, WebView webView) {
        // The force-dark setting needs Android 10 (Q); below that nothing changes. It is set in
        // both directions, so the WebView follows whichever theme is current.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (NightModeAgent.isDarkTheme(context)) {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
    }

    public static String readCSS(Context context, String cssPath) {
        // Null is returned for an empty path or on any IOException.
        String css64 = null;
        if (!TextUtils.isEmpty(cssPath)) {
            String file = cssPath.startsWith("file:///android_asset/") ? cssPath.substring("file:///android_asset/".length()) : cssPath;
            try {
                InputStream is = context.getAssets().open(file);
                // The buffer is sized from available() and filled by a single read.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // NO_WRAP keeps line breaks out of the encoded text, which is placed inside a
                // single-quoted JavaScript string.
                css64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return css64;
    }

    public static void restartApp(Context context) {
        PackageManager pm = context.getPackageManager();
        // Without a PackageManager or a launch intent nothing is started. doneDefaultNightMode
        // still kills the process afterwards.
        if (pm == null) {
            LogUtils.d(TAG, "PackageManager is null!");
            return;
        }
        Intent i = pm.getLaunchIntentForPackage(context.getPackageName());
        if (i != null) {
            // With CLEAR_TOP, the activities above an existing launch activity are cleared.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

}
