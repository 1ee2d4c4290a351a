/*
 * Hands JPush custom messages on to the call screen by rebroadcasting the message text in-process
 * under Display's action and extra key, so that Display's own receiver gets it on the main thread.
 */
package com.elnerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.elnerex.app.util.LocalBroadcastManager;

/**
 * 接收JPush的自定义消息，叫号页面在前台时转给Display.MessageReceiver。
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, and any message that arrives while Display.isForeground is false, is
		// dropped rather than queued.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				&& Display.isForeground) {
			Intent msgIntent = new Intent(Display.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(Display.KEY_MESSAGE,
					intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
		}
	}
}
