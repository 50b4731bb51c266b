/*
 * Receives JPush broadcasts and dispatches on the intent action. A registration broadcast is only
 * logged. A custom message is passed to receiveMessage. An arriving notification has its title,
 * alert and extras logged. A tapped notification is turned into a new app broadcast, so other
 * components can react without depending on JPush. The NotificationManager is looked up on the
 * first onReceive call and then kept in a field for later calls on the same receiver instance.
 */
package com.bravevel.bravevel.biz;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravevel.bravevel.utils.Constant;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息推送（单向）
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup runs only while the field is null, so each receiver instance asks for the
        // system service once and reuses it afterwards.
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
            receiveMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);

        } else {
            // Any action not matched above is logged with its action string and otherwise ignored.
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // getString returns null for a missing key, so an absent title, alert or extras is logged
        // as "null" rather than failing.
        Log.d(TAG, " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        Log.d(TAG, "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
        Log.d(TAG, "extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));
    }

    private void openNotification(Context context, Bundle bundle) {
        // The new intent carries only the action; the received bundle is not copied into it.
        // Listeners registered for this action get no notification data.
        Intent callBackIntent = new Intent(Constant.JPUSH.JPUSH_OPEN_NOTIFICATION);
        context.sendBroadcast(callBackIntent);
    }

    private void receiveMessage(Context context, Bundle bundle) {
    }
}
