package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.h2.H2Factory;
import com.ralrolin.cecilia.db.dao.sql.mysql.MySQLFactory;
import com.ralrolin.cecilia.db.dao.sql.oracle.OracleFactory;
import com.ralrolin.cecilia.db.dao.sql.postgres.PostgresFactory;

/**
 * Class permettant de valider le comportement et la maniere dont on souhaite creer la DAOFactory.
 * Le createFactory retourne une Factory correspondant au type de la connexion SQL,
 * ou null si aucune connexion n'est definie ou si la version 5.1 est demandee.
 */
public class DAOBuilder
{
	boolean _sqlVersion51 = false;
	SQLConnection _sqlConnect = null;

	
	
	public DAOBuilder setSQLConnection(SQLConnection sqlConnect)
	{
		_sqlConnect = sqlConnect;
		return this;
	}

	public DAOBuilder setSQLVersion51(boolean v)
	{
		_sqlVersion51 = v;
		return this;
	}
	
	
	
	/**
	 * Cette methode implemente la creation de la fabrique
	 * @return la fabrique de DAO ou null
	 */
	public DAOFactory createFactory() {
		DAOFactory result = null;
		
		// Nothing is built when no connection is set or when the 5.1 mode is requested; the caller
		// then gets null and no connection is opened.
		if (_sqlConnect != null && !_sqlVersion51) {
			switch (_sqlConnect.getType()) {
			case H2:
				result = new H2Factory(_sqlConnect);
				break;
			case MySQL:
				result = new MySQLFactory(_sqlConnect);
				break;
			case Oracle:
				result = new OracleFactory(_sqlConnect);
				break;
			case Postgres:
				result = new PostgresFactory(_sqlConnect);
				break;
			// A connection type with no matching factory returns null at once, so initConnection
			// is never reached.
			default:
				return null;
			}
		}
		// Only a built factory gets initConnection, so the builder can return null without
		// touching the database.
		if (result != null) {
			result.initConnection(); // Initialise the connection in FACTORY child.
		}
		
		
		return result;
	}
}
