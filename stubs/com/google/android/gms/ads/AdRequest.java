// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served builds here lack this API.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
