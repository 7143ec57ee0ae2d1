package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Classe de ressources des icones de l'administration.
 */
public class ResIcoAdmin extends ResIcoAbstract {
	/** Nom de l'icone SPLASH_ADMIN */
	public static final String SPLASH_ADMIN = "SPLASH_ADMIN";

	/** Nom de l'icone FRAME_ADMIN */
	public static final String FRAME_ADMIN = "FRAME_ADMIN";

	/** Nom de l'icone BUT_TREE */
	public static final String BUT_TREE = "BUT_TREE";

	/** Constructeur */
	protected ResIcoAdmin() {
	}

	/**
	 * Obtenir le prefixe des cles des ressources
	 *
	 * @return String prefix de la cle
	 */
	protected String getIDKey() {
		// Prefix handed to the base class for the keys of these icons; the message resources of
		// the administration use a different one.
		return "IA";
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
	private static ResIcoAdmin _instance = new ResIcoAdmin();

	/**
	 * This is the only instance, created when the class loads, since the constructor is protected.
	 */
	public static ResIcoAbstract getInstance() {
		return _instance;
	}

	/**
	 * Avoir l'icone preinstallee en memoire
	 *
	 * @param key
	 * @return ImageIcon
	 */
	public static ImageIcon getImageIcon(String key) {
		// Icons are taken at the size the base class returns when this is called.
		return _instance.getIcon(key, getIconSize());
	}
}
