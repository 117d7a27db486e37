/*
 * Checks the developer options screen. The channel line shows other, nineteen clicks on it reveal
 * a hidden group, and a view in that group copies the raw online parameters, showing a toast. The
 * AppDriver rule's config call stores a parameter, so the raw parameters are not empty and their
 * copy can be compared exactly.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.util.OnlineConfigAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsActivityTest {

	@Rule
	public AppDriver driver = new AppDriver();

	@Test
	public void theChannelShowsAndNineteenQuickTapsRevealTheOptionsWhoseRawParametersCopy() throws Exception {
		driver.config("download_url", "http://www.app-site.example/radio.html");
		// as DeveloperOptionsActivity.open starts it: no extras
		DeveloperOptionsActivity options = Robolectric.buildActivity(DeveloperOptionsActivity.class).setup().get();
		TextView channel = options.findViewById(R.id.textChannel);
		assertEquals("渠道：other", channel.getText().toString());
		View hidden = options.findViewById(R.id.groupDeveloperOptions);
		// Eighteen clicks leave the group hidden and the nineteenth shows it, so the count needed
		// is exactly 19.
		for (int i = 0; i < 18; i++) {
			channel.performClick();
		}
		assertEquals(View.GONE, hidden.getVisibility());
		channel.performClick();
		assertEquals(View.VISIBLE, hidden.getVisibility());

		// The raw parameters must include the value stored above; they are also the exact text the
		// clipboard must hold after the copy.
		String raw = OnlineConfigAgent.getInstance().getConfigParams();
		assertTrue(raw.contains("download_url"));
		options.findViewById(10000).performClick();
		assertEquals(options.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) options.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(raw, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
