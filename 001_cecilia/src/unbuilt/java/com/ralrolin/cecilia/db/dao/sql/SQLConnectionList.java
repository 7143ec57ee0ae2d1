package com.ralrolin.cecilia.db.dao.sql;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigProperty;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.dbgui.LicenseManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * La classe SQLConnectionList definit une liste de definition de connection.
 * 
 * Les donnees de connection sont stockees au format XML. L'ancien format (une seule connexion) reste lisible.
 * 
 */
public class SQLConnectionList {

	/** Logger for this class */
	private static Logger _LOG = Logger.getLogger(SQLConnectionList.class.getPackage().getName());

	/** Propriete systeme - Cette propriete definie si il y a un lancement par defaut et quelle base de donnees utilisee */
	public static final String PROP_DB_QUICKLAUNCH = "cecilia.db.QuickLaunch";

	/** Propriete systeme - Cette propriete definie si il y a une base par defaut, sans avoir a passer par le fichier de parametre database.ini */
	public static final String PROP_DB_DEFAULTDB = "cecilia.db.DefaultDB";

	/** Valeur par defaut -propriete du fichier des definitions de base de données */
	public static final String PROP_DEF_DB_DATAFILE = "./database.ini";

	/** Propriete du fichier des definitions de base de données */
	public static final String PROP_DB_DATAFILE = "cecilia.db.Datafile";

	/** Propriete des types de bases geres */
	public static final String PROP_DB_DBLIST = "cecilia.db.ListDBType";

	/** Valeur par defaut - Propriete des types de bases geres */
	public static final String PROP_DEF_DB_DBLIST = "H2,Oracle,Postgres";

	/** Fichier de sauvegarde des definitions des bases de données */
	File _databaseFile;

	/** Indique si le fichier de sauvegarde des definitions des bases de données peut etre modifie. */
	boolean _canBeModify;

	/** Liaison entre les noms de connexion et le nom de la base. */
	Map<String,Item> _connects;

	/** Definition de connection par defaut */
	Item _default;

	/** Time out de verification de mise a jour du schéma. */
	int _timeOut;

	/** Definition d'un item de liste de connection */
	public static class Item {
		/** Nom de la Definition de base de données */
		String _name;
		/** Type de la Definition de base de données */
		SQLConnection.DBType _type;
		/** Chaine de connection de la Definition de base de données */
		String _connectString;
		/** Liste des propriétés  de la Definition de base de données */
		Map<String,String> _properties;
		
		/** Definition de la SQLConnection associee */
		SQLConnection _dataConnect;

		/** String builder de controle */
		StringBuffer _errors;

		/**
		 * Builds an item from an existing connection; the property map is copied into a new
		 * HashMap, so later edits to the item's map do not reach the connection's map.
		 */
		public Item(SQLConnection data, String name) {
			_name = name;
			_dataConnect = data;
			_type = data.getType();
			_connectString = data.getConnectionUrl();
			_properties = new HashMap<String,String>(data.getProperties());
			_errors = new StringBuffer();
		}

		/**
		 * Item read from the XML file: no SQLConnection is built until getSQLConnection is called,
		 * and properties start empty and are filled element by element.
		 */
		Item(String name, SQLConnection.DBType type, String connectString) {
			_name = name;
			_dataConnect = null;
			_type = type;
			_connectString = connectString;
			_properties = new HashMap<String,String>();
			_errors = new StringBuffer();
		}

