// Stand-in for the iapppay (AiBei) SDK's IPayResultCallback: how startPay reports its outcome.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    /** resultCode: IAppPay.PAY_SUCCESS, IAppPay.PAY_CANCEL or IAppPay.PAY_FAILED. */
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
