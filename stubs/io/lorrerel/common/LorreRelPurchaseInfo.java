// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelPurchaseInfo {
    private final String productId;
    private final String orderId;
    private final String roleId;
    private final String extInfo;

    LorreRelPurchaseInfo(String productId, String orderId, String roleId, String extInfo) {
        this.productId = productId;
        this.orderId = orderId;
        this.roleId = roleId;
        this.extInfo = extInfo;
    }

    public String toJSONString() {
        try {
            return new JSONObject().put("productId", productId).put("orderId", orderId)
                    .put("roleId", roleId).put("ext_info", extInfo).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
