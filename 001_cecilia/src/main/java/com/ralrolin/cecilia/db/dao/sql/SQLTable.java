package com.ralrolin.cecilia.db.dao.sql;

/**
 *
 * Nomage des différentes table
 */

public class SQLTable {

	/** Propriete systeme du prefixe des tables dans les bases de donnees. */
	public static final String PROP_DB_PREFIX = "cecilia.db.doa.sql.Prefix";

	/**
	 * The prefix is read once at class load, so the system property has to be set before this
	 * class is first used; with the default, USERS is "cec_users".
	 */
	private static final String __PREFIX = System.getProperty(PROP_DB_PREFIX, "cec_");

	/**
	 * Every table name is built from the same prefix, so several installations can share a
	 * database using different prefixes.
	 */
	public static final String GROUPS = __PREFIX + "groups";
	
	public static final String USERS = __PREFIX + "users";
	
	public static final String GRP_USR =  __PREFIX + "groups_users";
	
	public static final String SESSIONS =  __PREFIX + "sessions";
	
	public static final String LICENSES =  __PREFIX + "licenses";
	
	public static final String PROPERTIES = __PREFIX + "db_properties";
	
	public static final String PREFERENCIES = __PREFIX + "preferencies";

	// -- Nom de la table regroupant les objets.------------------------------------------------------------
	public static final String OBJECTS = __PREFIX + "objects";
	
	
	public static final String OBJ_PROPS = __PREFIX + "obj_properties";

	public static final String OBJ_MODELS = __PREFIX + "obj_models";
			
	public static final String FOLDERS = __PREFIX + "folders";

	public static final String ACCESSSES = __PREFIX + "accesses";
	
	// -- Nom de la table regroupant les relations.------------------------------------------------------------
	public static final String RELATIONS = __PREFIX + "relations";
	
	public static final String EGLI = __PREFIX + "egli";

	// -- Noms des tables utilisees lors des migrations ----------------------------------------------------
	public static final String MIG_PARAMETERS = __PREFIX + "migration_parameters";
	
	public static final String MIG_ATTRIBUTES = __PREFIX + "migration_attributes";
	
	public static final String MIG_CCFS = __PREFIX + "migration_ccfs";

	public static final String MIG_REFOBJECTS = __PREFIX + "migration_refobjects";

}
