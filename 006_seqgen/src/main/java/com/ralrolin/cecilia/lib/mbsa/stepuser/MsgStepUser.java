package com.ralrolin.cecilia.lib.mbsa.stepuser;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Logger and messages of the users of steppers (sequence generation, FMEA generation): the
 * messages are read from the bundle <code>MsgStepUser.properties</code> of this package.
 */
public class MsgStepUser {

	/** Logger of the package <code>com.ralrolin.cecilia.lib.mbsa.stepuser</code> */
	public static final Logger LOG = Logger.getLogger(MsgStepUser.class.getPackage().getName());

	/**
	 * The bundle base name is the full class name, so the texts come from MsgStepUser.properties
	 * in this package.
	 */
	private static final String BUNDLE_NAME = MsgStepUser.class.getName();

	private static ResourceBundle __bundle;

	private MsgStepUser() {
	}

	/**
	 * The bundle is loaded once, on first use, for the default locale at that time; later locale
	 * changes are not seen.
	 */
	private static synchronized ResourceBundle getBundle() {
		if (__bundle == null) {
			__bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
		}
		return __bundle;
	}

	/** Text of a key, or <code>!key!</code> when the key is unknown. */
	public static String getString(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException e) {
			// An unknown key gives a visible marker such as "!MSG_X!" instead of an exception.
			return '!' + key + '!';
		}
	}

	/** Text of a key formatted with its arguments. */
	public static String msgFormat(String key, Object... args) {
		String pattern = getString(key);
		// Without arguments the pattern is returned as it is, so its quotes and braces are not
		// read by MessageFormat.
		if (args == null || args.length == 0) return pattern;
		return MessageFormat.format(pattern, args);
	}
}
