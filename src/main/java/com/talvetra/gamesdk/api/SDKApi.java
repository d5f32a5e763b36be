/*
 * Gives a host game one shared entry point to set up the SDK, sign players in as guests or through
 * Facebook or Google, link or unlink those accounts, switch language and show or hide a floating
 * message view. Login requests go to LoginHttpManager with the private relay callBack, which
 * forwards to the stored loginListener and updates isLoginFinish and isChangeAccount. Bind
 * requests report through callBackBind to bindListener. Facebook and Google results return through
 * the host activity, which must forward them to onActivityResult or loginWithAuthGoogle; Google
 * calls need onCreate first.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvetra.gamesdk.activity.JumpManager;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.SDKActivtyLogined;
import com.talvetra.gamesdk.activity.SDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * All state below lives on the one shared instance, so each new register, login or bind call
 * overwrites the listeners and activity kept from the previous one.
 */
@SuppressWarnings({"unchecked", "unused", "rawtypes","deprecation"})
public class SDKApi extends BaseAPI {
	// Selects the branch loginWithAuthGoogle takes: loginWithGoogle sets it to
	// REQUEST_RESOLVE_ERROR and bindGoogle sets it to REQUEST_RESOLVE_BIND, and it keeps that
	// value until the next of those calls.
	private   static int googlestate;
	private static int loginType = 0;
	// Request code for the Google login screen; onConnectionFailed also uses it when starting a
	// resolution.
	private static final int REQUEST_RESOLVE_ERROR =1001;
	// Request code for the Google screen opened to link an account.
	private static final int REQUEST_RESOLVE_BIND=1002;
    private String TAG = "MOMOSDK";
    private String preStr = "\n=================MDKCheckLog==================\n";
    private String lastStr = "\n=============================================";
    // Tags each debug log block with the event it reports, for example 5 for logout, 6 for
    // foreground and 8 for background.
    private int caseNo = 1;
    private Activity activity;
    // Set by logout from the personal center screen; while true, login opens no screen, and it is
    // cleared when a login callback finishes or a bind is cancelled.
    private boolean isChangeAccount = false;
    // Made true only by a successful login through callBack, and made false by login and by a
    // logout that has a listener; appBecomeActive shows the floating view only while it is true.
    public boolean isLoginFinish = false;
    // Caller's listener for the current sign-in; callBack forwards each outcome to it.
    private HttpCallBack<SDKPersional> loginListener;
    private HttpCallBack logoutListener;
    // Created by setFacebookRegisterCallback; onActivityResult forwards nothing until it exists.
    CallbackManager callbackManager;
    // Built once by onCreate; Google login and binding need it to be non-null.
    GoogleApiClient mGoogleApiClient;
    // Receives the outcome of the latest bindFacebook or bindGoogle call.
    HttpCallBack<Boolean> bindListener;
    
    
    static {
        // Runs once, when the class is first used; if the native library is missing, class loading
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("tradelib");
    }

    // Holder idiom: sInstance is created by class initialization the first time defaultMDKMomo
    // reads it, and never before.
    private static class HolderClass {
        private static final SDKApi sInstance = new SDKApi();
    }

    private SDKApi() {
    }

    public static SDKApi defaultMDKMomo() {
        return HolderClass.sInstance;
    }

    /**
     * 第一步：接入传入相应的初始化参数
     *
     * @param
     * @param redirectUrl 授权后跳转的 URL
     * @param Scheme      授权后强制跳转时 URL，用于唤起游戏
     */
    private boolean ispenMsg;

    // Saves the app key, redirect URL and scheme in the jianqu_sdk preference file, then
    // initializes SDKKit and AuthManager. Call it before login, which reads AuthManager state and
    // relies on SDKKit for the network check.
    public void registerWithAppinfo(String appkey, String redirectUrl, String Scheme, boolean ispenMsg, Activity activity) {
        this.activity = activity;
        // Controls whether the floating message view is shown after login and on return to the
        // foreground.
        this.ispenMsg = ispenMsg;
        SharedPreferencesUtil.saveValueTOFile(activity, "appID", appkey, "jianqu_sdk");
        SharedPreferencesUtil.saveValueTOFile(activity, "redirect_url", redirectUrl, "jianqu_sdk");
        SharedPreferencesUtil.saveValueTOFile(activity, "scheme", Scheme, "jianqu_sdk");

        SDKKit.defaultkit().init(activity);
        AuthManager.getInstance().init(activity);
        MoMoLog.i("开始调用初始化方法");
    }

