// Stand-in for the Ximalaya open SDK's on-demand track model (the app plays none).
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {

	private String radioName;
	private String downloadUrl;

	public String getRadioName() {
		return radioName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
