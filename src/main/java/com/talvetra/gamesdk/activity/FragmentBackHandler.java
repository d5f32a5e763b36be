package com.talvetra.gamesdk.activity;

/**
 * 拦截返回键
 **/
public interface FragmentBackHandler {

	/**
	 * 是否能够处理返回键
	 */
	boolean onBackPressed();
}
