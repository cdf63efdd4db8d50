// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelError;

public interface LorreRelChannelListener<T> {
    void onSuccess(T result);

    void onCancel();

    void onFailure(LorreRelError error);
}
