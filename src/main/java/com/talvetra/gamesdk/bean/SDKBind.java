/*
 * Serializable pair of flags telling whether the account is linked to Facebook and to Google, with
 * a compact toString.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

/**
 * 第三方账号绑定状态，来自账号数据的 bind_status。
 */
public class SDKBind implements Serializable {

    private static final long serialVersionUID = -4387621904481239712L;

    public boolean isBindFacebook;
    public boolean isBindGoogle;

    @Override
    public String toString() {
        return "SDKBind{facebook=" + isBindFacebook + ", google=" + isBindGoogle + "}";
    }
}
