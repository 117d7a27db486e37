package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.cybelia.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** From the launcher through the consent dialog and the splash to the main screen. */
	private MainActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		idle(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle(4000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle(1000);
		return main;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's background tasks finish and post their results. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private GridView shareGrid(MainActivity main) throws InterruptedException {
		menu(main, 2);
		DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_share");
		GridView grid = share.getDialog().findViewById(R.id.gridShare);
		waitFor(() -> grid.getAdapter() != null);
		shadowOf(grid).populateItems();
		return grid;
	}

	private void menu(MainActivity main, int position) {
		main.findViewById(R.id.btnMenu).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle(100);
	}

	@Test
	public void shareAppListsTheTargetsAndSendsTheDownloadAddressToAnInstalledOne() throws Exception {
		MainActivity main = start();
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(weibo);
		ComponentName sharer = new ComponentName("com.sina.weibo", "com.sina.weibo.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
		shadowOf(app).checkActivities(true);

		GridView grid = shareGrid(main);
		assertEquals(4, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		idle(100);
		assertEquals(main.getString(R.string.not_installed_weixin), ShadowToast.getTextOfLatestToast());

		shadowOf(shareGrid(main)).performItemClick(1);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app-site.example/net.cybelia.radio.html"));
	}
}
