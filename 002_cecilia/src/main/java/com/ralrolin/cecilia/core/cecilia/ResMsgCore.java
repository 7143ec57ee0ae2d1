package com.ralrolin.cecilia.core.cecilia;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Catalogue of the messages of the core layer of Cecilia (dialogs, files, licences, folders, imports...).
 * The texts are in the bundle Resources.properties of this package; callers pass the key as a literal.
 */
public class ResMsgCore extends ResMsgAbstract
{
	/**
	 * Instance statique du resource bundle
	 */
	private static ResMsgCore _instance = new ResMsgCore();

	/**
	 * constructeur par defaut avec visibilite limitee au package
	 */
	ResMsgCore()
	{
		// Package-private, so outside code goes through the static accessors backed by _instance.
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#getIDKey()
	 */
	@Override
	protected String getIDKey()
	{
		return("cC");
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#createBundle(java.util.Locale)
	 */
	@Override
	protected ResourceBundle createBundle(Locale lgg)
	{
		// The base name comes from the base class. ResourceBundle.getBundle throws
		// MissingResourceException when no bundle matches.
		return(ResourceBundle.getBundle(getResourceName(), lgg));
	}

	/**
	 * Accesseur de la classe
	 * @return instance de la classe
	 */
	public static ResMsgAbstract getInstance()
	{
		return(_instance);
	}

	/**
	 * Accesseur directe du texte
	 * @param key id du texte
	 * @return texte associe
	 */
	public static String getString(String key)
	{
		return(_instance.getMsg(key));
	}

	/**
	 * Accesseur du message formate
	 * @param key id of message
	 * @param arguments List of objects for formatting message
	 * @return message associe
	 */
	public static String msgFormat(String key, Object... arguments)
	{
		// The arguments reach formatMsg as one array, in the order given.
		return(_instance.formatMsg(key, arguments));
	}
}
