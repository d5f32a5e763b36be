/*
 * Holds the sign-request results that PayAPI writes into; every string starts out empty.
 */
package com.talvetra.gamesdk.trade;

/**
 * 支付价格和签名的信息类
 *
 */
class PayInfo {
	String signUrl = "";
	String sign = "";
	String tradeNumber = "";
	String verifyCode = "";
	String ExtendTradeNumber = "";
	
	double fee;
}
