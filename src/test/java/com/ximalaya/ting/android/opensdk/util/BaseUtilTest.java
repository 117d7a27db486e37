package com.ximalaya.ting.android.opensdk.util;

import static org.junit.Assert.assertEquals;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class BaseUtilTest {

	private final TimeZone mDefault = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mDefault);
	}

	/** Moves the local clock to the given time of day by choosing the time zone. */
	private static void setLocalTime(int hour, int minute, int second) {
		long day = 24 * 3600 * 1000L;
		long target = ((hour * 60L + minute) * 60 + second) * 1000;
		long offset = Math.floorMod(target - System.currentTimeMillis() % day, day);
		if (offset > day / 2) {
			offset -= day;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	@Test
	public void slotEdgesAreStartIncludedEndExcluded() {
		setLocalTime(10, 30, 0);
		assertEquals(0, BaseUtil.isInTime("10:30-11:00"));
		assertEquals(-1, BaseUtil.isInTime("09:00-10:30"));
		assertEquals(1, BaseUtil.isInTime("10:31-12:00"));
	}

	@Test
	public void anEndOfMidnightClosesTheDay() {
		setLocalTime(23, 59, 30);
		assertEquals(0, BaseUtil.isInTime("23:00-00:00"));
		setLocalTime(0, 0, 30);
		assertEquals(1, BaseUtil.isInTime("23:00-00:00"));
		assertEquals(0, BaseUtil.isInTime("00:00-06:00"));
	}

	@Test
	public void anUnreadableSlotIsNeverOnAirNorOver() {
		setLocalTime(12, 0, 0);
		assertEquals(1, BaseUtil.isInTime("null-null"));
		assertEquals(1, BaseUtil.isInTime("25:00-26:00"));
	}
}
