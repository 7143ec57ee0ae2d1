/*
 * Supplies the MySQL group, user and session DAOs and the SQL date format. Each is built on its
 * first request and cached in inherited fields. The group, user and session DAOs returned here
 * check for object locks before they delete.
 */
package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGroup;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Factory des DAO pour une base MySQL
 */
public class MySQLFactory extends DefaultFactory {

	/**
	 * Logger
	 */
	static Logger _LOG = Logger.getLogger(MySQLFactory.class.getPackage().getName());

	/**
	 * Pattern de representation SQL d'une date Java
	 */
	public static final String JAVA_DATE_SQL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Constructeur
	 * @param sqlConnect connexion SQL
	 */
	public MySQLFactory(SQLConnection sqlConnect) {
		super(sqlConnect);
	}

	@Override
	public DefaultGroup createGroupDAO() {
		// Because creation is lazy, all callers share one group DAO bound to the factory's
		// connection.
		if(_daoGroup == null)
			_daoGroup = new MySQLGroup(_connect, this);

		return _daoGroup;
	}

	@Override
	public DefaultUser createUserDAO() {
		if(_daoUser == null)
			_daoUser = new MySQLUser(_connect, this);

		return _daoUser;
	}

	@Override
	public DefaultSession createSessionDAO() {
		if(_daoSession == null)
			_daoSession = new MySQLSession(_connect, this);

		return _daoSession;
	}

	@Override
	public DateFormat createDateFormat() {
		if(_dateFormat == null) {
			// This uses the same pattern and locale as the H2 factory, so dates are written in the
			// same 24-hour text on both databases.
			_dateFormat = new SimpleDateFormat(JAVA_DATE_SQL_PATTERN, Locale.ENGLISH);
		}

		return _dateFormat;
	}
}
