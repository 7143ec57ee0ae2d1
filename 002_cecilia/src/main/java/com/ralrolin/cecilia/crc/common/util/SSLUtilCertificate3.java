package com.ralrolin.cecilia.crc.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methode 3 des certificats SSL : tous les certificats X.509 (PEM ou DER) d'un dossier s'ajoutent
 * aux certificats de confiance de Java.
 */
public final class SSLUtilCertificate3 {

	private static Logger _LOG = Logger.getLogger(SSLUtilCertificate3.class.getPackage().getName());

	private SSLUtilCertificate3() {
	}

	/**
	 * Ajoute les certificats du dossier (ou le fichier certificat donne).
	 * @return le nombre de certificats ajoutes
	 */
	public static int addCertificates(File folder) {
		// A plain file is read on its own. A missing path yields nothing because it is not a file.
		// listFiles gives null on an I/O error.
		File[] files = folder.isDirectory() ? folder.listFiles() : new File[] { folder };
		if (files == null)
			return 0;
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			int nbr = 0;
			for (File file : files) {
				// Subfolders are skipped, not searched.
				if (!file.isFile())
					continue;
				try (InputStream in = new FileInputStream(file)) {
					for (Certificate cert : factory.generateCertificates(in)) {
						// nbr counts across all files, so aliases stay unique, e.g. a.pem-0,
						// a.pem-1, b.crt-2.
						keyStore.setCertificateEntry(file.getName() + "-" + nbr, cert);
						nbr++;
					}
				} catch (IOException | GeneralSecurityException e) {
					_LOG.log(Level.FINE, "SSL - fichier ignore (pas un certificat) : " + file, e);
				}
			}
			// With no certificate read, the default SSL context is left as it is.
			if (nbr > 0) {
				SSLUtilTrust.addTrust(keyStore);
				_LOG.info("SSL - " + nbr + " certificat(s) ajoute(s) depuis " + folder);
			}
			return nbr;
		} catch (IOException | GeneralSecurityException e) {
			_LOG.log(Level.WARNING, "SSL - certificats non ajoutes : " + folder, e);
			return 0;
		}
	}
}
