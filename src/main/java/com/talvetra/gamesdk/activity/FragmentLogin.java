/*
 * Collects a phone number, a verification code and a password, asks the server to send a code to
 * the phone, and submits a phone-code login through LoginHttpManager. The get-code and enter-game
 * buttons go through the shared onClick, and the password field's Enter key also leads to
 * handleLogin, which checks the fields and calls loginWithCode. loginWithCode shows a progress
 * dialog and hands loginListener to the request. That listener either forwards a success to the
 * SDK-wide login listener and finishes the host activity, or clears the password on failure or
 * cancel. The terms text carries a tappable span that opens the user agreement screen.
 */
package com.talvetra.gamesdk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * Keeps the latest trimmed field values in phone, code and pwd, which handleLogin writes just
 * before each login attempt.
 */
public class FragmentLogin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
    private Button btnEnterGame;
    private TimerButton tvGetCode;
    private EditText   etPhone, etPwd, etCode;
    private TextView   tvUserprotol;
    private String     phone, code, pwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container layout params apply. initView
        // must run before initEvent, because initEvent attaches listeners to the views that
        // initView looks up.
        View v = inflater.inflate(
                MResource.getIdByName(getActivity(), "layout", "sdk_fragment_login"), null);
        initView(v);
        initEvent();
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is reported as not handled here.
        return false;
    }

    private void initView(View v) {
        TextView tvTitle = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
        tvTitle.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_regist")));
        btnEnterGame = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
        etPhone = (EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "phone"));
        etPwd = (EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "pwd"));
        etCode = (EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "code"));
        // The numeric input type brings up a number keypad for the code field.
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        tvGetCode = (TimerButton) v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_get_code"));
        tvUserprotol = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_protol"));
        // The clickable span covers only the last four characters of the terms string. For a
        // 12-character string it spans indexes 8 to 12, so only that tail opens the agreement
        // screen.
        SpannableString spannableString = new SpannableString(getString(MResource.getIdByName(getActivity(), "string", "sdk_protol")));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                MoMoLog.i("影响陌陌用户协议");
                new JumpManager().gotoUserprotolActivity(getActivity());
            }
        }, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUserprotol.setHighlightColor(Color.TRANSPARENT); // 不将选中的节点著色
        tvUserprotol.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tvUserprotol.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView back = (ImageView) v.findViewById(MResource.getIdByName(getActivity(), "id", "titlebar_back_btn"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super call reaches BaseFragment.back from inside the anonymous
                // listener.
                FragmentLogin.super.back();
            }
        });
    }

    private void initEvent() {
        tvGetCode.setOnClickListener(this);
        btnEnterGame.setOnClickListener(this);
        // The terms view is also registered with this, but onClick has no branch for it, so taps
        // there act only through the span.
        tvUserprotol.setOnClickListener(this);
        etPwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one Enter press, which sends both a down and an
                // up event, starts one login. Returning true consumes the key so the field does
                // not handle it as well.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    MoMoLog.i("按下完成键=====");
                    handleLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvGetCode) {
            // This local phone hides the field of the same name, so requesting a code leaves the
            // field unchanged.
            String phone = etPhone.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getActivity(),
                        getString(MResource.getIdByName(getActivity(), "string", "sdk_input_phone")),
                        Toast.LENGTH_SHORT).show();
            } else if (!Utils.isMobileNO(phone)) {
                MoMoLog.i("不是手机号");
                Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_phonenumber_success")),
                        Toast.LENGTH_SHORT).show();
            } else {
                MoMoLog.i("是手机号");
                // A thrown SDKException is only printed, and the timer below starts in either
                // case.
                try {
                    new LoginHttpManager().getCode(phone);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                tvGetCode.startTimerButton();
                // 60 * 1000 gives 60000 as the timer length. The button shows the before text
                // until started and the re-get text after.
                tvGetCode.setTextAfter(getString(MResource.getIdByName(getActivity(), "string", "sdk_reget")))
                        .setTextBefore(getString(MResource.getIdByName(getActivity(), "string", "sdk_click_get_code")))
                        .setLenght(60 * 1000);

            }
        } else if (v == btnEnterGame) {
            handleLogin();

        }

    }

    private void handleLogin() {
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        // Only phone and code are required, and an empty password still goes on to loginWithCode.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")),
                    Toast.LENGTH_SHORT).show();
        } else {
            loginWithCode(phone, pwd, code);
        }
    }

    private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

        @Override
        public void doSucess(SDKPersional response, String... args) {
            // The response and its args reach the SDK-wide login listener before the dialog is
            // dismissed.
            SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, args);
            dismissDialog();
            // A result that arrives after the user has left this screen has no screen to close.
            if (getActivity() != null) {
                FragmentLogin.this.getActivity().finish();
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            dismissDialog();
            if (getActivity() != null) {
                // The error code is put in front of the failure text, so code 1002 gives "1002"
                // followed by the string.
                toaster(errorCode + getString(MResource.getIdByName(getActivity(), "string", "sdk_login_fail")));
            }
            // The password is cleared after any failure, so the next attempt needs it typed again.
            etPwd.setText("");
        }

        @Override
        public void doCancel() {
            dismissDialog();
            etPwd.setText("");
        }
    };

    private void loginWithCode(String phone, String pwd, String code) {
        try {
            MoMoLog.i("密码登录");
            showDialog("");
            // TYPE_PHONE_CODE_REGIST selects the phone-plus-code request type. The activity is
            // passed along with loginListener.
            new LoginHttpManager().loginWithPhone(phone, pwd, code, SDKConstant.TYPE_PHONE_CODE_REGIST, loginListener, getActivity());
        } catch (SDKException e) {
            e.printStackTrace();
            // An SDKException thrown while starting the request goes through the same listener, so
            // the dialog is dismissed and the password cleared just as for a failed request.
            loginListener.doFailure(e, e.getErrorCode());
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
