/*
 * Copies user fields from a server JSON object onto SDK user beans, and both methods apply the
 * same key-to-setter mapping, one to SDKPersional and one to SDKUser. Only userid is required:
 * getString throws JSONException when it is missing, while the other keys fall back to the opt
 * defaults of an empty string, 0 or false.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.bean.SDKUser;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.util.MDKConstellationType;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 公共属性解析
     */
    public static void json2Persional(JSONObject userjson, SDKPersional user)
            throws JSONException, SDKException {
        user.setUserId(userjson.getString("userid"));
        user.setName(userjson.optString("name"));
        user.setGenderWithFlag(userjson.optString("gender"));
        user.setPhoto(userjson.optString("avatar"));
        user.setAge(userjson.optInt("age"));
        // The numeric constellation value is converted through MDKConstellationType; when the key
        // is absent, 0 is passed.
        user.setConstellation(MDKConstellationType.getConstellationWidthFlag(userjson
                .optInt("constellation")));
        user.setBirthday(userjson.optString("birthday"));
        user.setRegTimeStr(userjson.optString("create_time"));
        user.setBinded(userjson.optBoolean("is_bind"));
        user.setUserType(userjson.optInt("type"));

    }

    public static void json2User(JSONObject userjson, SDKUser user)
            throws JSONException, SDKException {
        user.setUserId(userjson.getString("userid"));
        user.setName(userjson.optString("name"));
        user.setGenderWithFlag(userjson.optString("gender"));
        user.setPhoto(userjson.optString("avatar"));
        user.setAge(userjson.optInt("age"));
        // Same conversion as in json2Persional, so an absent constellation also passes 0.
        user.setConstellation(MDKConstellationType.getConstellationWidthFlag(userjson
                .optInt("constellation")));
        user.setBirthday(userjson.optString("birthday"));
        user.setRegTimeStr(userjson.optString("create_time"));
        user.setBinded(userjson.optBoolean("is_bind"));
        user.setUserType(userjson.optInt("type"));
    }
}
