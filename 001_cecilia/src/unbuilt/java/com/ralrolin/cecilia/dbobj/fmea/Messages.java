package com.ralrolin.cecilia.dbobj.fmea;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Permet de recuperer des messages dans le ressource bundle.
 * '!'+code+'!' si le code n'existe pas.
 */
public class Messages
{
    /** Le nom du fichier des ressources */
    public static final String RESOURCES =
        Messages.class.getPackage().getName()+".messages";

    private static Logger _LOG =
        Logger.getLogger(Messages.class.getPackage().getName());

    /**
     * The bundle is loaded once when the class initialises; if it cannot be found, getBundle
     * throws and this class fails to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
         ResourceBundle.getBundle(RESOURCES);

    /** Rend le message correspondant au code.
     * @param key Code du message cherche. Si pas trouve, rend '!'+key+'!'
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives a visible marker instead of an exception, so "ABC" comes back as
            // "!ABC!".
            return '!' + key + '!';
        }
    }

    /** Va recuperer le message identifie par idPattern,
     *  puis appliquer MessageFormat.format sur ce message.
     * @param idPattern identificateur du pattern pour le formatage.
     * @param arguments les arguments du formatage.
     */
    public static String msgFormat(String idPattern, Object... arguments)
    {
        String msgPattern = getString(idPattern);

        try {
            // An unknown idPattern reaches here as "!id!", which has no braces and so formats to
            // itself.
            return MessageFormat.format(msgPattern, arguments);
        } catch (Throwable thrown) {
            // En cas d'erreur, on prefere rendre le pattern non formate
            // plutot que de propager l'exception.
            StringBuffer sb = new StringBuffer(256);
            sb.append("Error during MessageFormat.format(");
            sb.append("\"").append(msgPattern).append("\"");
            for (int i=0; i<arguments.length; i++) {
                sb.append(", ").append(arguments[i]);
            }
            sb.append(") <= ").append(idPattern);

            // The failure is logged with the raw pattern, every argument and the key, then the
            // unformatted pattern is returned.
            _LOG.log(Level.WARNING, sb.toString(), thrown);

            return msgPattern;
        }
    }
}
