/*
 * Entry point for a purchase. gotoPay stores the caller's callback, clears the previous one in
 * TradeResultStateMannager, and starts a task that builds an AiBeiPay for the product and fetches
 * its sign. The payment itself starts only when that task succeeds. A single instance is created
 * lazily through the holder class.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.manager.BaseTask;

/**
 * mdk trade class.
 *
 */

public class MDKTrade {

    private TradeIntentCallBack mTradeCallBack;

    protected TradeIntentCallBack getTradeCallBack() {
        return mTradeCallBack;
    }

    /**
     * The instance is built when getInstance first touches HolderClass, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class HolderClass {
        private static final MDKTrade sInstance = new MDKTrade();
    }

    public static MDKTrade getInstance() {
        return HolderClass.sInstance;
    }

    /**
     * @param productId      计费点ID
     * @param extendNumber   扩展订单号
     * @param tradeCallBack  交易结果回调
     * @param mStartActivity 交易窗口
     * @throws com.talvetra.gamesdk.exception.SDKException
     */
    public synchronized void gotoPay(String productId, String extendNumber, TradeIntentCallBack tradeCallBack, Activity mStartActivity)
            throws SDKException {

        // A null callback throws a RuntimeException with a localised message, not the declared
        // SDKException.
        if (tradeCallBack == null) {
            throw new RuntimeException(getMsg("sdk_emsg_payallback_params"));
        }
        // Only the latest callback is kept; the method is synchronized, but the task it starts
        // finishes after the method returns.
        mTradeCallBack = tradeCallBack;
        TradeResultStateMannager.getInstance().destoryTradeCallBack();

        pay( productId,  extendNumber,  mStartActivity) ;

    }

    private String getMsg(String msg) {

        Context context = SDKKit.defaultkit().getContext();
        String str = "";
        if (context != null) {
            // Looks up the string resource by its name; when SDKKit has no context, the message
            // stays empty.
            str = context.getString(MResource.getIdByName(context, "string", msg));

        }
        return str;
    }


    /**
     * @param productId      计费点ID
     * @param extendNumber   扩展订单号
     * @param activity 交易窗口
     */
    private void pay(String productId, String extendNumber, Activity activity) {

        final Product product = new Product(productId);
        product.extendNumber = extendNumber;
        Payer payer = new Payer();

        new GetProdctInfoTask(activity, product, payer).execute();
    }

    private class GetProdctInfoTask extends BaseTask<Object, Object, Void> {
        Payer payer = null;
        AiBeiPay aiBeiPay = null;
        Product product = null;
        Activity activity = null;

        public GetProdctInfoTask(Activity activity, Product product, Payer payer) {
            super(activity);
            this.payer = payer;
            this.product = product;
            this.activity = activity;
        }

        @Override
        protected Void executeTask(Object... arg0) throws Exception {
            // The constructor posts IAppPay initialisation to the UI thread, and getSign fills in
            // the PayInfo that pay later reads.
            aiBeiPay = new AiBeiPay(product, payer, activity);
            aiBeiPay.getSign();
            return null;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        @Override
        protected void onTaskError(Exception e) {
            super.onTaskError(e);
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();

        }

        @Override
        protected void onTaskSuccess(Void statusCode) {
            // Runs only after executeTask succeeded, so pay never starts before getSign has run.
            aiBeiPay.pay();
        }

    }
}
