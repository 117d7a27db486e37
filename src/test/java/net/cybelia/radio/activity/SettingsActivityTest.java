/*
 * Drives the settings screen the way a user reaches it, through MainActivity's My tab. It checks
 * the switches, the timer, the update check, the links, backups and the recordings cleanup.
 * openSettings repeats the whole path every time, so a second call shows what the first one
 * stored. Dialog steps go through choose() and ok(), which act on the latest dialog, and work that
 * ends in a toast is awaited with awaitToast. tearDown releases the player singleton between
 * tests.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	/** Opens MainActivity as LoadingActivity does, goes to the My tab and taps Settings. */
	private SettingsActivity openSettings() {
		// open() only records an Intent on the shadow application; the next line builds
		// MainActivity from that Intent, so the extras open() set reach it.
		MainActivity.open(Robolectric.buildActivity(Activity.class).get(), -1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btnMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.groupSettings).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		// The target is checked before building, so a row that opens the wrong screen fails here
		// with its class name.
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void choose(int position) {
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		// The id passed equals the position, which is enough for a dialog list click.
		items.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok() {
		// In every dialog these tests use, button2 is the confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
	}

	/** The file and database work runs on io threads; waits for the toast that reports it. */
	private static void awaitToast(String text) throws InterruptedException {
		// Polls for up to 100 × 50 ms = 5 s, running the main looper each pass so a toast posted
		// from io work gets shown.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private Intent opened(View row) {
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the Intent the row started, or null if the tap started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void switchesAreKeptAndEachRowDoesItsJob() {
		SettingsActivity settings = openSettings();
		// The version line is formatted with "1.0".
		assertEquals(settings.getString(R.string.app_version, "1.0"), ((TextView) settings.findViewById(R.id.textVersion)).getText().toString());
		CheckBox autoPlay = settings.findViewById(R.id.checkAutoPlay);
		CheckBox toPlayer = settings.findViewById(R.id.checkToPlayer);
		// The defaults are: auto-play off, go-to-player on.
		assertFalse(autoPlay.isChecked());
		assertTrue(toPlayer.isChecked());
		// Auto-play is switched through its row and go-to-player through the checkbox itself; both
		// ways must store the new value.
		settings.findViewById(R.id.groupAutoPlay).performClick();
		toPlayer.performClick();

		SettingsActivity again = openSettings();
		assertTrue(((CheckBox) again.findViewById(R.id.checkAutoPlay)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkToPlayer)).isChecked());

		again.findViewById(R.id.groupTiming).performClick();
		choose(2); // 30 minutes
		String shown = ((TextView) again.findViewById(R.id.textTiming)).getText().toString();
		// 30 minutes is 1800 s. The display may already have ticked, so either 30:00 or 29:ss is
		// accepted.
		assertTrue(shown, shown.matches("29:\\d\\d|30:00"));

		again.findViewById(R.id.groupCheckUpdate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(again.getString(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());

		// The notification row opens the system's notification settings for the app.
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened(again.findViewById(R.id.groupNotification)).getAction());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened(again.findViewById(R.id.groupAbout))).setup().get();
		assertEquals(again.getString(R.string.app_version, "1.0"), ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
		AdolescentModeActivity mode = Robolectric.buildActivity(AdolescentModeActivity.class, opened(again.findViewById(R.id.groupAdolescentMode))).setup().get();
		mode.findViewById(R.id.btnSwitch).performClick();
		assertEquals(again.getString(R.string.close_adolescent_mode), ((TextView) mode.findViewById(R.id.btnSwitch)).getText().toString());
		// Without an online config that allows it, the block-ads row stays hidden.
		assertEquals(View.GONE, again.findViewById(R.id.groupBlockAds).getVisibility());
	}

	@Test
	public void blockAdsShowsWhereTheOnlineParametersLetThisChannelHaveIt() {
		// The online_config preference is written before settings open, so the block-ads row
		// shows, and tapping it opens VipActivity.
		app.getSharedPreferences("online_config", 0).edit().putString("config", "{\"block_ads35\":\"none\",\"block_vip\":\"none\"}").commit();
		SettingsActivity settings = openSettings();
		assertEquals(VipActivity.class.getName(), opened(settings.findViewById(R.id.groupBlockAds)).getComponent().getClassName());
	}

	@Test
	public void backupsAreSavedRestoredOnceAndDeleted() throws Exception {
		for (int i = 0; i < 201; i++) { // more than one file of 200 rows
			new LocalRadio(1001 + i, null, "中国之声", "新闻", 10, LocalRadio.DATA_TYPE_FAVORITES).save();
		}
		// One play-record row (dataType 1) checks that restoring covers a second list type too.
		new LocalRadio(1002, null, "经济之声", "财经", 10, LocalRadio.DATA_TYPE_PLAY_RECORD).save();
		new VoiceTag("2026-12-15").save();
		new Voice("录音_新闻", "中国之声", "新闻", "/voice/a.amr", 5000, "2026-12-15").save();
		SettingsActivity settings = openSettings();
		View backups = settings.findViewById(R.id.groupBackups);

		backups.performClick();
		choose(0);
		ok();
		awaitToast(settings.getString(R.string.save_backups_success));
		File dir = settings.getExternalFilesDir("backups");
		// 201 favourites at 200 rows per file fill LocalRadio1 and LocalRadio2; the single Voice
		// goes to Voice1.
		assertTrue(new File(dir, "LocalRadio/LocalRadio2.json").exists());
		assertTrue(new File(dir, "Voice/Voice1.json").exists());

		// Only the favourites and the Voice rows are deleted; the play record and the tag stay,
		// which tests that restore does not duplicate rows that are still present.
		LitePal.deleteAll(LocalRadio.class, "dataType = ?", "0");
		LitePal.deleteAll(Voice.class);
		backups.performClick();
		choose(1);
		ok();
		awaitToast(settings.getString(R.string.restore_backups_success));
		assertEquals(201, LitePal.where("dataType = ?", "0").count(LocalRadio.class));
		// The surviving 1002 play record is still there exactly once after the restore.
		assertEquals(1, LitePal.where("radioId = ? AND dataType = ?", "1002", "1").count(LocalRadio.class));
		assertEquals(1, LitePal.count(VoiceTag.class));
		assertEquals(1, LitePal.where("path = ?", "/voice/a.amr").count(Voice.class));

		// a smaller table saved again leaves none of the earlier backup's pages
		LitePal.deleteAll(LocalRadio.class, "dataType = ?", "0");
		backups.performClick();
		choose(0);
		ok();
		awaitToast(settings.getString(R.string.save_backups_success));
		// One remaining row fits in LocalRadio1, and the earlier LocalRadio2 is gone.
		assertTrue(new File(dir, "LocalRadio/LocalRadio1.json").exists());
		assertFalse(new File(dir, "LocalRadio/LocalRadio2.json").exists());

		backups.performClick();
		choose(2);
		ok();
		awaitToast(settings.getString(R.string.delete_success));
		// Deleting backups removes the LocalRadio folder.
		assertFalse(new File(dir, "LocalRadio").exists());
	}

	@Test
	public void clearingRecordingsRemovesClipsAndTags() throws Exception {
		// A real clip file is created, so the test can see that clearing deletes the file as well
		// as the rows.
		File clip = new File(app.getExternalFilesDir("voice"), "a.amr");
		clip.createNewFile();
		new VoiceTag("2026-12-15").save();
		new Voice("录音_新闻", "中国之声", "新闻", clip.getPath(), 5000, "2026-12-15").save();
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.groupClearVoice).performClick();
		ok();
		awaitToast(settings.getString(R.string.delete_success));
		assertFalse(clip.exists());
		// The sum is 0 only when both the Voice and VoiceTag tables are empty.
		assertEquals(0, LitePal.count(Voice.class) + LitePal.count(VoiceTag.class));
	}
}