    /***
     * 语言切换
     *
     * @param lanStr
     * @param activity
     */
    public void changeAppLanguage(String lanStr, Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        System.out.println("changeAppLanguage1 ==================================" + lanStr);
		//暂立俄语，  英文，  中文。

        switch (lanStr) {
            // Matching is exact and case-sensitive: only "ru_RU", "EN" and "zh_CN" are recognized,
            // so "en" or "ru" fall through to default and give Locale.US. A null lanStr throws
            // NullPointerException from the string switch.
            case "ru_RU":
                configuration.locale = new Locale("ru", "RU");
                break;
            case "EN":
                System.out.println("changeAppLanguage2 ==================================" + lanStr);
                configuration.locale = Locale.US;
                break;
            case "zh_CN":
                configuration.locale = Locale.CHINA;
                break;
            default:
                configuration.locale = Locale.US;
                break;

        }
        // Pushes the changed locale into the activity's resources so later string lookups use it;
        // screens already showing keep their text until they are reloaded.
        resources.updateConfiguration(configuration, dm);
    }


    /**
     * 第二步：调用开启一个新的页面
     * <p>
     * 当授权登录失败时弹出
     */
    public void login(Activity activity, HttpCallBack<SDKPersional> loginListener) {
        this.loginListener = loginListener;
        this.activity = activity;
        isLoginFinish = false;
        // With an account switch pending or no network, this does nothing and calls no listener,
        // so the caller gets no result in those cases.
        if (!isChangeAccount && SDKKit.defaultkit().isNetworkAvailable()) {
            loginClose(activity, loginListener);
        }
    }
    
    /**
     * 点击切换账号，不显示护考
     *
     * @param loginListener
     */
    private void loginClose(Activity activity, HttpCallBack<SDKPersional> loginListener) {
        this.loginListener = loginListener;
        this.activity = activity;
        // An existing authorization skips the first-login screen and goes straight to the
        // logged-in activity.
        if (AuthManager.getInstance().isAuth()) {
            MoMoLog.i("已经授权，则进行自动登录");
            Intent intent = new Intent(activity, SDKActivtyLogined.class);
            activity.startActivity(intent);
        } else {
            MoMoLog.i("未授权，则弹出首次登录界面");
            new JumpManager().gotoMDKLoinActivity(SDKConstant.TYPE_LOGIN_FIRST, activity);
        }
    }

    /**
     * 判断用户是否绑定手机号
     *
     * @return
     */
    public boolean getIsBindedPhone() {
        return AuthManager.getInstance().getPersional().getIsBinded();
    }

    /**
     * 注销操作
     * <p>
     * 回调界面 SDKNewPersionalCenterActivity 中需要处理,该方法的注释方法在AuthManager
     * 在 {@AuthManager}
     */
    public void logout(Activity activity) {

        // Logging out from the personal center marks an account switch, which stops login from
        // opening screens until a login callback clears it.
        if (activity instanceof SDKNewPersionalCenterActivity) {
            isChangeAccount = true;
        }

        // Without a registered logout listener, AuthManager is not logged out and isLoginFinish is
        // left unchanged; only the flag above and the debug log take effect.
        if (logoutListener != null) {
            // 注销操作
            AuthManager.getInstance().logout();

            logoutListener.doSucess(null);
            isLoginFinish = false;

        }

        /** debug 日志，可以删除 */
        if (MoMoLog.DEBUG) {
            caseNo = 5;
            Log.i(TAG, preStr + "CaseNo:" + (caseNo) + "\n" + "Description:注销" + lastStr);
        }
    }

