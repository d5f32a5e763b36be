/*
 * Enumerates account kinds with int flags 1 to 3, and 0 for Unknown. toString yields the flag as
 * text, and getUserType maps an int back to its constant.
 */
package com.talvetra.gamesdk.util;

public enum MDKUserType{

	/**
	 * SDK游客账号
	 */
	SDKGuest(1),
	
	/**
	 * 手机账号
	 */
	SDKPhone(2),
	
	/**
	 * 快速体验账号
	 */
	SDKQucik(3),
	
	/**
	 * Unknow
	 */
	Unknown(0);


	private int type;

	private MDKUserType(int type)
	{
		this.type = type;
	}

	
	public int getUserFlag()
	{
		return type;
	}

	/**
	 * Appending the flag to an empty string turns it into text, so SDKPhone prints as "2".
	 */
	@Override
	public String toString() {

		return type+"";
	}
	
	/**
	 * Works by successive <= tests: 0 or below gives Unknown, 1, 2 and 3 give their types, and 4
	 * or above gives Unknown.
	 */
	public static MDKUserType getUserType(int type){

		return
				  type <= 0 ? Unknown :
				  type <= 1 ? SDKGuest : 
			      type <= 2 ? SDKPhone :
				  type <= 3 ? SDKQucik:Unknown;
	}
}
