/*
 * Tests the Display call screen against Robolectric's WebView shadow. Before each test, Display
 * starts with a saved clinic id and work table type. The tests check the page url it loads, the
 * JavaScript it injects, the preferences kept by the page bridge, and how pushed JSON messages
 * refresh the call list and get spoken. Speech is observed through the SpeechSynthesizer stub's
 * log.
 */
package com.elnerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnerex.app.util.DBHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
	/**
	 * Saved as originalNumber; the page url and the push alias must both carry it.
	 */
	private static final String CLINIC_ID = "4f9a2c7e1b3d4e5f8a6b7c8d9e0f1a2b";
	private SharedPreferences prefs;
	private ActivityController<Display> controller;
	private Display display;
	private WebView webView;

	@Before
	public void showDisplay() {
		// The same preferences file that Login writes.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				"saveUserNamePwd", Context.MODE_PRIVATE);
		// commit writes synchronously, so the values exist before Display reads them during setup.
		prefs.edit().putString("originalNumber", CLINIC_ID)
				.putString("workTableType", "1").commit();
		controller = Robolectric.buildActivity(Display.class).setup();
		display = controller.get();
		// Lets the work Display posted during setup run before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		webView = display.findViewById(R.id.webview);
	}

	private ShadowWebView page() {
		return shadowOf(webView);
	}

	private List<ShadowLog.LogItem> spoken() {
		// One entry per startSpeaking call, each reading "speak: " followed by the text.
		return ShadowLog.getLogsForTag("SpeechSynthesizer");
	}

	@Test
	public void displayLoadsClinicPageAndSetsAlias() {
		// Only the prefix is checked, so the sign value itself may be anything.
		assertTrue(page().getLastLoadedUrl().startsWith(
				"http://www.callno-server.example/newTv/selectWorkTableType?clinicId="
						+ CLINIC_ID + "&sign="));
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream()
				.anyMatch(log -> log.msg.contains("alias=" + CLINIC_ID)));

		WebViewClient client = page().getWebViewClient();
		View progress = display.findViewById(R.id.progressbar);
		client.onPageStarted(webView, page().getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, page().getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());
		// After loading, the saved type '1' is passed into the page.
		assertEquals("javascript:getworkTableType('1')", page().getLastLoadedUrl());

		// The JsResult gets a no-op listener; the check is only that the alert text appears in a
		// native dialog.
		page().getWebChromeClient().onJsAlert(webView, "", "已叫号", new JsResult(result -> { }));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("已叫号", shadowOf(alert).getMessage().toString());

		// true means the back key is consumed.
		assertTrue(display.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void pageBridgeKeepsPreferences() {
		Display.JSHook bridge = (Display.JSHook) page().getJavascriptInterface(
				"jsforAndroid");
		// Example trace: nothing saved reads "-1", saving "" reads back "0", and
		// newSaveWorkTableType saves the type and the speak list together, so the next page finish
		// injects '2'.
		assertEquals("-1", bridge.getSpeakWorkTypes());
		bridge.setSpeakWorkTypes("");
		assertEquals("0", bridge.getSpeakWorkTypes());
		bridge.newSaveWorkTableType("2", "1;2");
		assertEquals("1;2", bridge.getSpeakWorkTypes());
		page().getWebViewClient().onPageFinished(webView, "");
		assertEquals("javascript:getworkTableType('2')", page().getLastLoadedUrl());
		bridge.saveWorkTableType("3");
		assertEquals("3", prefs.getString("workTableType", null));
	}

	@Test
	public void pushMessageRefreshesCallListAndIsSpoken() throws Exception {
		// A code "1" message both refreshes the list and queues its data text for speech.
		AppTestSupport.push("{\"code\":\"1\",\"data\":\"请1号到2诊室\"}");
		assertEquals("javascript:refreshCallUser()", page().getLastLoadedUrl());
		// Speech runs on display.executor, so the log is empty until this drains it.
		AppTestSupport.finish(display.executor);
		assertEquals("speak: 请1号到2诊室", spoken().get(0).msg);
		// The queue row is removed once it has been spoken.
		assertEquals(0, new DBHelper(display).query().getCount());
	}

	@Test
	public void destroyedDisplayNoLongerReceivesPushes() {
		String shown = page().getLastLoadedUrl();
		// After destroy the old screen must no longer receive pushes, while a new Display must.
		controller.pause().stop().destroy();
		Display next = Robolectric.buildActivity(Display.class).setup().get();
		AppTestSupport.push("{\"code\":\"1\",\"data\":\"ok\"}");
		assertEquals("javascript:refreshCallUser()", shadowOf(
				(WebView) next.findViewById(R.id.webview)).getLastLoadedUrl());
		// The old page's url is unchanged, so the destroyed Display ignored the push.
		assertEquals(shown, page().getLastLoadedUrl());
	}

	@Test
	public void pushMessageRules() throws Exception {
		AppTestSupport.push("{\"code\":\"1\",\"data\":\"ok\"}");
		assertEquals("javascript:refreshCallUser()", page().getLastLoadedUrl());
		webView.loadUrl("about:blank");
		// Text that is not JSON, and a code "2" message, both leave the page untouched.
		AppTestSupport.push("not json");
		AppTestSupport.push("{\"code\":\"2\",\"data\":\"请2号\"}");
		assertEquals("about:blank", page().getLastLoadedUrl());
		AppTestSupport.finish(display.executor);
		// After the executor drains, none of the three messages has been spoken.
		assertTrue(spoken().isEmpty());

		// Worked cases: with speakWorkTypes unset, ("5","0") and ("1","1") speak but ("2","1")
		// does not; "-2" silences ("1","1"); "3;4" speaks exactly types 3 and 4.
		assertTrue(display.needSpeak("5", "0"));
		assertTrue(display.needSpeak("1", "1"));
		assertFalse(display.needSpeak("2", "1"));
		prefs.edit().putString("speakWorkTypes", "-2").commit();
		assertFalse(display.needSpeak("1", "1"));
		prefs.edit().putString("speakWorkTypes", "3;4").commit();
		assertTrue(display.needSpeak("3", "1"));
		assertTrue(display.needSpeak("4", "1"));
		assertFalse(display.needSpeak("1", "1"));
	}
}
