/*
 * Shows a now-playing screen for the Radio passed in the launch intent, kept in step with the
 * shared mXmPlayerManager, and lets the user control playback, favorite the station, add a
 * home-screen shortcut, set a timer and record from the microphone. User taps go through onClick,
 * which only issues player calls; the screen changes later, when mXmPlayerStatusListener receives
 * player events and calls play() or pause() to swap the play icon and run the needle and
 * rotating-cover animations, and updates the seek and buffering bars. Recording is bracketed by
 * startMediaRecorder and stopMediaRecorder around one MediaRecorder, and saveVoice stores the
 * finished file in the database off the main thread.
 */
package net.cybelia.radio.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.GlideDisplayUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.PermissionUtils;
import net.cybelia.radio.util.RadioDatabaseUtils;
import net.cybelia.radio.util.ShortcutUtils;
import net.cybelia.radio.util.TimingManager;
import net.cybelia.radio.util.ToolUtil;

import org.litepal.LitePal;

public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The one permission requested before recording starts; it is passed to the permission agent
     * together with PERMISSION_REQUEST_CODE.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    public static final int PERMISSION_REQUEST_CODE = 8;//权限请求code

    /**
     * Seek step in milliseconds, the same unit as the positions read from and passed to
     * mXmPlayerManager.
     */
    private static final int TIME_INTERVAL_FORWARD_OR_BACKWARD = 15000;//快进/快退时间间隔(ms)
    private static final long DELAY_TIME_DISPLAY_INTERSTITIAL_ADS = 5000L;//广告显示延迟时间(ms)

    private Radio mRadio;//电台对象
    private TimingManager mTimingManager;//定时管理器
    private ImageButton mBtnBack, mBtnBackward, mBtnForward, mBtnNextSound, mBtnPreSound, mBtnPlayOrPause,
            mBtnRecordRadio,  mBtnRadioShortcut;
    private TextView mBtnListenBack, mBtnTiming, mTextTitle, mTextRadioName, mTextCurrentTime, mTextDuration;
    private RadioButton mBtnFavorRadio;
    private ProgressBar mProgressControlBar;
    private Handler mHandler = new Handler();

    private CircleImageView mImageCover;//ICON
    private ImageView mImageNeedle;//指针
    private ObjectAnimator mCoverAnimation, mAniNeedle;//指针、ICON的动画对象
    private AnimationDrawable mAnimationDrawable;

    /**
     * Pixel size read in onCreate; it serves both as the needle's pivot X and Y and as the offset
     * that onGlobalLayout uses to move the needle.
     */
    private int mAnimationNeedleTranslationXY;//指针旋转中心XY坐标
    /**
     * Latest cover rotation reported by the animator; pause() rebuilds the animator starting from
     * this angle, so the cover resumes where it stopped rather than snapping back to zero.
     */
    private float mValueAvatar;//ICON角度
    /**
     * Stays true in the code here, so the delayed ad load in onCreate and the ad teardown in
     * onDestroy both run.
     */
    private boolean mDisplayInterstitialAds = true;//是否显示插屏广告

    private TextView mTextRecording, mTextBrandFormat;
    private Chronometer mChronometer;//录音计时器
    private View mGroupChronometer;
    private PermissionAgent mPermissionAgent;
    private MediaRecorder mRecorder;

    /**
     * Absolute path of the file being recorded; set in startMediaRecorder and copied by saveVoice.
     */
    private String mVoicePath = null;//录音file存储路径
    private String mVoiceTagFormat = null;
    private String mVoiceFileNameFormat = null;
    private String mSaveVoiceFileNameFormat = null;
    /**
     * True from just before the recorder starts until stopMediaRecorder or a start failure clears
     * it; the record button and onDestroy use it to decide whether to stop.
     */
    private boolean mRecording = false;//是否处于正在录音的状态

    private SeekBar mSeekControlBar;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mBtnFavorRadio = (RadioButton) findViewById(R.id.btnFavorRadio);
        mBtnRecordRadio = (ImageButton) findViewById(R.id.btnRecordRadio);
        mBtnRadioShortcut = (ImageButton) findViewById(R.id.btnRadioShortcut);
        mSeekControlBar = (SeekBar) findViewById(R.id.seekControlBar);
        mBtnPreSound = (ImageButton) findViewById(R.id.btnPreSound);
        mBtnPlayOrPause = (ImageButton) findViewById(R.id.btnPlayOrPause);
        mBtnNextSound = (ImageButton) findViewById(R.id.btnNextSound);
        mBtnListenBack = (TextView) findViewById(R.id.btnListenBack);
        mProgressControlBar = (ProgressBar) findViewById(R.id.progressControlBar);
        mTextCurrentTime = (TextView) findViewById(R.id.textCurrentTime);
        mTextDuration = (TextView) findViewById(R.id.textDuration);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnTiming = (TextView) findViewById(R.id.btnTiming);
        mBtnBackward = (ImageButton) findViewById(R.id.btnBackward);
        mBtnForward = (ImageButton) findViewById(R.id.btnForward);
        mTextRadioName = (TextView) findViewById(R.id.textRadioName);
        mTextBrandFormat = (TextView) findViewById(R.id.textBrandFormat);
        mImageCover = (CircleImageView) findViewById(R.id.imageCover);
        mImageNeedle = (ImageView) findViewById(R.id.imageNeedle);
        mTextRecording = (TextView) findViewById(R.id.textRecording);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        mGroupChronometer = findViewById(R.id.groupChronometer);
        mVoiceTagFormat = getString(R.string.voice_tag_format);
        mVoiceFileNameFormat = getString(R.string.voice_file_name_format);
        mSaveVoiceFileNameFormat = getString(R.string.save_voice_file_name_format);
        // Two-frame looping drawable at 300 ms per frame, shown beside the recording label; it is
        // started and stopped with recording.
        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.rec_state_active_01), 300);
        mAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.rec_state_active_02), 300);
        mAnimationDrawable.setOneShot(false);
        mTextRecording.setCompoundDrawablesWithIntrinsicBounds(mAnimationDrawable, null, null, null);
        // The chronometer group stays hidden until a recording starts.
        mGroupChronometer.setVisibility(View.GONE);
        mBtnBack.setOnClickListener(this);
        mBtnFavorRadio.setOnClickListener(this);
        mBtnRecordRadio.setOnClickListener(this);
        mBtnRadioShortcut.setOnClickListener(this);
        // Player events drive the whole screen from here on; the listener is removed in onDestroy.
        mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);
        mSeekControlBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mBtnPreSound.setOnClickListener(this);
        mBtnPlayOrPause.setOnClickListener(this);
        mImageNeedle.setOnClickListener(this);
        mBtnNextSound.setOnClickListener(this);
        mBtnListenBack.setOnClickListener(this);
        mBtnTiming.setOnClickListener(this);
        mBtnBackward.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        // Must be read before initNeedleAnimation below, which uses it as the needle's pivot.
        mAnimationNeedleTranslationXY = getResources().getDimensionPixelSize(R.dimen.animation_needle_translation_xy);
        mPermissionAgent = PermissionAgent.create(this);
        Intent intent = getIntent();
        if (null != intent) {
            // Reads the Radio stored under "radio" by open(); if it is missing, mRadio stays null
            // and every feature that needs the station does nothing.
            mRadio = intent.getParcelableExtra("radio");
            if (null != mRadio) {
                long dataId = mRadio.getDataId();
                // The favorite button's starting state comes from the database, not from the
                // intent.
                boolean favorites = RadioDatabaseUtils.isFavorites(dataId);
                mBtnFavorRadio.setChecked(favorites);
                String radioName = mRadio.getRadioName();
                mTextTitle.setText(radioName);
            }
        }
        boolean displayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);
        mTextBrandFormat.setVisibility(displayContentProvider ? View.VISIBLE : View.GONE);
        // Cover animator starts at 0 degrees; the needle animator is built to swing from -30 to 0
        // degrees.
        initCoverAnimation(0f);
        initNeedleAnimation(-30);
        initPlayer();
        initSchedules();
        // The player may already be playing when this screen opens, so the icon and animations are
        // set from its current state instead of waiting for a callback.
        if (mXmPlayerManager.isPlaying()) {
            play();
        } else {
            pause();
        }
        mTimingManager = TimingManager.getInstance(this, mBtnTiming);
        // The needle's position depends on its measured width, known only after layout; the
        // listener runs once and then removes itself.
        mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        if (mDisplayInterstitialAds) {
            loadInterstitialADForDelayed();
        }
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change the needle's measured width, so the one-shot layout
        // listener is registered again to reposition it.
        mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * init schedules
     */
    private void initSchedules() {
        // Schedules are requested only when the "init_schedules" config flag is true (default
        // false) and a radio is present.
        boolean initSchedules = NormalUtils.getConfigParams("init_schedules", false);
        if (initSchedules && null != mRadio) {
            AllRadioRequest.initSchedules(mRadio.getDataId());
        }
    }

    /**
     * init player
     */
    private void initPlayer() {
        if (null != mRadio) {
            String radioName = mRadio.getRadioName();
            String programName = PlayManager.getPlayingProgramName(getBaseContext());
            String coverUrlLarge = mRadio.getCoverUrlLarge();
            // A non-empty current program name replaces the radio name that onCreate put in the
            // title; the radio name always goes to the secondary label.
            if (!TextUtils.isEmpty(programName)) {
                mTextTitle.setText(programName);
            }
            mTextRadioName.setText(radioName);
            GlideDisplayUtils.display(getBaseContext(), mImageCover, coverUrlLarge);
        }
    }

    /**
     * init cover animation
     */
    private void initCoverAnimation(float valueAvatar) {
        // Rotates the cover one full turn starting at the given angle, e.g. from 135 to 495
        // degrees, so a rebuilt animator carries on from the saved angle.
        mCoverAnimation = ObjectAnimator.ofFloat(mImageCover, "rotation", valueAvatar, valueAvatar + 360);
        mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates mValueAvatar on every frame so pause() knows where the cover stopped.
                mValueAvatar = (Float) animation.getAnimatedValue("rotation");
            }
        });
        // One turn per 20 seconds at constant speed; the large repeat count keeps the cover
        // turning for as long as playback lasts.
        mCoverAnimation.setDuration(20 * 1000);
        mCoverAnimation.setInterpolator(new LinearInterpolator());
        mCoverAnimation.setRepeatCount(10000000);
    }

    /**
     * init needle animation
     *
     * @param value
     */
    private void initNeedleAnimation(float value) {
        // Rotation runs from value to -value - 30: with -30 it goes from -30 to 0 degrees, the
        // swing used by play(); with 0 it goes from 0 to -30, the swing used by pause(). Each
        // swing takes 500 ms.
        mAniNeedle = ObjectAnimator.ofFloat(mImageNeedle, "rotation", value, -value - 30);
        mAniNeedle.setDuration(500);
        ViewHelper.setPivotX(mImageNeedle, mAnimationNeedleTranslationXY);
        ViewHelper.setPivotY(mImageNeedle, mAnimationNeedleTranslationXY);
    }

    private void play() {
        mBtnPlayOrPause.setImageResource(R.drawable.ic_pause_selector);
        // The needle animator is rebuilt to swing in, and the set starts the cover spinning only
        // after the needle's 500 ms move ends.
        initNeedleAnimation(-30);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(mCoverAnimation).after(mAniNeedle);
        animatorSet.start();
    }

    private void pause() {
        mBtnPlayOrPause.setImageResource(R.drawable.ic_play_selector);
        // The needle swings out first; the cover's repeat count and duration are zeroed before
        // cancel, and a fresh animator is then built from mValueAvatar so the next play() resumes
        // from the same angle.
        initNeedleAnimation(0);
        mAniNeedle.start();
        mCoverAnimation.setRepeatCount(0);
        mCoverAnimation.setDuration(0);
        mCoverAnimation.cancel();
        initCoverAnimation(mValueAvatar);
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps player callbacks from touching this screen's views after it is
        // destroyed.
        mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
        mTimingManager.destroy();
        // A recording still running at destroy is stopped, which releases the recorder and still
        // saves the file when stop succeeds.
        if (mRecording) {
            stopMediaRecorder();
        }
        if (mDisplayInterstitialAds) {
            destroyInterstitialAD();
        }
    }

    /**
     * Event Listener
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Playback taps only call the player; the icon and animations change when the listener
        // reports onPlayStart or onPlayPause.
        if (view == mBtnPreSound) {
            mXmPlayerManager.playPre();
        } else if (view == mBtnPlayOrPause || view == mImageNeedle) {
            if (mXmPlayerManager.isPlaying()) {
                mXmPlayerManager.pause();
            } else {
                mXmPlayerManager.play();
            }
        } else if (view == mBtnNextSound) {
            mXmPlayerManager.playNext();
        }
        // Each view matches at most one branch across both chains, so a playback button never also
        // triggers one of the actions below.
        if (view == mBtnBack) {
            finish();
        } else if (view == mBtnTiming) {
            mTimingManager.timing();
        } else if (view == mBtnListenBack) {
            if (null != mRadio) {
                ScheduleActivity.open(this, mRadio);
            }
        } else if (view == mBtnFavorRadio) {
            // Favorite state is re-read from the database instead of the button's checked state,
            // so each tap flips what is actually stored.
            if (null != mRadio) {
                long dataId = mRadio.getDataId();
                boolean favorites = RadioDatabaseUtils.isFavorites(dataId);
                if (favorites) {
                    deleteFavoritesRadio();
                } else {
                    addFavoritesRadio();
                }
            }
        } else if (view == mBtnRecordRadio) {
            // Recording needs external storage; without it only a toast is shown.
            if (NormalUtils.existSDCard()) {
                if (mRecording) {
                    stopMediaRecorder();
                } else {
                    String rationale = getString(R.string.reason_permission_record_audio);
                    // startMediaRecorder runs only through the agent's onHasPermission callback;
                    // when the system dialog has to be shown, the answer comes back through
                    // onRequestPermissionsResult.
                    mPermissionAgent.requestMorePermissions(rationale, PERMISSIONS, PERMISSION_REQUEST_CODE)
                            .onHasPermission(new PermissionAgent.Action() {
                                @Override
                                public void call() {
                                    startMediaRecorder();
                                }
                            });
                }
            } else {
                toast(R.string.no_sdcard);
            }
        } else if (view == mBtnRadioShortcut) {
            createRadioShortcut();
        } else if (view == mBtnBackward) {
            backward(TIME_INTERVAL_FORWARD_OR_BACKWARD);
        } else if (view == mBtnForward) {
            forward(TIME_INTERVAL_FORWARD_OR_BACKWARD);
        }
    }

    /**
     * Request permission callback
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is handed on; the agent uses it to decide whether to run a pending
        // action such as startMediaRecorder.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * create Radio Shortcut
     */
    private void createRadioShortcut() {
        if (null != mRadio) {
            final String radioName = mRadio.getRadioName();
            String coverUrlLarge = mRadio.getCoverUrlLarge();
            final long radioId = mRadio.getDataId();
            // The cover is loaded as a Bitmap asynchronously, and the shortcut is added only in
            // onResourceReady, so no shortcut is created if the image never arrives.
            Glide.with(this).load(coverUrlLarge).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The shortcut launches LoadingActivity with the station id under
                    // "extra_radio_id".
                    Intent intent = new Intent(getBaseContext(), LoadingActivity.class);
                    intent.putExtra("extra_radio_id", radioId);
                    ShortcutUtils.addShortcut(getBaseContext(), radioName, bitmap, intent);
                }
            });
        }
        // The warning dialog is independent of mRadio and appears while the config flag is set;
        // ticking its checkbox clears the flag through mOnCheckedChangeListener, so later calls
        // skip the dialog.
        if (mConfig.getDisplayWarningForCreateRadioShortcut()) {
            View warningView = mLayoutInflater.inflate(R.layout.create_radio_shortcut_warning, null, false);
            TextView textWarningMessage = (TextView) warningView.findViewById(R.id.textWarningMessage);
            CheckBox checkNoLongerWarn = (CheckBox) warningView.findViewById(R.id.checkNoLongerWarn);
            textWarningMessage.setText(getString(R.string.create_radio_shortcut_message, getString(R.string.app_name)));
            checkNoLongerWarn.setOnCheckedChangeListener(mOnCheckedChangeListener);
            new AlertDialog.Builder(this)
                    .setAutoDismiss(false)
                    .setDialogTitle(R.string.create_radio_shortcut_title)
                    .setDialogView(warningView)
                    .setButton1(R.string.back, null)
                    .setButton2(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface anInterface, int i) {
                            // Opening the app settings may throw; the failure is reported with a
                            // toast instead of ending the activity.
                            try {
                                PermissionUtils.openAppSetting(PlayerActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                toast(R.string.open_failure);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * fast back
     *
     * @param timeInterval
     */
    private void backward(int timeInterval) {
        int playCurrPositon = mXmPlayerManager.getPlayCurrPositon();
        // Clamps at zero: from 40000 ms a 15000 ms step lands at 25000, while from 10000 it lands
        // at 0 instead of a negative position.
        int seekto = playCurrPositon > timeInterval ? playCurrPositon - timeInterval : 0;
        mXmPlayerManager.seekTo(seekto);
    }

    /**
     * quickly forward
     *
     * @param timeInterval
     */
    private void forward(int timeInterval) {
        int playCurrPositon = mXmPlayerManager.getPlayCurrPositon();
        int duration = mXmPlayerManager.getDuration();
        // Clamps at the duration: with duration 60000, position 30000 moves to 45000, but position
        // 50000 moves to 60000 because 50000 is not below 45000.
        int seekto = playCurrPositon < duration - timeInterval ? playCurrPositon + timeInterval : duration;
        mXmPlayerManager.seekTo(seekto);
    }

    /**
     * add Favorite Radio
     */
    private void addFavoritesRadio() {
        if (null != mRadio) {
            // The station is wrapped as a favorites entry; only a successful insert refreshes
            // PlayManager's favorites list, checks the button and logs the event when event
            // recording is enabled.
            LocalRadio localRadio = new LocalRadio(mRadio, LocalRadio.DATA_TYPE_FAVORITES);
            boolean added = RadioDatabaseUtils.addRadio(localRadio);
            if (added) {
                PlayManager.updateLocalRadio(getBaseContext(), LocalRadio.DATA_TYPE_FAVORITES);
                mBtnFavorRadio.setChecked(true);
                String radioName = mRadio.getRadioName();
                if (null != radioName && Constants.RECORD_UMENG_EVENT) {
                    MobclickAgent.onEvent(getBaseContext(), "love_radio", radioName);
                }
                toast(R.string.favor_success);
            } else {
                toast(R.string.favor_failure);
            }
        }
    }

    /**
     * delete Favorites Radio
     */
    private void deleteFavoritesRadio() {
        long dataId = mRadio.getDataId();
        // Deletes by station id and favorites type; the button is unchecked and the list refreshed
        // only when a row was removed.
        boolean deleted = RadioDatabaseUtils.deleteRadio(dataId, LocalRadio.DATA_TYPE_FAVORITES);
        if (deleted) {
            mBtnFavorRadio.setChecked(false);
            PlayManager.updateLocalRadio(getBaseContext(), LocalRadio.DATA_TYPE_FAVORITES);
            toast(R.string.cancel_favor_succeeded);
        } else {
            toast(R.string.cancel_favor_failed);
        }
    }

    /**
     * start Media Recorder
     */
    private void startMediaRecorder() {
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare; calls out of order throw and land in the catch below.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Recordings go to the app's own external "voice" folder, created on first use.
            File cacheDir = getExternalFilesDir("voice");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            mVoicePath = getVoicePath(cacheDir);
            mRecorder.setOutputFile(mVoicePath);
            mRecorder.prepare();
            // Set before start(); if prepare() or start() throws, the recorder is released and
            // nothing shows as recording.
            mRecording = true;
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecording = false;
            return;
        }
        // The base is set to now so the chronometer counts from zero and stopMediaRecorder can
        // derive the recording length from it.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mGroupChronometer.setVisibility(View.VISIBLE);
        mBtnRecordRadio.setImageResource(R.drawable.ic_record_radio_checked);
        if (null != mAnimationDrawable) {
            mAnimationDrawable.start();
        }
    }

    /**
     * stop Media Recorder
     */
    private void stopMediaRecorder() {
        boolean stopped = false;
        try {
            // stop must come before release; the recorder is released and the flag cleared either
            // way, and the voice is saved only when stop succeeds.
            mRecorder.stop();
            stopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRecorder.release();
            mRecording = false;
        }
        // The button, animation and chronometer are reset whether or not stop succeeded.
        mBtnRecordRadio.setImageResource(R.drawable.ic_record_radio_selector);
        if (null != mAnimationDrawable) {
            mAnimationDrawable.stop();
            // selectDrawable(0) leaves the recording icon on its first frame.
            mAnimationDrawable.selectDrawable(0);
        }
        mChronometer.stop();
        mGroupChronometer.setVisibility(View.GONE);
        // Length in ms since the base set at start: a base of 1,000,000 and a current time of
        // 1,065,000 give 65,000.
        long duration = SystemClock.elapsedRealtime() - mChronometer.getBase();
        if (stopped) {
            saveVoice(duration);
        } else {
            toast(R.string.save_failure);
        }
    }

    /**
     * save Voice
     *
     * @param length
     */
    private void saveVoice(final long length) {
        // Every value is read on the main thread before the background work; mVoicePath is copied
        // so a new recording started meanwhile cannot change which file this save points to.
        final String radioName = mRadio != null ? mRadio.getRadioName() : getString(R.string.unknown_radio);
        final String programName = PlayManager.getPlayingProgramName(getBaseContext());
        final String voiceName = getString(R.string.voice_name_format, programName);
        final String path = mVoicePath;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The tag name is the current time formatted with mVoiceTagFormat; a tag is
                // created only when none with that name exists, so recordings sharing a formatted
                // name share one tag.
                final String voiceTagName = DateFormat.format(mVoiceTagFormat, System.currentTimeMillis()).toString();
                boolean exist = LitePal.isExist(VoiceTag.class, "name = ?", voiceTagName);
                if (!exist) {
                    new VoiceTag(voiceTagName).save();
                }
                Voice voice = new Voice(voiceName, radioName, programName, path, length, voiceTagName);
                boolean success = voice.save();
                // Emits the save result once, then completes.
                emitter.onNext(success);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            if (Constants.RECORD_UMENG_EVENT) {
                                MobclickAgent.onEvent(getBaseContext(), "record_radio");
                            }
                            toast(R.string.save_success);
                        } else {
                            toast(R.string.save_failure);
                        }
                    }
                });
    }

    /**
     * get Voice Path
     *
     * @return
     */
    private String getVoicePath(File cacheDir) {
        // The current time formatted with mVoiceFileNameFormat is inserted into
        // mSaveVoiceFileNameFormat to build the file name inside cacheDir.
        String fileName = String.format(mSaveVoiceFileNameFormat, DateFormat.format(mVoiceFileNameFormat, System.currentTimeMillis()));
        return new File(cacheDir, fileName).getAbsolutePath();
    }

    private void loadInterstitialADForDelayed() {
        // Posted on the activity's Handler, so the ad load runs on its thread 5000 ms later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAD();
            }
        }, DELAY_TIME_DISPLAY_INTERSTITIAL_ADS);
    }

    /**
     * onCheckedChange Listener
     */
    private CheckBox.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Ticking "no longer warn" turns the warning flag off; unticking turns it back on.
            mConfig.setDisplayWarningForCreateRadioShortcut(!isChecked);
        }
    };

    /**
     * Progress Change Listener
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; progress set by onPlayProgress arrives with fromUser false, so
            // it never loops back into seekTo.
            if (fromUser) {
                int duration = mXmPlayerManager.getDuration();
                // Progress is treated as a percentage: 50 with a duration of 3,600,000 ms seeks to
                // 1,800,000. Widening to long keeps progress times duration from overflowing int
                // on long streams.
                int position = (int) ((long) progress * duration / 100);
                mXmPlayerManager.seekTo(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Play Status Listener
     */
    private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            play();
        }

        @Override
        public void onPlayPause() {
            pause();
        }

        @Override
        public void onPlayStop() {
            // Stop, completion and errors all show the paused state, the same as an explicit
            // pause.
            pause();
        }

        @Override
        public void onSoundPlayComplete() {
            pause();
        }

        @Override
        public void onSoundPrepared() {
            // The buffering spinner is hidden once a sound is ready.
            mProgressControlBar.setVisibility(View.GONE);
            // When the play type reported by the player equals 3 the seek bar is disabled; for any
            // other type it is enabled.
            if (3 == mXmPlayerManager.getCurrPlayType()) {
                mSeekControlBar.setEnabled(false);
            } else {
                mSeekControlBar.setEnabled(true);
            }
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            // After a switch the screen shows paused until onPlayStart arrives, and the title and
            // cover are refreshed for what is now playing.
            pause();
            initPlayer();
        }

        @Override
        public void onBufferingStart() {
            mProgressControlBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingStop() {
            mProgressControlBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferProgress(int progress) {
            // Buffered amount is shown as the seek bar's secondary progress.
            mSeekControlBar.setSecondaryProgress(progress);
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            mTextCurrentTime.setText(ToolUtil.formatTime(currPos));
            mTextDuration.setText(ToolUtil.formatTime(duration));
            if (duration > 0) {
                // Same percentage scale as seeking: 90,000 of 180,000 gives 50. The duration check
                // avoids dividing by zero and shows 0 instead.
                mSeekControlBar.setProgress((int) ((long) currPos * 100 / duration));
            } else {
                mSeekControlBar.setProgress(0);
            }
        }

        @Override
        public boolean onError(XmPlayerException e) {
            // On error the spinner is hidden and the paused state shown before the toast.
            mProgressControlBar.setVisibility(View.GONE);
            pause();
            toast(R.string.play_error);
            return false;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Moves the needle so its pivot lands at its horizontal centre: width 200 and an
            // offset of 30 give translationX 70 and translationY -30; width / 2 is integer
            // division.
            float translationX = mImageNeedle.getWidth() / 2 - mAnimationNeedleTranslationXY;
            float translationY = -mAnimationNeedleTranslationXY;
            ViewHelper.setTranslationX(mImageNeedle, translationX);
            ViewHelper.setTranslationY(mImageNeedle, translationY);
            ViewTreeObserver viewTreeObserver = mImageNeedle.getViewTreeObserver();
            // Removing the listener after its first run repositions the needle once per
            // registration.
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    };

    public Radio getRadio() {
        return mRadio;
    }

    /**
     * open PlayerActivity
     *
     * @param context
     * @param radio
     */
    public static void open(Context context, Radio radio) {
        // The key "radio" must match the one onCreate reads the Radio from.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("radio", radio);
        context.startActivity(intent);
    }
}
