package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmPlayerManagerTest {

	private static final String LIVE_URL = "http://live.test/1001/64.aac";

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<String> mEvents = new ArrayList<>();
	private XmPlayerManager mPlayer;

	/** Records each event, and fails it unless it comes on the main thread. */
	private final IXmPlayerStatusListener mListener = new IXmPlayerStatusListener() {
		private void add(String event) {
			mEvents.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off-main " + event);
		}

		@Override public void onPlayStart() { add("start"); }
		@Override public void onPlayPause() { add("pause"); }
		@Override public void onPlayStop() { add("stop"); }
		@Override public void onSoundPlayComplete() { add("complete"); }
		@Override public void onSoundPrepared() { add("prepared"); }
		@Override public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) { add("switch"); }
		@Override public void onBufferingStart() { add("buffering"); }
		@Override public void onBufferingStop() { add("buffered"); }
		@Override public void onBufferProgress(int percent) { add("buffer " + percent); }
		@Override public void onPlayProgress(int currPos, int duration) { add("progress"); }
		@Override public boolean onError(XmPlayerException exception) { add("error"); return false; }
	};

	@Before
	public void setUp() {
		mPlayer = XmPlayerManager.getInstance(mContext);
		mPlayer.addPlayerStatusListener(mListener);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE_URL), new ShadowMediaPlayer.MediaInfo(3600000, 300));
	}

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Takes the events so far. */
	private List<String> events() {
		List<String> events = new ArrayList<>(mEvents);
		mEvents.clear();
		// progress comes once a second; the tests look at the state changes
		events.removeIf("progress"::equals);
		return events;
	}

	private static Radio radio(String url) {
		Radio radio = new Radio();
		radio.setDataId(1001);
		radio.setRadioName("中国之声");
		radio.setProgramName("新闻进行时");
		radio.setRate64AacUrl(url);
		return radio;
	}

	private static Schedule schedule(long id, String listenBackUrl) {
		Schedule schedule = new Schedule();
		schedule.setDataId(id);
		schedule.setRadioId(1001);
		schedule.setListenBackUrl(listenBackUrl);
		return schedule;
	}

	@Test
	public void aLiveRadioGoesThroughItsStatesOnTheMainThread() {
		assertTrue(mPlayer.playActivityRadio(radio(LIVE_URL)));
		assertEquals(Arrays.asList("switch", "buffering"), events());
		assertFalse(mPlayer.isPlaying());

		idle(300);
		assertEquals(Arrays.asList("buffered", "prepared", "start"), events());
		assertTrue(mPlayer.isPlaying());
		assertEquals(3, mPlayer.getCurrPlayType());
		Schedule sound = (Schedule) mPlayer.getCurrSound();
		assertEquals(1001, sound.getRadioId());
		assertEquals("新闻进行时", sound.getRelatedProgram().getProgramName());

		idle(2000);
		assertTrue(mEvents.contains("progress"));
		mPlayer.pause();
		assertFalse(mPlayer.isPlaying());
		mPlayer.play();
		mPlayer.stop();
		assertEquals(Arrays.asList("pause", "start", "stop"), events());
		mPlayer.play();
		idle(300);
		assertTrue(mPlayer.isPlaying());
	}

	@Test
	public void aPauseWhilePreparingKeepsTheSoundFromStarting() {
		mPlayer.playActivityRadio(radio(LIVE_URL));
		mPlayer.pause();
		idle(300);
		assertEquals(Arrays.asList("switch", "buffering", "pause", "buffered", "prepared"), events());
		assertFalse(mPlayer.isPlaying());
		mPlayer.play();
		assertTrue(mPlayer.isPlaying());
	}

	@Test
	public void aScheduleListPlaysItsListenBackUrlsInTurn() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://history.test/a"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://history.test/b"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<Schedule> list = Arrays.asList(schedule(1, "http://history.test/a"), schedule(2, "http://history.test/b"), schedule(3, null));
		assertFalse(mPlayer.playSchedule(list, 2));
		assertTrue(mPlayer.playSchedule(list, 0));
		idle(0);
		assertTrue(mPlayer.isPlaying());
		assertTrue(3 != mPlayer.getCurrPlayType());
		assertEquals(5000, mPlayer.getDuration());
		mPlayer.seekTo(4000);
		idle(0);
		assertEquals(4000, mPlayer.getPlayCurrPositon());
		events();

		// the end of the first goes on to the second, which has nothing playable after it
		idle(1000);
		assertEquals(Arrays.asList("complete", "switch", "buffering", "buffered", "prepared", "start"), events());
		assertEquals(2, mPlayer.getCurrSound().getDataId());
		mPlayer.playNext();
		assertEquals(2, mPlayer.getCurrSound().getDataId());
		mPlayer.playPre();
		assertEquals(1, mPlayer.getCurrSound().getDataId());
	}

	@Test
	public void aSourceThatCannotBeOpenedOrFailsReachesTheListenersAsAnError() {
		mPlayer.playActivityRadio(radio("http://live.test/unknown.aac"));
		idle(300);
		assertEquals(Arrays.asList("switch", "buffering", "error"), events());
		assertFalse(mPlayer.isPlaying());

		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3600000, 0);
		failing.scheduleErrorAtOffset(1000, 1, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.test/failing.aac"), failing);
		mPlayer.playActivityRadio(radio("http://live.test/failing.aac"));
		idle(1500);
		List<String> events = events();
		assertEquals("error", events.get(events.size() - 1));
		assertFalse(mPlayer.isPlaying());
	}

	@Test
	public void theSleepTimerPausesAtTheGivenTimeAndZeroCancelsIt() {
		mPlayer.playActivityRadio(radio(LIVE_URL));
		mPlayer.pausePlayInMillis(System.currentTimeMillis() + 60000);
		idle(30000);
		assertTrue(mPlayer.isPlaying());
		idle(31000);
		assertFalse(mPlayer.isPlaying());

		mPlayer.play();
		mPlayer.pausePlayInMillis(System.currentTimeMillis() + 60000);
		mPlayer.pausePlayInMillis(0);
		idle(61000);
		assertTrue(mPlayer.isPlaying());
	}

	@Test
	public void initPostsTheNotificationAndConnectsLater() {
		final List<String> connected = new ArrayList<>();
		XmPlayerManager.IConnectListener listener = new XmPlayerManager.IConnectListener() {
			@Override
			public void onConnected() {
				// as MainActivity does, the listener removes itself while being called
				mPlayer.removeOnConnectedListerner(this);
				connected.add("connected");
			}
		};
		Notification notification = XmNotificationCreater.getInstanse(mContext).createNotification(mContext, Application.class);
		mPlayer.init(1000, notification);
		assertFalse(mPlayer.isConnected());
		mPlayer.addOnConnectedListerner(listener);
		idle(0);
		assertTrue(mPlayer.isConnected());
		assertEquals(Arrays.asList("connected"), connected);

		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(notification, shadowOf(manager).getNotification(1000));
		mPlayer.closeNotification();
		assertEquals(0, shadowOf(manager).size());

		mPlayer.init(1000, notification);
		XmPlayerManager.release();
		assertEquals(0, shadowOf(manager).size());
		assertNotSame(mPlayer, XmPlayerManager.getInstance(mContext));
	}
}
