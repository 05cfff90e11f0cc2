/*
 * Wraps the platform's default X509TrustManager. The constructor builds a TrustManagerFactory with
 * the default algorithm and the system key store, then keeps the first X509 trust manager it
 * returns. Every client check, server check and issuer query is passed straight to that manager.
 * Construction fails with IllegalStateException rather than leaving the delegate unset.
 */
package com.lorrotro.webpay.json;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书校验：交给系统默认的 X509TrustManager（系统信任的根证书），不放行未受信任的证书。
 */
public class SslTrustManager implements X509TrustManager {

	private final X509TrustManager platform;

	public SslTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default set of trusted roots.
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			// The first X509TrustManager in the array is used; any later ones are ignored.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new IllegalStateException("no X509TrustManager");
			}
			platform = found;
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
