/*
 * Login screen that posts the entered user name and password to the server and, on success, opens
 * Display. A saved name and password from the shared preferences file prefill the fields and move
 * focus to the button. DoPost sends the trimmed fields in the background. A 32-character reply is
 * taken as the clinic number and saved with the credentials as originalNumber, which Display reads
 * when it starts. onCreate also starts an update check through UpdateManager.
 */
package com.elnerex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elnerex.app.util.NewHttpUtil;
import com.elnerex.app.util.UpdateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class Login extends Activity {
	private static final String FILE_NAME = "saveUserNamePwd";
	public static final int SHOW_RESPONSE = 0;
	private EditText editName;
	private EditText editPwd;
	private AlertDialog dialog;
	private Button imgBtn;
	private UpdateManager updateManager;
	private String originalNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");// 获取上一次保存的username
		String usernamePWD = sharedPreferences.getString("usernamePWD", "");// 获取上一次保存的password

		// 初始化progressdialog
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());// 请求LayoutInflater对象
		View textEntryView = inflater
				.inflate(R.layout.progress_dialog, null);// 加载progress_dialog布局文件
		dialog = new Builder(this).setView(textEntryView).create();

		editName = findViewById(R.id.login_name);
		editName.setTextColor(Color.BLACK);
		editPwd = findViewById(R.id.login_pwd);
		editPwd.setTextColor(Color.BLACK);
		imgBtn = findViewById(R.id.login_btn);

		// Prefills only when both saved values are non-empty; otherwise the fields stay blank and
		// focus goes to the name field.
		if (!(usernameContent == null || "".equals(usernameContent))
				&& !(usernamePWD == null || "".equals(usernamePWD))) {
			editName.setText(usernameContent);
			editPwd.setText(usernamePWD);
			setFocus(imgBtn);
		} else {
			setFocus(editName);
		}

		imgBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editName.getText().length() < 1) {// 获取用户名
					Toast.makeText(getApplicationContext(), "请输入用户名..",
							2).show();
					return;
				} else if (editPwd.getText().length() < 1) {// 获取密码
					Toast.makeText(getApplicationContext(), "请输入密码..",
							2).show();
					return;
				} else {
					// The progress dialog stays up until onPostExecute dismisses it; every outcome
					// dismisses it.
					dialog.show();// 显示对话框
					DoPost doPost = new DoPost();// 提交数据
					doPost.execute(editName.getText().toString(), editPwd
							.getText().toString());
				}
			}
		});

		updateManager = new UpdateManager(this);
		updateManager.checkUpdateInfo();
	}

	/**
	 * Must run after originalNumber is set from the login reply; it stores the current field text,
	 * not the trimmed values sent to the server.
	 */
	private void saveUser() {
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		String usernameContent = editName.getText().toString();
		String usernamePWD = editPwd.getText().toString();
		Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString("username", usernameContent);
		editor.putString("usernamePWD", usernamePWD);
		editor.putString("originalNumber", originalNumber);
		editor.commit();// 提交修改
	}

	/**
	 * 设置焦点
	 * 
	 * @param view
	 */
	public void setFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class DoPost extends AsyncTask<String, Integer, Void> {
		String res = "";
		String loginUser = "";

		@Override
		protected Void doInBackground(String... params) {
			try {
				loginUser = editName.getText().toString();
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("login_user", editName.getText().toString()
						.trim());
				paramsMap
						.put("login_pwd", editPwd.getText().toString().trim());
				// Any exception, a network failure included, sets res to null, which onPostExecute
				// reports as a connection failure.
				res = NewHttpUtil.post("http://www.callno-server.example/newTv/login",
						paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
				res = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Success requires a reply of exactly 32 characters; any other non-null text counts as
			// wrong credentials. Example: a 20-character error reply shows the credentials toast.
			if (res != null && !res.equals("") && res.length() == 32) {
				originalNumber = res;
				saveUser();
				dialog.dismiss();
				Intent intent = new Intent(Login.this, Display.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// Login is not finished here, so it stays beneath Display in the back stack.
				startActivity(intent);
			} else if (res == null) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络之后再重新登录..",
						2).show();
			} else {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "用户名密码错误，请核实之后再重新登录..",
						2).show();
				return;
			}
		}
	}

	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Ignores every result code, so unlike Display this class never schedules a retry.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};
	/**
	 * Sets the JPush alias from msg.obj for MSG_SET_ALIAS; every other message code is only
	 * logged.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.i("JPush", "Set alias in handler.");
				String alias = (String) msg.obj;
				JPushInterface.setAlias(getApplicationContext(), alias,
						mAliasCallback);
				break;
			default:
				Log.i("JPush", "Unhandled msg - " + msg.what);
			}
		}
	};
}
