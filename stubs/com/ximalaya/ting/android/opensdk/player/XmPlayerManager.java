// Stand-in for the Ximalaya open SDK's player service: it keeps the play list and state, plays through android.media.MediaPlayer and reports to its listeners on the main thread.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.service.IXmGetDownloadPlayPathCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the SDK, where the manager binds to a separate player service, this stub plays in the
 * app's own process. It uses one android.media.MediaPlayer, created on the first open and kept
 * until release, and keeps all playback state in these fields.
 */
public class XmPlayerManager {

	/** getCurrPlayType(): nothing loaded, a schedule's listen-back, a live radio */
	private static final int PLAY_TYPE_NONE = 0;
	private static final int PLAY_TYPE_SCHEDULE = 2;
	private static final int PLAY_TYPE_LIVE_RADIO = 3;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_STARTED = 2;
	/** also prepared but not yet started */
	private static final int STATE_PAUSED = 3;
	private static final int STATE_STOPPED = 4;
	private static final int STATE_COMPLETED = 5;
	private static final int STATE_ERROR = 6;

	private static final int PROGRESS_INTERVAL = 1000;

	private static XmPlayerManager sInstance;

	public interface IConnectListener {
		void onConnected();
	}

	private interface Event {
		void send(IXmPlayerStatusListener listener);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IXmPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
	private final List<IConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
	private MediaPlayer mPlayer;
	private List<Schedule> mPlayList = new ArrayList<>();
	private int mIndex = -1;
	private Schedule mCurrSound;
	private int mPlayType = PLAY_TYPE_NONE;
	private int mState = STATE_IDLE;
	/** false once pause() comes while the sound is still being prepared */
	private boolean mStartWhenPrepared;
	private boolean mConnected;
	private int mNotificationId;
	/** Tracks would be played from their downloaded file; the app plays none. */
	private IXmGetDownloadPlayPathCallback mDownloadPlayPathCallback;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			if (mState == STATE_STARTED) {
				final int position = getPlayCurrPositon();
				final int duration = getDuration();
				report(l -> l.onPlayProgress(position, duration));
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private final Runnable mTimedPause = this::pause;

	private XmPlayerManager(Context context) {
		mContext = context;
	}

	public static synchronized XmPlayerManager getInstance(Context context) {
		if (sInstance == null) {
			Context app = context.getApplicationContext();
			sInstance = new XmPlayerManager(app != null ? app : context);
		}
		return sInstance;
	}

	/** Shows the notification while the player runs, then connects. */
	public void init(int notificationId, Notification notification) {
		mNotificationId = notificationId;
		notificationManager().notify(notificationId, notification);
		init();
	}

	/** Connects on the main thread, as the SDK's player service binds later. */
	public void init() {
		mHandler.post(() -> {
			// No service is bound here. Only the first init after getInstance or release sets the
			// flag and tells the connect listeners, once, on the main thread. In the SDK,
			// onConnected comes only after its player service is bound.
			if (!mConnected) {
				mConnected = true;
				for (IConnectListener listener : mConnectListeners) {
					listener.onConnected();
				}
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void addOnConnectedListerner(IConnectListener listener) {
		if (listener != null && !mConnectListeners.contains(listener)) {
			mConnectListeners.add(listener);
		}
	}

	public void removeOnConnectedListerner(IConnectListener listener) {
		mConnectListeners.remove(listener);
	}

	public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
		if (listener != null && !mStatusListeners.contains(listener)) {
			mStatusListeners.add(listener);
		}
	}

	public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
		mStatusListeners.remove(listener);
	}

	public void setDownloadPlayPathCallback(IXmGetDownloadPlayPathCallback callback) {
		mDownloadPlayPathCallback = callback;
	}

	/**
	 * Plays the radio's live stream. The current sound becomes a Schedule with the radio's id and
	 * its programme on air, whose programme carries the stream URLs.
	 */
	public boolean playActivityRadio(Radio radio) {
		if (radio == null) {
			return false;
		}
		Program program = new Program();
		program.setProgramName(radio.getProgramName());
		program.setRate24TsUrl(radio.getRate24TsUrl());
		program.setRate24AacUrl(radio.getRate24AacUrl());
		program.setRate64TsUrl(radio.getRate64TsUrl());
		program.setRate64AacUrl(radio.getRate64AacUrl());
		Schedule live = new Schedule();
		// no schedule row has this id, so a listen-back row is never taken for the live stream
		live.setDataId(-1);
		live.setRadioId(radio.getDataId());
		live.setRadioName(radio.getRadioName());
		live.setRadioPlayCount(radio.getRadioPlayCount());
		live.setRelatedProgram(program);
		if (urlOf(live) == null) {
			return false;
		}
		List<Schedule> list = new ArrayList<>();
		list.add(live);
		return play(list, 0, PLAY_TYPE_LIVE_RADIO);
	}

	/** The app passes -1, -1. */
	public boolean playLiveRadioForSDK(Radio radio, int arg1, int arg2) {
		return playActivityRadio(radio);
	}

	/** Plays the listen-back URL of list.get(index); playPre and playNext move within the list. */
	public boolean playSchedule(List<Schedule> list, int index) {
		if (list == null || index < 0 || index >= list.size() || urlOf(list.get(index)) == null) {
			return false;
		}
		return play(new ArrayList<>(list), index, PLAY_TYPE_SCHEDULE);
	}

	public void playPre() {
		move(-1);
	}

	public void playNext() {
		move(1);
	}

	/** To the nearest item in that direction that can be played; nothing when there is none. */
	private void move(int step) {
		for (int i = mIndex + step; i >= 0 && i < mPlayList.size(); i += step) {
			if (urlOf(mPlayList.get(i)) != null) {
				play(mPlayList, i, mPlayType);
				return;
			}
		}
	}

	private boolean play(List<Schedule> list, int index, int playType) {
		mPlayList = list;
		mIndex = index;
		mPlayType = playType;
		open(list.get(index));
		return true;
	}

	public void play() {
		if (mState == STATE_PAUSED) {
			start();
		} else if (mState == STATE_PREPARING) {
			mStartWhenPrepared = true;
		} else if (mState != STATE_STARTED && mCurrSound != null) {
			open(mCurrSound);
		}
	}

	public void pause() {
		if (mState == STATE_STARTED) {
			mPlayer.pause();
			mState = STATE_PAUSED;
			report(IXmPlayerStatusListener::onPlayPause);
		} else if (mState == STATE_PREPARING && mStartWhenPrepared) {
			mStartWhenPrepared = false;
			report(IXmPlayerStatusListener::onPlayPause);
		}
	}

	public void stop() {
		if (mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_PREPARING) {
			mPlayer.reset();
			mState = STATE_STOPPED;
			report(IXmPlayerStatusListener::onPlayStop);
		}
	}

	public boolean isPlaying() {
		return mState == STATE_STARTED;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			mPlayer.seekTo(position);
		}
	}

	public int getPlayCurrPositon() {
		return isPrepared() ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isPrepared() ? mPlayer.getDuration() : 0;
	}

	public int getCurrPlayType() {
		return mCurrSound != null ? mPlayType : PLAY_TYPE_NONE;
	}

	public PlayableModel getCurrSound() {
		return mCurrSound;
	}

	/** Pauses at the given epoch milliseconds; 0 cancels. */
	public void pausePlayInMillis(long time) {
		mHandler.removeCallbacks(mTimedPause);
		if (time > 0) {
			mHandler.postDelayed(mTimedPause, Math.max(0, time - System.currentTimeMillis()));
		}
	}

	public void closeNotification() {
		if (mNotificationId != 0) {
			notificationManager().cancel(mNotificationId);
		}
	}

	/** Stops, tears the player down and closes its notification; getInstance then makes a new one. */
	public static void release() {
		XmPlayerManager manager;
		synchronized (XmPlayerManager.class) {
			manager = sInstance;
			sInstance = null;
		}
		if (manager != null) {
			manager.mHandler.removeCallbacksAndMessages(null);
			if (manager.mPlayer != null) {
				manager.mPlayer.release();
				manager.mPlayer = null;
			}
			manager.mState = STATE_IDLE;
			manager.mConnected = false;
			manager.closeNotification();
			manager.mStatusListeners.clear();
			manager.mConnectListeners.clear();
		}
	}

	private boolean isPrepared() {
		return mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_COMPLETED;
	}

	/** The listen-back URL, else the programme's live stream, the better rate and AAC first. */
	private static String urlOf(Schedule schedule) {
		if (!TextUtils.isEmpty(schedule.getListenBackUrl())) {
			return schedule.getListenBackUrl();
		}
		Program program = schedule.getRelatedProgram();
		if (program != null) {
			for (String url : new String[]{program.getRate64AacUrl(), program.getRate64TsUrl(), program.getRate24AacUrl(), program.getRate24TsUrl()}) {
				if (!TextUtils.isEmpty(url)) {
					return url;
				}
			}
		}
		return null;
	}

	private void open(final Schedule sound) {
		final PlayableModel last = mCurrSound;
		mCurrSound = sound;
		mStartWhenPrepared = true;
		if (mPlayer == null) {
			createPlayer();
		} else {
			mPlayer.reset();
		}
		mState = STATE_PREPARING;
		if (last != sound) {
			report(l -> l.onSoundSwitch(last, sound));
		}
		report(IXmPlayerStatusListener::onBufferingStart);
		try {
			mPlayer.setDataSource(urlOf(sound));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			fail("cannot open " + urlOf(sound), e);
		}
	}

	private void createPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setOnPreparedListener(mp -> {
			report(IXmPlayerStatusListener::onBufferingStop);
			report(IXmPlayerStatusListener::onSoundPrepared);
			if (mStartWhenPrepared) {
				start();
			} else {
				mState = STATE_PAUSED;
			}
		});
		mPlayer.setOnCompletionListener(mp -> {
			mState = STATE_COMPLETED;
			report(IXmPlayerStatusListener::onSoundPlayComplete);
			if (mPlayType == PLAY_TYPE_SCHEDULE) {
				playNext();
			}
		});
		mPlayer.setOnErrorListener((mp, what, extra) -> {
			fail("what=" + what + ", extra=" + extra, null);
			return true;
		});
		mPlayer.setOnInfoListener((mp, what, extra) -> {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				report(IXmPlayerStatusListener::onBufferingStart);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				report(IXmPlayerStatusListener::onBufferingStop);
			}
			return false;
		});
		mPlayer.setOnBufferingUpdateListener((mp, percent) -> report(l -> l.onBufferProgress(percent)));
	}

	private void start() {
		mPlayer.start();
		mState = STATE_STARTED;
		report(IXmPlayerStatusListener::onPlayStart);
		mHandler.removeCallbacks(mProgress);
		mHandler.post(mProgress);
	}

	private void fail(String message, Throwable cause) {
		mState = STATE_ERROR;
		final XmPlayerException exception = new XmPlayerException(message, cause);
		report(l -> l.onError(exception));
	}

	/** Sends the event to every listener on the main thread. */
	private void report(final Event event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			for (IXmPlayerStatusListener listener : mStatusListeners) {
				event.send(listener);
			}
		} else {
			mHandler.post(() -> report(event));
		}
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
