package com.ralrolin.cecilia.crc.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methode 2 des certificats SSL : un keystore (JKS ou PKCS12) qui s'ajoute aux certificats de
 * confiance de Java.
 */
public final class SSLUtilCertificate2 {

	private static Logger _LOG = Logger.getLogger(SSLUtilCertificate2.class.getPackage().getName());

	private SSLUtilCertificate2() {
	}

	/**
	 * Ajoute les certificats du keystore aux certificats de confiance.
	 * @return vrai si le keystore a ete ajoute
	 */
	public static boolean addKeyStoreAlternative(File keyStoreFile, String password) {
		char[] pwd = password == null ? null : password.toCharArray();
		// Tries the default type, then JKS, then PKCS12. The file is reopened each time because
		// load consumes the stream. An addTrust failure also moves on to the next type.
		for (String type : new String[] { KeyStore.getDefaultType(), "JKS", "PKCS12" }) {
			try (InputStream in = new FileInputStream(keyStoreFile)) {
				KeyStore keyStore = KeyStore.getInstance(type);
				keyStore.load(in, pwd);
				SSLUtilTrust.addTrust(keyStore);
				_LOG.info("SSL - keystore ajoute : " + keyStoreFile);
				return true;
			} catch (IOException | GeneralSecurityException e) {
				_LOG.log(Level.FINE, "SSL - keystore " + keyStoreFile + " illisible en " + type, e);
			}
		}
		// Per-type errors are logged only at FINE; this is the only trace at the default level.
		_LOG.warning("SSL - keystore illisible : " + keyStoreFile);
		return false;
	}
}
