/*
 * Adapts the license DAO to H2: hosts match by substring over a semicolon-separated list, the
 * local host identity is the machine's MAC address, and the connection count is fixed at one.
 */
package com.ralrolin.cecilia.db.dao.sql.h2;

import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;
import com.ralrolin.cecilia.lib.util.MacAdressUtility;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * DAO des licences pour une base H2
 */
public class H2License extends DefaultLicense {

	/**
	 * Constructeur
	 * @param sqlConnect connexion SQL
	 * @param factory factory en cours d'utilisation
	 */
	public H2License(SQLConnection sqlConnect, H2Factory factory) {
		super(sqlConnect, factory);
	}


	@Override
	public boolean verifyHost(String dbHost, String localHost) {
		// Each token is tested as a substring of dbHost. For localHost "AA;BB" and dbHost "xBBx",
		// "AA" fails and "BB" matches, so true is returned. An empty localHost gives no tokens and
		// returns false.
		StringTokenizer st = new StringTokenizer(localHost, ";");
		while (st.hasMoreTokens())
			if(dbHost.contains(st.nextToken()))
				return true;

		return false;
	}


	private String readMacAdress() {
		try {
			return MacAdressUtility.getMACAddress();
		} catch (Exception e) {
			// Any failure is logged as SEVERE and turned into a null result.
			H2Factory._LOG.log(Level.SEVERE, "Exception during read MAC adress", e);
		}

		return null;
	}


	@Override
	public String getHostConnection() {
		return readMacAdress();
	}


	@Override
	protected DBLicense specificFind(long id, String module, String company, String host, String version, int token, Date expire) {
		// A license object is built only when the company equals the fixed literal and the host
		// equals the cecilia.db.user system property; any other pair yields null.
		if(company.equals("Example Corp") && host.equals(System.getProperty("cecilia.db.user"))) {
			DBLicense obj = new DBLicense(id);
			obj.setCompany(company).setModule(module).setHost(host);
			obj.setVersion(version);
			obj.setToken(token);
			obj.setExpire(expire);
			return obj;
		}

		return null;
	}


	@Override
	public int getCountConnection() {
		return 1;
	}

}
