/*
 * Receives push-message broadcasts and routes each one by its custom JSON payload: with a listener
 * registered, Fate messages go to onFate, Normal and Around ones to onMsg, and any other type
 * becomes a status-bar notification. Without a listener, a payload only produces a notification
 * when AppManager reports no current activity. Messages with neither title nor content, or with no
 * custom payload, are dropped.
 */
package com.brarilor.friend91.utils.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.utils.AppManager;
import com.brarilor.friend91.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgProcessSignalReceiver extends BroadcastReceiver {

    private IXGPushListener callback;

    public MsgProcessSignalReceiver() {
    }

    public MsgProcessSignalReceiver(Context context, IXGPushListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String customContent = intent.getStringExtra("customContent");

            if (StringHelper.isNullOrEmpty(title) && StringHelper.isNullOrEmpty(content))// 标题和内容都为空，不处理
                return;

            // 处理带自定义数据的消息
            if (callback != null && !StringHelper.isNullOrEmpty(customContent)) {
                try {
                    // The payload's type is compared with the ordinal of each PushMessageType
                    // constant, so reordering that enum changes the routing.
                    PushMessageData msg = new PushMessageData(new JSONObject(customContent));
                    if (msg.getType() == PushMessageData.PushMessageType.Fate.ordinal()) {// 缘分消息，粘着式消息
                        callback.onFate(title, content, msg);
                    } else if (msg.getType() == PushMessageData.PushMessageType.Normal.ordinal()
                            || msg.getType() == PushMessageData.PushMessageType.Around.ordinal()) {// 个人消息,附近消息
                        callback.onMsg(msg);
                    }
                    else {// 其他消息

                        showNotification(context, title, content);// 显示通知栏
                    }

                } catch (JSONException e) {
                    // A malformed payload is only logged, and no notification is shown for it.
                    e.printStackTrace();
                } catch (Exception ignore)// 其他异常，不处理
                {
                }
            } else if (callback == null && !StringHelper.isNullOrEmpty(customContent)) {

                if (AppManager.getInstance().getCurrentActivity() == null)// 没有在前台的Activity才显示通知栏
                {
                    showNotification(context, title, content);// 显示通知栏
                }
            }
        }
    }

    /**
     * 显示通知栏
     */
    private void showNotification(Context context, String title, String content) {
        // A missing title falls back to the app name so the notification always shows a heading.
        if (StringHelper.isNullOrEmpty(title))
            title = context.getString(R.string.app_name);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // Tapping opens ContActivity with noticeClick set to true.
        Intent i = new Intent(context, ContActivity.class).putExtra("noticeClick", true);
        // The request code and notification id are both R.string.app_name, so each new
        // notification replaces the previous one, and FLAG_UPDATE_CURRENT refreshes the existing
        // PendingIntent instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(context, title, content, contentIntent);
        nm.notify(R.string.app_name, n);
    }

    // 信鸽消息处理接口
    public interface IXGPushListener {

        void onMsg(PushMessageData msg);

        void onFate(String title, String content, PushMessageData msg);

    }

}
