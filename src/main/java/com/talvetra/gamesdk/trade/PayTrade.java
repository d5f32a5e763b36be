/*
 * Runs three trade steps off the UI thread as BaseTask jobs handed to the calling activity:
 * loading product pay info, fetching a payment's sign, and paying. Each entry method checks its
 * callback through TaskErrorLogUtils and builds a PayTradeTask tagged with a TaskConstant code.
 * The task's executeTask then switches on that code. A progress dialog, shared by all tasks of one
 * PayTrade, is shown in onPreTask when a message is given and dismissed in onTaskFinish.
 * UploadTradeNumberTask separately reports a successful trade to the server.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.contant.TaskConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

class PayTrade {
	/**
	 * One dialog per PayTrade: starting another task with a message replaces whatever dialog an
	 * earlier task left showing.
	 */
	private MProgressDialog mProcessDialog = null;

	/**
	 * context must be a BaseActivity, or the cast throws ClassCastException. CB_TRADE_GETPAYINFO
	 * selects getPayinfo in executeTask.
	 */
	void getPayinfo(Activity context, HttpCallBack<Object> getPayinfoCallBack, String message, Product product, Payer payer) throws SDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(getPayinfoCallBack, "getPayinfoCallBack", "public_getPayinfo");
		PayTradeTask<Object> getpayinfoTask = new PayTradeTask<Object>(context, getPayinfoCallBack, message, product, payer, "getPayinfoCallBack", TaskConstant.CB_TRADE_GETPAYINFO);
		((BaseActivity) context).execAsyncTask(getpayinfoTask);
	}

	/**
	 * CB_TRADE_GETSIGN makes the callback receive the same Payment after getSign has filled it.
	 */
	void getSign(Activity context, HttpCallBack<Payment> getSignCallBack, String message, Payment payment) throws SDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(getSignCallBack, "getSignCallBack", "public_getSign");
		PayTradeTask<Payment> getsignTask = new PayTradeTask<Payment>(context, getSignCallBack, message, payment, "getSignCallBack", TaskConstant.CB_TRADE_GETSIGN);
		((BaseActivity) context).execAsyncTask(getsignTask);
	}

	/**
	 * CB_TRADE_PAY runs payment.pay() with the one-second minimum applied.
	 */
	void pay(Activity context, HttpCallBack<Object> payCallBack, String message, Payment payment) throws SDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(payCallBack, "payCallBack", "public_pay");
		PayTradeTask<Object> payTask = new PayTradeTask<Object>(context, payCallBack, message, payment, "payCallBack", TaskConstant.CB_TRADE_PAY);
		((BaseActivity) context).execAsyncTask(payTask);
	}

	/**
	 * paramsValue picks the work. Only CB_TRADE_GETSIGN sets result, so the other two
	 * call doSucess with null.
	 */
	private class PayTradeTask<T> extends BaseTask<Object, Object, Void> {
		T result = null;
		HttpCallBack<T> callBack = null;
		/**
		 * A code other than the three handled ones makes executeTask do nothing, and the task
		 * still reports success with null.
		 */
		int paramsValue;
		String backName = "";
		String dialogMessage;
		Product product;
		Payment payment;
		Payer payer;

		/**
		 * @param context
		 *            上下文
		 * @param callBack
		 * @param message
		 * @param product
		 * @param backName
		 *            调用的callback名称
		 * */
		PayTradeTask(Context context, HttpCallBack<T> callBack, String message, Product product, String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			dialogMessage = message;
			this.product = product;
			this.paramsValue = paramsValue;
		}

		/** 获取价格 */
		PayTradeTask(Context context, HttpCallBack<T> callBack, String message, Product product, Payer payer, String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			dialogMessage = message;
			this.product = product;
			this.payer = payer;
			this.paramsValue = paramsValue;
		}

		/**
		 * 获取sign或支付
		 * 
		 */
		PayTradeTask(Context context, HttpCallBack<T> callBack, String message, Payment payment, String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.payment = payment;
			dialogMessage = message;
			this.paramsValue = paramsValue;
		}

		/**
		 * 支付
		 * 
		 */
		PayTradeTask(Context context, String message, Payment payment, String backName, int paramsValue) {
			// Leaves callBack null, so on success only taskCallBackNullLog is called, and
			// showDialog receives a null callback.
			super(context);
			this.backName = backName;
			this.payment = payment;
			dialogMessage = message;
			this.paramsValue = paramsValue;
		}

		@Override
		protected void onPreTask() {
			// No message means no dialog, and onTaskFinish then skips dismissal as well.
			if (!StringUtils.isEmpty(dialogMessage)) {
				showDialog(getContext(), dialogMessage, this, callBack);
			}

			super.onPreTask();
		}

		@Override
		protected Void executeTask(Object... params) throws Exception {

			switch (paramsValue) {
			case TaskConstant.CB_TRADE_GETPAYINFO:
				PayAPI.getInstance().getPayinfo(product, payer);
				break;
			case TaskConstant.CB_TRADE_GETSIGN:
				payment.getSign();
				// The cast to T is erased at run time. getSign creates this task with T as
				// Payment, which matches the object stored.
				result = (T) payment;
				break;
			case TaskConstant.CB_TRADE_PAY:
				// Pads the pay step to at least one second. For example, if pay() returns after
				// 300 ms, the task sleeps 700 ms more; at 1000 ms or longer, no sleep happens.
				long startTime = System.currentTimeMillis();
				payment.pay();
				long endTime = System.currentTimeMillis();
				if (endTime - startTime < 1000) {
					Thread.sleep(1000 - (endTime - startTime));
				}
				break;
			default:
				break;
			}

			return null;
		}

		@Override
		protected void onTaskSuccess(Void parmars) {
			if (callBack != null) {
				callBack.doSucess(result);
			} else {
				// 回调为null，打印异常
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "PayTradeTask");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// 打印异常
			MoMoLog.i("获取签名失败====");
			// An SDKException passes on its own error code; any other exception is reported as
			// MDKError.CLIENT_UNKNOWN.
			if (e instanceof SDKException) {
				SDKException exception = (SDKException) e;
				callBack.doFailure(exception, exception.getErrorCode());
			} else {
				callBack.doFailure(e, MDKError.CLIENT_UNKNOWN);
			}
		}

		@Override
		protected void onTaskFinish() {
			if (!StringUtils.isEmpty(dialogMessage)) {
				dismissDialog(getContext());
			}
		}
	}

	private void showDialog(Context context, String message, AsyncTask asyncTask, HttpCallBack<?> callback) {
		// Any earlier dialog is dismissed and dropped before a new one is built, so at most one is
		// on screen.
		if (mProcessDialog != null) {
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}

			mProcessDialog = null;
		}

		// The context is cast to Activity so that no dialog is created or shown while the activity
		// is finishing.
		if (mProcessDialog == null && !((Activity) context).isFinishing()) {
			mProcessDialog = MProgressDialog.createDialog(context, message, asyncTask, callback);

			if (!mProcessDialog.isShowing() && !((Activity) context).isFinishing()) {
				mProcessDialog.show();
			}
		}
	}

	/**
	 * Also dismissed while the activity is finishing: BaseActivity cancels its tasks at destroy,
	 * so this never runs after its window is gone.
	 */
	private void dismissDialog(Context context) {
		// The reference is only cleared when the dialog was showing. A dialog that is already
		// hidden stays referenced until the next showDialog replaces it.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
			mProcessDialog = null;
		}
	}

	/**
	 * Sends the PaySuccessInfo trade data through PayAPI.uploadTradeNumber. Beyond the base class
	 * handling, an error is only printed, and no callback hears the outcome.
	 */
	class UploadTradeNumberTask extends BaseTask<Object, Object, Void>{
		PaySuccessInfo mPaySuccessInfo = null;
		public UploadTradeNumberTask(Context context,PaySuccessInfo paySuccessInfo) {
			super(context);
			mPaySuccessInfo = paySuccessInfo;
		}

		@Override
		protected Void executeTask(Object... params) throws Exception {
			PayAPI.getInstance().uploadTradeNumber(mPaySuccessInfo);
			return null;
		}
		@Override
		protected void onTaskSuccess(Void result) {
			super.onTaskSuccess(result);
		}
		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			e.printStackTrace();
		}
	}
}
