/*
 * Wraps native encrypt and decrypt routines so that strings are carried as hex text, and checks
 * 11-digit mobile numbers.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.MoMoLog;

public class Utils {

    public static String L1Encrypt(String inData, int l1Key){
        MoMoLog.i("1");
        if(inData == null) return null;
        MoMoLog.i("2");
        // getBytes here and new String in L1Decrypt both use the platform default charset.
        byte[] data = inData.getBytes();
        MoMoLog.i("3");
        data = encrypt(data, data.length, l1Key);
        return ByteUtils.byte2hex(data);
    }

    public static String L1Decrypt(String inData, int l1Key) {
        MoMoLog.i("11");
        if(inData == null) return null;
        MoMoLog.i("12");
        byte[] data = ByteUtils.hex2byte(inData);
        // If hex2byte yields null, null is returned without calling native code.
        if(data == null) return null;
        MoMoLog.i("13");
        data = decrypt(data, data.length, l1Key);
        MoMoLog.i("14");
        return new String(data);
    }

    /**
     * 是否为11位手机号：1开头，第二位3-9
     */
    public static boolean isMobileNO(String mobile) {
        // For example, 13812345678 matches, but 12812345678 or a 10-digit number does not.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    private static native byte[] encrypt(byte[] data, int dataLen, int l1Key);
    private static native byte[] decrypt(byte[] inData, int inDataLen, int l1Key);

}
