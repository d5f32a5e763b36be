package com.talvetra.gamesdk.trade;

import android.content.Intent;

interface Payable {
	
	/**
	 * 获取友好格式的支付金额
	 * 
	 * */
	public String getFeeStr();

	/**
	 * 获取sign
	 * */
	public void getSign() throws Exception;

	/**
	 * 支付
	 * */
	public void pay();

	/**
	 * 判断该支付方式是否可用，如果可用，返回true
	 * 
	 * @return true:可用. false ：不可用
	 * */
	public boolean isAvailable();

	/** 支付成功 */
	public void onPaySuccess();

	/**
	 * 支付失败
	 * 
	 * @param trade_error_msg
	 *             错误msg */
	public void onPayFailed(String trade_error_msg);
	
	/**
	 * 支付失败
	 * 
	 * @param trade_error_raw_num
	 *            错误码
	 * @param trade_error_msg
	 *             错误msg */
	public void onPayFailed(int trade_error_raw_num, String trade_error_msg);
	
	/**
	 * Builds the Intent carrying trade number, channel name and error message. onPayFail reads the
	 * message back by key.
	 */
	public Intent setClientBannedData(String trade_number, String trade_method_name, String trade_error_msg);
}
