/*
 * Groups the trade mode numbers and string keys used across the trade package; the class is final
 * and holds only constants.
 */
package com.talvetra.gamesdk.trade;

/**sdk使用外部传入的常量集合*/
final class TradeConfigs {
	/**常规版支付，快捷版次数必须是2，且需要在交易完成后为1次*/
	protected final static int COMM_TRADE = 1;
	/**快捷支付，仅适用与微信快捷支付*/
	protected final static int QUICK_TRADE	= 2;
	/**微信支付*/
	protected final static int WECHATPAY_QUICK_TRADE	= 4;
	/**阿里支付,充值快捷模式*/
	protected final static int ALIPAY_QUICK_TRADE	= 5;
	
	/**
	 * These are key names rather than values, so a lookup only matches when the reader uses the
	 * same constant as the writer.
	 */
	final static String KEY_TRADE_NO = "key_trade_no";
	final static String KEY_APP_ID = "key_app_id";
	final static String KEY_PRODUCT_ID = "key_product_id";
	final static String KEY_PAY_BIN_ACCOUNT = "key_pay_bin_account";
	final static String KEY_PAY_URL = "key_pay_url";
	final static String UNIPAY_INF_NAME = "premessable.txt";
}
