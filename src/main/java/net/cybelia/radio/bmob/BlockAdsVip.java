/*
 * A Bmob row describing a VIP plan as a length with its time unit.
 */
package net.cybelia.radio.bmob;

import cn.bmob.v3.BmobObject;

/**
 * A VIP (ad-free) plan in the Bmob table BlockAdsVip: it lasts length units.
 */
public class BlockAdsVip extends BmobObject {
	/**
	 * A count of unit, as a wrapper, so null means unset.
	 */
	private Long length;
	/**
	 * second, minute, hour, day, month or year
	 */
	private String unit;

	public Long getLength() {
		return length;
	}

	public String getUnit() {
		return unit;
	}
}