		/**
		 * Returns false for demo versions on anything but H2, when the JDBC driver class cannot be
		 * loaded, or for Access and ODBC under a 64-bit JVM; each case is logged at info level.
		 */
		public boolean verifyCompatibility() {
			if( ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO
					&& _type != SQLConnection.DBType.H2 ) {
				// En mode demo on utilise que H2.
				_LOG.info("Demonstration only with H2 database");
				return false;
			}
			try {
				Class.forName(_type.getDriver());
			} catch(Exception e) {
				_LOG.info("Error during load JDBC driver for database: "+_name);
				return false;
			}
			if( _type == SQLConnection.DBType.Access || _type == SQLConnection.DBType.ODBC ) {
				if( ConfigProperty.getJVMArch().equals("x64") ) {
					_LOG.info("Error compatibility 64 bits for database: "+_name);
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Lazily creates the connection from the type and properties, then always reapplies the
		 * item name so the connection stays named after the item even if it was renamed.
		 */
		public SQLConnection getSQLConnection() {
			if( _dataConnect == null ) {
				_dataConnect = new SQLConnection(_type, _properties);
			}
			_dataConnect.setName(_name);
			return _dataConnect;
		}
		
		/**
		 * Re-syncs type, connection string and a fresh copy of the properties from the connection,
		 * and clears any recorded error.
		 */
		public void setDataConnect(SQLConnection data) {
			_dataConnect = data;
			_type = data.getType();
			_connectString = data.getConnectionUrl();
			_properties = new HashMap<String,String>(data.getProperties());
			_errors = new StringBuffer();
		}

		/**
		 * Keeps only the last message: previous errors are dropped before appending.
		 */
		public void setError(String msg) {
			_errors.delete(0, _errors.length());
			_errors.append(msg).append("\n");
		}

		/**
		 * Returns null rather than an empty string when no error is recorded.
		 */
		public String getError() {
			return ( _errors == null || _errors.length() == 0 ) ? null : _errors.toString();
		}

		public String getStringConnection() {
			return _connectString;
		}

		public String getName() {
			return _name;
		}
	}

	/**
	 * A file that does not exist yet counts as modifiable, so the first save can create it.
	 */
	public SQLConnectionList(File databaseFile) {
		_databaseFile = databaseFile;
		_connects = new LinkedHashMap<String,Item>();
		_default = null;

		_canBeModify = !_databaseFile.exists() || _databaseFile.canWrite();
		_timeOut = 0;
	}

	public Item getSQLConnection(String name) {
		return _connects.get(name);
	}

	public Item getDefaultSQLConnection() {
		return _default;
	}

	/**
	 * Relies on the LinkedHashMap to return the first item in insertion order, which is file order
	 * after loading; null when empty.
	 */
	public Item getFirstSQLConnection() {
		if( _connects.size() > 0 ) return _connects.values().iterator().next();
		return null;
	}

	public boolean canBeModify() {
		return _canBeModify;
	}
	
	public int getTimeOut() {
		return _timeOut;
	}
	
	public Collection<Item> getItems() {
		return _connects.values();
	}
	
	/**
	 * Refuses a different item under an existing name; re-adding the same instance is accepted and
	 * leaves the map unchanged.
	 */
	public boolean addItem(Item item) {
		Item prev = _connects.get(item.getName());
		if( prev != null && item != prev ) {
			return false;
		}
		_connects.put(item.getName(),item);
		return true;
	}
	
	/**
	 * Fails only when no item has the old name; if the new name is already used by another item,
	 * that item is overwritten.
	 */
	public boolean replaceItem(Item oldItem, Item newItem) {
		Item prev = _connects.get(oldItem.getName());
		if( prev == null ) return false;
		if( ! oldItem.getName().equals(newItem.getName()) ) {
			_connects.remove(oldItem.getName());
		}
		_connects.put(newItem.getName(),newItem);
		return true;
	}
	

	/**
	 * Removal is by name, so a different item sharing the name is still removed; this is only
	 * logged.
	 */
	public boolean delItem(Item item) {
		Item cur = _connects.remove(item.getName());
		if( cur != null && cur != item ) {
			_LOG.fine("SQLConnectionList::delItem with item not in mapConnect");
		}
		return cur != null;
	}

	/**
	 * A missing or unreadable file is not an error: the list simply stays empty.
	 */
	public void loadDataConnections() throws IOException {
		if( ! _databaseFile.exists() ) {
			_LOG.finer("Don't exist database file : " + _databaseFile);
			return;
		}
		if( ! _databaseFile.canRead() ) {
			_LOG.info("Can't read database file : " + _databaseFile);
			return;
		}

		// The first 32 characters are read separately to choose the format; the file is then
		// reopened so the parser starts from the beginning.
		char starter[] = new char[32];
		{
			Reader inReader = null;
			try {
				inReader = new FileReader( _databaseFile );

				// Lecture du debut du fichier pour detecter le format
				inReader.read(starter);
			}
			finally {
				if( inReader != null ) inReader.close();
			}
		}

		InputStream inStream = null;
		try {
			inStream = new FileInputStream( _databaseFile );
			// Only a file starting exactly with "<?xml" is parsed as XML; anything else, including
			// leading whitespace, is read as the old single-connection format.
			if( new String(starter).startsWith("<?xml") ) {

				loadXML(inStream);
			}
			else {
				// Version precedente -> alors il n'y a qu'une seule connexion.
				SQLConnection readConnect = readOldFileConnection(inStream);
				// The old format holds one connection, stored under the name "default" and made
				// the default item.
				Item dbItem = new Item(readConnect, "default");
				readConnect.setName( dbItem.getName() );
				
				_connects.put(dbItem._name, dbItem);
				_default = dbItem;
			}
		}
		finally {
			if( inStream != null ) inStream.close();
		}

	}

	/**
	 * Saves the file only if at least one connection changed and the file is writable.
	 */
	public void changeBeforeUse(){
		boolean change = false;
		for( Item item : _connects.values() ) {
			SQLConnection sqlConnection = item.getSQLConnection();
			if( sqlConnection.changeBeforeUse() ) {
				item.setDataConnect(sqlConnection);
				change = true;
			}
		}
		if( change && canBeModify() ) {
			writeDatabaseFile();
		}
	}
	
	/**
	 * Rewrites the whole file in XML, even if it was in the old format; write errors are only
	 * logged at fine level.
	 */
	public void writeDatabaseFile() {
		Writer output = null;
		try {
			try {
				output = new BufferedWriter(new FileWriter(_databaseFile));
				saveXML(output);
			}
			finally {
				if (output != null) output.close();
			}
		} 
		catch (IOException e) {
			_LOG.log(Level.FINE, "Exception during write databases definition file", e);
		}
	}

	private void writeOldFileConnection(SQLConnection dbdc, FileWriter writer) throws IOException {

		// Falls back to "\n" when the line.separator property is unset.
		String crlf = System.getProperty("line.separator", "\n");
		for( Map.Entry<String,String> entry : dbdc.getProperties().entrySet() ) {
			String key = entry.getKey();
			writer.write(key);
			writer.write(" = ");
			String value = entry.getValue();

			// Si on sauve le mot de passe il est crypte.
			if( key.equals("db.srv.password")) value = LicenseManager.cryptData(value);
			writer.write(value);
			writer.write(crlf);
		}
	}

	private SQLConnection readOldFileConnection(InputStream inStream) throws IOException {

		SQLConnection.DBType type = null;
		Map<String,String> properties = new HashMap<String,String>();
		// On lit le fichier de definition de connexion
		BufferedReader read = new BufferedReader(new InputStreamReader(inStream));
		String line = null;
		int cptLine = 1;
		while( (line = read.readLine()) != null ) {
			int pos = line.indexOf("=");
			// Each line must be key=value with a non-empty key and at least one character after
			// '='; a blank line or a trailing '=' throws with the line number.
			if( pos < 1 || pos >= line.length()-1 ) {
				throw new IOException("Syntax error at line " + cptLine);
			}
			String key = line.substring(0, pos).trim();
			String value = line.substring(pos+1).trim();

			// Type de base de donnees
			if( key.equals("db.product") ) {
				// Enum valueOf throws IllegalArgumentException for an unknown name rather than
				// returning null, so that exception propagates from here.
				type = SQLConnection.DBType.valueOf(value);
				if( type == null ) {
					throw new IOException("Unknow type value : " + value);
				}
			}

			// Decryptage password.
			if( key.equals("db.srv.password") ) {
				value = LicenseManager.decryptData(value);
				properties.put(key, value);
			} else {
				properties.put(key, value);
			}

			cptLine ++ ;
		}
		read.close();

		// A file without a db.product line is rejected.
		if( type == null ) {
			// Le type de base de donnees n'est pas defini.
			throw new IOException("Undefine type value");
		}

		return new SQLConnection(type, properties);
	}

	/*****************************************************************************************************************************
	 *
	 * Definition du format XML du fichier des connexions.
	 *
	 *****************************************************************************************************************************/


	/** Element XML racine */
	protected static final String XML_ELT_ROOT = "database-select";

	/** Attribut XML de l'element XML racine definissant la connection locale par defaut */
	protected static final String XML_ATT_DEFAULT = "default";

	protected static final String XML_ATT_TIMEOUT = "time-out";

	protected static final String XML_ELT_DB = "database";
	protected static final String XML_ELT_DB_PROPERTY = "property";

	protected static final String XML_ATT_NAME = "name";
	protected static final String XML_ATT_TYPE = "type";
	protected static final String XML_ATT_CONNECT = "connect";

	protected static final String XML_ATT_VALUE = "value";

	/**
	 * The default and time-out attributes are written only when set, so a time-out of 0 or less is
	 * omitted and reads back as 0.
	 */
	public void saveXML(Appendable output) throws IOException {
		output.append("<?xml version=\"1.0\" ?>\n");
		output.append("<").append(XML_ELT_ROOT).append(" version=\"1.0\"");
		if( _default != null ) {
			output.append(" ").append(XML_ATT_DEFAULT).append("=\"");
			Util.appendForXml(output, _default._name).append("\"");
		}
		if( _timeOut > 0 ) {
			output.append(" ").append(XML_ATT_TIMEOUT).append("=\"");
			Util.appendForXml(output, Integer.toString(_timeOut)).append("\"");
		}
		output.append(">\n");
		for( Item item : _connects.values() ) {
			output.append("  <").append(XML_ELT_DB);
			output.append(" ").append(XML_ATT_NAME).append("=\"");
			Util.appendForXml(output, item._name).append("\"");
			output.append(" ").append(XML_ATT_TYPE).append("=\"");
			Util.appendForXml(output, item._type.toString()).append("\"");
			output.append(" ").append(XML_ATT_CONNECT).append("=\"");
			Util.appendForXml(output, item._connectString).append("\"");
			output.append(">\n");
			for( Map.Entry<String,String> prop : item._properties.entrySet() ) {
				output.append("    <").append(XML_ELT_DB_PROPERTY);
				String key = prop.getKey();
				String value =  prop.getValue();
				// Si on sauve le mot de passe il est crypte.

				if( key.equals("db.srv.password")) value = LicenseManager.cryptData(value);

				output.append(" ").append(XML_ATT_NAME).append("=\"");
				Util.appendForXml(output, key).append("\"");
				output.append(" ").append(XML_ATT_VALUE).append("=\"");
				Util.appendForXml(output, value).append("\"");
				output.append("/>\n");
			}
			output.append("  </").append(XML_ELT_DB).append(">\n");
		}
		output.append("</").append(XML_ELT_ROOT).append(">\n");
	}

	public void loadXML(InputStream inStream) throws IOException {

		// SAX handler that fills the enclosing list directly; the default name can only be
		// resolved at the root's end tag, after all databases are known.
		class ConfigHandler extends DefaultHandler {
			protected Item _currentItem = null;
			protected String _defaultName = null;

			Locator _locator;
			public Locator getLocator() {
				return _locator;
			}

			@Override
			public void setDocumentLocator(Locator locator) {
				_locator = locator;
				super.setDocumentLocator(locator);
			}

			private String getValAttribute(Attributes attrs, String name, String entity) throws SAXException {
				return getValAttribute(attrs, name, entity, false);
			}
			private String getValAttribute(Attributes attrs, String name, String entity, boolean optionnal) throws SAXException {
				int idx = attrs.getIndex(name);
				if( idx == -1 ) {
					if( optionnal ) {
						return null;
					}
					throw new SAXException("No attribute '"+name+"' for element '"+entity+"' !");
				}
				return attrs.getValue(idx);
			}

			@Override
			public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
					throws SAXException {
				if(attrs==null) return;

				String eltName = ( "".equals(sName) ? qName : sName);
				// Element names are matched case-insensitively.
				if( eltName.equalsIgnoreCase(XML_ELT_DB) ) {

					String name = getValAttribute(attrs, XML_ATT_NAME, XML_ELT_DB);
					String type = getValAttribute(attrs, XML_ATT_TYPE, XML_ELT_DB);
					// As in the old format, an unknown type makes valueOf throw, so the null check
					// is never reached.
					SQLConnection.DBType dbType = SQLConnection.DBType.valueOf(type);
					if( dbType == null ) {
						throw new SAXException("Unknow type value '"+type+"' for element '"+XML_ELT_DB+"' !");
					}
					String connect = getValAttribute(attrs, XML_ATT_CONNECT, XML_ELT_DB);

					// Nouvelle connexion a ajouter la fin.
					_currentItem = new Item(name,dbType,connect);
				}
				else if( eltName.equalsIgnoreCase(XML_ELT_DB_PROPERTY) ) {
					String key = getValAttribute(attrs, XML_ATT_NAME, XML_ELT_DB_PROPERTY);
					String value = getValAttribute(attrs, XML_ATT_VALUE, XML_ELT_DB_PROPERTY);

					// Decryptage password.
					if( key.equals("db.srv.password") ) {
						value = LicenseManager.decryptData(value);							}
					// Properties outside any database element are ignored.
					if( _currentItem != null ) {
						_currentItem._properties.put(key, value);
					}
				}
				else if( eltName.equalsIgnoreCase(XML_ELT_ROOT) ) {
					_defaultName = getValAttribute(attrs, XML_ATT_DEFAULT, XML_ELT_ROOT,true);
					String to = getValAttribute(attrs, XML_ATT_TIMEOUT, XML_ELT_ROOT,true);
					if( to != null ) {
						try {
							_timeOut = Integer.parseInt(to);
						}
						catch(NumberFormatException e) {
							throw new SAXException("Attribute '"+XML_ATT_TIMEOUT+"' is not an integer !");
						}
					}
				}
			}

			@Override
			public void endElement(String uri, String sName, String qName) throws SAXException {
				String eltName = "".equals(sName) ? qName : sName;
				if( eltName.equalsIgnoreCase(XML_ELT_DB) ) {
					// The item is registered at its end tag; a duplicate name replaces the earlier
					// item while keeping its original position.
					_connects.put(_currentItem._name,_currentItem);
					_currentItem = null;
				}
				else if( eltName.equalsIgnoreCase(XML_ELT_ROOT) ) {
					if( _defaultName != null ) {
						// An unknown default name leaves _default null.
						_default = _connects.get(_defaultName);
					}
				}
			}
		} // class ConfigHandler

		ConfigHandler handler = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// Pas de resolution d'entites externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			handler = new ConfigHandler();

			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse( inStream, handler );
		}
		catch(IOException e) {
			throw e;
		}
		catch(Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SAX Parser Exception\n");
			if( handler != null ) {
				Locator loc = handler.getLocator();
				if( loc != null ) {
					sb.append("in [line = ");
					sb.append(loc.getLineNumber());
					sb.append("] [col = ");
					sb.append(loc.getColumnNumber());
					sb.append("]\n");
				}
			}
			sb.append(e.getMessage());
			throw new IOException(sb.toString(),e);
		}
	}



}
