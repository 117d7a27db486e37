/*
 * Runs the launch screen. When the use-instructions constant is on and consent is not yet stored,
 * it first shows a consent dialog that cannot be dismissed without a choice. agreePrivacyPolicy
 * runs once the user agrees, or at once when no dialog is needed; it starts the SDKs and setup
 * work and then reaches loadSplashAD, either directly or through a one-time permission flow. The
 * flow ends in openMain, which starts MainActivity with the radio id from the launch intent and
 * finishes this screen. A dismissed ad opens the main screen at once, while no ad or disabled ads
 * wait DELAY_TIME first; mOaid is shared between the OAID callback and the device info provider.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.tencent.map.geolocation.TencentLocationManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.DeviceInfoProviderDefault;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDeviceInfoProvider;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.LogUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.OnlineConfigAgent;
import net.cybelia.radio.util.PermissionUtils;
import net.cybelia.radio.vip.AppVipAgent;

public class LoadingActivity extends BaseActivity implements SplashADListener {

    /**
     * Milliseconds to hold the screen before opening the main screen when no splash ad is shown;
     * 3000 gives a three-second wait.
     */
    private static final long DELAY_TIME = 3000;

    /**
     * Passed to requestMorePermissions and matched in onRequestPermissionsResult; results carrying
     * any other code are ignored there.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * The array tested in agreePrivacyPolicy and passed to every permission request and check
     * below.
     */
    public static final String[] PERMISSIONS = {};

    /**
     * Created while the activity is constructed on the main thread, so the delayed openMain runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    private SplashAD mSplashAD;
    private FrameLayout mContainer;
    /**
     * Read from config params in onCreate; when true, permissions go through the
     * check-and-callback path with explanation dialogs instead of one plain request followed by
     * the splash.
     */
    private boolean mForceRequestPermission = false;

    /**
     * Forwarded to MainActivity.open; stays -1 when the intent carries no "extra_radio_id".
     */
    private long mRadioId = -1;

    /**
     * Loaded from config in agreePrivacyPolicy and replaced whenever the OAID callback fires; the
     * device info provider reads it on each call.
     */
    private String mOaid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mContainer = findViewById(R.id.splashContainer);
        mForceRequestPermission = NormalUtils.getConfigParams("force_request_permission", false);
        if (!mConfig.getAgreePrivacyPolicy() && Constants.DISPLAY_USE_INSTRUCTIONS) {
            showUseInstructions();
        } else {
            agreePrivacyPolicy();
        }
        // The id is only used later, when openMain runs after the asynchronous dialog, permission
        // or ad steps, so reading it after the branch is early enough.
        doIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doIntent(intent);
    }

    private void doIntent(Intent intent) {
        if (intent != null) {
            mRadioId = intent.getLongExtra("extra_radio_id", -1);
        }
    }

    /**
     * Builds the consent text by inserting the app name and both document titles into the
     * use_instructions string, then makes each title blue and tappable so it opens its web page.
     */
    private void showUseInstructions() {
        final View contentView = mLayoutInflater.inflate(R.layout.use_instructions, null, false);
        final TextView textUseInstructions = (TextView) contentView.findViewById(R.id.textUseInstructions);
        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);
        final String useInstructions = getString(R.string.use_instructions, getString(R.string.app_name), servicesAgreement, privacyPolicy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(useInstructions);
        View.OnClickListener servicesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.radio-app.example/services_agreement.html?pck=net.cybelia.radio";
                NormalUtils.openWeb(LoadingActivity.this, servicesAgreement, url, true);
            }
        };
        View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.radio-app.example/privacy_policy.html?pck=net.cybelia.radio";
                NormalUtils.openWeb(LoadingActivity.this, privacyPolicy, url, true);
            }
        };
        // Each span covers the first occurrence of a title in the formatted text; for example, a
        // 4-character title found at index 10 gets a span from 10 to 14.
        int start = useInstructions.indexOf(servicesAgreement);
        int end = start + servicesAgreement.length();
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new Clickable(servicesListener, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//第一个点击事件
        start = useInstructions.indexOf(privacyPolicy);
        end = start + privacyPolicy.length();
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new Clickable(privacyListener, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//第二个点击事件
        textUseInstructions.setText(ssb);
        // LinkMovementMethod routes taps to the Clickable spans; without it the titles would be
        // colored but would not respond.
        textUseInstructions.setMovementMethod(LinkMovementMethod.getInstance());
        // Disagree finishes the activity; agree stores consent and runs agreePrivacyPolicy, so the
        // dialog is shown again on later launches until the user agrees.
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.friend_hint)
                .setDialogView(contentView)
                .setButton1(R.string.disagree, mDisagreeListener)
                .setButton2(R.string.agree, mAgreeListener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * The SDK start and the permission or splash step are asynchronous, so the rest of the setup
     * below still runs in the same call before any navigation happens.
     */
    private void agreePrivacyPolicy() {
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                LogUtils.i(mTag, "onStartSuccess!");
            }

            @Override
            public void onStartFailed(Exception e) {
                LogUtils.i(mTag, "onStartFailed!");
            }
        });
        // The permission path is taken only when isMarshmallowOrLater() holds and PERMISSIONS passes the
        // emptiness check; otherwise the splash step starts at once.
        if (PermissionUtils.isMarshmallowOrLater() && !NormalUtils.isEmpty(PERMISSIONS)) {
            showRequestPermissions();
        } else {
            loadSplashAD();
        }
        TencentLocationManager.setUserAgreePrivacy(true);
        UMConfigure.init(this, 1, null);
        // The OAID is delivered through the listener, which stores it in both the field and the
        // config.
        UMConfigure.getOaid(this, getOnGetOaidListener());
        AppVipAgent.checkVip();
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        saveStartAppTime();
        mOaid = mConfig.getOaid();
        XmPlayerConfig.getInstance(this).setDefualtNotificationNickNameAndInfo(getString(R.string.app_name), getString(R.string.listen_radio));
        // The provider returns the current mOaid each time it is asked, and empty strings for
        // IMEI, MAC address and serial.
        AllRadioRequest.init(this, getDeviceInfoProvider(this));
    }

    /**
     * The request happens once per install: the stored flag is set right after the first request,
     * so later launches go straight to the splash.
     */
    private void showRequestPermissions() {
        if (!mConfig.getAgreeRequestPermission()) {
            requestPermissions();
            mConfig.setAgreeRequestPermission(true);
        } else {
            loadSplashAD();
        }
    }

    /**
     * Forced mode checks first and reports through mCheckPermissionCheckCallBack; otherwise it
     * requests directly, and onRequestPermissionsResult moves on to the splash.
     */
    private void requestPermissions() {
        if (mForceRequestPermission) {
            PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
        } else {
            PermissionUtils.requestMorePermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // In non-forced mode the grant results are not inspected: the splash loads whatever
            // the user chose.
            if (mForceRequestPermission) {
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
            } else {
                loadSplashAD();
            }
        }
    }

    /**
     * Handles the first check in forced mode. If permission is already granted, the splash loads.
     * After an earlier refusal, a dialog offers to ask again. The third case requests again
     * directly.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String permissionMessage = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (permissionMessage != null) {
                showPermissionsDialog(permissionMessage, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Handles the answer to the system dialog in forced mode; unlike the check callbacks, the
     * third case offers to open the app settings instead of asking again.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String permissionMessage = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (permissionMessage != null) {
                showPermissionsDialog(permissionMessage, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String permissionMessage = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(), permission);
            if (permissionMessage != null) {
                showPermissionsDialog(permissionMessage, R.string.open_permission, mOpenListener);
            }
        }
    };

    private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mConfig.setAgreePrivacyPolicy(true);
            agreePrivacyPolicy();
        }
    };

    private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Opens the app's system settings page and finishes this screen.
     */
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(LoadingActivity.this);
            finish();
        }
    };

    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Shared permission dialog: the first button always finishes the activity, the second runs the
     * given listener, and it cannot be dismissed without a choice.
     */
    private void showPermissionsDialog(String message, int buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.request_permission_title)
                .setDialogMessage(message)
                .setButton1(R.string.cancel_permission, mCancelListener)
                .setButton2(buttonText, listener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * Ads are fetched only when both the local and the online ad flags are set. fetchAdOnly loads
     * without showing, and onADLoaded then shows the ad. With ads off, the main screen opens after
     * DELAY_TIME.
     */
    private void loadSplashAD() {
        if (mDisplayAds && mOnlineDisplayAds) {
            mSplashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", this);
            if (mSplashAD != null) {
                mSplashAD.fetchAdOnly();
                LogUtils.i(mTag, mSplashAD.toString());
            }
        } else {
            openMainForDelayed();
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(mTag, "onADClicked");
    }

    @Override
    public void onADDismissed() {
        LogUtils.i(mTag, "onADDismissed");
        // When the ad ends, the main screen opens immediately, with no extra delay.
        openMain();
    }

    @Override
    public void onADPresent() {
        LogUtils.i(mTag, "onADPresent");
    }

    @Override
    public void onNoAD(AdError error) {
        LogUtils.i(mTag, "onNoAD");
        // A failed ad load uses the same delayed open as disabled ads, three seconds after the
        // failure.
        openMainForDelayed();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
    }

    @Override
    public void onADExposure() {
        LogUtils.i(mTag, "onADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        LogUtils.i(mTag, "onADLoaded:" + expireTimestamp);
        // Showing is done here because fetchAdOnly only loads the ad.
        mSplashAD.showAd(mContainer);
    }

    public OnGetOaidListener getOnGetOaidListener() {
        return new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                mOaid = oaid;
                mConfig.setOaid(oaid);
            }
        };
    }

    public IDeviceInfoProvider getDeviceInfoProvider(Context context) {
        return new DeviceInfoProviderDefault(context) {

            @Override
            public String oaid() {
                return mOaid;
            }

            @Override
            public String imei() {
                return "";
            }

            @Override
            public String macAddress() {
                return "";
            }

            @Override
            public String serial() {
                return "";
            }
        };
    }

    /**
     * The first award gives 5 points and sets both the new-user and sign-in flags. After that, a
     * 1-point sign-in award is given only while getAwardPointsForSignIn is true. The flags change
     * only when awardPoints succeeds, so a failed award can be tried again on the next call.
     */
    protected void awardPointsForSignIn() {
        if (!mConfig.getAwardPointsForNewUser()) {
            if (mPointsManager.awardPoints(5)) {
                mConfig.setAwardPointsForSignIn();
                mConfig.setAwardPointsForNewUser(true);
                toast(getString(R.string.award_points_success, String.valueOf(5)));
            }
        } else if (mConfig.getAwardPointsForSignIn() && mPointsManager.awardPoints(1)) {
            mConfig.setAwardPointsForSignIn();
            toast(getString(R.string.award_points_success, String.valueOf(1)));
        }
    }

    /**
     * Gives 1 point when the click-ads flag allows it, and records the award only if awardPoints
     * succeeds.
     */
    protected void awardPointsForClickAds() {
        if (mConfig.getAwardPointsForClickAds() && mPointsManager.awardPoints(1)) {
            mConfig.setAwardPointsForClickAds();
            toast(getString(R.string.award_points_success, String.valueOf(1)));
        }
    }

    /**
     * Used for both the no-ads and the failed-ad paths, so both wait the same DELAY_TIME before
     * openMain.
     */
    private void openMainForDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, DELAY_TIME);
    }

    /**
     * Finishing here means Back from the main screen does not return to the launch screen.
     */
    private void openMain() {
        MainActivity.open(this, mRadioId);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

}
