/*
 * Offers a newer build of the app. checkUpdateInfo starts a background task that GETs the version
 * JSON and compares its versionCode with the installed package's, returning the download url only
 * when the server's is higher. On the main thread a dialog offers that url, and choosing Download
 * hands it to the system as an ACTION_VIEW intent.
 */
package com.elnerex.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查新版本：服务器上的versionCode大于已安装的版本时提示下载。
 */
public class UpdateManager {
	private static final String VERSION_URL = "http://www.callno-server.example/newTv/version";
	/**
	 * Must be a context that can show a dialog, which in practice means an Activity.
	 */
	private final Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new CheckTask().execute();
	}

	private class CheckTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Malformed JSON, a missing versionCode or url key, or a failed package lookup all end
			// in the catch too, so no dialog appears.
			try {
				JSONObject info = new JSONObject(NewHttpUtil.get(VERSION_URL,
						new HashMap<String, String>()));
				int installed = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionCode;
				// Example: a server value of 2 against an installed value of 1 returns the url; 1
				// against 1 returns null.
				if (info.getInt("versionCode") > installed) {
					return info.getString("url");
				}
			} catch (Exception e) {
				e.printStackTrace();// 连不上服务器时不提示，继续登录
			}
			return null;
		}

		@Override
		protected void onPostExecute(String apkUrl) {
			if (apkUrl != null) {
				showNoticeDialog(apkUrl);
			}
		}
	}

	private void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(apkUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
