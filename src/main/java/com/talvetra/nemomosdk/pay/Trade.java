package com.talvetra.nemomosdk.pay;

import android.app.Activity;
import android.content.IntentFilter;
import android.util.Log;

import com.talvetra.gamesdk.bean.SDKPay;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.PayHttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that wraps IabHelper for in-app billing and forwards each purchase, restore and
 * failure to the one OnPayListener given to setListener. That listener must be set before setup
 * completes, because every callback dereferences it without a null check.
 */
public class Trade implements IabBroadcastReceiver.IabBroadcastListener {

    private final String TAG = "mpay";
    /**
     * Static, so only one purchase flow is tracked at a time; a second pay() call overwrites the
     * SKU the purchase callback compares against.
     */
    private static String currentPaySku = "";

    private OnPayListener mOnPayListener;
    public IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;

    // Does the user have the premium upgrade?
    boolean mIsPremium = false;

    // Does the user have an active subscription to the infinite gas plan?
    boolean mSubscribedToInfiniteGas = false;

    // Will the subscription auto-renew?
    boolean mAutoRenewEnabled = false;

    // Tracks the currently owned infinite gas SKU, and the options in the Manage dialog
    String mInfiniteGasSku = "";
    String mFirstChoiceSku = "";
    String mSecondChoiceSku = "";

    // SKU for our subscription (infinite gas)
    static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
    static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";
    // SKU for our subscription (gas)
    static final String SKU_GAS = "com.examplestudio.war11.appstore.monthcard";

    // SKU for our product: premium upgrade (non-consumable)
    static final String SKU_PREMIUM = "premium";

    // Activity:
    private Activity activity;

    private Trade() {

    }

    /**
     * Holder idiom: the JVM creates sInstance on the first defaultTrade() call, and class
     * initialization makes that creation happen exactly once across threads.
     */
    private static class HolderClass {
        private final static Trade sInstance = new Trade();
    }

    public static Trade defaultTrade() {
        return HolderClass.sInstance;
    }

    /**
     * Sets up in-app billing, requests the details of the known SKUs and
     * queries the current inventory once setup succeeds.
     *
     * @param base64EncodedPublicKey
     * @param activity
     */
    public void payOnCreate(String base64EncodedPublicKey, final Activity activity) {

        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (result.isSuccess()) {

                    String[] ids = new String[]{
                            "com.examplestudio.war12.appstore.recharge6",
                            "com.examplestudio.war12.appstore.recharge1",
                            "com.examplestudio.war12.appstore.recharge2",
                            "com.examplestudio.war12.appstore.recharge3",
                            "com.examplestudio.war12.appstore.recharge4",
                            "com.examplestudio.war12.appstore.recharge5",
                            "com.examplestudio.war12.appstore.monthcard",
                            "com.examplestudio.war12.appstore.monthcard2",
                            "com.examplestudio.war12.appstore.gift1",
                            "com.examplestudio.war12.appstore.gift2",
                            "com.examplestudio.war12.appstore.gift3",
                            "com.examplestudio.war12.appstore.gift4",
                            "com.examplestudio.war12.appstore.gift5",
                            "com.examplestudio.war12.appstore.gift6",
                            "com.examplestudio.war12.appstore.gift12",
                            "com.examplestudio.war12.appstore.gift13",
                            "com.examplestudio.war12.appstore.gift14",
                            "com.examplestudio.war12.appstore.gift15"
                    };

                    List<String> lst = new ArrayList<String>();
                    for (int i = 0; i < ids.length; i++) {
                        lst.add(ids[i]);
                    }

                    // This detail query also reports to mGotInventoryListener. While it is still
                    // running, the queryInventoryAsync call below throws
                    // IabAsyncInProgressException, which is dropped.
                    defaultTrade().getSkuDetails(lst);

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Important: Dynamically register for broadcast messages about updated purchases.
                    // The receiver must be registered after IabHelper is setup.
                    mBroadcastReceiver = new IabBroadcastReceiver(Trade.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // Registered only when setup succeeds. payOnDestory unregisters it only if
                    // this field is set.
                    activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {}
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // A failed inventory query skips OnInventory entirely.
                Trade.this.mOnPayListener.payFail();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Check for owned purchases of the listener's SKUs
            ArrayList<String> skus = mOnPayListener.getSkus();
            // Only the SKUs the listener returns are checked; owned purchases of any other SKU are
            // left unconsumed.
            for (String sku : skus) {
                Purchase purchase = inventory.getPurchase(sku);
                System.out.println("gasPurchase ==================================" + purchase);
                Log.d(TAG, "gasPurchase----------:   " + purchase);
                try {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    mOnPayListener.onSkuDetails(sku, skuDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An owned purchase must be consumed
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    try {
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                        // Fires as soon as consumption is queued, before mConsumeFinishedListener
                        // reports the result.
                        mOnPayListener.onRestore(sku);
                    } catch (IabHelper.IabAsyncInProgressException e) {

                    }
                }
            }
            // Runs after the loop, even while consumptions started above are still pending.
            Trade.this.mOnPayListener.OnInventory(inventory);

        }
    };

    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {}
    }

    /**
     * The listener argument is not used; results go to the one given to setListener.
     */
    public void pay(String productid, String appTradeNo, int RC_REQUEST, OnPayListener listener, Activity act) {
        activity = act;
        currentPaySku = productid;
        try {
            mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST,
                mPurchaseFinishedListener, appTradeNo);
        } catch (IabHelper.IabAsyncInProgressException e) {
            mOnPayListener.payFail();
        }
    }

