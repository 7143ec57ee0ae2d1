/*
 * Builds the PostgreSQL set of DAOs on top of SeqFactory and tracks whether a DAO error happened
 * during the current transaction. Each create*DAO method creates its DAO on first call and returns
 * that instance afterwards. Folder and license use Postgres subclasses; the other DAOs use the
 * generic Seq classes. PostgresFolder raises the error flag whenever it logs an exception,
 * withExceptionDuringTransaction reports the flag, and beginTransaction clears it only when a
 * cumulative transaction begins.
 */
package com.ralrolin.cecilia.db.dao.sql.postgres;

import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFolder;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGroup;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjModel;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjProperty;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObject;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUser;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFactory;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqGroup;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObjModel;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObjProperty;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObject;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqPreference;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqSession;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqUser;

import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * SQL DAO factory for PostgreSQL
 */
public class PostgresFactory extends SeqFactory
{
	static Logger _LOG = Logger.getLogger(PostgresFactory.class.getPackage().getName()); 
	
	public  PostgresFactory(SQLConnection sqlConnect)
	{
		super(sqlConnect);
	}

	@Override
	public void beginTransaction(boolean cumulatif) throws SQLException
	{
		super.beginTransaction(cumulatif);
		
		// Only a cumulative begin resets the flag; after a non-cumulative begin, an error mark
		// from earlier work is still reported.
		if (cumulatif) {
			_bWithExceptionDuringTransaction = false; 
		}
	}
	
	/**
	 * In this class the flag is set only through setExceptionDuringTransaction and cleared only by
	 * beginTransaction(true).
	 */
	private boolean _bWithExceptionDuringTransaction = false;

	/**
	 * Package-private, so only classes in this package, such as PostgresFolder, can raise the
	 * flag.
	 */
	void setExceptionDuringTransaction() { _bWithExceptionDuringTransaction = true; }	
	@Override
	public boolean withExceptionDuringTransaction() { return _bWithExceptionDuringTransaction; }
	
	@Override
	public DefaultGroup createGroupDAO()
	{
		if (_daoGroup == null) {
			// Created with the raw _connect, while the license DAO below receives the _sqlConnect
			// wrapper.
			_daoGroup = new SeqGroup(_connect, this);
		}
		return _daoGroup;
	}

	@Override
	public DefaultUser createUserDAO()
	{
		if (_daoUser == null) {
			_daoUser = new SeqUser(_connect, this);
		}
		return _daoUser;
	}

	@Override
	public DefaultSession createSessionDAO()
	{
		if (_daoSession == null) {
			_daoSession = new SeqSession(_connect, this);
		}
		return _daoSession;
	}

	@Override
	public DefaultLicense createLicenseDAO()
	{
		if (_daoLicense == null) {
			// PostgresLicense counts connections through the session DAO instead of reading a
			// database view.
			_daoLicense = new PostgresLicense(_sqlConnect, this);
		}
		return _daoLicense;
	}

	@Override
	public DAOPreference createPreferenceDAO()
	{
		if (_daoPreference == null) {
			_daoPreference = new SeqPreference(_connect, this);
		}
		return _daoPreference;
	}
	
	@Override
	public DefaultFolder createFolderDAO()
	{
		if (_daoFolder == null) {
			// PostgresFolder, not SeqFolder, so that errors logged by the folder DAO mark the
			// transaction.
			_daoFolder = new PostgresFolder(_connect, this);
		}
		return _daoFolder;
	}
	
	@Override
	public DefaultObject createObjectDAO()
	{
		if (_daoObject == null) {
			_daoObject = new SeqObject(_connect, this);
		}
		return _daoObject;
	}
	
	@Override
	public DefaultObjProperty createObjPropertyDAO()
	{
		if (_daoObjProp == null) {
			_daoObjProp = new SeqObjProperty(_connect, this);
		}
		return _daoObjProp;
	}
	
	@Override
	public DefaultObjModel createObjModelDAO()
	{
		if (_daoObjModel == null) {
			_daoObjModel = new SeqObjModel(_connect, this);
		}
		return _daoObjModel;
	}
	
	/**
	 * Build the nextval() call of the sequence of the table {@code seq}
	 * @param seq is table name
	 * @return the SQL expression giving the next ID
	 */
	@Override
	protected String createSequencesSQL(String seq)
	{
		StringBuilder sb = new StringBuilder();
		// Example: seq "t" yields nextval('t_pk_seq'); the name is placed between the quotes as
		// given, so it must not contain a quote.
		sb.append("nextval('");
		sb.append(seq).append("_pk_seq");
		sb.append("')");
		return sb.toString();
	}

}
