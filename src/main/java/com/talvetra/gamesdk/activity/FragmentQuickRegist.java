/*
 * Shows a quick-registration screen where the user types an account and password and presses the
 * enter-game button to sign in. onCreateView inflates the layout and calls initView, which finds
 * the fields and sets up the two clickable links and the back arrow. It then calls initEvent,
 * which routes the button to onClick, so initView must run first or btnEnterGame is still null.
 * handleLogin stores the trimmed input in the account and pwd fields, shows a progress dialog and
 * starts a request through LoginHttpManager with loginListener. On success the stored account and
 * pwd are drawn onto a bitmap and written as a JPEG to the public DCIM folder before the hosting
 * activity finishes.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 快速注册界面
 */
public class FragmentQuickRegist extends BaseFragment implements View.OnClickListener, FragmentBackHandler{

	/** 游戏账号 */
	private EditText etAccount;
	/** 游戏上密码 */
	private EditText etPwd;

	private Button btnEnterGame;
	
	private TextView tvTip;
	private TextView tvUserprotol;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Every layout, view, string and color ID in this class comes from MResource.getIdByName
		// by type and name rather than from generated R constants, so these names must match the
		// resources the SDK ships.
		View v = inflater.inflate(MResource.getIdByName(getContext(), "layout", "sdk_fragment_quick_regist"), null);
		
