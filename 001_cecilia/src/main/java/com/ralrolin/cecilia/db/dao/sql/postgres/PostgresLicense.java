package com.ralrolin.cecilia.db.dao.sql.postgres;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFactory;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqLicense;

/**
 * Implementation SQL of the table of objects encrypted (license, token, connection id...)
 */
public class PostgresLicense extends SeqLicense
{
	public PostgresLicense(SQLConnection sqlConnect, SeqFactory factory)
	{
		super(sqlConnect, factory);
	}
	
	/**
	 * Récupèrer le nombre de connecté
	 * @return le nombre de connecté
	 */
	@Override
	public int getCountConnection()
	{
		// The count comes from the session table, not from server sessions: countNbrSession with
		// false and true.
		return _factory.createSessionDAO().countNbrSession(false, true);
	}
	
}
