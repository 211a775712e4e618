/*
 * Writes each byte as two lower-case hex digits, high nibble first, so {0x0F, 0xA0} gives "0fa0";
 * masking with 0xF drops sign bits.
 */
package com.bytedance.android.everfilter.utils;

public final class ByteEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex, two characters a byte.
     */
    public static String encode(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
