/*
 * Drives the real app end to end under Robolectric and prints what each screen shows instead of
 * asserting anything. Each later stage runs only if its system property is set, and the run stops
 * early when no login is attempted or no activity follows the login. Before each print, background
 * work is drained with AppTestSupport.finish, so the printed screens already reflect the server's
 * answers. show and print walk the content view recursively, listing named text, web and other
 * views, plus the latest dialog and toast.
 */
package com.elnerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test): runs the clinic-server stand-in, then does Android's part: the
 * application, the manifest's launcher activity, the main looper, and prints each screen.
 * With -Dlogin.name/-Dlogin.pwd it logs in as a user would; on Display the page reports it has
 * loaded, -Dwork.type is saved through the page bridge, and -Dpush.message arrives as a push.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// Sends Log output to stdout, so the stubs' alias and speech logs appear among the printed
		// screens.
		ShadowLog.stream = System.out;
		// Defaults to 1, which gives no update offer; with 2 the login screen shows the offer
		// dialog, as LoginTest checks.
		AppTestSupport.startServer(Integer.getInteger("server.version", 1));
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== application " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		// Builds whichever activity the manifest marks as the launcher, not a fixed class.
		Activity login = Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		// The update check runs through AsyncTask.execute, that is on the serial executor, so this
		// waits for it and then shows its dialog, if any.
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);
		show(login);
		if (System.getProperty("login.name") == null) {
			return;
		}
		AppTestSupport.logIn(login, System.getProperty("login.name"),
				System.getProperty("login.pwd", ""));
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);
		show(login);
		// Null when the login failed; a failed login stays on the Login screen.
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			return;
		}
		// Built from the intent Login started, so any extras Login put on it reach Display.
		Display display = Robolectric.buildActivity(Display.class, next).setup()
				.get();
		WebView webView = display.findViewById(R.id.webview);
		show(display);
		// Simulates the page finishing its load, which makes Display inject the saved work table
		// type into the page.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
		show(display);
		if (System.getProperty("work.type") != null) {
			((Display.JSHook) shadowOf(webView).getJavascriptInterface(
					"jsforAndroid")).saveWorkTableType(System.getProperty("work.type"));
			// Fired again so that the page receives the newly saved type.
			shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
			show(display);
		}
		if (System.getProperty("push.message") != null) {
			AppTestSupport.push(System.getProperty("push.message"));
			// Speech work runs on Display's own executor, not on the AsyncTask one.
			AppTestSupport.finish(display.executor);
			show(display);
		}
	}

	/**
	 * The latest dialog may belong to an earlier screen, so it is printed only while it is still
	 * showing.
	 */
	private static void show(Activity activity) {
		System.out.println("== screen " + activity.getClass().getSimpleName());
		print(activity.findViewById(android.R.id.content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("   dialog: " + shadowOf((AlertDialog) dialog).getTitle()
					+ " " + shadowOf((AlertDialog) dialog).getMessage());
		} else if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog showing");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			// Clearing the toast stops the next screen from printing it again.
			ShadowToast.reset();
		}
	}

	private static void print(View view) {
		// Views without an id get an empty name.
		String name = view.getId() == View.NO_ID ? "" : view.getResources()
				.getResourceEntryName(view.getId());
		// WebView is itself a ViewGroup, so it has to be tested first or it would be walked as a
		// container.
		if (view instanceof WebView) {
			System.out.println("   " + name + ": "
					+ shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			System.out.println("   " + name + ": " + ((TextView) view).getText());
		} else if (!name.isEmpty()) {
			System.out.println("   " + name + (view.getVisibility() == View.VISIBLE
					? " (shown)" : " (hidden)"));
		}
	}
}
