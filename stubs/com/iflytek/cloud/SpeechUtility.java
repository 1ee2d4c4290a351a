/* Stand-in for the iFlytek speech SDK, whose cloud TTS can't be had here: it only logs its set-up. */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

	/**
	 * Only logs here; the SDK initializes itself.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		Log.i("SpeechUtility", "createUtility " + params);
		return new SpeechUtility();
	}
}
