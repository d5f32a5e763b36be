/*
 * Enumerates sex values by a one-letter flag, "M", "F", or empty for Unknown, which both
 * getSexFlag and toString return; getSexType parses such a flag back.
 */
package com.talvetra.gamesdk.util;

//性别属性
public enum MDKSexType{

	/**
	 * 男
	 * */
	Male("M"), 
	
	/**
	 * 女
	 */
	Female("F"),
	
	/**
	 * 未知
	 * */
	Unknown("");

	/**
	 * M,F
	*/
	private String sex;

	private MDKSexType(String sex)
	{
		this.sex = sex;
	}

	
	public String getSexFlag()
	{
		return sex;
	}

	@Override
	public String toString() {

		return sex ;
	}
	/**
	 * Matching ignores case, so "m" gives Male. Null or any other text, including the empty
	 * string, gives Unknown.
	 */
	public static MDKSexType getSexType(String str){

		return str == null ? Unknown : 
			str.equalsIgnoreCase("M") ? Male:
				str.equalsIgnoreCase("F") ? Female :Unknown;
	}
}
