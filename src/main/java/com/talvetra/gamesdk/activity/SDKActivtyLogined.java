/*
 * Shows the stored user name while the saved token is verified in the background. Whatever
 * verification reports is passed to the SDK's login listener two seconds later, unless the user
 * taps switch account first. isLogin is the flag shared between the click handler on the UI thread
 * and the TimerTask on the Timer's thread, and whichever sets it first decides the result.
 * handleLogined builds and schedules the task, which cancels its timer, claims the flag, then
 * posts the listener call and finish back to the UI thread.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKActivtyLogined extends BaseActivity {
	/** Taken once, by the switch button or by the report, whichever comes first. */
	private final AtomicBoolean isLogin = new AtomicBoolean(false);
	private TextView tvName;
	private Button btnSwitchAccount;
	/**
	 * Replaced on each handleLogined call; the click handler cancels the latest one.
	 */
	TimerTask task;
	/** Runs task on a thread of its own; cancelled once the task has run or been cancelled. */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "sdk_activity_logined"));
		initView();
		initEvent();
	}

	private void initView() {
		tvName = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_userid"));
		// Read from the "user_info" preferences; when no name is stored the label shows only the
		// prefix, since the default is an empty string.
		tvName.setText(getString(MResource.getIdByName(this, "string", "sdk_user")) + getStoredUserName());

		btnSwitchAccount = (Button) findViewById(MResource.getIdByName(this, "id", "btn_switch"));

		try {
			// Cleared before verify so that its outcome can still be reported.
			isLogin.set(false);
			new LoginHttpManager().verify(SDKConstant.TYPE_VERIFY, AuthManager.getInstance().getToken(), loginListener, this);
		} catch (SDKException e) {
			e.printStackTrace();
			// An SDKException thrown by verify itself takes the same path as a failed request: a
			// toast, then a delayed failure report.
			loginListener.doFailure(e, e.getErrorCode());
		}
	}

	private void initEvent() {
		btnSwitchAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first tap while no report has claimed the flag goes on; later taps, or
				// taps after a report, do nothing.
				if(isLogin.compareAndSet(false, true)) {
					// Once the user leaves for the login screen, no success or failure is
					// reported: isLogin keeps an answer that comes later from scheduling a report,
					// and keeps a report already scheduled from being handed on.
					if (task != null) {
						task.cancel();
						timer.cancel();
					}
					new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_HISTORY, SDKActivtyLogined.this);
					finish();
				}
			}
		});
	}

	private String getStoredUserName() {
		return getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("key_username", "");
	}

	private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>() {

		@Override
		public void doSucess(SDKPersional response, String... string) {
			handleLogined(response, string, null, 0);
		}

		@Override
		public void doFailure(final Exception error, final int errorCode) {
			// The error code is prefixed to the message text, so code 500 gives "500" followed by
			// the failure string.
			toaster(errorCode + getString(MResource.getIdByName(SDKActivtyLogined.this, "string", "sdk_login_fail")));
			handleLogined(null, null, error, errorCode);
		}

		@Override
		public void doCancel() {
			SDKActivtyLogined.this.dismissDialog();
			// Reported once, with the other outcomes, after two seconds.
			handleLogined(null, null, null, 0);
		};
	};

	private void handleLogined(final SDKPersional mdkPersional, final String[] loginCode, final Exception error, final int errorCode) {
		// Stops scheduling once the switch button has claimed the flag; the task itself checks
		// again before reporting.
		if (isLogin.get()) {
			return;
		}
		task = new TimerTask() {

			@Override
			public void run() {
				// The task runs once, so its timer is cancelled first to let the Timer's thread
				// end.
				timer.cancel();
				// Checked again on the timer thread, because a tap may have claimed the flag after
				// the task was scheduled.
				if (!isLogin.compareAndSet(false, true)) {
					return;
				}
				// The outcome is chosen by the arguments: a profile means success, otherwise an
				// error means failure, otherwise cancel. For example, doFailure passes a null
				// profile and an error, so it reaches the failure branch.
				if (mdkPersional != null) {
					// TimerTask runs on the Timer's own thread, so the listener call and finish
					// are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							SDKApi.defaultMDKMomo().getLoginListener().doSucess(mdkPersional, loginCode);
							finish();
						}
					});
				} else if (error != null){
					runOnUiThread(new Runnable() {
						public void run() {
							SDKApi.defaultMDKMomo().getLoginListener().doFailure(error, errorCode);
							finish();
						};
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SDKApi.defaultMDKMomo().getLoginListener().doCancel();
							finish();
						}
					});
				}
			}
		};

		timer = new Timer();
		// The report waits 2000 ms, which leaves the user time to tap switch account.
		timer.schedule(task, 2000);
	}

}
