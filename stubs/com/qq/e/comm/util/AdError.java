// Stand-in for the GDT ad SDK's error: the stand-in ad service only ever reports that it has no ad.
package com.qq.e.comm.util;

public class AdError {

	public static final int NO_AD = 1;
	public static final String NO_AD_MSG = "no ad (stand-in ad service)";

	private final int mErrorCode;
	private final String mErrorMsg;

	public AdError(int errorCode, String errorMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
}
