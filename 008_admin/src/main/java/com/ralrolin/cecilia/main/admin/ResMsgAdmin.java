package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message properties pour l'administration de Cecilia.
 *
 */
public class ResMsgAdmin extends ResMsgAbstract {

	/** Nom constant indiquant le nom du logiciel. */
	public final static String TITLE_ADMIN = "TITLE_ADMIN";

	// --------------------------------------------------------
	// Constructeurs
	// --------------------------------------------------------

	ResMsgAdmin() {
		// defaut
	}

	/**
	 * Obtenir le prefixe des cles des messages
	 *
	 * @return String prefix de la cle
	 */
	protected String getIDKey() {
		// Prefix handed to the base class for the keys of these messages; the icon resources use a
		// different one.
		return "xA";
	}

	/**
	 * Creer les resources prechargees
	 *
	 * @param lgg
	 * @return ResourceBundle
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		// The bundle name comes from the base class; the locale picks the language variant.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/** Instance statique */
	private static ResMsgAdmin _instance = new ResMsgAdmin();

	// -------------------------------------------------------
	// Methode
	// -------------------------------------------------------
	public static ResMsgAbstract getInstance() {
		// This is the only instance; the constructor is package-private, so other packages go
		// through the static methods.
		return _instance;
	}

	/**
	 * Avoir l'etiquette du Bundle correspondant a la cle fournie en parametre.
	 *
	 * @param ficrKey
	 *            cle du message
	 * @return message associe au parametre
	 */
	public static String getString(String ficrKey) {
		return _instance.getMsg(ficrKey);
	}

	/**
	 * Instancier un message avec des parametres
	 *
	 * @param ficrKey
	 * @param arguments
	 * @return String etiquette
	 */
	public static String msgFormat(String ficrKey, Object... arguments) {
		// The arguments fill the placeholders of the message in order. For example, PATCH_FOUND
		// gets the number found, then the number corrected.
		return _instance.formatMsg(ficrKey, arguments);
	}
}
