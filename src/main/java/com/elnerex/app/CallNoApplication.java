/*
 * Initializes the speech SDK and the JPush push client once, when the process starts and before
 * any activity is created.
 */
package com.elnerex.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;

public class CallNoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SpeechUtility.createUtility(CallNoApplication.this, "appid=YOUR_APP_ID");
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
        JPushInterface.init(this);     		// 初始化 JPush
	}

}
