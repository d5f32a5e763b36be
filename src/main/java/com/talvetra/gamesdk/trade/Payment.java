/*
 * Base for each payment method. It supplies do-nothing defaults for the Payable steps and three
 * flags that subclasses set and read. A method counts as unavailable and has a null fee string
 * unless it overrides isAvailable and getFeeStr. An init flag is kept in the init_sharePreference
 * shared preferences file, so it outlasts the process.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

abstract class Payment implements Payable {
	/**
	 * 是否是异步调用，影响参数的回调方式
	 * */
	boolean mIsPayAsync = false;
	
	/**
	 * 发生非致命错误，该错误是sdk出现导致的错误，并不是支付方式带来的错误
	 * */
	boolean mIsErrOccured = false;
	
	
	/**
	 * 标识当该支付成功之后是否需要再次callback网络上报
	 * */
	boolean mNeedConfirm = false;
	
	/**
	 * 获取支付方式的显示信息，由具体支付方式实现
	 * 
	 * */
	abstract String getDisplayStr();
	
	boolean getInitState(Context context){
		return SharedPreferencesUtil.getBooleanValueOfFile(context, "init_state", false, "init_sharePreference");
	}
	
	void setInitState(Context context,boolean state){
		SharedPreferencesUtil.saveValueTOFile(context, "init_state", state, "init_sharePreference");
	}
	
	/**
	 * These setters are final and only turn flags on; only the error flag can be turned off again,
	 * through resetErrOccured.
	 */
	final void setNeedConfirm(){
		mNeedConfirm = true;
	}
	
	final void setAsync(){
		mIsPayAsync = true;
	}
	
	final void setErrOccured(){
		mIsErrOccured = true;
	}
	
	final void resetErrOccured(){
		mIsErrOccured = false;
	}
	
	boolean isNeedConfirm(){
		return mNeedConfirm;
	}
	
	boolean isErrOccured(){
		return mIsErrOccured;
	}
	
	boolean isNeedAsync(){
		return mIsPayAsync;
	}
	
	@Override
	public void getSign() throws Exception{}
	
	@Override
	public void pay() {}
	
	@Override
	public boolean isAvailable() { 	
		return false;
	}
	@Override
	public String getFeeStr() {
		return null;
	}

	/**
	 * Packs the trade number, method name and message into an Intent.
	 * TradeResultStateMannager.onPayFail reads the message back from the trade_error_msg extra.
	 */
	@Override
	public Intent setClientBannedData(String trade_number, String trade_method_name, String trade_error_msg) {
		Intent data = new Intent();
		data.putExtra("trade_number", trade_number);
		data.putExtra("trade_channel", trade_method_name);
		data.putExtra("trade_error_msg", trade_error_msg);
		return data;
	}
}
