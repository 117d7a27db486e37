/*
 * Sets up the process when it starts. It restores the saved night mode, initialises the audio
 * SDK's request client with APP_SECRET, and gives the player a callback so it can play tracks from
 * local files that have already been downloaded. It extends LitePalApplication, so the LitePal
 * database support the app uses is started with the process.
 */
package net.cybelia.radio;

import android.os.IBinder;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmGetDownloadPlayPathCallback;

import java.io.File;

import net.cybelia.radio.util.DownloadManager;
import net.cybelia.radio.util.LogUtils;
import net.cybelia.radio.util.NightModeAgent;

import org.litepal.LitePalApplication;

public class RadioApplication extends LitePalApplication {

	public static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final String TAG = "RadioApplication";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 应用保存的夜间模式
		NightModeAgent.setDefaultNightMode();
		// Initialised in Application.onCreate, so it runs before any activity or receiver of this
		// process.
		CommonRequest.getInstanse().init(getBaseContext(), APP_SECRET);
		// 播放时优先使用已下载的本地文件
		XmPlayerManager.getInstance(getBaseContext()).setDownloadPlayPathCallback(new IXmGetDownloadPlayPathCallback() {
			
			@Override
			public IBinder asBinder() {
				return null;
			}
			
			@Override
			public String getDownloadPlayPath(Track track) throws RemoteException {
				String url = track.getDownloadUrl();
				// The download URL is mapped to a local file path; null means the track was never
				// downloaded.
				String path = DownloadManager.getFilePath(url);
				if (path != null) {
					File file = new File(path);
					// A path is returned only if the file still exists. For example, a recorded
					// path whose file has been deleted is turned into null below, just as if the
					// track had never been downloaded.
					if (file.exists()) {
						LogUtils.i(TAG, "download file:" + path);
					} else {
						LogUtils.i(TAG, "download file:" + null);
						path = null;
					}
				}
				return path;
			}
		});
	}
}
