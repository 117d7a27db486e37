// Stand-in for the Ximalaya open SDK's player notification: a plain notification whose buttons broadcast the player actions to the app.
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;

public class XmNotificationCreater {

	private static final String CHANNEL_ID = "xmly_player";

	private static XmNotificationCreater sInstance;

	public static synchronized XmNotificationCreater getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new XmNotificationCreater();
		}
		return sInstance;
	}

	/**
	 * A tap opens activityClass; the buttons broadcast "<package>.android.ACTION_PLAY_PRE",
	 * "…ACTION_START_OR_PAUSE", "…ACTION_PLAY_NEXT" and "…ACTION_CLOSE" to the app.
	 */
	public Notification createNotification(Context context, Class<?> activityClass) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放控制", NotificationManager.IMPORTANCE_LOW));
		}
		XmPlayerConfig config = XmPlayerConfig.getInstance(context);
		String title = config.getNotificationNickName();
		if (TextUtils.isEmpty(title)) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		Intent open = new Intent(context, activityClass);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(title)
				.setContentText(config.getNotificationInfo())
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(true)
				.addAction(android.R.drawable.ic_media_previous, "上一个", action(context, "ACTION_PLAY_PRE"))
				.addAction(android.R.drawable.ic_media_pause, "播放/暂停", action(context, "ACTION_START_OR_PAUSE"))
				.addAction(android.R.drawable.ic_media_next, "下一个", action(context, "ACTION_PLAY_NEXT"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "关闭", action(context, "ACTION_CLOSE"))
				.build();
	}

	private static PendingIntent action(Context context, String name) {
		// addressed to the app's own package, so a receiver declared in its manifest gets it
		Intent intent = new Intent(context.getPackageName() + ".android." + name);
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
