/*
 * Converts between byte arrays and hex strings, two characters per byte.
 */
package com.talvetra.gamesdk.utils;

public class ByteUtils {

    /**
     * 每个字节两位小写十六进制
     */
    public static String byte2hex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble;
            // (byte) 0xA5 gives 'a' then '5'.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    /**
     * @return 字节数组；长度为奇数或含非十六进制字符时为null
     */
    public static byte[] hex2byte(String hex) {
        // An odd length cannot split into pairs and yields null instead of throwing; a null string
        // throws.
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // Example: "7F" gives high 7 and low 15, so 0x7f; upper- and lowercase digits are both
            // accepted.
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
