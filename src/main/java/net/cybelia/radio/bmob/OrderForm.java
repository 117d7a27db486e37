/*
 * A Bmob order row; it carries the payment flag, the used flag, the channel and a pointer to its
 * VIP plan.
 */
package net.cybelia.radio.bmob;

import cn.bmob.v3.BmobObject;

/**
 * An order in the Bmob table OrderForm; its objectId is the activation code. Fields are wrappers so
 * that an update writes only the ones that are set.
 */
public class OrderForm extends BmobObject {
	private Boolean isPay;
	/**
	 * True once the code has been used.
	 */
	private Boolean availability;
	private String channel;
	/**
	 * The plan this order grants, as a BlockAdsVip row.
	 */
	private BlockAdsVip vip;

	public Boolean getIsPay() {
		return isPay;
	}

	public Boolean getAvailability() {
		return availability;
	}

	/**
	 * Set to true once the code is redeemed; because it is a wrapper, only set fields are written.
	 */
	public void setAvailability(Boolean availability) {
		this.availability = availability;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public BlockAdsVip getVip() {
		return vip;
	}
}
