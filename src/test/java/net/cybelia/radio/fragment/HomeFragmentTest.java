package net.cybelia.radio.fragment;

import static net.cybelia.radio.activity.AppRun.idle;
import static net.cybelia.radio.activity.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.AppRun;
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
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Rule
	public TemporaryFolder mTables = new TemporaryFolder();

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ListView mList;

	@After
	public void tearDown() {
		System.clearProperty("bmob.tables.dir");
		AppRun.releasePlayer();
	}

	@Test
	public void theHomeTabShowsItsSectionsPlaysAndKeepsFavouritesAndRecords() throws Exception {
		// the online parameters offer two of the four station types; the user's province is Guangdong
		for (File table : new File("stubs/bmob-tables").listFiles()) {
			Files.copy(table.toPath(), new File(mTables.getRoot(), table.getName()).toPath());
		}
		Files.write(new File(mTables.getRoot(), "Config.json").toPath(), ("[{\"objectId\":\"c1\",\"key\":\"display_radio_type\","
				+ "\"value\":\"radio_type_local,radio_type_internet\"}]").getBytes("UTF-8"));
		System.setProperty("bmob.tables.dir", mTables.getRoot().getPath());
		LocationUtils.addRadioLocation("广东", "广州");
		AppRun.releasePlayer();
		AppRun.streams(1019);

		MainActivity main = AppRun.start(AppRun.launcher(-1));
		mList = main.findViewById(R.id.listView);
		View navigation = mList.getAdapter().getView(0, null, mList);
		assertEquals(View.VISIBLE, navigation.findViewById(R.id.btnLocalRadio).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.btnCountryRadio).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.btnProvinceRadio).getVisibility());
		navigation.findViewById(R.id.btnLocalRadio).performClick();
		Intent local = next();
		assertEquals(LocalProvinceRadioActivity.class.getName(), local.getComponent().getClassName());
		assertEquals(440000, local.getLongExtra("province_code", 0));
		navigation.findViewById(R.id.btnInternetRadio).performClick();
		Intent internet = next();
		assertEquals(RadioActivity.class.getName(), internet.getComponent().getClassName());
		assertEquals(3, internet.getIntExtra("radio_type", 0));

		String rows = AppRun.rows(mList);
		assertFalse(rows, rows.contains(main.getString(R.string.play_record)));
		assertTrue(rows, rows.indexOf("广州") < rows.indexOf("广东新闻广播"));
		assertFalse(rows, rows.contains("北京"));
		assertTrue(rows, rows.indexOf(main.getString(R.string.rank_radio)) < rows.indexOf("中国之声"));

		// a tap plays the station and opens the player; the play record appears above
		shadowOf(mList).performItemClick(position("广东新闻广播"));
		idle(500);
		assertTrue(XmPlayerManager.getInstance(mApp).isPlaying());
		assertEquals(1019, PlayManager.getPlayingRadioId(mApp));
		assertEquals(PlayerActivity.class.getName(), next().getComponent().getClassName());
		rows = AppRun.rows(mList);
		assertTrue(rows, rows.indexOf(main.getString(R.string.play_record)) < rows.indexOf("广州"));

		// long press: a listed station is made a favourite, a record is deleted
		longPress(position("中国之声"));
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		assertEquals(main.getString(R.string.favor) + "\n", AppRun.rows(items));
		shadowOf(items).performItemClick(0);
		assertTrue(RadioDatabaseUtils.isFavorites(1001));
		int record = position(main.getString(R.string.play_record)) + 1;
		more(position(main.getString(R.string.play_record)), LocalRadioActivity.class);
		longPress(record);
		Dialog delete = ShadowDialog.getLatestDialog();
		delete.findViewById(R.id.button2).performClick();
		idle(500);
		assertTrue(RadioDatabaseUtils.getRadioByType(1).isEmpty());
		assertFalse(AppRun.rows(mList).contains(main.getString(R.string.play_record)));

		// the "more" links
		more(position("广州"), LocalProvinceRadioActivity.class);
		more(position(main.getString(R.string.rank_radio)), RankRadioActivity.class);
	}

	private int position(String text) {
		for (int i = 0; i < mList.getAdapter().getCount(); i++) {
			View row = mList.getAdapter().getView(i, null, mList);
			if (AppRun.texts(row, new StringBuilder()).toString().contains(text + "\n")) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + AppRun.rows(mList));
	}

	private void longPress(int position) {
		mList.setSelection(position);
		idle(100);
		View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
		mList.getOnItemLongClickListener().onItemLongClick(mList, row, position, position);
	}

	private void more(int title, Class<?> opens) {
		mList.getAdapter().getView(title, null, mList).findViewById(R.id.textMore).performClick();
		assertEquals(opens.getName(), next().getComponent().getClassName());
	}
}
