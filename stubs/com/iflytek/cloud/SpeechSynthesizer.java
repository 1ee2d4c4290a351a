/*
 * Stand-in for the iFlytek speech SDK's synthesizer, whose cloud TTS can't be had here: it writes
 * each text it is given to the log (tag SpeechSynthesizer) instead of speaking it.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechSynthesizer {

	public static SpeechSynthesizer createSynthesizer(Context context,
			InitListener listener) {
		return new SpeechSynthesizer();
	}

	/**
	 * Logs the text and returns 0; the SDK speaks it aloud.
	 */
	public int startSpeaking(String text, SynthesizerListener listener) {
		Log.i("SpeechSynthesizer", "speak: " + text);
		return 0;
	}
}
