package com.ralrolin.cecilia.dbobj.fmea;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accès centralisé aux chaînes "messages" placées dans
 * le fichier ressources {@value #RESOURCES}.
 */
public class Messages
{
    /**
     * Nom de base du fichier ressources contenant les messages, recherché dans le classpath.
     */
    public static final String RESOURCES = Messages.class.getPackage().getName() + ".messages";

	/** Logger */
	private static Logger _LOG = Logger.getLogger(Messages.class.getPackage().getName());

    /**
     * Loaded when the class initialises, so a missing bundle makes the class unusable and raises
     * an error on first access.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(RESOURCES);
    
    /**
     * Retourne le message associé à la clé en paramètre.
     *
     * @param key La clé associée au message à rechercher.
     * @return Le message correspondant à la clé ou '<code>!</code><i>clé</i>
     *         <code>!</code>' si le message ne peut être trouvé.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key gives "!key!", for example "!MSG_X!", rather than an exception.
            return '!' + key + '!';
        }
    }

	/**
	 * Retourne une chaine valorisé avec un autre message issue du fichier de ressource.
	 * Si une exception est levé, en dernier recourt, on renvoi juste le message (sans mise en forme).
	 */
	public static String msgFormat(String idPattern, Object... arguments)
	{
		String msgPattern = Messages.getString(idPattern);
		try
		{
			// A missing key reaches this line as "!key!" and is used as the pattern.
			return MessageFormat.format(msgPattern, arguments);
		}
		catch (Throwable thrown)
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append("Error during MessageFormat.format(");
			sb.append("\"").append(msgPattern).append("\"");
			for (int i = 0; i < arguments.length; ++i)
			{
				sb.append(", ").append(arguments[i]);
			}
			sb.append(") <= ").append(idPattern);
			_LOG.log(Level.WARNING, sb.toString(), thrown);
		}
		return msgPattern;
	}

}
