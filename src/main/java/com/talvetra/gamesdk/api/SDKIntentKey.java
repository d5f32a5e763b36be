/*
 * Constant intent extra keys; the private constructor prevents instantiation.
 */
package com.talvetra.gamesdk.api;

/**
 *SDK传参KEY
 */
public abstract class SDKIntentKey {
    /**个人信息*/
    public static final String PROFILE = "profile";

    private SDKIntentKey() {
    }
}
