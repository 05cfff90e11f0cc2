package cn.pelderix.meetoftuhao.module.agoracall.signing;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
	static byte[] hmacWithText(String secret, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		return hmac(secret.getBytes(), data);
	}

	static byte[] hmac(byte[] secret, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		SecretKeySpec signingKey = new SecretKeySpec(secret, StringDecoder.decode(""));
		Mac mac = Mac.getInstance(StringDecoder.decode(""));
		mac.init(signingKey);
		return mac.doFinal(data);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(StringDecoder.decode(""), b));
		}
		return sb.toString();
	}
}
