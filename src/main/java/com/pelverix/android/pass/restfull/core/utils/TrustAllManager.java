/*
 * X509 trust manager with two different checks. The client check only logs each certificate in the
 * chain and the auth type, and never throws. The server check passes the chain to the platform's
 * default X509 trust manager, so server certificates are judged against the system trust store.
 * getAcceptedIssuers returns null.
 */
package com.pelverix.android.pass.restfull.core.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 执行Https请求时需要的简单接口验证类
 * 
 */
public class TrustAllManager implements X509TrustManager {
	
	private static final String TAG = "TrustAllManager";

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (null != chain) {
			for (int i = 0; i < chain.length; ++i)
				this.print(chain[i]);
		}

		// This is logged at error level on every call, even though the check accepts the chain.
		Log.e(TAG, "checkClientTrusted. authType=" + authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// 使用系统默认的信任管理器校验服务端证书
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
	
	/**
	 * Builds a new factory on each call. Init with a null KeyStore loads the system default trust
	 * anchors. Setup errors are rethrown as CertificateException, as is the case where no X509
	 * manager turns up, so a failed lookup rejects the server chain.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}
	
	private void print(X509Certificate crt) {
		int version = crt.getVersion();
		String sigAlgName = crt.getSigAlgName();
		String tyName = crt.getType();
		String algorName = crt.getPublicKey().getAlgorithm();
		BigInteger serialNum = crt.getSerialNumber();
		String principalName = crt.getIssuerDN().getName();

		Log.i(TAG, "version=" + version + ", sinname=" + sigAlgName + ", type=" + tyName + ", algorname=" + algorName
				+ ", serialnum=" + serialNum + ", principalname=" + principalName);
	}

}
