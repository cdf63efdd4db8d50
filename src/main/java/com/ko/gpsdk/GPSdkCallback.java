/*
 * Callback interface that hands one string result back to its caller.
 */
package com.ko.gpsdk;

public interface GPSdkCallback {
    void Callback(final String strCallback);
}
