/*
 * Result codes and Intent extra keys for the payment flow: the codes go to
 * TradeResultStateMannager, and the keys carry the product, order and error details.
 */
package com.talvetra.gamesdk.trade;

public class MDKTradeCode {

    static final int BASE_ID = 0;
    public static final int CLIENT_PAY_PAYING = 2; // 交易未知，刚刚付款成功,准备验证
    public static final int CLIENT_PAY_FAILED = 3; //交易前出现错误不可重试
    public static final String TRADE_ERROR_MSG = "trade_error_msg";
    public static final String TRADE_CHANNEL = "trade_channel";

    static final String PRODUCT_ID = "product_id";
    public static final String TRADE_EXTENDNUMBER = "trade_extendnumber";
    static final String TRADE_NUMBER = "trade_number"; // 返回的交易号

}
