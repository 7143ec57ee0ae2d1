package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFolder;

import java.sql.Connection;

/**
 * DAO des dossiers
 */
public class MySQLFolder extends DefaultFolder {

	/**
	 * Constructeur
	 * @param connect connexion à la BD
	 * @param factory factory en cours d'execution
	 */
	public MySQLFolder(Connection connect, DefaultFactory factory) {
		super(connect, factory);
	}

	@Override
	public DBFolder create(DBFolder obj) {
		// FIXME Implement
		return null;
	}

}
