/*
 * Gathers as string constants the names of standard Java system properties, so other code can read
 * them through System.getProperty. ConfigProperty uses the os.arch, sun.arch.data.model and
 * java.version keys to choose the JVM architecture and version.
 */
package com.ralrolin.cecilia;

public class DocPropertySystem {


	public static final String PROP_USER_NAME = "user.name";
	public static final String PROP_USER_HOME = "user.home";
	public static final String PROP_USER_TIMEZONE = "user.timezone";
	public static final String PROP_USER_LANGUAGE = "user.language";
	
	public static final String PROP_SYST_OS_NAME = "os.name";
	public static final String PROP_SYST_OS_ARCH = "os.arch";
	/**
	 * getJVMArch reads this key after cecilia.arch and before os.arch, and accepts only the values
	 * 32 or 64.
	 */
	public static final String PROP_SYST_JVM_ARCH = "sun.arch.data.model";
	
	public static final String PROP_SYST_JAVA_HOME = "java.home";
	public static final String PROP_SYST_JAVA_VERSION = "java.version";
	public static final String PROP_SYST_TMPDIR = "java.io.tmpdir";
	public static final String PROP_SYST_FILESEP = "file.separator";
	public static final String PROP_SYST_FILEENCODING = "file.encoding";
	public static final String PROP_SYST_LINESEP = "line.separator";
	public static final String PROP_SYST_LOGGING_FILE = "java.util.logging.config.file";

	public static final String PROP_SYST_PATH_LIB = "java.library.path";
}
