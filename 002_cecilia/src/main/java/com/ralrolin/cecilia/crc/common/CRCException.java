package com.ralrolin.cecilia.crc.common;

/**
 * Erreur remontee par le client du serveur d'ordonnancement des calculs distants (CRC) : reponse
 * en erreur du scheduler, transfert de fichier impossible...
 */
public class CRCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every scheduler call must declare or handle it.
	 */
	public CRCException(String message) {
		super(message);
	}

	public CRCException(String message, Throwable cause) {
		super(message, cause);
	}
}
