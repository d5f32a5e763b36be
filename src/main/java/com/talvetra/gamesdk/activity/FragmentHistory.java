/*
 * Handles switching to another account with an account name and password. The account field is
 * prefilled from the current session. A dropdown button opens a popup list of saved user names
 * read from AuthManager's comma-separated string. Login goes through
 * LoginHttpManager.loginWithPhone with loginListener, which forwards the result to the SDK-wide
 * login listener and then finishes the host activity on both success and failure. Two other
 * buttons move to the get-password and quick-register fragments.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该界面为历史账号的列表 采用popwindow进行显示
 */
public class FragmentHistory extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

    private EditText etAccount;
    private EditText etPwd;
    private Button btnEnterGame;
    /** 下拉菜单按钮 **/
    private RelativeLayout mDropDown;

    /** 获取密码按钮 **/
    private Button btnGetPwd;
    /** 注册按钮 **/
    private Button btnQUickRegist;

    /**
     * Trimmed input copied by handleLogin just before a login request.
     */
    private String account, pwd;
    /** 记录缓存用户名 **/
    private String[] userNames;
    /** 历史用户列表适配器 **/
    private PopwindowAdapter dropDownAdapter;

    /**
     * Built on demand by initPopView, and set back to null when the dropdown button closes it.
     */
    PopupWindow popView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MoMoLog.i("切换账号历史界面");
        View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_history"), null);
        initData();
        initView(v);
        initEvent();
        return v;
    }

    /**
     * Splits the stored list on commas: "a,b" gives two names, "a" gives one, and null or empty
     * leaves userNames null. String.split drops trailing empty strings, so "a," also gives one
     * name.
     */
    private void initData() {
        String others = AuthManager.getInstance().getOther();
        if (StringUtils.isEmpty(others)) {
            userNames = null;
        } else {
            if (others.contains(",")) {
                userNames = AuthManager.getInstance().getOther().split(",");
            } else {
                userNames = new String[] { others };
            }
        }
        MoMoLog.i("用户" + AuthManager.getInstance().getOther());

    }

    private void initView(View v) {
        MoMoLog.i("初始化initView");
        Activity activity = getActivity();
        etAccount = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "account"));
        // No account is in memory yet in a newly started game, e.g. after a password recovery.
        if (AuthManager.getInstance().getPersional() != null) {
            etAccount.setText(AuthManager.getInstance().getPersional().getName());
        }

        etPwd = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "pwd"));
        btnEnterGame = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
        mDropDown = (RelativeLayout) v.findViewById(MResource.getIdByName(activity, "id", "dropdown_button_rl"));
        mDropDown.setOnClickListener(this);
        // 获取密码按钮
        btnGetPwd = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_get_pwd"));
        btnQUickRegist = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_login"));
        ImageView back = (ImageView) v.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHistory.super.back();
            }
        });
    }

    /**
     * Called only from a click, when etAccount has been laid out, so getWidth returns the field's
     * real width instead of 0. usernames must be non-empty, because usernames[0] is read below.
     */
    void initPopView(String[] usernames) {
        MoMoLog.i("初始化popview");
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < usernames.length; i++) {
            // Each row maps the name and the clear-edit icon, matched by key order to the two ids
            // passed to the adapter.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", usernames[i]);
            map.put("drawable", MResource.getIdByName(getActivity(), "drawable", "mdk_clear_edit"));
            list.add(map);
        }

        ListView listView = new ListView(getActivity());
        // The last argument makes the popup focusable. With outside touch enabled, the background
        // drawable set below is what lets a touch outside close it on older platform versions.
        popView = new PopupWindow(listView, etAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(this.getResources().getDrawable(
                MResource.getIdByName(getActivity(), "color", "mdk_white")));
        MoMoLog.i("设置默认选项," + usernames[0]);
        dropDownAdapter = new PopwindowAdapter(this, list, MResource.getIdByName(getActivity(), "layout",
                "sdk_fragment_get_pwd"), new String[] { "name", "drawable" }, new int[] {
                MResource.getIdByName(getActivity(), "id", "textview"),
                MResource.getIdByName(getActivity(), "drawable", "mdk_clear_edit") }, popView, etAccount);
        listView.setAdapter(dropDownAdapter);
    }

    private void initEvent() {
        btnEnterGame.setOnClickListener(this);
        mDropDown.setOnClickListener(this);
        btnGetPwd.setOnClickListener(this);
        btnQUickRegist.setOnClickListener(this);
    }

    @Override
    protected void showDialog(String msg) {
        super.showDialog(msg);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    public void onClick(View v) {
        // loginWithPwd shows the progress dialog once the fields are filled in.
        if (v == btnEnterGame) {
            handleLogin();
        } else if (v == mDropDown) {
            // Names are reloaded on every dropdown click, but only a newly built popup uses them.
            initData();
            // A popup closed by an outside touch is still non-null and not showing, so this
            // reopens it with the names it was built with.
            if (popView != null) {
                MoMoLog.i("点击是popview不为空");
                if (!popView.isShowing()) {
                    MoMoLog.i("popview未展示,进行展示");
                    popView.showAsDropDown(etAccount);
                } else {
                    MoMoLog.i("popview展示,取消展示");
                    // Dropping the reference makes the next click build the popup again from the
                    // current names.
                    popView.dismiss();
                    popView = null;
                }
            } else {
                MoMoLog.i("点击是popview为空");
                // With no stored names the click does nothing beyond logging.
                if (userNames != null && userNames.length > 0) {

                    if (userNames.length > 0) {
                        MoMoLog.i("点击是popview为空 userName 不为空");
                        // A newly built popup is not showing yet, so the show branch is the one
                        // taken here.
                        initPopView(userNames);
                        if (!popView.isShowing()) {
                            popView.showAsDropDown(etAccount);
                        } else {
                            popView.dismiss();
                            popView = null;
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(MResource.getIdByName(getActivity(), "string", "sdk_no_recoding")), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    MoMoLog.i("点击是popview不为空 userName 为空");
                }
            }

        } else if (v == btnGetPwd) {
            // Both navigation buttons pass an empty Bundle and differ only in the type constant.
            new JumpManager().gotoLoginFragment(this, new Bundle(), SDKConstant.TYPE_LOGIN_GET_PWD);
        } else if (v == btnQUickRegist) {
            new JumpManager().gotoLoginFragment(this, new Bundle(), SDKConstant.TYPE_LOGIN_QUICK);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void handleLogin() {
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        // A blank field after trimming shows a toast, with no request and no progress dialog.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")),
                    Toast.LENGTH_SHORT).show();
        } else {
            loginWithPwd(account, pwd);
        }
    }

    private void loginWithPwd(String account, String pwd) {
        try {
            MoMoLog.i("账号、密码登录");
            // Shown before the request so it stays up until a loginListener callback dismisses it.
            showDialog("");
            new LoginHttpManager().loginWithPhone(account, pwd, "", SDKConstant.TYPE_ACCOUNT_PWD, loginListener,
                    getActivity());
        } catch (SDKException e) {
            e.printStackTrace();
            // An SDKException thrown before any response is routed into the same failure path as a
            // request failure. The dialog is dismissed, the SDK-wide listener is told and the
            // activity is finished.
            loginListener.doFailure(e, e.getErrorCode());
        }
    }

    private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

        @Override
        public void doSucess(SDKPersional response, String... args) {
            // The SDK-wide listener is told first, even if this screen has already gone.
            SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, args);
            // A result that arrives after the user has left this screen has nothing to show or close.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(
                    getActivity(),
                    getString(MResource.getIdByName(getActivity(), "string", "sdk_success_switch_account")),
                    Toast.LENGTH_SHORT).show();

            dismissDialog();
            getActivity().finish();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            dismissDialog();
            if (getActivity() != null) {
                // The error code is prefixed to the text, so code 500 gives "500" followed by the
                // failure message.
                toaster(errorCode
                        + getString(MResource.getIdByName(getActivity(), "string", "sdk_fail_switch_account")));
            }
            // Unlike the toast, the SDK-wide listener is notified whether or not the fragment is
            // still attached. The activity is then closed, so a failed switch does not leave the
            // user on this screen.
            SDKApi.defaultMDKMomo().getLoginListener().doFailure(error, errorCode);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void doCancel() {
            // Cancel only hides the progress dialog; nothing is forwarded and the screen stays
            // open.
            dismissDialog();
        }
    };
}
