/*
 * Hosts the main screen: a four-page ViewPager kept in step with a bottom RadioGroup of tabs, a
 * top bar with logo, search and a popup menu, and a bottom mini-player whose cover spins while
 * audio plays. onCreate wires the views and listeners and sets up the player with a notification.
 * It then reads an optional radio id from the launching Intent and plays it at once, or waits
 * until the player connects. The last played radio is read from the local database on an IO thread
 * and handed to the main thread, where it sets the play button icon, the cover and the button tag
 * that a later tap reads. The back key may first ask for a rating; otherwise a dialog offers to
 * stop playback or keep playing in the background.
 */
package net.cybelia.radio.activity;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.app.PopupMenu;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.fragment.HomeFragment;
import net.cybelia.radio.fragment.LocalRadioFragment;
import net.cybelia.radio.fragment.MyFragment;
import net.cybelia.radio.fragment.NavigationFragment;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.service.AllLocationService;
import net.cybelia.radio.update.AppUpdateAgent;
import net.cybelia.radio.util.GlideDisplayUtils;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioDatabaseUtils;
import net.cybelia.radio.util.TimingUtils;

/**
 * 首页活动
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        ViewPager.OnPageChangeListener, HomeFragment.Callback {
    /**
     * Item ids for the popup menu. mPopupMenuClickListener matches the clicked itemId against
     * them, so each value must be distinct.
     */
    private static final int ID_FEEDBACK = 1;
    private static final int ID_RECOMMEND = 2;
    private static final int ID_BLOCK_ADS = 3;
    private static final int ID_SHARE_APP = 4;
    private static final int ID_LIKE_APP = 5;
    private static final int ID_ABOUT = 6;

    /**
     * Page indexes in mBodyPager. They must match the order in which onCreate adds fragments to
     * mFragments: home, navigation, favorites, my.
     */
    private static final int ID_ITEM_HOME = 0;
    private static final int ID_ITEM_NAVIGATION = 1;
    private static final int ID_ITEM_FAVORITES = 2;

    private static final int ID_ITEM_MY = 3;

    /**
     * Number of pages. It is used both as the list capacity and as the offscreen page limit.
     */
    private static final int COUNT_FRAGMENT = 4;

    /**
     * Set once the rating dialog has been shown from onBackPressed. The next back press in this
     * activity instance then goes to the exit dialog instead.
     */
    private boolean mLikeApp = false;
    /**
     * Time of the last back press in exitApp. A second press within 2000 ms of it closes the
     * screen.
     */
    private long mExitTime = 0;
    /**
     * 电台ID
     */
    private long mRadioId = -1;
    /**
     * Top Logo View
     */
    private ImageView mImageLogo;
    /**
     * Top Search Button
     */
    private TextView mBtnSearch;
    /**
     * Top Menu Button
     */
    private ImageButton mBtnMenu;
    /**
     * Body ViewPager
     */
    private ViewPager mBodyPager;
    /**
     * ViewPager Adapter
     */
    private MainFragmentPagerAdapter mPagerAdapter;
    /**
     * RadioGroup Buttons
     */
    private RadioGroup mGroupTabs;
    /**
     * Bottom Radio Button -- Home
     */
    private RadioButton mBtnHome;
    /**
     * Bottom Radio Button -- Navigation
     */
    private RadioButton mBtnNavigation;
    /**
     * Bottom Radio Button -- Favorites
     */
    private RadioButton mBtnFavorites;
    /**
     * Bottom Radio Button -- Mine
     */
    private RadioButton mBtnMy;
    /**
     * Popup Menu
     */
    private PopupMenu mPopupMenu;

    /**
     * Bottom CircleImageView
     */
    private CircleImageView mImageCover;
    /**
     * Bottom Play ImageButton
     */
    private ImageButton mBtnPlay;

    /**
     * Endless rotation of the bottom cover. pause replaces it with a new animator that starts from
     * the last angle.
     */
    private ObjectAnimator mCoverAnimation;
    /**
     * Last rotation angle in degrees reported by the animator. pause uses it as the start angle of
     * the rebuilt animator.
     */
    private float mValueAvatar;

    /**
     * The four pages in ID_ITEM_* order. MainFragmentPagerAdapter serves pages from this list.
     */
    private ArrayList<Fragment> mFragments;

    private PermissionAgent mPermissionAgent;

    /**
     * Config string read once in onCreate and possibly null. Automatic location starts only if it
     * contains "automatic".
     */
    private String mLocationService;

    /**
     * The order of steps matters. Listeners are registered before the Home tab is checked, the
     * animator exists before initPlayCoverState calls play or pause, and doIntent fills mRadioId
     * before autoPlayRadio reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mImageLogo = (ImageView) this.findViewById(R.id.imageLogo);
        mBtnSearch = (TextView) this.findViewById(R.id.btnSearch);
        mBtnMenu = (ImageButton) this.findViewById(R.id.btnMenu);

        mBodyPager = (ViewPager) this.findViewById(R.id.bodyPager);

        mGroupTabs = (RadioGroup) this.findViewById(R.id.groupTabs);
        mBtnHome = (RadioButton) this.findViewById(R.id.btnHome);
        mBtnNavigation = (RadioButton) this.findViewById(R.id.btnNavigation);
        mBtnFavorites = (RadioButton) this.findViewById(R.id.btnFavorites);
        mBtnMy = (RadioButton) this.findViewById(R.id.btnMy);

        mImageCover = (CircleImageView) this.findViewById(R.id.imageCover);
        mBtnPlay = (ImageButton) this.findViewById(R.id.btnPlay);

        // A limit of four pages on either side means none of the four fragments is destroyed when
        // switching tabs.
        mBodyPager.setOffscreenPageLimit(COUNT_FRAGMENT);

        mPermissionAgent = PermissionAgent.create(this);

        mLocationService = NormalUtils.getConfigParams("location_service", null);

        mFragments = new ArrayList<Fragment>(COUNT_FRAGMENT);
        HomeFragment homeFragment = new HomeFragment();
        NavigationFragment navigationFragment = new NavigationFragment();
        LocalRadioFragment favoritesFragment = new LocalRadioFragment();
        // The favorites page is a LocalRadioFragment set to the favorites data type.
        favoritesFragment.setArguments(LocalRadio.DATA_TYPE_FAVORITES);

        MyFragment myFragment = new MyFragment();

        mFragments.add(homeFragment);
        mFragments.add(navigationFragment);
        mFragments.add(favoritesFragment);
        mFragments.add(myFragment);


        mPagerAdapter = new MainFragmentPagerAdapter(this.mFragmentManager);
        mBodyPager.setAdapter(mPagerAdapter);
        mBodyPager.addOnPageChangeListener(this);
        mGroupTabs.setOnCheckedChangeListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mImageLogo.setOnClickListener(this);

        // Checking Home fires onCheckedChanged, which was registered above, so the pager also
        // moves to item 0.
        this.mBtnHome.setChecked(true);
        // Builds the animator at 0 degrees. initPlayCoverState later calls play or pause on it,
        // which would fail on a null field.
        initCoverAnimation(0);

        // Removed again in onDestroy.
        this.mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);

        AppUpdateAgent.update(this, true);

        this.saveStartAppVersionTime();
        // 创建菜单
        this.initMenu();
        // 初始化播放相关操作
        this.initPlayer(true);
        // 正在播放电台提示
        this.displayListening();
        // 初始化播放图标
        this.initPlayCoverState();

        doIntent(getIntent());

        // 播放器已连接时直接自动播放，否则等待连接后播放
        if (mXmPlayerManager.isConnected()) {
            // toLast is true here. With no radio id in the Intent, the last played radio still
            // starts when auto play is on.
            this.autoPlayRadio(mRadioId, true);
        } else {
            // The listener removes itself once connected, so autoPlayRadio runs only once.
            mXmPlayerManager.addOnConnectedListerner(mIConnectListener);
        }
        openAutomaticLocationService();
        displayAdolescentMode();
    }

    private void openAutomaticLocationService(){
        if (isOpenAutomaticLocationService()){
            AllLocationService.getInstance(this).openLocationService(mPermissionAgent,mLocationService);
        }

    }
    private boolean isOpenAutomaticLocationService(){
        // isEmpty short-circuits before contains, so a null config value gives false. A value such
        // as "automatic,gps" gives true only when the Constants switch is also on.
        return Constants.OPEN_AUTOMATIC_LOCATION_SERVICE  && !TextUtils.isEmpty(mLocationService) && mLocationService.contains("automatic");

    }


    /**
     * Positive button of the adolescent-mode prompt: opens AdolescentModeActivity. The other
     * button passes a null listener and only closes the dialog.
     */
    private DialogInterface.OnClickListener mOpenAdolescentModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AdolescentModeActivity.open(MainActivity.this);
        }
    };

    /**
     * 弹出开启青少年模式提示
     */
    private void displayAdolescentMode() {
        // The flag is cleared before the dialog is shown, so the prompt appears only once,
        // whichever button is pressed.
        if (mConfig.getDisplayAdolescentMode()) {
            mConfig.setDisplayAdolescentMode(false);
            showDialog(R.string.adolescent_mode, R.string.adolescent_mode_instructions, R.string.know_adolescent_mode,
                    R.string.open_adolescent_mode, null, mOpenAdolescentModeListener);
        }
    }

    /**
     * toLast is false, so a new Intent without a radio id does not restart the last radio.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doIntent(intent);
        this.autoPlayRadio(mRadioId, false);
    }

    private void doIntent(Intent intent) {
        if (intent != null) {
            // A missing extra gives -1. Only ids greater than 0 trigger playback.
            mRadioId = intent.getLongExtra("extra_radio_id", -1);
        }
    }

    private XmPlayerManager.IConnectListener mIConnectListener = new XmPlayerManager.IConnectListener() {
        @Override
        public void onConnected() {
            /**
             * 只需执行一次
             */
            mXmPlayerManager.removeOnConnectedListerner(mIConnectListener);
            autoPlayRadio(mRadioId, true);
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request code is forwarded to PermissionAgent; the permission names and grant
        // results are not used here.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * 自动播放电台
     */
    private void autoPlayRadio(long radioId, boolean toLast) {
        // An explicit id always wins. For example, with radioId -1, auto play on and toLast true,
        // the last played radio plays. The same input from onNewIntent (toLast false) plays
        // nothing.
        boolean autoPlay = this.mConfig.getAutoPlay();
        boolean toPlayer = this.mConfig.getToPlayer();

        if (radioId > 0) {
            PlayManager.playRadio(this, radioId, true, toPlayer);
        } else if (autoPlay && toLast) {
            this.playCurrentRadio(this, toPlayer);
        }
    }

    /**
     * 第一次才保存时间,用于计算是否强制用户给应用打分
     */
    private void saveStartAppVersionTime() {
        // The time is saved only while the stored value is 0 and this version is not yet marked as
        // liked. displayForceRating measures the two days from it.
        if (!mConfig.getLikeAppOfVersion() && this.mConfig.getStartAppVersionTime() == 0) {
            long time = System.currentTimeMillis();
            this.mConfig.setStartAppVersionTime(time);
        }
    }

    private void createShortCut() {
        // A shortcut is created only when the config has not recorded one yet.
        if (!this.mConfig.getCreateShortCut()) {
            this.createShortCut(false);
        }
    }

    /**
     * 是否通知栏显示控制播放控件
     *
     * @param notification true 为通知栏 false 不为通知栏
     */
    private void initPlayer(boolean notification) {
        if (notification) {
            // The player notification is built with MainActivity as its target.
            Notification playerNotification = XmNotificationCreater.getInstanse(this).createNotification(getApplicationContext(),
                    MainActivity.class);
            // 初始化播放器
            mXmPlayerManager.init(1000, playerNotification);
        } else {
            mXmPlayerManager.init();
        }
    }

    /**
     * 正在播放电台TIP提示
     */
    private void displayListening() {
        // The toast appears only while playing and only when PlayManager returns a non-empty
        // programme name.
        if (this.mXmPlayerManager.isPlaying()) {
            String radioName = PlayManager.getPlayingProgramName(this.getBaseContext());

            if (!TextUtils.isEmpty(radioName)) {
                toast(getString(R.string.listening_radio_format, radioName));
            }
        }
    }

    private void initCoverAnimation(float value) {
        // The rotation runs from value to value + 360. For example, paused at 90 degrees, the next
        // turn spans 90 to 450, so the cover continues without jumping.
        mCoverAnimation = ObjectAnimator.ofFloat(mImageCover, "rotation", value, value + 360);
        mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame stores the current angle, so pause knows where the cover stopped.
                mValueAvatar = (Float) animation.getAnimatedValue("rotation");
            }
        });
        // One full turn takes 8000 ms, and the linear interpolator keeps the speed constant.
        mCoverAnimation.setDuration(8000);
        mCoverAnimation.setInterpolator(new LinearInterpolator());
        mCoverAnimation.setRepeatCount(10000000);
    }

    private void play() {
        // Starts the current animator from the beginning of its range, which is the angle where
        // pause left it.
        mCoverAnimation.start();
    }

    private void pause() {
        // Repeat count and duration are zeroed before cancel, then a fresh animator is built from
        // mValueAvatar so the next play resumes from the same angle.
        mCoverAnimation.setRepeatCount(0);
        mCoverAnimation.setDuration(0);
        mCoverAnimation.cancel();
        initCoverAnimation(mValueAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 初始化底部封面
     */
    private void initPlayCoverState() {
        // The database read runs on an IO thread and the result is used on the main thread. A
        // missing radio is sent as an error, so the error consumer shows the default state, as it
        // does for any other failure of the read.
        Observable.create(new ObservableOnSubscribe<LocalRadio>() {
            @Override
            public void subscribe(ObservableEmitter<LocalRadio> emitter) {
                LocalRadio radio = RadioDatabaseUtils.getLastPlayRadio();
                if (radio != null) {
                    emitter.onNext(radio);
                } else {
                    emitter.onError(new NullPointerException("Last Play Radio is Null."));
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()) // 在子线程执行
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LocalRadio>() {
            @Override
            public void accept(LocalRadio radio) throws Exception {
                initPlayCoverState(radio);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                initPlayCoverState(null);
            }
        });
    }

    /**
     * With a radio, the icon and animation follow the player's playing state. Without one, the
     * default icon shows, Glide gets a null cover and the tag becomes null, so a tap on play opens
     * the rank list instead.
     */
    private void initPlayCoverState(LocalRadio radio) {
        String cover = null;
        if (null != radio) {
            cover = radio.getCover();
            if (mXmPlayerManager.isPlaying()) {
                mBtnPlay.setImageResource(R.drawable.play_icon_playing);
                play();
            } else {
                mBtnPlay.setImageResource(R.drawable.play_icon_pause);
                pause();
            }
        } else {
            mBtnPlay.setImageResource(R.drawable.play_icon_default);
        }
        GlideDisplayUtils.display(getBaseContext(), mImageCover, cover);
        // playRadio reads this tag to find which radio to play.
        mBtnPlay.setTag(radio);
    }

    private void initMenu() {
        // The menu shows four entries in this order. Their ids route clicks in
        // mPopupMenuClickListener.
        mPopupMenu = new PopupMenu(this);
        mPopupMenu.addItem(ID_LIKE_APP, R.drawable.ic_menu_like_app, R.string.like_app);
        mPopupMenu.addItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, R.string.feedback);
        mPopupMenu.addItem(ID_SHARE_APP, R.drawable.ic_menu_share, R.string.share_app);
        mPopupMenu.addItem(ID_ABOUT, R.drawable.ic_menu_about, R.string.about);

        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    /**
     * Undoes the registrations made in onCreate and shuts down the location service instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
        mXmPlayerManager.removeOnConnectedListerner(mIConnectListener);
        mBodyPager.removeOnPageChangeListener(this);
        this.mDisplayAds = true;
        AllLocationService.getInstance(this).destroy();
    }

    @Override
    public void onBackPressed() {
        // The rating dialog appears only if this version is not marked liked, it has not been
        // shown in this instance, more than two days have passed since the saved start time, and
        // the base class flag mOnlineDisplayAds is set. Otherwise the exit dialog appears.
        boolean forceRating = displayForceRating();
        if (!this.mConfig.getLikeAppOfVersion() && !mLikeApp && forceRating && mOnlineDisplayAds) {
            evaluateApp(mEncourage, mComplain);
            this.mLikeApp = true;
        } else {
            this.exitAppWithPlayer();
        }
    }

    /**
     * 是否有强制给应用评分
     *
     * @return boolean
     */
    private boolean displayForceRating() {
        // If the start time was never saved it is 0, so the difference is the whole current epoch
        // time and the result is true. onBackPressed still checks the liked flag separately.
        long startAppVersionTime = this.mConfig.getStartAppVersionTime();
        // 两天
        long twoDays = 2 * 24 * 60 * 60 * 1000;
        // Two days is 172,800,000 ms. The result is true only once that much time has passed since
        // the saved start time.
        return System.currentTimeMillis() - startAppVersionTime > twoDays;
    }

    private void exitApp() {
        // The first press shows a toast and records the time. A second press within 2000 ms calls
        // the framework's back handling.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            this.toast(R.string.exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    private void exitAppWithPlayer() {
        // Exit stops playback if it is playing, then releases the player and the timer and
        // finishes. Background play only finishes the activity and leaves the player running.
        // Cancel just closes the dialog.
        new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.exit_app).setButton3(R.string.exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mXmPlayerManager.isPlaying()) {
                            mXmPlayerManager.stop();
                        }
                        release();
                    }
                }).setButton2(R.string.background_play, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setButton1(R.string.cancel, null).show();
    }

    /**
     * 释放资源
     */
    private void release() {
        // Releases the player manager statically and resets the timer utility before closing the
        // screen.
        XmPlayerManager.release();
        TimingUtils.reset();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreate.
        if (v == mBtnSearch) {
            SearchActivity.open(this);
        } else if (v == mBtnMenu) {
            if (this.mPopupMenu != null) {
                this.mPopupMenu.showAsDropDown(mBtnMenu);
            }
        } else if (v == mBtnPlay) {
            this.playRadio();
        } else if (v == mImageLogo) {
            this.scrollTop();
        }
    }

    private void playRadio() {
        // The network is checked first; without a connection nothing else runs.
        if (!NetworkUtils.isConnected(this.getBaseContext())) {
            this.toast(R.string.no_network);
            return;
        }

        // The tag holds the LocalRadio set by initPlayCoverState, or null when there is no last
        // played radio.
        Object obj = mBtnPlay.getTag();

        if (obj != null && obj instanceof LocalRadio) {
            long radioId = ((LocalRadio) obj).getRadioId();

            if (radioId > 0) {
                PlayableModel model = PlayManager.getPlayingSound(this.getBaseContext());
                boolean toPlayer = this.mConfig.getToPlayer();

                // If the player already holds a sound, toPlayer true calls play and false toggles
                // play or pause. With no current sound, the radio is loaded, and the third
                // argument is true only when the player is not already playing.
                if (model != null) {
                    if (toPlayer) {
                        PlayManager.play(this, radioId, toPlayer);
                    } else {
                        PlayManager.playOrPause(this, radioId, toPlayer);
                    }
                } else {
                    PlayManager.playRadio(this, radioId, !mXmPlayerManager.isPlaying(), toPlayer);
                }
            } else {
                // A stored radio whose id is 0 or less cannot be played, so only a failure toast
                // is shown.
                this.toast(R.string.play_failure);
            }
        } else {
            // With no last played radio, the rank list opens so the user can choose one.
            PlayManager.openRankRadio(this);
        }
    }

    /**
     * 点击Logo回到顶部
     */
    private void scrollTop() {
        // Only the home and favorites pages scroll to the top; the logo does nothing on the other
        // two. instantiateItem returns the fragment the adapter manages at that index.
        int index = mBodyPager.getCurrentItem();

        if (index == ID_ITEM_HOME) {
            Object obj = mPagerAdapter.instantiateItem(mBodyPager, index);
            if (obj != null && obj instanceof HomeFragment) {
                ((HomeFragment) obj).scrollTop();
            }
        } else if (index == ID_ITEM_FAVORITES) {
            Object obj = mPagerAdapter.instantiateItem(mBodyPager, index);
            if (obj != null && obj instanceof LocalRadioFragment) {
                ((LocalRadioFragment) obj).scrollTop();
            }
        }
    }

    /**
     * 播放本地数据库中最后播放电台
     *
     * @param context context
     * @param toPlayer 是否跳转到播放页
     */
    private void playCurrentRadio(final Context context, final boolean toPlayer) {
        // Same database read as initPlayCoverState. When there is no record, the error path passes
        // null and nothing plays.
        Observable.create(new ObservableOnSubscribe<LocalRadio>() {
            @Override
            public void subscribe(ObservableEmitter<LocalRadio> emitter) {
                LocalRadio radio = RadioDatabaseUtils.getLastPlayRadio();
                if (radio != null) {
                    emitter.onNext(radio);
                } else {
                    emitter.onError(new NullPointerException("Last Play Radio is Null."));
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()) // 在子线程执行
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LocalRadio>() {
            @Override
            public void accept(LocalRadio radio) throws Exception {
                playCurrentRadio(context, toPlayer, radio);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                playCurrentRadio(context, toPlayer, null);
            }
        });
    }

    private void playCurrentRadio(Context context, boolean toPlayer, LocalRadio radio) {
        // Nothing happens when the radio is null or its id is 0 or less.
        if (radio != null) {
            long radioId = radio.getRadioId();
            if (radioId > 0) {
                // As in playRadio: an existing current sound is played with play, otherwise the
                // radio is loaded with playRadio.
                PlayableModel audio = PlayManager.getPlayingSound(this.getBaseContext());
                if (audio != null) {
                    PlayManager.play(context, radioId, toPlayer);
                } else {
                    PlayManager.playRadio(context, radioId, !mXmPlayerManager.isPlaying(), toPlayer);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Swipes check the matching tab. Together with onCheckedChanged this keeps the pager and the
     * tabs in step in both directions.
     */
    @Override
    public void onPageSelected(int index) {
        if (index == ID_ITEM_HOME) {
            mBtnHome.setChecked(true);
        } else if (index == ID_ITEM_NAVIGATION) {
            mBtnNavigation.setChecked(true);
        } else if (index == ID_ITEM_FAVORITES) {
            mBtnFavorites.setChecked(true);
        } else if (index == ID_ITEM_MY) {
            mBtnMy.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // A tab tap moves the pager to the page at the matching ID_ITEM_* index.
        if (id == R.id.btnHome) {
            mBodyPager.setCurrentItem(ID_ITEM_HOME);
        } else if (id == R.id.btnNavigation) {
            mBodyPager.setCurrentItem(ID_ITEM_NAVIGATION);
        } else if (id == R.id.btnFavorites) {
            mBodyPager.setCurrentItem(ID_ITEM_FAVORITES);
        } else if (id == R.id.btnMy) {
            mBodyPager.setCurrentItem(ID_ITEM_MY);
        }
    }

    /**
     * Start, pause, stop and error all refresh the shared play state through
     * PlayManager.updatePlayState. The other callbacks do nothing.
     */
    private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {

        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onPlayStop() {
            PlayManager.updatePlayState(MainActivity.this.getBaseContext());
        }

        @Override
        public void onPlayStart() {
            PlayManager.updatePlayState(MainActivity.this.getBaseContext());
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public void onPlayPause() {
            PlayManager.updatePlayState(MainActivity.this.getBaseContext());
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            PlayManager.updatePlayState(MainActivity.this.getBaseContext());
            return false;
        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferProgress(int progress) {

        }
    };

    /**
     * HomeFragment calls this when the play record changes. The last radio is then read again to
     * refresh the cover, the icon and the play button tag.
     */
    @Override
    public void onPlayRecordUpdated() {
        initPlayCoverState();
    }

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            // The long itemId is compared with the int ID_* constants.
            if (ID_FEEDBACK == itemId) {
                NormalUtils.openFeedback(MainActivity.this);
            } else if (ID_RECOMMEND == itemId) {
                MyAppsActivity.open(MainActivity.this);
            } else if (ID_BLOCK_ADS == itemId) {
                VipActivity.open(MainActivity.this);
            } else if (ID_SHARE_APP == itemId) {
                shareApp();
            } else if (ID_LIKE_APP == itemId) {
                NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.radio");
            } else if (ID_ABOUT == itemId) {
                AboutActivity.open(MainActivity.this);
            }
            // The menu closes after every click, including ids that match no branch.
            mPopupMenu.dismiss();
        }
    };

    /**
     * Passed to evaluateApp together with mComplain. Either choice marks this version as liked, so
     * onBackPressed stops asking for a rating and saveStartAppVersionTime stops saving the time.
     */
    private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.radio");
            mConfig.setLikeAppOfVersion(true);
        }
    };

    private BaseActivity.Callback mComplain = new BaseActivity.Callback() {
        @Override
        public void callback() {
            NormalUtils.openFeedback(MainActivity.this);
            mConfig.setLikeAppOfVersion(true);
        }
    };

    /**
     * Serves pages from mFragments. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible
     * page reach RESUMED; the others stay at STARTED.
     */
    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        public MainFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int index) {
            // An index out of range, or a null list, returns null instead of throwing.
            if (mFragments != null && index >= 0 && index < mFragments.size()) {
                return mFragments.get(index);
            }

            return null;
        }

        @Override
        public int getCount() {
            if (mFragments != null) {
                return mFragments.size();
            }

            return 0;
        }
    }

    /**
     * Puts the radio id in the extra that doIntent reads, in onCreate or in onNewIntent when an
     * existing instance receives the Intent.
     */
    public static void open(Context context, long radioId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_radio_id", radioId);
        context.startActivity(intent);
    }

}
