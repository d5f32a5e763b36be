/*
 * Plain public-field holder with no behaviour; every field is a String, price included.
 */
package com.talvetra.gamesdk.bean;

/**
 * Google支付提交后服务器返回的订单信息，以及商品的价格。
 */
public class SDKPay {
    public String appTradeNo;
    public String tradeNo;
    public String transid;
    public String mPriceCurrencyCode;
    public String price;
}
