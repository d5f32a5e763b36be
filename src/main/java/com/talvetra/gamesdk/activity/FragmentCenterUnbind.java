/*
 * Unbinds the phone number passed in the fragment arguments. One button asks the server for a
 * verification code for that number and starts a countdown, and submit sends the entered code
 * through LoginHttpManager.bind with TYPE_UNBIND_PHONE. The answer arrives in callBack, which
 * closes the progress dialog and shows either a success dialog that finishes the activity or a
 * failure toast. Back in the title bar returns through BaseFragment.back.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * 解绑手机fragment
 * 
 */
public class FragmentCenterUnbind extends BaseFragment implements OnClickListener, FragmentBackHandler {
	private ImageView		backImageView;
	private TextView		tvPhone;
	private EditText		editCode;
	private Button			btnSubmit;
	private TimerButton		tvGetCode;

	/**
	 * Read from the "phone" argument in onCreateView; the caller must supply arguments, and if the
	 * key is missing this stays null and the label shows the text null after the prefix.
	 */
	private String			phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MoMoLog.i("切换账号历史界面");
		View v = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout", "sdk_usercenter_unbind_layout"), null);
		phone = getArguments().getString("phone");
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View view) {
		Activity activity = getActivity();

		View titileView = view.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
		TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_phone_unbind")));

		tvPhone = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_phone"));
		tvPhone.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_phone_binded")) + phone);
		editCode = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "code"));
		backImageView = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));

		tvGetCode = (TimerButton) view.findViewById(MResource.getIdByName(activity, "id", "tv_get_code"));
		btnSubmit = (Button) view.findViewById(MResource.getIdByName(activity, "id", "btn_enter_game"));
	}

	private void initEvent() {
		// The fragment is the one listener for all three views, and onClick tells them apart by
		// identity.
		backImageView.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backImageView) {
			super.back();
		} else if (v == tvGetCode) {
			MoMoLog.i("是手机号");
			try {
				// If the code request throws, its message is toasted and the countdown is not
				// started, so the user can tap again at once.
				new LoginHttpManager().getCode(phone);
			} catch (SDKException e) {
				e.printStackTrace();
				toaster(e.getMessage());
				return;
			}
			tvGetCode.startTimerButton();
			// 60 * 1000L is 60000 milliseconds, so the countdown lasts one minute.
			tvGetCode
					.setTextAfter(getString(MResource.getIdByName(getActivity(), "string", "sdk_reget")))
					.setTextBefore(getString(MResource.getIdByName(getActivity(), "string", "sdk_click_get_code")))
					.setLenght(60 * 1000L);
		} else if (v == btnSubmit) {
			String code = editCode.getText().toString().trim();
			// The code is trimmed, so blanks count as empty and no request goes out.
			if (StringUtils.isEmpty(code)) {
				Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					// The empty string fills the last text argument for unbinding; the result
					// comes back later through callBack.
					new LoginHttpManager().bind(SDKConstant.TYPE_UNBIND_PHONE, phone, code, "", callBack, getActivity());
				} catch (SDKException e) {
					e.printStackTrace();
					toaster(e.getMessage());
					return;
				}

				// The progress dialog opens only after bind returned without throwing, so a failed
				// call never leaves it showing.
				showDialog("");
			}
		}

	}

	private HttpCallBack<Boolean>	callBack	= new HttpCallBack<Boolean>() {

		@Override
		public void doSucess(Boolean response, String... params) {
			// The answer may come after the user has left this page with back; then there is no
			// page to answer on.
			if (getActivity() == null) {
				return;
			}
			// Both branches close the progress dialog; true shows a non-cancelable dialog whose
			// only button finishes the activity, and false only toasts.
			if (response) {
				dismissDialog();
				MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.setIsShowTitleIcon(false);
				mAlertDialog.customViewDialog(getString(MResource.getIdByName(getActivity(), "string", "sdk_success_unbind")));
				mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")),
						new OnConfirmButtonListener() {

							@Override
							public void onConfirmListener() {
								getActivity().finish();
							}
						});
			} else {
				dismissDialog();
				toaster(getString(MResource.getIdByName(getActivity(), "string", "sdk_bind_fail")));
			}
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			if (getActivity() == null) {
				return;
			}
			MoMoLog.i("doFailure errorCode = " + errorCode);
			// The int error code is put straight in front of the text with no separator; the
			// already-bound code only picks a different string.
			if (errorCode == MDKError.SERVER_PHONE_BINDED) {
				toaster(errorCode + getString(MResource.getIdByName(getActivity(), "string", "sdk_phone_binded")));
				dismissDialog();
			} else {
				dismissDialog();
				toaster(errorCode + getString(MResource.getIdByName(getActivity(), "string", "sdk_bind_fail")));
			}
		}

		@Override
		public void doCancel() {

		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
