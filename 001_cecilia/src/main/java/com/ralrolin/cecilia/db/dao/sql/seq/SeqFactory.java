package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation SQL (abstract class for all SQL DAO library (MySQL/Oracle/Postgres...)
 */
public abstract class SeqFactory extends DefaultFactory
{
	static Logger _LOG = Logger.getLogger(SeqFactory.class.getPackage().getName());

	public  SeqFactory(SQLConnection sqlConnect)
	{
		super(sqlConnect);
	}

	/** Cache for SQL for increase the ID (each ID is add into given table) */  
	Map<String, String> _mapSequencesSQL = new IdentityHashMap<String, String>();
	/**
	 * Get the SQL query for increase and take one ID from table {@code seq}
	 * @param seq is table name
	 * @return the SQL expression giving a new identifier
	 */	
	public String getSQLNextVal(String seq)
	{
		// Reads are not synchronized; a miss may call putSequencesSQL twice, each storing the same
		// text.
		String result = _mapSequencesSQL.get(seq);
		if (result == null) {
			result = putSequencesSQL(seq);
		}
		return result;
	}
	/**
	 * Create and put into the map the SQL for the next ID of {@code seq} (table name)
	 * @param seq is table name
	 * @return the SQL expression giving a new identifier
	 */
	private synchronized String putSequencesSQL(String seq)
	{
		String result = createSequencesSQL(seq);
		_mapSequencesSQL.put(seq, result);
		return result;
	}
	/**
	 * Create SQL query for increase the ID of the table {@code seq}
	 * @param seq is table name
	 * @return the SQL query for increase the ID
	 */
	protected abstract String createSequencesSQL(String seq);
	
}
