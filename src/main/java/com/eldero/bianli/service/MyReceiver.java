/*
 * Dispatches JPush broadcasts by action. A custom message pings the one registered listener. An
 * opened notification starts MainActivity, passing the push's extra payload as "pushMain". Other
 * actions are only logged.
 */
package com.eldero.bianli.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.eldero.bianli.activities.MainActivity;
import com.eldero.bianli.utils.LogUtil;

/**
 * Receives the push service's broadcasts.
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * A single static slot: the last listener set wins, and it stays referenced until replaced or
     * set to null.
     */
    private static onReceiverListener listener;

    public interface onReceiverListener {
        void onreceive();
    }

    public static void setonReceiverListener(onReceiverListener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.e("ssss", "push: " + action);
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            if (listener != null) {
                listener.onreceive();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent main = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
            // finishes activities above an existing MainActivity in its task.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main.putExtra("pushMain", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.startActivity(main);
        }
    }
}
