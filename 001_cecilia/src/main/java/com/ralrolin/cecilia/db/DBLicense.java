package com.ralrolin.cecilia.db;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** l'objet metier de la licence
*/
public class DBLicense
extends DBItem
{
	// variables d'instance
	String _company;
	String _module;
	String _version;
	String _host;
	int _token;
	Date _expire;

	// constructeur
	/** constructeur
	*/
	public DBLicense()
	{
		_company = "";
		_module = "";
		_version = "";
		_host = "";
		_token = 0;
		// A new instance expires at the instant it is built.
		_expire = new Date();
	}

	/** constructeur
	* @param id l'id
	*/
	public DBLicense(long id)
	{
		super(id);

		_company = "";
		_module = "";
		_version = "";
		_host = "";
		_token = 0;
		_expire = new Date();
	}

	/** operator =
	* @param obj l'autre objet
	*/
	@Override
	public boolean equals(Object obj)
	{
		// Equality goes through the superclass and then only checks the type; the licence fields
		// take no part in it.
		if (!super.equals(obj))
			return false;

		return (obj instanceof DBLicense);
	}

	/** string du license
	*/
	@Override
	public String toString()
	{
		StringBuilder debug = new StringBuilder();
		debug.append("License:").append(_company);
		debug.append(",").append(_module);
		return debug.toString();
	}

	/** getter pour _company
	* @return _company
	*/
	public String getCompany()
	{
		return _company;
	}

	/** setter pour _company
	* @param company _company
	*/
	public DBLicense setCompany(String company)
	{
		_company = company;
		return this;
	}

	/** getter pour _module
	* @return _module
	*/
	public String getModule()
	{
		return _module;
	}

	/** setter pour _module
	* @param module _module
	*/
	public DBLicense setModule(String module)
	{
		_module = module;
		return this;
	}

	/** la version "toutes"
	*/
	static String __allVersion = "?.?";
	/** la version "toutes"
	* @return __allVersion
	*/
	public static String getAllVersion()
	{
		return __allVersion;
	}

	/** version compatible ?
	* @param testedVersion version du modele
	* @param otherVersion version de la licence
	* @return true si majeur et mineur de testedVersion sont superieurs ou egaux, ou si otherVersion commence par testedVersion
	*/
	final static Pattern __PATTERN_VERSION = Pattern.compile("([0-9]+)\\.([0-9]+)(.*)");

	/**
	 * Compatible when both parts of testedVersion's "major.minor" are greater than or equal to
	 * otherVersion's, each compared on its own; "2.0" against "1.5" fails the minor test and falls
	 * through. Unparsable text, such as the "?.?" all-versions value, also falls through to the
	 * prefix test.
	 */
	public static final boolean isCompatible(String testedVersion, String otherVersion)
	{
		//Modification de la notion de compatibilité
		//Compatibilité si majeur et mineur sont avant ou égaux
		Matcher currentMatcher = __PATTERN_VERSION.matcher(testedVersion);
		if (currentMatcher.matches())
		{
			Matcher otherMatcher = __PATTERN_VERSION.matcher(otherVersion);
			// Integer.valueOf throws NumberFormatException when a run of digits exceeds the int
			// range, since the pattern does not bound the number of digits.
			if (
				otherMatcher.matches() &&
				Integer
					.valueOf(currentMatcher.group( 1))
					.compareTo(
						Integer
							.valueOf(otherMatcher.group(1))) >= 0 &&
				Integer
					.valueOf(currentMatcher.group( 2))
					.compareTo(
						Integer
							.valueOf(otherMatcher.group(2))) >= 0
			)
			{
				return true;
			}
		}
		// Prefix fallback: "1.2" accepts "1.2.3", and an empty testedVersion accepts everything.
		return otherVersion.startsWith(testedVersion);
	}

	public final boolean isCompatible(String otherVersion)
	{
		// The instance's own version is the tested side and the argument is the licence side.
		return isCompatible(getVersion(), otherVersion);
	}

	/** getter pour _version
	* @return _version
	*/
	public String getVersion()
	{
		return _version;
	}

	/** setter pour _version
	* @param version _version
	*/
	public DBLicense setVersion(String version)
	{
		_version = version;
		return this;
	}

	/** getter pour _host
	* @return _host
	*/
	public String getHost()
	{
		return _host;
	}

	/** setter pour _host
	* @param host _host
	*/
	public DBLicense setHost(String host)
	{
		_host = host;
		return this;
	}

	/** la valeur token "illimite"
	*/
	static int __unlimitedToken = -1;
	/** la valeur token "illimite"
	* @return __unlimitedToken
	*/
	public static int getUnlimitedToken()
	{
		return __unlimitedToken;
	}

	/** convertir une valeur string to int
	* @param token la valeur string
	* @return la valeur int equivalent
	*/
	public static int parseToken(String token)
	{
		// "ILLIMITE" in any case maps to -1; any other non-numeric text logs a warning and yields
		// 0, so 0 also stands for unreadable input.
		if (token.equalsIgnoreCase("ILLIMITE"))
			return getUnlimitedToken();
		else
		{
			try { return Integer.parseInt(token); }
			catch (NumberFormatException e)
			{
				// error
				_LOG.warning("DBLicense::convertToken("+token+"): not compatible");
				return 0;
			}
		}
	}

	/** convertir une valeur int to string
	* @param token la valeur int
	* @return la valeur string equivalent
	*/
	public static String printToken(int token)
	{
		// Inverse of parseToken: -1 prints as "ILLIMITE", so the two round-trip.
		if (token == getUnlimitedToken())
			return "ILLIMITE";
		else
			return Integer.toString(token);
	}

	/** getter pour _token
	* @return _token
	*/
	public int getToken()
	{
		return _token;
	}

	/** setter pour _token
	* @param token _token
	*/
	public DBLicense setToken(int token)
	{
		_token = token;
		return this;
	}

	/** format de la date pour la licence
	*/
	static SimpleDateFormat __dateFormat = new SimpleDateFormat("dd'/'MM'/'yyyy");
	/** format de la date pour la licence
	* @return __dateFormat
	*/
	public static DateFormat getDateFormat()
	{
		// The shared SimpleDateFormat is not thread-safe, and callers of parse or format on it
		// need outside synchronization.
		return __dateFormat;
	}

	/** la valeur date "toujours"
	*/
	static Date __dateAlways = new Date(0);
	/** la valeur date "toujours"
	* @return __dateAlways
	*/
	public static Date getAlwaysDate()
	{
		return __dateAlways;
	}

	/** convertir une valeur string to date
	* @param delay la valeur string
	* @return la valeur date equivalent
	*/
	public static Date parseDate(String delay)
	{
		// "ALWAYS" maps to the epoch date, Date(0), which printDate maps back to "ALWAYS".
		if (delay.equalsIgnoreCase("ALWAYS"))
			return getAlwaysDate();
		else
		{
			// DateFormat is lenient by default, so "31/02/2020" parses to early March instead of
			// failing.
			try { return getDateFormat().parse(delay); }
			catch (ParseException e)
			{
				// error
				_LOG.warning("DBLicense::convertDateFromDB("+delay+"): not compatible");
				// Unlike parseToken, failure returns null, and callers must check for it.
				return null;
			}
		}
	}

	/** convertir une valeur date to string
	* @param delay la valeur date
	* @return la valeur string equivalent
	*/
	public static String printDate(Date delay)
	{
		// Any date exactly at epoch millisecond 0 prints as "ALWAYS", whatever its origin.
		if (delay.equals(getAlwaysDate()))
			return "ALWAYS";
		else
			return getDateFormat().format(delay);
	}

	/** getter pour _expire
	* @return _expire
	*/
	public Date getExpire()
	{
		return _expire;
	}

	/** setter pour _expire
	* @param delay _expire
	*/
	public DBLicense setExpire(Date delay)
	{
		_expire = delay;
		return this;
	}
};
