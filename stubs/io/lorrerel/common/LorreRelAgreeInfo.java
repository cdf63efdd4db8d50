// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.common;

public class LorreRelAgreeInfo {
    private final boolean agree;
    private final boolean agreeNight;

    LorreRelAgreeInfo(boolean agree, boolean agreeNight) {
        this.agree = agree;
        this.agreeNight = agreeNight;
    }

    public boolean isAgree() {
        return agree;
    }

    public boolean isAgreeNight() {
        return agreeNight;
    }
}
