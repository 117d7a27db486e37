/*
 * Checks the saved-stations screen for list type 0 and list type 1. It covers listing, playing a
 * row, deleting single rows by long press, and clearing a whole list. open() starts
 * RadioDataActivity with the DATA_TYPE extra and waits for its progress view to hide. Rows are
 * seeded through RadioDataUtils or saved directly. setUp clears the singleton so each test's
 * application gets a fresh instance, and tearDown releases the player, so no state passes from one
 * test to the next.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.RadioData;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RadioDataActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Playing a row in a test starts the XmPlayerManager singleton, so it is released after
		// every test.
		XmPlayerManager.release();
	}

	@Before
	public void setUp() {
		// the singleton keeps the first context it gets; each test has its own application
		RadioDataUtils.sInstance = null;
	}

	private RadioDataActivity open(int dataType) throws InterruptedException {
		Intent intent = new Intent(app, RadioDataActivity.class).putExtra(RadioDataActivity.DATA_TYPE, dataType);
		RadioDataActivity activity = Robolectric.buildActivity(RadioDataActivity.class, intent).setup().get();
		waitForLoad(activity);
		return activity;
	}

	private static void waitForLoad(RadioDataActivity activity) throws InterruptedException {
		// The progress view stays visible while the list loads; the loop polls for up to 100 × 20
		// ms.
		for (int i = 0; i < 100 && activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs anything posted just after the progress view was hidden, such as
		// filling the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFavouriteIsListedPlayedAndDeleted() throws Exception {
		RadioDataUtils.getInstance(app).addRadioData(new RadioData(1001, "", "Radio 1001", "News", 5, 0));
		// listed newest first, above it one that the server no longer has
		RadioData newer = new RadioData(999, "", "Radio 999", "Gone", 3, 0);
		// Moving updatedAt 60 later sorts this row first, so 999 sits at position 0 and 1001 at
		// position 1.
		newer.setUpdatedAt(newer.getUpdatedAt() + 60);
		newer.save();
		RadioDataActivity activity = open(0);
		ListView list = activity.findViewById(R.id.listView);
		// Both rows are listed, including 999, which is saved only locally.
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is 1001; tapping it plays that station, and PlayManager reports its id.
		list.performItemClick(null, 1, 1);
		assertEquals(1001, PlayManager.getPlayingRadioId(app));

		// A long press on row 0 opens a dialog; its button2 confirms the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// The deletion finishes after the click returns, so the test waits for the count to drop
		// instead of checking at once.
		UserRun.waitFor(() -> list.getAdapter().getCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// After the second deletion the list is empty: the hint shows, and the store holds no
		// type-0 rows.
		UserRun.waitFor(() -> activity.findViewById(R.id.textHint).getVisibility() == View.VISIBLE);
		assertTrue(RadioDataUtils.getInstance(app).getRadioByType(0).isEmpty());
	}

	@Test
	public void deletingAllOfOneListKeepsTheOther() throws Exception {
		RadioDataUtils.getInstance(app).addRadioData(new RadioData(1001, "", "Radio 1001", "News", 5, 0));
		RadioDataUtils.getInstance(app).addRadioData(new RadioData(1002, "", "Radio 1002", "Music", 3, 1));
		RadioDataActivity activity = open(1);
		// Clearing list type 1 must remove only its own rows; the type-0 favourite added above
		// survives.
		activity.findViewById(R.id.btnDeleteAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitForLoad(activity);
		assertTrue(RadioDataUtils.getInstance(app).getRadioByType(1).isEmpty());
		assertEquals(1, RadioDataUtils.getInstance(app).getRadioByType(0).size());
	}
}
