package com.elnerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Must match the clinic id the accounts file gives clinic01, because Login stores what the
	 * server returns.
	 */
	private static final String CLINIC_ID = "4f9a2c7e1b3d4e5f8a6b7c8d9e0f1a2b";
	/**
	 * Shown when the server answers "error".
	 */
	private static final String LOGIN_ERROR = "用户名密码错误，请核实之后再重新登录..";
	private HttpServer server;

	@After
	public void stopServer() {
		// Null in tests that never start the server.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts Login and lets its update check finish. */
	private Login startLogin() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);
		return login;
	}

	@Test
	public void appStartsWithLoginScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest names a custom Application class.
		assertTrue(app instanceof CallNoApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.login_name) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_pwd) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_btn).isShown());
	}

	@Test
	public void rightAccountOpensDisplayAndIsSaved() throws Exception {
		server = AppTestSupport.startServer(1);
		Login login = startLogin();
		AppTestSupport.logIn(login, "clinic01", "123456");
		// A progress dialog is open while the request runs and is closed once the answer arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);

		assertFalse(progress.isShowing());
		assertEquals(Display.class.getName(), shadowOf(login)
				.getNextStartedActivity().getComponent().getClassName());
		// The same preferences file and keys that Display later reads.
		SharedPreferences prefs = login.getSharedPreferences("saveUserNamePwd",
				Context.MODE_PRIVATE);
		assertEquals("clinic01", prefs.getString("username", null));
		assertEquals("123456", prefs.getString("usernamePWD", null));
		assertEquals(CLINIC_ID, prefs.getString("originalNumber", null));

		// A new Login screen fills both fields from the saved account.
		Login again = startLogin();
		assertEquals("clinic01", ((EditText) again.findViewById(R.id.login_name))
				.getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_pwd))
				.getText().toString());
	}

	@Test
	public void loginErrorsShowToastAndStay() throws Exception {
		server = AppTestSupport.startServer(1);
		Login login = startLogin();
		// Empty fields are rejected on the device with a toast: no request is sent and no progress
		// dialog opens.
		AppTestSupport.logIn(login, "", "123456");
		assertEquals("请输入用户名..", ShadowToast.getTextOfLatestToast());
		AppTestSupport.logIn(login, "clinic01", "");
		assertEquals("请输入密码..", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong password makes the server answer "error", which gives LOGIN_ERROR and no new
		// activity.
		AppTestSupport.logIn(login, "clinic01", "wrong");
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);
		assertEquals(LOGIN_ERROR, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		server.stop(0); // no answer at all
		// Without this reset, the earlier toast could satisfy the next assertion.
		ShadowToast.reset();
		AppTestSupport.logIn(login, "clinic01", "123456");
		// A refused connection surfaces as IOException, which gives a different toast from a
		// rejected account.
		AppTestSupport.finish(AsyncTask.SERIAL_EXECUTOR);
		assertEquals("网络连接失败，请检查网络之后再重新登录..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsOfferedAndHandedToTheSystem() throws Exception {
		// Version 1 gives no offer and version 2 does, so the installed versionCode is at least 1
		// and below 2.
		server = AppTestSupport.startServer(2);
		Login login = startLogin();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click handling so that the started activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.callno-server.example/callno.apk",
				view.getDataString());
	}

	@Test
	public void noUpdateDialogWhenNotNewerOrUnreachable() throws Exception {
		server = AppTestSupport.startServer(1);
		startLogin();
		assertNull(ShadowDialog.getLatestDialog());
		// With the server stopped, the update check fails silently and no dialog opens.
		server.stop(0);
		startLogin();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
