/*
 * Posts a system notification for incoming messages, except at early hours and for two message
 * codes. For each message it checks the hour of day and parses the message code as an integer. It
 * then builds a notification whose tap opens the main activity with flag 2 and posts it through
 * the application's notification manager. It always returns false.
 */
package com.qihoo360.wenda.ui.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;
import com.qihoo360.wenda.ui.activitys.MainActivity;

import java.util.Calendar;

final class MessageNotifier implements MsgListener {
    private GlobalContext app;

    MessageNotifier(GlobalContext app) {
        this.app = app;
    }

    @Override
    public final boolean onMessage(MsgType message) {
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs from 0 to 23, so in effect only hours 0 through 7 are skipped, e.g.
        // hour 7 skips and hour 8 posts.
        if (currentTime > 23 || currentTime < 8) {
            // 8 点之前不发通知
        } else {
            int type = Integer.valueOf(message.getCode());
            // Codes 127 and 13 never produce a notification.
            if (type != 127 && type != 13) {
                // 新消息通知
                String notifyText = "新收到" + "一条" + message.getLabel() + "信息";
                // 设置消息详情
                // 启动主界面
                Intent intent = MainActivity.createIntentWithFlag(2);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(GlobalContext.getInstance(), 0, intent, 0);
                // 图标, 设置消息时间, 消息内容
                Notification notification = new Notification.Builder(GlobalContext.getInstance())
                        .setSmallIcon(R.drawable.ic_launcher).setTicker(notifyText)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                        .setContentTitle("360问答").setContentText(notifyText)
                        .setContentIntent(contentIntent).build();
                // The fixed id 1 means each new notification replaces the previous one instead of
                // stacking.
                app.notificationManager.notify(1, notification); // 通知
            }
        }
        return false;
    }
}
