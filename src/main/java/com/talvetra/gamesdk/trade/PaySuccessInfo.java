/*
 * Carries a finished payment's outcome. The result code and Intent are handed to the success
 * callback, while the trade number, sim value and phone number are uploaded to the server.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

import java.io.Serializable;

class PaySuccessInfo implements Serializable{
	private static final long serialVersionUID = 954783568325987233L;
	private int successCode;
	private Intent successData;
	private boolean isBindAccount;
	private String tradeNumber;
	private String misi;
	private String phoneNumber;
	public PaySuccessInfo(int successCode, Intent successData,boolean isBindAccount,String tradeNumber) {
		super();
		this.successCode = successCode;
		this.successData = successData;
		this.isBindAccount = isBindAccount;
		this.tradeNumber = tradeNumber;
	}
	
	/**
	 * Sets the same fields as the four-argument constructor, in a different parameter order, and
	 * adds misi and phone. With the other constructor, those two stay null.
	 */
	public PaySuccessInfo(int successCode, boolean isBindAccount,Intent successData,String tradeNumber,String misi,String phoneNumber) {
		super();
		this.successCode = successCode;
		this.isBindAccount = isBindAccount;
		this.successData = successData;
		this.tradeNumber = tradeNumber;
		this.misi = misi;
		this.phoneNumber = phoneNumber;
	}
	public int getSuccessCode() {
		return successCode;
	}
	public Intent getSuccessData() {
		return successData;
	}
	
	public boolean isBindAccount() {
		return isBindAccount;
	}
	
	public String getTradeNumber() {
		return tradeNumber;
	}

	public String getMisi() {
		return misi;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
}
