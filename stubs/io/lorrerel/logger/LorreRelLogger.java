// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// There is no log server here: init only notes that logging started.
package io.lorrerel.logger;

import android.app.Application;

import io.lorrerel.common.LorreRelLog;

public class LorreRelLogger {
    public static void init(Application application) {
        LorreRelLog.d("logger init");
    }
}
