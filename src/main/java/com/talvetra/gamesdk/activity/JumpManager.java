/*
 * Moves between the SDK's screens: one method starts the login activity for a result, one opens
 * the user-agreement activity, and two swap fragments inside the activity's id_content container.
 * Each fragment switch builds the target fragment for the given type constant, hands it the
 * caller's Bundle as arguments, and commits a transaction added to the back stack, so a back press
 * restores the previous screen. A type that matches no case commits nothing in gotoLoginFragment,
 * while gotoUserCenterOtherFragment still commits an empty transaction with a back-stack entry.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvetra.gamesdk.contant.SDKConstant;

/**
 * Holds no state, so callers can create a new instance for each jump, as FragmentQuickRegist does.
 */
public class JumpManager {

	/**
	 * 跳转到加载Login的Activity
	 * 
	 * @param loginType
	 *            用户要打开的Login类型，对应的是登录的Activity下的Fragment
	 * @param who
	 *            跳转该Activity的Activity，一般指的是游戏界面上需要跳转的Activity对象
	 */
	public void gotoMDKLoinActivity(final int loginType, Activity who) {


		/** 创建Intent 跳转的Class为SDKLoginActivity */
		Intent it = new Intent(who,SDKLoginActivity.class);
		/** 设置Intent标志 */
		it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		/** 创建Bundle存放即将跳转到的Fragment 对应的login type */
		it.putExtra(SDKConstant.KEY_FRAGMENT, loginType);
		/** 根据Result_Code 从SDKLoginActivity 获得用户返回结果对象 */
		who.startActivityForResult(it, loginType);

	}

	/**
	 * 
	 * @param baseFragment
	 *            当前显示的Fragment
	 * @param bundle
	 *            Fragment携带的参数
	 * @param typeGoto
	 *            打开对应的fragment 类型
	 */
	void gotoLoginFragment(BaseFragment baseFragment, Bundle bundle, int typeGoto) {
		// The calling fragment must still be attached, since getActivity supplies both the
		// fragment manager and the container ID.
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (typeGoto) {
		// In each case the caller is removed and the new fragment added to id_content in one
		// transaction, and addToBackStack lets a back press reverse both steps together.
		case SDKConstant.TYPE_LOGIN_ACCOUNT://favourite LOGIN MODE
			FragmentAccountLogin fragmentAccountLogin = new FragmentAccountLogin();
			fragmentAccountLogin.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentAccountLogin);
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		case SDKConstant.TYPE_LOGIN_QUICK://QUICK REGIST MODE
			FragmentQuickRegist fragmentQuickRegist = new FragmentQuickRegist();
			fragmentQuickRegist.setArguments(bundle);
			transaction.remove(baseFragment);
			// Unlike the other cases this uses replace, which clears every fragment in id_content,
			// not only the caller, before adding the quick-registration screen.
			transaction.replace(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentQuickRegist);
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		case SDKConstant.TYPE_LOGIN_PHONE:
			FragmentLogin fragmentLogin = new FragmentLogin();
			fragmentLogin.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentLogin);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		
		case SDKConstant.TYPE_LOGIN_GET_PWD:
			//找回密码
			FragmentGetPwd fragmentGetPwd = new FragmentGetPwd();
			fragmentGetPwd.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentGetPwd);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case SDKConstant.TYPE_LOGIN_GET_PWD_PHONE:
			FragmentGetPwdPhone fragmentGetPwdPhone = new FragmentGetPwdPhone();
			fragmentGetPwdPhone.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentGetPwdPhone);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case SDKConstant.TYPE_LOGIN_GET_PWD_PHONE_CODE:
			FragmentGetPwdPhoneCode fragmentGetPwdPhoneCode = new FragmentGetPwdPhoneCode();
			fragmentGetPwdPhoneCode.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentGetPwdPhoneCode);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case SDKConstant.TYPE_LOGIN_FEEDBACK:
				FragmentFeedbackNative fragmentFeedbackNative = new FragmentFeedbackNative();
				fragmentFeedbackNative.setArguments(bundle);
				transaction.remove(baseFragment);
				transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentFeedbackNative);
				transaction.addToBackStack(null);
				transaction.commit();
			break;
		case SDKConstant.TYPE_LOGIN_HISTORY:	
			FragmentHistory history = new FragmentHistory();
			history.setArguments(bundle);
			transaction.remove(baseFragment);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), history);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		// An unknown type leaves the transaction uncommitted, so the current screen stays as it
		// is.
		default:
			break;
		}
	}
	
	/**
	 * Starts the user-agreement activity without asking for a result; the current activity stays
	 * below it.
	 */
	void gotoUserprotolActivity(Activity activity) {
		Intent intent = new Intent(activity, SDKActivityUserprotol.class);
		activity.startActivity(intent);
	}
	
	/**
	 * use to go to user center other fragment
	 * @param baseFragment
	 * @param bundle
	 * @param typeGoto
	 */
	void gotoUserCenterOtherFragment(BaseFragment baseFragment, Bundle bundle, int typeGoto) {
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Unlike gotoLoginFragment, these cases add the new screen on top without removing the
		// caller, so the user-center fragment stays in the container underneath.
		switch (typeGoto) {
		case SDKConstant.TYPE_CENTER_CHANGE_PWD:
			FragmentCenterChangePwd fragmentCenterChangePwd = new FragmentCenterChangePwd();
			fragmentCenterChangePwd.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentCenterChangePwd);
			break;
		case SDKConstant.TYPE_CENTER_BIND_PHONE:
			FragmentCenterBind fragmentCenterBind = new FragmentCenterBind();
			fragmentCenterBind.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentCenterBind);
			break;
		case SDKConstant.TYPE_CENTER_UNBIND_PHONE:
			FragmentCenterUnbind fragmentCenterUnbind = new FragmentCenterUnbind();
			fragmentCenterUnbind.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentCenterUnbind);
			break;
		default:
			break;
		}
		// Back-stack entry and commit run after the switch for every type, including the default,
		// which then records an entry with no fragment change.
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
