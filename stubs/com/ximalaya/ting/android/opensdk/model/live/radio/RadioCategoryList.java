// Stand-in for the Ximalaya open SDK's result type: the live radio categories.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class RadioCategoryList extends XimalayaResponse {

	private List<RadioCategory> radioCategories;

	public void setRadioCategories(List<RadioCategory> radioCategories) {
		this.radioCategories = radioCategories;
	}
}
