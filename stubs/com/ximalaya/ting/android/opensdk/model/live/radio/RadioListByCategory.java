// Stand-in for the Ximalaya open SDK's result type: a page of one category's live radios.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class RadioListByCategory extends XimalayaResponse {

	private List<Radio> radios;
	private int totalPage;
	private int totalCount;
	private int currentPage;

	public List<Radio> getRadios() {
		return radios;
	}

	public void setRadios(List<Radio> radios) {
		this.radios = radios;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
