// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.common;

public interface LorreRelPurchaseListener {
    void onSuccess(Object purchaseInfo);

    void onCancel();

    void onFailure(LorreRelError error);
}
