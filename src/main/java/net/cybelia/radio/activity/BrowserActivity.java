/*
 * Shows a web page inside a WebView, configured entirely by intent extras that createIntent writes
 * and onCreate reads back under the same keys. onCreate wires the view clients, then either loads
 * the URL directly or, in translate mode, runs TranslateDataTask to read an asset, translate it
 * off the main thread and hand the HTML to loadWeb. The WebViewClient keeps http and https links
 * in this view and sends other schemes and downloads to openBrowser, while the page and title
 * callbacks keep the header text in step. When text sizing is on, the zoom comes from a resource
 * array indexed by the saved config index and is reapplied through mCallback after the size
 * dialog.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NightModeAgent;
import net.cybelia.radio.util.TranslateUtils;

/**
 * 浏览器页面。
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mGroupTitle;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private ImageButton mBtnRight;
    private ProgressBar mProgress;
    private WebView mWebContent;

    /**
     * Caption passed by the caller; used as the title whenever the page's own title is not shown
     * or is empty.
     */
    private String mTitle;
    /**
     * Either a web address to load, or in translate mode the asset path handed to readAsset.
     */
    private String mUrl;
    private boolean mDisplayTitle = false;
    /**
     * Defaults to true, the same default used when reading the extra, so pages show their own
     * title unless the caller turns it off.
     */
    private boolean mDisplayWebTitle = true;
    private boolean mTranslate = false;
    private boolean mContentSize = false;
    private boolean mDisplayAds = false;

    /**
     * Zoom percentages from the content_text_size_values resource, indexed by the saved content
     * text size index; filled only when the text size option is on, which is also the only case
     * where mBtnRight gets a click listener and can reach mCallback.
     */
    private int[] mContentTextSizeValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mProgress = (ProgressBar) findViewById(R.id.progressbar);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        // Clients and listeners are attached before any load starts so the first page already gets
        // progress, title and link handling.
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.setWebViewClient(mWebViewClient);
        mBtnBack.setOnClickListener(this);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.setDownloadListener(new MyDownLoadListener());
        mWebContent.setOnKeyListener(mOnKeyListener);
        // Placeholder title until onPageFinished or onReceivedTitle replaces it.
        mTextTitle.setText(R.string.loading_page);

        Intent intent = getIntent();
        // Without an intent nothing is loaded and the title bar keeps its layout default; the ad
        // check sits outside this block and still runs.
        if (null != intent) {
            mTitle = intent.getStringExtra("extra_title");
            mUrl = intent.getStringExtra("extra_url");
            mDisplayTitle = intent.getBooleanExtra("extra_display_title", false);
            mDisplayWebTitle = intent.getBooleanExtra("extra_display_web_title", true);
            mDisplayAds = intent.getBooleanExtra("extra_display_ads", false);
            mTranslate = intent.getBooleanExtra("extra_translate", false);
            mContentSize = intent.getBooleanExtra("extra_content_size", false);
            // Translate mode never calls loadUrl; the page appears only after TranslateDataTask
            // finishes.
            if (mTranslate) {
                translateData();
            } else {
                if (null != mUrl) {
                    mWebContent.loadUrl(mUrl);
                }
            }
            if (mContentSize) {
                mBtnRight = (ImageButton) findViewById(R.id.btnRight);
                mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
                mBtnRight.setOnClickListener(this);
                mBtnRight.setVisibility(View.VISIBLE);
                mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
                int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
                // For example, a saved index of 2 sets the zoom to the third value of the array;
                // the index must lie within the array's bounds.
                mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
            }
            if (mDisplayTitle) {
                mGroupTitle.setVisibility(View.VISIBLE);
            } else {
                mGroupTitle.setVisibility(View.GONE);
            }
        }
        if (mDisplayAds) {
            loadBannerAD();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume and pause lets the WebView restart and suspend its own processing
        // along with the activity.
        mWebContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebContent.onPause();
    }

    /**
     * 翻译页面数据。
     */
    private void translateData() {
        new TranslateDataTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache and history are cleared before destroy, and the field is nulled so later checks
        // see the view as gone.
        if (null != mWebContent) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }
        if (mDisplayAds) {
            destroyBannerAD();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            // The dialog receives mCallback, which reapplies the zoom once the user picks a size.
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else { // 系统应用打开
                    openBrowser(url);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Only for pages whose own address contains the matched host, requests whose URL
            // matches one of the two ad patterns get a blank PNG from the assets instead of the
            // network response; if the asset cannot be opened, the request falls through to the
            // default handling.
            if (mUrl.contains("pgyer.com") && !TextUtils.isEmpty(url)
                    && (url.contains("googleads.g.doubleclick.net") || url.contains("adAdsense.js"))) { // Google 广告。
                try {
                    return new WebResourceResponse("image/png", "utf-8", getAssets().open("blank_picture.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new navigation shows the progress bar and resets the header to the loading text
            // until the page finishes.
            mProgress.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.loading_page);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
            // With web titles enabled, a non-empty page title wins and the caller's title is the
            // fallback; with them disabled, the caller's title is always used.
            if (mDisplayWebTitle) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                } else {
                    setTitle(mTitle);
                    mTextTitle.setText(mTitle);
                }
            } else {
                setTitle(mTitle);
                mTextTitle.setText(mTitle);
            }
            // 夜间模式实现。
            NightModeAgent.doneWebNightModeCss(BrowserActivity.this, view);
        }

    };

    /**
     * Any download the page starts is passed to openBrowser instead of being fetched inside the
     * app.
     */
    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long
                contentLength) {
            openBrowser(url);
        }
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back first walks the WebView history; returning false when there is no history lets
            // the key reach the activity, which then closes normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebContent
                    .canGoBack()) {
                mWebContent.goBack();
                return true;
            }
            return false;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            // When the page closes its window, the cache and history of the main view are cleared
            // before the default handling runs.
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgress.setProgress(newProgress);
            // The WebView reports 0 to 100, while the window progress API uses 0 to 10000, so
            // multiplying by 100 maps for example 45 to 4500.
            setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that arrive before the page finishes update the header early; empty ones are
            // ignored so the loading text stays.
            if (mDisplayWebTitle) {
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                }
            }
        }
    };

    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            // Reads the index again because the dialog has just saved the user's choice in the
            // config.
            int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
        }
    };

    /**
     * 翻译页面数据异步任务。
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both steps run off the main thread: the asset named by mUrl is read as HTML, passed
            // through TranslateUtils, and the result is returned.
            String html = readAsset(mUrl);
            return TranslateUtils.translate(getBaseContext(), html);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
            // The translated HTML goes through loadWeb rather than loadUrl, so no network request
            // is made for the page itself.
            loadWeb(mWebContent, result);
        }
    }

    /**
     * 打开浏览器。
     *
     * @param context        应用程序上下文。
     * @param url            要打开的URL。
     * @param displayTitle   是否显示标题栏。
     * @param displayWebTitle 是否显示网页标题。
     * @param translate      是否翻译页面内容。
     */
    public static void open(Context context, String title, String url, boolean displayTitle, boolean displayWebTitle,
                            boolean displayAd, boolean translate, boolean sizeText) {
        // Any failure to start the activity is printed and swallowed, so callers get no exception.
        Intent intent = createIntent(context, title, url, displayTitle, displayWebTitle, displayAd, translate,
                sizeText);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开浏览器。
     * <p>
     * 网页标题显示。
     *
     * @param context      应用程序上下文。
     * @param url          要打开的URL。
     * @param displayTitle 是否显示标题栏。
     * @param translate    是否翻译页面内容。
     */
    public static void open(Context context, String url, boolean displayTitle, boolean displayAds, boolean translate,
                            boolean sizeText) {
        // Shortcut that shows the page's own title, with no caller title as a fallback.
        open(context, null, url, displayTitle, true, displayAds, translate, sizeText);
    }

    /**
     * 创建{@link BrowserActivity}意图。
     *
     * @param context        应用程序上下文。
     * @param url            要打开的URL。
     * @param displayTitle   是否显示标题栏。
     * @param displayWebTitle 是否显示网页标题。
     * @param translate      是否翻译页面内容。
     * @return {@link BrowserActivity}意图。
     */
    private static Intent createIntent(Context context, String title, String url, boolean displayTitle,
                                       boolean displayWebTitle, boolean displayAd, boolean translate, boolean sizeText) {
        // These keys must match the ones read in onCreate; a change in one place needs the same
        // change in the other.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_display_title", displayTitle);
        intent.putExtra("extra_display_web_title", displayWebTitle);
        intent.putExtra("extra_translate", translate);
        intent.putExtra("extra_display_ads", displayAd);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_content_size", sizeText);
        return intent;
    }
}
