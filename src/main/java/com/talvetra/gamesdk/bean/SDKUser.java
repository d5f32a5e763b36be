package com.talvetra.gamesdk.bean;

/**
 * 用户信息，与 SDKPersional 字段相同（见 JsonParser.json2User）。
 */
public class SDKUser extends SDKPersional {

    /**
     * A subclass keeps its own serialized form, so it pins its own serialVersionUID.
     */
    private static final long serialVersionUID = -2390516377813622459L;
}
