/*
 * Single-method listener through which the ad helper delivers results as JSON strings.
 */
package com.zenbevio.googleadmobsdk;

public interface AdSdkCallback {
    void Callback(String msg);
}
