package net.cybelia.radio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Test helper for the jobs that start on the main screen: runs the app from a launcher or
 * shortcut intent through the consent dialog and the splash, as a user does.
 */
public final class AppRun {

	private AppRun() {
	}

	/** The launcher's intent, or a shortcut's with a station id (PlayerActivity's radio shortcut). */
	public static Intent launcher(long radioId) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return radioId > 0 ? intent.putExtra("extra_radio_id", radioId) : intent;
	}

	/** Starts LoadingActivity with the intent, agrees if asked, and builds the main screen it opens. */
	public static MainActivity start(Intent launch) {
		// The mini-player's cover spins endlessly while playing; a short vsync keeps its frames apart.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		idle(0);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		}
		idle(4000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().visible().get();
		idle(1000);
		return main;
	}

	/** The stand-in player streams the bundled stations' 64k AAC URL. */
	public static void streams(long... radioIds) {
		for (long id : radioIds) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.radio.example/live/" + id + "/64.aac"),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
	}

	/** The player outlives a test as a singleton; a new run starts with none. */
	public static void releasePlayer() {
		XmPlayerManager.release();
	}

	public static <T extends Activity> T build(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		idle(500);
		return activity;
	}

	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper on by that time, giving the app's database threads time to answer. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		for (int i = 0; i < 4; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of a list's rows as its adapter draws them. */
	public static String rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts(adapter.getView(i, null, list), texts);
		}
		return texts.toString();
	}

	public static StringBuilder texts(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
