/*
 * Three consecutive integer codes, 32 to 34, for the trade payment steps.
 */
package com.talvetra.gamesdk.contant;

public interface TaskConstant {

	public static final int CB_TRADE_GETPAYINFO = 32;// 商户订单生成
	public static final int CB_TRADE_GETSIGN = 33;// 获取订单签名
	public static final int CB_TRADE_PAY = 34;// 调取第三方支付

}
