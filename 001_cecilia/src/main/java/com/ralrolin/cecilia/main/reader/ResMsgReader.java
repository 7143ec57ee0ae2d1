package com.ralrolin.cecilia.main.reader;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message properties pour Reader
 *
 */
public class ResMsgReader extends ResMsgAbstract {
	
	/** Nom constant indiquant le nom du logiciel. */
	public final static String TITLE_READER = "TITLE_READER";



	// --------------------------------------------------------
	// Constructeurs
	// --------------------------------------------------------

	ResMsgReader() {
		// defaut
	}

	/**
	 * Obtenir le prefixe des cles des messages
	 * 
	 * @return String prefix de la cle
	 */
	protected String getIDKey() {
		// Prefix used by the base class to build the key for these messages.
		return "xR";
	}

	/**
	 * Creer les resources prechargees
	 *
	 * @param lgg
	 * @return ResourceBundle
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		// Resolves the message bundle for the locale passed in.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	
	/** Instance statique */
	private static ResMsgReader _instance = new ResMsgReader();
	
	// -------------------------------------------------------
	// Methode
	// -------------------------------------------------------
	public static ResMsgAbstract getInstance() {
		// Single instance made at class load, shared by all static helpers below.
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
		// Lookup is delegated to getMsg on the shared instance.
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
		// Arguments are passed through to formatMsg in the order given.
		return _instance.formatMsg(ficrKey, arguments);
	}
}
