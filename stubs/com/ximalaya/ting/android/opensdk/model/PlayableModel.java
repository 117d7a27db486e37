// Stand-in for the Ximalaya open SDK's base type of everything the player plays.
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {

	private long dataId;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}
}
