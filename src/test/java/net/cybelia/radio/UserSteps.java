package net.cybelia.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.activity.LoadingActivity;
import net.cybelia.radio.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a user does in the tests of the jobs: start the app, and play a station from Home. */
public class UserSteps {

	/** From the launcher through the consent dialog (when it shows) and the splash to the main screen. */
	public static ActivityController<MainActivity> start() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	public static ActivityController<MainActivity> start(Intent launch) {
		Application app = RuntimeEnvironment.getApplication();
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		idle(0);
		if (ShadowDialog.getShownDialogs().size() > dialogs) {
			ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		}
		idle(4000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle(1000);
		return main;
	}

	/** Online parameters as util/OnlineConfigAgent keeps them after a fetch. */
	public static void online(String json) {
		RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config", json).putLong("update_time", System.currentTimeMillis()).commit();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's background tasks finish and post their results. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the first station of the Home list; every stream plays. */
	public static XmPlayerManager playFromHome(MainActivity main) throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ListView list = main.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		shadowOf(list).populateItems();
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof Radio)) {
			row++;
		}
		shadowOf(list).performItemClick(row);
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		waitFor(player::isPlaying);
		return player;
	}
}
