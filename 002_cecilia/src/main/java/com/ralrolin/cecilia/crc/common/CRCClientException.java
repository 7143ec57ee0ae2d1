package com.ralrolin.cecilia.crc.common;

/**
 * Erreur de connexion au serveur d'ordonnancement (serveur injoignable, connexion coupee) : les
 * appelants peuvent retenter l'appel.
 */
public class CRCClientException extends CRCException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catch this before CRCException, which would otherwise catch it too.
	 */
	public CRCClientException(String message) {
		super(message);
	}

	public CRCClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
