/*
 * Builds a themed, centred progress dialog from style and layout resources looked up by name, but
 * leaves showing it to the caller. Each createDialog call stores the new dialog in one static
 * field, replacing the previous one. dismissWaitingDialog can therefore close only the most
 * recently created dialog, from any caller that has no reference to it.
 */
package com.talvetra.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;

/**
 * 自定义progressDialog
 */
public class MProgressDialog extends Dialog {

	private static MProgressDialog mProgressDialog = null;
	private Context mContext = null;

	public MProgressDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public static MProgressDialog createDialog(Context context) {
		return createDialog(context, "正在加载..."
				);
	}

	public static MProgressDialog createDialog(Context context, String message) {
		return createDialog(context, message, null);
	}

	public static MProgressDialog createDialog(Context context, String message, AsyncTask task) {
		return 
		createDialog(context, message, task, null);
	}
	

	public static MProgressDialog  createDialog(Context context, String message, final AsyncTask task ,final HttpCallBack<?> httpCallBack) {
		mProgressDialog = new 
				MProgressDialog(context, MResource.getIdByName(context,
				"style", "mdk_custom_progress_dialog"));
		mProgressDialog.setContentView(MResource.getIdByName(context, "layout",
				"sdk_widget_progressbar_dialog"));
		mProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mProgressDialog.setCanceledOnTouchOutside(false);
		// With touch-outside cancel off, only a cancel such as the back key reaches this listener,
		// which interrupts the task and then notifies the callback when one exists.
		if (task!=null) {
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
					if (httpCallBack!=null) {
						httpCallBack.doCancel();
					} else{
						MoMoLog.i("回调为空不做任何处理");
					}
				}
			});
		}   
		  
		return mProgressDialog;
	}
 
	public static void dismissWaitingDialog() {
		// A dialog that was created but never shown is neither dismissed nor released here.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}


}
