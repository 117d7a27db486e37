/*
 * Shows the app channel and a hidden group of diagnostic lines, revealed only after a fast series
 * of taps on the channel text. onTouch consumes every touch and turns each release into
 * performClick, so each tap reaches onClick and then displayDeveloperOptions, which counts taps
 * against a time window. initView builds DeveloperOption entries for ad flags, library versions,
 * the online config interval and the raw online config, inflates one text view per entry and adds
 * them to the hidden group. Only the online config line is clickable, and tapping it copies its
 * text to the clipboard.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.status.SDKStatus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.util.ClipboardUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.OnlineConfigAgent;

/**
 * 开发者选项页面。
 */
public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Tap count that must be reached before the elapsed time is checked.
     */
    private static final int MAX_TOUCH_TIMES = 18;
    /**
     * Window in milliseconds, measured from the first counted tap.
     */
    private static final long MAX_TIME = 5000;
    /**
     * View id that marks the online config line as the one clickable entry; every other entry uses
     * -1, which equals View.NO_ID.
     */
    private static final int ID_ONLINE_CONFIG = 10000;

    private LayoutInflater mLayoutInflater;

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextChannel;
    private LinearLayout mGroupDeveloperOptions;

    /**
     * Once true, further taps are ignored and the group stays visible.
     */
    private boolean mAlreadyDisplay = false;
    private long mTouchTime = 0;
    private int mTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options);
        mLayoutInflater = LayoutInflater.from(this);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextChannel = (TextView) findViewById(R.id.textChannel);
        mGroupDeveloperOptions = (LinearLayout) findViewById(R.id.groupDeveloperOptions);
        // Hidden until the tap sequence succeeds, though its children are built right away in
        // initView.
        mGroupDeveloperOptions.setVisibility(View.GONE);
        mBtnBack.setOnClickListener(this);
        mTextChannel.setOnClickListener(this);
        mTextChannel.setOnTouchListener(this);
        mTextTitle.setText(R.string.developer_options);
        initView();
    }

    private void initView() {
        String channel = NormalUtils.getChannel(getBaseContext());
        // A missing or empty channel is shown as unknown rather than as a blank value.
        if (TextUtils.isEmpty(channel)) {
            channel = "unknown";
        }
        mTextChannel.setText(getString(R.string.channel_format, channel));
        List<DeveloperOption> options = new ArrayList<DeveloperOption>();

        String name = getString(R.string.block_ads_format, "block_ads35");
        DeveloperOption option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.display_ads_format, String.valueOf(mDisplayAds));
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.online_display_ads_format, String.valueOf(mOnlineDisplayAds));
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.online_display_interstitial_ads_format,
                String.valueOf(mOnlineDisplayInterstitialAds));
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.display_vip_format, String.valueOf(mDisplayVip));
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.display_delay_ads_format, String.valueOf(mDisplayDelayAds));
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.bmob_sdk_version_format, "v3.8.16");
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.umeng_sdk_version_format, "9.8.8");
        option = new DeveloperOption(-1, name);
        options.add(option);

        name = getString(R.string.gdt_sdk_version_format, SDKStatus.getIntegrationSDKVersion());
        option = new DeveloperOption(-1, name);
        options.add(option);

        // The interval is shown in its largest whole unit by formatInterval.
        name = getString(R.string.online_config_update_interval_format,
                formatInterval(OnlineConfigAgent.getInstance().getOnlineConfigUpdateInterval()));
        option = new DeveloperOption(-1, name);
        options.add(option);

        // The raw online config is listed only when non-empty, and it is the sole entry given
        // ID_ONLINE_CONFIG.
        name = OnlineConfigAgent.getInstance().getConfigParams();
        if (!TextUtils.isEmpty(name)) {
            option = new DeveloperOption(ID_ONLINE_CONFIG, name);
            options.add(option);
        }

        for (final DeveloperOption item : options) {
            if (null != item) {
                int id = item.getId();
                name = item.getName();
                // Each row is inflated with the group as parent but not attached, so its layout
                // parameters come from the group; the TextView found in it is then added
                // explicitly below, in list order.
                TextView textDeveloperOption = (TextView) mLayoutInflater
                        .inflate(R.layout.developer_option_item, mGroupDeveloperOptions, false)
                        .findViewById(R.id.textDeveloperOption);
                textDeveloperOption.setId(id);
                textDeveloperOption.setText(name);
                if (ID_ONLINE_CONFIG == id) { // 在线参数。
                    textDeveloperOption.setClickable(true);
                    textDeveloperOption.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // item is the final loop variable, so each listener copies the text of
                            // its own entry.
                            ClipboardUtils.copy(getBaseContext(), item.getName());
                            toast(R.string.copy_success);
                        }
                    });
                }
                mGroupDeveloperOptions.addView(textDeveloperOption);
            }
        }
    }

    /**
     * 显示开发者选项。
     */
    private void displayDeveloperOptions() {

        // Taps 1 to 18 only add to the count, and the first one starts the clock; on tap 19 the
        // count has reached 18, and the group opens if at most 5000 ms have passed since tap 1.
        // Either way the count and clock reset, and the increment below leaves the count at 1 with
        // no start time, so the next tap starts a fresh window.
        if (!mAlreadyDisplay) {
            if (mTimes < MAX_TOUCH_TIMES) {
                // 第一次记录。
                if (0 == mTouchTime) {
                    mTouchTime = System.currentTimeMillis(); // 开始计时。
                }
            } else {
                long newTime = System.currentTimeMillis();
                if ((newTime - mTouchTime) <= MAX_TIME) { // 符合条件。
                    mGroupDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }
                // 重置计数器和计时器。
                mTimes = 0;
                mTouchTime = 0;
            }
            mTimes++; // 次数累加。
        }
    }

    /**
     * Truncates to the largest unit the value reaches: 45000 gives 45s, 90000 gives 1m, 7200000
     * gives 2h, and any negative value gives 0s.
     */
    private static String formatInterval(long interval) {

        String result;
        if (interval < 0) {
            result = "0s";
        } else if (interval < 60 * 1000) {
            interval /= 1000;
            result = interval + "s";
        } else if (interval < 60 * 60 * 1000) {
            interval /= 60 * 1000;
            result = interval + "m";
        } else if (interval < 24 * 60 * 60 * 1000) {
            interval /= 60 * 60 * 1000;
            result = interval + "h";
        } else {
            interval /= 24 * 60 * 60 * 1000;
            result = interval + "d";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mTextChannel) {
            displayDeveloperOptions();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Returning true for every event stops the view's own click handling, so this performClick
        // on release is the only path into onClick for the channel text.
        if (MotionEvent.ACTION_UP == action) {
            v.performClick();
        }
        return true;
    }

    /**
     * 开发者选项项。
     */
    private static final class DeveloperOption {

        /**
         * -1 for plain information lines, ID_ONLINE_CONFIG for the copyable line.
         */
        private int id;
        private String name;

        public DeveloperOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "DeveloperOption{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Opens the screen with no extras; the hidden group starts collapsed on every launch.
     */
    public static final void open(Context context) {
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);
        context.startActivity(intent);
    }
}
