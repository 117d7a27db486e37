package net.cybelia.radio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.cybelia.radio.litepal.SettingsPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SettingsUtilsTest {

	@Test
	public void typedValuesComeBackAndAPutReplacesTheStoredValue() {
		assertEquals(7, SettingsUtils.getInt("n", 7));
		assertTrue(SettingsUtils.putInt("n", 3));
		assertTrue(SettingsUtils.putInt("n", 4));
		assertEquals(4, SettingsUtils.getInt("n", 7));
		assertEquals(1, LitePal.count(SettingsPreference.class));

		TimingUtils.setTimingTime(1L << 40);
		assertEquals(1L << 40, TimingUtils.getTimingTime());
		SettingsUtils.putFloat("f", 2.5f);
		assertEquals(2.5f, SettingsUtils.getFloat("f"), 0f);
		SettingsUtils.putDouble("d", -0.125);
		assertEquals(-0.125, SettingsUtils.getDouble("d"), 0);
		SettingsUtils.putBoolean("b", true);
		assertTrue(SettingsUtils.getBoolean("b"));
		SettingsUtils.putString("s", "广州");
		assertEquals("广州", SettingsUtils.getString("s"));

		assertTrue(SettingsUtils.removeKey("n"));
		assertFalse(SettingsUtils.hasKey("n"));
		assertEquals(7, SettingsUtils.getInt("n", 7));
		assertFalse(SettingsUtils.removeKey("n"));
	}
}
