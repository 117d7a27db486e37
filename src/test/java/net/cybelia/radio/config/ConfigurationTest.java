package net.cybelia.radio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigurationTest {

	@Test
	public void settingsAreKeptAcrossInstancesAndAnAwardWaitsForTomorrow() {
		Context context = RuntimeEnvironment.getApplication();
		Configuration config = Configuration.getInstance(context);
		assertFalse(config.getAgreePrivacyPolicy());
		assertTrue(config.getToPlayer());
		assertEquals(0, config.getStartAppTime());
		assertNull(config.getNickName());
		assertTrue(config.getAwardVipForWatchVideo());

		config.setAgreePrivacyPolicy(true);
		config.setToPlayer(false);
		config.setStartAppTime(1234L);
		assertTrue(config.setNickName("听众"));
		config.setAwardVipForWatchVideo();

		Configuration again = Configuration.getInstance(context);
		assertTrue(again.getAgreePrivacyPolicy());
		assertFalse(again.getToPlayer());
		assertEquals(1234L, again.getStartAppTime());
		assertEquals("听众", again.getNickName());
		assertFalse(again.getAwardVipForWatchVideo());
		// The award given yesterday is available again today.
		context.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
				.putString("award_vip_for_watch_video", "20000101").commit();
		assertTrue(again.getAwardVipForWatchVideo());
	}
}
