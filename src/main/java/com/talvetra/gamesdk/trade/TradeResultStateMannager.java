/*
 * Delivers a trade's final result to the game's TradeIntentCallBack and then asks the payment page
 * to close. The success, failure and cancel methods each post a Runnable to the main looper, so
 * callers may be on any thread. The callback and closePayPage then run on the UI thread, in that
 * order. The callback is looked up lazily from MDKTrade and cached until destoryTradeCallBack
 * clears it; the page-close hook is optional.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.gamesdk.log.MoMoLog;

class TradeResultStateMannager{

	//通知支付完成，关闭页面
	interface PayFinishCallBack{
		public void finishPayPage();
	}
	
	private TradeIntentCallBack tradeIntentCallBack;
	private PayFinishCallBack payFinishCallBack;
	public void setPayFinishCallBack(PayFinishCallBack payFinishCallBack) {
		this.payFinishCallBack = payFinishCallBack;
	}

	/**
	 * 静态内部类单例.
	 */
	private static class HolderClass {
		/**
		 * The instance is built when getInstance first loads HolderClass, and class initialisation
		 * runs only once.
		 */
		private static final TradeResultStateMannager sInstance = new TradeResultStateMannager();
	}

	/**
	 * 获取单例.
	 * 
	 * @return
	 */
	static TradeResultStateMannager getInstance() {
		return HolderClass.sInstance;
	}
	
	/**
	 * @return 
	 * 获取支付结果回调的引用
	 */
	TradeIntentCallBack getCPTradeCallBack(){
		// After destoryTradeCallBack, the next call fetches the callback from MDKTrade again;
		// otherwise the cached reference is reused.
		if (tradeIntentCallBack == null) {
			MoMoLog.i("===== 每次获取一个新的实例 =======");
			tradeIntentCallBack = MDKTrade.getInstance().getTradeCallBack();
		}
		return tradeIntentCallBack;
	}
	
	/**
	 * 支付成功回调
	 */
	void onPaySuccess(final Context context,final PaySuccessInfo paySuccessInfo){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				getCPTradeCallBack().doSuccess(paySuccessInfo.getSuccessCode(), paySuccessInfo.getSuccessData(), context);
				closePayPage();
			}
		});
	}
	
	
	/**
	 * 支付失败回调
	 */
	void onPayFail(final int errorCode,final Intent data,final Context context){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String errorMsg=null;
				// A null Intent gives the callback a null message.
				if(data!=null){
					errorMsg=data.getStringExtra("trade_error_msg");
					MoMoLog.i("errorMsg ======"+errorMsg);
				}
				getCPTradeCallBack().doFail(errorCode, errorMsg, context);
				closePayPage();
			}
		});
	}
	
	/**
	 * 支付取消回调
	 */
	void onPayCancel(final Context context,final Payment payment,final Product product){
		// payment and product are not used; only the context reaches doCancel.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				getCPTradeCallBack().doCancel(context);
				closePayPage();
			}
		});
	}
	
	/**
	 * 通知支付完成，关闭支付页面
	 */
	private void closePayPage(){
		if (payFinishCallBack != null) {
			payFinishCallBack.finishPayPage();
		}
	}
	
	
	
	/**
	 * 销毁TradeCallBack的引用
	 */
	void destoryTradeCallBack() {
		if (tradeIntentCallBack != null) {
			tradeIntentCallBack = null;
		}
	}
	
	
}
