package com.ralrolin.cecilia;

/** Constants related to the Cecilia version. */
public interface CeciliaTag {
	/** Compilation date (ISO). */
	public static final String COMPIL_DATE = "2025-12-16";
	/** Actual data base version: major */
	public static final int DB_VERSION_MAJOR = 6;
	/** Actual data base version: minor */
	public static final int DB_VERSION_MINOR = 0;
	/** Export/import file version. */
	public static final double EXPORT_VERSION = 5.1;
	/** Export/import file version required for import OCAS (x.y.z). */
	public static final String EXPORT_OCAS_VERSION = "6.0.0";
	/** Major version (X.Y: X). */
	public static final String APPL_VERSION_MAJOR = "6";
	/** Minor version (X.Y: Y). */
	public static final String APPL_VERSION_MINOR = "3";
	/** Subminor version (X.Y.Z: Z). */
	public static final String APPL_VERSION_SUBMINOR = "1";
	/** Additional version qualifier. */
	public static final String APPL_VERSION_ADD = "";
	/** Actual application version. */
	public static final String APPL_VERSION = "6.3.1";

	/**
	 * Property key, in the same dotted form as the other property names, that selects behaviour
	 * kept compatible with the 6.2.x releases. This value is the key itself, not a default.
	 */
	public static final String PROP_BACKWARD_COMPATIBILITY_62x = "cecilia.BackwardCompatibility.62x";
}
