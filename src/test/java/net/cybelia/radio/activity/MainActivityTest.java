/*
 * Exercises the main screen from a real cold start. startController sends the launcher intent to
 * LoadingActivity and accepts consent only if a new dialog appeared. It then advances the virtual
 * clock past the splash and builds MainActivity from the intent the splash queued. online writes
 * the preference holding the online parameters that several features read. The AppDriver rule's
 * write seeds the version records for the update test. Tests act through the menu popup, the share
 * grid, back presses and the home list. tearDown releases the player singleton, so playback from
 * one test does not carry into the next.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDatabaseUtils;
import net.cybelia.radio.util.TimingUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Shared Application: preferences and the queue of started activities both live on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		// After release, the next getInstance builds a new player; the exit test relies on that
		// change of identity.
		XmPlayerManager.release();
	}

	/** From the launcher through the consent dialog and the splash to the main screen. */
	private MainActivity start() {
		return startController().get();
	}

	private ActivityController<MainActivity> startController() {
		return startController(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private ActivityController<MainActivity> startController(Intent launch) {
		// Dialogs are counted before the launch so that only a dialog this launch showed is
		// treated as consent. On a second start within a test, consent is already given, and
		// clicking the latest dialog would hit an older one.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		// idle(0) runs the work already posted without moving the clock.
		idle(0);
		if (ShadowDialog.getShownDialogs().size() > dialogs) {
			ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		}
		// 4000 ms covers the splash delay, the same 4 seconds LoadingActivityTest waits.
		idle(4000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// One more second lets delayed start-up work on the main screen run before tests inspect
		// it.
		idle(1000);
		return main;
	}

	/** Online parameters as util/OnlineConfigAgent keeps them after a fetch. */
	private void online(String json) {
		// commit() is synchronous, so the values are readable as soon as this returns.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config", json).putLong("update_time", System.currentTimeMillis()).commit();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private GridView shareGrid(MainActivity main) throws InterruptedException {
		// Menu position 2 is Share, in the order the tabs test asserts: like, feedback, share,
		// about.
		menu(main, 2);
		DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_share");
		GridView grid = share.getDialog().findViewById(R.id.gridShare);
		UserRun.waitFor(() -> grid.getAdapter() != null);
		// populateItems lays out the children so that performItemClick has views to click.
		shadowOf(grid).populateItems();
		return grid;
	}

	private void menu(MainActivity main, int position) {
		main.findViewById(R.id.btnMenu).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		// 100 ms lets work posted by the click handlers run.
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
		// With checkActivities on, starting an intent that no registered activity resolves throws,
		// so the share must reach the registered activity.
		shadowOf(app).checkActivities(true);

		GridView grid = shareGrid(main);
		assertEquals(4, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		idle(100);
		assertEquals(main.getString(R.string.not_installed_weixin), ShadowToast.getTextOfLatestToast());

		// The grid is opened again through the menu for the second pick.
		shadowOf(shareGrid(main)).performItemClick(1);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		// The shared text must carry the app's download page address.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app-site.example/net.cybelia.radio.html"));
	}

	@Test
	public void likeAndFeedbackOpenTheMarketAndTheFeedbackPage() throws Exception {
		MainActivity main = start();
		// Position 0 opens the market page and position 1 opens BrowserActivity with a feedback
		// URL in extra_url.
		menu(main, 0);
		assertEquals("market://details?id=net.cybelia.radio", shadowOf(app).getNextStartedActivity().getDataString());
		menu(main, 1);
		Intent feedback = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), feedback.getComponent().getClassName());
		assertTrue(feedback.getStringExtra("extra_url").contains("feedback"));
	}

	@Test
	public void afterTwoDaysBackAsksForARatingOnceThenOffersTheExit() throws Exception {
		online("{\"block_ads35\":\"baidu\"}");
		MainActivity main = start();
		// Three days back is 3 × 24 × 3600 × 1000 = 259,200,000 ms, beyond the two days the test
		// name refers to.
		Configuration.getInstance(app).setStartAppVersionTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		main.onBackPressed();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.like_app_message), ((TextView) rating.findViewById(R.id.dialogMessage)).getText().toString());
		// button2 goes to the market and records the like for this version, so the next back press
		// shows the exit dialog instead.
		rating.findViewById(R.id.button2).performClick();
		assertEquals("market://details?id=net.cybelia.radio", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(Configuration.getInstance(app).getLikeAppOfVersion());
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_app), ((TextView) exit.findViewById(R.id.dialogMessage)).getText().toString());
	}

	@Test
	public void categoriesStayLockedUntilTheUserGoesToRateTheApp() throws Exception {
		online("{\"block_ads35\":\"baidu\"}");
		ActivityController<MainActivity> controller = startController();
		MainActivity main = controller.get();
		main.findViewById(R.id.btnNavigation).performClick();
		idle(100);
		GridView grid = main.findViewById(R.id.gridCategory);
		UserRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
		shadowOf(grid).populateItems();
		// Category 2 is locked, so the click shows the unlock prompt and starts nothing.
		shadowOf(grid).performItemClick(2);
		Dialog unlock = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.unlock_new_function_message), ((TextView) unlock.findViewById(R.id.dialogMessage)).getText().toString());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		unlock.findViewById(R.id.button2).performClick();
		assertEquals("market://details?id=net.cybelia.radio", shadowOf(app).getNextStartedActivity().getDataString());
		// pause then resume runs onResume after the visit to the market, and the same category
		// then opens RadioActivity.
		controller.pause().resume();
		shadowOf(grid).performItemClick(2);
		assertEquals(RadioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Plays the first station of the Home list, as a tap on it does. */
	private XmPlayerManager playFromHome(MainActivity main) throws Exception {
		// Every media source reports a duration of 3,600,000 ms, one hour, so the shadow player
		// can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ListView list = main.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		shadowOf(list).populateItems();
		// Rows that are not a Radio, such as headings, are skipped; only the first station is
		// clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Radio) {
				shadowOf(list).performItemClick(i);
				break;
			}
		}
		XmPlayerManager player = XmPlayerManager.getInstance(app);
		UserRun.waitFor(player::isPlaying);
		return player;
	}

	@Test
	public void exitStopsAndReleasesThePlayerAndResetsTheTimer() throws Exception {
		MainActivity main = start();
		XmPlayerManager player = playFromHome(main);
		// The timer is set a minute ahead so that its reset to 0 on exit can be observed.
		TimingUtils.setTimingTime(System.currentTimeMillis() + 60000);
		main.onBackPressed();
		// In the exit dialog, button3 exits, button1 cancels and button2 leaves with the radio
		// playing, as the next test shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertFalse(player.isPlaying());
		// A different instance proves the singleton was released, not merely paused.
		assertFalse(player == XmPlayerManager.getInstance(app));
		assertEquals(0, TimingUtils.getTimingTime());
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelStaysAndBackgroundPlayLeavesTheRadioPlaying() throws Exception {
		MainActivity main = start();
		XmPlayerManager player = playFromHome(main);
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertTrue(main.isFinishing());
		assertTrue(player.isPlaying());
	}

	@Test
	public void aNewerVersionIsOfferedAtStartUnlessTheOnlineVersionIsNotNewer() throws Exception {
		// One version record, with versionCode 2 and versionName 2.0.
		driver.write("AppVersion", "[{\"objectId\":\"v2\",\"versionCode\":2,\"versionName\":\"2.0\","
				+ "\"updateLog\":\"新\",\"apkUrl\":\"http://download.radio.example/radio-2.0.apk\"}]");
		// With app_version_code 1 no offer appears, and with it absent the 2.0 offer is shown,
		// matching the test name.
		online("{\"app_version_code\":\"1\"}");
		start();
		// Half a second gives the check time to run before the absence of a dialog is asserted.
		idle(500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		online("{}");
		start();
		UserRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("2.0"));
	}

	@Test
	public void theAdolescentPromptShowsOnceAndOpensTheModeThatBlocksMarkedStationsAndCategories() throws Exception {
		MainActivity main = start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.adolescent_mode_instructions), ((TextView) prompt.findViewById(R.id.dialogMessage)).getText().toString());
		prompt.findViewById(R.id.button2).performClick();
		AdolescentModeActivity mode = Robolectric.buildActivity(AdolescentModeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		mode.findViewById(R.id.btnSwitch).performClick();
		assertEquals(mode.getString(R.string.close_adolescent_mode), ((TextView) mode.findViewById(R.id.btnSwitch)).getText().toString());

		// Forced-like is switched off before the restart. The dialog count must then stay the
		// same, so the prompt does not show twice.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Configuration.getInstance(app).setForceLikeApp(false);
		main = start();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		ListView list = main.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		shadowOf(list).populateItems();
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof Radio)) {
			row++;
		}
		// filter_radio holds the station's id followed by "y", so an id of 1001 is written
		// "1001y"; filter_radio_category is "1y".
		online("{\"filter_radio\":\"" + ((Radio) list.getAdapter().getItem(row)).getDataId() + "y\",\"filter_radio_category\":\"1y\"}");
		shadowOf(list).performItemClick(row);
		// With the mode on, the marked station fails to play and shows a failure toast.
		assertEquals(main.getString(R.string.play_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(XmPlayerManager.getInstance(app).isPlaying());

		main.findViewById(R.id.btnNavigation).performClick();
		GridView grid = main.findViewById(R.id.gridCategory);
		UserRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
		shadowOf(grid).populateItems();
		// The marked category shows the open failure toast and starts nothing.
		shadowOf(grid).performItemClick(2);
		assertEquals(main.getString(R.string.open_failure), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theTabsAndTheBarSwitchTogetherTheLogoScrollsUpAndSearchAndTheMenuOpen() throws Exception {
		// visible() attaches the window, which the pager and the list scroll positions need.
		MainActivity main = startController().visible().get();
		ViewPager pager = main.findViewById(R.id.bodyPager);
		RadioButton my = main.findViewById(R.id.btnMy);
		assertEquals(0, pager.getCurrentItem());
		// The My tab maps to page 3. Setting page 1 directly must check Navigation, so tabs and
		// pager stay in step both ways.
		my.performClick();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) main.findViewById(R.id.btnNavigation)).isChecked());
		assertFalse(my.isChecked());

		main.findViewById(R.id.btnHome).performClick();
		ListView home = main.findViewById(R.id.listView);
		UserRun.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 8);
		// Jumping to the last row makes the first visible position positive, and the logo tap must
		// bring it back to 0.
		home.setSelection(home.getCount() - 1);
		idle(100);
		assertTrue(home.getFirstVisiblePosition() > 0);
		main.findViewById(R.id.imageLogo).performClick();
		idle(100);
		assertEquals(0, home.getFirstVisiblePosition());

		main.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.btnMenu).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			items.append(UserRun.texts(menu.getAdapter().getView(i, null, menu)));
		}
		// The expected text is the four labels in order, each followed by a newline.
		assertEquals(main.getString(R.string.like_app) + "\n" + main.getString(R.string.feedback) + "\n" + main.getString(R.string.share_app)
				+ "\n" + main.getString(R.string.about) + "\n", items.toString());
		// Position 3 is About; picking it must also dismiss the popup.
		shadowOf(menu).performItemClick(3);
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(popup.isShowing());
	}

	@Test
	public void aShortcutStartPlaysItsStationAndWithAutoPlayAStartPlaysTheLastOne() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// the station shortcut PlayerActivity makes opens LoadingActivity with the station's id
		startController(new Intent(app, LoadingActivity.class).putExtra("extra_radio_id", 1005L));
		// Waits for the last-played record as well as playback, since the second half depends on
		// that record.
		UserRun.waitFor(() -> XmPlayerManager.getInstance(app).isPlaying() && RadioDatabaseUtils.getLastPlayRadio() != null);
		assertEquals(1005, PlayManager.getPlayingRadioId(app));
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The player is released first so that playback after the next start can only come from
		// auto play.
		XmPlayerManager.release();
		Configuration.getInstance(app).setAutoPlay(true);
		start();
		UserRun.waitFor(() -> XmPlayerManager.getInstance(app).isPlaying());
		assertEquals(1005, PlayManager.getPlayingRadioId(app));
	}

	@Test
	public void theMiniPlayerOpensTheRankWithNoLastStationElsePlaysOrPausesIt() throws Exception {
		Configuration.getInstance(app).setToPlayer(false);
		MainActivity main = start();
		// No station has been played yet, so the mini player opens the rank list.
		main.findViewById(R.id.btnPlay).performClick();
		assertEquals(RankRadioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		XmPlayerManager player = playFromHome(main);
		UserRun.waitFor(() -> main.findViewById(R.id.btnPlay).getTag() != null);
		long played = PlayManager.getPlayingRadioId(app);
		main.findViewById(R.id.btnPlay).performClick();
		assertFalse(player.isPlaying());
		main.findViewById(R.id.btnPlay).performClick();
		assertTrue(player.isPlaying());
		// Pause then play resumes the same station, not a new one.
		assertEquals(played, PlayManager.getPlayingRadioId(app));
	}

	@Test
	public void nightModeChosenOnTheMyTabIsKeptAndAppliedAtTheNextStart() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.btnMy).performClick();
		main.findViewById(R.id.groupNightMode).performClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		shadowOf(options).populateItems();
		// Option 2 followed by button2 selects night mode, and the app restarts through
		// LoadingActivity.
		shadowOf(options).performItemClick(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The default is reset and app.onCreate runs again to show that the stored choice is
		// reapplied. The default is static, so it is reset again afterwards to keep it out of
		// other tests.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		app.onCreate();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	@Test
	public void recommendedAppsListTheOwnAppsAndATapOpensItsPage() throws Exception {
		online("{\"block_ads35\":\"baidu\"}");
		MainActivity main = start();
		main.findViewById(R.id.btnMy).performClick();
		main.findViewById(R.id.groupRecommend).performClick();
		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = apps.findViewById(R.id.listApps);
		UserRun.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// Exactly one app is listed, and tapping it opens BrowserActivity on that app's page
		// address.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("电台", ((TextView) list.getChildAt(0).findViewById(R.id.textName)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app-site.example/net.cybelia.radio.html", page.getStringExtra("extra_url"));
	}
}
