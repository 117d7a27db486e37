/*
 * Drives the launch screen under Robolectric. launch() builds it from the package's launcher
 * intent and drains the main looper, so the consent dialog is already showing when a test looks
 * for it. Each test then presses one of that dialog's buttons. Agreeing must store the bundled
 * stations, start the main screen once the splash delay has passed, and fill its home list.
 * Refusing must finish the screen and start nothing. shown and collect turn every list row into
 * newline-separated text that the assertions search.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.LiteRadio;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	private LoadingActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, and the idle that follows
		// runs the work those steps posted.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return loading;
	}

	@Test
	public void agreeingLeadsToTheMainScreenWithTheHomeSectionsFilled() {
		LoadingActivity loading = launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// the bundled stations are stored while the splash shows, in real time
		UserRun.waitFor(() -> LitePal.count(LiteRadio.class) == 40);
		// The virtual clock is moved 4 seconds so the delayed start of the next screen fires. The
		// stations are written in real time, which is why the wait comes first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		// Built from the intent the splash queued, so it gets exactly the extras the app passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.listView);
		// Rows fill in the background, so the text is read again only after the last expected
		// station appears.
		UserRun.waitFor(() -> shown(list).contains("中国之声"));
		String shown = shown(list);
		assertTrue(shown, shown.contains("本地电台"));
		assertTrue(shown, shown.contains("北京交通广播"));
		assertTrue(shown, shown.contains(main.getString(R.string.rank_radio)));
		assertTrue(shown, shown.contains("中国之声"));
	}

	@Test
	public void disagreeingClosesTheApp() {
		LoadingActivity loading = launch();
		Dialog consent = ShadowDialog.getLatestDialog();
		consent.findViewById(R.id.button1).performClick();
		assertTrue(loading.isFinishing());
		// A null next intent means nothing was started after the refusal.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Each row is inflated afresh with no convertView, so the text comes from the adapter's data
	 * and not from what is laid out.
	 */
	private static String shown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), texts);
		}
		return texts.toString();
	}

		/**
		 * Depth-first walk. Only TextView leaves add text, each followed by a newline, and Button
		 * labels count because Button extends TextView.
		 */
		private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
