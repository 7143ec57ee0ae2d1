package com.ralrolin.cecilia.core;

import com.ralrolin.cecilia.DocPropertySystem;

public class ConfigProperty {
	
	public static final String APPL_NAME = "Cecilia WorkShop";
	public static final String APPL_SNAME = "Cecilia";
	public static final String PROP_NAME = "RALROLIN AVIATION";
	public static final String OCAS_LGG = "AltaRica Extended";
	
	/**
	 * Propriete qui donne le chemin vers les configurations de Cecilia
	 */
	public static final String PROP_APPL_HOME = "cecilia.home";

	/**
	 * Fichier de properties a charger au demarrage du programme
	 */
	public static final String PROP_LAUNCH = "cecilia.launch";	
	
	/**
	 * Repertoire d'exportation
	 */
	public static final String PROP_PATH_EXPORT = "cecilia.export.path";
	
	/**
	 * Preference d'impression: logo
	 */
	public static final String PROP_PRINT_LOGO = "cecilia.export.print.logo";
	
	/**
	 * Preference d'impression: property
	 */
	public static final String PROP_PRINT_PROPERTY_SSA = "cecilia.export.print.property";
	
	/**
	 * Preference d'impression: propriete
	 */
	public static final String PROP_PRINT_PROPRIETE_SSA = "cecilia.export.print.propriete";
	
	/**
	 * Preference sur la capture: repertoire de sauvegarde
	 */
	public static final String PROP_CAPTURE_PATH = "cecilia.export.CapturePath";
	
	/**
	 * Propriete particuliere: post traitement
	 */
	@Deprecated
	public static final String PROP_POSTPROCESSORS = "cecilia.export.postprocessors";
	
	/**
	 * Aspect du logiciel
	 */
	public static final String PROP_LOOK_AND_FEEL = "cecilia.gui.lookandfeel";
	
// ===========================================================================
	/**
	 * JVM ARCH: architecture type de cecilia, les valeurs sont converties en x32/x64;
	 * si on ne connait pas de valeur alors ce sera x32
	 */
	public static final String PROP_ARCH = "cecilia.arch";
	/**
	 * The values getJVMArch returns; it never returns anything else.
	 */
	public static final String JVM_ARCH_32 = "x32";
	public static final String JVM_ARCH_64 = "x64";

	// ----------------------------------------------------------------------------
	public static String getJVMArch() {
		// An explicit cecilia.arch wins; it must be exactly "32" or "64" after trimming, anything
		// else falls through.
		String res = System.getProperty(ConfigProperty.PROP_ARCH);
		if (res != null) {
			if (res.trim().equals("32")) {
				res = ConfigProperty.JVM_ARCH_32;
			} else if (res.trim().equals("64")) {
				res = ConfigProperty.JVM_ARCH_64;
			} else {
				res = null;
			}
		}
		if (res == null) {
			res = System.getProperty(DocPropertySystem.PROP_SYST_JVM_ARCH);
			if (res != null) {
				if (res.trim().equals("32")) {
					res = ConfigProperty.JVM_ARCH_32;
				} else if (res.trim().equals("64")) {
					res = ConfigProperty.JVM_ARCH_64;
				} else {
					res = null;
				}
			}
		}
		if (res == null) {
			// Last resort is the OS architecture: "amd64" gives x64, "x86" gives x32. A 32-bit JVM
			// on a 64-bit OS may still report a 64 value here.
			res = System.getProperty(DocPropertySystem.PROP_SYST_OS_ARCH);
			if (res != null) {
				if (res.contains("64")) {
					res = ConfigProperty.JVM_ARCH_64;
				} else if (res.contains("86")) {
					res = ConfigProperty.JVM_ARCH_32;
				} else {
					res = null;
				}
			}
		}
		// Unknown architecture defaults to x32.
		if (res == null) {
			res = ConfigProperty.JVM_ARCH_32;
		}
		return res;
	}

	// -------------------------------------------------------------------------
	private static int __versionJVM = -1;

	/**
	 * Caches the major Java version: "1.8.0_202" gives 8, "17.0.2" gives 17. Throws if
	 * java.version is absent or non-numeric, such as "21-ea".
	 */
	public static int getJVMVersion() {
		// The cache is unsynchronized; concurrent first calls just compute the same value.
		if (__versionJVM > 0)
			return __versionJVM;
		String spec = System.getProperty(DocPropertySystem.PROP_SYST_JAVA_VERSION);
		if (spec.startsWith("1.")) {
			// Reads a single digit after "1.", which is enough for old versions 1.0 to 1.9.
			__versionJVM = Integer.parseInt(spec.substring(2, 3));
		} else {
			// une version sans point (ex. "17") est prise en entier
			int end = spec.indexOf(".");
			if (end < 0) {
				end = spec.length();
			}
			__versionJVM = Integer.parseInt(spec.substring(0, end));
		}
		return __versionJVM;
	}

}
