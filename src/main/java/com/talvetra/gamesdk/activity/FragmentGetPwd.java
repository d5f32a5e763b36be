/*
 * Lets the user pick or type the account whose password should be recovered, then hands it to the
 * phone step. Stored names come from AuthManager's comma-separated getOther() string. initData
 * splits that string into userNames, and it runs before initView so the first name can be
 * prefilled. One onClick serves both the enter button and the dropdown arrow. For the dropdown it
 * rereads the names, then builds a PopupWindow through initPopView when needed and toggles it.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换账号历史界面
 */
public class FragmentGetPwd extends BaseFragment implements OnClickListener, FragmentBackHandler {
	private EditText etAccount;
	private TextView tvTip;
	private Button btnEnterGame;
	private String account;

	/**
	 * Names parsed from AuthManager.getOther(); null when that string is empty.
	 */
	private String[] userNames;
	/**
	 * Current dropdown; null until initPopView builds it, and set back to null when onClick
	 * dismisses it, so the next click rebuilds it from fresh names.
	 */
	PopupWindow popView;

	private RelativeLayout mDropDown;
	private PopwindowAdapter dropDownAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		MoMoLog.i("切换账号历史界面");
		View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_get_pwd"), null);
		initData();
		initView(v);
		initEvent();
		return v;
	}

	private void initData() {
		// A value without commas becomes a one-element array. Otherwise String.split drops
		// trailing empty pieces, so "a,b," gives ["a","b"] while ",a" gives ["","a"].
		String others = AuthManager.getInstance().getOther();
		if (StringUtils.isEmpty(others)) {
            userNames = null;
        } else if (others.contains(",")) {
            userNames = AuthManager.getInstance().getOther().split(",");
        } else {
            userNames = new String[]{others};
        }
		MoMoLog.i("用户" + AuthManager.getInstance().getOther());
	}

	private void initView(View v) {
		MoMoLog.i("初始化initView");
		Activity activity = getActivity();
		TextView tvTitle = (TextView) v.findViewById(MResource.getIdByName(activity, "id", "title_name_tv"));
		tvTitle.setText(getString(MResource.getIdByName(activity, "string", "sdk_get_pwd")));
		etAccount = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "account"));
		// Prefills the first stored name; with no names the field stays empty.
		if (userNames != null && userNames.length > 0) {
			etAccount.setText(userNames[0]);
		}
		btnEnterGame = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
		tvTip = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_tips"));
		// The span runs from length-5 to length, so this tip string must have at least five
		// characters or setSpan throws.
		SpannableString spannableStringTips =  new SpannableString(getString(MResource.getIdByName(getActivity(), "string", "mdk_get_pwd_tips")));
		// 末尾五个字可点击
        spannableStringTips.setSpan(new ClickableSpan(){
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				//设置颜色
				ds.setColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "sdk_green_deep")));
				//设置下划线
				ds.setUnderlineText(true);
			}
			@Override
			public void onClick(View widget) {
				MoMoLog.i("影响陌陌用户协议");
				JumpManager mJumpManager = new JumpManager();
				// Opens the feedback login page with an empty Bundle.
				mJumpManager.gotoLoginFragment(FragmentGetPwd.this, new Bundle(), SDKConstant.TYPE_LOGIN_FEEDBACK);
			}
        },spannableStringTips.length()-5,spannableStringTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tvTip.setText(spannableStringTips);
        //设置点击响应 必须设置
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        
        
		mDropDown = (RelativeLayout) v.findViewById(MResource.getIdByName(activity, "id", "dropdown_button_rl"));
		mDropDown.setOnClickListener(this);
		ImageView back = (ImageView) v.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The qualified super reaches the fragment's base-class back(); plain super inside
				// this anonymous listener would refer to the listener's own superclass.
				FragmentGetPwd.super.back();
			}
		});
	}

	private void initEvent() {
		btnEnterGame.setOnClickListener(this);
	}

	@Override
	protected void showDialog(String message) {
		super.showDialog(message);
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == btnEnterGame) {
			// Trimmed input must be non-empty; it travels under the key "account", which
			// FragmentGetPwdPhone reads back with getString.
			String account = etAccount.getText().toString().trim();
			if(StringUtils.isEmpty(account)){
				Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_inpur_account")), Toast.LENGTH_SHORT).show();
			}else {
				Bundle bundle = new Bundle();
				bundle.putCharSequence("account",account );
				JumpManager mJumpManager = new JumpManager();
				mJumpManager.gotoLoginFragment(this, bundle, SDKConstant.TYPE_LOGIN_GET_PWD_PHONE);
			}
		} else if (v == mDropDown) {
			// Rereads the stored names on each dropdown click so a newly built popup lists the
			// current names.
			initData();
			if (popView != null) {
				MoMoLog.i("点击是popview不为空");
				// A popup dismissed by an outside touch stays non-null with isShowing false, so
				// this branch shows the same popup again without rebuilding it.
				if (!popView.isShowing()) {
					MoMoLog.i("popview未展示,进行展示");
					popView.showAsDropDown(etAccount);
				} else {
					MoMoLog.i("popview展示,取消展示");
					popView.dismiss();
					popView = null;
				}
			} else {
				MoMoLog.i("点击是popview为空");
				// With no stored names the click does nothing beyond logging.
				if (userNames != null && userNames.length > 0) {
					if (userNames.length > 0) {
						MoMoLog.i("点击是popview为空 userName 不为空");
						initPopView(userNames);
						if (!popView.isShowing()) {
							popView.showAsDropDown(etAccount);
						} else {
							popView.dismiss();
							popView = null;
						}
					} else {
						Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_no_recoding")), Toast.LENGTH_LONG).show();
					}
				} else {
					MoMoLog.i("点击是popview不为空 userName 为空");
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	void initPopView(String[] usernames) {
		// Each name becomes a row map with the same clear-icon drawable id. The key array and id
		// array given to PopwindowAdapter pair up by position: "name" to the textview id,
		// "drawable" to the drawable id.
		List<HashMap<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < usernames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", usernames[i]);
			map.put("drawable", MResource.getIdByName(getActivity(), "drawable", "mdk_clear_edit"));
			list.add(map);
		}
		ListView listView = new ListView(getActivity());
        // Width comes from etAccount.getWidth(), which is only valid once layout has happened, as
        // it has by the time the dropdown is clicked.
        popView = new PopupWindow(listView,etAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        // Focusable plus outside-touchable with a background set lets a touch outside the popup
        // dismiss it.
        popView.setBackgroundDrawable(getResources().getDrawable(MResource.getIdByName(getActivity(), "color", "mdk_white"))); 
		dropDownAdapter = new PopwindowAdapter(this, list, MResource.getIdByName(getActivity(), "layout", "sdk_fragment_get_pwd"),
				new String[] { "name", "drawable" }, new int[] { MResource.getIdByName(getActivity(), "id", "textview"),
						MResource.getIdByName(getActivity(), "drawable", "mdk_clear_edit") },popView, etAccount);
		listView.setAdapter(dropDownAdapter);
	}
}
