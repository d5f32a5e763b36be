/*
 * Package-visible holder of a single constant URL string, with no other members.
 */
package com.talvetra.gamesdk.activity;

class ConstantUrl {
	/** 用户服务协议链接 */
	final static String USER_PROTOL_URL = "https://game.vendor.example/?action=eventDetail&post_id=13797";
}
