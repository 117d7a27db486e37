// Stand-in for the Ximalaya open SDK's model of a programme's announcer.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

public class LiveAnnouncer {

	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
