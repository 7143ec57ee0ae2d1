package com.ralrolin.cecilia.crc.common.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Mise en place du java.util.logging commun aux programmes Cecilia et au client CRC.
 */
public final class CRCLogManager {

	/** Format d'une ligne : date niveau [logger] message (+ exception) */
	public static final String DEFAULT_FORMAT = "%1$tF %1$tT %4$s [%3$s] %5$s%6$s%n";

	private CRCLogManager() {
	}

	/**
	 * Configuration par defaut du log java, sauf si un fichier de configuration est donne
	 * (<code>java.util.logging.config.file</code> ou <code>.class</code>) : niveau donne par
	 * <code>cecilia.log.level</code> (INFO par defaut), une ligne par message.
	 * @param withConsole vrai pour ecrire les messages sur la console (stderr)
	 */
	public static void setDefaultJavaLog(boolean withConsole) {
		// An explicit logging configuration wins, and nothing here changes it.
		if (System.getProperty("java.util.logging.config.file") != null
				|| System.getProperty("java.util.logging.config.class") != null)
			return;
		// This must be set before the ConsoleHandler's formatter is created. A value given on the
		// command line is kept.
		if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
			System.setProperty("java.util.logging.SimpleFormatter.format", DEFAULT_FORMAT);
		Level level;
		try {
			// Accepts a level name or number, e.g. "FINE" or "500". Anything unparsable falls back
			// to INFO.
			level = Level.parse(System.getProperty("cecilia.log.level", "INFO"));
		} catch (IllegalArgumentException e) {
			level = Level.INFO;
		}
		// Removes the default handlers, so without console the root logger writes nowhere.
		LogManager.getLogManager().reset();
		Logger root = Logger.getLogger("");
		root.setLevel(level);
		if (withConsole) {
			Handler handler = new ConsoleHandler();
			// A ConsoleHandler defaults to INFO, so without this FINE messages would not print.
			handler.setLevel(level);
			root.addHandler(handler);
		}
	}
}
