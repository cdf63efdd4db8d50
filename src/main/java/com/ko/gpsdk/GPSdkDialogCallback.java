/*
 * Receives the clicked dialog and an index from GPSdk's permission dialogs.
 */
package com.ko.gpsdk;

import android.content.DialogInterface;

public interface GPSdkDialogCallback {
    void Callback(DialogInterface dialogInterface, int idx);
}
