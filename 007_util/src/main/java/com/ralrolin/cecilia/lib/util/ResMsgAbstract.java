package com.ralrolin.cecilia.lib.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic class for application management of the resources.
 * Construction of the resources using MessageFormat API. A special function management of properties
 * key is presence of properties file according to level of country or not.
 *
 */
public abstract class ResMsgAbstract {

  /** to trace the resources. */
  public static final String PROP_TRACE_RES = "cecilia.dvpt.TraceResources";

  /** Constructor for subclasses. */
  protected ResMsgAbstract() {
  }

  /** use in GUI to differentiate it */
  protected abstract String getIDKey();

  /** create bundle according locale. */
  protected abstract ResourceBundle createBundle(final Locale lgg);

  /**
   * @return the resource associated to plugin.
   */
  public String getResourceName() {
    return getClass().getPackage().getName() + ".Resources";
  }

  /**
   * Resources containing car, cf. {@link ResourceBundle}.
   */
  protected ResourceBundle _resBundle = null;

  /**
   * Locale to use for building resource.
   */
  protected Locale _lgg = null;

  /**
   * Mutex for resources initialisation.
   */
  private final Object _resMutex = new Object();

  /**
   * Construct if global resources of the application if required.
   *
   * @param lgg
   *          language
   */
  protected void update(Locale lgg) {
    if (lgg == null) {
      // return variable system if not null or Locale.getDefault()
      final String sysLgg = System.getProperty("user.language");
      if (sysLgg != null) {
        // The user.language property takes precedence over the default locale, but only its
        // language part is used, without country.
        lgg = new Locale(sysLgg);
      }

      if (lgg == null) {
        lgg = Locale.getDefault();
      }
    }

    // The bundle is rebuilt only when the locale changes, so calling update again with the same
    // locale costs nothing.
    if (_lgg == null || !_lgg.equals(lgg)) {
      _lgg = lgg;
      _resBundle = createBundle(_lgg);
    }

    if (_resBundle == null) {
      Logger.getLogger(getClass().getPackage().getName()).log(
          Level.WARNING, "Internal error during update ressource : "
              + getClass().getName());

      // Falls back to the default locale bundle for the resource name; this throws
      // MissingResourceException when it does not exist.
      _resBundle = ResourceBundle.getBundle(getResourceName());
    }
  }

  /**
   * Lookup for a resource ressource 'r' from key.
   *
   * The {@link ResourceBundle} API for properties file according to locale,
   *
   * @param key
   *          you want in resource
   *
   * @return {@link ResourceBundle#getString(String)}
   */
  protected String getPrivateString(final String key) {

    // lazy initialisation of the bundle
    if (_resBundle == null) {
      // The null check is done outside the lock, so two threads can both call update, and the
      // second call finds the locale unchanged.
      synchronized (_resMutex) {
        update(null);
      }
    }

    try {
      return _resBundle.getString(key);
    }
    catch (final MissingResourceException e) {
      Logger.getLogger(getClass().getPackage().getName()).severe(e.getMessage());
      // A missing key is logged and gives null instead of throwing.
      return null;
    }
  }

  /**
   * @return the value of a property ('key' in Messages.properties). Trace version.
   *
   * @param key
   *          name of the trace (Messages.properties)
   */
  protected String getKeyString(final String key) {
    if (Boolean.getBoolean(PROP_TRACE_RES)) {
      final String res = getPrivateString(key);
      if (res == null) {
        return null;
      }

      // When tracing, a null lookup result is returned as is, like without tracing.
      final StringBuilder sb = new StringBuilder((res.length() + 5));

      // case html manager in message
      if (res.length() > 6 && res.substring(0, 6).toLowerCase().equals("<html>")) {
        // The prefix is inserted after "<html>" so Swing still renders the text as HTML, e.g.
        // "<html>Hi" becomes "<html>ID:Hi".
        sb.append(res.substring(0, 6)).append(getIDKey()).append(":").append(res.substring(6));
      } else {
        sb.append(getIDKey()).append(":").append(res);
      }
      return sb.toString();
    }
    return getPrivateString(key);

  }

  /**
   * @param key
   *          to get the resources
   * @return the value of fetching of the property ('key' in Messages.properties).
   */
  public String getMsg(final String key) {
    try {
      return getKeyString(key);
    }
    catch (final MissingResourceException expt) {
      // Reached only if the bundle lookup itself throws, since getPrivateString already handles
      // missing keys; the result shows the key in brackets, e.g. "[save]".
      final StringBuilder sb = new StringBuilder(key.length() + 5);
      if (Boolean.getBoolean(PROP_TRACE_RES)) {
        sb.append(getIDKey()).append(":");
      }
      sb.append("[").append(key).append("]");
      return sb.toString();
    }
  }

  /**
   * @param idPattern
   *          id of the pattern
   * @param arguments
   *          used for build the message
   * @return the correct trace message using the pattern of the message above.
   */
  public String formatMsg(final String idPattern,
          final Object... arguments) {
    final String msgPattern = getMsg(idPattern);

    try {
      // A null pattern or a bad pattern is caught, logged, and the raw pattern is returned
      // instead.
      return MessageFormat.format(msgPattern, arguments);
    } catch (final Throwable thrown) {
      // error msg
      final StringBuffer sb = new StringBuffer(256);
      sb.append("Error during MessageFormat.format(");
      sb.append("\"").append(msgPattern).append("\"");
      for (int i = 0; i < arguments.length; i++) {
        sb.append(", ").append(arguments[i]);
      }
      sb.append(") <= ").append(idPattern);

      Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, sb.toString(), thrown);
      return msgPattern;
    }
  }

}
