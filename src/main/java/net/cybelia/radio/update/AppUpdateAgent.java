/*
 * Static helpers that drive the Bmob update check and get storage permission before a silent
 * update. The variants that take a PermissionAgent first install a dialog listener. When the
 * dialog reports status 6 and read/write external storage is not yet granted, the listener asks
 * for those permissions and calls silentUpdate once they are held. Both forceUpdate variants also
 * install an update listener that shows version_is_newest on status 1. When offline they show
 * no_network instead of checking. Listeners are set before the check call so they are in place
 * when results come back.
 */
package net.cybelia.radio.update;

import android.Manifest.permission;
import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.PermissionUtils;

public class AppUpdateAgent {

    /**
     * Request code for the storage permission request. It differs from BaseLocationService's 8.
     */
    public static final int PERMISSION_REQUEST_CODE = 8000;
    public static final String[] PERMISSIONS = new String[]{
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE};

    public static void update(final Context context, final PermissionAgent permissionAgent) {
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // Only status 6 with storage not yet granted starts the request. If the
                // permissions are already held, this listener does nothing.
                if (6 == status
                        && !checkMorePermissions(context, PERMISSIONS)) {
                    String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                    permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                            .onHasPermission(new PermissionAgent.Action() {
                                @Override
                                public void call() {
                                    BmobUpdateAgent.silentUpdate(context);
                                }
                            });
                }
            }
        });
        // Started after the listener is installed so the dialog result reaches it.
        BmobUpdateAgent.update(context);
    }

    public static void update(Context context) {
        update(context, false);
    }

    public static void update(Context context, boolean bySpecialVersion) {
        int currentVersion = NormalUtils.getAppVersionCode(context);
        int specialVersion = NormalUtils.getConfigParams("app_version_code", -1);
        // The check runs when the flag is off, when the config value app_version_code is negative
        // (as with the default -1), or when the installed version is older. For example, installed
        // 12 with config 15 checks, while installed 15 with config 15 does not.
        if (!bySpecialVersion || specialVersion < 0 || currentVersion < specialVersion) {
            BmobUpdateAgent.update(context);
        }
    }

    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {
        // When offline, no check starts and only the no_network toast appears.
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse resp) {
                    // Only status 1 gets a toast. Other statuses show nothing from this listener.
                    if (updateStatus == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
                @Override
                public void onClick(int status) {
                    if (6 == status
                            && !checkMorePermissions(context, PERMISSIONS)) {
                        String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                        permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                .onHasPermission(new PermissionAgent.Action() {
                                    @Override
                                    public void call() {
                                        BmobUpdateAgent.silentUpdate(context);
                                    }
                                });
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * Same as the variant above, but installs no dialog listener.
     */
    public static void forceUpdate(final Context context) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse resp) {
                    if (updateStatus == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    public static boolean checkMorePermissions(Context context, String[] permissions) {
        // True when the list from PermissionUtils is null or empty. The dialog listeners treat
        // that as all granted.
        return isEmpty(PermissionUtils.checkMorePermissions(context, permissions));
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
    }

}
