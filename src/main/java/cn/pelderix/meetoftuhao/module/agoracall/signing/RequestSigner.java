package cn.pelderix.meetoftuhao.module.agoracall.signing;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.ByteArrayOutputStream;

public class RequestSigner {
	private static final String signaturePrefix = StringDecoder.decode("");
	private static final String formatPrefix = StringDecoder.decode("");
	private static final String separator = StringDecoder.decode("");

	public static String sign(String requestUri, String secret, String nonceHex, int timeZone, int appId, long millis, int urlEncode) throws Exception {
		return computeSignature(requestUri, secret, nonceHex, timeZone, appId, millis, urlEncode, separator);
	}

	private static String computeSignature(String requestUri, String secret, String nonceHex, int timeZone, int appId, long millis, int urlEncode, String signaturePrefix) throws Exception {
		String prefix = StringDecoder.decode("");
		// Each value is left-padded to the filler's fixed width
		String timeZoneString = StringDecoder.decode("") + Integer.toString(timeZone);
		String timeZoneStringTrimmed = timeZoneString.substring(Integer.toString(timeZone).length());
		String appIdHexString = StringDecoder.decode("") + Integer.toHexString(appId);
		String appIdHexStringTrimmed = appIdHexString.substring(Integer.toHexString(appId).length());
		// Only the low 32 bits, read as unsigned
		long millisCopy = millis & 0xFFFFFFFFL;
		String millisString = StringDecoder.decode("") + Long.toString(millisCopy);
		String millisStringTrimmed = millisString.substring(Long.toString(millisCopy).length());
		String urlEncodeString = StringDecoder.decode("") + Integer.toString(urlEncode);
		String urlEncodeTrimmed = urlEncodeString.substring(Integer.toString(urlEncode).length());

		String signature = signPayload(requestUri, secret, nonceHex, timeZoneStringTrimmed, appIdHexStringTrimmed, millisStringTrimmed, urlEncodeTrimmed, signaturePrefix);
		return String.format(StringDecoder.decode(""), prefix, signature, requestUri, timeZoneStringTrimmed, appIdHexStringTrimmed, urlEncodeTrimmed);
	}

	private static String signPayload(String requestUri, String secret, String nonceHex, String timeZoneString, String appIdHexString, String millisString, String urlEncodeString, String signaturePrefix) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(signaturePrefix.getBytes());
		os.write(requestUri.getBytes());
		os.write(timeZoneString.getBytes());
		os.write(appIdHexString.getBytes());
		os.write(nonceHex.getBytes());
		os.write(millisString.getBytes());
		os.write(urlEncodeString.getBytes());
		byte[] data = os.toByteArray();
		byte[] signature = HmacUtil.hmacWithText(secret, data);
		return HmacUtil.toHex(signature);
	}
}
