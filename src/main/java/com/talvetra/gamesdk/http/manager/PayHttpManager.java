/*
 * Submits a Google in-app purchase to the game server and hands the result to a callback as an
 * SDKPay. payGoogle starts a PayGoogleTask with executeTaskPool, and the task's executeTask posts
 * the purchase data, signature and token through payGoogleClose. The success hook parses the JSON
 * reply into the SDKPay made in onPreTask. The error hook reports failures through doFailure as an
 * SDKException.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.SDKPay;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpManager extends BaseAPI {

    public void payGoogle(String inapp_purchase_data, String inapp_data_signature, String token, HttpCallBack<SDKPay> cb,Activity context)
            throws SDKException {

        new PayGoogleTask(inapp_purchase_data, inapp_data_signature, token, cb,context)
                .executeTaskPool();
    }

    private String payGoogleClose(String inapp_purchase_data, String inapp_data_signature, String token)
            throws SDKException {
        // Posts the three values under their own names to GAMEAPIURL plus /trade-submit/google and
        // returns the doPostWithUa result, which onTaskSuccess parses as JSON.
        String url = GAMEAPIURL + "/trade-submit/google";
        Map<String, String> map = new HashMap<String, String>();
        map.put("inapp_purchase_data", inapp_purchase_data);
        map.put("inapp_data_signature", inapp_data_signature);
        map.put("token", token);

        return doPostWithUa(url, map);
    }

    @Override
    protected String getMsg(String tagname) {
        // The resource id is resolved by name through MResource; when SDKKit has no context, the
        // message is an empty string.
        Context context = SDKKit.defaultkit().getContext();
        String msg = "";
        if(context != null){
            msg = context.getString(MResource.getIdByName(context, "string", tagname));
        }
        return msg;
    }

    private class PayGoogleTask extends BaseTask<Object, Object, String> {
        private String inapp_purchase_data;
        private String inapp_data_signature;
        private String token;

        private SDKPay pay;

        private HttpCallBack<SDKPay> payHttpCallBack;
        private Activity activity;
        public PayGoogleTask(String inapp_purchase_data, String inapp_data_signature, String token, HttpCallBack<SDKPay> cb,Activity context) {
            super(context);
            this.inapp_purchase_data = inapp_purchase_data;
            this.inapp_data_signature = inapp_data_signature;
            this.token = token;
            this.payHttpCallBack = cb;
            this.activity=context;
        }

        @Override
        protected String executeTask(Object... arg0) throws Exception {
            return payGoogleClose(inapp_purchase_data, inapp_data_signature, token);
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
            // A fresh SDKPay is made for each run; onTaskSuccess fills in this object, so it has
            // to exist before a result is handled.
            pay = new SDKPay();
        }

        @Override
        protected void onTaskError(Exception e) {
            // An SDKException keeps its own error code; any other exception is reported as
            // CLIENT_PAY_ERROR with the localized sdk_emsg_payerror text.
            if (e instanceof SDKException) {
                SDKException mdkException = (SDKException)e;
                payHttpCallBack.doFailure(mdkException, mdkException.getErrorCode());
            } else {
                payHttpCallBack.doFailure(new SDKException(MDKError.CLIENT_PAY_ERROR, PayHttpManager.this.getMsg("sdk_emsg_payerror")), MDKError.CLIENT_PAY_ERROR);
            }
        }

        @Override
        protected void onTaskSuccess(String result) {
            try {
                // The reply's tradeNo goes into pay.appTradeNo and its appTradeNo into
                // pay.tradeNo. If result is not a JSON object or any of the three keys is missing,
                // the constructor or getString throws, and the callback gets CLIENT_PAY_ERROR
                // instead of doSucess.
                JSONObject json = new JSONObject(result);
                pay.appTradeNo = json.getString("tradeNo");
                pay.tradeNo = json.getString("appTradeNo");
                pay.transid = json.getString("transid");
                payHttpCallBack.doSucess(pay, result);
            } catch (JSONException e) {
                payHttpCallBack.doFailure(new SDKException(MDKError.CLIENT_PAY_ERROR, PayHttpManager.this.getMsg("sdk_emsg_payerror")), MDKError.CLIENT_PAY_ERROR);
                e.printStackTrace();
            }
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }
    }

}
