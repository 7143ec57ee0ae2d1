package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gestion des messages.<br>
 */

public class ResTask extends ResMsgAbstract
{
	/** cle du message */
	public static final String			MSG_NO_PROGRESS					= "MSG_NO_PROGRESS";
	/** cle du message */
	public static final String			MSG_WARNING_EXIT				= "MSG_WARNING_EXIT";
	/** cle du message */
	public static final String			LST_TASK_STATE					= "LST_TASK_STATE";
	/** cle du message */
	public static final String			LST_TASK_ID						= "LST_TASK_ID";
	/** cle du message */
	public static final String			LST_TASK_DESC					= "LST_TASK_DESC";
	/** cle du message */
	public static final String			LST_TASK_MSG					= "LST_TASK_MSG";
	/** cle du message */
	public static final String			LST_TASK_PROGRESS				= "LST_TASK_PROGRESS";
	/** cle du message */
	public static final String			LST_TASK_CHRONOS				= "LST_TASK_CHRONOS";
	/** cle du message */
	public static final String			PAN_TASK_TITLE					= "PAN_TASK_TITLE";
	/** cle du message */
	public static final String			PAN_CLEAR_MENU					= "PAN_CLEAR_MENU";
	/** cle du message */
	public static final String			PAN_CLEAR_TTIP					= "PAN_CLEAR_TTIP";
	/** cle du message */
	public static final String			PAN_SUSPEND_MENU				= "PAN_SUSPEND_MENU";
	/** cle du message */
	public static final String			PAN_SUSPEND_TTIP				= "PAN_SUSPEND_TTIP";
	/** cle du message */
	public static final String			PAN_RESUME_MENU					= "PAN_RESUME_MENU";
	/** cle du message */
	public static final String			PAN_RESUME_TTIP					= "PAN_RESUME_TTIP";
	/** cle du message */
	public static final String			PAN_STOP_MENU					= "PAN_STOP_MENU";
	/** cle du message */
	public static final String			PAN_STOP_TTIP					= "PAN_STOP_TTIP";
	/** cle du message */
	public static final String			PAN_REMOVE_MENU					= "PAN_REMOVE_MENU";
	/** cle du message */
	public static final String			PAN_REMOVE_TTIP					= "PAN_REMOVE_TTIP";
	/** cle du message */
	public static final String			PAN_UP_MENU						= "PAN_UP_MENU";
	/** cle du message */
	public static final String			PAN_UP_TTIP						= "PAN_UP_TTIP";
	/** cle du message */
	public static final String			PAN_DOWN_MENU					= "PAN_DOWN_MENU";
	/** cle du message */
	public static final String			PAN_DOWN_TTIP					= "PAN_DOWN_TTIP";

	/**
	 * Package-private, so the only instance is the one held below.
	 */
	ResTask()
	{
		super();
	}

	protected String getIDKey()
	{
		// Identifier handed to ResMsgAbstract as it stands.
		return "cT";
	}

	protected ResourceBundle createBundle(Locale lgg)
	{
		// Standard lookup: falls back to the default locale, then the base bundle, and throws
		// MissingResourceException if none exists.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/**
	 * Created when the class loads, before any static message call.
	 */
	private static ResTask _instance = new ResTask();

	/**
	 * Recuperation de l'instance de cette classe.
	 * 
	 * @return unique instance de la classe
	 */
	public static ResMsgAbstract getInstance()
	{
		return _instance;
	}

	/**
	 * Recuperation d'un message dans la langue courante.
	 * 
	 * @param key
	 *            cle du message
	 * @return le message associe a la cle
	 */
	public static String getString(String key)
	{
		// Message in the current language for one of the keys above.
		return _instance.getMsg(key);
	}

	/**
	 * Recuperation d'un message et effectue le formatage des sous-chaines.
	 * 
	 * @param key
	 *            cle du message
	 * @param arguments
	 *            liste des chaines a substituer
	 * @return le message associe a la cle
	 */
	public static String msgFormat(String key, Object... arguments)
	{
		// With no arguments, an empty array is passed.
		return _instance.formatMsg(key, arguments);
	}
}
