/*
 * Integer codes and string names shared across the SDK: screen type values 0 to 14, four- and
 * five-digit operation codes, a request code, SharedPreferences file names and broadcast action
 * strings.
 */
package com.talvetra.gamesdk.contant;

public class SDKConstant {

    // 跳转到登录的Activity的type参数
    public static final int TYPE_LOGIN_QUICK = 1;
    /**
     * The screen type values in this class (0, 1, 3, 4 and 6 to 14) are all distinct, so a switch
     * over them has no overlapping cases.
     */
    public static final int TYPE_LOGIN_PHONE = 6;

    /**
     * 快速登录、手机注册、绑定、修改密码界面
     */
    public static final int TYPE_LOGIN_FIRST = 4;
    public static final int TYPE_LOGIN_GET_PWD = 7;
    public static final int TYPE_LOGIN_GET_PWD_PHONE_CODE = 9;
    public static final int TYPE_CENTER_CHANGE_PWD = 12;
    public static final int TYPE_LOGIN_FEEDBACK = 10;
    public static final int TYPE_LOGIN_HISTORY = 11;

    //跳转码
    public static final int GOTO_PROFILE_ACTIVITY = 11111;


    /**
     * Main preferences file: AuthManager keeps the token, the bind flag (under "type"), appID,
     * redirect_url and scheme here.
     */
    public static final String SHARE_PREFENCE_NAME = "jianqu_sdk";
    /**
     * A separate file that AuthManager uses only for "others", so logout, which clears keys in the
     * main file, does not touch it.
     */
    public static final String SHARE_PREFENCE_OTHER_NAME = "other_token";

    public static final int TYPE_LOGIN_GET_PWD_PHONE = 8;

    /**
     * 解绑手机界面
     */
    public static final int TYPE_CENTER_UNBIND_PHONE = 14;

    /**
     * 绑定手机界面
     */
    public static final int TYPE_CENTER_BIND_PHONE = 13;

    /**
     * 账号密码界面
     */
    public static final int TYPE_LOGIN_ACCOUNT = 0;

    /**
     * 游客登录
     */
    public static final int TYPE_LOGIN_GUEST = 3;

    /**
     * Unlike its neighbours this field is not final, so any code can reassign it.
     */
    public static String KEY_FRAGMENT = "key_fragment";
    public static final String ACTION_BIND_SUCCESS = "com.jianqu.com.bind.SUCCESS";
    public static final String ACTION_BIND_FAIL = "com.jianqu.com.bind.FAIL";
    public static final String ACTION_TOKEN = "com.jianqu.com.TOKEN";
    public static final String ACTION_UPDATE_FINISH = "com.jianqu.com.HTTPFINISH";
    public static final String ACTION_UPDATE_DONT = "com.jianqu.com.DONTUPDATE";
    public static final String KEY_BIND = "key_bind";

    /**
     * Not the same as TYPE_CENTER_BIND_PHONE (13): that one is a screen type, while this one sits
     * in the five-digit code range alongside TYPE_UNBIND_PHONE.
     */
    public static final int TYPE_BIND_PHONE = 60011;
    public static final int TYPE_UNBIND_PHONE = 60015;
    //快速注册
    public static final int TYPE_QUCIK_REGIST = 6004;
    //验证手机码
    public static final int TYPE_VERIFY = 6003;
    //账号密码登录
    public static final int TYPE_ACCOUNT_PWD = 6002;
    //手机带密码注册登录
    public static final int TYPE_PHONE_CODE_REGIST = 6001;
    //找回密码
    public static final int TYPE_RESET_PWD_FROM_CODE = 6009;
    //实名认证
    public static final int MDK_SECURITY = 60012;

    /**
     * 安全中心
     */
    public static final int TYPE_CENTER_SECURITY = 60014;

}