		initView(v);
		initEvent();
		return v;
	}
	
	private void initView(View v) {
		MoMoLog.i("初始化initView");
		Activity activity = getActivity();
		TextView tvTitle = (TextView)v.findViewById(MResource.getIdByName(activity, "id", "title_name_tv")); 
		tvTitle.setText(getString(MResource.getIdByName(activity, "string", "sdk_qucik_regist")));
		
		etAccount = (EditText)v.findViewById(MResource.getIdByName(activity, "id", "account_quick"));
		etPwd = (EditText)v.findViewById(MResource.getIdByName(activity, "id", "pwd_quick"));
		btnEnterGame = (Button)v.findViewById(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
		tvTip = (TextView)v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_tips"));
		tvUserprotol = (TextView)v.findViewById(MResource.getIdByName(getActivity(), "id", "tv_protol"));
		
		SpannableString spannableStringProtol = new SpannableString(getString(MResource.getIdByName(getActivity(), "string", "sdk_protol")));
		// Only the last four characters of the sdk_protol text become a red, underlined link to
		// the user-agreement activity; for a 20-character string the span covers indices 16 to 19,
		// so the text needs at least four characters.
		spannableStringProtol.setSpan(new ClickableSpan() {
			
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
		}, spannableStringProtol.length() - 4, spannableStringProtol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvUserprotol.setText(spannableStringProtol);
		// LinkMovementMethod is what lets taps on the span reach its onClick; without it the text
		// only looks like a link.
		tvUserprotol.setMovementMethod(LinkMovementMethod.getInstance());
		
		SpannableString spannableStringTips = new SpannableString(getString(MResource.getIdByName(getActivity(), "string", "sdk_tips")));
		// Four characters ending nine before the end of sdk_tips become an orange link to the
		// phone-login fragment; for a 20-character string that is indices 7 to 10, so the text
		// needs at least 13 characters and a reworded string must keep the linked word at that
		// distance from the end.
		spannableStringTips.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "sdk_orange")));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				MoMoLog.i("影响陌陌用户协议");
				// The phone-login fragment gets an empty Bundle; gotoLoginFragment removes this
				// fragment in the same transaction and records it on the back stack.
				new JumpManager().gotoLoginFragment(FragmentQuickRegist.this , new Bundle(), SDKConstant.TYPE_LOGIN_PHONE);
			}
		}, spannableStringTips.length() - 13, spannableStringTips.length() - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTip.setText(spannableStringTips);
		tvTip.setMovementMethod(LinkMovementMethod.getInstance());
		
		ImageView back = (ImageView) v.findViewById(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		back.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The outer class's super is named because a plain super inside this anonymous
				// listener would refer to the listener's own superclass, not BaseFragment.
				FragmentQuickRegist.super.back();
			}
		});
		
	}
	
	private void initEvent() {
		btnEnterGame.setOnClickListener(this);
	}
	
	@Override
	protected void showDialog(String msg) {
		super.showDialog(msg);
	}
	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	
	@Override
	public void onClick(View v) {
		// initEvent registers this fragment as the listener of the enter-game button, which is the
		// one view this checks for.
		if(v == btnEnterGame) {
			handleLogin();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning false reports that this fragment does not consume the back press.
		return false;
	}
	
	/**
	 * Kept as fields because drawAccountAndPwd reads them later, after the login request succeeds,
	 * instead of receiving them as arguments.
	 */
	private String account;
	private String pwd;
	private void handleLogin() { //点击进入游戏的处理
		account = etAccount.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty and shows the
		// sdk_input_text toast without sending a request.
		if(StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
			Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "sdk_input_text")), Toast.LENGTH_SHORT).show();
			return;
		}
		loginWithPwd(account, pwd);
	}
	
	
	/** 注册监听登录回调*/
	private HttpCallBack<SDKPersional> loginListener = new HttpCallBack<SDKPersional>(){

		@Override
		public void doSucess(SDKPersional response, String... args) {
			// The game's login listener is told first, so it still hears the result when the
			// fragment has been detached and the rest is skipped.
			SDKApi.defaultMDKMomo().getLoginListener().doSucess(response, args);
			// A result that arrives after the user has left this screen has nothing to draw or close.
			if (getActivity() == null) {
				return;
			}
			// drawAccountAndPwd needs the activity for the screen size and strings, so it runs
			// before finish.
			drawAccountAndPwd();
			dismissDialog();
			getActivity().finish();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			// On failure the dialog is closed before the game's listener is told, and the activity
			// is finished without saving any image.
			dismissDialog();
			SDKApi.defaultMDKMomo().getLoginListener().doFailure(error, errorCode);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void doCancel() {
			// A cancelled request only closes the progress dialog and leaves the screen open so
			// the user can try again.
			dismissDialog();
		}
		
	};
	
	
	
	/**
	 * 使用账号密码登录
	 * @param account 用账号
	 * @param pwd 用户密码
	 */
	private void loginWithPwd(String account, String pwd) {
		
		try {
			MoMoLog.i("账号、密码登录");
			showDialog("");
			// The account and password go through loginWithPhone with the TYPE_QUCIK_REGIST type;
			// a thrown SDKException is sent to the same failure callback, so it closes the dialog
			// and finishes the activity just like a failed response.
			new LoginHttpManager().loginWithPhone(account, pwd, "", SDKConstant.TYPE_QUCIK_REGIST, loginListener, getActivity());
		} catch (SDKException e) {
			e.printStackTrace();
			loginListener.doFailure(e, e.getErrorCode());
		}
	}
	
	/**
	 * 自动绘制到图片上保存到本地
	 */
	private void drawAccountAndPwd() {
		
		// The bitmap is the screen size reported by SDKKit; both lines are drawn in white at text
		// size 80, 200 pixels from the left, with baselines at 100 and 300.
		Bitmap bitmap = Bitmap.createBitmap(SDKKit.getWidth(getActivity()), SDKKit.getHeight(getActivity()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(80);
		
		canvas.drawText(getString(MResource.getIdByName(getActivity(), "string", "sdk_account_str")) + account, 200, 100, paint);
		canvas.drawText(getString(MResource.getIdByName(getActivity(), "string", "sdk_pwd_str_tps")) + pwd, 200, 300, paint);
		
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path = dir.getAbsolutePath();
		// The file name is fixed, so each successful quick registration writes over the previous
		// account.jpg in DCIM.
		saveImageFile(bitmap, new File(path, "account.jpg"));
		
	}
	
	
	/**
	 * 保存图片文件
	 * @param bitmap
     * @return File file
     * @param file
     */
    public static File saveImageFile(Bitmap bitmap, File file) {
    	
    		OutputStream fileOutputStream = null;
            try {
            	// Compresses the bitmap as JPEG at quality 85 into the given file and returns that
            	// same File object; errors are logged and not rethrown, so the return value does
            	// not show whether the save worked.
            	fileOutputStream = new FileOutputStream(file);
                if (fileOutputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                }
            } catch (FileNotFoundException e) {
                MoMoLog.e(e);
            } catch (Exception e) {
                e.printStackTrace();
                MoMoLog.e(e);
            } finally {
                // Closing in finally releases the file handle even when compression throws.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    	MoMoLog.e(e);
                    }
                }
                MoMoLog.i("保存游戏截屏");
            }
            return file;
    	
    }
}
