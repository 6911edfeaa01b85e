package com.att.android.digitallocker.utils;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An SSL socket factory that trusts the certificates of the given key stores in addition to the
 * system's: a server is trusted when the system or any of the key stores trusts it.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	/**
	 * The base factory gets no trust store of its own: sockets come from a context whose trust
	 * manager asks the system and the given key stores.
	 */
	public AdditionalKeyStoresSSLSocketFactory(KeyStore... keyStores) throws GeneralSecurityException {
		super((KeyStore) null);
		mSslContext.init(null, new TrustManager[] { new AdditionalKeyStoresTrustManager(keyStores) }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}

	static class AdditionalKeyStoresTrustManager implements X509TrustManager {
		private final List<X509TrustManager> mTrustManagers = new ArrayList<X509TrustManager>();

		/**
		 * The system's trust manager comes first (a null key store), then one per key store.
		 */
		AdditionalKeyStoresTrustManager(KeyStore... keyStores) throws GeneralSecurityException {
			List<KeyStore> stores = new ArrayList<KeyStore>();
			stores.add(null);
			for (KeyStore keyStore : keyStores) {
				stores.add(keyStore);
			}
			for (KeyStore keyStore : stores) {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init(keyStore);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						mTrustManagers.add((X509TrustManager) manager);
					}
				}
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain, authType, true);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain, authType, false);
		}

		private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
			CertificateException last = new CertificateException("No trust manager trusts this certificate chain");
			for (X509TrustManager manager : mTrustManagers) {
				try {
					if (client) {
						manager.checkClientTrusted(chain, authType);
					} else {
						manager.checkServerTrusted(chain, authType);
					}
					return;
				} catch (CertificateException e) {
					last = e;
				}
			}
			throw last;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			List<X509Certificate> issuers = new ArrayList<X509Certificate>();
			for (X509TrustManager manager : mTrustManagers) {
				for (X509Certificate issuer : manager.getAcceptedIssuers()) {
					issuers.add(issuer);
				}
			}
			return issuers.toArray(new X509Certificate[issuers.size()]);
		}
	}
}
