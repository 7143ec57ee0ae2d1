/*
 * Stores and matches license records, using the factory's sequence expression for lic_id. doInsert
 * writes company and module as plain columns. It passes version, host, the printed token and the
 * printed expiry through CryptUtility.cryptData with the company as the second argument, and
 * returns the executeUpdate row count. specificFind builds a DBLicense from values already read
 * only when the company and host meet a fixed rule, and returns null otherwise.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;
import com.ralrolin.cecilia.lib.util.CryptUtility;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * Implementation SQL of the table of objects encrypted (license, token, connection id...)
 */
public class SeqLicense extends DefaultLicense
{
	public SeqLicense(SQLConnection sqlConnect, SeqFactory factory)
	{
		super(sqlConnect, factory);
	}
	
	@Override
	protected int doInsert(DBLicense obj) throws SQLException
	{
		// Read once because the company is both a plain column and the second argument of every
		// cryptData call.
		String company    = obj.getCompany();
		String module    = obj.getModule();
		StringBuilder sqlQuery = new StringBuilder(320);
		sqlQuery.append("INSERT INTO " + SQLTable.LICENSES + " (lic_id, lic_company, lic_module, lic_version, lic_host, lic_token, lic_expire)");
		sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.LICENSES));
		sqlQuery.append(", ?, ?, ?, ?, ?, ?)");
		// No generated keys are requested, so the caller learns only the row count, not the new
		// lic_id.
		PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString());
		_factory.initStatement(prepare);
		try {
			// col advances after each bind, so the bind order must match the six columns after
			// lic_id.
			int col = 1;
			prepare.setString(col++, company);
			prepare.setString(col++, module);
			prepare.setString(col++, CryptUtility.cryptData(obj.getVersion(), company));
			prepare.setString(col++, CryptUtility.cryptData(obj.getHost(), company));
			prepare.setString(col++, CryptUtility.cryptData(DBLicense.printToken(obj.getToken()), company));
			prepare.setString(col++, CryptUtility.cryptData(DBLicense.printDate(obj.getExpire()), company));
			// Execute
			return prepare.executeUpdate();
		}
		catch (SQLException exc) {
			// The logged values are the unencrypted inputs, in parameter order.
			sqlQuery.append("[").append(company);
			sqlQuery.append(",").append(module);
			sqlQuery.append(",").append(obj.getVersion());
			sqlQuery.append(",").append(obj.getHost());
			sqlQuery.append(",").append(DBLicense.printToken(obj.getToken()));
			sqlQuery.append(",").append(DBLicense.printDate(obj.getExpire()));
			sqlQuery.append("]");
			SeqFactory._LOG.fine("sqlQuery="+sqlQuery.toString());
			throw exc;
		}
		finally {
			try { prepare.close(); } catch (Exception e) { }
		}		
	}
	
	@Override
	protected DBLicense specificFind(long id, String module, String company, String host, String version, int token, Date expire)
	{
		// Matches one fixed company name, and only when host is empty, ".", or equal to the
		// cecilia.db.user system property. A null company or host throws NullPointerException
		// here.
		if (company.equals("Ralrolin Aviation") && ((host.isEmpty()) || (host.equals(".")) || (host.equals(System.getProperty("cecilia.db.user"))))) {
			DBLicense obj = new DBLicense(id);
			// The setters are chained, each returning the same license.
			obj.setCompany(company).setModule(module).setHost(host);
			obj.setVersion(version).setToken(token).setExpire(expire);
			return obj;			
		}
		// Any other company or host gives no license.
		return null;
	}
}
