/*
 * Shows the current radio's program name and cover, and spins the round cover like a record while
 * a needle image swings onto it during playback. onCreateView registers a status listener with the
 * player manager, builds both animators and matches them to whether the player is already playing.
 * From then on the listener calls play or pause and refreshes the name and cover on start, pause
 * and sound switch. The last drawn cover angle is kept so that a spin resumed after a pause
 * continues from that angle. The listener is removed in onDestroyView.
 */
package net.cybelia.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.PlayerActivity;
import net.tsz.afinal.FinalBitmap;

/**
 * Fragment 播放器封面和唱针动画
 */
public class CoverPlayerFragment extends AbstractFragment {
    private static final int PAUSE_NEEDLE_RADIUS = 0;
    /**
     * Needle angle used when playing starts: play swings the needle from -30 to -30 - (-30) = 0
     * degrees, and pause swings it from 0 back to -30.
     */
    private static final int NEEDLE_RADIUS = -30;
    /**
     * One full cover turn takes 20000 ms.
     */
    private static final int ROTATE_TIME = 20000;
    private static final int NEEDLE_TIME = 500;
    private ObjectAnimator mCoverAnimation;
    private ObjectAnimator mAniNeedle;
    private XmPlayerManager mPlayerManager;
    private FinalBitmap mFinalBitmap;
    private CircleImageView mImageSoundCover;
    private ImageView mImageNeedle;
    private TextView mTextProgramName;
    private PlayerActivity mPlayerActivity;
    /**
     * Latest cover rotation in degrees, written on every animation frame and used as the start
     * angle when pause rebuilds the cover animator.
     */
    private float mValueAvatar;
    /**
     * At 20 s per turn, 10,000,000 repeats last about 6.3 years, so the spin does not stop on its
     * own in practice.
     */
    private static final int ROTATE_COUNT = 10000000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_player, container, false);
        mTextProgramName = (TextView)view.findViewById(R.id.textProgramName);
        mImageSoundCover = (CircleImageView)view.findViewById(R.id.imageSoundCover);
        mImageNeedle = (ImageView)view.findViewById(R.id.imageNeedle);
        // 取播放器实例
        mPlayerManager = XmPlayerManager.getInstance(getActivity());
        //注册播放状态监听器(监听声音播放状态的改变)
        mPlayerManager.addPlayerStatusListener(xmPlayerStatusListener);
        // 初始FinalBitmap
        mFinalBitmap = FinalBitmap.create(getActivity());
        mFinalBitmap.configLoadfailImage(R.drawable.default_loading_image);
        mFinalBitmap.configLoadingImage(R.drawable.default_loading_image);
        // The host activity must be a PlayerActivity, or this cast throws.
        mPlayerActivity = (PlayerActivity) getActivity();
        // 初始化播放动画
        initCoverAnimation(PAUSE_NEEDLE_RADIUS);
        initNeedleAnimation(NEEDLE_RADIUS);
        // 初始化播放
        initPlayer();
        // Puts the needle and cover into the player's current state; when nothing is playing,
        // pause still runs the needle's lift from 0 to -30.
        if(mPlayerManager.isPlaying()){
            play();
        }else {
            pause();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener so later player callbacks no longer reach this fragment's
        // destroyed views.
        mPlayerManager.removePlayerStatusListener(xmPlayerStatusListener);
    }

    /**
     * 初始化播放
     */
    public void initPlayer(){
        // Does nothing when there is no activity or no radio. The cover always comes from the
        // radio, while the name comes from the current Schedule's related program when one is
        // playing.
        if(mPlayerActivity != null){
            Radio radio = mPlayerActivity.getRadio();
            if(radio != null) {
                PlayableModel model = mPlayerManager.getCurrSound();
                String programName = radio.getProgramName();
                String radioCoverUrl = radio.getCoverUrlLarge();
                if (model != null && (model instanceof Schedule)) {
                    Schedule schedule = (Schedule)model;
                    programName = schedule.getRelatedProgram().getProgramName();
                }
                mTextProgramName.setText(programName);
                // Until the image arrives, and if loading fails, FinalBitmap shows
                // default_loading_image, as configured in onCreateView.
                mFinalBitmap.display(mImageSoundCover, radioCoverUrl);
            }
        }
    }

    /**
     * 初始化封面旋转动画
     * @param fromDegrees 起始角度
     */
    private void initCoverAnimation(float fromDegrees){
        // Runs one full turn from the start angle; a cover paused at 137.5 degrees spins from
        // 137.5 to 497.5, so it does not jump back to 0.
        mCoverAnimation = ObjectAnimator.ofFloat(mImageSoundCover, "rotation", new float[]{fromDegrees,
                360 + fromDegrees});
        mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records the angle drawn on this frame, so that pause knows where the cover
                // stopped.
                mValueAvatar = (float) animation.getAnimatedValue("rotation");
            }
        });
        mCoverAnimation.setDuration(ROTATE_TIME);
        // A linear interpolator keeps the speed constant, with no easing at the seam between
        // repeats.
        mCoverAnimation.setInterpolator(new LinearInterpolator());
        mCoverAnimation.setRepeatCount(ROTATE_COUNT);
    }

    /**
     * 初始化唱针
     * @param fromDegrees 起始角度
     */
    private void initNeedleAnimation(float fromDegrees){
        // The end angle is NEEDLE_RADIUS - fromDegrees: a start of -30 ends at 0 and drops the
        // needle onto the record, while a start of 0 ends at -30 and lifts it off.
        mAniNeedle = ObjectAnimator
                .ofFloat(mImageNeedle, "rotation", new float[]{fromDegrees, NEEDLE_RADIUS - fromDegrees})
                .setDuration(NEEDLE_TIME);
        // With the pivot at the image's top-left corner, the needle swings around that corner
        // rather than around its centre.
        ViewHelper.setPivotX(mImageNeedle, 0);
        ViewHelper.setPivotY(mImageNeedle, 0);
    }

    /*
     * 声音播放状态监听器
     */
    private IXmPlayerStatusListener xmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // Starts the animations first, then refreshes the program name and cover for the sound
            // now playing.
            play();
            initPlayer();
        }

        @Override
        public void onPlayPause() {
            pause();
            initPlayer();
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onSoundPlayComplete() {
        }

        @Override
        public void onSoundPrepared() {
        }

        @Override
        public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
            // A switch only refreshes the name and cover; the spin and needle keep their current
            // state.
            initPlayer();
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onBufferProgress(int percent) {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            return false;
        }
    };

    public void play() {
        // Rebuilds the needle animator so it runs from -30 to 0. The AnimatorSet begins the cover
        // spin only after the 500 ms needle drop has finished.
        initNeedleAnimation(NEEDLE_RADIUS);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(mCoverAnimation).after(mAniNeedle);
        animSet.start();
    }

    public void pause(){
        // Rebuilds the needle animator so it runs from 0 to -30, lifting the needle while the
        // cover stops.
        initNeedleAnimation(PAUSE_NEEDLE_RADIUS);
        mAniNeedle.start();
        // 结束当前动画
        mCoverAnimation.setRepeatCount(0);
        mCoverAnimation.setDuration(0);
        mCoverAnimation.cancel();
        initCoverAnimation(mValueAvatar);
    }
}
