/*
 * Exception carrying an integer error code and a message, which getMessage joins as "code
 * message". Constructors that take no code fall back to MDKError.CLIENT_OTHER and a localized
 * message looked up through the SDK's context.
 */
package com.talvetra.gamesdk.exception;

import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.util.MDKError;

/**
 * @category SDK异常。 异常的说明：<br>
 *           1.业务方面的异常，因为操作不正当造成的异常<br>
 *           2.SDK运行异常，程序出错异常
 */
public class SDKException extends Exception {
	private static final long serialVersionUID = -790475490430440297L;

	private int errorCode;

	/**
	 * 错误提示
	 */
	private String errorMessage;

	/**
	 * The same object handed to super, so getCause also returns it. It stays null for the
	 * constructors without one.
	 */
	private Throwable throwable;

	public SDKException(int ecode, String emsg) {
		super();
		this.errorCode = ecode;
		this.errorMessage = emsg;
	}

	/**
	 * @param ecode
	 *            错误代码
	 * @param emsg
	 *            错误描述
	 * @param throwable
	 *            内嵌错误
	 */
	public SDKException(int ecode, String emsg, Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
		this.errorCode = ecode;
		this.errorMessage = emsg;
	}

	/**
	 * 默认的异常
	 */
	public SDKException() {
		super();
		this.errorCode = MDKError.CLIENT_OTHER;
		this.errorMessage = getMsg("sdk_emsg_unkwon");
	}

	/**
	 * @param throwable
	 *            内嵌错误
	 */
	public SDKException(Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
		this.errorCode = MDKError.CLIENT_OTHER;
		this.errorMessage = getMsg("sdk_emsg_unkwon");
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		// For example, code 5 with message "fail" gives "5 fail"; a null message gives "5 null".
		return errorCode + " " + errorMessage;
	}

	public Throwable getThrowable() {
		return throwable;
	}
	
	private String getMsg(String key) {
		String msg = "";
		// The context comes from SDKKit's default instance. When that instance has no context yet,
		// the message stays empty.
		Context context = SDKKit.defaultkit().getContext();
		if (context != null) {
			msg = context.getString(MResource.getIdByName(context,"string",key));
		}
		return msg;
	}
}
