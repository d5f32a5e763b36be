// Stand-in for the iapppay (AiBei) SDK's IAppPay: checks the order parameters and answers on the main
// looper. There is no payment service here, so an order is unpaid unless a test says otherwise.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class IAppPay {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_FAILED = 3;

    private static final AtomicBoolean payNextOrder = new AtomicBoolean();
    private static volatile String initAppId;

    private IAppPay() {
    }

    public static void init(Activity activity, int screenType, String appId) {
        initAppId = appId;
    }

    /**
     * params is "transid=...&appid=..."; the appid must match the one given to init. Answers
     * PAY_FAILED unless payNextOrderForTest was called, in which case it answers PAY_SUCCESS with
     * the hex SHA-256 of params as signValue.
     */
    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        boolean pay = payNextOrder.getAndSet(false);
        String transId = param(params, "transid");
        String appId = param(params, "appid");
        int code;
        String sign = null;
        String info;
        if (initAppId == null) {
            code = PAY_FAILED;
            info = "IAppPay.init was not called";
        } else if (transId == null || transId.isEmpty() || !initAppId.equals(appId)) {
            code = PAY_FAILED;
            info = "bad order parameters: " + params;
        } else if (pay) {
            code = PAY_SUCCESS;
            sign = sha256Hex(params);
            info = "paid order " + transId;
        } else {
            code = PAY_FAILED;
            info = "no payment service; order " + transId + " not paid";
        }
        final int resultCode = code;
        final String signValue = sign;
        final String resultInfo = info;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(resultCode, signValue, resultInfo));
    }

    /** Test hook: the next startPay call (only that one) pays, if its parameters are valid. */
    public static void payNextOrderForTest() {
        payNextOrder.set(true);
    }

    private static String param(String params, String name) {
        if (params == null) {
            return null;
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
