// Stand-in for the Ximalaya open SDK's helper that places the clock against a programme slot.
package com.ximalaya.ting.android.opensdk.util;

import java.util.Calendar;

public class BaseUtil {

	/**
	 * @param slot "HH:mm-HH:mm" of today; an end of "00:00" is the midnight that ends the day
	 * @return 0 while the local time is inside the slot (start included, end excluded), -1 once it
	 *         has ended, 1 before it starts or when the slot cannot be read
	 */
	public static int isInTime(String slot) {
		int start = -1;
		int end = -1;
		if (slot != null) {
			String[] times = slot.split("-");
			if (times.length == 2) {
				start = minutesOfDay(times[0]);
				end = minutesOfDay(times[1]);
			}
		}
		if (start < 0 || end < 0) {
			return 1;
		}
		if (end == 0) {
			end = 24 * 60;
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (minutes < start) {
			return 1;
		}
		return minutes < end ? 0 : -1;
	}

	private static int minutesOfDay(String time) {
		String[] parts = time.trim().split(":");
		if (parts.length != 2) {
			return -1;
		}
		try {
			int hour = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
				return -1;
			}
			return hour * 60 + minute;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
