/*
 * Lets the user change the password: the submit handler checks both fields and starts a
 * ChangePwdTask, whose background step calls LoginHttpManager.resetPwd. The task's callbacks post
 * SUCCESS or FAIL to a main-looper Handler, which opens the result dialog. Only one task is kept
 * in changePwdTask. A new submit while one is in flight cancels it and starts another, and
 * onTaskFinish clears the field. After a success, confirming the dialog opens the login screen and
 * finishes the host activity.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;
import com.talvetra.gamesdk.widget.MProgressDialog;

/**
 * 修改密码fragment
 * 
 */
public class FragmentCenterChangePwd extends BaseFragment implements FragmentBackHandler {
	/**
	 * Message codes for the handler below; the task's callbacks send one of these, and
	 * handleMessage ignores any other code.
	 */
	private final int		SUCCESS			= 1001;
	private final int		FAIL			= 1002;

	private EditText		etOldPwd;
	private EditText		etNewPwd;

	private Button			btnSubmit;

	private MProgressDialog	dialog;

	private ChangePwdTask	changePwdTask;

	/**
	 * Set from the message of an SDKException reported by the task; starts empty.
	 */
	private String			msgFail			= "";

	public FragmentCenterChangePwd() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout", "sdk_usercenter_change_pwd_layout"), null);
		initView(v);
		return v;
	}

	@SuppressLint("SetTextI18n")
	private void initView(View view) {
		Activity activity = getActivity();

		ImageView backImageView = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		View titileView = view.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
		TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_chenge_pwd")));

		etNewPwd = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "newpwd"));
		etOldPwd = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "pwd"));
		btnSubmit = (Button) view.findViewById(MResource.getIdByName(activity, "id", "btn_enter_game"));
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPwd = etOldPwd.getText().toString().trim();
				String newPwd = etNewPwd.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty and gives
				// the toast instead of a request.
				if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd)) {
					Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT)
							.show();
				} else {
					asyncChangePwd(oldPwd, newPwd);
				}
			}
		});
		// The same back view found at the start of initView gets a second listener here; a View
		// keeps a single click listener, so this one is the one that runs.
		ImageView back = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentCenterChangePwd.super.back();
			}
		});
	}

	private void asyncChangePwd(String oldPwd, String newPwd) {
		// With no task in flight a new one starts at once. Otherwise the current task is
		// cancelled, and a replacement starts only if isCancelled reports true; if it does not,
		// this submit sends no request.
		if (changePwdTask == null) {
			changePwdTask = new ChangePwdTask(getActivity(), oldPwd, newPwd);
			execAsyncTask(changePwdTask);
		} else {
			changePwdTask.cancel(true);
			if (changePwdTask.isCancelled()) {
				// A task runs only once, so the passwords go out again in a new one.
				changePwdTask = new ChangePwdTask(getActivity(), oldPwd, newPwd);
				execAsyncTask(changePwdTask);
			}
		}
	}

	class ChangePwdTask extends BaseTask<Object, Object, Boolean> {
		private Activity	mActivity	= null;
		private String		oldPwd;
		private String		newPwd;

		public ChangePwdTask(Activity activity, String oldPwd, String newPwd) {
			super(activity);
			this.mActivity = activity;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
			// The progress dialog is created once and reused by later tasks; it is skipped while
			// the activity is finishing, so dialog can stay null.
			if (dialog == null && mActivity != null && !mActivity.isFinishing()) {
				dialog = MProgressDialog.createDialog(mActivity);
			}
		}

		@Override
		protected void onTaskSuccess(Boolean result) {
			if (result) {
				handler.sendEmptyMessage(SUCCESS);
			} else {
				handler.sendEmptyMessage(FAIL);
			}
		}

		@Override
		protected void onTaskFinish() {
			dismissDialog();
			// Clearing the field lets the next submit take the direct branch of asyncChangePwd
			// instead of cancelling.
			changePwdTask = null;
		}

		@Override
		protected void onTaskError(Exception e) {
			// Only an SDKException is turned into the FAIL dialog; any other exception goes to the
			// base handling alone.
			if (e instanceof SDKException) {
				msgFail = e.getMessage();
				handler.sendEmptyMessage(FAIL);
			}
			super.onTaskError(e);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreTask() {
			showDialog("");
		}

		@Override
		protected Boolean executeTask(Object... params) throws Exception {
			return new LoginHttpManager().resetPwd(oldPwd, newPwd);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler	handler	= new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					handleSuccess();
					break;
				case FAIL:
					handleFail();
					break;
				default:
					break;

			}
		}
	};

	private void handleSuccess() {
		MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
		// Not cancelable and with only the confirm button, so the dialog can be left only through
		// that button, which opens the login screen in its history mode and finishes this
		// activity.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setIsHideCancelBtn(true);
		mAlertDialog.setIsShowTitleIcon(false);
		mAlertDialog.customViewDialog(getString(MResource.getIdByName(getActivity(), "string", "sdk_success_pwd_relognin")));
		mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")), new OnConfirmButtonListener() {

			@Override
			public void onConfirmListener() {
				new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_HISTORY, getActivity());
				getActivity().finish();
			}
		});
	}

	private void handleFail() {
		MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
		// Unlike the success dialog, this one can be dismissed with back and has no listener, so
		// the page stays for another try.
		mAlertDialog.setCancelable(true);
		mAlertDialog.setIsHideCancelBtn(true);
		mAlertDialog.setIsShowTitleIcon(false);
		mAlertDialog.customViewDialog(getString(MResource.getIdByName(getActivity(), "string", "sdk_pwd_error")));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy cancels the task; an answer it gave just before is not shown any more, as
		// its message would open a dialog on the page once the page is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onBackPressed() {
		// Only logs and returns false; leaving the page goes through the title bar back view.
		MoMoLog.i("返回");
		return false;
	}

}
