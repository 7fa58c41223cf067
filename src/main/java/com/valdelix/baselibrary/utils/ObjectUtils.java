/*
 * Converts between byte arrays and hex strings, and tests strings for null or empty.
 */
package com.valdelix.baselibrary.utils;

public class ObjectUtils {

    /**
     * Lower-case hex with no separators, two characters a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking after the shift drops sign extension, so byte -85 (0xAB) yields 'a' then
            // 'b'.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // An odd length drops the last character; "ff" becomes (byte) 255, that is -1, and a
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
