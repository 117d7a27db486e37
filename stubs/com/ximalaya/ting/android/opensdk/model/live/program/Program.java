// Stand-in for the Ximalaya open SDK's radio programme model.
package com.ximalaya.ting.android.opensdk.model.live.program;

import com.ximalaya.ting.android.opensdk.model.live.schedule.LiveAnnouncer;

import java.util.List;

public class Program {

	private long programId;
	private String programName;
	private String backPicUrl;
	private List<LiveAnnouncer> announcerList;
	private int[] supportBitrates;
	private String rate24TsUrl;
	private String rate24AacUrl;
	private String rate64TsUrl;
	private String rate64AacUrl;

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setBackPicUrl(String backPicUrl) {
		this.backPicUrl = backPicUrl;
	}

	public List<LiveAnnouncer> getAnnouncerList() {
		return announcerList;
	}

	public void setAnnouncerList(List<LiveAnnouncer> announcerList) {
		this.announcerList = announcerList;
	}

	public void setSupportBitrates(int[] supportBitrates) {
		this.supportBitrates = supportBitrates;
	}

	public String getRate24TsUrl() {
		return rate24TsUrl;
	}

	public void setRate24TsUrl(String rate24TsUrl) {
		this.rate24TsUrl = rate24TsUrl;
	}

	public String getRate24AacUrl() {
		return rate24AacUrl;
	}

	public void setRate24AacUrl(String rate24AacUrl) {
		this.rate24AacUrl = rate24AacUrl;
	}

	public String getRate64TsUrl() {
		return rate64TsUrl;
	}

	public void setRate64TsUrl(String rate64TsUrl) {
		this.rate64TsUrl = rate64TsUrl;
	}

	public String getRate64AacUrl() {
		return rate64AacUrl;
	}

	public void setRate64AacUrl(String rate64AacUrl) {
		this.rate64AacUrl = rate64AacUrl;
	}
}
