/*
 * Shows a short toast built from the custom toast_layout view. The toast sits at the bottom of the
 * screen, raised by one eighth of the display height, so on a 1920-pixel-high display it is lifted
 * 1920/8 = 240 pixels. The resource-id overload resolves its string and hands it to the text
 * overload.
 */
package net.cybelia.radio.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import net.cybelia.radio.R;

public class ToastUtils {
    
    /**
     * The context resolves resId, so an id that names no string resource fails here, before any
     * toast is built.
     */
    public static void toast(final Context context, final int resId){
        final String text = context.getString(resId);
        toast(context, text);
    }
    
    public static void toast(final Context context, final String text){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflater.inflate(R.layout.toast_layout, null);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_SHORT);
        //显示在底部，距底边为屏幕高度的八分之一
        toast.setGravity(Gravity.BOTTOM, 0, getDeviceHeight(context)/8);
        // The toast layout must hold a TextView with id text1, or this cast or the setText call
        // below fails.
        TextView tv = (TextView) toastRoot.findViewById(R.id.text1);
        tv.setText(text);
        toast.show();
    }
    
    /**
     * 获取设备高度
     */
    public static int getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Reads the default display's metrics; the height is in pixels, not density-independent
        // units.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
