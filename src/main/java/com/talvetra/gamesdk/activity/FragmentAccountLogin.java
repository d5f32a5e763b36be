/*
 * Account and password login screen, built from a layout and ids looked up by name through
 * MResource. The enter button trims both fields and, when neither is empty, shows the progress
 * dialog and sends an account-password login through LoginHttpManager, whose outcome arrives in
 * loginListener. Success is forwarded to the SDK's registered login listener and closes the host
 * activity if it is still attached. Failure closes the dialog and toasts the error code. The other
 * two buttons open further login screens through JumpManager.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 账号密码登录
 **/
public class FragmentAccountLogin extends BaseFragment implements View.OnClickListener,FragmentBackHandler {

	private EditText etAccount;
	private EditText etPwd;
	private Button btnEnterGame;
	private Button btnGetPwd;
	private Button btnQUickRegist;
	private String account ;
	private String pwd ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_account_login"), null);
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View v) {
		Activity activity = getActivity();
		etAccount = (EditText) v.findViewById(MResource.getIdByName(getContext(), "id", "account"));
		etPwd = (EditText) v.findViewById(MResource.getIdByName(getContext(), "id", "pwd"));
		btnEnterGame = (Button) v.findViewById(MResource.getIdByName(activity,"id", "btn_enter_game"));
		btnGetPwd = (Button) v.findViewById(MResource.getIdByName(activity,"id", "btn_get_pwd"));
		btnQUickRegist = (Button) v.findViewById(MResource.getIdByName(activity,"id", "btn_login"));

		ImageView back=(ImageView) v.findViewById(MResource.getIdByName(activity,"id", "titlebar_back_btn"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The qualified super call reaches BaseFragment.back() from inside the anonymous
				// listener.
				FragmentAccountLogin.super.back();
			}
		});
	}

	private void initEvent() {
		btnEnterGame.setOnClickListener(this);
		btnGetPwd.setOnClickListener(this);
		btnQUickRegist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnEnterGame) {
			// loginWithPwd shows the progress dialog once the fields are filled in.
			handleLogin();
		} else if (v == btnGetPwd) {
			// Both navigation buttons pass a fresh empty Bundle to gotoLoginFragment; only the
			// type constant tells the two targets apart.
			JumpManager jm = new JumpManager();
			jm.gotoLoginFragment(FragmentAccountLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_GET_PWD);
		} else if (v == btnQUickRegist) {
			JumpManager jm = new JumpManager();
			jm.gotoLoginFragment(FragmentAccountLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_QUICK);
		}
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	/**
	 * False tells a FragmentBackHandler caller that this screen does not consume the back press.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Unlike BaseFragment, touches passed here are not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 处理登录
	 */
	private void handleLogin() {
		account = etAccount.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		// Values are trimmed first, so input of only spaces, such as "   ", counts as empty and
		// shows the toast.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
			Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT).show();
		}else{
			loginWithPwd(account, pwd);
		}
	}

	private void loginWithPwd(final String account, String pwd) {
		try {
			MoMoLog.i("账号、密码登录");
			// The dialog opens before the request so that both the callback and the catch below
			// have a dialog to close.
			showDialog("");
			new LoginHttpManager().loginWithPhone(account, pwd, "", SDKConstant.TYPE_ACCOUNT_PWD, loginListener,
					getActivity());
		} catch (SDKException e) {
			e.printStackTrace();
			// A synchronous SDKException takes the same failure path as a server error, closing
			// the dialog and showing its code.
			loginListener.doFailure(e, e.getErrorCode());
		}
	}

	private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

		@Override
		public void doSucess(SDKPersional result, String... sdkType) {
			// The result and sdkType values are passed unchanged to the SDK's login listener
			// before this screen reacts.
			SDKApi.defaultMDKMomo().getLoginListener().doSucess(result, sdkType);
			dismissDialog();
			// A result that arrives after the user has gone back has no screen left to close.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void doCancel() {
			dismissDialog();
		}

		@Override
		public void doFailure(Exception excption, int errorCode) {
			dismissDialog();
			// A detached fragment has no context for the string lookup and shows nothing;
			// otherwise the code comes first, so code 500 gives "500" followed by the failure
			// text.
			if (getContext() != null) {
				toaster(errorCode+getContext().getResources().getString(
						MResource.getIdByName(getContext(), "string", "sdk_login_fail")));
			}
		}
	};
}
