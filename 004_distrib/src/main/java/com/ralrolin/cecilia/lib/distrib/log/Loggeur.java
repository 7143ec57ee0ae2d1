package com.ralrolin.cecilia.lib.distrib.log;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Classe de gestion des logs
 *
 * Plusieurs configurations sont possibles
 * Il faut par defaut specifier par la ligne
 * java -Djava.util.logging.config.file=/chemin/de/la/conf la configuration a
 * utiliser sinon le fichier log.properties du repertoire de demarrage du jar
 * est utilise
 */
public class Loggeur {

	/**
	 * These are aliases onto java.util.logging levels. FATAL, ERROR and SEVERE are the same level,
	 * and so are DEBUG and FINE.
	 */
	public static final Level FATAL = Level.SEVERE;
	public static final Level ERROR = Level.SEVERE;
	public static final Level SEVERE = Level.SEVERE;
	public static final Level WARNING = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level CONFIG = Level.CONFIG;
	public static final Level DEBUG = Level.FINE;
	public static final Level FINE = Level.FINE;
	public static final Level FINER = Level.FINER;
	public static final Level FINEST = Level.FINEST;

	private static boolean _loaded = false;

	private static boolean _logOnConsole = false;

	private static final String DEFAULT_LOG_PROP =  "log.properties";

	/**
	 * Fonction de verification de la configuration de log
	 */
	public static void loadConfig() {
		String initializedLogger = null;
		// Any named logger other than the root and "global" means the configuration has already
		// been applied, so it is neither reset nor reread.
		Enumeration<String> enumerator = LogManager.getLogManager().getLoggerNames();
		while (enumerator.hasMoreElements()) {
			String name = enumerator.nextElement();
			if (name != null && name.length()!=0 && !name.equals("global")) {
				initializedLogger = name;
				break;
			}
		}
		if (initializedLogger!=null) {
			Logger.getLogger(Loggeur.class.getName()).info("LogManager already initialized : " + initializedLogger);
			return;
		}

		if (System.getProperty("java.util.logging.config.file") == null) {
			//il s'agit d'une sécurité en cas d'absence de java.util.logging.config.file
			System.setProperty(	"java.util.logging.config.file", DEFAULT_LOG_PROP);
		}
		//ce qui permet de prendre en compte les changement de Config du log.properties
		LogManager.getLogManager().reset();

		try {
			// The file named by java.util.logging.config.file is read. A relative default name
			// resolves against the working directory, and on failure every later log call goes to
			// stdout instead.
			LogManager.getLogManager().readConfiguration();
		} catch (SecurityException e) {
			System.err.println(e.getMessage());
			_logOnConsole = true;
		} catch (IOException e) {
			System.err.println(e.getMessage());
			_logOnConsole = true;
		}
	}

	/**
	 * Ecriture d'un message de log de type Level emane de la classe classe
	 * avec l'objet txt qui sera translate a l'aide du toString
	 * @param classe class emettrice
	 * @param level niveau de log
	 * @param txt message associe au log
	 */
	public static void log(Class classe, Level level, Object txt) {
		// Only the first call loads the configuration; later calls skip it.
		if (_loaded == false) {
			loadConfig();
			_loaded = true;
		}

		// The console fallback prints only the date and the text, dropping the level and class.
		// txt must be non-null in every branch.
		if (_logOnConsole) {
			StringBuffer sb = new StringBuffer();
			sb.append(new Date(System.currentTimeMillis()).toString());
			sb.append(" ");
			sb.append(txt.toString());
			System.out.println(sb.toString());
		} else if(txt instanceof Throwable){
			getJavaLogger(classe).log(level, txt.toString(), (Throwable)txt);
		} else {
			getJavaLogger(classe).log(level,txt.toString());
		}
	}

	/**
	 * Instancie le logger de la classe correspondant au paramètre aClass.
	 * @param aClass
	 * @return Logger
	 */
	private static Logger getJavaLogger(Class aClass) {
		return Logger.getLogger(aClass.getName());
	}

	/**
	 * Programme de test
	 */
	public static void main(String[] args) {
		Thread.currentThread().setName("Super nom de Thread");
		log(Loggeur.class, CONFIG,"---------CONFIG LOG ------");
		log(Loggeur.class, ERROR,"---------SEVERE LOG ------");
		log(Loggeur.class, DEBUG ,"---------FINE LOG ------");
		log(Loggeur.class, WARNING,"---------WARN LOG ------");
		log(Loggeur.class, FINER ,"---------FINER LOG ------");
		log(Loggeur.class, INFO, "---------INFO LOG ------");
		log(Loggeur.class, FINEST,"---------FINEST LOG ------");
		System.out.println("Verifier que le consoleHandler est bien positionner");
	}
}
