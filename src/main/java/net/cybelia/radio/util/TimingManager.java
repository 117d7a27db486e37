/*
 * Runs a sleep timer for playback: the user picks a duration in a dialog, the player is told to
 * pause at that moment, and a TextView shows the time left once a second. The end time, the chosen
 * option and the delay persist through TimingUtils. A new instance therefore resumes the countdown
 * if the stored time is still in the future and resets the stored state otherwise. A
 * Handler-posted Runnable redraws the label and reposts itself until the time passes or destroy is
 * called, so the owner should call destroy when its screen goes away.
 */
package net.cybelia.radio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;

public class TimingManager {

    private Activity mActivity;
    private TextView mTextView;
    private XmPlayerManager mXmPlayerManager;

    private int[] mTimingValues;
    private String[] mTimingOptions;

    private int mTimingPosition = 0;
    /**
     * Label text captured at construction and restored when the countdown ends.
     */
    private CharSequence mDefaultValue;

    /**
     * Checked by the ticker so that a run already queued does nothing after destroy.
     */
    private boolean mTickerStopped = false;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the instance
     * must be created on the UI thread that owns mTextView.
     */
    private final Handler mHandler = new Handler();
    private Runnable mTicker;

    private TimingManager(Activity activity, TextView textView) {
        mActivity = activity;
        mTextView = textView;
        mDefaultValue = textView.getText();
        mXmPlayerManager = XmPlayerManager.getInstance(mActivity);
        mTimingOptions = mActivity.getResources().getStringArray(R.array.timing_options);
        mTimingValues = mActivity.getResources().getIntArray(R.array.timing_values);
        initTiming();
    }

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static TimingManager getInstance(Activity activity, TextView textView) {
        return new TimingManager(activity, textView);
    }

    private void initTiming() {
        long timingTime = TimingUtils.getTimingTime();
        long delay = timingTime - System.currentTimeMillis();
        if (delay > 0) {
            initCountDownTimer();
            // The saved option is restored only while a timer is still running; otherwise the
            // position stays 0.
            mTimingPosition = TimingUtils.getTimingPosition();
        } else {
            TimingUtils.reset();
        }
    }

    public void destroy() {
        mTickerStopped = true;
        if (mTicker != null)
            mHandler.removeCallbacks(mTicker);
    }

    public void timing() {
        displayTimingDialog(mTimingPosition);
    }

    private void displayTimingDialog(int checkItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .selectMode(true)
                .setSelectIndex(checkItem)
                .setDialogTitle(R.string.timing_close)
                .setDialogItems(mTimingOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimingPosition = which;
                        // Option values are minutes: 30 gives 1,800,000 ms. A value of 0 means
                        // off, so timingTime stays 0.
                        int value = mTimingValues[which] * 60000;
                        TimingUtils.setTimingPosition(which);
                        TimingUtils.setTimingDelay(value);
                        long timingTime = 0;
                        if (value != 0) {
                            timingTime = System.currentTimeMillis() + value;
                        }
                        // The player receives an absolute wall-clock time, or 0 for the off
                        // option.
                        mXmPlayerManager.pausePlayInMillis(timingTime);
                        TimingUtils.setTimingTime(timingTime);
                        // For the off option the stored time is 0, so the first tick shows the
                        // default label at once and cancels itself.
                        initCountDownTimer();
                    }
                });
        builder.show();
    }

    private void initCountDownTimer() {
        if (mTicker != null)
            mHandler.removeCallbacks(mTicker);
        mTickerStopped = false;
        mTicker = new Runnable() {

            @Override
            public void run() {
                if (mTickerStopped) return;
                // Posting before displayTiming lets displayTiming cancel this very post once time
                // has run out; posting afterwards would leave one more tick queued.
                mHandler.postDelayed(mTicker, 1000);
                displayTiming();
            }
        };
        // The first run happens synchronously so the label updates immediately rather than after
        // one second.
        mTicker.run();
    }

    private void displayTiming() {
        long timingTime = TimingUtils.getTimingTime();
        long delay = timingTime - System.currentTimeMillis();
        if (delay > 0) {
            String delayFormatted = ToolUtil.formatTime(delay);
            mTextView.setText(delayFormatted);
        } else {
            mTextView.setText(mDefaultValue);
            // Resets the selection so the next dialog opens on the first option.
            mTimingPosition = 0;
            if (mTicker != null)
                mHandler.removeCallbacks(mTicker);
        }
    }
}
