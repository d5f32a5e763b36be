// Stand-in for the Google Play in-app billing sample's Inventory: the purchases owned and the product
// details known at the time of a query.
package com.talvetra.nemomosdk.pay;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Inventory {

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();

    /** The owned purchase of sku, or null. */
    public synchronized Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The details of sku, or null when unknown. */
    public synchronized SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    synchronized void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** Removes purchase if it is owned (same sku and token); false when it is not. */
    synchronized boolean removePurchase(Purchase purchase) {
        // The sample's erasePurchase removes by sku alone; this stub also requires a matching
        // token.
        Purchase owned = purchases.get(purchase.getSku());
        if (owned == null || !owned.getToken().equals(purchase.getToken())) {
            return false;
        }
        purchases.remove(purchase.getSku());
        return true;
    }

    synchronized void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    synchronized void clear() {
        purchases.clear();
        skuDetails.clear();
    }

    /** A copy holding all purchases and the details of wanted skus (all when wanted is null). */
    synchronized Inventory copy(boolean withDetails, Collection<String> wanted) {
        Inventory copy = new Inventory();
        copy.purchases.putAll(purchases);
        if (withDetails) {
            for (SkuDetails details : skuDetails.values()) {
                String sku = details.getSku();
                if (wanted == null || wanted.contains(sku) || purchases.containsKey(sku)) {
                    copy.skuDetails.put(sku, details);
                }
            }
        }
        return copy;
    }
}
