// Stand-in for the Google Play in-app billing sample's Purchase: an order read from its signed JSON.
package com.talvetra.nemomosdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an order from purchase JSON; unlike the sample's Purchase, it takes no item type and keeps
 * no purchase time or state.
 */
public final class Purchase {

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
