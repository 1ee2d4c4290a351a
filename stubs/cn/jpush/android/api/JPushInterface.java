/*
 * Stand-in for the JPush push SDK, whose cloud service can't be had here. It answers alias calls
 * as the service does on success and logs them. A push message is delivered by broadcasting
 * ACTION_MESSAGE_RECEIVED with the text in EXTRA_MESSAGE, as the SDK does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	private static final String TAG = "JPushInterface";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	/**
	 * Only logs here; the real SDK starts its push service at this point.
	 */
	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void setAliasAndTags(Context context, String alias,
			Set<String> tags, TagAliasCallback callback) {
		Log.i(TAG, "alias=" + alias + " tags=" + tags);
		// Always reports code 0 at once on the calling thread; the real SDK reports the service's
		// result later and can give non-zero codes.
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setAlias(Context context, String alias,
			TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}
}
