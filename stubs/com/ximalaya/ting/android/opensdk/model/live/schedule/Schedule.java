// Stand-in for the Ximalaya open SDK's model of one programme slot of a radio's schedule.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule extends PlayableModel {

	private long radioId;
	private String radioName;
	private Program relatedProgram;
	private String listenBackUrl;
	private String startTime;
	private String endTime;
	private int radioPlayCount;

	public long getRadioId() {
		return radioId;
	}

	public void setRadioId(long radioId) {
		this.radioId = radioId;
	}

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public Program getRelatedProgram() {
		return relatedProgram;
	}

	public void setRelatedProgram(Program relatedProgram) {
		this.relatedProgram = relatedProgram;
	}

	public String getListenBackUrl() {
		return listenBackUrl;
	}

	public void setListenBackUrl(String listenBackUrl) {
		this.listenBackUrl = listenBackUrl;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setRadioPlayCount(int radioPlayCount) {
		this.radioPlayCount = radioPlayCount;
	}
}
