/*
 * Shows the signed-in account's name and bound phone and routes taps to password change, phone
 * bind or unbind, feedback, logout and closing. onCreateView builds the views and starts
 * GetAccountInfoTask, which looks up the phone for the current account name. On success it stores
 * the phone in the fragment's phone field and posts message 123 to a main-looper Handler, which
 * writes the phone, or a bind prompt when it is empty, into tvPhone. The same phone field later
 * decides whether the phone row opens the unbind page or the bind page. Results from bind screens
 * come back through onActivityResult with request code 120 or 121 and update the account held by
 * AuthManager.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.JsonParser;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersionCenter extends BaseFragment implements View.OnClickListener {

    private RelativeLayout relativeLayoutChangePwd;

    private RelativeLayout relativeLayoutPhone;

    private RelativeLayout relativeLayoutFeedback;

    private ImageView      closePageImg;

    private Button            btnQuit;

    /**
     * The first GetAccountInfoTask that asks for a progress bar creates this dialog, and only
     * while its activity is present and not finishing. After that the field is non-null and later
     * tasks leave it alone.
     */
    private MProgressDialog   dialog;

    /**
     * This field is non-null while a fetch is pending. onTaskFinish resets it to null so the next
     * asyncGetAccountInfo call builds a fresh task.
     */
    private GetAccountInfoTask getAccountInfoTask;

    private TextView          tvAccount;

    private TextView          tvPhone;

    /**
     * Holds the phone from the last successful fetch. When StringUtils.isEmpty reports it empty,
     * both the handler and the phone-row click treat the account as unbound.
     */
    private String            phone;

    private LinearLayout      rootLayout;

    @SuppressLint("HandlerLeak")
    private Handler           handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Message 123 is sent by onTaskSuccess only after phone has been stored, so this
            // branch reads the new value.
            if (msg.what == 123) {
                MoMoLog.i("phone = " + phone);
                if (StringUtils.isEmpty(phone)) {
                    tvPhone.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_bind_phone")));
                } else {
                    tvPhone.setText(phone);
                }

            }

        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(
                MResource.getIdByName(getActivity(), "layout", "sdk_fragment_persion_center"), null);
        initView(v);
        initEvent();
        // The fetch starts only after initView, because its result is written into tvPhone.
        asyncGetAccountInfo();
        return v;
    }

    private void initView(View view) {
        Activity activity = getActivity();
        rootLayout = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "layout_root"));
        View titileView = view.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
        TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(),"id", "title_name_tv"));

        titleText.setText(getString(MResource.getIdByName(getActivity(),"string", "sdk_user_cener")));

        closePageImg = (ImageView) titileView.findViewById(MResource.getIdByName(getActivity(),"id", "titlebar_back_btn"));

        tvAccount = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "user_info_sweety_name_tv"));
        // The name comes from the account AuthManager holds when the view is built, and this
        // screen does not refresh it later.
        tvAccount.setText(AuthManager.getInstance().getPersional().getName());
        tvPhone = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "user_info_phone_tv"));
        relativeLayoutChangePwd = (RelativeLayout) view.findViewById(MResource.getIdByName(activity, "id", "user_info_change_pwd"));
        relativeLayoutPhone = (RelativeLayout) view.findViewById(MResource.getIdByName(activity, "id", "user_info_phone"));
        relativeLayoutFeedback = (RelativeLayout) view.findViewById(MResource.getIdByName(activity, "id", "user_info_kefu"));
        btnQuit = (Button) view.findViewById(MResource.getIdByName(activity, "id", "btn_quict"));

        // If this lookup finds the same view as closePageImg, initEvent runs afterwards and its
        // listener replaces this one.
        ImageView back = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersionCenter.super.back();
            }
        });

    }

    private void initEvent() {
        closePageImg.setOnClickListener(this);
        relativeLayoutChangePwd.setOnClickListener(this);
        relativeLayoutPhone.setOnClickListener(this);
        relativeLayoutFeedback.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoMoLog.i("个人中心fragment的onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy cancels the fetch; a phone it answered just before is not shown any more,
        // since that message would read the screen's strings once the screen is gone.
        handler.removeMessages(123);
    }

    private void webBindSuccess(int resultCode, Intent data) {
        // Only RESULT_OK acts, and any other result code leaves the account untouched.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_bind_success_tips")), Toast.LENGTH_SHORT)
                    .show();
            // The bound flag is set on the current account before it may be replaced. If the
            // profile fails to parse, that account stays in place with the flag set.
            AuthManager.getInstance().getPersional().setBinded(true);
            if (data != null) {
                String profileJson = data.getStringExtra("profile");
                MoMoLog.i("TAG", profileJson);
                JSONObject json;
                try {
                    json = new JSONObject(profileJson);
                    // A fresh SDKPersional is filled from the profile JSON and becomes
                    // AuthManager's account only if json2Persional completes without throwing.
                    SDKPersional persional = new SDKPersional();
                    JsonParser.json2Persional(json, persional);
                    AuthManager.getInstance().setPersional(persional);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MoMoLog.i("个人中心fragment onActivityResult");
        switch (requestCode) {
            // Request codes 120 and 121 share the same bind handling, and all other codes are
            // ignored here.
            case 120:
            case 121:
                webBindSuccess(resultCode, data);
                break;
            default:
                break;
        }
        // Base handling runs after the bind result has been applied.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getUserName() {
        return getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
                "key_username", "");
    }

    @Override
    public void onClick(View v) {
        if (v == closePageImg) {
            // The show-center flag is cleared before the host activity finishes.
            MsgManager.getDefaultMsgManager(getActivity()).setIsShowCenter(false);
            MoMoLog.i("点击返回键");
            getActivity().finish();
        } else if (v == btnQuit) {
            // Logout runs before the jump to the login activity (the history page), and only then
            // does this activity finish.
            SDKApi.defaultMDKMomo().logout(getActivity());
            new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_HISTORY, getActivity());
            getActivity().finish();
        } else if (v == relativeLayoutChangePwd) {
            final MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
            // The dialog cannot be dismissed by back or outside taps and hides its cancel button,
            // so the confirm button is the only way to close it.
            mAlertDialog.setCancelable(false);
            mAlertDialog.setIsShowTitleIcon(false);
            mAlertDialog.setIsHideCancelBtn(true);
            // Quick-login and guest accounts get an explanation dialog with only a confirm button.
            // All other account types open the change-password screen.
            if (AuthManager.getInstance().getPersional().getUserType() == MDKUserType.SDKQucik) {
                final AlertDialog al = mAlertDialog.customViewDialog("绑定手机号后方可修改密码,您当前的账号、密码,可通过相册中图片查看");
                mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")),
                        new MAlertDialog.OnConfirmButtonListener() {

                            @Override
                            public void onConfirmListener() {
                                al.dismiss();
                            }
                        });
            } else if (AuthManager.getInstance().getPersional().getUserType() == MDKUserType.SDKGuest) {
                final AlertDialog al = mAlertDialog.customViewDialog("您还是游客账号,无法进行修改密码,请绑定手机号进行密码修改");
                mAlertDialog.setOnConfirmButtonListener(getString(MResource.getIdByName(getActivity(), "string", "mdk_ok")),
                        new MAlertDialog.OnConfirmButtonListener() {

                            @Override
                            public void onConfirmListener() {
                                al.dismiss();
                            }
                        });
            } else {
                new JumpManager().gotoUserCenterOtherFragment(this, new Bundle(), SDKConstant.TYPE_CENTER_CHANGE_PWD);
            }
        } else if (v == relativeLayoutPhone) {
            // With a known phone, the unbind page opens with the phone passed in the bundle.
            // Without one, the bind page opens.
            if (!StringUtils.isEmpty(phone)) {
                // The known phone travels under the key "phone" as a CharSequence.
                Bundle bundle = new Bundle();
                bundle.putCharSequence("phone", phone);
                new JumpManager().gotoUserCenterOtherFragment(this, bundle, SDKConstant.TYPE_CENTER_UNBIND_PHONE);
            } else {
                new JumpManager().gotoUserCenterOtherFragment(this, new Bundle(), SDKConstant.TYPE_CENTER_BIND_PHONE);
            }
        } else if (v == relativeLayoutFeedback) {
            new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_FEEDBACK, getActivity());
        }
    }

    private void asyncGetAccountInfo() {
        // With no pending task, a new one that shows a progress bar is created and run through
        // execAsyncTask. Otherwise the pending task is cancelled and, when isCancelled then
        // reports true, the same instance is started again through executeTaskPool.
        if (getAccountInfoTask == null) {
            getAccountInfoTask = new GetAccountInfoTask(getActivity(), true);
            execAsyncTask(getAccountInfoTask);
        } else {
            getAccountInfoTask.cancel(true);
            if (getAccountInfoTask.isCancelled()) {
                getAccountInfoTask.executeTaskPool();
            }
        }
    }

    class GetAccountInfoTask extends BaseTask<Object, Object, String> {
        private Activity mActivity;

        public GetAccountInfoTask(Activity activity, boolean isShowProgressBar) {
            super(activity);
            mActivity = activity;
            // The dialog is created only if a progress bar was asked for, none exists yet, and the
            // activity is present and not finishing.
            if (isShowProgressBar && dialog == null && mActivity != null
                    && !mActivity.isFinishing()) {
                dialog = MProgressDialog.createDialog(mActivity);
            }
        }

        @Override
        protected void onTaskSuccess(String phone) {
            // The phone is stored on the fragment before the message is posted, so the handler
            // sees it when it runs.
            FragmentPersionCenter.this.phone = phone;
            handler.sendEmptyMessage(123);
        }

        @Override
        protected void onTaskFinish() {
            dismissDialog();
            // Clearing the reference lets the next asyncGetAccountInfo call take the new-task
            // path.
            getAccountInfoTask = null;
        }

        protected void onTaskError(Exception e) {
            super.onTaskError(e);
            // After the base error handling, a failed lookup closes the host activity.
            getActivity().finish();
        }

        @SuppressLint("NewApi")
        protected void onPreTask() {
            // The progress dialog opens before the lookup starts, and onTaskFinish dismisses it.
            showDialog("");

        }

        @Override
        protected String executeTask(Object... params) throws Exception {
            // The phone is looked up by the name of the account AuthManager holds at the moment
            // the task runs.
            return new LoginHttpManager().getPhone(AuthManager.getInstance().getPersional()
                    .getName());
        }

    }
}
