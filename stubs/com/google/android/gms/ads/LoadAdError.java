// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served builds here lack this API.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, AdError cause) {
        super(code, message, cause);
    }
}
