/*
 * Runs the reset-password-by-SMS screen for the phone number passed in the fragment arguments.
 * Creating the view requests an SMS code and starts the resend timer. Confirming checks that the
 * code and both password fields are filled and that the passwords match. It then runs
 * ChangePwdTask, which calls resetPwdPhone with the phone, the new password and the code field.
 * The task posts its outcome as SUCCESS or FAIL to a main-looper handler, which builds the
 * matching MAlertDialog; success leads on to the history login screen. changePwdTask, code and
 * msgFail are fragment state shared by the click handler, the task and the handler.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * 通过手机号获取验证码重设密码界面
 */
public class FragmentGetPwdPhoneCode extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

    /**
     * Holds the pending reset task, or null when none is pending; onTaskFinish sets it back to
     * null.
     */
    private ChangePwdTask changePwdTask;
    private TimerButton tvGetCode;
    private Button btnEnterGame;
    private EditText etCode;
    private EditText etPwd, etRePwd;
    /**
     * Set by onClick from the trimmed inputs. pwd is handed to the task constructor, while
     * executeTask reads code from this field at the time the task runs.
     */
    private String code, pwd;
    /** 更改成功的消息 **/
    private final int SUCCESS = 1001;
    /** 修改失败的消息 **/
    private final int FAIL = 1002;
    /** 修改失败提示 **/
    private String msgFail;
    /** 手机号 **/
    private String phone;

    /**
     * Created by the first ChangePwdTask constructor and kept by later tasks, because the
     * constructor only creates it while it is null.
     */
    private MProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against a parent.
        View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_login_get_pwd_code"),
                null);
        // initView and initData must both run before getSmsCode, which needs tvGetCode from the
        // view and phone from the arguments.
        initView(v);
        initData();
        initEvent();
        getSmsCode();
        // Shown right after the request is issued, whether or not getCode threw.
        Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_code_sended")), Toast.LENGTH_SHORT)
                .show();
        return v;
    }

    private void initData() {
        // 获取手机号
        phone = getArguments().getString("phone");
    }

    private void initView(View v) {
        Activity activity = getActivity();

        ImageView back = (ImageView) v.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super call reaches BaseFragment.back from inside the anonymous
                // listener.
                FragmentGetPwdPhoneCode.super.back();
            }
        });
        View titileView = v.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
        TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(), "id",
                "title_name_tv"));
        titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_get_pwd")));

        tvGetCode = (TimerButton) v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_get_code"));
        etCode = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "code"));
        etPwd = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "pwd"));
        etRePwd = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "newpwd"));
        btnEnterGame = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_enter_game"));
    }

    private void initEvent() {
        btnEnterGame.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Only the confirm button is registered with this listener, in initEvent.
        if (v == btnEnterGame) {
            code = etCode.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();
            String rePwd = etRePwd.getText().toString().trim();
            // Inputs are trimmed first, so a field of only spaces counts as empty, and pwd " abc "
            // matches rePwd "abc".
            if (StringUtils.isEmpty(code) || StringUtils.isEmpty(pwd) || StringUtils.isEmpty(rePwd)) {
                Toast.makeText(getActivity(),
                        getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT).show();
            } else {
                // With all three fields filled, a mismatch such as "abc" against "abd" shows a
                // toast and sends no request.
                if (!pwd.equals(rePwd)) {
                    Toast.makeText(getActivity(),
                            getString(MResource.getIdByName(getActivity(), "string", "sdk_input_common_pwd")), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    asyncResetPwd();
                }
            }
        }
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * At most one task is held in changePwdTask, and onTaskFinish clears it. A click while a task
     * is held cancels that task and, if the cancel took effect, starts a new one in its place (a
     * task runs only once).
     */
    private void asyncResetPwd() {
        if (changePwdTask == null) {
            changePwdTask = new ChangePwdTask(getActivity(), phone, pwd);
            // executeOnExecutor exists only from API 11. On those versions the thread pool lets
            // this task run alongside other AsyncTasks instead of waiting in the default serial
            // queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                changePwdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                MoMoLog.i("executeOnExecutor = " + changePwdTask);
            } else {
                MoMoLog.i("execute = " + changePwdTask);
                changePwdTask.execute();
            }
        } else {
            // cancel has no effect on a task that has already completed. In that case isCancelled
            // stays false and this click starts nothing.
            changePwdTask.cancel(true);
            if (changePwdTask.isCancelled()) {
                changePwdTask = new ChangePwdTask(getActivity(), phone, pwd);
                changePwdTask.executeTaskPool();
            }
        }
    }

    /**
     * As an inner class it reads and writes the fragment's dialog, handler, msgFail, code and
     * changePwdTask directly.
     */
    class ChangePwdTask extends BaseTask<Object, Object, Boolean> {
        private String phone, newPwd;
        private Activity mActivity;

        public ChangePwdTask(Activity activity, String phone, String newPwd) {
            super(activity);
            mActivity = activity;
            this.phone = phone;
            this.newPwd = newPwd;
            // The progress dialog is built at most once per fragment, and not at all for a null or
            // finishing activity.
            if (dialog == null && (mActivity != null && mActivity.isFinishing() == false)) {
                dialog = MProgressDialog.createDialog(mActivity);
            }
        }

        @Override
        protected void onTaskSuccess(Boolean result) {
            // True posts SUCCESS and false posts FAIL; the dialogs are then built in handler on
            // the main thread, not here.
            if (result) {
                handler.sendEmptyMessage(SUCCESS);
            } else {
                handler.sendEmptyMessage(FAIL);
            }
        }

        @Override
        protected void onTaskFinish() {
            dismissDialog();
            // Clearing the reference lets the next confirm click take the fresh-task branch of
            // asyncResetPwd.
            changePwdTask = null;
        }

        @Override
        protected void onTaskError(Exception e) {
            // msgFail is only updated for SDKException, whose failure dialog keeps the user on this
            // screen to read it and try again. Any other exception closes the screen.
            if (e instanceof SDKException) {
                msgFail = e.getMessage();
                handler.sendEmptyMessage(FAIL);
            }
            super.onTaskError(e);
            // getActivity is null once the fragment is detached, and the finish is skipped then.
            if (!(e instanceof SDKException) && getActivity() != null) {
                getActivity().finish();
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreTask() {
            showDialog("");
        }

        @Override
        protected Boolean executeTask(Object... params) throws Exception {
            // code is the fragment field, not a constructor argument, so it holds whatever onClick
            // stored last before this runs.
            return new LoginHttpManager().resetPwdPhone(phone, newPwd, code);
        }
    }

    /**
     * The handler is bound to the main looper, so handleSuccess and handleFail run on the UI thread
     * wherever the message is sent from.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // A result that arrives after the user has left this screen has nothing to show.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case SUCCESS:
                handleSuccess();
                break;
            case FAIL:
                handleFail();
                break;
            default:
                break;
            }
        }
    };

    private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

        @Override
        public void doSucess(SDKPersional response, String... args) {
            SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, args);
            dismissDialog();
            getActivity().finish();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            dismissDialog();
            toaster(errorCode
                    + getString(MResource.getIdByName(getActivity(), "string", "sdk_login_fail")));
        }

        @Override
        public void doCancel() {
            dismissDialog();
        }
    };

    /** 获取验证码 **/
    private void getSmsCode() {
        try {
            // A thrown SDKException is only printed, and the timer below still starts.
            new LoginHttpManager().getCode(phone);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        tvGetCode.startTimerButton();
        tvGetCode
                .setTextAfter(getString(MResource.getIdByName(getActivity(), "string", "sdk_reget")))
                .setTextBefore(
                        getString(MResource.getIdByName(getActivity(), "string",
                                "\u70b9\u51fb\u83b7\u53d6\u9a8c\u8bc1\u7801"))).setLenght(60000);
    }

    /** 修改成功 **/
    private void handleSuccess() {
        MoMoLog.i("绑定成功");
        MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
        // The success dialog is made cancelable, unlike the failure dialog below.
        mAlertDialog.setCancelable(true);
        mAlertDialog.setIsHideCancelBtn(true);
        mAlertDialog.setIsShowTitleIcon(false);
        mAlertDialog.customViewDialog(getString(MResource.getIdByName(getActivity(), "string",
                "sdk_success_pwd_relognin")));

        mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")),
                new MAlertDialog.OnConfirmButtonListener() {
                    @Override
                    public void onConfirmListener() {
                        // Confirming opens the login screen in history mode and closes this
                        // activity.
                        new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_HISTORY, getActivity());
                        getActivity().finish();
                    }
                });
    }

    /** 修改失败 **/
    private void handleFail() {
        MoMoLog.i("绑定成功");
        MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
        mAlertDialog.setCancelable(false);
        mAlertDialog.setIsHideCancelBtn(true);
        mAlertDialog.setIsShowTitleIcon(false);
        // msgFail holds the text from the last SDKException seen in onTaskError; the cancel button
        // is hidden, leaving only confirm.
        mAlertDialog.customViewDialog(msgFail);
    }
}
