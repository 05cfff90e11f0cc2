package cn.pelderix.meetoftuhao.module.agoracall.signing;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.ByteArrayOutputStream;

public class RequestSigner {
	private static final String signaturePrefix = StringDecoder.decode("");
	private static final String formatPrefix = StringDecoder.decode("");
	private static final String separator = StringDecoder.decode("");

	public static String sign(String appId, String secret, String channelName, int unixTs, int randomInt, long uid, int expiredTs) throws Exception {
		return computeSignature(appId, secret, channelName, unixTs, randomInt, uid, expiredTs, separator);
	}

	private static String computeSignature(String appId, String secret, String channelName, int unixTs, int randomInt, long uid, int expiredTs, String signaturePrefix) throws Exception {
		String prefix = StringDecoder.decode("");
		// Each value is left-padded to the filler's fixed width
		String unixTsString = StringDecoder.decode("") + Integer.toString(unixTs);
		String unixTsStringTrimmed = unixTsString.substring(Integer.toString(unixTs).length());
		String randomIntHexString = StringDecoder.decode("") + Integer.toHexString(randomInt);
		String randomIntHexStringTrimmed = randomIntHexString.substring(Integer.toHexString(randomInt).length());
		// Only the low 32 bits, read as unsigned
		long uidUnsigned = uid & 0xFFFFFFFFL;
		String uidString = StringDecoder.decode("") + Long.toString(uidUnsigned);
		String uidStringTrimmed = uidString.substring(Long.toString(uidUnsigned).length());
		String expiredTsString = StringDecoder.decode("") + Integer.toString(expiredTs);
		String expiredTsTrimmed = expiredTsString.substring(Integer.toString(expiredTs).length());

		String signature = signPayload(appId, secret, channelName, unixTsStringTrimmed, randomIntHexStringTrimmed, uidStringTrimmed, expiredTsTrimmed, signaturePrefix);
		return String.format(StringDecoder.decode(""), prefix, signature, appId, unixTsStringTrimmed, randomIntHexStringTrimmed, expiredTsTrimmed);
	}

	private static String signPayload(String appId, String secret, String channelName, String unixTsString, String randomIntHexString, String uidString, String expiredTsString, String signaturePrefix) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(signaturePrefix.getBytes());
		os.write(appId.getBytes());
		os.write(unixTsString.getBytes());
		os.write(randomIntHexString.getBytes());
		os.write(channelName.getBytes());
		os.write(uidString.getBytes());
		os.write(expiredTsString.getBytes());
		byte[] data = os.toByteArray();
		byte[] signature = HmacUtil.hmacWithText(secret, data);
		return HmacUtil.toHex(signature);
	}
}
