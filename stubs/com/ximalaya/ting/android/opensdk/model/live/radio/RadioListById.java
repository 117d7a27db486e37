// Stand-in for the Ximalaya open SDK's result type: the live radios asked for by id.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class RadioListById extends XimalayaResponse {

	private List<Radio> radios;

	public List<Radio> getRadios() {
		return radios;
	}

	public void setRadios(List<Radio> radios) {
		this.radios = radios;
	}
}
