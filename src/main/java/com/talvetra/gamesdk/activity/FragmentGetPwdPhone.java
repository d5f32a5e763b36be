/*
 * Second step of password recovery: looks up the phone number bound to the chosen account and lets
 * the user confirm or type one before moving on to the code page. onCreateView reads the "account"
 * argument first, because GetAccountInfoTask runs LoginHttpManager.getPhone(account) in the
 * background. On success the phone is stored in the outer field and message 123 is sent to a
 * main-looper handler, which either fills the field or shows a hint. When the task finishes it
 * dismisses the progress dialog and clears its reference; on error it finishes the hosting
 * activity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

/**
 * 通过电话号码获取密码界面
 */
public class FragmentGetPwdPhone extends BaseFragment implements OnClickListener, FragmentBackHandler{
	private EditText etAccount;
	private Button btnEnterGame;
	private String account;
	private String phone;
	/**
	 * Running lookup; null before the first start and again after onTaskFinish, which lets the
	 * next asyncGetAccountInfo create a fresh task.
	 */
	private GetAccountInfoTask getAccountInfoTask;
	/**
	 * Created at most once, by the first GetAccountInfoTask built while the activity is not
	 * finishing.
	 */
	private MProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_login_get_pwd_phone"), null);
		initData();
		initView(v);
		initEvent();
		asyncGetAccountInfo();
		return v;
	}

	private void initData() {
		// Arguments must be set by the caller. FragmentGetPwd stores the value with
		// putCharSequence, but the value is a String, so getString returns it.
		account = getArguments().getString("account");
		MoMoLog.i("account = " + account);
	}

	private void initView(View v) {
		Activity activity = getActivity();
		
		View titileView = v.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
		TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_get_pwd")));
		
		// Although held in etAccount, this field takes the phone number.
		etAccount = (EditText) v.findViewById(MResource.getIdByName(activity, "id", "phone"));
		btnEnterGame = (Button) v.findViewById(MResource.getIdByName(activity, "id", "btn_enter_game"));
		ImageView back = (ImageView) v.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentGetPwdPhone.super.back();
			}
		});
	}

	private void initEvent() {
		btnEnterGame.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnEnterGame) {
			String phoneNumber = etAccount.getText().toString().trim();
			// An empty phone only shows a toast and keeps the user on this page.
			if(StringUtils.isEmpty(phoneNumber)){
				Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_unbind_unfinded")), Toast.LENGTH_SHORT).show();
			}else {
				Bundle bundle = new Bundle();
				bundle.putCharSequence("phone",phoneNumber);
				JumpManager mJumpManager = new JumpManager();
				// The code page continues the flow with the entered phone under the key "phone".
				mJumpManager.gotoLoginFragment(this, bundle, SDKConstant.TYPE_LOGIN_GET_PWD_PHONE_CODE);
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
	
	/**
	 * Bound to the main looper so the EditText changes on the UI thread; it reads the phone field
	 * when the message is handled, after onTaskSuccess has set it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 123) {
				MoMoLog.i("account = " + account);
				if (StringUtils.isEmpty(phone)) {
					etAccount.setHint(getString(MResource.getIdByName(getActivity(), "string", "sdk_input_phone")));
				} else {
					etAccount.setText(phone);
				}
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	private void asyncGetAccountInfo() {
		
		MoMoLog.i("获取手机号");
		// With no task held, a new one is created. On API 11 and later, executeOnExecutor with
		// THREAD_POOL_EXECUTOR runs it alongside other AsyncTasks instead of on the default serial
		// executor.
		if (getAccountInfoTask == null) {
			getAccountInfoTask = new GetAccountInfoTask(getActivity(), true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getAccountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				MoMoLog.i("executeOnExecutor = " + getAccountInfoTask);
			} else {
				MoMoLog.i("execute = " + getAccountInfoTask);
				getAccountInfoTask.execute();
			}
			MoMoLog.i("获取手机号111");
		} else {
			// With a task still held, it is cancelled and then, once isCancelled reports true,
			// rerun through BaseTask.executeTaskPool.
			getAccountInfoTask.cancel(true);
			if (getAccountInfoTask.isCancelled()) {
				MoMoLog.i("获取手机号22");
				getAccountInfoTask.executeTaskPool();
			}
		}
	}

	class GetAccountInfoTask extends BaseTask<Object, Object, String> {
		private Activity mActivity;

		public GetAccountInfoTask(Activity activity, boolean isShowProgressBar) {
			super(activity);
			this.mActivity = activity;
			// Only the first task with a live activity creates the shared dialog; later tasks
			// reuse it.
			if (isShowProgressBar && dialog == null && mActivity != null && !mActivity.isFinishing()) {
				dialog = MProgressDialog.createDialog(mActivity);
			}
		}

		@Override
		protected void onTaskSuccess(String phone) {
			// Writes the outer field, not the parameter of the same name, so the handler sees the
			// result.
			FragmentGetPwdPhone.this.phone = phone;
			handler.sendEmptyMessage(123);
		}

		@Override
		protected void onTaskFinish() {
			dismissDialog();
			// Clearing the reference makes the next asyncGetAccountInfo start a new task instead
			// of cancelling this one.
			getAccountInfoTask = null;
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// Any lookup failure closes the whole hosting activity, not just this fragment.
			getActivity().finish();
		};

		@SuppressLint("NewApi")
		@Override
		protected void onPreTask() {
			// Shows the progress dialog before the request starts.
			showDialog("");
		}

		@Override
		protected String executeTask(Object... params) throws Exception {
			MoMoLog.i("真正获取手机号");
			// The account from the arguments is the only input; an empty result leads the handler
			// to show the input hint instead of text.
			return new LoginHttpManager().getPhone(account);
		}
	}
}
