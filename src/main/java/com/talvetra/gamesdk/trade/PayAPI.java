/*
 * Builds the trade requests and parses their JSON replies into the caller's objects. A single
 * shared instance posts form maps through doPostWithToken from BaseAPI. getPayinfo fills a Product
 * and a Payer from the product's pay list. getIappPaySign writes a transaction id and trade number
 * into a PayInfo. uploadTradeNumber reports a finished trade and ignores the reply. Failures reach
 * the caller as SDKException from the post or JSONException from parsing, never as a status value.
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayAPI extends BaseAPI{
	/**
	 * ProductId ("productid") is the key read back from the reply's product object, while
	 * JSONProductId ("productID") is the key sent in requests; the two differ only in case.
	 */
	static final String ProductId = "productid";
	static final String JSONProduct = "product";
	static final String JSONProductName = "name";
	static final String JSONProductId = "productID";
	static final String JSONAvator = "avatar";
	static final String JSONUserId = "userid";
	static final String JSONAccount = "account";
	static final String JSONPayment = "payment";
	static final String JSONAlipay = "alipay";
	static final String JSONSign_url="sign_url";
	static final String JSONSign="sign";
	static final String JSONTradeNumber="tradeNo";
	static final String JSONAppExtendNumber="appTradeNo";
	static final String JSONTransid="transid";
	static final String JSONMore = "more";
	static final String JSONName = "name";
	static final String JSONDefaultChannel = "default_channel";
	static final String JSONAppid = "appid";
	static final String JSONIep_Switch = "iep_switch";
	
	static final String JSONWechatSharePay = "wechat_friendpay";

	static final String JSONPAYBINDACCOUNT = "pay_bind_account";
	
	static final String JSONPhone = "phone";
	
	private static PayAPI instance = null;
	
	private PayAPI(){
		
	}
	
	/**
	 * 懒汉单例。
	 */
	static PayAPI getInstance(){
		// Created on the first call; later calls return the same object, which holds no
		// per-request fields.
		if(instance == null){
			instance = new PayAPI();
		}
		return instance;
	}
	
	
	void getPayinfo(Product product,Payer payer) throws SDKException, JSONException{
		
		Map<String, String> map = new HashMap<String, String>();
		map.put(JSONProductId, product.productId);
		String resultString = doPostWithToken(GAMEAPIURL + "/sdk/product/paylist", map);
		MoMoLog.i(resultString);
		JSONObject json = new JSONObject(resultString);
		// getJSONObject throws JSONException when the reply has no product object, and product has
		// not been touched at that point.
		JSONObject productJson = json.getJSONObject(JSONProduct);
		product.productName = productJson.optString(JSONProductName);
		// The id from the reply replaces the one sent in the request; if the key is missing,
		// optString yields an empty string.
		product.productId = productJson.optString(ProductId);
		product.default_channel = productJson.optInt(JSONDefaultChannel);
		
		// app_id is only replaced when the key is present, so an absent key keeps the earlier
		// value.
		if(productJson.has(JSONAppid)){
			product.app_id = productJson.optString(JSONAppid);
		}
		
		JSONObject paymentJson = json.optJSONObject(JSONPayment);
		if(paymentJson.has(JSONMore)){
			product.morePayUrl = paymentJson.optString(JSONMore);
		}
		if (paymentJson.has(JSONAlipay)) {
			// The fallback -1 matches Product's value for a fee that was never set, so a missing
			// or non-numeric fee reads as unset.
			product.setFee(paymentJson.optDouble(JSONAlipay, -1),Product.TypeAliPay);
		}
		if (paymentJson.has(JSONWechatSharePay)) {
			product.setFee(paymentJson.optDouble(JSONWechatSharePay, -1),Product.TypeWechatSharePay);
		}
		// The account block is optional. Any exception while copying it is caught and printed, so
		// fields set before the failure stay set and the request still succeeds.
		JSONObject userjson = json.optJSONObject(JSONAccount);
		if(userjson!=null){
			try {
				payer.setName(userjson.optString(JSONName));
				payer.setUserId(userjson.optString(JSONUserId));
				payer.setPhoto(userjson.optString(JSONAvator));
				product.moreInfo = userjson.optString(JSONMore);
				
				// optInt gives 0 for a missing key, which replaces the Product defaults of 1 for
				// both switches.
				product.iep_switch = userjson.optInt(JSONIep_Switch);
				product.pay_bind_account = userjson.optInt(JSONPAYBINDACCOUNT);
				MoMoLog.i("pay_bind_account ========"+product.pay_bind_account);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	/**
	 * 访问网路，获取签名，并保存至info对象中
	 * 
	 * */
	void getIappPaySign(Product product,PayInfo payInfo) throws SDKException, JSONException{
		
		Map<String, String> map = new HashMap<String, String>();
		map.put(JSONProductId, product.productId);
		// The extend number is only sent when it is non-empty.
		if(!StringUtils.isEmpty(product.extendNumber)){
			map.put(JSONAppExtendNumber, product.extendNumber);
		}
		String resultString = doPostWithToken(GAMEAPIURL + "/trade-sign/iapp", map);
		JSONObject json = new JSONObject(resultString);
		// signUrl receives the transid value. getString throws if transid or tradeNo is missing;
		// if only tradeNo is missing, signUrl is already written when the exception is thrown.
		payInfo.signUrl = json.getString(JSONTransid);
		payInfo.tradeNumber = json.getString(JSONTradeNumber);
		if(json.has(JSONAppExtendNumber)){
			payInfo.ExtendTradeNumber = json.getString(JSONAppExtendNumber);
		}
		
	}
	
	
	/**
	 * 上传订单号让服务器进行标记
	 *  */
	void uploadTradeNumber(PaySuccessInfo paySuccessInfo) throws SDKException, JSONException{
		
		Map<String, String> map = new HashMap<String, String>();
		// tradeNo is put unconditionally; sim and phone are added only when non-empty.
		map.put("tradeNo", paySuccessInfo.getTradeNumber());
		if(!StringUtils.isEmpty(paySuccessInfo.getMisi())){
			map.put("sim", paySuccessInfo.getMisi());	
		}
		
		if(!StringUtils.isEmpty(paySuccessInfo.getPhoneNumber())){
			map.put(JSONPhone, paySuccessInfo.getPhoneNumber());	
		}

		// The reply is discarded, so only an exception signals failure.
		doPostWithToken(GAMEAPIURL + "/sdk/trade-submit/success-payment", map);
	}
}
