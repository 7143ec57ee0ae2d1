package com.ralrolin.cecilia;

/** Reserved system properties for CECILIA. **/
public class DocPropertySystem {
	/** System properties: name of the current user. */
	public static final String PROP_USER_NAME = "user.name";
	/** System properties: reference (folder) of the user's personal space of the current user. */
	public static final String PROP_USER_HOME = "user.home";
	/** System properties: current working directory of the user. */
	public static final String PROP_USER_DIR = "user.dir";
	/** System properties: user time zone. */
	public static final String PROP_USER_TIMEZONE = "user.timezone";
	/** System properties: user language. */
	public static final String PROP_USER_LANGUAGE = "user.language";
	/** System properties: name of the operation system. */
	public static final String PROP_SYST_OS_NAME = "os.name";
	/** System properties: archi of the operation system (32/64). */
	public static final String PROP_SYST_OS_ARCH = "os.arch";
	/** System properties: archi of the JVM (32/64). */
	public static final String PROP_SYST_JVM_ARCH = "sun.arch.data.model";
	/** System properties: reference of the JVM folder Java. */
	public static final String PROP_SYST_JAVA_HOME = "java.home";
	/** System properties: reference of the Java version. */
	public static final String PROP_SYST_JAVA_VERSION = "java.version";
	/** System properties: folder for the application to create temporary files. */
	public static final String PROP_SYST_TMPDIR = "java.io.tmpdir";
	/** System properties: separator for file path. */
	public static final String PROP_SYST_FILESEP = "file.separator";
	/** System properties: file encoding (UTF8/Windows 1252). */
	public static final String PROP_SYST_FILEENCODING = "file.encoding";
	/** System properties: line separator. */
	public static final String PROP_SYST_LINESEP = "line.separator";
	/** System properties: configuration file for Java Logging. */
	public static final String PROP_SYST_LOGGING_FILE = "java.util.logging.config.file";
	/** System properties: library path. */
	public static final String PROP_SYST_PATH_LIB = "java.library.path";
}
