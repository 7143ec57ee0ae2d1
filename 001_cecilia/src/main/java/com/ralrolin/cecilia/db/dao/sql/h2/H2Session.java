package com.ralrolin.cecilia.db.dao.sql.h2;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;

import java.sql.Connection;

/**
 * DAO des sessions
 */
public class H2Session extends DefaultSession {

	/**
	 * Valeur par défaut de la limite d'ID des sessions
	 */
	public final static int PROP_DEF_DB_RESTART_SESSION_ID                 = 1000000;

	/**
	 * Propriete systeme donnant la limite d'ID des sessions
	 */
	public final static String PROP_DB_RESTART_SESSION_ID                 = "cecilia.db.RestartSessionID";


	/**
	 * Constructeur
	 * @param connect connexion
	 * @param factory factory
	 */
	public H2Session(Connection connect, H2Factory factory) {
		super(connect, factory);
	}



	/**
	 * Limite d'id pour faire un RAZ de l'auto increment
	 */
	public static long LIMIT_RAZ_ID = Long.getLong(PROP_DB_RESTART_SESSION_ID, PROP_DEF_DB_RESTART_SESSION_ID);


	/**
	 * Nothing more is done if the base delete fails. LIMIT_RAZ_ID is read once at class load from
	 * cecilia.db.RestartSessionID, with a default of 1000000.
	 */
	@Override
	public boolean delete(DBSession obj) {
		// Suppression des sessions
		if(!super.delete(obj))
			return false;

		// Verification de la limite d'ID
		if(obj.getID() > LIMIT_RAZ_ID) {
		}

		return true;
	}
}
