// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.common;

public interface LorreRelListener<T> {
    void onSuccess(T result);

    void onFailure(LorreRelError error);
}
