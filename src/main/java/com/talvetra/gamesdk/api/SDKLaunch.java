/*
 * Builds the explicit Intent for the SDK's personal centre screen; starting it is left to the
 * caller.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.SDKNewPersionalCenterActivity;

/**
 * 打开SDK自身的界面。
 */
public class SDKLaunch {

    /**
     * 个人中心界面的Intent
     */
    public Intent getPersionalCenterActivityIntet(Context context) {
        return new Intent(context, SDKNewPersionalCenterActivity.class);
    }
}
