/*
 * Shared base for the location providers. It holds the Context, the location permission list and
 * request code used when asking for permission, and toast and log helpers that only act in debug
 * mode.
 */
package net.cybelia.radio.service;

import android.Manifest.permission;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.PermissionUtils;

public class BaseLocationService {

    public static final int PERMISSION_REQUEST_CODE = 8;
    public static final String[] PERMISSIONS = new String[]{
            permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_FINE_LOCATION};

    protected Context mContext;
    /**
     * toast and log do nothing unless this flag is true.
     */
    protected boolean mDebug = false;
    protected String mTag = "TAG";

    public BaseLocationService(Context context) {
        mContext = context;
        // The log tag becomes the concrete subclass's simple name.
        mTag = getClass().getSimpleName();
    }

    protected boolean checkMorePermissions(String[] permissions) {
        // True when the result PermissionUtils returns for these permissions is empty according to
        // NormalUtils.isEmpty.
        return NormalUtils.isEmpty(PermissionUtils.checkMorePermissions(mContext, permissions));
    }

    protected void toast(String msg) {
        if (mDebug) Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    protected void log(String msg) {
        if (mDebug) Log.i(mTag, msg);
    }
}
