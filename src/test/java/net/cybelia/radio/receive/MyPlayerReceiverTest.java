package net.cybelia.radio.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPlayerReceiverTest {

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	private static void press(Notification notification, String title) throws Exception {
		for (Notification.Action action : notification.actions) {
			if (title.contentEquals(action.title)) {
				action.actionIntent.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void theNotificationButtonsPauseResumeAndClose() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.test/1001/64.aac"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		XmPlayerManager player = XmPlayerManager.getInstance(context);
		Notification notification = XmNotificationCreater.getInstanse(context).createNotification(context, Application.class);
		player.init(1000, notification);
		Radio radio = new Radio();
		radio.setDataId(1001);
		radio.setRate64AacUrl("http://live.test/1001/64.aac");
		player.playActivityRadio(radio);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());

		press(notification, "播放/暂停");
		assertFalse(player.isPlaying());
		press(notification, "播放/暂停");
		assertTrue(player.isPlaying());

		press(notification, "关闭");
		assertFalse(player.isPlaying());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
	}
}
