/*
 * Covers PlayerActivity reached from a station list through UserRun. Tapping a station must open
 * the player, show the station and drive the shared XmPlayerManager. Long-press options and the
 * player's favour toggle must change the same favourites store. The shortcut button must pin a
 * launcher shortcut that reopens the app on that station. covers() registers a Glide loader that
 * answers every image address with the launcher icon from the source tree, so covers load without
 * a network. tearDown releases the player singleton after each test.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.util.ToolUtil;
import net.cybelia.radio.util.RadioDatabaseUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	@Test
	public void thePlayerShowsTheStationAndItsControlsDriveThePlayer() {
		ListView list = UserRun.stationList(R.id.btnCountryRadio, 1001);
		UserRun.tap(list, "中国之声");
		PlayerActivity player = UserRun.next(PlayerActivity.class);
		XmPlayerManager manager = XmPlayerManager.getInstance(player);
		UserRun.waitFor(manager::isPlaying);
		assertEquals("中国之声", ((TextView) player.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("中国之声", ((TextView) player.findViewById(R.id.textRadioName)).getText().toString());
		assertNotNull(((ImageView) player.findViewById(R.id.imageCover)).getDrawable());
		// a live stream: no seeking by the bar
		assertFalse(player.findViewById(R.id.seekControlBar).isEnabled());

		// Twenty virtual seconds let the position advance and the once-a-second progress reports
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		int position = manager.getPlayCurrPositon();
		String current = ((TextView) player.findViewById(R.id.textCurrentTime)).getText().toString();
		// the time shown is the position at the last report, made each second
		assertTrue(current, current.equals(ToolUtil.formatTime(position)) || current.equals(ToolUtil.formatTime(position - 1000)));
		assertEquals("01:00:00", ((TextView) player.findViewById(R.id.textDuration)).getText().toString());
		player.findViewById(R.id.btnForward).performClick();
		UserRun.idle();
		// Forward adds 15,000 ms, and backward takes the position back to where it was.
		assertEquals(position + 15000, manager.getPlayCurrPositon());
		player.findViewById(R.id.btnBackward).performClick();
		UserRun.idle();
		assertEquals(position, manager.getPlayCurrPositon());
		player.findViewById(R.id.btnNextSound).performClick();
		// Next then previous returns to the same station, which must still be playing.
		player.findViewById(R.id.btnPreSound).performClick();
		UserRun.idle();
		assertTrue(manager.isPlaying());

		player.findViewById(R.id.btnPlayOrPause).performClick();
		UserRun.idle();
		assertFalse(manager.isPlaying());
		player.findViewById(R.id.btnPlayOrPause).performClick();
		UserRun.waitFor(manager::isPlaying);

		player.findViewById(R.id.btnListenBack).performClick();
		Intent schedule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		// The schedule screen gets the Radio as a parcelable extra carrying data id 1001.
		assertEquals(1001, ((Radio) schedule.getParcelableExtra("radio")).getDataId());
	}

	/** Long-presses the station and picks the one option the dialog offers; gives that option. */
	private static String favourOption(ListView list, String name) {
		UserRun.longPress(list, name);
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		String option = UserRun.texts(options.getAdapter().getView(0, null, options));
		// performItemClick(null, 0, 0) calls the item listener directly, without needing laid-out
		// children.
		options.performItemClick(null, 0, 0);
		UserRun.idle();
		// The option text followed by the toast; the assertions below expect the option text to
		// end with a newline.
		return option + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aStationIsFavouredAndUnfavouredByALongPressAndInThePlayer() {
		ListView list = UserRun.stationList(R.id.btnCountryRadio, 1001);

		// The dialog's single option toggles: the first call favours the station and the second
		// call unfavours it.
		assertEquals("收藏\n收藏成功", favourOption(list, "中国之声"));
		assertTrue(RadioDatabaseUtils.isFavorites(1001));
		assertEquals("取消收藏\n已取消收藏", favourOption(list, "中国之声"));
		assertFalse(RadioDatabaseUtils.isFavorites(1001));

		UserRun.tap(list, "中国之声");
		PlayerActivity player = UserRun.next(PlayerActivity.class);
		CompoundButton favour = player.findViewById(R.id.btnFavorRadio);
		assertFalse(favour.isChecked());
		// The player's toggle writes to the same store as the long-press option.
		favour.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(favour.isChecked());
		assertTrue(RadioDatabaseUtils.isFavorites(1001));
		favour.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(favour.isChecked());
		assertFalse(RadioDatabaseUtils.isFavorites(1001));
	}

	/** The image server: every cover address answers with the same picture. */
	private static void covers() {
		// Every GlideUrl is loaded as an InputStream through this factory for the rest of the
		// process.
		Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
				return (url, width, height) -> new DataFetcher<InputStream>() {
					@Override
					public InputStream loadData(Priority priority) throws Exception {
						// The path is relative to the process working directory.
						return new FileInputStream("src/main/res/mipmap/ic_launcher.png");
					}

					@Override
					public void cleanup() {
					}

					@Override
					public String getId() {
						// Each address keeps its own id, so cache entries stay per address even
						// though the image is the same.
						return url.toString();
					}

					@Override
					public void cancel() {
					}
				};
			}

			@Override
			public void teardown() {
			}
		});
	}

	@Test
	public void theShortcutButtonWarnsUntilToldNotToAndPinsAShortcutThatStartsTheStation() {
		covers();
		UserRun.tap(UserRun.stationList(R.id.btnCountryRadio, 1001), "中国之声");
		PlayerActivity player = UserRun.next(PlayerActivity.class);

		player.findViewById(R.id.btnRadioShortcut).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		// "No longer warn" is checked before confirming, so the second press below must show no
		// dialog.
		warning.findViewById(R.id.checkNoLongerWarn).performClick();
		warning.findViewById(R.id.button1).performClick();
		ShortcutManager shortcuts = player.getSystemService(ShortcutManager.class);
		UserRun.waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
		ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
		assertEquals("中国之声", shortcut.getShortLabel().toString());
		// MainActivityTest starts the app with this intent: it plays the station
		assertEquals(LoadingActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
		assertEquals(1001, shortcut.getIntent().getLongExtra("extra_radio_id", -1));

		// An unchanged dialog count proves that no warning appeared.
		int dialogs = ShadowDialog.getShownDialogs().size();
		player.findViewById(R.id.btnRadioShortcut).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
