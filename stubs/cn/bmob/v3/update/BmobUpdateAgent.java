// Stands in for Bmob's BmobUpdateAgent: compares the newest row of the AppVersion table with the installed version code.
package cn.bmob.v3.update;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.Gson;

import org.json.JSONArray;

public class BmobUpdateAgent {
	/**
	 * Update statuses: a newer version is out, the installed one is the newest, the check failed.
	 */
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_ERROR = 3;
	/**
	 * Buttons of the update dialog.
	 */
	private static final int BUTTON_UPDATE = 6;
	private static final int BUTTON_LATER = 7;

	private static BmobUpdateListener sUpdateListener;
	private static BmobDialogButtonListener sDialogListener;

	public static void setUpdateListener(BmobUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(BmobDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		check(context, true);
	}

	public static void forceUpdate(Context context) {
		check(context, true);
	}

	/**
	 * Downloads a newer version without asking.
	 */
	public static void silentUpdate(Context context) {
		check(context, false);
	}

	private static void check(final Context context, final boolean prompt) {
		// The lookup runs before findObjectsByTable returns, since the query in this package reads
		// its rows at once, where Bmob's agent asks the server in the background.
		BmobQuery<UpdateResponse> query = new BmobQuery<>("AppVersion");
		query.order("-versionCode");
		query.setLimit(1);
		query.findObjectsByTable(new QueryListener<JSONArray>() {
			@Override
			public void done(JSONArray array, BmobException e) {
				UpdateResponse response = null;
				int status = e == null ? STATUS_NO : STATUS_ERROR;
				if (e == null && array.length() > 0) {
					response = new Gson().fromJson(array.optJSONObject(0).toString(), UpdateResponse.class);
					if (response.versionCode > getVersionCode(context)) {
						status = STATUS_YES;
					}
				}
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(status, response);
				}
				if (status == STATUS_YES) {
					if (prompt) {
						showDialog(context, response);
					} else {
						download(context, response);
					}
				}
			}
		});
	}

	private static void showDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.versionName)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sDialogListener != null) {
							sDialogListener.onClick(BUTTON_UPDATE);
						}
						// With a dialog listener, a missing storage permission is the listener's to ask for.
						if (sDialogListener == null || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							download(context, response);
						}
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sDialogListener != null) {
							sDialogListener.onClick(BUTTON_LATER);
						}
					}
				})
				.show();
	}

	/**
	 * Hands the apk's address to the system, which downloads it.
	 */
	private static void download(Context context, UpdateResponse response) {
		// Unlike Bmob's agent, which downloads the apk itself, the address goes to whatever app
		// handles ACTION_VIEW, so even silentUpdate opens that app in front of the user.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.apkUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
