/* Stand-in for the iFlytek speech SDK's synthesis listener type; the app passes none. */
package com.iflytek.cloud;

/**
 * Declares no callbacks, unlike the SDK's listener.
 */
public interface SynthesizerListener {
}
