/*
 * Shows text through one Toast built on the SDK context and reuses it unless a new one is
 * requested; showInvalidate goes through MToaster's shared instance.
 */
package com.talvetra.gamesdk.utils;

import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;

/**
 * 基于SDK上下文的Toast提示，MToaster 在此基础上居中显示。
 */
public class Toaster {

    protected Toast toast;

    protected void makeNewToast() {
        // Built with empty text, because showMsg sets the text and duration before each show.
        toast = Toast.makeText(SDKKit.defaultkit().getContext(), "", Toast.LENGTH_SHORT);
    }

    void showMsg(String msg, boolean newToast, int duration) {
        if (newToast) {
            makeNewToast();
        }
        toast.setText(msg);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 提示输入不合法等信息
     */
    public static void showInvalidate(CharSequence message, int duration) {
        MToaster.getInstance().showMsg(String.valueOf(message), false, duration);
    }
}
