/*
 * Phone binding screen: the user enters a phone number, asks for a verification code, and submits
 * the number, the code and, for guest accounts, a password. The password field is shown only when
 * AuthManager's current user is of the guest type. The code button checks the number, requests a
 * code through LoginHttpManager and starts the TimerButton countdown. The submit button checks
 * that phone and code are filled, sends the bind request and shows the progress dialog. On a
 * result, callBack closes that dialog and either shows a success dialog whose confirm button
 * finishes the activity, or toasts the failure.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * 手机绑定界面
 */
public class FragmentCenterBind extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
	private ImageView backImageView;
	private EditText editPhone;
	private EditText editCode;
	private EditText editPwd;
	private TimerButton tvGetCode;
	private Button btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MoMoLog.i("切换账号历史界面");
		View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_usercenter_bind_layout"), null);
		// The fragment is its own touch listener; BaseFragment.onTouch returns true, so touches
		// reaching the root view stop there.
		v.setOnTouchListener(this);
		initView(v);
		initEvent();
		return v;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		Activity activity = getActivity();
		View titileView = view.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
		TextView titleText = (TextView) titileView.
				findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_phone_bind")));
		editPhone = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "phone"));
		editCode = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "code"));
		editPwd = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "pwd"));
		// Only the guest user type sees the password field; every other type gets it GONE, so it
		// takes no layout space.
		if (AuthManager.getInstance().getPersional().getUserType() == MDKUserType.SDKGuest) {
			editPwd.setVisibility(View.VISIBLE);
		}else {
			editPwd.setVisibility(View.GONE);
		}
		backImageView = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		tvGetCode = (TimerButton) view.findViewById(MResource.getIdByName(activity, "id", "tv_get_code"));
		btnSubmit = (Button) view.findViewById(MResource.getIdByName(activity, "id", "btn_enter_game"));

		// This looks up the same id as backImageView; a view keeps one click listener, so
		// initEvent's later setOnClickListener(this) replaces this one, and both paths call
		// back().
		ImageView back = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentCenterBind.super.back();
			}
		});
	}

	private void initEvent() {
		backImageView.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backImageView) {
			super.back();
		} else if (v == tvGetCode) {
			String phone = editPhone.getText().toString().trim();
			// Empty input and a number rejected by Utils.isMobileNO each stop with a toast, and no
			// request is sent.
			if (StringUtils.isEmpty(phone)) {
				Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_phone")),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!Utils.isMobileNO(phone)) {
					MoMoLog.i("不是手机号");
					Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_phonenumber_success")),
							Toast.LENGTH_SHORT).show();
				} else {
					MoMoLog.i("是手机号");

					// 请求服务器发送验证码
					try {
						// A thrown exception is shown, and the countdown below does not start.
						new LoginHttpManager().getCode(phone);
					} catch (SDKException e) {
						e.printStackTrace();
						toaster(e.getMessage());
						return;
					}
					// The countdown starts only after getCode returned without throwing; setLenght
					// receives 60 * 1000L, which is 60000.
					tvGetCode.startTimerButton();
					tvGetCode.setTextAfter(getString(MResource.getIdByName(getActivity(), "string", "sdk_reget")))
							.setTextBefore(getString(MResource.getIdByName(getActivity(), "string", "sdk_click_get_code"))).setLenght(60 * 1000L);
				}
			}
		} else if (v == btnSubmit) {
			String phone = editPhone.getText().toString().trim();
			String code = editCode.getText().toString().trim();
			// The password is read even while the field is hidden for non-guest users.
			String pwd = editPwd.getText().toString();
			// 提交绑定手机号
			if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
				Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The password is passed unchanged to LoginHttpManager.bind.
					new LoginHttpManager().bind(SDKConstant.TYPE_BIND_PHONE, phone, code, pwd, callBack, getActivity());
				} catch (SDKException e) {
					e.printStackTrace();
					toaster(e.getMessage());
					return;
				}
				// The dialog opens only after bind returned without throwing, so the catch above
				// has no dialog to close.
				showDialog("");
			}
		}
	}

	private HttpCallBack<Boolean> callBack = new HttpCallBack<Boolean>() {

		@Override
		public void doSucess(Boolean result, String... sdkType) {
			// The answer may come after the user has left this page with back; then there is no
			// page to answer on.
			if (getActivity() == null) {
				return;
			}
			// A false result closes the progress dialog too, and says that the bind failed.
			if (result) {
				dismissDialog();
				final MAlertDialog mAlertDialog=new MAlertDialog(getActivity());
				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsShowTitleIcon(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.customViewDialog(getString(MResource.getIdByName(getActivity(), "string", "mdk_bind_success_str")));
				// Confirming finishes the host activity, which closes the bind screen along with
				// the dialog.
				mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")), new MAlertDialog.OnConfirmButtonListener() {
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

		// Nothing happens on cancel; the progress dialog is left as it is.
		@Override
		public void doCancel() {

		}

		@Override
		public void doFailure(Exception excption, int errorCode) {
			// Fragment.getString needs an attached fragment, so a failure that arrives after the
			// user has left the page is dropped.
			if (getActivity() == null) {
				return;
			}
			MoMoLog.i("doFailure errorCode = "+errorCode);
			// An SDKException supplies its own message, and any other exception gets the generic
			// bind failure text. Both are prefixed with the code, so code 1001 with message "busy"
			// reads "1001busy".
			if (excption instanceof SDKException) {
				toaster(errorCode + excption.getMessage());
				dismissDialog();
			} else {
				dismissDialog();
				toaster(errorCode+getString(MResource.getIdByName(getActivity(),"string","sdk_bind_fail")));
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