    public void setListener(OnPayListener listener) {
        mOnPayListener = listener;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                mOnPayListener.payFail();
                return;
            }

            // A true result only means a server request was started. paySuccess arrives later from
            // the HTTP callback.
            if (!verifyDeveloperPayload(purchase)) {
                System.out.println("verifyDeveloperPayload    " + purchase);
                mOnPayListener.payFail();
                return;
            }

            // A purchase of a SKU other than the one passed to pay() is sent for verification but
            // not consumed here.
            if (currentPaySku != null && purchase.getSku().equals(currentPaySku)) {
                // bought the requested item, so consume it.
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    mOnPayListener.payFail();
                }

            }

        }
    };


    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A null result returns without notifying the listener.
            if (result == null) {
                return;
            }
            // Success is only logged here; the game is told of the purchase through paySuccess in
            // verifyDeveloperPayload.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                // handle error
                mOnPayListener.payFail();
            }
            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * Synchronous inventory query. Returns null if the query throws or the SKU is unknown.
     */
    public SkuDetails getSkuDetails(String sku) {
        SkuDetails s = null;
        try {
            Inventory inventory = mHelper.queryInventory();
            s = inventory.getSkuDetails(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;

    }

    public void getSkuDetails(List<String> skus) {
        try {
            // Passing true requests SKU details for the listed in-app products; null means no
            // subscription SKUs.
            mHelper.queryInventoryAsync(true, skus, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e1) {
        }
    }


    public void payOnDestory(Activity mActivity) {
        // Very important:
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        // very important:
        try {

            if (mHelper != null) {
                // Setting mHelper to null below makes the pending billing callbacks return at
                // their mHelper == null checks.
                mHelper.disposeWhenFinished();
            }
            mHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the purchase to the server for verification and reports the outcome to the listener.
     */
    boolean verifyDeveloperPayload(final Purchase p) {
        final String data = p.getOriginalJson();
        final String signature = p.getSignature();
        final String productID = p.getSku();
        System.out.println("verifyDeveloperPayload:  " + data + "  " + signature + "  " + productID);
        try {
            // The price and currency in the success result come from this synchronous re-query,
            // not from the purchase.
            Inventory inventory = mHelper.queryInventory();
            final SkuDetails skuDetails = inventory.getSkuDetails(productID);
            // activity is whatever the last pay() call stored, and is still null when verification
            // comes from the startup inventory query.
            new PayHttpManager().payGoogle(data, signature, AuthManager.getInstance().getToken(), new HttpCallBack<SDKPay>() {
                @Override
                public void doSucess(SDKPay sdkPay, String... msg) {
                    // Without Play's SKU details, sdkPay reaches the listener exactly as the
                    // server returned it, possibly null.
                    if (sdkPay != null && skuDetails != null) {
                        sdkPay.mPriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                        sdkPay.price = skuDetails.getPrice();
                    }
                    mOnPayListener.paySuccess(p, sdkPay);
                }
                @Override
                public void doFailure(Exception e, int code) {
                    mOnPayListener.payFail();
                }
                @Override
                public void doCancel() {
                    mOnPayListener.payFail();
                }
            }, activity);
        } catch (SDKException e) {
            // An exception from the re-query or request setup reports payFail, but the method
            // still returns true.
            mOnPayListener.payFail();
            e.printStackTrace();
        } catch (Exception e) {
            mOnPayListener.payFail();
            e.printStackTrace();
        }
        return true;
    }

    /**
     * All callbacks arrive from billing or HTTP listeners; one purchase can trigger payFail from
     * both verification and consumption.
     */
    public interface OnPayListener {
        void onRestore(String productId);

        void onSkuDetails(String productId, SkuDetails skuDetails);

        void paySuccess(Purchase purchase, SDKPay sdkPay);

        void payFail();

        ArrayList<String> getSkus();

        void OnInventory(Inventory inventory);
    }

}
