package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides methods in order to manage message according to the
 * locale of the current OS.
 * 
 */
public class Messages
{


  /* RESOURCES */
  /**
   * Name of the file that contains messages for this package.
   */
  public static final String RESOURCES = Messages.class.getPackage().getName() + ".messages";

  

  private static Logger _LOG = java.util.logging.Logger.getLogger(Messages.class.getPackage().getName());

  
  /**
   * The bundle is loaded once when the class initializes; if the messages file is absent, class
   * initialization fails and every later use of this class fails with it.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCES);
  
  /**
   * Constructeur privé of the class to avoid external instantiation.
   */
  private Messages()
  {}

  /**
   * Retrieves the message of the given identifier.
   * 
   * @param key Message identifier
   * @return The corresponding message, "!Id!" if the message is not found.
   */
  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields the key wrapped in exclamation marks, so an untranslated message
      // stays visible instead of throwing.
      return '!' + key + '!';
    }
  }

  /**
   * Formats the message of the given identifier with the given arguments.
   * 
   * @param idPattern Message identifier
   * @param arguments Arguments inserted into the message
   * @return The formatted message, or the raw pattern if formatting fails.
   */
  public static String msgFormat(String idPattern, Object ... arguments)
  {
    // A missing key has already become "!key!", which then goes through the formatter like any
    // other pattern.
    String msgPattern = getString(idPattern);
    try 
    {
      return MessageFormat.format(msgPattern, arguments);
    }
    catch (Throwable thrown) 
    {
      StringBuffer sb = new StringBuffer(256) ;
      sb.append("Error during MessageFormat.format("); //$NON-NLS-1$
      sb.append("\"").append(msgPattern).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
      for (int i=0; i<arguments.length; i++) 
      {
        sb.append(", ").append(arguments[i]); //$NON-NLS-1$
      }
      sb.append(") <= ").append(idPattern); //$NON-NLS-1$
      _LOG.log(Level.WARNING, sb.toString(), thrown);
      return msgPattern;
    }
  }
}
