package net.cybelia.radio.activity;

import static net.cybelia.radio.UserSteps.playFromHome;
import static net.cybelia.radio.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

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
import net.cybelia.radio.UserSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	/** The image server: every cover address answers with the same picture. */
	private void covers() {
		Glide.get(app).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
				return (url, width, height) -> new DataFetcher<InputStream>() {
					@Override
					public InputStream loadData(Priority priority) throws Exception {
						return new FileInputStream("src/main/res/mipmap/ic_launcher.png");
					}

					@Override
					public void cleanup() {
					}

					@Override
					public String getId() {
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
	public void aStationShortcutFromThePlayerStartsTheAppPlayingThatStation() throws Exception {
		covers();
		MainActivity main = UserSteps.start().get();
		playFromHome(main);
		Intent open = shadowOf(app).getNextStartedActivity();
		Radio radio = open.getParcelableExtra("radio");
		ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, open).setup();
		PlayerActivity player = screen.get();

		player.findViewById(R.id.btnRadioShortcut).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		warning.findViewById(R.id.checkNoLongerWarn).performClick();
		warning.findViewById(R.id.button1).performClick();
		ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
		waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
		ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
		assertEquals(radio.getRadioName(), shortcut.getShortLabel().toString());
		int dialogs = ShadowDialog.getShownDialogs().size();
		player.findViewById(R.id.btnRadioShortcut).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// The user leaves the app by its exit dialog; the shortcut starts it again.
		screen.pause().stop().destroy();
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		UserSteps.start(shortcut.getIntent());
		XmPlayerManager playing = XmPlayerManager.getInstance(app);
		waitFor(playing::isPlaying);
		assertEquals(radio.getDataId(), playing.getCurrSound().getDataId());
	}
}
