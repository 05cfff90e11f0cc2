/* Stand-in for the string-hiding runtime that StringDecoder calls.
 * It decodes nothing: it hands its input back unchanged. */
package com.strings.crypto.util.codec;

public final class StringCipher {

    public static String decrypt(String encrypted, String key) {
        return encrypted;
    }
}
