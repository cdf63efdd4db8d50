// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// There is no log server here: a custom report is only written to the log.
package io.lorrerel.common;

public class LorreRelSendLog {
    public static void custom(String category, String msg) {
        LorreRelLog.d("custom log [" + category + "] " + msg);
    }
}
