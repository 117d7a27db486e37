/*
 * Wraps Android runtime-permission calls for Activity and Fragment hosts, and turns the grant
 * state into callbacks and user-facing messages. The check methods read the current grant state
 * through ContextCompat. The request methods pass permissions to the system, whose answer comes
 * back through the host's onRequestPermissionsResult. There the onRequest...Result methods sort
 * the outcome into granted, denied, or denied without further asking, using
 * shouldShowRequestPermissionRationale. The message builders look up each still-missing permission
 * in a static table of group labels filled at class load, merge permissions of the same group, and
 * pick a format string by how many labels remain. openAppSetting opens the app's page in system
 * settings.
 */
package net.cybelia.radio.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;

/**
 * Holds only static helpers and one static table, so no state is carried between calls, and every
 * check asks the system afresh.
 */
public class PermissionUtils {

    /**
     * Maps a permission name to the string resource id of its group label. It is filled once in
     * the static block and read only by getPermissionLabels. Permissions not listed here are left out of
     * messages.
     */
    private static Map<String, Integer> mMapOfPermission;

    /**
     * <p>Description: 是否有某一权限
     *
     * @param context    Context
     * @param permission 权限
     * @return boolean 是否有某一权限
     */
    public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
        // Compares against PERMISSION_GRANTED rather than testing for denial, so any value other
        // than granted counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * <p>Description: 是否拥有某些权限
     *
     * @param context     Context
     * @param permissions 权限
     * @return List<String> 尚未拥有的权限
     */
    @NonNull
    @Size(min = 1)
    public static List<String> checkMorePermissions(@NonNull Context context, @NonNull @Size(min = 1) String[] permissions) {
        // Collects the permissions that are not yet granted, in input order; duplicates in the
        // input stay duplicated, and the list is empty when all are granted.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(context, permissions[i]))
                permissionList.add(permissions[i]);
        }
        return permissionList;
    }

    /**
     * <p>Description: 请求权限
     *
     * @param activity    Activity
     * @param permission  权限
     * @param requestCode 请求码
     */
    public static void requestPermission(@NonNull Activity activity, @NonNull String permission, int requestCode) {
        // Wraps the single permission in a one-element array; the system reports the outcome to
        // this activity's onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(
                activity, new String[]{permission}, requestCode);
    }

    /**
     * <p>Description: 请求权限
     *
     * @param fragment    fragment
     * @param permission  权限
     * @param requestCode 请求码
     */
    public static void requestPermission(@NonNull Fragment fragment, @NonNull String permission, int requestCode) {
        // Goes through the fragment's own requestPermissions, so the result is delivered to the
        // fragment's onRequestPermissionsResult instead of only the activity's.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param activity    Activity
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(@NonNull Activity activity, @NonNull List permissions, int requestCode) {
        // The list is raw, so each element must be a String, or toArray into a String array fails
        // at runtime; the array is sized to the list so it is filled in place.
        requestMorePermissions(activity, (String[]) permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param fragment    fragment
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(@NonNull Fragment fragment, @NonNull List permissions, int requestCode) {
        // Same list-to-array conversion as the Activity overload, then routed through the fragment
        // so the fragment receives the result.
        requestMorePermissions(fragment, (String[]) permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param activity    Activity
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param fragment    fragment
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * <p>Description: 用户是否拒绝过该权限且未勾选不再询问
     *
     * @param activity   Activity
     * @param permission 权限
     * @return boolean
     */
    public static boolean judgePermission(@NonNull Activity activity, @NonNull String permission) {
        // shouldShowRequestPermissionRationale is true only after an earlier denial without "don't
        // ask again"; it is false both when the permission was never requested and when the user
        // chose never to be asked.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>Description: 用户是否拒绝过该权限且未勾选不再询问
     *
     * @param fragment   Fragment
     * @param permission 权限
     * @return boolean
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean judgePermission(@NonNull Fragment fragment, @NonNull String permission) {
        // Uses the fragment's own rationale query, so it follows the same true/false rule as the
        // Activity version.
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>Description: 检查是否允许权限，如果没允许就发起权限请求
     *
     * @param activity    Activity
     * @param permission  权限
     * @param requestCode 请求码
     */
    public static void checkAndRequestPermission(@NonNull Activity activity,@NonNull String permission, int requestCode) {
        // Skips the request when the permission is already granted, so no system dialog appears
        // and no result callback arrives.
        if (!checkPermission(activity, permission))
            requestPermission(activity, permission, requestCode);
    }

    /**
     * <p>Description: 检查是否允许权限，如果没允许就发起权限请求
     *
     * @param fragment    fragment
     * @param permission  权限
     * @param requestCode 请求码
     */
    public static void checkAndRequestPermission(@NonNull Fragment fragment, @NonNull String permission, int requestCode) {
        // The grant check uses fragment.getActivity(), so the fragment must be attached to an
        // activity when this is called.
        if (!checkPermission(fragment.getActivity(), permission))
            requestPermission(fragment, permission, requestCode);
    }

    /**
     * <p>Description: 检查是否允许权限,如果没允许就发起权限请求
     *
     * @param activity    Activity
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void checkAndRequestMorePermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Only the missing permissions are requested; for example, with [CAMERA, RECORD_AUDIO] and
        // CAMERA already granted, the dialog asks for RECORD_AUDIO alone.
        List<String> permissionList = checkMorePermissions(activity, permissions);
        // When nothing is missing, no request is made and the caller gets no result callback at
        // all.
        if (!permissionList.isEmpty()) {
            requestMorePermissions(activity, permissionList, requestCode);
        }
    }

    /**
     * <p>Description: 检查是否允许权限,如果没允许就发起权限请求
     *
     * @param fragment    fragment
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void checkAndRequestMorePermissions(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode) {
        // Same flow as the Activity version, checked against the fragment's host activity and
        // requested through the fragment.
        List<String> permissionList = checkMorePermissions(fragment.getActivity(), permissions);
        if (!permissionList.isEmpty()) {
            requestMorePermissions(fragment, permissionList, requestCode);
        }
    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param activity Activity
     * @param callBack 回调
     */
    public static void checkPermission(@NonNull Activity activity, @NonNull String permission, @NonNull PermissionCheckCallBack callBack) {
        // Granted is tested first, so the two denial callbacks fire only for a permission that is
        // currently missing.
        if (checkPermission(activity, permission)) {
            callBack.onHasPermission();
            return;
        }
        // A missing permission with a rationale goes to onUserHasAlreadyTurnedDown; one without a
        // rationale, including one never asked for yet, goes to
        // onUserHasAlreadyTurnedDownAndDontAsk.
        if (judgePermission(activity, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }

    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param fragment fragment
     * @param callBack 回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkPermission(@NonNull Fragment fragment, @NonNull String permission, @NonNull PermissionCheckCallBack callBack) {
        // Checks the grant through the host activity, then judges the rationale through the
        // fragment.
        if (checkPermission(fragment.getActivity(), permission)) {
            callBack.onHasPermission();
            return;
        }
        if (judgePermission(fragment, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }

    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param activity    Activity
     * @param permissions 权限，如果拥有所有权限就走{@link PermissionCheckCallBack#onHasPermission()}
     * @param callBack    回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkMorePermissions(@NonNull Activity activity, @NonNull String[] permissions, @NonNull PermissionCheckCallBack callBack) {
        // Works only on the permissions still missing; an empty list means everything is granted,
        // and the method returns early with onHasPermission.
        List<String> permissionList = checkMorePermissions(activity, permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
            return;
        }

        // Starts as "don't ask" and flips on the first missing permission that still shows a
        // rationale. Example: missing [A, B], where A has no rationale and B has one, gives
        // onUserHasAlreadyTurnedDown.
        boolean isTurnedDownAndDontAsk = true;
        for (int i = 0; i < permissionList.size(); i++) {
            if (judgePermission(activity, permissionList.get(i))) {
                isTurnedDownAndDontAsk = false;
                break;
            }
        }

        // The callback receives only the missing permissions, never the ones already granted.
        String[] permissionsArray = permissionList.toArray(new String[permissionList.size()]);
        if (isTurnedDownAndDontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissionsArray);
        } else {
            callBack.onUserHasAlreadyTurnedDown(permissionsArray);
        }
    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param fragment    fragment
     * @param permissions 权限，如果拥有所有权限就走{@link PermissionCheckCallBack#onHasPermission()}
     * @param callBack    回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkMorePermissions(@NonNull Fragment fragment, @NonNull String[] permissions, @NonNull PermissionCheckCallBack callBack) {
        List<String> permissionList = checkMorePermissions(fragment.getActivity(), permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
            return;
        }

        // Same rule as the Activity overload: "don't ask" is reported only when no missing
        // permission shows a rationale.
        boolean isTurnedDownAndDontAsk = true;
        for (int i = 0; i < permissionList.size(); i++) {
            if (judgePermission(fragment, permissionList.get(i))) {
                isTurnedDownAndDontAsk = false;
                break;
            }
        }

        String[] permissionsArray = permissionList.toArray(new String[permissionList.size()]);
        if (isTurnedDownAndDontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissionsArray);
        } else {
            callBack.onUserHasAlreadyTurnedDown(permissionsArray);
        }
    }


    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param activity Activity
     * @param callBack 回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkAndRequestPermission(@NonNull Activity activity,@NonNull String permission, int requestPermissionCode, PermissionRequestSuccessCallBack callBack) {
        // The callback fires only when the permission is already held; otherwise the request is
        // made, and the answer arrives in the host's onRequestPermissionsResult without touching
        // this callback.
        if (checkPermission(activity, permission)) {
            callBack.onHasPermission();
            return;
        }
        requestPermission(activity, permission, requestPermissionCode);
    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param fragment fragment
     * @param callBack 回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkAndRequestPermission(@NonNull Fragment fragment, @NonNull String permission, int requestPermissionCode, PermissionRequestSuccessCallBack callBack) {
        // Fragment variant: the check goes through getActivity() and the request through the
        // fragment, so the fragment gets the result.
        if (checkPermission(fragment.getActivity(), permission)) {
            callBack.onHasPermission();
            return;
        }
        requestPermission(fragment, permission, requestPermissionCode);
    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param activity    Activity
     * @param permissions 权限(如果拥有所有权限就走{@link PermissionRequestSuccessCallBack#onHasPermission()})
     * @param callBack    回调
     */
    public static void checkAndRequestMorePermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestMorePermissionCode, PermissionRequestSuccessCallBack callBack) {
        // Calls onHasPermission only when none is missing; otherwise it requests just the missing
        // permissions, and the outcome must be handled in onRequestPermissionsResult.
        List<String> permissionList = checkMorePermissions(activity, permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
        } else {
            requestMorePermissions(activity, permissionList, requestMorePermissionCode);
        }
    }

    /**
     * <p>Description: 检查权限，回调相应的方法
     *
     * @param fragment    fragment
     * @param permissions 权限(如果拥有所有权限就走{@link PermissionRequestSuccessCallBack#onHasPermission()})
     * @param callBack    回调
     */
    public static void checkAndRequestMorePermissions(@NonNull Fragment fragment, @NonNull String[] permissions, int requestMorePermissionCode, PermissionRequestSuccessCallBack callBack) {
        List<String> permissionList = checkMorePermissions(fragment.getActivity(), permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
        } else {
            requestMorePermissions(fragment, permissionList, requestMorePermissionCode);
        }
    }

    /**
     * <p>Description: 权限是否允许
     *
     * @param grantResults 返回值
     * @return boolean
     */
    public static boolean isPermissionRequestSuccess(@NonNull int[] grantResults) {
        // Looks only at the first entry, which fits single-permission requests; an empty array,
        // which the system can deliver when the request is interrupted, yields false.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>Description: 处理单个权限结果
     *
     * @param activity     Activity
     * @param grantResults 返回值
     * @param callBack     回调
     */
    public static void onRequestPermissionResult(@NonNull Activity activity,@NonNull String permission, @NonNull int[] grantResults, @NonNull PermissionCheckCallBack callBack) {
        // Meant for onRequestPermissionsResult: on denial, the rationale query separates "denied
        // but can ask again" from "denied with don't ask again".
        if (isPermissionRequestSuccess(grantResults)) {
            callBack.onHasPermission();
            return;
        }
        if (judgePermission(activity, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }

    }

    /**
     * <p>Description: 处理单个权限结果
     *
     * @param fragment     fragment
     * @param grantResults 返回值
     * @param callBack     回调
     */
    public static void onRequestPermissionResult(@NonNull Fragment fragment,@NonNull String permission, @NonNull int[] grantResults, @NonNull PermissionCheckCallBack callBack) {
        // Same three-way outcome as the Activity version, with the rationale checked through the
        // fragment.
        if (isPermissionRequestSuccess(grantResults)) {
            callBack.onHasPermission();
            return;
        }
        if (judgePermission(fragment, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }

    }

    /**
     * <p>Description: 处理多个权限结果 <p>
     *
     * @param activity    Activity
     * @param permissions 权限
     * @param callBack    回调
     */
    public static void onRequestMorePermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull PermissionCheckCallBack callBack) {
        // Re-reads the live grant state for every permission instead of reading grantResults, so
        // permissions granted before this request also count as held.
        List<String> permissionList = checkMorePermissions(activity, permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
            return;
        }

        // The opposite rule from the callback form of checkMorePermissions: "don't ask" wins as
        // soon as one missing permission has no rationale. Example: missing [A, B], A with a
        // rationale and B without, gives onUserHasAlreadyTurnedDownAndDontAsk.
        boolean isTurnedDownAndDontAsk = false;
        for (int i = 0; i < permissionList.size(); i++) {
            if (!judgePermission(activity, permissionList.get(i))) {
                isTurnedDownAndDontAsk = true;
                break;
            }
        }

        // Both denial callbacks receive the array that was passed in, granted entries included,
        // not just the missing ones.
        if (isTurnedDownAndDontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
        } else {
            callBack.onUserHasAlreadyTurnedDown(permissions);
        }
    }

    /**
     * <p>Description: 处理多个权限结果
     *
     * @param fragment    fragment
     * @param permissions 权限
     * @param callBack    回调
     */
    public static void onRequestMorePermissionsResult(@NonNull Fragment fragment,@NonNull String[] permissions,@NonNull PermissionCheckCallBack callBack) {
        List<String> permissionList = checkMorePermissions(fragment.getActivity(), permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
            return;
        }
        boolean isTurnedDownAndDontAsk = false;
        for (int i = 0; i < permissionList.size(); i++) {
            // Same rule as the Activity overload: any missing permission without a rationale
            // selects the "don't ask" callback.
            if (!judgePermission(fragment, permissionList.get(i))) {
                isTurnedDownAndDontAsk = true;
                break;
            }
        }
        if (isTurnedDownAndDontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
        } else {
            callBack.onUserHasAlreadyTurnedDown(permissions);
        }
    }

    /**
     * 打开应用详情设置
     *
     * @param context Context
     */
    public static void openAppSetting(@NonNull Context context) {
        // Builds an explicit settings intent for this app's own package, read from the context.
        Intent intent = new Intent();
        // NEW_TASK lets this be started from a non-Activity context, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API level 9, the application-details settings action with a "package:" URI opens
        // this app's settings page.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            // Older releases get the settings app's InstalledAppDetails screen directly, with the
            // package passed as an extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * <p>Description: 是否为Android 6.0及以上 <p>
     *
     * @return 是否为Android 6.0及以上 <p>
     */
    public static boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * <p>Description: 允许应用使用权限消息
     *
     * @param context Activity
     * @param permissions 需要开启的权限
     * @return 消息内容
     */
    @Nullable
    public static String getAllowAppPermissionMessage(Context context, String... permissions) {
        // Labels come only from permissions that are still missing and mapped in the table, merged
        // by group; null means none qualified.
        String[] message = getPermissionLabels(context, permissions);
        if (message != null) {
            int messageLength = message.length;
            // Picks the format whose placeholder count matches the number of labels; with more
            // than six labels, or no labels, the method returns null.
            if (messageLength == 1) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format, (Object[]) message);
            } else if (messageLength == 2) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format2, (Object[]) message);
            } else if (messageLength == 3) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format3, (Object[]) message);
            } else if (messageLength == 4) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format4, (Object[]) message);
            } else if (messageLength == 5) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format5, (Object[]) message);
            } else if (messageLength == 6) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format6, (Object[]) message);
            }
        }
        return null;
    }

    /**
     * <p>Description: 打开应用权限消息
     *
     * @param context Activity
     * @param permissions 所需要打开权限
     * @return 消息内容
     */
    @Nullable
    public static String getOpenAppPermissionMessage(Context context, String... permissions) {
        // Same label lookup and one-to-six selection as getAllowAppPermissionMessage, but with the
        // open_app format strings.
        String[] message = getPermissionLabels(context, permissions);
        if (message != null) {
            int messageLength = message.length;
            if (messageLength == 1) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format, (Object[]) message);
            } else if (messageLength == 2) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format2, (Object[]) message);
            } else if (messageLength == 3) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format3, (Object[]) message);
            } else if (messageLength == 4) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format4, (Object[]) message);
            } else if (messageLength == 5) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format5, (Object[]) message);
            } else if (messageLength == 6) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format6, (Object[]) message);
            }
        }
        return null;
    }

    /**
     * <p>Description: 允许应用功能使用权限消息
     *
     * @param context Activity
     * @param functionName 所需要权限的功能
     * @param permissions 所需要打开权限
     * @return 消息内容
     */
    @Nullable
    public static String getAllowFunctionPermissionMessage(Context context, String functionName, String... permissions) {
        String[] message = getPermissionLabels(context, permissions);
        if (message != null) {
            int messageLength = message.length;
            // Puts functionName first, so each format receives one more argument than there are
            // labels. Example: two labels give [functionName, label1, label2] for format2.
            List permissionList = new ArrayList();
            permissionList.add(functionName);
            permissionList.addAll(Arrays.asList(message));
            Object[] objects = new Object[permissionList.size()];
            permissionList.toArray(objects);
            // The format is still chosen by the label count, not by the argument count, so formatN
            // must expect N+1 placeholders.
            if (messageLength == 1) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format, objects);
            } else if (messageLength == 2) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format2, objects);
            } else if (messageLength == 3) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format3, objects);
            } else if (messageLength == 4) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format4, objects);
            } else if (messageLength == 5) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format5, objects);
            } else if (messageLength == 6) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format6, objects);
            }
        }
        return null;
    }

    /**
     * <p>Description: 使用某个功能需要开启某些权限消息
     *
     * @param context Activity
     * @param permissions 所需要打开权限
     * @return 消息内容
     */
    @Nullable
    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {
        // Unlike the function variant above, no function name is prepended; only the labels are
        // passed to the format.
        String[] message = getPermissionLabels(context, permissions);
        if (message != null) {
            int messageLength = message.length;
            if (messageLength == 1) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format, (Object[]) message);
            } else if (messageLength == 2) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format2, (Object[]) message);
            } else if (messageLength == 3) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format3, (Object[]) message);
            } else if (messageLength == 4) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format4, (Object[]) message);
            } else if (messageLength == 5) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format5, (Object[]) message);
            } else if (messageLength == 6) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format6, (Object[]) message);
            }
        }
        return null;
    }

    /**
     * <p>Description: 拒绝某个功能所需权限消息
     *
     * @param context Activity
     * @param permissions 所需要打开权限
     * @return 消息内容
     */
    @Nullable
    public static String getRefuseFunctionPermissionMessage(Context context, String... permissions) {
        // Same one-to-six selection as the other builders, using the refuse_function formats.
        String[] message = getPermissionLabels(context, permissions);
        if (message != null) {
            int messageLength = message.length;
            if (messageLength == 1) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format, (Object[]) message);
            } else if (messageLength == 2) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format2, (Object[]) message);
            } else if (messageLength == 3) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format3, (Object[]) message);
            } else if (messageLength == 4) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format4, (Object[]) message);
            } else if (messageLength == 5) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format5, (Object[]) message);
            } else if (messageLength == 6) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format6, (Object[]) message);
            }
        }
        return null;
    }

    /**
     * Shared by all message builders. It returns one display label per permission group that still
     * has a missing permission, or null when there is none.
     */
    private static String[] getPermissionLabels(@NonNull Context context, @NonNull String... permissions) {
        String[] message = null;
        if (permissions != null) {
            // Filtering through checkMorePermissions first means permissions that are already
            // granted never appear in a message.
            List<String> permissionList = checkMorePermissions(context, permissions);
            List<Integer> messageList = new ArrayList<>();
            for (String permission : permissionList) {
                // Null entries are skipped instead of being looked up.
                if (permission == null)
                    continue;
                Integer permissionGroup = mMapOfPermission.get(permission);
                // Permissions absent from the static table produce no label and are silently
                // dropped.
                if (permissionGroup == null)
                    continue;
                // De-duplicates by group in first-seen order. Example: [READ_CONTACTS, CAMERA,
                // WRITE_CONTACTS], all missing, gives [contacts, camera].
                if (!messageList.contains(permissionGroup)) {
                    messageList.add(permissionGroup);
                }
            }
            int messageSize = messageList.size();
            // Leaves the result null when nothing was collected, which the builders turn into a
            // null message.
            if (messageSize > 0) {
                message = new String[messageSize];
                for (int i = 0; i < messageSize; i++) {
                    // Resource ids are resolved to text through the given context, so the labels
                    // follow that context's locale.
                    message[i] = context.getString(messageList.get(i));
                }
            }
        }
        return message;
    }

    /**
     * Receiver for the three-way outcome used by the check and result methods; exactly one method
     * is called per check.
     */
    public interface PermissionCheckCallBack {

        /**
         * <p>Description: 所有权限已经允许了
         */
        void onHasPermission();

        /**
         * <p>Description: 用户曾经拒绝过该权限(如果是单个权限)或者至少拒绝过其中一个权限(如果是多个权限)
         *
         * @param permissions 权限的集合
         */
        void onUserHasAlreadyTurnedDown(String... permissions);

        /**
         * <p>Description: 用户拒绝并且勾选了不再询问权限(如果是单个权限)或者至少拒绝并勾选不再询问一个权限(如果是多个权限)
         *
         * @param permissions 权限的集合
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions);
    }

    /**
     * Only the already-granted case is reported here; a denial is left to the host's own result
     * handling.
     */
    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    static {
        // 初始化MAP
        mMapOfPermission = new HashMap<>();
        // Values are string resource ids shared per group, which is why getPermissionLabels can collapse
        // related permissions into one label.
        Integer PERMISSION_GRA_GRP_CONTACT = R.string.permission_group_contacts;
        mMapOfPermission.put(Manifest.permission.WRITE_CONTACTS, PERMISSION_GRA_GRP_CONTACT);
        mMapOfPermission.put(Manifest.permission.GET_ACCOUNTS, PERMISSION_GRA_GRP_CONTACT);
        mMapOfPermission.put(Manifest.permission.READ_CONTACTS, PERMISSION_GRA_GRP_CONTACT);

        Integer PERMISSION_GRA_GRP_PHONE = R.string.permission_group_phone;
        mMapOfPermission.put(Manifest.permission.READ_CALL_LOG, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.READ_PHONE_STATE, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.CALL_PHONE, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.WRITE_CALL_LOG, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.USE_SIP, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PERMISSION_GRA_GRP_PHONE);
        mMapOfPermission.put(Manifest.permission.ADD_VOICEMAIL, PERMISSION_GRA_GRP_PHONE);

        Integer PERMISSION_GRA_GRP_CALENDAR = R.string.permission_group_calendar;
        mMapOfPermission.put(Manifest.permission.READ_CALENDAR, PERMISSION_GRA_GRP_CALENDAR);
        mMapOfPermission.put(Manifest.permission.WRITE_CALENDAR, PERMISSION_GRA_GRP_CALENDAR);

        Integer PERMISSION_GRA_GRP_CAMERA = R.string.permission_group_camera;
        mMapOfPermission.put(Manifest.permission.CAMERA, PERMISSION_GRA_GRP_CAMERA);

        Integer PERMISSION_GRA_GRP_SENSORS = R.string.permission_group_sensors;
        mMapOfPermission.put(Manifest.permission.BODY_SENSORS, PERMISSION_GRA_GRP_SENSORS);

        Integer PERMISSION_GRA_GRP_LOCATION = R.string.permission_group_location;
        mMapOfPermission.put(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_GRA_GRP_LOCATION);
        mMapOfPermission.put(Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSION_GRA_GRP_LOCATION);

        Integer PERMISSION_GRA_GRP_STORAGE = R.string.permission_group_storage;
        mMapOfPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_GRA_GRP_STORAGE);
        mMapOfPermission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GRA_GRP_STORAGE);

        Integer PERMISSION_GRA_GRP_MICROPHONE = R.string.permission_group_microphone;
        mMapOfPermission.put(Manifest.permission.RECORD_AUDIO, PERMISSION_GRA_GRP_MICROPHONE);

        Integer PERMISSION_GRA_GRP_SMS = R.string.permission_group_sms;
        mMapOfPermission.put(Manifest.permission.READ_SMS, PERMISSION_GRA_GRP_SMS);
        mMapOfPermission.put(Manifest.permission.RECEIVE_WAP_PUSH, PERMISSION_GRA_GRP_SMS);
        mMapOfPermission.put(Manifest.permission.RECEIVE_MMS, PERMISSION_GRA_GRP_SMS);
        mMapOfPermission.put(Manifest.permission.RECEIVE_SMS, PERMISSION_GRA_GRP_SMS);
        mMapOfPermission.put(Manifest.permission.SEND_SMS, PERMISSION_GRA_GRP_SMS);
    }
}
