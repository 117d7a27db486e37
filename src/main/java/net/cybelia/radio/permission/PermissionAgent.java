/*
 * Runs the runtime permission flow for an Activity or a Fragment through a chain of calls: create,
 * then requestMorePermissions, then onHasPermission(action). A grant runs the action, and a
 * refusal shows a dialog whose allow button sends the system request. The host passes its request
 * code into onRequestPermissionsResult, which checks again and then runs the action, shows a
 * refusal toast or offers to open the app settings. Every step shares the host, reason,
 * permissions and request code stored on the instance.
 */
package net.cybelia.radio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.util.PermissionUtils;

public class PermissionAgent {
    /**
     * Only one of mActivity and mFragment is set, depending on which constructor ran. Every branch
     * tests mActivity first and then mFragment.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private Context mContext;
    /**
     * Stored by onHasPermission and run by doNext, either at check time or after the system
     * request returns.
     */
    private Action mAction;
    private String mReason;
    private String[] mPermissions;
    /**
     * Compared in onRequestPermissionsResult so that other requests are ignored. It stays zero
     * until requestMorePermissions sets it.
     */
    private int mRequestCode;

    private static PermissionAgent mPermissionAgent;

    private PermissionAgent(Activity activity) {
        mActivity = activity;
        mContext =  mActivity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        // Fragment.getContext() returns null while the fragment is not attached, so the messages
        // and toasts depend on the fragment being attached here.
        mContext = mFragment.getContext();
    }

    public static PermissionAgent create(Activity activity) {
        mPermissionAgent = new PermissionAgent(activity);
        return mPermissionAgent;
    }

    public static PermissionAgent create(Fragment fragment) {
        mPermissionAgent = new PermissionAgent(fragment);
        return mPermissionAgent;
    }

    /**
     * Must come before onHasPermission, which passes mPermissions straight to the check.
     */
    public PermissionAgent requestMorePermissions(String reason, String[] permissions, int requestCode) {
        this.mReason = reason;
        this.mPermissions = permissions;
        this.mRequestCode = requestCode;
        return this;
    }

    public void onHasPermission(Action action) {
        mAction = action;

        if (PermissionUtils.isMarshmallowOrLater()) {
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            // When isMarshmallowOrLater() is false, no check is made and the action runs at once.
            doNext();
        }
    }

    /**
     * Handles the first check. A grant runs the action. A refusal, with or without "don't ask
     * again", shows the same dialog, whose allow button sends the system request.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            // A null message shows nothing, so the flow stops without running the action.
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }
    };

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    /**
     * Falls back to the fragment's activity and shows nothing if there is no activity. Button 1
     * always cancels with a refusal toast, button 2 uses the given label and listener, and the
     * dialog is marked non-cancelable.
     */
    private void showPermissionsDialog(String message, int buttonText, DialogInterface.OnClickListener listener) {
        Activity activity = mActivity;
        if (activity == null && mFragment != null) {
            activity = mFragment.getActivity();
        }
        if (activity != null){
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(buttonText, listener)
                    .setDialogCancelable(false)
                    .show();
        }
    }

    /**
     * Sends the system request with the stored code. The answer comes back through
     * onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    /**
     * Used only after a permanent refusal, when the settings screen is the remaining way to grant
     * the permission.
     */
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(mContext);
        }
    };

    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }
    };

    /**
     * The host must forward its result here. This checks the stored permissions again instead of
     * reading the grant results.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null){
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    private void toast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the check after the request. A grant runs the action, a plain refusal only shows a
     * toast, and "don't ask again" offers the settings dialog.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };

    public interface Action {
        void call();
    }
}
