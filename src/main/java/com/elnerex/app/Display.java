/*
 * Shows the server's work-table page in a WebView for the clinic saved at login, and turns pushed
 * messages into page refreshes and spoken announcements. onCreate reads originalNumber from the
 * shared preferences file, loads the page with it and registers a local-broadcast receiver. It
 * also posts a handler message that sets the JPush alias to that number, and retries after 60
 * seconds on code 6002. The page reports its work-table type and speak settings back through
 * JSHook, which stores them in the same preferences file that onReceive and needSpeak read. Speech
 * text is queued as database rows and drained on one worker thread, one row every six seconds.
 */
package com.elnerex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elnerex.app.util.DBHelper;
import com.elnerex.app.util.LocalBroadcastManager;
import com.elnerex.app.util.Speak;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Display extends Activity {
	/**
	 * Clinic number read from preferences in onCreate; it becomes the JPush alias.
	 */
	private String clinicId = "";
	private ProgressBar progressBar;
	private Toast mToast;
	private WebView webView;
	/**
	 * Static, so it can be read without an instance; it is true only between onResume and onPause
	 * of the latest Display.
	 */
	public static boolean isForeground = false;

	private static final int MSG_SET_ALIAS = 1001;
	private static final String FILE_NAME = "saveUserNamePwd";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		String originalNumber = sharedPreferences.getString("originalNumber",
				"");
		setContentView(R.layout.display);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		progressBar = findViewById(R.id.progressbar);
		webView = this.findViewById(R.id.webview);
		clinicId = originalNumber;
		
		// The sign parameter is the current time in milliseconds, so each start requests a URL the
		// cache has not yet stored.
		webView.loadUrl("http://www.callno-server.example/newTv/selectWorkTableType?clinicId="
						+ originalNumber + "&sign=" + (new Date()).getTime());
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		// Exposes JSHook to page script as jsforAndroid; its methods are invoked on a WebView
		// background thread, not the UI thread.
		webView.addJavascriptInterface(new JSHook(), "jsforAndroid"); // js调用java方法传值
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A cached copy is used whenever one exists, even if stale; the network is used only on a
		// cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		registerMessageReceiver();
		// Goes through the handler so that the first alias attempt and the delayed retry posted by
		// mAliasCallback share one code path.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, clinicId));
	}

	private WebViewClient webViewClient = new WebViewClient() {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webview", "拦截url:" + url);
			if (url.equals("http://www.google.com/")) {
				return true; // 在这里返回true就拦截成功了。
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		// 在页面加载结束时调用。我们可以关闭loading条，切换程序动作。
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			// Runs after every finished load, including navigations inside the WebView, and passes
			// the saved type to the page's getworkTableType; the type is an empty string when none
			// was saved.
			SharedPreferences sharedPreferences = getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
			String workTableType = sharedPreferences.getString("workTableType","");
			webView.loadUrl("javascript:getworkTableType('"+ workTableType + "')");
		}

		// 在开始加载网页时会回调
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url,
				String message, JsResult result) {
			// Replaces the WebView alert with a native dialog; result.confirm runs at once, so the
			// script continues without waiting for the button.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setMessage(message)
					.setPositiveButton("确定", null);
			builder.setCancelable(false);
			builder.create().show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);// 这里网页标题,可以再浏览器中设置
			Log.i("webview", "网页标题:" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("webview", "是否有上一个页面:" + webView.canGoBack());
		// Back first walks WebView history; only when there is no history does the key fall to
		// default handling, which ends in onBackPressed and exits the process.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();// 返回上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***************** 显示语音和通知用到的东东 *******************/
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.elnerex.app.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isForeground = false;
		// zxReceiver also runs from onBackPressed and exitApp, so on those paths it runs twice;
		// its catch ignores the resulting 'Receiver not registered' error.
		zxReceiver();
	}

	/**
	 * 返回键：注销接收器并退出程序。
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		zxReceiver();
		finish();
		// Ends the whole process, including the speech worker; rows not yet spoken stay in the
		// database table.
		System.exit(0);
	}

	private void zxReceiver() {
		try {
			// An empty alias clears the clinic alias binding for this device.
			JPushInterface.setAliasAndTags(getApplicationContext(), "",
					null, mAliasCallback);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mMessageReceiver);
		} catch (IllegalArgumentException e) {
			// Only the not-registered error is swallowed; any other IllegalArgumentException is
			// rethrown.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}

	/**
	 * Stores the receiver in mMessageReceiver so that zxReceiver can unregister the same instance;
	 * it must run before any MESSAGE_RECEIVED_ACTION broadcast is to be handled.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, filter);
	}

	// 继承BroadcastReceiver 在onReceive方法中处理消息接收的逻辑。
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) { // 接受到消息，进行判断。是否是我们想要的消息？
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String code = null;
				String data = null;
				try {
					// The message must be JSON with string fields code and data; if parsing fails
					// the exception is logged, code stays null and the message is dropped.
					JSONObject json = new JSONObject(messge);
					code = json.getString("code");
					data = json.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A code that is blank or the literal text null is ignored.
				if (code != null && code.trim().length() != 0
						&& !"null".equals(code.trim())) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"saveUserNamePwd", MODE_PRIVATE);
					String workTableType = sharedPreferences.getString(
							"workTableType", "0");
					// 判断页面是否是叫号页面，如果是
					if(!"6".equals(workTableType)&&code.equals(workTableType)) {
						webView.loadUrl("javascript:refreshCallUser()");
					}
					// 其他情况下判断是否进行语音播放
					if ("ok".equals(data)) {
						return;
					}
					// 语音后台配置项是否需要播报
					if (needSpeak(code, workTableType)) {
						// Each announcement is stored as a row first, so messages that arrive
						// while the worker is speaking or sleeping wait in the table.
						ContentValues values = new ContentValues();
						values.put("dis_say", data);
						DBHelper helper = new DBHelper(getApplicationContext());
						helper.insert(values);
						// The counter tracks submitted tasks that have not yet drained the table;
						// a task that finds it at zero clears the table instead. Example: two
						// quick messages raise it to 2, and each task lowers it by one.
						counter.incrementAndGet();
						Thread t = new Thread() {
							@Override
							public void run() {
								DBHelper helpter = new DBHelper(getApplicationContext());
								if (counter.get() > 0) {
									Cursor c = helpter.query();
									Speak sp = new Speak();
									while (c.moveToNext()) {
										int _idColumn = c.getColumnIndex("_id");
										int dis_sayColumn = c.getColumnIndex("dis_say");
										String _id = c.getString(_idColumn);
										String dis_say = c.getString(dis_sayColumn);
										say = dis_say;
										// The row is deleted before it is spoken, so it is not
										// read again by a later task.
										helpter.del(_id);
										sp.speak(getApplicationContext(), dis_say);
										// Keeps six seconds between consecutive announcements.
										delay(6000);//免得播的太快。
									}
									c.close();
									if (counter.get() > 0) {
										counter.decrementAndGet();
									}
								} else {
									helpter.delAll();//没有待播报消息时清空语音表
								}
								helpter.close();
							}
						};
						executor.execute(t);
					}
				}
			}
		}
	}

	/**
	 * Decides from the saved speakWorkTypes: work-table type 0 always speaks, -1 (the default)
	 * speaks only when code equals the type, and -2 never speaks. Any other value is a semicolon
	 * list of codes to speak. Example: with "2;5" and type 3, code 5 gives true and code 3 gives
	 * false.
	 */
	public boolean needSpeak(String code, String workTable) {
		boolean result = true;// 默认播报
		SharedPreferences sharedPreferences = getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
		String workTableTypes = sharedPreferences.getString("speakWorkTypes","-1");
		if ("0".equals(workTable)) {
			return result;
		} else {
			// 默认为-1，播报叫号消息
			if ("-1".equals(workTableTypes)) {
				return code.equals(workTable);
			} else if ("-2".equals(workTableTypes)) {
				return false;
			} else {
				String[] workTableType = workTableTypes.split(";");
				for (String workType : workTableType) {
					if (code.equals(workType)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/**
	 * On interruption the stack trace is logged and the wait simply ends early.
	 */
	private void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One worker thread runs speech tasks in submission order, so only one task speaks at a time.
	 */
	Executor executor = Executors.newSingleThreadExecutor();
	private String say = "";
	AtomicInteger counter = new AtomicInteger();

	public void showTip(String text) {
		mToast = Toast.makeText(Display.this, text, Toast.LENGTH_LONG);
		mToast.show();
	}

	// 供网页js调用的接口
	public class JSHook {

		/**
		 * Stores the type that onReceive and onPageFinished read back; commit writes synchronously
		 * on the bridge thread.
		 */
		@JavascriptInterface
		public void saveWorkTableType(String workTableType) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("workTableType", workTableType);
			editor.commit();
		}

		@JavascriptInterface
		public void exitApp() {
			zxReceiver();
			finish();
			System.exit(0);
			Intent intent = new Intent(Display.this, Login.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			Display.this.startActivity(intent);
		}

		@JavascriptInterface
		public void setSpeakWorkTypes(String speakWorkTypes) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			// Null or empty input is stored as 0. needSpeak treats that as a one-entry list, so
			// only code 0 is spoken unless the work-table type itself is 0.
			editor.putString("speakWorkTypes", speakWorkTypes == null
					|| speakWorkTypes.length() == 0 ? "0" : speakWorkTypes);
			editor.commit();
		}

		@JavascriptInterface
		public void newSaveWorkTableType(String workTableType,
				String speakWorkTypes) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("speakWorkTypes", speakWorkTypes == null
					|| speakWorkTypes.length() == 0 ? "0" : speakWorkTypes);
			// Saves both settings in one commit, so readers never see one updated without the
			// other.
			editor.putString("workTableType", workTableType);
			editor.commit();
		}

		@JavascriptInterface
		public String getSpeakWorkTypes() {
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			// Returns -1 when never set, the same default that needSpeak uses.
			return sharedPreferences.getString("speakWorkTypes", "-1");
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Only code 6002 is acted on; it re-posts MSG_SET_ALIAS with the same alias after 60
			// seconds, and every other code, success included, is ignored.
			case 6002:
				// 超时，60秒后重新设置别名
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;
			}
		}
	};
	/**
	 * Built during construction on the main thread, so alias calls run on the UI thread whether
	 * posted from onCreate or from the callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				String alias = (String) msg.obj;
				JPushInterface.setAliasAndTags(getApplicationContext(), alias,
						null, mAliasCallback);
				break;
			}
		}
	};
}
