// Stand-in for the Ximalaya open SDK's live radio category model.
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class RadioCategory {

	private long id;
	private String radioCategoryName;
}
