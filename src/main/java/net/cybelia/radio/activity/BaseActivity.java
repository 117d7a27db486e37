/*
 * A base activity for the radio app's screens. On creation it gathers shared helpers
 * (configuration, fragment manager, points manager, ad managers, player manager), reads remotely
 * configured parameters, and derives static ad and VIP display flags from VIP status, time since
 * first start and the install channel. The ad loading methods check those flags before delegating
 * to the ad managers. A receiver registered in onCreate and removed in onDestroy finishes the
 * activity on an exit broadcast. It also offers dialogs, sharing, shortcut creation, asset
 * reading, clickable text links, keyboard control and intent-based file opening for subclasses.
 */
package net.cybelia.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.cybelia.radio.R;
import net.cybelia.radio.ad.BannerAdManager;
import net.cybelia.radio.ad.InterstitialAdManager;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.data.ShareData;
import net.cybelia.radio.fragment.ShareFragment;
import net.cybelia.radio.util.LocationUtils;
import net.cybelia.radio.util.LogUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.PointsManager;
import net.cybelia.radio.util.ShortcutUtils;
import net.cybelia.radio.vip.AppVipAgent;

/**
 * Subclasses must call super.onCreate before using any protected helper, because every manager
 * field is assigned there and stays null until then.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * These flags are static and shared by every activity; each onCreate recomputes them in
     * initAdsParams, so the most recently created activity decides their values.
     */
    public static boolean mDisplayAds = true;
    public static boolean mDisplayDelayAds = true;
    public static boolean mOnlineDisplayAds = true;
    public static boolean mOnlineDisplayInterstitialAds = false;
    public static boolean mDisplayVip = false;
    protected String mDownloadUrl;
    protected Configuration mConfig;
    protected FragmentManager mFragmentManager;
    protected LayoutInflater mLayoutInflater;
    protected PointsManager mPointsManager;
    protected InterstitialAdManager mInterstitialAdManager;
    protected BannerAdManager mBannerAdManager;
    /**
     * Default points costs that initOnlineParams replaces with remote values when they are
     * configured.
     */
    protected int mOnceBlockAdsSpendPoints = 1;
    protected int mForeverBlockAdsSpendPoints = 6000;
    protected String mBlockAdsChannel;
    protected String mBlockInterstitialAdsChannel;
    protected String mBlockVipChannel;
    protected XmPlayerManager mXmPlayerManager;
    /**
     * Replaced in onCreate by the concrete subclass's simple name, then used as the log tag and as
     * the prefix of the share fragment tag.
     */
    public String mTag = "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mTag = this.getClass().getSimpleName();
        // The configuration must be assigned before initAdsParams runs, because displayDelayAds
        // reads the stored start time from it.
        mConfig = Configuration.getInstance(getBaseContext());
        mFragmentManager = getSupportFragmentManager();
        mLayoutInflater = LayoutInflater.from(getBaseContext());
        mPointsManager = PointsManager.getInstance();
        mInterstitialAdManager = new InterstitialAdManager(this);
        mBannerAdManager = new BannerAdManager(this);
        mXmPlayerManager = XmPlayerManager.getInstance(getBaseContext());
        // Online params come first because initAdsParams compares the channel lists they load.
        initOnlineParams();
        initAdsParams();
        // Each activity registers its own receiver, so one exit broadcast finishes every activity
        // that has been created and not yet destroyed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.cybelia.radio.android.ACTION_EXIT_APP");
        registerReceiver(mReceiver, intentFilter);
    }

    private void initOnlineParams()
    {
        // Each lookup falls back to the default given here when no remote value is available, so
        // the fields are set even without remote config.
        mDownloadUrl = NormalUtils.getConfigParams("download_url", "http://www.app-site.example/net.cybelia.radio.html");
        mOnceBlockAdsSpendPoints = NormalUtils.getConfigParams("ad_spend_amount", 1);
        mForeverBlockAdsSpendPoints = NormalUtils.getConfigParams("ad_always_spend_amount", 6000);
        mBlockAdsChannel = NormalUtils.getConfigParams("block_ads35",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        mBlockInterstitialAdsChannel = NormalUtils.getConfigParams("block_interstitial_ads",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        mBlockVipChannel = NormalUtils.getConfigParams("block_vip",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
    }

    private void initAdsParams()
    {
        mDisplayAds = !AppVipAgent.isVip();
        mDisplayDelayAds = displayDelayAds();
        String currentChannel = NormalUtils.getChannel(getBaseContext());
        // A channel is blocked only when the list and the channel are both non-empty and the list
        // text contains the channel; contains is a substring test, so the channel "other" matches
        // the default list and sets the flag to false.
        if (TextUtils.isEmpty(mBlockAdsChannel) || TextUtils.isEmpty(currentChannel) ||
                !mBlockAdsChannel.contains(currentChannel)) {
            mOnlineDisplayAds = true;
        } else {
            mOnlineDisplayAds = false;
        }
        if (TextUtils.isEmpty(mBlockInterstitialAdsChannel) || TextUtils.isEmpty(currentChannel) ||
                !mBlockInterstitialAdsChannel.contains(currentChannel)) {
            mOnlineDisplayInterstitialAds = true;
        } else {
            mOnlineDisplayInterstitialAds = false;
        }
        // The same list test decides VIP display: a matching channel hides VIP, anything else
        // shows it.
        if (TextUtils.isEmpty(mBlockVipChannel) || TextUtils.isEmpty(currentChannel) ||
                !mBlockVipChannel.contains(currentChannel)) {
            mDisplayVip = true;
        } else {
            mDisplayVip = false;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mReceiver);
    }

    public void loadInterstitialAD()
    {
        // Interstitials need all four flags true: not VIP, channel not blocked for ads, channel
        // not blocked for interstitials, and the delay period passed.
        if (mDisplayAds && mOnlineDisplayAds && mOnlineDisplayInterstitialAds && mDisplayDelayAds) {
            if (mInterstitialAdManager != null) {
                mInterstitialAdManager.loadAD();
            }
        }
    }

    public void loadBannerAD()
    {
        loadBannerAD(null);
    }

    public void loadBannerAD(FrameLayout rootLayout)
    {
        // Banners skip the interstitial flag, so a channel can block interstitials while still
        // showing banners.
        if (mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds) {
            if (mBannerAdManager != null) {
                mBannerAdManager.loadAD(rootLayout);
            }
        }
    }

    public void destroyInterstitialAD()
    {
        // The destroy methods ignore the display flags and only guard against a missing manager.
        if (mInterstitialAdManager != null) {
            mInterstitialAdManager.destroy();
        }
    }

    public void destroyBannerAD()
    {
        if (mBannerAdManager != null) {
            mBannerAdManager.destroy();
        }
    }

    protected void saveStartAppTime()
    {
        // A stored value of zero means no start time yet, so only the first call records the time
        // and later calls keep it.
        if (mConfig.getStartAppTime() == 0) {
            long currentTime = System.currentTimeMillis();
            mConfig.setStartAppTime(currentTime);
        }
    }

    protected boolean displayDelayAds()
    {
        // If no start time was ever saved it is zero, so the difference is the full current epoch
        // time and ads are allowed at once; one day after a saved start the difference is
        // 86,400,000, which is not greater than the limit, so ads stay hidden.
        long startAppTime = mConfig.getStartAppTime();
        long currentTime = System.currentTimeMillis();
        // ads are shown only once two days have passed since the first start
        return currentTime - startAppTime > 172800000L;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void displayContentTextSizeOptionsDialog(final Callback callback)
    {
        // The current index preselects the dialog row; the callback runs only when the user picks
        // a different row, after the new index is stored.
        final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        new AlertDialog.Builder(this).selectMode(true)
                .setSelectIndex(contentTextSizeIndex)
                .setDialogTitle(R.string.content_text_size)
                .setDialogItems(R.array.content_text_size_options, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (contentTextSizeIndex != which) {
                                    mConfig.setContentTextSizeIndex(which);
                                    callback.callback();
                                }
                            }
                        }).show();
    }

    /**
     * Both the confirm and cancel listeners set the stored flag, so the flag records that the user
     * was asked, not that a shortcut exists.
     */
    private DialogInterface.OnClickListener mOkCreateShortcutListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    };

    private DialogInterface.OnClickListener mCancelCreateShortcutListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            mConfig.setCreateShortCut(true);
        }
    };

    /**
     * With confirm true the shortcut is created only from the dialog's OK button; with false it is
     * created at once and the flag is set.
     */
    protected void createShortCut(boolean confirm)
    {
        if (confirm) {
            showDialog(R.string.create_shortcut_title, R.string.create_shortcut_message,
                    R.string.ok, R.string.cancel, mOkCreateShortcutListener, mCancelCreateShortcutListener);
        } else {
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    }

    private void createShortCut()
    {
        // The launcher shortcut uses the app name and launcher icon and opens LoadingActivity.
        createShortCut(R.string.app_name, R.mipmap.ic_launcher, new Intent(this, LoadingActivity.class));
    }

    private void createShortCut(int titleRes, int iconRes, Intent shortcut)
    {
        String title = getString(titleRes);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconRes, null);
        ShortcutUtils.addShortcut(getBaseContext(), title, icon, shortcut);
    }

    protected void shareApp()
    {
        String title = getString(R.string.share_to);
        String subject = getString(R.string.share_app);
        String text = getString(R.string.share_app_message, mDownloadUrl);
        ShareData data = new ShareData(0, title, subject, text, null);
        share(data);
    }

    public void share(ShareData data)
    {
        // The tag is per activity class; an existing share dialog with that tag is removed in the
        // same transaction, so only one stays attached under it.
        String tag = mTag + "_share";
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(data);
        shareFragment.show(transaction, tag);
    }

    /**
     * A ClickableSpan that forwards taps to a View.OnClickListener, with underlining switchable;
     * the one-argument constructor keeps the underline.
     */
    protected static class Clickable extends ClickableSpan implements View.OnClickListener
    {
        private View.OnClickListener mListener;
        private boolean mUnderlineText = true;

        public Clickable(View.OnClickListener listener)
        {
            this(listener, true);
        }

        public Clickable(View.OnClickListener listener, boolean underlineText)
        {
            mListener = listener;
            mUnderlineText = underlineText;
        }

        @Override
        public void onClick(View widget)
        {
            // The listener must be non-null, since it is called without a check.
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // The superclass applies the link colour and an underline; the underline is then
            // replaced by the configured choice.
            super.updateDrawState(ds);
            ds.setUnderlineText(mUnderlineText);
        }
    }

    protected String readAsset(String assetFileName)
    {
        if (!TextUtils.isEmpty(assetFileName)) {
            String localFlag = "file:///android_asset/";
            if (assetFileName.startsWith(localFlag)) {
                assetFileName = assetFileName.substring(localFlag.length());
            }
            try {
                InputStream inputStream = getAssets().open(assetFileName);
                // The buffer is sized by available() and filled with a single read call.
                int length = inputStream.available();
                byte buffer[] = new byte[length];
                inputStream.read(buffer);
                inputStream.close();
                return new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Button1 takes the first message and listener and button2 the second, in the order given.
     */
    protected void showDialog(String title, String message, String positiveMessage, String negativeMessage,
                              DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        new AlertDialog.Builder(this).setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(positiveMessage, positiveListener)
                .setButton2(negativeMessage, negativeListener)
                .show();
    }

    protected void showDialog(int title, int message, int positiveMessage, int negativeMessage,
                              DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        new AlertDialog.Builder(this).setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(positiveMessage, positiveListener)
                .setButton2(negativeMessage, negativeListener)
                .show();
    }

    protected void help()
    {
        String url = "file:///android_asset/help/help.html";
        BrowserActivity.open(this, url, true, false, false, true);
    }

    public void evaluateApp(Callback encourage, Callback criticism)
    {
        evaluateApp(R.string.like_app_message, encourage, criticism);
    }

    public void evaluateApp(int message, Callback encourage, Callback criticism)
    {
        int negativeMessage = R.string.complain;
        int positiveMessage = R.string.encourage;
        evaluateApp(message, positiveMessage, negativeMessage, encourage, criticism);
    }

    public void evaluateApp(int message, int positiveMessage, int negativeMessage,
                            final Callback encourage, final Callback criticism)
    {
        // Arguments are passed negative first: button1 shows the negative text and runs criticism,
        // button2 shows the positive text and runs encourage. Either callback may be null, in
        // which case that button only closes the dialog.
        showDialog(R.string.friend_hint,
                message,
                negativeMessage,
                positiveMessage,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (criticism != null) {
                            criticism.callback();
                        }
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (encourage != null) {
                            encourage.callback();
                        }
                    }
                });
    }

    protected void displayInputMethod()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard against the decor view, not a particular input field.
        inputMethodManager.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    protected void hiddenInputMethod()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the window token of the decor view, so it works whichever view has focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    protected void displayInputError(EditText editText, int errorResId)
    {
        String errorMessage = getString(errorResId);
        // The white span covers the whole message, from 0 to its length, so the error popup text
        // is drawn in white.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        editText.setError(ssbuilder);
    }

    protected void openBrowser(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Any exception, including no app able to handle the URI, is caught and reported with
            // a toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    protected void loadWeb(WebView webView, String data)
    {
        // Empty data or a null view leaves the WebView untouched.
        if (!TextUtils.isEmpty(data)) {
            if (webView != null) {
                // Relative references in the HTML resolve against this fixed base URL, which is
                // also passed as the history URL.
                webView.loadDataWithBaseURL("http://www.radio-home.example",
                        data,
                        "text/html",
                        "UTF-8",
                        "http://www.radio-home.example");
            }
        }
    }

    /**
     * The argument is a file path, converted to a URI by NormalUtils.fromFile and opened with
     * ACTION_VIEW using its detected MIME type.
     */
    protected void playVoice(String voice)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(voice);
        Uri uri = NormalUtils.fromFile(getBaseContext(), file);
        // From API 24 the read grant flag is added so the receiving app can read the URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        String type = getMimeType(voice);
        intent.setDataAndType(uri, type);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    protected void shareFile(File file)
    {
        // A null or missing file shows a toast and sends nothing.
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = NormalUtils.fromFile(getBaseContext(), file);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            final String type = getMimeType(file.getAbsolutePath());
            intent.setType(type);
            try {
                // The chooser lets the user pick the target app; a failure to start it is reported
                // with a toast.
                Intent chooser = Intent.createChooser(intent, getString(R.string.share));
                startActivity(chooser);
            } catch (Exception e) {
                e.printStackTrace();
                toast(R.string.open_failure);
            }
        } else {
            toast(R.string.file_does_not_exist);
        }
    }

    /**
     * Starts with the wildcard type and replaces it with the media metadata MIME type. A
     * RuntimeException from setDataSource, for an unreadable or unsupported file, keeps the
     * wildcard; a null path skips extraction. extractMetadata may return null, and that null is
     * then returned.
     */
    private String getMimeType(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String type = "*/*";
        if (path != null) {
            try {
                mmr.setDataSource(path);
                type = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {}
        }
        try {
            // The retriever is released on every path; release is wrapped because it can declare
            // IOException.
            mmr.release();
        } catch (IOException e) {}
        return type;
    }

    /**
     * The format resource must take two string arguments, and both link titles must appear in the
     * formatted text for addLinks to place them.
     */
    protected void addPrivacyServicesLinks(TextView textView, int formatResId)
    {
        String servicesAgreement = getString(R.string.services_agreement);
        String privacyPolicy = getString(R.string.privacy_policy);
        String linkMessage = getString(formatResId, servicesAgreement, privacyPolicy);
        String[] detailInfo = {servicesAgreement, privacyPolicy};
        String[] detailInfoUrl = {"http://www.app-site.example/services_agreement.html?pck=net.cybelia.radio",
                "http://www.app-site.example/privacy_policy.html?pck=net.cybelia.radio"};
        addLinks(textView, linkMessage, detailInfo, detailInfoUrl);
    }

    protected void addPersonThirdListLinks(TextView textView, int formatResId)
    {
        String personInfoList = getString(R.string.person_info_list);
        String thirdSdkList = getString(R.string.third_sdk_list);
        String linkMessage = getString(formatResId, personInfoList, thirdSdkList);
        String[] detailInfo = {personInfoList, thirdSdkList};
        String[] detailInfoUrl = {"http://www.app-site.example/person_info_list.html?pck=net.cybelia.radio",
                "http://www.app-site.example/third_sdk_list.html?pck=net.cybelia.radio"};
        addLinks(textView, linkMessage, detailInfo, detailInfoUrl);
    }

    protected void addAppIcpLinks(TextView textView)
    {
        // The format resource takes one argument, the filing number text, which becomes the single
        // link.
        String appIcp = getString(R.string.app_icp);
        String linkMessage = getString(R.string.app_icp_format, appIcp);
        String[] detailInfo = {appIcp};
        String[] detailInfoUrl = {"http://beian.miit.gov.cn"};
        addLinks(textView, linkMessage, detailInfo, detailInfoUrl);
    }

    protected void addLinks(TextView textView, String linkMessage, String[] detailInfo, String[] detailInfoUrl)
    {
        // Null inputs or arrays of different lengths return early and leave the TextView
        // unchanged.
        if (null == linkMessage || null == detailInfo || null == detailInfoUrl) return;
        if (detailInfo.length != detailInfoUrl.length) return;
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(linkMessage);
        // Each title is paired with the URL at the same index, and each link opens through
        // NormalUtils.openWeb with that title.
        for (int i = 0, count = detailInfo.length; i < count; i++) {
            final String title = detailInfo[i];
            final String url = detailInfoUrl[i];
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NormalUtils.openWeb(BaseActivity.this, title, url, true);
                }
            };
            // Only the first occurrence of the title is linked. For "Read A and B" with title "B",
            // start is 11 and end is 12. A title absent from the message gives -1, and setSpan
            // then throws.
            int start = linkMessage.indexOf(title);
            int end = start + title.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            // The colour span is exclusive-inclusive, so text inserted right after a title takes
            // its colour; the click span is exclusive at both ends.
            ssBuilder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            Clickable clickable = new Clickable(listener, false);
            ssBuilder.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssBuilder);
        // LinkMovementMethod is what sends taps on the text to the ClickableSpan; without it the
        // links do not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void switchRadioLocation(String provinceName, String cityName)
    {
        // Both names are required; the location is added, then broadcast, then logged, and nothing
        // happens if either name is empty.
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
            LocationUtils.addRadioLocation(provinceName, cityName);
            LocationUtils.sendRadioLocation(this, provinceName, cityName);
            String desc = "switch," + provinceName + "," + cityName;
            LogUtils.i(mTag, desc);
        }
    }

    protected void updateCityPickerState(boolean finish)
    {
        // The finish extra is carried to receivers of the city picker state action.
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_UPDATE_CITY_PICKER_STATE");
        intent.putExtra("extra_finish", finish);
        sendBroadcast(intent);
    }

    protected void toast(String message)
    {
        // Both toast overloads use the long duration and the base context.
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void toast(int resId)
    {
        Toast.makeText(getBaseContext(), resId, Toast.LENGTH_LONG).show();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only the exit action is handled; any other action delivered here is ignored.
            if ("net.cybelia.radio.android.ACTION_EXIT_APP".equals(action)) {
                finish();
            }
        }
    };

    /**
     * A no-argument hook that dialogs call once the user has made a choice.
     */
    public interface Callback
    {
        public void callback();
    }
}
