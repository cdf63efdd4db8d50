// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.common;

public interface LorreRelCommonListener {
    void onSuccess();

    void onFailure(LorreRelError error);
}
