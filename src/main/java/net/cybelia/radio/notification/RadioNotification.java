/*
 * Builds and posts an ongoing notification whose custom layout shows the radio name, program name
 * and cover bitmap, with play/pause, previous, next and close buttons. Tapping the notification or
 * the cover opens PlayerActivity, and each button sends a broadcast with its own action string.
 * sendNotification and cancel share one notification id, the loading string resource id, so each
 * new post replaces the previous one and cancel removes it. context, title, message and
 * notificationManager are inherited from AbstractNotification.
 */
package net.cybelia.radio.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.PlayerActivity;

/**
 * RadioNotification 创建Notification, 并显示，注册显示布局的点击事件，更新电台的名字和节目的名字，播放按钮状态，设置电台封面图标<br>
 * 用户点击通知跳转至播放器，点击控制按钮发送对应的控制广播
 */
public class RadioNotification extends AbstractNotification{
    
    /**
     * Cover image for the notification; when it is null, the layout's own icon stays in place.
     */
    private Bitmap bitmap;

    public RadioNotification(Context context, String title, String message, Bitmap bitmap) {
        super(context, title, message);
        this.bitmap = bitmap;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendNotification() {  
        // Opening PlayerActivity with CLEAR_TOP brings an existing instance forward and drops any
        // activities above it in its task.
        Intent intent = new Intent(context, PlayerActivity.class);  
        // 在新任务中启动播放器，并清除其上方的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        // 封装通知信息对象  
        Notification notification = new Notification(net.cybelia.radio.R.drawable.ic_launcher  
                , title, System.currentTimeMillis());  
          
        // The request code is the no_data string resource id. FLAG_UPDATE_CURRENT keeps the
        // matching PendingIntent but replaces its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,  
                net.cybelia.radio.R.string.no_data, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
          
        // 通知消息真正呈现的View  
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),  
                net.cybelia.radio.R.layout.notify_show_play);  
        //activity跳转      
        Intent iconIntent = new Intent(context, PlayerActivity.class);      
        // The icon and the four button PendingIntents all use request code 0. They stay distinct
        // because their intents differ by component or by action.
        PendingIntent iconPendingIntent = PendingIntent.getActivity(context, 0, iconIntent, 0);      
        //play_pause      
        Intent playPauseIntent = new Intent("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_PAUSE");      
        // Each action string must match one that the playback receiver listens for, or the button
        // press reaches nothing.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent, 0);   
        //pre      
        Intent previousIntent = new Intent("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_PRE");
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, previousIntent, 0);   
        //next      
        Intent nextIntent = new Intent("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_NEXT");     
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, 0);      
        //close      
        Intent closeIntent = new Intent("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_RELEASE");     
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, 0);      
           
        //注册事件      
        remoteView.setOnClickPendingIntent(net.cybelia.radio.R.id.imageIcon,iconPendingIntent);      
        remoteView.setOnClickPendingIntent(net.cybelia.radio.R.id.imgNotifyPlayOrPause,playPausePendingIntent);      
        remoteView.setOnClickPendingIntent(net.cybelia.radio.R.id.imgNotifyNext,nextPendingIntent);      
        remoteView.setOnClickPendingIntent(net.cybelia.radio.R.id.imgNotifyPre,previousPendingIntent);      
        remoteView.setOnClickPendingIntent(net.cybelia.radio.R.id.imgNotifyClose,closePendingIntent);      
           
        // 更新remoteView显示  
        // 电台名字
        remoteView.setTextViewText(net.cybelia.radio.R.id.textRadio, title);
        // 节目名字
        remoteView.setTextViewText(net.cybelia.radio.R.id.textProgram, message);
        //暂停图标
        // Always the pause icon. This method is not told the playback state.
        remoteView.setImageViewResource(net.cybelia.radio.R.id.imgNotifyPlayOrPause, net.cybelia.radio.R.drawable.ic_notify_small_pause);
        // 电台封面图标
        if(bitmap != null){
            // Replaces the layout's default icon only when a cover was supplied.
            remoteView.setImageViewBitmap(net.cybelia.radio.R.id.imageIcon, bitmap);
        }
         
        // 指定内容意图  
        notification.contentIntent = pendingIntent;  
        // contentIntent and contentView are deprecated Notification fields, which is why the
        // method suppresses deprecation warnings.
        notification.contentView = remoteView;  
        // FLAG_ONGOING_EVENT 通知放置在正在运行  
        notification.flags = Notification.FLAG_ONGOING_EVENT;  
          
        // 最后通过NotificationManager 将Notification发送  
        notificationManager.notify(net.cybelia.radio.R.string.loading, notification);  

    }
    
    public void cancel(){
        // Uses the same id as sendNotification, so it removes exactly the notification that method
        // posted.
        notificationManager.cancel(net.cybelia.radio.R.string.loading);
    }
}
