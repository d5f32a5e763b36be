/*
 * Sends account requests to the game API and keeps the shared AuthManager state in step with the
 * replies. The requests cover SMS codes, guest, phone and password login, registration, token
 * checks, password reset and change, phone binding, and Facebook and Google login, bind and
 * unbind. Public methods that take a callback wrap the work in a BaseTask subclass run through
 * executeTaskPool, whose executeTask switches on an int type to a private ...Close method that
 * posts a form map to GAMEAPIURL. Every login-style reply goes through handleResult, which fills
 * the SDKPersional made in onPreTask and stores token, vtoken and user data before the listener
 * gets that object. getPhone, resetPwd and resetPwdPhone instead run on the caller's thread and
 * return the parsed value directly.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;

import com.talvetra.gamesdk.bean.SDKBind;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpManager extends BaseAPI {

    /**
     * Returns as soon as the thread is started, so the declared SDKException never comes from this
     * method itself; the server reply is discarded and a failure is only printed on the worker
     * thread, never passed to the caller.
     */
    public void getCode(final String phone) throws SDKException {
        new Thread() {
            @Override
            public void run() {
                try {
                    LoginHttpManager.this.getCodeClose(phone);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void getCodeClose(String phone) throws SDKException {
        // Posted with doPostWithUa, so no session token is sent; the phone goes in the "mobile"
        // field.
        String url = GAMEAPIURL + "/login/smscode";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        doPostWithUa(url, map);
    }

    /**
     * LoginTask only reaches loginWithGuestClose when type equals SDKConstant.TYPE_LOGIN_GUEST;
     * any other value is routed by the same switch in executeTask, ending in a null result if
     * nothing matches.
     */
    public void loginWithGuest(final int type, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        new LoginTask(type, loginListener, activity).executeTaskPool();
    }

    private String loginWithGuestClose(SDKPersional persional, Activity activity) throws SDKException {
        String url = GAMEAPIURL + "/login/guest";
        Map<String, String> map = new HashMap<String, String>();
        // The mid is the md5 of the stored device id with a fixed suffix appended, so a given
        // device id yields the same mid on every call.
        map.put("mid", StringUtils.md5(new DeviceIdUtils(activity).getDeviceIdFile() + "YOUR_MID_SALT"));
        String resultString = doPostWithUa(url, map);
        return handleResult(resultString, persional, activity);
    }


    /**
     * The arguments pass in the order phone, pwd, code, which matches the six-argument LoginTask
     * constructor; the five-argument constructor takes phone, code instead, so swapping
     * constructors would shift the values.
     */
    public void loginWithPhone(String phone, String pwd, String code, int type, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        new LoginTask(phone, pwd, code, type, loginListener, activity).executeTaskPool();
    }

    private String loginWithPhoneClose(String phone, String pwd, String code, int type, SDKPersional persional, Activity activity) throws SDKException {
        String url = null;
        Map<String, String> map = new HashMap<String, String>();
        // The type picks both the endpoint and the fields: phone registration sends mobile, code
        // and passwd, password login and quick registration send username and passwd. If the type
        // matches none of the three branches, url stays null and the map holds only "type" when it
        // is posted.
        if (type == SDKConstant.TYPE_PHONE_CODE_REGIST) {
            url = GAMEAPIURL + "/register/phone";
            map.put("mobile", phone);
            map.put("code", code);
            map.put("passwd", pwd);
        } else if (type == SDKConstant.TYPE_ACCOUNT_PWD) {
            MoMoLog.i("账号密码登录接口");
            url = GAMEAPIURL + "/login/auth";
            map.put("passwd", pwd);
            map.put("username", phone);
        } else if (type == SDKConstant.TYPE_QUCIK_REGIST) {
            url = GAMEAPIURL + "/register/quick";
            map.put("username", phone);
            map.put("passwd", pwd);
            MoMoLog.i("账号密码登录接口");
        }
        // Added after the branch fields, so every request from this method carries the same "type"
        // value whatever the branch.
        map.put("type", "6");
        String resultStr = doPostWithUa(url, map);
        return handleResult(resultStr, persional, activity);
    }


    /**
     * Uses the (token, type) LoginTask constructor; only a type equal to SDKConstant.TYPE_VERIFY
     * reaches verifyClose, and the phone, code and pwd fields stay null.
     */
    public void verify(int type, String token, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        new LoginTask(token, type, loginListener, activity).executeTaskPool();
    }

    private String verifyClose(String token, SDKPersional persional, Activity activity) throws SDKException {
        String url = GAMEAPIURL + "/login/verify";
        MoMoLog.i("verify");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        String resultString = doPostWithUa(url, map);
        return handleResult(resultString, persional, activity);
    }

    /**
     * Parses a login reply and copies the account into AuthManager, including the token, vtoken,
     * persional, user id and name, and the list of names used before. It returns the vtoken, which
     * is "" when the key is absent. A reply that does not parse throws 40104, like getPhoneClose.
     */
    private String handleResult(String resultString, SDKPersional persional, Activity activity) throws SDKException {
        try {

            JSONObject jsonObject = new JSONObject(resultString);
            // The persional is filled first, so the user type and bind flag read in the next steps
            // come from this same reply.
            JsonParser.json2Persional(jsonObject, persional);
            //如果返回是由token
            if (jsonObject.has("token")) {
                String token = jsonObject.optString("token");
                MoMoLog.i("从API数据token为token = ***");
                // The token is stored together with the reply's user type and bind flag, so the
                // three stay consistent in AuthManager.
                AuthManager.getInstance().setToken(token, persional.getUserType(), persional.getIsBinded(), activity);
            } else {
                //如果是游客状态
                if (persional.getUserType() == MDKUserType.SDKGuest) {
                    // Only a guest reply without a token, arriving while AuthManager is not yet
                    // authenticated, falls back to the stored guest token; any other reply without
                    // a token leaves the current token untouched.
                    if (!AuthManager.getInstance().isAuth()) {
                        AuthManager.getInstance().setToken(AuthManager.getInstance().getGuestToken(), MDKUserType.SDKGuest, false, activity);
                    }
                }
            }
            // optString gives "" when the key is missing, so the value returned to the task is
            // never null on this path.
            String vtoken = jsonObject.optString("vtoken");
            // Each flag is true only for the value 1; a missing key defaults to 0 and reads as
            // false. If bind_status is present but not an object, getJSONObject throws and the
            // catch below reports a format error.
            if (jsonObject.has("bind_status")) {
                JSONObject bindJSON = jsonObject.getJSONObject("bind_status");
                SDKBind sdkBind = new SDKBind();
                sdkBind.isBindFacebook = bindJSON.optInt("facebook", 0) == 1;
                sdkBind.isBindGoogle = bindJSON.optInt("google", 0) == 1;
                persional.setSdkBind(sdkBind);
            }
            // These setters run for every reply that parses, whether or not it held a token, so
            // the stored user id and name always follow the latest login.
            AuthManager.getInstance().setVtoken(vtoken);
            AuthManager.getInstance().setPersional(persional);
            AuthManager.getInstance().setUserId(persional.getUserId());
            AuthManager.getInstance().setUserName(persional.getName());
            // The stored list is a comma-separated string of names. Wrapping both sides in commas
            // stops partial matches: with "alice,bob" stored, the name "ali" tests ",ali," against
            // ",alice,bob," and is appended to give "alice,bob,ali", while "bob" is found and
            // nothing changes. An empty list becomes just the name.
            String others = AuthManager.getInstance().getOther();//之前保存的
            if (StringUtils.isEmpty(others)) {
                others = others + persional.getName();
            } else {
                //如果之前没有这个登录的话就追加
                if (!("," + others + ",").contains("," + persional.getName() + ",")) {
                    MoMoLog.i("本地没有有存贮的账号,但是没有该账号");
                    others = others + "," + persional.getName();
                }
            }
            AuthManager.getInstance().setOther(others, activity);

            return vtoken;
        } catch (JSONException e) {
            // Any JSONException here, from the top-level parse or from bind_status, becomes an
            // SDKException with the client JSON-format code, which the task reports through
            // doFailure.
            throw new SDKException(MDKError.CLIENT_JSONFORMAT, getMsg("sdk_emsg_json"), e);
        }
    }

    /**
     * Reached from CheckTask for every type other than the bind, unbind and reset types.
     */
    private boolean checkPhoneClose(String phone, String code) throws SDKException {
        String url = GAMEAPIURL + "/checkIsRegister";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        String resultString = doPostWithUa(url, map);
        try {
            // A missing "result" key reads as false; an unparsable reply is printed and also gives
            // false, so the callback cannot tell a bad reply from a negative answer.
            return new JSONObject(resultString).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses the CheckTask constructor whose type comes after pwd; the task only calls
     * resetPassWordClose when type equals SDKConstant.TYPE_RESET_PWD_FROM_CODE, and other types go
     * to the bind or check requests.
     */
    public void resetPassWord(String phone, String code, String pwd, int type, HttpCallBack<Boolean> callBack, Activity activity) throws SDKException {
        new CheckTask(phone, code, pwd, type, callBack, activity).executeTaskPool();
    }

    /**
     * Sent without a session token; the SMS code identifies the phone owner.
     */
    private boolean resetPassWordClose(String phone, String code, String pwd) throws SDKException {
        String url = GAMEAPIURL + "/resetpwd";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("passwd", pwd);
        String resultString = doPostWithUa(url, map);
        try {
            return new JSONObject(resultString).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * CheckTask routes both TYPE_BIND_PHONE and TYPE_UNBIND_PHONE to bindClose; any other type
     * sent here goes to the reset or check request instead.
     */
    public void bind(int type, String phone, String code, String pwd, HttpCallBack<Boolean> callBack, Activity activity) throws SDKException {
        new CheckTask(type, phone, code, pwd, callBack, activity).executeTaskPool();
    }

    private boolean bindClose(int type, String phone, String code, String pwd, Activity activity) throws SDKException {
        String url;
        // Only the unbind type picks the unbind endpoint; every other type posts to the bind
        // endpoint.
        if (type == SDKConstant.TYPE_UNBIND_PHONE) {
            url = GAMEAPIURL + "/phone/unbind";
        } else {
            url = GAMEAPIURL + "/phone/bind";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        // The password field is sent only when non-empty, so a bind without a password posts just
        // mobile and code.
        if (!StringUtils.isEmpty(pwd)) {
            map.put("passwd", pwd);
        }
        // Unlike the login calls, this post uses doPostWithToken, so it works on the account that
        // is already signed in.
        String resultString = doPostWithToken(url, map);
        try {
            boolean result = new JSONObject(resultString).optBoolean("result");
            // Only a successful 60011 bind marks the account as bound, and only a successful
            // unbind stores false; a failed bind or unbind leaves the account as it was. In both
            // branches the user type is set to the phone flag, and getPersional() must not be
            // null here.
            if (result && type == SDKConstant.TYPE_BIND_PHONE) {
                SharedPreferencesUtil.saveValueTOFile(activity, "type", true, "jianqu_sdk");
                AuthManager.getInstance().getPersional().setBinded(true);
                AuthManager.getInstance().getPersional().setUserType(MDKUserType.SDKPhone.getUserFlag());
            } else if (result) {
                SharedPreferencesUtil.saveValueTOFile(activity, "type", false, "jianqu_sdk");
                AuthManager.getInstance().getPersional().setBinded(false);
                AuthManager.getInstance().getPersional().setUserType(MDKUserType.SDKPhone.getUserFlag());
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs phone operations whose reply is a single Boolean and reports to a
     * HttpCallBack<Boolean>. The two constructors take the same values in different orders and
     * both set every field, so the caller's choice of constructor decides how its arguments are
     * read.
     */
    private class CheckTask extends BaseTask<Object, Object, Boolean> {

        private int type;

        String phone;
        String code;
        String pwd;
        HttpCallBack<Boolean> callBack;
        Activity activity;

        /**
         * Used by bind: type comes first, then phone, code, pwd.
         */
        public CheckTask(int type, String phone, String code, String pwd, HttpCallBack<Boolean> callBack, Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.callBack = callBack;
            this.activity = activity;
            this.type = type;
            this.pwd = pwd;
        }


        /**
         * Used by resetPassWord: phone, code, pwd come first and type follows.
         */
        public CheckTask(String phone, String code, String pwd, int type, HttpCallBack<Boolean> callBack, Activity activity) {
            super(activity);
            this.activity = activity;
            this.phone = phone;
            this.code = code;
            this.callBack = callBack;
            this.type = type;
            this.pwd = pwd;
        }

        @Override
        protected Boolean executeTask(Object... params) throws Exception {
            // The two bind types share one branch because bindClose picks the endpoint from the
            // type itself.
            switch (type) {
                case SDKConstant.TYPE_BIND_PHONE:
                case SDKConstant.TYPE_UNBIND_PHONE:
                    return bindClose(type, phone, code, pwd, activity);
                case SDKConstant.TYPE_RESET_PWD_FROM_CODE:
                    return resetPassWordClose(phone, code, pwd);
            }
            // Any type not matched above, including unknown values, falls through to the
            // registration check.
            return checkPhoneClose(phone, code);
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        @Override
        protected void onTaskError(Exception e) {
            MoMoLog.i("onTaskError===");
            // An SDKException passes on its own error code; any other exception is reported with
            // MDKError.CLIENT_OTHER, so the callback receives a code in both cases.
            if (e instanceof SDKException) {
                MoMoLog.i("onTaskError=== instanceof");
                SDKException mdkException = (SDKException) e;
                callBack.doFailure(mdkException, mdkException.getErrorCode());
            } else {
                callBack.doFailure(e, MDKError.CLIENT_OTHER);
            }
            e.printStackTrace();
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }

        @Override
        protected void onTaskSuccess(Boolean aBoolean) {
            // The callback runs before the 60011 token switch below, so the listener sees the
            // account state as it was before that switch. Only a bind that succeeded switches it.
            callBack.doSucess(aBoolean, "");
            switch (type) {
                case SDKConstant.TYPE_BIND_PHONE:
                    //绑定手机后换成phone类型的token
                    if (aBoolean) {
                        // Keeps the same token string but stores it again under the phone user
                        // type with the bound flag set, then deletes the guest token.
                        AuthManager.getInstance().setToken(AuthManager.getInstance().getToken(), MDKUserType.SDKPhone, true, activity);
                        AuthManager.getInstance().getPersional().setBinded(true);
                        AuthManager.getInstance().deleteGuestToken();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One task class serves guest login, phone registration, password login, token verify and
     * quick registration. Each constructor fills only the fields its branch needs and leaves the
     * others null. The persional made in onPreTask is filled by handleResult during executeTask
     * and then handed to the listener in onTaskSuccess.
     */
    private class LoginTask extends BaseTask<Object, Object, String> {

        private int type;

        private String token;
        private HttpCallBack<SDKPersional> loginListener;
        private SDKPersional persional;
        private Activity activity;

        private String phone;
        private String code;
        private String pwd;

        /**
         * Leaves pwd and token null, so a branch that reads pwd sends a null password.
         */
        public LoginTask(String phone, String code, int type, HttpCallBack<SDKPersional> loginListener, Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.type = type;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        public LoginTask(String token, int type, HttpCallBack<SDKPersional> loginListener, Activity activity) {
            super(activity);
            this.type = type;
            this.token = token;
            this.loginListener = loginListener;
            this.activity = activity;
        }


        /**
         * Takes phone, pwd, code in that order, matching loginWithPhone.
         */
        public LoginTask(String phone, String pwd, String code, int type, HttpCallBack<SDKPersional> loginListener, Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.type = type;
            this.pwd = pwd;
            this.loginListener = loginListener;
            this.activity = activity;
        }


        public LoginTask(final int type, final HttpCallBack<SDKPersional> loginListener, Activity activity) {
            super(activity);
            this.type = type;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        @Override
        protected String executeTask(Object... params) throws Exception {
            // Every branch returns the vtoken from handleResult, so the String result is the
            // vtoken and the account data travels in the persional field.
            switch (type) {
                case SDKConstant.TYPE_LOGIN_GUEST:
                    return loginWithGuestClose(persional, activity);
                case SDKConstant.TYPE_PHONE_CODE_REGIST://手机注册
                    return loginWithPhoneClose(phone, pwd, code, type, persional, activity);
                case SDKConstant.TYPE_ACCOUNT_PWD://账号密码登陆
                    return loginWithPhoneClose(phone, pwd, code, type, persional, activity);
                case SDKConstant.TYPE_VERIFY:
                    return verifyClose(token, persional, activity);
                // The literal 4 is routed to loginWithPhoneClose like the named types; that method
                // builds its request from whichever of its own branches matches the same value.
                case 4:
                    return loginWithPhoneClose(phone, pwd, code, type, persional, activity);
                case SDKConstant.TYPE_QUCIK_REGIST://快速注册
                    return loginWithPhoneClose(phone, pwd, code, type, persional, activity);
            }
            // An unknown type makes no request and returns null, after which onTaskSuccess still
            // reports success with an unfilled persional.
            return null;
        }

        @Override
        protected void onPreTask() {
            // A fresh object is made for each run, and executeTask passes it to handleResult, so
            // it has to exist before executeTask starts.
            persional = new SDKPersional();
            super.onPreTask();
        }

        @Override
        protected void onTaskError(Exception e) {
            System.out.println("onTaskError  type........" + type);
            System.out.println("onTaskError  e........" + e);
            // For password login only, a SERVER_PWD_ERROR code is sent to doCancel instead of
            // doFailure; every other error, and every error from other types, goes to doFailure
            // with its code or MDKError.CLIENT_OTHER.
            if (type == SDKConstant.TYPE_ACCOUNT_PWD) {
                if (e instanceof SDKException) {
                    SDKException mdkException = (SDKException) e;
                    if (mdkException.getErrorCode() == MDKError.SERVER_PWD_ERROR) {
                        loginListener.doCancel();
                    } else {
                        loginListener.doFailure(mdkException, mdkException.getErrorCode());
                    }
                } else {
                    loginListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            } else {
                if (e instanceof SDKException) {
                    SDKException mdkException = (SDKException) e;
                    loginListener.doFailure(mdkException, mdkException.getErrorCode());
                } else {
                    loginListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            }
            e.printStackTrace();
        }

        @Override
        protected void onTaskSuccess(String vtoken) {
            MoMoLog.i("task success");
            // The vtoken from handleResult may be "" or null, and it is still delivered as
            // success.
            loginListener.doSucess(persional, vtoken);
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }

    }

    /**
     * Runs the request on the calling thread and returns the result directly, with no task or
     * callback.
     */
    public String getPhone(String uid) throws SDKException {
        return getPhoneClose(uid);
    }

    private String getPhoneClose(String uid) throws SDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", uid);
        String url = GAMEAPIURL + "/passwd/query-phone";
        String resultString = doPostWithUa(url, map);
        try {
            // Returns "" when the reply has no "mobile" key; an unparsable reply throws, unlike
            // resetPwd which returns false.
            return new JSONObject(resultString).optString("mobile");
        } catch (JSONException e) {
            throw new SDKException(MDKError.CLIENT_JSONFORMAT, getMsg("sdk_emsg_json"), e);
        }
    }

    /**
     * Runs on the calling thread; the post carries the session token, so it changes the password
     * of the signed-in account.
     */
    public boolean resetPwd(String oldpwd, String newPwd) throws SDKException {
        return resetPwdClose(oldpwd, newPwd);
    }

    private boolean resetPwdClose(String oldPwd, String newPwd) throws SDKException {
        String url = GAMEAPIURL + "/passwd/modify";
        Map<String, String> map = new HashMap<String, String>();
        map.put("oldPasswd", oldPwd);
        map.put("newPasswd", newPwd);
        String resultString = doPostWithToken(url, map);
        try {
            // A missing key or an unparsable reply both give false.
            return new JSONObject(resultString).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes phone, newPwd, code but posts them as mobile, code, passwd, so the parameter order
     * differs from resetPassWord.
     */
    public boolean resetPwdPhone(String phone, String newPwd, String code) throws SDKException {
        return resetPwdPhoneClose(phone, newPwd, code);
    }

    private boolean resetPwdPhoneClose(String phone, String newPwd, String code) throws SDKException {
        // Sent without a session token; the SMS code stands in for the old password.
        String url = GAMEAPIURL + "/passwd/reset";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("passwd", newPwd);
        String resultString = doPostWithUa(url, map);
        try {
            return new JSONObject(resultString).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**************************************************************************
     * Facebook begin
     ***********************************************************************************/

    public void loginWithFacebook(String token, String fbuid, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        // The type codes for ThirdPartyLoginTask are 0 for Facebook login, 1 for Facebook bind, 2
        // for Google login and 3 for Google bind.
        new ThirdPartyLoginTask(0, token, fbuid, loginListener, activity).executeTaskPool();
    }

    /**
     * Type 1 makes ThirdPartyLoginTask call bindWithFacebookClose; the reply still goes through
     * handleResult, so binding also replaces the stored token, vtoken and user data.
     */
    public void bindWithFacebook(String token, String fbuid, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        new ThirdPartyLoginTask(1, token, fbuid, loginListener, activity).executeTaskPool();
    }

    /**
     * Shared by Facebook and Google login and bind. The int type picks the request, and a listener
     * may be null, in which case results are dropped.
     */
    private class ThirdPartyLoginTask extends BaseTask<Object, Object, String> {

        private int type;

        private String token;
        private String openId;
        private HttpCallBack<SDKPersional> loginListener;
        private SDKPersional persional;
        private Activity activity;

        public ThirdPartyLoginTask(final int type, final String token, String openId, final HttpCallBack<SDKPersional> loginListener, Activity activity) {
            super(activity);
            this.type = type;
            this.token = token;
            this.openId = openId;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        @Override
        protected String executeTask(Object... params) throws Exception {
            // Each case returns the vtoken from handleResult, which is "" rather than null when
            // the key is missing, so null only comes from an unknown type.
            switch (type) {
                case 0:
                    return loginWithFacebookClose(token, openId, persional, activity);
                case 1:
                    return bindWithFacebookClose(token, openId, persional, activity);
                case 2:
                    return loginWithGoogleClose(token, openId, persional, activity);
                case 3:
                    return bindWithGoogleClose(token, openId, persional, activity);
            }
            // This null becomes a CLIENT_OTHER failure in onTaskSuccess rather than a success.
            return null;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
            // Made after super.onPreTask, unlike LoginTask which makes it before, but still before
            // executeTask reads it.
            persional = new SDKPersional();
        }

        @Override
        protected void onTaskError(Exception e) {
            // The base handler runs first, then the listener gets the error code from an
            // SDKException or MDKError.CLIENT_OTHER for any other exception.
            super.onTaskError(e);
            if (loginListener != null) {
                if (e instanceof SDKException) {
                    SDKException mdkException = (SDKException) e;
                    loginListener.doFailure(mdkException, mdkException.getErrorCode());
                } else {
                    loginListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            }
        }

        @Override
        protected void onTaskSuccess(String vtoken) {
            super.onTaskSuccess(vtoken);
            // A null result means an unknown type, and it is turned into failure 40201.
            if (vtoken != null) {
                if (loginListener != null) {
                    loginListener.doSucess(persional, vtoken);
                }
            } else if (loginListener != null) {
                loginListener.doFailure(new SDKException(MDKError.CLIENT_OTHER, "失败"), MDKError.CLIENT_OTHER);
            }
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }

    }

    /**
     * 使用Facebook登录
     */
    private String loginWithFacebookClose(String token, String fbuid, SDKPersional persional, Activity activity)
            throws SDKException {
        // Posted without a session token; the Facebook access token and user id in accessToken and
        // openID identify the account.
        String url = GAMEAPIURL + "/login/facebook";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", token);
        map.put("openID", fbuid);
        String resultString = doPostWithUa(url, map);
        return handleResult(resultString, persional, activity);
    }

    /**
     * 绑定Facebook
     */
    private String bindWithFacebookClose(String token, String fbuid, SDKPersional persional, Activity activity) throws SDKException {
        String url = GAMEAPIURL + "/bind/facebook";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", token);
        map.put("openID", fbuid);
        // Uses the session token so the Facebook account is attached to the user already signed
        // in.
        String resultString = doPostWithToken(url, map);
        System.out.println("url  " + url);
        return handleResult(resultString, persional, activity);
    }

    /**
     * 解绑Facebook
     */
    public void unbindFacebook(final HttpCallBack<Boolean> bindListener, Activity activity) throws SDKException {
        // Type 1 selects unbindFacebookClose in ThirdPartyUnbindTask.
        new ThirdPartyUnbindTask(1, bindListener, activity).executeTaskPool();
    }

    /**
     * Runs a token-authenticated unbind that yields a Boolean. A true result goes to doSucess and
     * a false one becomes a CLIENT_OTHER failure, so the listener never receives doSucess with
     * false.
     */
    private class ThirdPartyUnbindTask extends BaseTask<Object, Object, Boolean> {

        private int type;
        private HttpCallBack<Boolean> bindListener;
        private Activity activity;

        public ThirdPartyUnbindTask(final int type, final HttpCallBack<Boolean> bindListener, Activity context) {
            super(context);
            activity = context;
            this.type = type;
            this.bindListener = bindListener;
            this.activity = context;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        @Override
        protected Boolean executeTask(Object... params) throws Exception {

            // Uses the same type numbers as ThirdPartyLoginTask's bind cases: 1 for Facebook and 3
            // for Google.
            switch (type) {
                case 1:
                    return unbindFacebookClose();
                case 3:
                    return unbindGoogleClose();
            }
            // Any other type makes no request and returns false, which onTaskSuccess reports as a
            // failure.
            return false;
        }

        @Override
        protected void onTaskError(Exception e) {
            super.onTaskError(e);
            if (bindListener != null) {
                if (e instanceof SDKException) {
                    SDKException mdkException = (SDKException) e;
                    bindListener.doFailure(mdkException, mdkException.getErrorCode());
                } else {
                    bindListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            }
        }

        @Override
        protected void onTaskSuccess(Boolean result) {
            super.onTaskSuccess(result);
            // Auto-unboxing of result. executeTask itself always returns a non-null value.
            if (result) {
                if (bindListener != null) {
                    bindListener.doSucess(result, "");
                }
            } else {
                if (bindListener != null) {
                    bindListener.doFailure(new SDKException(MDKError.CLIENT_OTHER, "绑定失败"), MDKError.CLIENT_OTHER);
                }
            }
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }

    }

    /**
     * The post sends no form fields; the session token added by doPostWithToken is the only
     * account data.
     */
    private boolean unbindFacebookClose() throws SDKException {
        String url = GAMEAPIURL + "/bind/cancel-fb";
        // A missing "result" key or an unparsable reply both give false, which the task turns into
        // a failure.
        String result = doPostWithToken(url, null);
        try {
            return new JSONObject(result).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**************************************************************************
     * Facebook end
     ***********************************************************************************/

    /**************************************************************************
     * Google begin
     ***********************************************************************************/
    public void loginWithGoogle(String token, String googleid, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        // The Google calls reuse ThirdPartyLoginTask with types 2 and 3.
        new ThirdPartyLoginTask(2, token, googleid, loginListener, activity).executeTaskPool();
    }

    /**
     * Type 3 makes ThirdPartyLoginTask call bindWithGoogleClose, whose reply also replaces the
     * stored account data through handleResult.
     */
    public void bindWithGoogle(String token, String googleid, final HttpCallBack<SDKPersional> loginListener, Activity activity) throws SDKException {
        new ThirdPartyLoginTask(3, token, googleid, loginListener, activity).executeTaskPool();
    }

    /**
     * 使用Google登录
     */
    private String loginWithGoogleClose(String token, String googleid, SDKPersional persional, Activity activity)
            throws SDKException {
        // Posted without a session token and with the same accessToken and openID fields as the
        // Facebook login.
        String url = GAMEAPIURL + "/login/google";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", token);
        map.put("openID", googleid);
        String resultString = doPostWithUa(url, map);
        return handleResult(resultString, persional, activity);
    }

    /**
     * 绑定Google
     */
    private String bindWithGoogleClose(String token, String googleid, SDKPersional persional, Activity activity) throws SDKException {
        // Uses the session token so the Google account is attached to the user already signed in.
        String url = GAMEAPIURL + "/bind/google";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", token);
        map.put("openID", googleid);
        String resultString = doPostWithToken(url, map);
        return handleResult(resultString, persional, activity);
    }

    /**
     * 解绑Google
     */
    public void unbindGoogle(final HttpCallBack<Boolean> bindListener, Activity activity) throws SDKException {
        // Type 3 matches the Google case in ThirdPartyUnbindTask.executeTask.
        new ThirdPartyUnbindTask(3, bindListener, activity).executeTaskPool();
    }

    /**
     * Same flow as unbindFacebookClose: no form fields, session token only, and false for a
     * missing key or an unparsable reply.
     */
    private boolean unbindGoogleClose() throws SDKException {
        String url = GAMEAPIURL + "/bind/cancel-google";
        String result = doPostWithToken(url, null);
        try {
            return new JSONObject(result).optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**************************************************************************
     * Google end
     ***********************************************************************************/

}
