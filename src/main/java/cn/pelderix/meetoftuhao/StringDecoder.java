/*
 * Decrypts one stored string through StringCipher, always with the same second argument.
 */
package cn.pelderix.meetoftuhao;

import com.strings.crypto.util.codec.StringCipher;

/**
 * 字符解密
 */
public final class StringDecoder {

    public static String decode(String encrypted) {
        return StringCipher.decrypt(encrypted, "");
    }

}
