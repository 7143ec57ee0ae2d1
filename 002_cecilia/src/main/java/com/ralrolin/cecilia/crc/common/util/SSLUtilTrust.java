package com.ralrolin.cecilia.crc.common.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Ajoute des certificats de confiance a ceux de Java pour les connexions SSL du programme (client
 * du scheduler) : le contexte SSL par defaut fait confiance aux certificats de Java et a ceux
 * ajoutes.
 */
final class SSLUtilTrust {

	private static Logger _LOG = Logger.getLogger(SSLUtilTrust.class.getPackage().getName());

	/** Les gestionnaires de confiance : celui de Java puis ceux ajoutes */
	private static final List<X509TrustManager> _managers = new ArrayList<X509TrustManager>();

	private SSLUtilTrust() {
	}

	/**
	 * A null keyStore gives the JVM's default trust store.
	 */
	private static X509TrustManager createManager(KeyStore keyStore) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager)
				return (X509TrustManager) manager;
		}
		throw new GeneralSecurityException("Pas de X509TrustManager");
	}

	/** Ajoute les certificats du keystore et installe le contexte SSL par defaut. */
	static synchronized void addTrust(KeyStore keyStore) throws GeneralSecurityException {
		// Java's own certificates come first, so added stores extend the defaults instead of
		// replacing them.
		if (_managers.isEmpty())
			_managers.add(createManager(null)); // certificats de Java
		_managers.add(createManager(keyStore));

		// A snapshot: this composite keeps these managers, and each later call builds a new one.
		final X509TrustManager[] managers = _managers.toArray(new X509TrustManager[0]);
		X509TrustManager composite = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// The chain is trusted if any manager accepts it; otherwise the last failure is
				// rethrown. The list always holds Java's manager, so last is never null here.
				CertificateException last = null;
				for (X509TrustManager manager : managers) {
					try {
						manager.checkClientTrusted(chain, authType);
						return;
					} catch (CertificateException e) {
						last = e;
					}
				}
				throw last;
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				CertificateException last = null;
				for (X509TrustManager manager : managers) {
					try {
						manager.checkServerTrusted(chain, authType);
						return;
					} catch (CertificateException e) {
						last = e;
					}
				}
				throw last;
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				List<X509Certificate> result = new ArrayList<X509Certificate>();
				for (X509TrustManager manager : managers) {
					for (X509Certificate cert : manager.getAcceptedIssuers())
						result.add(cert);
				}
				return result.toArray(new X509Certificate[0]);
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { composite }, null);
		// Only connections that take the default context after this call use the added
		// certificates.
		SSLContext.setDefault(context);
		_LOG.fine("Contexte SSL par defaut : " + managers.length + " sources de certificats");
	}
}
