package net.cybelia.radio.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import net.cybelia.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

	@Test
	public void addShortcutPinsTheAppNameAndIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShortcutUtils.addShortcut(activity, R.string.app_name, R.mipmap.ic_launcher);
		ShortcutManager manager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
		List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("电台", pinned.get(0).getShortLabel().toString());
		assertEquals(Intent.ACTION_VIEW, pinned.get(0).getIntent().getAction());
	}
}
