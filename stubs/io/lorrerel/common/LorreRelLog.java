// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// Writes the platform's log lines to android.util.Log under the tag LorreRel.
package io.lorrerel.common;

import android.util.Log;

public class LorreRelLog {
    private static final String TAG = "LorreRel";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
