/*
 * Pays for one product through the IAppPay library. The constructor reads the product's fee and
 * posts the library's initialisation to the UI thread. getSign hands the product and PayInfo to
 * PayAPI, and pay then starts the payment with PayInfo.signUrl. The library's result callback is
 * mapped to onPaySuccess or onPayFailed, which pass an Intent of result extras to
 * TradeResultStateMannager.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

class AiBeiPay extends Payment {
    Product mProduct = null;
    PayInfo mPayInfo = null;
    Activity mActivity = null;
    Payer mPayer = null;

    public AiBeiPay(final Product product, Payer payer, final Activity activity) {
        mProduct = product;
        mPayInfo = new PayInfo();
        // A fee of -1 marks the product as not payable through this channel, which is exactly what
        // isAvailable tests.
        mPayInfo.fee = product.getCurrentFee(IAppPaySDKConfig.WARES_ID_1);
        mPayer = payer;
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int screenType;
                // Landscape maps to screen type 0; any other orientation maps to 1.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenType = 0;
                } else {
                    screenType = 1;
                }
                IAppPay.init(activity, screenType, IAppPaySDKConfig.APP_ID);//爱贝初始化
            }
        });
    }

    @Override
    public void getSign() throws Exception {
        PayAPI.getInstance().getIappPaySign(mProduct, mPayInfo);
    }

    @Override
    public void pay() {
        MoMoLog.i("支付宝支付===========");
        // The transaction string is built from PayInfo.signUrl, so getSign has to run first, as
        // MDKTrade's task does before calling pay.
        IAppPay.startPay(mActivity, "transid=" + mPayInfo.signUrl + "&appid=" + IAppPaySDKConfig.APP_ID,
                new IPayResultCallback() {

                    @Override
                    public void onPayResult(int resultCode, String signValue, String resultInfo) {
                        switch (resultCode) {
                            // Any code other than success and user cancel is reported with both
                            // the code and the library's message.
                            case IAppPay.PAY_SUCCESS: {
                                onPaySuccess();
                                break;
                            }
                            // A user cancel is reported with the generic CLIENT_PAY_FAILED code,
                            // while other failures pass the library's own result code.
                            case IAppPay.PAY_CANCEL: {
                                onPayFailed("取消支付");
                                break;
                            }

                            default:
                                onPayFailed(resultCode, resultCode + "," + resultInfo);
                                break;
                        }
                    }
                });
    }

    @Override
    public boolean isAvailable() {
        MoMoLog.d("支付宝金额=" + mPayInfo.fee);
        return (mPayInfo.fee != -1);
    }

    @Override
    public String getFeeStr() {
        return mPayInfo.fee + "元";
    }

    @Override
    public String getDisplayStr() {
        return "支付宝快捷";
    }

    @Override
    public void onPaySuccess() {
        Intent data = new Intent();
        // The Intent always carries the product id, and it carries the extended order number only
        // when that is non-empty; the PaySuccessInfo boolean is true only when pay_bind_account
        // equals 2.
        data.putExtra(MDKTradeCode.PRODUCT_ID, mProduct.productId);
        // 传入扩展订单号
        if (!StringUtils.isEmpty(mPayInfo.ExtendTradeNumber))
            data.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, mPayInfo.ExtendTradeNumber);

        TradeResultStateMannager.getInstance().onPaySuccess(
                mActivity,
                new PaySuccessInfo(MDKTradeCode.CLIENT_PAY_PAYING, data, mProduct.pay_bind_account == 2,
                        mPayInfo.tradeNumber));
    }

    @Override
    public void onPayFailed(String error_msg) {
        onPayFailed(MDKTradeCode.CLIENT_PAY_FAILED, error_msg);
    }

    @Override
    public void onPayFailed(int errorCode, String error_msg) {
        // The error is recorded on this payment before the failure Intent is forwarded.
        setErrOccured();

        Intent data = new Intent();
        data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, error_msg);
        TradeResultStateMannager.getInstance().onPayFail(errorCode, data, mActivity);
    }
}
