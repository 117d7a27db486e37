/*
 * Test helpers that act as a person using the app. Each method starts or finds a screen, acts on
 * it and runs the main looper, so the app's reaction has happened when it returns. startApp() runs
 * the launch path and is the usual entry; homeButton() and stationList() build on it. next() turns
 * the activity intent the app has just started into a built, visible activity, since Robolectric
 * only records such intents. Rows are matched on the texts collect() gathers one per line.
 */
package net.cybelia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.activity.LoadingActivity;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.request.AllLiteRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tests' user: starts the app from the launcher and follows the screens it opens. */
public final class UserRun {

	private UserRun() {
	}

	/** Launcher, consent, splash: the main screen, once the bundled stations are stored. */
	public static MainActivity startApp() {
		// a new process: no player left from an earlier test
		XmPlayerManager.release();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs the loading screen through create, start and resume; the activity itself is
		// not kept, since only the intent it starts next matters.
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		idle();
		// Gives consent on the latest dialog, which the loading screen has shown by now; four
		// seconds then take the splash past its delay.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = next(MainActivity.class);
		// Polling through waitFor keeps the looper turning while background work sets the update
		// version.
		waitFor(() -> AllLiteRequest.getUpdateRadioVersion() != null);
		return main;
	}

	/** Presses a station-type button of the Home tab's first row. */
	public static void homeButton(MainActivity main, int id) {
		ListView home = main.findViewById(R.id.listView);
		// The Home list fills asynchronously, so its first row is built only once the adapter
		// reports one.
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		// A fresh row view is built from the adapter, so the click reaches whatever listener the
		// adapter attached to that button.
		home.getAdapter().getView(0, null, home).findViewById(id).performClick();
	}

	/**
	 * The app started and the station list behind a Home button open, its rows loaded; the given
	 * station's live stream plays for an hour.
	 */
	public static ListView stationList(int button, long radioId) {
		// Only the given station's live URL is registered with the shadow player: a duration of
		// 3,600,000 ms and a 100 ms preparation delay. Other stations' streams are not registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.radio.example/live/" + radioId + "/64.aac"),
				new ShadowMediaPlayer.MediaInfo(3600000, 100));
		homeButton(startApp(), button);
		ListView list = next(RadioActivity.class).findViewById(R.id.listView);
		// More than one row is awaited, since a list showing only its footer already counts one.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	/** Builds the activity the app has just started, from the intent it started it with. */
	public static <T extends Activity> T next(Class<T> type) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once if the app started a different screen; if nothing was started, the intent
		// is null and this line throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// a phone's screen is touched, not stepped through with keys
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// visible() attaches the window, so views are laid out and get non-zero sizes.
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		idle();
		return activity;
	}

	/** Runs the main looper, its clock in step, until the condition holds, letting background work finish. */
	public static void waitFor(BooleanSupplier condition) {
		// Robolectric ties System.currentTimeMillis to the looper clock, and each pass moves that
		// clock by 10 ms. The deadline is therefore reached after about 1000 passes unless the
		// condition holds first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling comes before the check, so even a condition that is already true gets one 10
			// ms step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The real sleep gives background threads time to post their results, since
				// advancing the looper clock does not run them.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first row or cell of the list or grid that shows the text. */
	public static void tap(AbsListView list, String text) {
		// the list may still show only its footer: wait for the row
		int[] row = {-1};
		// The lambda stores the found position in the one-element array, because a lambda cannot
		// assign a local variable.
		waitFor(() -> (row[0] = rowOf(list, text)) >= 0);
		// With a null view, performItemClick still reaches the list's item listener, with position
		// and id both set to the row index.
		list.performItemClick(null, row[0], row[0]);
		idle();
	}

	private static int rowOf(AbsListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The trailing newline anchors the match at the end of a line: searching for 之声
			// matches a row showing 中国之声 but not one where 之声 is only in the middle.
			if (texts(adapter.getView(i, null, list)).contains(text + "\n")) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the view under root that shows the text. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError(text + " not shown");
		}
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		// contentEquals compares characters of any CharSequence, so styled texts match; the match
		// is exact, not a substring.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		} else if (view instanceof ViewGroup) {
			// The search is depth-first and the first match wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Long-presses the row of the list that shows the text, as the list does on a long touch. */
	public static void longPress(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text + "\n")) {
				// The long-click listener is called directly with the freshly built row; a list
				// without one throws here.
				list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** The station names a list shows, one a line. */
	public static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A row with no TextView under textName adds no line.
			View name = row.findViewById(R.id.textName);
			if (name instanceof TextView) {
				names.append(((TextView) name).getText()).append('\n');
			}
		}
		return names.toString();
	}

	/** All texts shown under a view, one a line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Every visible TextView adds a line, an empty one as a bare newline.
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
