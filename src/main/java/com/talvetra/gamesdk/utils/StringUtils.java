/*
 * String helpers: an empty check, an MD5 hex digest of the UTF-8 bytes, and a filter that keeps
 * only letters and digits.
 */
package com.talvetra.gamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return 32位小写十六进制的MD5值
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return ByteUtils.byte2hex(digest.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java requires every platform to provide MD5 and UTF-8, so this is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 只保留字母和数字（含中文），去掉表情和符号，null 得到空串
     */
    public static String getCommonString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // isLetterOrDigit accepts CJK characters, so "你好!123" becomes "你好123"; emoji arrive as
            // surrogate chars, fail this check one char at a time, and are dropped.
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