    /**
     * 获取SDK版本名称
     *
     * @param activity
     * @return
     */
    public String getSDKVersionName(Activity activity) {
        // Returns null for a null activity, and an empty string when the asset read gives null.
        String versionStr = null;
        if (activity != null) {
            versionStr = SDKKit.getFromAssets(activity, "momo_version_info.txt");
            if (versionStr == null)
                versionStr = "";
        }
        return versionStr;
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public int getSDKVersion() {

        // Returned as a constant, not read from the asset file that getSDKVersionName uses.
        return 112;
    }

    /**
     * 判断是否授权
     *
     * @return
     */
    public boolean isAuthorized() {

        return AuthManager.getInstance().isAuth();

    }

    /**
     * 获取当前TOKEN
     *
     * @return
     */
    public String getToken() {

        return AuthManager.getInstance().getToken();
    }

    /**
     * 获取当前UserId
     *
     * @return
     */
    public String getCurrentUserId() {

        return AuthManager.getInstance().getPersional().getUserId();
    }

    /**
     * 回到前台
     *
     * @param
     * @return
     */
    public void appBecomeActive() {

        if (MoMoLog.DEBUG) {
            caseNo = 6;
            Log.i(TAG, preStr + "CaseNo:" + (caseNo) + "\n" + "Description:游戏进入前台" + lastStr);
        }
        // All three conditions are needed: an activity from register or login, a finished login,
        // and the message view enabled.
        if (activity != null && isLoginFinish && ispenMsg) {
            MoMoLog.i("回到前台显示悬浮窗");
            MsgManager.getDefaultMsgManager(activity).showDropzone(activity);
        } else {
            MoMoLog.i("========appBecomeActive======= activity为空 =============");
        }

    }

    /**
     * 游戏退出后台
     *
     * @param
     * @return
     */
    public void appBecomeBackgroud(Activity activity) {
        // Hides the floating view only when SDKKit reports the app is out of the foreground, so a
        // call while the app is still visible has no effect.
        if (!SDKKit.isAppOnForeground(activity)) {
            MoMoLog.i("隐藏悬浮窗 activity = " + activity);
            MsgManager.getDefaultMsgManager(activity).hideDropzone();
        }

        if (MoMoLog.DEBUG) {
            caseNo = 8;
            Log.i(TAG, preStr + "CaseNo:" + (caseNo) + "\n" + "Description:游戏退到后台" + lastStr);
        }
    }

    /**
     * 用于Unity 注销回调的方法
     *
     * @param listener
     */
    public void setLogoutListener(HttpCallBack listener) {
        this.logoutListener = listener;
    }

    /**
     * 用于Unity 注销回调的方法
     */
    public HttpCallBack getLougoutListener() {
        return logoutListener;
    }

    public HttpCallBack<SDKPersional> getLoginListener() {
        // Returns the internal relay callBack, not the caller's listener, so results passed to it
        // still go through the login bookkeeping in callBack.
        return callBack;
    }
    
    
    // Routes the next Facebook result: true sends it to the bind path and false to the login path;
    // bindFacebook sets it and loginWithFacebook clears it.
    private boolean isBind=false;
    
    
	 public void setFacebookRegisterCallback(HttpCallBack<SDKPersional> loginListener, final Activity activity){
	        // Must run before any Facebook login or bind, because onActivityResult forwards
	        // results only to this manager, and the callback below starts the server request.
	        callbackManager = CallbackManager.Factory.create();
	        this.loginListener = loginListener;
	        LoginManager.getInstance().registerCallback(callbackManager,
	                new FacebookCallback<LoginResult>() {
	                    @Override
	                    public void onSuccess(LoginResult loginResult) {
	                    	// Both branches read the same token and user id; only the server call
	                    	// and the callback that receives its result differ.
	                    	if(isBind){
	                    		System.out.println("1---------------------------"+isBind);
	                    		 AccessToken accessToken = loginResult.getAccessToken();
	     	                    String token = accessToken.getToken();
	     	                    String uid = accessToken.getUserId();
	     	                   try {
								new LoginHttpManager().bindWithFacebook(token,uid, callBackBind,activity);
							} catch (SDKException e) {
								if(bindListener!=null){
									// Bind errors are reported with the Facebook bind error code,
									// whatever code the exception carries.
									bindListener.doFailure(e, MDKError.CLINET_BINDFB_FAILED);
								}
								e.printStackTrace();
							}
	                    	}else{
	                    		System.out.println("2---------------------------"+isBind);
	                    		 AccessToken accessToken = loginResult.getAccessToken();
	      	                    String token = accessToken.getToken();
	      	                    String uid = accessToken.getUserId();
	      	                   try {
								new LoginHttpManager().loginWithFacebook(token,uid, callBack,activity);
							} catch (SDKException e) {
								if(callBack!=null){
									callBack.doFailure(e,e.getErrorCode());
								}
								e.printStackTrace();
							}
	                    	}
	                                            
	                    }

	                    @Override
	                    public void onCancel() {
	                    	if(isBind){
	                    		if(callBackBind!=null){
	                    			callBackBind.doCancel();
	                    		}
	                    	}else{
	                    		if(callBack!=null){
	                    			callBack.doCancel();                   			
	                    		}
	                    	}
	                    }

	                    @Override
	                    public void onError(FacebookException error) {
	                    	
	                    	if(isBind){
	                    		if(callBackBind!=null){
	                    			callBackBind.doFailure(error, MDKError.CLINET_BINDFB_FAILED);
	                    		}
	                    	}else{
	                    		if(callBack!=null){
	                    			callBack.doFailure(error, MDKError.CLIENT_OTHER);
	                    		}
	                    	}
	                    }
	                });
	    }
    // Relays server login results to the caller: it forwards to loginListener, shows the message
    // view when enabled, and keeps isLoginFinish and isChangeAccount in step.
    private HttpCallBack<SDKPersional> callBack=new HttpCallBack<SDKPersional>() {

		@Override
		public void doSucess(SDKPersional response, String... string) {
			 // Reads string[0], so the sender must pass at least one string.
			 MoMoLog.i("response = " + response.toString()+",string = " + string[0]);
	        if (loginListener != null) {
	            loginListener.doSucess(response, string);
	            if (ispenMsg) {
	                MsgManager.getDefaultMsgManager(activity).showDropzone(activity);  //showMsg
	            }
	        } else {
	            MoMoLog.i("为传入loginListener");
	        }
	        isChangeAccount = false;
	        isLoginFinish = true;
			
		}

		@Override
		public void doFailure(Exception e, int code) {
			   // A generic failure becomes 220061 when the stored login type is google, guest or
			   // facebook, and after reading it the code passes the "login" key to clearValue.
			   // Example: a Facebook error reported as CLIENT_OTHER after loginWithFacebook saved
			   // "facebook" reaches the caller as 220061, the same code loginWithGuest sends when
			   // no authorization exists.
			   if(code==MDKError.CLIENT_OTHER){
				   String type=SharedPreferencesUtil.getStringValue(SDKKit.defaultkit().getContext(), "login","");
					SharedPreferencesUtil.clearValue(SDKKit.defaultkit().getContext(), "login","ad_params_jianqu");
					switch (type) {
					case "google":
					case "guest":
					case "facebook":
						code=220061;
						break;

					default:
						break;
					}
				   
			   }
		        // Forwarded without a null check, so loginListener must be set before any failure
		        // or cancel arrives.
		        loginListener.doFailure(e, code);
		        isChangeAccount = false;
		}

		@Override
		public void doCancel() {
			 loginListener.doCancel();
		        isChangeAccount = false;
		}
    	
    };
	/**
     * 用于调用facebook登录
     * @param activity
     */
	public void loginWithFacebook(Activity activity){
		// Clears bind mode so the Facebook result is treated as a login, and records "facebook"
		// for the error mapping in callBack.
		isBind=false;
		SharedPreferencesUtil.saveValue(activity, "login", "facebook");
		// Ends any existing Facebook session first, so the login starts fresh.
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		
		
	}
	
	/**
	 * 重写此方法
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		   // The host activity must call this from its own onActivityResult; before
		   // setFacebookRegisterCallback it does nothing.
		   if (callbackManager!=null){
			   callbackManager.onActivityResult(requestCode, resultCode, data);
		   }	   
	}
	
	
	/**
	 * 游客登录
	 * @param loginListener
	 * @param activity
	 */
	public void createWithGuest(HttpCallBack<SDKPersional>  loginListener,Activity activity){
		this.loginListener = loginListener;
		try {
			// The server creates a guest account, and the result comes back through callBack like
			// any other login.
			new LoginHttpManager().loginWithGuest(SDKConstant.TYPE_LOGIN_GUEST, callBack, activity);
		} catch (SDKException e) {
			if(callBack!=null){
				callBack.doFailure(e, e.getErrorCode());
			}
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 1.检验如果之前授权过，直接登录
	 * 2.如果之前没有授权过，回调失败
	 */
	public void loginWithGuest(HttpCallBack<SDKPersional> loginListener,Activity activity){
		this.loginListener = loginListener;
		SharedPreferencesUtil.saveValue(activity, "login", "guest");
		// With an existing token the server only verifies it; without one the caller gets 220061,
		// so it can fall back to createWithGuest.
		if(AuthManager.getInstance().isAuth()){
			try {
				new LoginHttpManager().verify(SDKConstant.TYPE_VERIFY, AuthManager.getInstance().getToken(), callBack, activity);
			} catch (SDKException e) {			
				callBack.doFailure(e, e.getErrorCode());
				e.printStackTrace();
			}
		}else{
			loginListener.doFailure(new SDKException(220061,getMsg("sdk_emsg_auth")),220061);
			System.out.println("loginWithGuest ---------------  createWithGuest");
		}
	}
	
	
	/**
	 * 绑定facebook
	 */
	
	public void bindFacebook(HttpCallBack<Boolean> bindListener,Activity activity){
		// A bind needs a current session token; without one the caller gets CLINET_BINDFB_FAILED
		// and no Facebook screen opens.
		String guestTOKEN=AuthManager.getInstance().getToken();
		// Set before the token check, so even a rejected bind leaves the next Facebook result
		// routed to the bind path.
		isBind=true;
		this.bindListener=bindListener;
		if(StringUtils.isEmpty(guestTOKEN)){
			if(bindListener!=null){
				bindListener.doFailure(new SDKException(MDKError.CLINET_BINDFB_FAILED, activity.getResources().getString(MResource.getIdByName(activity, "string", "sdk_bind_fail"))),MDKError.CLINET_BINDFB_FAILED);
			}
		}else{
			LoginManager.getInstance().logOut();
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		}
			
		
	}
	
	//绑定结果回调
	private HttpCallBack<SDKPersional> callBackBind=new HttpCallBack<SDKPersional>() {

		@Override
		public void doSucess(SDKPersional response, String... string) {
			 MoMoLog.i("response = " + response.toString()+",string = " + string[0]);
			 // Reports success only as true; the returned user record is logged, not passed on.
			 bindListener.doSucess(true, "");
			
		}

		@Override
		public void doFailure(Exception e, int code) {
			bindListener.doFailure(e, code);
			
		}

		@Override
		public void doCancel() {

			bindListener.doCancel();
			isChangeAccount = false;
		}
    	
    };
	
	
	//解绑facebook
    
    public void unBindFacebook(final HttpCallBack<Boolean> bindListener){   
		try {
			// Uses the activity stored by the last register or login call, not one passed in here.
			new LoginHttpManager().unbindFacebook(bindListener, activity);
		} catch (SDKException e) {
			if(bindListener!=null){
				bindListener.doFailure(e, e.getErrorCode());
			}
			e.printStackTrace();
		}	
    }
    
    // Stops onConnectionFailed from starting a second resolution; only the bind branch of
    // loginWithAuthGoogle resets it.
    private boolean mResolvingError=false;
    
    /**
     * 谷歌初始化
     * @param activity
     */
  	public void onCreate(final Activity activity) {
  		
  		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
	               .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
	               .requestEmail()
	               .build();
  		
  		GoogleApiClient.ConnectionCallbacks callbacks=new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnected(@Nullable Bundle arg0) {
				
				
			}

			@Override
			public void onConnectionSuspended(int arg0) {
		           // A suspended connection is reopened at once.
		           if (mGoogleApiClient != null) {
		            	mGoogleApiClient.connect();
		            }

				
			}    				
		};
		
		GoogleApiClient.OnConnectionFailedListener  failedListener=new GoogleApiClient.OnConnectionFailedListener() {
			

			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	             // Only the first failure is acted on: if it has a resolution, the user sees the
	             // fix screen under request code 1001; if not, the flag is simply set, so later
	             // failures are ignored.
	             if (!mResolvingError ) {
	                    if (connectionResult.hasResolution()) {
	                        try {
	                            mResolvingError = true;
	                            connectionResult.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
	                        } catch (IntentSender.SendIntentException e) {
	                            // There was an error with the resolution intent. Try again.
	                        	mGoogleApiClient.connect();
	                        }
	                    } else {
	                        
	                        mResolvingError = true;
	                    }
	                }				
			}
		};
		
		
				
		  // Later calls keep the existing client, which remains built with the first activity
		  // passed in.
		  if (mGoogleApiClient == null) {
	            mGoogleApiClient = new GoogleApiClient.Builder(activity)
	                    .addConnectionCallbacks(callbacks)
	                    .addOnConnectionFailedListener(failedListener)
	                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
	                    .build();
	        }
		
	}
	
	/**
	 * googlelogin
	 */
	public void loginWithGoogle(final HttpCallBack<SDKPersional> loginListener,final Activity activity){
		System.out.println("aa-----------------------deng'l");
		this.loginListener=loginListener;
		// Marks the coming activity result as a login for loginWithAuthGoogle.
		googlestate=REQUEST_RESOLVE_ERROR;
		SharedPreferencesUtil.saveValue(activity, "login", "google");
        // Throws NullPointerException if onCreate was not called. Signing out first clears the
        // remembered Google account, so the chooser is shown again.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
		 Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
	     activity.startActivityForResult(signInIntent, REQUEST_RESOLVE_ERROR);			
	}
	
	// The host must call this with the Google result. The branch is chosen by googlestate, not
	// requestCode, so whichever of loginWithGoogle or bindGoogle ran last decides how data is
	// read.
	public void loginWithAuthGoogle(int requestCode, int resultCode, final Intent data){
		if(googlestate==REQUEST_RESOLVE_ERROR){
			GoogleSignInResult result=Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			
	       // A null result calls no listener at all.
	       if(result!=null){
	    	   result.getSignInAccount();
	    	   result.getStatus();
	            if (result.isSuccess()) {
	                GoogleSignInAccount acct = result.getSignInAccount();
	                String mFullName = acct.getDisplayName();
	                String mEmail = acct.getEmail();
	                String idToken = acct.getIdToken();
	                String mID=acct.getId();
	                Log.i("mmmm", "mFullName = " + mFullName +",mEmail =  "+mEmail+", mID = "+mID);
	                try {
						// The ID token and account id are sent to the server through callBack,
						// which handles success and failure like other logins.
						new LoginHttpManager().loginWithGoogle(idToken, mID, callBack, activity);
					} catch (SDKException e) {				   
						loginListener.doFailure(e, e.getErrorCode());
					}
	            } else {
	            	// A cancelled or failed Google login reaches the caller as CLIENT_OTHER
	            	// unchanged, because this call goes straight to loginListener and skips the
	            	// remapping in callBack.
	            	loginListener.doFailure(new SDKException(MDKError.CLIENT_OTHER, getMsg("sdk_login_fail")), MDKError.CLIENT_OTHER);
	            }
	       }
		}else if(googlestate==REQUEST_RESOLVE_BIND){
			try {
				GoogleSignInResult result=Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				mResolvingError=false;
				if(result!=null){
					result.getSignInAccount();
					result.getStatus();
		            if (result.isSuccess()) {
		                GoogleSignInAccount acct = result.getSignInAccount();
		            
		                String mID=acct.getId();
		               String guestTOKEN=AuthManager.getInstance().getToken();
		             
		              
		               // Links the chosen Google account id to the current session token;
		               // callBackBind turns the result into a Boolean for bindListener.
		               new LoginHttpManager().bindWithGoogle(guestTOKEN, mID, callBackBind, activity);
		               
		            } else {
		            	
		            	// Google bind failures go to bindListener with 40301.
		            	bindListener.doFailure(new SDKException(MDKError.CLINET_BINDGOOGLE_FAILED, activity.getResources().getString(MResource.getIdByName(activity, "string", "sdk_bind_fail"))),MDKError.CLINET_BINDGOOGLE_FAILED);
		            }
		       }
				
			} catch (SDKException e) {
				if(bindListener!=null){
					bindListener.doFailure(e, MDKError.CLINET_BINDGOOGLE_FAILED);
				}
				e.printStackTrace();
		}
	}
	}
    
    public void bindGoogle(final HttpCallBack<Boolean> bindListener,final Activity activity){
    	System.out.println("aa-----------------------绑定谷歌");
    	
    	
    	String guestTOKEN=AuthManager.getInstance().getToken();
    	this.bindListener=bindListener;
    	// Set before the token check, so the next loginWithAuthGoogle call reads its data as a
    	// bind even if this bind was rejected.
    	googlestate=REQUEST_RESOLVE_BIND;
    	
    	if(StringUtils.isEmpty(guestTOKEN)){
     		if(bindListener!=null){
				bindListener.doFailure(new SDKException(MDKError.CLINET_BINDGOOGLE_FAILED, activity.getResources().getString(MResource.getIdByName(activity, "string", "sdk_bind_fail"))), MDKError.CLINET_BINDGOOGLE_FAILED);
			}
    	}else{
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
 			activity.startActivityForResult(signInIntent, REQUEST_RESOLVE_BIND);	
    	}
 		
 	
    	
    	
 		
    };
    
    
    public void unBindGoogle(final HttpCallBack<Boolean> bindListener){
    	
		try {
			// Also uses the stored activity field rather than a parameter.
			new LoginHttpManager().unbindGoogle(bindListener, activity);
		} catch (SDKException e) {
			if(bindListener!=null){
				bindListener.doFailure(e, e.getErrorCode());
			}
			e.printStackTrace();
		}
     	
    };
    
    public void onStop(){
    	// Paired with onStart; the host calls both from its matching lifecycle methods so the
    	// client is connected only between them.
    	if(mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
    		mGoogleApiClient.disconnect();
    	}
 		
    }
    
    public void onStart(){
    	if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
 		
    }
   

}
