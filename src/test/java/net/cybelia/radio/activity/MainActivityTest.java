package net.cybelia.radio.activity;

import static net.cybelia.radio.activity.AppRun.idle;
import static net.cybelia.radio.activity.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppRun.releasePlayer();
		AppRun.streams(1001, 1005);
	}

	@After
	public void tearDown() {
		AppRun.releasePlayer();
	}

	@Test
	public void tabsBarLogoSearchAndMenu() {
		MainActivity main = AppRun.start(AppRun.launcher(-1));
		ViewPager pager = main.findViewById(R.id.bodyPager);
		RadioButton my = main.findViewById(R.id.btnMy);
		assertEquals(0, pager.getCurrentItem());
		my.performClick();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) main.findViewById(R.id.btnNavigation)).isChecked());
		assertFalse(my.isChecked());

		((RadioButton) main.findViewById(R.id.btnHome)).performClick();
		ListView home = main.findViewById(R.id.listView);
		home.setSelection(home.getCount() - 1);
		idle(100);
		assertTrue(home.getFirstVisiblePosition() > 0);
		main.findViewById(R.id.imageLogo).performClick();
		idle(100);
		assertEquals(0, home.getFirstVisiblePosition());

		main.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

		main.findViewById(R.id.btnMenu).performClick();
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		assertEquals(main.getString(R.string.like_app) + "\n" + main.getString(R.string.feedback) + "\n"
				+ main.getString(R.string.share_app) + "\n" + main.getString(R.string.about) + "\n", AppRun.rows(menu));
		shadowOf(menu).populateItems();
		shadowOf(menu).performItemClick(3);
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(popup.isShowing());
	}

	@Test
	public void aShortcutPlaysItsStationAndAutoPlayThenResumesTheLastOne() {
		AppRun.start(AppRun.launcher(1005));
		XmPlayerManager player = XmPlayerManager.getInstance(mApp);
		assertTrue(player.isPlaying());
		assertEquals(1005, PlayManager.getPlayingRadioId(mApp));
		assertEquals(PlayerActivity.class.getName(), next().getComponent().getClassName());

		// the next start, with the "auto play" setting on and no station asked for
		AppRun.releasePlayer();
		Configuration.getInstance(mApp).setAutoPlay(true);
		AppRun.start(AppRun.launcher(-1));
		player = XmPlayerManager.getInstance(mApp);
		assertTrue(player.isPlaying());
		assertEquals(1005, PlayManager.getPlayingRadioId(mApp));
	}

	@Test
	public void theMiniPlayerOpensTheRankWithNoHistoryElsePlaysOrPausesTheLastStation() {
		Configuration.getInstance(mApp).setToPlayer(false);
		MainActivity main = AppRun.start(AppRun.launcher(-1));
		main.findViewById(R.id.btnPlay).performClick();
		assertEquals(RankRadioActivity.class.getName(), next().getComponent().getClassName());

		ListView home = main.findViewById(R.id.listView);
		String rows = AppRun.rows(home);
		int position = 0;
		while (!AppRun.texts(home.getAdapter().getView(position, null, home), new StringBuilder()).toString().contains("中国之声")) {
			position++;
		}
		shadowOf(home).performItemClick(position);
		idle(500);
		XmPlayerManager player = XmPlayerManager.getInstance(mApp);
		assertTrue(rows, player.isPlaying());
		assertNotNull(RadioDatabaseUtils.getLastPlayRadio());

		main.findViewById(R.id.btnPlay).performClick();
		idle(100);
		assertFalse(player.isPlaying());
		main.findViewById(R.id.btnPlay).performClick();
		idle(100);
		assertTrue(player.isPlaying());
		assertEquals(1001, PlayManager.getPlayingRadioId(mApp));
	}
}
