// Stand-in for the Ximalaya open SDK's result type: one day of a radio's schedule.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class ScheduleList extends XimalayaResponse {

	private List<Schedule> mScheduleList;

	public List<Schedule> getmScheduleList() {
		return mScheduleList;
	}

	public void setmScheduleList(List<Schedule> scheduleList) {
		this.mScheduleList = scheduleList;
	}
}
