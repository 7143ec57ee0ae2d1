/*
 * Supplies the H2 session and license DAOs and the date format for SQL text. Each is built on its
 * first request and cached in fields inherited from DefaultFactory, so later calls return the same
 * instance.
 */
package com.ralrolin.cecilia.db.dao.sql.h2;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Factory des DAO pour une base H2
 */
public class H2Factory extends DefaultFactory {

	/**
	 * Logger
	 */
	static Logger _LOG = Logger.getLogger(H2Factory.class.getPackage().getName());

	/**
	 * Pattern de representation SQL d'une date Java
	 */
	public static final String JAVA_DATE_SQL_PATTERN = "yyyy-MM-dd HH:mm:ss";


	/**
	 * Constructeur
	 * @param sqlConnect connexion SQL
	 */
	public H2Factory(SQLConnection sqlConnect) {
		super(sqlConnect);
	}

	@Override
	public DefaultSession createSessionDAO() {
		if(_daoSession == null)
			_daoSession = new H2Session(_connect, this);

		return _daoSession;
	}

	@Override
	public DefaultLicense createLicenseDAO() {
		if(_daoLicense == null)
			_daoLicense = new H2License(_sqlConnect, this);

		return _daoLicense;
	}

	@Override
	public DateFormat createDateFormat() {
		if(_dateFormat == null) {
			// The pattern uses HH, the 0 to 23 hour, so half past two in the afternoon renders as
			// 14:30:00. Locale.ENGLISH keeps the text independent of the default locale.
			_dateFormat = new SimpleDateFormat(JAVA_DATE_SQL_PATTERN, Locale.ENGLISH);
		}

		return _dateFormat;
	}
}
