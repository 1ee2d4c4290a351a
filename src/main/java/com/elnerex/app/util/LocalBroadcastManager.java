/*
 * Delivers intents only to receivers registered in this process. One instance per application
 * context holds each receiver with its filter. sendBroadcast matches the intent against every
 * filter in registration order and posts each matching receiver's onReceive to the main looper.
 * Registering, removing and sending all lock that same instance.
 */
package com.elnerex.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 进程内的广播：只发给本应用里注册过的接收器，在主线程上收到。
 */
public class LocalBroadcastManager {
	private static final String TAG = "LocalBroadcastManager";
	private static LocalBroadcastManager mInstance;
	private final Context mAppContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<BroadcastReceiver, IntentFilter> mReceivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

	private LocalBroadcastManager(Context appContext) {
		mAppContext = appContext;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the singleton, and every registration held by
		// the old instance is lost.
		if (mInstance == null || mInstance.mAppContext != appContext) {
			mInstance = new LocalBroadcastManager(appContext);
		}
		return mInstance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// One filter per receiver: registering the same receiver again replaces its earlier filter
		// rather than adding a second one.
		mReceivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		mReceivers.remove(receiver);
	}

	public synchronized void sendBroadcast(final Intent intent) {
		for (Map.Entry<BroadcastReceiver, IntentFilter> entry : mReceivers
				.entrySet()) {
			// IntentFilter.match returns a negative code for each kind of mismatch and a
			// non-negative one on a match.
			if (entry.getValue().match(mAppContext.getContentResolver(), intent,
					false, TAG) >= 0) {
				final BroadcastReceiver receiver = entry.getKey();
				// Delivery always happens later on the main thread, even when the sender is
				// already on it. A receiver that is unregistered after this post still gets this
				// intent.
				mHandler.post(new Runnable() {
					public void run() {
						receiver.onReceive(mAppContext, intent);
					}
				});
			}
		}
	}
}
