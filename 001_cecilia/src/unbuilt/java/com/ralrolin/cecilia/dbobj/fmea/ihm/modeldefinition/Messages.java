package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * i18n handler.
 */
public class Messages {

    /** Name of the resources file */
    public static final String RESOURCES = Messages.class.getPackage().getName() + ".messages";

    /** Logger */
    private static Logger _LOG = Logger.getLogger(Messages.class.getPackage().getName());

    /**
     * Loaded once at class initialisation; a missing bundle makes the class fail to load, not just
     * a single lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCES);

    private Messages() {
    }

    /**
     * Returns the localized message corresponding to the specified key. When the key does not exist,
     * !key! is returned
     * 
     * @param key the key of the localized message
     * @return the localized message
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key shows up as !key! in the UI instead of throwing.
            return '!' + key + '!';
        }
    }

    /**
     * Returns the formated message corresponding to the specified pattern e.g.
     * "An issue happened for {0, date, full} while @{1}@..." with the arguments.
     * 
     * @param idPattern the model for the returned string
     * @param arguments substituted in the pattern
     * @return the formated message
     */
    public static String msgFormat(String idPattern, Object... arguments) {
        String msgPattern = Messages.getString(idPattern);
        // A pattern that cannot be formatted is logged at WARNING with its arguments and returned
        // raw, so callers always get a string.
        try {
            return MessageFormat.format(msgPattern, arguments);
        }
        catch (Throwable thrown) {
            // The buffer starts at 256 characters and grows if the message is longer.
            StringBuffer sb = new StringBuffer(256);
            sb.append("Error during MessageFormat.format(");
            sb.append("\"").append(msgPattern).append("\"");
            for (int i = 0; i < arguments.length; i++)
                sb.append(", ").append(arguments[i]);
            sb.append(") <= ").append(idPattern);
            _LOG.log(Level.WARNING, sb.toString(), thrown);
        }
        return msgPattern;
    }

}
