/*
 * String constants naming keys. Several values (token, type, appID, redirect_url, scheme, others)
 * are the same literals AuthManager uses as SharedPreferences keys.
 */
package com.talvetra.gamesdk.contant;

public interface Fields {
    String ACCESS_TOKEN = "accessToken";
    String PASS_WORD = "passwd";
    String PASS_WORD_OLD = "oldPasswd";
    String PASS_WORD_NEW = "newPasswd";
    String APPID = "appID";
    String GAMEID = "gameID";
    String USER_NAME = "username";
    String MOBILE = "mobile";
    String TOKEN = "token";
    String VTOKEN = "vtoken";
    String MESSAGE = "message";
    String RESULT = "result";
    String DATA = "data";
    String TAG = "tag";
    String NAME = "name";
    String ACTION = "action";
    String ERROR = "error";
    String CODE = "code";
    String MID = "mid";
    String OPEN_ID = "openID";
    String TYPE = "type";
    String REDIRECT_URL = "redirect_url";
    String SCHEME = "scheme";
    String OTHER = "others";
    String PHONE_SIM = "sim";
    String CREATE_TIME = "create_time";

    String USERID = "userid";
    /**
     * Holds the same value as TYPE, so either constant produces the same key.
     */
    String Type = "type";
    String ISBIND = "is_bind";
    
    String VERSION = "version";
    

    /**
     * The constant names differ from their values here: PHOTOS is "avatar", SEX is "gender" and
     * USERIDS is "gameIDs".
     */
    String PHOTOS = "avatar";
    String SEX = "gender";
    String AGE = "age";
    String CONSTELLATION = "constellation";
    String BIRTHDAY = "birthday";
    String USERIDS = "gameIDs";
}
