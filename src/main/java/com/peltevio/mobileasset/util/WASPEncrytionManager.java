/*
 * Reversibly scrambles strings one character at a time: each character accepted by isCharValid has
 * its low 8 bits rotated one place, repeatedly, until the result is accepted again, and decrypt
 * rotates the other way. An 8-bit rotation is a permutation and the walk stops at the first
 * accepted value, so encrypt maps the accepted set onto itself and decrypt undoes it exactly;
 * other characters pass through unchanged.
 */
package com.peltevio.mobileasset.util;

public class WASPEncrytionManager {

    private static boolean isCharValid(char ch) {
        if (ch >= 'a' && ch <= 'z')
            return true;
        if (ch >= 'A' && ch <= 'Z')
            return true;
        if (ch >= '0' && ch <= '9')
            return true;
        if (ch == ' ')
            return true;
        if ("`~!@#$%^&*()_+-=[]{}|<>?:;.,".indexOf(ch) > 0)
            return true;

        return false;
    }

    /**
     * Example: 'a' (0x61) rotates to 0xC2, 0x85, 0x0B, 0x16 and stops at 0x2C, which is ',';
     * decrypt walks the same steps back to 'a'.
     */
    public static String encrypt(String original) {

        char[] arrayChar = original.toCharArray();

        if (original != null) {
            for (int i = 0; i < original.length(); i++) {
                if (isCharValid(arrayChar[i])) {
                    arrayChar[i] = rotateCharBitLeft(arrayChar[i]);

                    // keep rotating until it gets a valid character
                    while (!isCharValid(arrayChar[i])) {
                        arrayChar[i] = rotateCharBitLeft(arrayChar[i]);
                    }
                }
            }
        }

        return String.valueOf(arrayChar);
    }

    public static String decrypt(String encrypted) {
        char[] arrayChar = encrypted.toCharArray();

        if (encrypted != null) {
            for (int i = 0; i < encrypted.length(); i++) {
                if (isCharValid(arrayChar[i])) {
                    arrayChar[i] = rotateCharBitRight(arrayChar[i]);

                    // keep rotating until it gets a valid character
                    while (!isCharValid(arrayChar[i])) {
                        arrayChar[i] = rotateCharBitRight(arrayChar[i]);
                    }
                }
            }
        }

        return String.valueOf(arrayChar);
    }

    /**
     * Shifts left and, when bit 7 was set, wraps it into bit 0 and masks to 8 bits, so values up
     * to 0xFF stay in that range.
     */
    private static char rotateCharBitLeft(char ch) {
        int base = ch << 1;
        if ((ch & 0x80) > 0)
            base = (base | 0x01) & 0xFF;

        return (char) base;
    }

    /**
     * Inverse of the left rotation: bit 0 moves into bit 7, so inputs up to 0xFF stay within 8
     * bits.
     */
    private static char rotateCharBitRight(char ch) {
        int base = ch >> 1;
        if ((ch & 0x01) > 0)
            base = (base | 0x80);

        return (char) base;
    }


}
