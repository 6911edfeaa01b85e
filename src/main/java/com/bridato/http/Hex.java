/*
 * Turns each byte into two hex digits, high half first, from a lower- or upper-case digit table,
 * so the text is always twice as long as the input.
 */
package com.bridato.http;

/**
 * Hexadecimal text of bytes.
 */
public final class Hex {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    private Hex() {
    }

    public static String encode(byte[] data, boolean upperCase) {
        char[] digits = upperCase ? UPPER : LOWER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that the shift brings in for a negative byte: 0xA7 is
            // -89, -89 >> 4 is -6, and -6 & 0x0f is 10, giving 'a'.
            out[2 * i] = digits[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = digits[data[i] & 0x0f];
        }
        return new String(out);
    }
}
