/*
 * Offers the first choice between guest play, account login and phone registration. The account
 * and register buttons open the login fragment in the matching mode. The guest button first opens
 * a warning dialog whose highlighted words and buttons lead to account login, phone login, quick
 * registration or guest login. Guest login reuses a token stored in app files through verify, or
 * asks for a new guest login when none is found. On success, loginListener hands the result to the
 * SDK's login listener and finishes the activity.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnCancelButtonListener;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;

import java.io.File;
import java.io.IOException;

/**
 * 初始页面
 * 
 */
public class FragmentFirstLogin extends BaseFragment implements OnClickListener, FragmentBackHandler {

	private Button	btnGuest;
	private Button	btnAccount;
	private Button	btnRegist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout", "sdk_fragment_firstlogin"), null);
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View v) {
		Activity activity = getActivity();
		btnGuest = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_guest"));
		btnAccount = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_account"));
		btnRegist = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_regist"));

		// Only logs the screen height and width.
		MoMoLog.i(SDKKit.getHeight(getActivity()));
		MoMoLog.i(SDKKit.getWidth(getActivity()));
	}

	private void initEvent() {
		btnGuest.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnGuest) {
			guestLogin();
		} else if (v == btnAccount) {
			// Each button opens the login fragment with an empty Bundle; the mode is set only by
			// the SDKConstant type.
			new JumpManager().gotoLoginFragment(FragmentFirstLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_ACCOUNT);
		} else if (v == btnRegist) {
			new JumpManager().gotoLoginFragment(this, new Bundle(), SDKConstant.TYPE_LOGIN_PHONE);
		}
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	protected void showDialog(String msg) {
		super.showDialog(msg);
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	/**
	 * 获得guest Token
	 */
	String getGuestToken() {
		String token = null;
		File dir = getActivity().getFilesDir();
		String path;
		// Returns null when the files directory is unavailable, and also when reading throws an
		// IOException, since token keeps its initial null.
		if (dir == null) {
			return token;
		}

		path = dir.getAbsolutePath();
		// The check avoids a double slash: a files path without a trailing slash gets
		// "/jianqu.sdk/" before the app id, and one ending in a slash gets it without the leading
		// slash.
		if (path.endsWith("/")) {
			path = path + "jianqu.sdk/" + AuthManager.getInstance().getAppid();
		} else {
			path += "/jianqu.sdk/" + AuthManager.getInstance().getAppid();
		}

		// The token is kept in a file of fixed name inside that per-app-id folder.
		File file = new File(path, "xxxx");
		try {
			token = FileUtils.readStr(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Set in guestLogin from customViewDialog so that the clickable words can close the warning
	 * after they navigate.
	 */
	AlertDialog	alertDialog;

	/**
	 * 显示游客登录提示对话框
	 */
	private void guestLogin() {
		MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
		SpannableString spannableStringAccount = new SpannableString("亲爱的玩家,您正在使用游客登录进行游戏,\n游客模式下无法保障游戏数据的安全,删除\n游戏、更换设备等都有可能被清除.为了保 \n障您的虚拟财产安全,强烈建议您点击左上\n返回,使用账号登录或者手机注册来继续游\n戏");
		// The ranges are counted from the end of the text: with length L, [L-16, L-12) covers the
		// four characters 账号登录, and the next span's [L-10, L-6) covers 手机注册, because the text ends
		// in 来继续游, a newline and 戏. Editing the end of the text moves both spans.
		spannableStringAccount.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.GREEN);
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				MoMoLog.i("点击账号登录");
				new JumpManager().gotoLoginFragment(FragmentFirstLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_ACCOUNT);
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		}, spannableStringAccount.length() - 16, spannableStringAccount.length() - 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringAccount.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.GREEN);
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				MoMoLog.i("点击手机登录");
				new JumpManager().gotoLoginFragment(FragmentFirstLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_PHONE);
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		}, spannableStringAccount.length() - 10, spannableStringAccount.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog = mAlertDialog.customViewDialog(spannableStringAccount);
		mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "sdk_qucik_regist")), new OnConfirmButtonListener() {

			@Override
			public void onConfirmListener() {
				new JumpManager().gotoLoginFragment(FragmentFirstLogin.this, new Bundle(), SDKConstant.TYPE_LOGIN_QUICK);
			}
		});
		mAlertDialog.setOnCancelButtonListener(getString(MResource.getIdByName(getActivity(), "string", "sdk_guest_agian")), new OnCancelButtonListener() {

			@Override
			public void onCancelListener() {
				String guestToken = getGuestToken();
				// A stored token is checked with verify; with none, a new guest login is
				// requested, and both report to loginListener.
				if (!StringUtils.isEmpty(guestToken)) {
					try {
						MoMoLog.i("之前申请过token");
						new LoginHttpManager().verify(SDKConstant.TYPE_VERIFY, guestToken, loginListener, getActivity());
					} catch (SDKException e) {
						e.printStackTrace();
						// A request that throws goes straight to loginListener.doFailure and
						// returns before showDialog, so no progress dialog opens for it.
						loginListener.doFailure(e, e.getErrorCode());
						return;
					}
				} else {
					try {
						MoMoLog.i("之前没申请过token");
						new LoginHttpManager().loginWithGuest(SDKConstant.TYPE_LOGIN_GUEST, loginListener, getActivity());
					} catch (SDKException e) {
						e.printStackTrace();
						loginListener.doFailure(e, e.getErrorCode());
						return;
					}

				}
				showDialog("");
			}
		});
	}

	private HttpCallBack<SDKPersional>	loginListener	= new HttpCallBack<SDKPersional>() {

															@Override
															public void doSucess(SDKPersional response, String... params) {
																// The SDK's own login listener gets the result
																// first, before this screen closes its dialog and
																// finishes the activity.
																SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, params);
																dismissDialog();
																// A result that arrives after the user has left this screen has no screen to close.
																if (getActivity() != null) {
																	getActivity().finish();
																}
															}

															@Override
															public void doFailure(Exception error, int errorCode) {
																dismissDialog();
																if (getActivity() != null) {
																	// The error code is put in front of the failure text
																	// with no separator.
																	toaster(errorCode + getString(MResource.getIdByName(getActivity(), "string", "sdk_login_fail")));
																}

															}

															@Override
															public void doCancel() {
																// A cancel only closes the progress dialog and keeps
																// the screen open.
																dismissDialog();
															}
														};
}
