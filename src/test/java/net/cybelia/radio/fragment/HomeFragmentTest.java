/*
 * Checks the home tab list: which navigation buttons the online parameters show, the order of its
 * sections, that a tap plays a station and adds a play-record section, and that long presses
 * favour stations and delete records. The list is read through its adapter. rows() joins the text
 * of every row, position() finds the first row holding a given text as a whole line, and most
 * asserts compare index positions in that joined string. next() takes the next started intent and
 * checks its class without building the activity.
 */
package net.cybelia.radio.fragment;

import static net.cybelia.radio.UserRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.LocalProvinceRadioActivity;
import net.cybelia.radio.activity.LocalRadioActivity;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.activity.RankRadioActivity;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.LocationUtils;
import net.cybelia.radio.util.RadioDatabaseUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Rule
	public AppDriver driver = new AppDriver();

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Set once the app has started; every helper reads the list through it.
	 */
	private ListView mList;

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	@Test
	public void theHomeTabShowsItsSectionsPlaysAndKeepsFavouritesAndRecords() throws Exception {
		// the online parameters offer two of the four station types; the user's province is Guangdong
		driver.write("Config", "[{\"objectId\":\"c1\",\"key\":\"display_radio_type\","
				+ "\"value\":\"radio_type_local,radio_type_internet\"}]");
		LocationUtils.addRadioLocation("广东", "广州");
		// Every stream reports a one-hour length, so the tapped station keeps playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// the main screen is shown, and its mini-player cover spins while playing: a short vsync keeps frames apart
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));

		MainActivity main = UserRun.startApp();
		mList = main.findViewById(R.id.listView);
		// The rank section appearing marks the list as loaded.
		waitFor(() -> rows().contains(main.getString(R.string.rank_radio)));
		// Row 0 is the navigation row; only the local and internet buttons show, matching the two
		// types in the parameters.
		View navigation = mList.getAdapter().getView(0, null, mList);
		assertEquals(View.VISIBLE, navigation.findViewById(R.id.btnLocalRadio).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.btnCountryRadio).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.btnProvinceRadio).getVisibility());
		navigation.findViewById(R.id.btnLocalRadio).performClick();
		Intent local = next(LocalProvinceRadioActivity.class);
		// The local button passes province_code, expected to be 440000 for the location set above.
		assertEquals(440000, local.getLongExtra("province_code", 0));
		navigation.findViewById(R.id.btnInternetRadio).performClick();
		// The internet button opens RadioActivity with radio_type 3.
		assertEquals(3, next(RadioActivity.class).getIntExtra("radio_type", 0));

		String rows = rows();
		// Before anything plays there is no record section, 广州 comes before its station, no 北京 row
		// appears, and the rank section comes before 中国之声.
		assertFalse(rows, rows.contains(main.getString(R.string.play_record)));
		assertTrue(rows, rows.indexOf("广州") < rows.indexOf("广东新闻广播"));
		assertFalse(rows, rows.contains("北京"));
		assertTrue(rows, rows.indexOf(main.getString(R.string.rank_radio)) < rows.indexOf("中国之声"));

		// a tap plays the station and opens the player; the play record appears above
		shadowOf(mList).performItemClick(position("广东新闻广播"));
		// A tap plays station 1019, and the record section then appears above the 广州 section.
		waitFor(() -> rows().contains(main.getString(R.string.play_record)));
		assertTrue(XmPlayerManager.getInstance(mApp).isPlaying());
		assertEquals(1019, PlayManager.getPlayingRadioId(mApp));
		next(PlayerActivity.class);
		rows = rows();
		assertTrue(rows, rows.indexOf(main.getString(R.string.play_record)) < rows.indexOf("广州"));

		// a long press makes a listed station a favourite, and deletes a record
		longPress(position("中国之声"));
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		assertEquals(main.getString(R.string.favor) + "\n", UserRun.texts(items.getAdapter().getView(0, null, items)));
		shadowOf(items).performItemClick(0);
		assertTrue(RadioDatabaseUtils.isFavorites(1001));
		int title = position(main.getString(R.string.play_record));
		// The section title's more link opens LocalRadioActivity, and the row below the title is
		// the record itself.
		more(title, LocalRadioActivity.class);
		longPress(title + 1);
		// Confirming the delete removes the record section and leaves the type-1 list empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitFor(() -> !rows().contains(main.getString(R.string.play_record)));
		assertTrue(RadioDatabaseUtils.getRadioByType(1).isEmpty());

		// the other "more" links
		more(position("广州"), LocalProvinceRadioActivity.class);
		more(position(main.getString(R.string.rank_radio)), RankRadioActivity.class);
	}

	private String rows() {
		StringBuilder rows = new StringBuilder();
		// The null check lets rows() return an empty string before the adapter exists, so waitFor
		// can poll it from the start.
		for (int i = 0; mList.getAdapter() != null && i < mList.getAdapter().getCount(); i++) {
			rows.append(UserRun.texts(mList.getAdapter().getView(i, null, mList)));
		}
		return rows.toString();
	}

	private int position(String text) {
		for (int i = 0; i < mList.getAdapter().getCount(); i++) {
			// Matching text plus a newline finds a row where the text ends a line: searching 广东
			// would not hit a row reading 广东新闻广播.
			if (UserRun.texts(mList.getAdapter().getView(i, null, mList)).contains(text + "\n")) {
				return i;
			}
		}
		// Fails with the whole list text, which shows what was there.
		throw new AssertionError(text + " not in " + rows());
	}

	private void longPress(int position) {
		// The listener is called directly with a null view and the position as the id.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, position, position);
	}

	private Intent next(Class<?> opened) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void more(int title, Class<?> opens) {
		// The section title row is built from the adapter, and its textMore link is clicked.
		mList.getAdapter().getView(title, null, mList).findViewById(R.id.textMore).performClick();
		next(opens);
	}
}
