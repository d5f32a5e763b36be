/*
 * Hosts the personal center fragment and keeps MsgManager's isShowCenter flag in step with whether
 * the center is on screen. onResume sets the flag and hides the dropzone. The back press and
 * onDestroy clear the flag. onStop shows the dropzone again only when the flag is clear and login
 * has finished, so moving the app to the background while the center is open does not bring it
 * back.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;

public class SDKNewPersionalCenterActivity extends BaseFragmentActivity{

	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "sdk_activity_user_center_layout"));
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// Read from the intent, but initView's switch has only a default branch, so every value,
		// including -1, shows the same fragment.
		type = intent.getIntExtra(SDKConstant.KEY_FRAGMENT, -1);
	}
	
	private void initView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (type) {
		default:
			FragmentPersionCenter persionCenter = new FragmentPersionCenter();
			Bundle bundle = new Bundle();
			persionCenter.setArguments(bundle);
			// Added under the tag "center", so it can be found later by that tag.
			transaction.replace(MResource.getIdByName(this, "id", "id_content"), persionCenter, "center");
			transaction.commit();
		}
	}
	
	void logout() {
		
	}
	
	@Override
	protected void onDestroy() {
		MoMoLog.i("个人中心onDestroy");
		MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		if(!BackHandlerHelper.handleBackPress(this)) {
			// Cleared before super.onBackPressed, so the onStop that follows finishing sees false
			// and shows the dropzone.
			MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
			super.onBackPressed();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MsgManager.getDefaultMsgManager(this).setIsShowCenter(true);
		MsgManager.getDefaultMsgManager(this).hideDropzone();
		MoMoLog.i("个人中心activity onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// After a plain move to the background the flag is still true from onResume, so nothing is
		// shown; isLoginFinish must also be true.
		if (!MsgManager.getDefaultMsgManager(this).getIsShowCenter() && SDKApi.defaultMDKMomo().isLoginFinish) {
			MoMoLog.i("个人中心activity onStop");
			MsgManager.getDefaultMsgManager(this).showDropzone(this);
		}
		
	}
}
