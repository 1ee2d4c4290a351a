/* Stand-in for the iFlytek speech SDK's init listener type; the app passes none. */
package com.iflytek.cloud;

/**
 * Empty here; the SDK's listener declares onInit(int).
 */
public interface InitListener {
}
