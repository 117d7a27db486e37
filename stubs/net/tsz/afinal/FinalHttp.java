// Stand-in for afinal's HTTP client: download fetches over HTTP(S) with HttpURLConnection on a background thread, reporting on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final long PROGRESS_INTERVAL = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, so the request cannot be stopped; afinal's download returns an
	 * HttpHandler for that.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					int code = connection.getResponseCode();
					if (code / 100 != 2) {
						failure(callBack, new IOException("HTTP " + code), code, connection.getResponseMessage());
						return;
					}
					long count = connection.getContentLength();
					long current = 0;
					long lastProgress = 0;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							current += read;
							if (SystemClock.uptimeMillis() - lastProgress >= PROGRESS_INTERVAL) {
								lastProgress = SystemClock.uptimeMillis();
								loading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, count < 0 ? current : count, current);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					// a partial file would count as downloaded
					file.delete();
					failure(callBack, e, 0, e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	private void loading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void failure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}
}
