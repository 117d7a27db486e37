package net.cybelia.radio.fragment;

import static net.cybelia.radio.activity.AppRun.idle;
import static net.cybelia.radio.activity.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.AppRun;
import net.cybelia.radio.activity.LocalRadioActivity;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDatabaseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalRadioFragmentTest {

	@After
	public void tearDown() {
		AppRun.releasePlayer();
	}

	@Test
	public void favouritesAndRecordsAreListedPlayedAndDeletedOneOrAll() {
		AppRun.releasePlayer();
		AppRun.streams(1001, 1002);
		MainActivity main = AppRun.start(AppRun.launcher(-1));
		ListView home = main.findViewById(R.id.listView);
		favour(home, "经济之声");
		favour(home, "中国之声");
		shadowOf(home).performItemClick(row(home, "经济之声"));
		idle(500);
		next();

		// the Favourites tab, newest first: a tap plays, a long press deletes one
		main.findViewById(R.id.btnFavorites).performClick();
		idle(500);
		ListView favourites = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LocalRadioFragment) {
				favourites = fragment.getView().findViewById(R.id.listView);
			}
		}
		assertTrue(AppRun.rows(favourites), AppRun.rows(favourites).matches("(?s)中国之声\n.*经济之声\n.*"));
		shadowOf(favourites).performItemClick(0);
		idle(500);
		assertEquals(1001, PlayManager.getPlayingRadioId(RuntimeEnvironment.getApplication()));
		assertTrue(XmPlayerManager.getInstance(RuntimeEnvironment.getApplication()).isPlaying());
		assertEquals(PlayerActivity.class.getName(), next().getComponent().getClassName());
		favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle(500);
		assertEquals(1, RadioDatabaseUtils.getFavorites().size());
		assertTrue(AppRun.rows(favourites), AppRun.rows(favourites).startsWith("经济之声\n"));

		// the My tab's entries open the two lists; the right button deletes all of one
		main.findViewById(R.id.btnMy).performClick();
		main.findViewById(R.id.groupPlayRecord).performClick();
		LocalRadioActivity records = AppRun.build(LocalRadioActivity.class, next());
		assertEquals(main.getString(R.string.play_record), ((TextView) records.findViewById(R.id.textTitle)).getText());
		String played = AppRun.rows((ListView) records.findViewById(R.id.listView));
		assertTrue(played, played.matches("(?s)中国之声\n.*经济之声\n.*"));

		main.findViewById(R.id.groupFavorites).performClick();
		LocalRadioActivity favoured = AppRun.build(LocalRadioActivity.class, next());
		assertEquals(main.getString(R.string.my_favorites), ((TextView) favoured.findViewById(R.id.textTitle)).getText());
		View deleteAll = favoured.findViewById(R.id.btnRight);
		assertEquals(View.VISIBLE, deleteAll.getVisibility());
		deleteAll.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle(500);
		assertTrue(RadioDatabaseUtils.getFavorites().isEmpty());
		assertEquals(View.GONE, deleteAll.getVisibility());
		assertEquals(main.getString(R.string.no_data), ((TextView) favoured.findViewById(R.id.textHint)).getText());
		assertEquals(2, RadioDatabaseUtils.getPlayRecord().size());
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRun.texts(list.getAdapter().getView(i, null, list), new StringBuilder()).toString().startsWith(name + "\n")) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + AppRun.rows(list));
	}

	private static void favour(ListView home, String name) {
		int position = row(home, name);
		home.getOnItemLongClickListener().onItemLongClick(home, null, position, position);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems)).performItemClick(0);
		idle(100);
	}
}
