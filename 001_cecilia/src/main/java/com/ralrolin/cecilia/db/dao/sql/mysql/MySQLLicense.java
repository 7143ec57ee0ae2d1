package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;

/**
 * DAO des licences pour une base MySQL
 */
public class MySQLLicense extends DefaultLicense {

	/**
	 * Constructeur
	 * @param sqlConnect connexion SQL
	 * @param factory factory en cours d'utilisation
	 */
	public MySQLLicense(SQLConnection sqlConnect, MySQLFactory factory) {
		super(sqlConnect, factory);
	}

	/**
	 * Always reports exactly one connection.
	 */
	@Override
	public int getCountConnection() {
		return 1;
	}

}
