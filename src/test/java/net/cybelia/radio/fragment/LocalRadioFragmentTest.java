/*
 * Checks the favourites and play-record lists. Two stations are favoured and one is played from
 * home. The Favourites tab then lists them newest first, plays on tap and deletes on long press,
 * and the My tab's two entries open LocalRadioActivity lists whose right button deletes all rows.
 * Records deleted straight in the database are noticed only after PlayManager.updateLocalRadio
 * reloads them, which hides the delete-all button. later() keeps stored rows apart in time so the
 * newest-first order is fixed, and favour() calls it before each favourite.
 */
package net.cybelia.radio.fragment;

import static net.cybelia.radio.UserRun.names;
import static net.cybelia.radio.UserRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.LocalRadioActivity;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDatabaseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalRadioFragmentTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	@Test
	public void favouritesAndRecordsAreListedPlayedAndDeletedOneOrAll() {
		// Every stream reports a one-hour length, so played stations keep playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// the main screen is shown, and its mini-player cover spins while playing: a short vsync keeps frames apart
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		MainActivity main = UserRun.startApp();
		ListView home = main.findViewById(R.id.listView);
		// Waits until the home list has loaded the station to be favoured.
		waitFor(() -> names(home).contains("经济之声"));
		favour(home, "经济之声");
		// 中国之声 is favoured after 经济之声, so it is the newest favourite.
		favour(home, "中国之声");
		UserRun.tap(home, "经济之声");
		waitFor(() -> RadioDatabaseUtils.getPlayRecord().size() == 1);
		// The player intent from this play is discarded, so later checks of started activities see
		// the next one.
		shadowOf(mApp).getNextStartedActivity();

		// the Favourites tab, newest first: a tap plays, a long press deletes one
		main.findViewById(R.id.btnFavorites).performClick();
		ListView favourites = null;
		// Takes the list of the LocalRadioFragment that the Favourites tab shows.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LocalRadioFragment) {
				favourites = fragment.getView().findViewById(R.id.listView);
			}
		}
		// Copied into an effectively final local, so the lambdas below can use it.
		ListView list = favourites;
		waitFor(() -> list.getAdapter() != null && "中国之声\n经济之声\n".equals(names(list)));
		// Waiting here makes the record from the coming play newer than the one for 经济之声.
		later();
		shadowOf(list).performItemClick(0);
		// Playing 中国之声 (1001) adds a second record.
		waitFor(() -> PlayManager.getPlayingRadioId(mApp) == 1001 && RadioDatabaseUtils.getPlayRecord().size() == 2);
		assertTrue(XmPlayerManager.getInstance(mApp).isPlaying());
		assertEquals(PlayerActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// A long press on the top row, confirmed, deletes 中国之声 from both the list and the table.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals("经济之声\n", names(list));
		assertEquals(1, RadioDatabaseUtils.getFavorites().size());

		// the My tab's entries open the two lists; the right button deletes all of one
		main.findViewById(R.id.btnMy).performClick();
		main.findViewById(R.id.groupPlayRecord).performClick();
		LocalRadioActivity records = UserRun.next(LocalRadioActivity.class);
		assertEquals(main.getString(R.string.play_record), ((TextView) records.findViewById(R.id.textTitle)).getText());
		ListView played = records.findViewById(R.id.listView);
		// Play records are newest first as well, so 中国之声 leads.
		waitFor(() -> played.getAdapter() != null && "中国之声\n经济之声\n".equals(names(played)));

		main.findViewById(R.id.groupFavorites).performClick();
		LocalRadioActivity favoured = UserRun.next(LocalRadioActivity.class);
		assertEquals(main.getString(R.string.my_favorites), ((TextView) favoured.findViewById(R.id.textTitle)).getText());
		View deleteAll = favoured.findViewById(R.id.btnRight);
		// The delete-all button shows only once the list has loaded its rows.
		waitFor(() -> deleteAll.getVisibility() == View.VISIBLE);
		deleteAll.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// Deleting all favourites hides the button, shows no_data and leaves both play records.
		assertTrue(RadioDatabaseUtils.getFavorites().isEmpty());
		assertEquals(View.GONE, deleteAll.getVisibility());
		assertEquals(main.getString(R.string.no_data), ((TextView) favoured.findViewById(R.id.textHint)).getText());
		assertEquals(2, RadioDatabaseUtils.getPlayRecord().size());

		// the records deleted elsewhere: the reload finds none and the delete-all button goes
		View deleteRecords = records.findViewById(R.id.btnRight);
		assertEquals(View.VISIBLE, deleteRecords.getVisibility());
		// Deletes the records with -1 and the record type, without going through the screen; the
		// reload through updateLocalRadio is what the open records list must react to.
		RadioDatabaseUtils.deleteRadio(-1, LocalRadio.DATA_TYPE_PLAY_RECORD);
		PlayManager.updateLocalRadio(mApp, LocalRadio.DATA_TYPE_PLAY_RECORD);
		waitFor(() -> deleteRecords.getVisibility() == View.GONE);
	}

	/** A while later, so that each list's newest row is the one stored last. */
	private static void later() {
		// A second of looper time and a short real sleep both pass, so rows stored before and
		// after differ in time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			// An interrupt becomes an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	private static void favour(ListView home, String name) {
		later();
		int position = 0;
		// Scans from the top for the row whose text starts with the station name followed by a
		// newline.
		while (!UserRun.texts(home.getAdapter().getView(position, null, home)).startsWith(name + "\n")) {
			position++;
		}
		home.getOnItemLongClickListener().onItemLongClick(home, null, position, position);
		// The first dialog item is the favourite action.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems)).performItemClick(0);
	}
}
