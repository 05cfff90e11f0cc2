/*
 * Passes every hostname check to the platform's default HostnameVerifier, and returns its answer
 * unchanged.
 */
package com.lorrotro.webpay.json;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名校验：交给系统默认的 HostnameVerifier，证书须与所连主机名相符。
 */
public class SslHostnameVerifier implements HostnameVerifier {

	/**
	 * Read once at construction, so a later HttpsURLConnection.setDefaultHostnameVerifier call
	 * does not affect existing instances.
	 */
	private final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return platform.verify(hostname, session);
	}
}
