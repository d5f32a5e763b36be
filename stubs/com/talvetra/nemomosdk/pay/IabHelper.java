// Stand-in for the Google Play in-app billing sample's IabHelper. There is no store here: a
// process-wide inventory owns nothing and knows no product details unless a test adds them, and a
// purchase is not made unless a test calls payNextPurchaseForTest. Results arrive on the main looper.
package com.talvetra.nemomosdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class IabHelper {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async call starts while another one has not delivered its result. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final Inventory STORE = new Inventory();
    private static final AtomicBoolean payNextPurchase = new AtomicBoolean();

    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    /** The key is not used: purchases here are signed with a digest, not the store's key. */
    public IabHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup never fails here; the sample IabHelper binds the billing service and can report
        // billing as unavailable.
        mainHandler.post(() -> {
            synchronized (this) {
                if (disposed) {
                    return;
                }
                setupDone = true;
            }
            listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
        });
    }

    /** The owned purchases and all known product details. */
    public Inventory queryInventory() {
        checkUsable("queryInventory");
        return STORE.copy(true, null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /** With sku lists, only the details of the listed and owned skus are returned. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        List<String> wanted = null;
        if (moreItemSkus != null || moreSubsSkus != null) {
            wanted = new ArrayList<>();
            if (moreItemSkus != null) {
                wanted.addAll(moreItemSkus);
            }
            if (moreSubsSkus != null) {
                wanted.addAll(moreSubsSkus);
            }
        }
        final Inventory inventory = STORE.copy(querySkuDetails, wanted);
        final IabResult result = new IabResult(RESPONSE_OK, "Inventory refresh successful.");
        finishAsync(() -> listener.onQueryInventoryFinished(result, inventory));
    }

    /**
     * Answers RESPONSE_BILLING_UNAVAILABLE with no purchase, unless payNextPurchaseForTest was called
     * before this call; then the sku is bought with extraData as developer payload. An owned sku
     * answers RESPONSE_ITEM_ALREADY_OWNED.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // No purchase screen is started and requestCode is ignored; the sample IabHelper starts
        // the store's buy intent and finishes only through handleActivityResult.
        startAsync("launchPurchaseFlow");
        boolean pay = payNextPurchase.getAndSet(false);
        Purchase purchase = null;
        IabResult result;
        synchronized (STORE) {
            if (STORE.getPurchase(sku) != null) {
                result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (!pay) {
                result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No store here; " + sku + " not bought.");
            } else {
                purchase = newPurchase(sku, extraData);
                STORE.addPurchase(purchase);
                result = new IabResult(RESPONSE_OK, "Purchase successful.");
            }
        }
        final Purchase bought = purchase;
        final IabResult answer = result;
        finishAsync(() -> listener.onIabPurchaseFinished(answer, bought));
    }

    /** Removes the purchase from the inventory; RESPONSE_ITEM_NOT_OWNED when it is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        final IabResult result = STORE.removePurchase(purchase)
                ? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku());
        finishAsync(() -> listener.onConsumeFinished(purchase, result));
    }

    /** No callback is delivered after this, and later calls throw IllegalStateException. */
    public synchronized void disposeWhenFinished() {
        disposed = true;
    }

    /** Test hook: the next launchPurchaseFlow call (only that one) buys its sku. */
    public static void payNextPurchaseForTest() {
        payNextPurchase.set(true);
    }

    /** Test hook: lists a product in the store so that queries return its details. */
    public static void addSkuDetailsForTest(SkuDetails details) {
        STORE.addSkuDetails(details);
    }

    /** Test hook: empties the store (purchases and details) and cancels payNextPurchaseForTest. */
    public static void resetStoreForTest() {
        STORE.clear();
        payNextPurchase.set(false);
    }

    private synchronized void checkUsable(String operation) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed; cannot " + operation);
        }
        if (!setupDone) {
            throw new IllegalStateException("IabHelper is not set up; cannot " + operation);
        }
    }

    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        checkUsable(operation);
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Cannot start " + operation + ": " + asyncOperation
                    + " is still in progress.");
        }
        asyncOperation = operation;
    }

    private void finishAsync(final Runnable delivery) {
        mainHandler.post(() -> {
            synchronized (this) {
                asyncOperation = null;
                if (disposed) {
                    return;
                }
            }
            delivery.run();
        });
    }

    private Purchase newPurchase(String sku, String developerPayload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(originalJson, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
