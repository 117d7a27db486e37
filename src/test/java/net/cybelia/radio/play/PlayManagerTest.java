/*
 * Two Robolectric tests play stations from the internet-radio list through the Ximalaya player
 * singleton and check the player screen, the playing id and the saved play records. The first test
 * taps one station twice, then a second station, then uses the row's own play button. The second
 * test serves a Config table through the Bmob stub's folder property, so some stations are
 * refused. tearDown releases the player and clears that property, so neither leaks into the next
 * test.
 */
package net.cybelia.radio.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.util.RadioDatabaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {

	@Rule
	public TemporaryFolder mTables = new TemporaryFolder();

	@After
	public void tearDown() {
		// The player is a singleton; unless it is released, its playing state would carry into the
		// next test.
		XmPlayerManager.release();
		// The Bmob stub reads this property on every table read, so clearing it sends later tests
		// back to the default tables folder.
		System.clearProperty("bmob.tables.dir");
	}

	@Test
	public void tappingAStationPlaysItOpensThePlayerAndKeepsTheRecord() {
		// This gives the shadow MediaPlayer a one-hour duration and a 100 ms preparation delay for
		// this stream, so preparing that source succeeds and playback can advance.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.radio.example/live/1033/64.aac"),
				new ShadowMediaPlayer.MediaInfo(3600000, 100));
		ListView list = UserRun.stationList(R.id.btnInternetRadio, 1029);
		UserRun.tap(list, "怀旧金曲电台");
		PlayerActivity player = UserRun.next(PlayerActivity.class);
		assertEquals(1029, player.getRadio().getDataId());
		XmPlayerManager manager = XmPlayerManager.getInstance(player);
		UserRun.waitFor(manager::isPlaying);
		assertEquals(1029, PlayManager.getPlayingRadioId(player));
		UserRun.waitFor(() -> RadioDatabaseUtils.getLastPlayRadio() != null);
		assertEquals(1029, RadioDatabaseUtils.getLastPlayRadio().getRadioId());

		// the station on air again: it plays on, not from the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		UserRun.tap(list, "怀旧金曲电台");
		assertEquals(1029, UserRun.next(PlayerActivity.class).getRadio().getDataId());
		assertTrue(manager.isPlaying());
		assertTrue(manager.getPlayCurrPositon() >= 5000);

		UserRun.tap(list, "有声小说电台");
		assertEquals(1033, UserRun.next(PlayerActivity.class).getRadio().getDataId());
		UserRun.waitFor(() -> PlayManager.getPlayingRadioId(player) == 1033 && manager.isPlaying());
		UserRun.waitFor(() -> RadioDatabaseUtils.getLastPlayRadio().getRadioId() == 1033);
		// One record per station played, 1029 and then 1033; tapping 1029 a second time added no
		// record.
		assertEquals(2, RadioDatabaseUtils.getPlayRecord().size());
		assertEquals(1, LitePal.where("dataType = ?", "2").count(LocalRadio.class));

		// the row's own play button pauses and resumes the station on air, with no player
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(UserRun.texts(row).startsWith("有声小说电台\n"));
		row.findViewById(R.id.imagePlayOrPause).performClick();
		assertFalse(manager.isPlaying());
		row.findViewById(R.id.imagePlayOrPause).performClick();
		assertTrue(manager.isPlaying());
		// Neither press of the row's button opened a screen; it only toggled playback.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aBlockedStationIsRefusedAndAMarkedOneOnlyInAdolescentMode() throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(mTables.getRoot(), "Config.json"))) {
			// The filter lists 1029 bare and 1033 with a trailing y. The checks below show that
			// 1029 is always refused and that 1033 is refused only while adolescent mode is on.
			out.write("[{\"objectId\":\"c1\",\"key\":\"filter_radio\",\"value\":\"1029,1033y\"}]".getBytes("UTF-8"));
		}
		// Points the Bmob stub at the temporary folder, so Config.json is read from there.
		System.setProperty("bmob.tables.dir", mTables.getRoot().getPath());
		ListView list = UserRun.stationList(R.id.btnInternetRadio, 1029);
		UserRun.tap(list, "怀旧金曲电台");
		assertEquals("无法播放", ShadowToast.getTextOfLatestToast());
		Configuration.getInstance(list.getContext()).setAdolescentMode(true);
		UserRun.tap(list, "有声小说电台");
		// Each refusal shows one toast, so two taps give two toasts, and no player screen opens.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(XmPlayerManager.getInstance(list.getContext()).isPlaying());
		// neither refused station is recorded (an earlier test's late save may still land here)
		assertEquals(0, LitePal.where("radioId = ? or radioId = ?", "1029", "1033").count(LocalRadio.class));

		// Once adolescent mode is off, the marked station plays normally, which confirms that the
		// mode alone caused the second refusal.
		Configuration.getInstance(list.getContext()).setAdolescentMode(false);
		UserRun.tap(list, "有声小说电台");
		assertEquals(1033, UserRun.next(PlayerActivity.class).getRadio().getDataId());
	}
}
