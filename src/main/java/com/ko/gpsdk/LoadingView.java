package com.ko.gpsdk;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner that GPSdk.ShowLoading lays over the activity while a call is in progress.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
