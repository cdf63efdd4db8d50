// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served builds here lack this API.
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final String description;

    public AdapterStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
