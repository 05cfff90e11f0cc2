/*
 * Hashes text as UTF-8 with MD5 and spells the 16-byte digest as 32 hex digits. hash and the
 * one-argument digest both give lower case.
 */
package frame.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of UTF-8 text as hex strings.
 */
public class HashUtils {

    public static String hash(String text) {
        return digest(text, false);
    }

    public static String digest(String text) {
        return digest(text, false);
    }

    public static String digest(String text, boolean upperCase) {
        byte[] bytes;
        try {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // instead of being passed to callers.
            bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields two digits, high nibble first. Masking with 0xf drops the sign
            // extension, so byte 0xA3 (-93) gives "a" then "3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return upperCase ? sb.toString().toUpperCase() : sb.toString();
    }
}
