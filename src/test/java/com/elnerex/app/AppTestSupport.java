/*
 * Helpers shared by the tests and the launcher. startServer sends the app's plain-http requests to
 * the local ClinicServer, finish and push advance background and main-thread work in a fixed
 * order, and logIn fills in and submits the login form.
 */
package com.elnerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import clinicserver.ClinicServer;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Starts the clinic-server stand-in for the app's JVM and waits for the app's background work. */
class AppTestSupport {

	/** The stand-in, offering versionCode; the app reaches it through the proxy settings. */
	static HttpServer startServer(int versionCode) throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = ClinicServer.start(0, versionCode,
				"http://www.callno-server.example/callno.apk");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort",
				String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Waits until the work queued on executor so far is done, then runs what it posted to the main looper. */
	static void finish(Executor executor) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// The countdown runs only after the earlier work if the executor runs tasks one at a time
		// in order, as SERIAL_EXECUTOR does.
		executor.execute(latch::countDown);
		// The result of await is ignored, so after 20 s the method goes on whether or not the
		// earlier work has finished.
		latch.await(20, TimeUnit.SECONDS);
		// Runs what the background work posted back, such as onPostExecute and any dialogs or
		// toasts it opens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers message as the push SDK does, and lets the main looper hand it on. */
	static void push(String message) {
		// Reaches every receiver the app registered for this action, just as the SDK's own
		// broadcast would.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(
						JPushInterface.EXTRA_MESSAGE, message));
		// idle runs until the main queue is empty, so it covers both the system delivery and the
		// local rebroadcast that this delivery posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name and password into the login screen and taps its button, as a user would. */
	static void logIn(Activity login, String name, String pwd) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		// The click listener runs synchronously; any request it starts still needs finish.
		login.findViewById(R.id.login_btn).performClick();
	}
}
