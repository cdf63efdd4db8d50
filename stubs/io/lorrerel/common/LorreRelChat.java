// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// The platform's chat has no server here: start and stop are only logged.
package io.lorrerel.common;

public class LorreRelChat {
    private static final LorreRelChat instance = new LorreRelChat();

    public static LorreRelChat getInstance() {
        return instance;
    }

    public void start() {
        LorreRelLog.d("chat start");
    }

    public void stop() {
        LorreRelLog.d("chat stop");
    }
}
