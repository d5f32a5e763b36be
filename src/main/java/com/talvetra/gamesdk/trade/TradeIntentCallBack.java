package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

/**
 * 支付结果回调
 * 
 * */
public interface TradeIntentCallBack {

	/** 支付成功 */
	public void doSuccess(int requestCode, Intent intent, Context context);

	/** 支付失败 */
	public void doFail(int errorCode, String errorMsg, Context context);

	/** 支付取消 */
	public void doCancel(Context context);

}
