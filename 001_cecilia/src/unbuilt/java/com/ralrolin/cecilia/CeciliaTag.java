package com.ralrolin.cecilia;

/**
 * Cette classe est utilis&eacute;e pour stocker la version du programme.
 * Elle utilise aussi la version de l'export qui est utilis&eacute; par cette version.
 * Elle utilise aussi la date de compilation du programme.
 *
 */
public interface CeciliaTag {

	/** date de mise a jour de Cecilia */
	static public final String COMPIL_DATE = "2025-09-01";

	/**
	 * Database schema version, kept apart from the application version so the two can change
	 * independently.
	 */
	static public final int DB_VERSION_MAJOR = 6;
	static public final int DB_VERSION_MINOR = 0;
	/** numero de la version d'export & import xml (type OCAS) */
	static public final double EXPORT_VERSION = 5.1;

	/**
	 * Export format version written as text, alongside the numeric EXPORT_VERSION above; the two
	 * are not derived from each other.
	 */
	static public final String EXPORT_OCAS_VERSION = "6.0.0";

	/** version principale de Cecilia */
	static public final  String APPL_VERSION_MAJOR = "6";
	/** version majeure de Cecilia (pour une nouvelle version du logiciel) */
	static public final  String APPL_VERSION_MINOR =  "2";
	/** autre version */
	static public final  String APPL_VERSION_SUBMINOR = "3";
	/** version additionnelle (build , buggfix, ...) */
	static public final String APPL_VERSION_ADD = "";
	/** cette zone correspond a la 'version' normalisee (elle est generee via APPL_VERSION_MAJOR, APPL_VERSION_MINOR et APPL_VERSION_SUBMINOR) */
	static public final String APPL_VERSION = APPL_VERSION_MAJOR + "." + APPL_VERSION_MINOR + "." + APPL_VERSION_SUBMINOR;

}
