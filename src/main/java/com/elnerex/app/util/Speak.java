/*
 * Speaks text through the iFlytek synthesizer: it calls createSynthesizer again on every call and
 * passes no listeners, so nothing reports when speaking ends or fails.
 */
package com.elnerex.app.util;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;

public class Speak {

	/**
	 * 用讯飞语音合成播报文字。
	 */
	public void speak(Context context, String text) {
		SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(
				context, null);
		synthesizer.startSpeaking(text, null);
	}
}
