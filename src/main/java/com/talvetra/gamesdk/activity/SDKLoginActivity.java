/*
 * Hosts the login pages as fragments in the id_content container. The intent's KEY_FRAGMENT extra
 * picks the first page, and gotoFragment swaps the container and records the current page in
 * typePage. A back press is first offered to the fragments through BackHandlerHelper; if none
 * takes it, the activity closes and the SDK login listener gets doCancel. Fragments report a
 * finished login or bind through loginOrBindSuccess, and a successful MDK_SECURITY result closes
 * the activity.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;

public class SDKLoginActivity extends BaseFragmentActivity implements OnClickListener {
	private LinearLayout llBottom;
	/**
	 * Type of the page now shown: first the intent's value, then updated by each gotoFragment
	 * call.
	 */
	private int typePage = 0;
	/**
	 * Success forwards the profile to the SDK's login listener and closes the activity; failure
	 * and cancel only dismiss the dialog (failure also shows a toast with the error code
	 * prefixed), so the user stays on the page and can try again.
	 */
	private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

		@Override
		public void doSucess(SDKPersional response, String... string) {
			MoMoLog.i("登录完成");
			SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, string);
			finish();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			dismissDialog();
			toaster(errorCode + getString(MResource.getIdByName(SDKLoginActivity.this, "string", "sdk_login_fail")));
		}

		@Override
		public void doCancel() {
			dismissDialog();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "sdk_activity_login"));
		// Defaults to -1 when the extra is missing, which matches no case, so no fragment is
		// added.
		typePage = getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1);
		initView();
	}
	
	private void initView(){
		FragmentManager fm = getSupportFragmentManager();
		// This transaction is committed only by the TYPE_LOGIN_FIRST branch; the other branches
		// open their own in gotoFragment.
		FragmentTransaction transaction = fm.beginTransaction();
		switch(typePage){
		case SDKConstant.TYPE_LOGIN_QUICK:
			gotoFragment(SDKConstant.TYPE_LOGIN_QUICK);
			break;
		case SDKConstant.TYPE_LOGIN_PHONE:
			gotoFragment(SDKConstant.TYPE_LOGIN_PHONE);
			break;
		
		// The first-login page is shown directly and gets this type passed along, so that fragment
		// knows which flow opened it.
		case SDKConstant.TYPE_LOGIN_FIRST:
			FragmentFirstLogin baseFragment = new FragmentFirstLogin();
			Bundle bundleB = new Bundle();
			bundleB.putInt(SDKConstant.KEY_FRAGMENT, typePage);
			baseFragment.setArguments(bundleB);
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), baseFragment);
			transaction.commit();
			break;
		case SDKConstant.TYPE_LOGIN_GUEST:
			gotoFragment(SDKConstant.TYPE_LOGIN_GUEST);
			break;
		case SDKConstant.TYPE_LOGIN_FEEDBACK:
			gotoFragment(SDKConstant.TYPE_LOGIN_FEEDBACK);
			break;
		case SDKConstant.TYPE_LOGIN_HISTORY:
			gotoFragment(SDKConstant.TYPE_LOGIN_HISTORY);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
		// Other request codes and non-OK results leave the activity open.
		case SDKConstant.MDK_SECURITY:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	private void gotoFragment(int loginType) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (loginType) {
		case SDKConstant.TYPE_LOGIN_QUICK:
			MoMoLog.i("跳转到账号历史界面");
			FragmentQuickRegist quickRegist = new FragmentQuickRegist();
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), quickRegist);
			transaction.commit();
			// typePage is set right after commit; the commit itself is applied later, so the
			// fragment may not be attached yet at this point.
			typePage = SDKConstant.TYPE_LOGIN_QUICK;
			break;
		case SDKConstant.TYPE_LOGIN_PHONE:
			FragmentLogin login = new FragmentLogin();
			Bundle bundle = new Bundle();
			bundle.putInt(SDKConstant.KEY_FRAGMENT, SDKConstant.TYPE_LOGIN_PHONE);
			login.setArguments(bundle);
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), login);
			typePage = SDKConstant.TYPE_LOGIN_PHONE;
			transaction.commit();
			break;
		case SDKConstant.TYPE_LOGIN_GUEST:
			// A guest who is authenticated but not yet bound sees the account page; otherwise, for
			// example before any authentication, the first-login page opens with the guest type as
			// its argument.
			if (AuthManager.getInstance().isAuth()&& !AuthManager.getInstance().getIsBinded()) {
				FragmentAccountLogin guestLogined = new FragmentAccountLogin();
				transaction.replace(MResource.getIdByName(this, "id", "id_content"), guestLogined);
				typePage = SDKConstant.TYPE_LOGIN_GUEST;
				transaction.commit();
			}else{
				FragmentFirstLogin guestLogin = new FragmentFirstLogin();
				Bundle bundleGuest = new Bundle();
				bundleGuest.putInt(SDKConstant.KEY_FRAGMENT, SDKConstant.TYPE_LOGIN_GUEST);
				guestLogin.setArguments(bundleGuest);
				transaction.replace(MResource.getIdByName(this, "id", "id_content"), guestLogin);
				typePage = SDKConstant.TYPE_LOGIN_GUEST;
				transaction.commit();
			}
			break;

		case SDKConstant.TYPE_LOGIN_FEEDBACK:
			FragmentFeedbackNative fragmentFeedbackNative = new FragmentFeedbackNative();
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentFeedbackNative);
			transaction.commit();
			typePage = SDKConstant.TYPE_LOGIN_FEEDBACK;
			break;
		case SDKConstant.TYPE_LOGIN_HISTORY:
			FragmentHistory fragmentHistory = new FragmentHistory();
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentHistory);
			transaction.commit();
			typePage = SDKConstant.TYPE_LOGIN_HISTORY;
		// The history case has no break and falls into default, which only breaks, so the outcome
		// is the same.
		default:
			break;
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// handleBackPress returns true when a fragment consumed the back press; only on false does
		// the activity close and report a cancel.
		if(!BackHandlerHelper.handleBackPress(this)) {
			super.onBackPressed();
			// Reported after super.onBackPressed, which finishes the activity.
			SDKApi.defaultMDKMomo().getLoginListener().doCancel();
		}
	}
	
	void loginOrBindSuccess() {
		MoMoLog.i("绑定fragment成功回来activity");
		// Success is reported with the profile and vtoken taken from AuthManager rather than from
		// a callback argument.
		SDKApi.defaultMDKMomo().getLoginListener().doSucess(AuthManager.getInstance().getPersional(), AuthManager.getInstance().getVtoken());
		finish();
	}
}
