/*
 * Holds shared error constants: three Chinese message texts for display and a set of integer
 * codes. Most CLIENT_ and CLINET_ codes lie between 40100 and 40302, the three
 * CLIENT_AUTH_UNKNOWN_ variants use six-digit 22006x values, and the SERVER_ codes lie between
 * 21035 and 22008. Fields of an interface are implicitly public static final, so callers read them
 * as MDKError.NAME or by implementing the interface.
 */
package com.talvetra.gamesdk.util;

public interface MDKError {

public static final String	EMSG_BIND_FAIL_1				= "绑定失败，陌陌账号已绑定，请更换陌陌账号";
	
	/** 支付回调参数不可为空 */
	public static final String	EMSG_PAYCALLBACK_PARAME	= "支付回调参数不可为空";
	public static final String	EMSG_HTTP_STATUSERROR	= "网络请求失败，请稍后重试";
	/**
	 * No two int codes here share a value, so all of them can serve as distinct case labels in one
	 * switch.
	 */
	public static final int	CLIENT_AUTH_UNKNOWN = 40102;
	public static final int	CLIENT_AUTH_UNKNOWN_FACEBOOK = 220061;
	public static final int	CLIENT_AUTH_UNKNOWN_GUEST = 220062;
	public static final int CLIENT_AUTH_UNKNOWN_GOOGLE = 220063;
	public static final int	CLINET_BINDFB_FAILED = 40300;
	public static final int	CLINET_BINDGOOGLE_FAILED = 40301;
	public static final int CLIENT_PAY_ERROR = 40302;
	public static final int	CLIENT_UNKNOWN = 40100;
	public static final int CLIENT_NETWORK_UNFIND=40106;
	public static final int CLIENT_HTTP_STATUSERROR=40107;
	public static final int CLIENT_JSONFORMAT = 40104;
	public static final int	CLIENT_PARAMETERS = 40105;
	public static final int	CLIENT_NET = 40200;
	public static final int CLIENT_OTHER = 40201;
	public static final int	CLIENT_SSL = 40211;
	public static final int	CLIENT_TIMEOUT = 40210;
	public static final int	SERVER_PHONE_BINDED = 22008;
	/** 用户密码错误 */
	public static final int	SERVER_PWD_ERROR					= 21035;
	public static final int SDCARD_ERROR = 40219;
	public static final int SERVER_TOKEN_EXPIRED = 22005;
	public static final int SERVER_TOKEN_INVALIDATE =22006;
}
