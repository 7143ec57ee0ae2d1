package com.ralrolin.cecilia.main.reader;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Classe de ressources des icones.
 */

public class ResIcoReader extends ResIcoAbstract {
	/** Nom de l'icone SPLASH_READER */
	public static final String SPLASH_READER = "SPLASH_READER";

	/** Nom de l'icone FRAME_READER */
	public static final String FRAME_READER = "FRAME_READER";

	// -------------------------------------------------------
	// Constructeurs
	// -------------------------------------------------------

	/** Constructeur */
	protected ResIcoReader() {
		// defaut
	}

	/**
	 * Obtenir le prefixe des cles des ressources
	 * 
	 * @return String prefix de la cle
	 */
	protected String getIDKey() {
		// Prefix used by the base class to build the key for this resource set.
		return "Ir";
	}

	/**
	 * Creer les resources prechargees
	 *
	 * @param lgg
	 * @return ResourceBundle
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		// Resolves the bundle by the name the base class gives, in the locale passed in.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/** Instance statique */
	private static ResIcoReader _instance = new ResIcoReader();

	// -------------------------------------------------------
	// Methode
	// -------------------------------------------------------
	public static ResIcoAbstract getInstance() {
		// Returns the eager singleton created when the class loads.
		return _instance;
	}

	/**
	 * Avoir l'icone preinstallee en memoire
	 * <p>
	 * 
	 * @param key
	 * @return ImageIcon
	 */
	public static ImageIcon getImageIcon(String key) {
		// Uses the size given by getIconSize(), not a size chosen by the caller.
		return _instance.getIcon(key, getIconSize());
	}

}
