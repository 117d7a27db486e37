// Stand-in for afinal's request callback: the progress, success and failure that FinalHttp reports on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
