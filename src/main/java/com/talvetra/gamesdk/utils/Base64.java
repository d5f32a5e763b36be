/*
 * Thin wrapper over android.util.Base64 with NO_WRAP, so encoded text comes out as one line.
 */
package com.talvetra.gamesdk.utils;

/**
 * 标准Base64，不换行。
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
