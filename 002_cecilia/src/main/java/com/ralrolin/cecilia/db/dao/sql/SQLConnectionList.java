/*
 * Keeps an ordered list of named database connection entries backed by one configuration file,
 * which may be a legacy key = value file describing a single connection or an XML file describing
 * several. loadDataConnections reads the first characters of the file to choose between the two
 * readers. The XML reader fills the shared _connects map, _default and _timeOut through a SAX
 * handler, while the legacy reader stores one entry named "default". Entries are edited with
 * addItem, replaceItem and delItem, and writeDatabaseFile saves the whole list as XML through
 * saveXML. The password property is passed through LicenseManager on every read and write.
 */
package com.ralrolin.cecilia.db.dao.sql;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigManager.TypeVersion;
import com.ralrolin.cecilia.core.ConfigProperty;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.dbgui.LicenseManager;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection.DBType;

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
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <b>Manage entries into a database configuration file (usually database.ini).</b> File origin is old, and
 * it's new XML replacement.
 */
public class SQLConnectionList
{
    /** Logger */
    private static Logger _LOG = Logger.getLogger(SQLConnectionList.class.getPackage().getName());

    /** Property name for quick launch */
    public final static String PROP_DB_QUICKLAUNCH = "cecilia.db.QuickLaunch";
    /** Name of the default data connection to use */
    public final static String PROP_DB_DEFAULTDB = "cecilia.db.DefaultDB";
    /** Name of the default data connection file */
    public final static String PROP_DEF_DB_DATAFILE = "./database.ini";
    /** Name of the data connection file */
    public final static String PROP_DB_DATAFILE = "cecilia.db.Datafile";

    /**
     * Property defining a list of database types.
     * When no database.ini existence, define typelist of SQLConnection to offer.
     * When database.ini existance and missing a database type, define typelist of SQLConnection missing.
     */
    public final static String PROP_DB_DBLIST = "cecilia.db.ListDBType";

    /**
     * Default value for PROP_DB_DBLIST.
     */
    public static final String PROP_DEF_DB_DBLIST = "H2,Oracle,Postgres";

    /**
     * File that is read and rewritten; it does not have to exist when the list is built.
     */
    File _databaseFile;
    /**
     * Becomes false only when the file already exists and is not writable; changeBeforeUse checks
     * it before rewriting the file.
     */
    boolean _canBeModify;
    /**
     * LinkedHashMap keyed by item name, so getFirstSQLConnection and saveXML follow the order in
     * which entries were first inserted or read from the file.
     */
    Map<String, Item> _connects;
    /**
     * Entry named by the XML default attribute, or the single legacy entry; stays null when
     * neither applies.
     */
    Item _default;
    /**
     * Time-out read from the XML root; 0 means unset, and saveXML then leaves the attribute out.
     */
    int _timeOut;

    /**
     * XML root element
     */
    protected static final String XML_ELT_ROOT = "database-select";

    /**
     * XML root element 'default' attribute
     */
    protected static final String XML_ATT_DEFAULT = "default";
    /**
     * XML root element 'time-out' attribute
     */
    protected static final String XML_ATT_TIMEOUT = "time-out";

    /**
     * XML element for database.
     */
    protected static final String XML_ELT_DB = "database";

    /**
     * XML database attribute for property.
     */
    protected static final String XML_ELT_DB_PROPERTY = "property";

    /**
     * XML attribute for name.
     */
    protected static final String XML_ATT_NAME = "name";

    /**
     * XML database attribute for type.
     */
    protected static final String XML_ATT_TYPE = "type";

    /**
     * XML database attribute for connect string.
     */
    protected static final String XML_ATT_CONNECT = "connect";

    /**
     * XML attribute for value.
     */
    protected static final String XML_ATT_VALUE = "value";

    /**
     * <b>Define specific element of for managing single connection type in references</b>
     */
    public static class Item
    {
        String _name;
        DBType _type;
        String _connectString;
        Map<String, String> _properties;
        /**
         * Stays null for items built from XML until getSQLConnection creates it.
         */
        SQLConnection _dataConnect;
        /**
         * Holds only the last message, because setError empties the buffer before appending.
         */
        StringBuffer _errors;

        /**
         * The properties are copied into a new HashMap, so later changes to the item's map do not
         * reach the connection's own map.
         */
        public Item(SQLConnection data, String name)
        {
            _name = name;
            _dataConnect = data;
            _type = data.getType();
            _connectString = data.getConnectionUrl();
            _properties = new HashMap<String, String>(data.getProperties());
            _errors = new StringBuffer();
        }

        /**
         * Used by the XML loader; the map starts empty and is filled by the property elements that
         * follow the database element.
         */
        Item(String name, DBType type, String connectString)
        {
            _name = name;
            _dataConnect = null;
            _type = type;
            _connectString = connectString;
            _properties = new HashMap<String, String>();
            _errors = new StringBuffer();
        }

        /**
         * Runs three checks in order and stops at the first failure, which is logged at info level
         * and returns false: a demo version accepts only H2, the JDBC driver class must load by
         * name, and Access or ODBC is refused on an x64 JVM.
         */
        public boolean verifyCompatibility()
        {
            if (ConfigManager.getVersion() == TypeVersion.DEMO && _type != DBType.H2)
            {
                _LOG.info("Demonstration only with H2 database");
                return false;
            }

            // JDBC test
            try
            {
                // Any exception thrown here counts as an incompatible driver, not only a missing
                // class.
                Class.forName(_type.getDriver());
            }
            catch (Exception exp)
            {
                _LOG.info("Error during load JDBC driver for database: " + this._name);
                return false;
            }

            // Some test for 64 bits
            if ((this._type == DBType.Access || this._type == DBType.ODBC) && ConfigProperty.getJVMArch().equals("x64"))
            {
                _LOG.info("Error compatibility 64 bits for database: " + this._name);
                return false;
            }

            return true;
        }

        /**
         * Creates the connection on first use from _type and _properties only; the stored connect
         * string is not passed to it.
         */
        public SQLConnection getSQLConnection()
        {
            if (_dataConnect == null)
            {
                _dataConnect = new SQLConnection(_type, _properties);
            }
            // The name is set again on every call, so the returned connection always carries the
            // item's current name.
            _dataConnect.setName(_name);

            return _dataConnect;
        }

        /**
         * Refreshes type, URL and a copy of the properties from the given connection and clears
         * any earlier error.
         */
        public void setDataConnect(SQLConnection data)
        {
            _dataConnect = data;
            _type = data.getType();
            _connectString = data.getConnectionUrl();
            _properties = new HashMap<String, String>(data.getProperties());
            _errors = new StringBuffer();
        }

        public void setError(String msg)
        {
            _errors.delete(0, _errors.length());
            _errors.append(msg).append("\n");
        }

        /**
         * Returns null both when there is no buffer and when it is empty, so callers only need to
         * test for null.
         */
        public String getError()
        {
            if (_errors == null) return (null);
            else
            if (_errors.length() == 0) return (null);

            return _errors.toString();
        }

        public String getStringConnection()
        {
            return _connectString;
        }

        public String getName()
        {
            return _name;
        }

    }

    /**
     * Constructor from filename
     *
     * @param dbFile Database definition file
     */
    public SQLConnectionList(File dbFile)
    {
        _databaseFile = dbFile;
        _connects = new LinkedHashMap<String, Item>();
        _default = null;
        _canBeModify = true;
        // A missing file counts as modifiable; only an existing file is asked whether it can be
        // written.
        if (_databaseFile.exists()) _canBeModify = _databaseFile.canWrite();

        _timeOut = 0;
    }

    /**
     * Return connection item for a name.
     *
     * @param name connection name
     * @return connection item, or null if unknown
     */
    public Item getSQLConnection(String name)
    {
        return _connects.get(name);
    }

    public Item getDefaultSQLConnection()
    {
        return _default;
    }

    public Item getFirstSQLConnection()
    {
        // Returns the earliest inserted entry, which for an XML load is the first database element
        // in the file.
        if (_connects.size() > 0) return _connects.values().iterator().next();

        return null;
    }

    public boolean canBeModify()
    {
        return _canBeModify;
    }

    public int getTimeOut()
    {
        return _timeOut;
    }

    public Collection<Item> getItems()
    {
        // Returns the live values view of the map, so removals through it also change the list.
        return _connects.values();
    }

    /**
     * Names are unique keys: adding the very same instance again succeeds, while a different item
     * whose name is already taken is refused. For example, adding a second item named "prod"
     * returns false and keeps the first one.
     */
    public boolean addItem(Item item)
    {
        Item prev = _connects.get(item.getName());
        if (prev != null)
        {
            if (item == prev) _connects.put(item.getName(), item);
            else
            {
                return false;
            }
        }
        else
        {
            _connects.put(item.getName(), item);
        }

        return true;
    }

    /**
     * Finds the old entry by name only. When the name changes, the old key is removed and the new
     * item goes to the end of the order; with an unchanged name it keeps its position. A new name
     * that already belongs to another entry overwrites that entry.
     */
    public boolean replaceItem(Item oldItem, Item newItem)
    {
        Item prev = _connects.get(oldItem.getName());
        if (prev == null) return false;

        if (!oldItem.getName().equals(newItem.getName()))
        {
            _connects.remove(oldItem.getName());
        }
        _connects.put(newItem.getName(), newItem);

        return true;
    }

    public boolean delItem(Item item)
    {
        // Removes whatever entry holds the item's name, even another instance, and returns true
        // whenever something was removed.
        Item cur = _connects.remove(item.getName());

        if (cur != null && cur != item)
        {
            _LOG.fine("SQLConnectionList::delItem with item not in mapConnect");
        }

        return (cur != null);
    }

    /**
     * A missing or unreadable file leaves the list unchanged and returns without error. Entries
     * are added to the existing map without clearing it, so loading twice merges the results, with
     * later entries overwriting earlier ones that share a name.
     */
    public void loadDataConnections() throws IOException
    {
        if (!_databaseFile.exists())
        {
            _LOG.finer("Don't exist database file : " + _databaseFile);
            return;
        }

        if (!_databaseFile.canRead())
        {
            _LOG.info("Can't read database file : " + _databaseFile);
            return;
        }

        // verify first char for XML or database
        char[] starter = new char[32];
        Reader inReader = null;
        try
        {
            inReader = new FileReader(_databaseFile);
            inReader.read(starter);
        }
        finally
        {
            if (inReader != null) inReader.close();
        }

        // loading database description
        InputStream inStream = null;
        try
        {
            // A new stream is opened because the reader above has already consumed the first
            // characters.
            inStream = new FileInputStream(_databaseFile);

            // The declaration must begin at the very first character; leading whitespace sends the
            // file to the legacy reader.
            if (new String(starter).startsWith("<?xml"))
            {
                loadXML(inStream);
            }
            else
            {
                // read first style, but don't talk of OCI (TNS)
                SQLConnection readConnect = readOldFileConnection(inStream);
                // A legacy file describes one connection, which is stored under the fixed name
                // "default" and becomes the default.
                Item dbItem = new Item(readConnect, "default");
                readConnect.setName(dbItem.getName());

                _connects.put(dbItem._name, dbItem);
                _default = dbItem;
            }
        }
        finally
        {
            if (inStream != null) inStream.close();
        }
    }

    /**
     * Asks each item's connection, creating it if needed, whether it changed. Changed items are
     * refreshed from their connection, and the file is rewritten once at the end, only if
     * something changed and the file is writable.
     */
    public void changeBeforeUse()
    {
        boolean change = false;
        for (Item item : _connects.values())
        {
            SQLConnection sqlConnection = item.getSQLConnection();
            if (sqlConnection.changeBeforeUse())
            {
                item.setDataConnect(sqlConnection);
                change = true;
            }
        }

        if (change)
        {
            if (this.canBeModify()) writeDatabaseFile();
        }
    }

    /**
     * Write database definition file.
     */
    public void writeDatabaseFile()
    {
        // write database description
        Writer output = null;
        try
        {
            try
            {
                // Opening the FileWriter truncates the file before saveXML runs; the buffered
                // output is flushed by close in the finally block.
                output = new BufferedWriter(new FileWriter(_databaseFile));
                saveXML(output);
            }
            finally
            {
                if (output != null) output.close();
            }
        }
        catch (IOException ioExp)
        {
            // Write failures do not reach the caller; they are logged as a warning.
            _LOG.log(Level.WARNING, "Exception during write databases definition file", ioExp);
        }
    }

    /**
     * Write old database file style.
     *
     * @param dbdc      SQL connection
     * @param writer    file (with write only)
     * @throws IOException
     */
    private void writeOldFileConnection(SQLConnection dbdc, FileWriter writer) throws IOException
    {
        // Lines end with the platform separator, with "\n" when the property is absent.
        String crlf = System.getProperty("line.separator", "\n");
        // Write database
        for (Entry<String, String> entry : dbdc.getProperties().entrySet())
        {
            String key = entry.getKey();
            writer.write(key);
            writer.write(" = ");

            String value = entry.getValue();
            // The password is encrypted so that readOldFileConnection, which decrypts this key,
            // gets back the plain value.
            if (key.equals("db.srv.password")) value = LicenseManager.cryptData(value);

            writer.write(value);
            writer.write(crlf);

        }
    }

    /**
     * <p>Read old database file style.</p>
     * <pre>
     * ...
     * db.product = MySQL
     * db.srv.name = srv_name
     * db.srv.port = 127.0.0.1
     * db.srv.user = user
     * db.srv.password =  password
     * db.predefinedDBName = my_db
     * db.connectedDBName = my_db
     * ...
     * </pre>
     *
     * @param inStream Old database configuration file for definition only ONE database.
     * @return SQL connection read from the file
     * @throws IOException error during read file
     */
    private SQLConnection readOldFileConnection(InputStream inStream) throws IOException
    {
        // Stays null until a db.product line names a known type; the last such line wins.
        DBType type = null;
        Map<String, String> properties = new HashMap<String, String>();

        BufferedReader read = new BufferedReader(new InputStreamReader(inStream));

        String line = null;
        int cptLine = 1;
        while ((line = read.readLine()) != null)
        {
            // key is beffore 1st '=' equal sign
            int pos = line.indexOf("=");
            // Rejects lines with no '=' (pos -1), with '=' first, or with '=' last. For example
            // "a=" has pos 1 and length 2, so it fails, while "a=b" passes. A blank line also
            // fails, but "a= " passes and gives an empty value after trim.
            if (pos < 1 || pos >= line.length() - 1)
            {
                // No character before '=' equal sign or no character after '='
                throw new IOException("Syntax error at line " + cptLine);
            }

            String key = line.substring(0, pos).trim();
            String value = line.substring(pos + 1).trim();

            if (key.equals("db.product"))
            {
                try
                {
                    // The value must match an enum constant name exactly, case included.
                    type = DBType.valueOf(value);
                }
                catch (IllegalArgumentException e)
                {
                    type = null;
                }
                if (type == null)
                {
                    // Unknow type value
                    throw new IOException("Unknow type value : " + value);
                }
            }
            if (key.equals("db.srv.password"))
            {
                // The password is stored decrypted, so the properties always hold the plain value.
                value = LicenseManager.decryptData(value);
                properties.put(key, value);
            }
            else
            {
                properties.put(key, value);
            }

            cptLine++;
        }

        // Closing the reader also closes inStream; the caller closes it again, which has no effect
        // on an already closed stream.
        read.close();

        // A file without a db.product line fails only after all its lines have been read.
        if (type == null)
        {
            throw new IOException("Undefine type value");
        }

        return new SQLConnection(type, properties);
    }

    /**
     * Save all data connections in XML format to output
     *
     * @param output to write to
     * @throws IOException if something failed during writing
     */
    public void saveXML(Appendable output) throws IOException
    {
        output.append("<?xml version=\"1.0\" ?>\n");
        output.append("<database-select version=\"1.0\"");
        if (_default != null)
        {
            output.append(" default=\"");
            Util.appendForXml(output, _default._name).append("\"");
        }
        // A zero or negative time-out is left out, so reading the file back leaves _timeOut at its
        // current value.
        if (_timeOut > 0)
        {
            output.append(" time-out=\"");
            Util.appendForXml(output, Integer.toString(_timeOut)).append("\"");
        }
        output.append(">\n");
        for (Item item : _connects.values())
        {
            output.append("  <database");
            output.append(" name=\"");
            Util.appendForXml(output, item._name).append("\"");
            output.append(" type=\"");
            Util.appendForXml(output, item._type.toString()).append("\"");
            output.append(" connect=\"");
            Util.appendForXml(output, item._connectString).append("\"");
            output.append(">\n");
            for (Entry<String, String> prop : item._properties.entrySet())
            {
                output.append("    <property");
                String key = prop.getKey();
                String value = prop.getValue();
                if (key.equals("db.srv.password")) value = LicenseManager.cryptData(value);
                output.append(" name=\"");
                Util.appendForXml(output, key).append("\"");
                output.append(" value=\"");
                Util.appendForXml(output, value).append("\"");
                output.append("/>\n");
            }
            output.append("  </database>\n");
        }
        output.append("</database-select>\n");
    }

    public void loadXML(InputStream inStream) throws IOException
    {
        // Keeps the database element being read between its start and end events, attaches
        // property elements to it, and resolves the default name once the root element closes.
        class ConfigHandler extends DefaultHandler
        {
            Item _currentItem;
            String _defaultName;
            /**
             * Supplied by the parser before parsing starts; loadXML uses it after a failure to
             * report where parsing stopped.
             */
            Locator _locator;

            public ConfigHandler()
            {
                _currentItem = null;
                _defaultName = null;
            }

            public Locator getLocator()
            {
                return _locator;
            }

            /* (non-Javadoc)
             * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
             */
            @Override
            public void setDocumentLocator(Locator locator)
            {
                _locator = locator;
                super.setDocumentLocator(locator);
            }

            private String getValAttribute(Attributes attrs, String name, String entity) throws SAXException
            {
                return getValAttribute(attrs, name, entity, false);
            }

            /**
             * A missing optional attribute gives null. A missing required one throws SAXException,
             * which loadXML turns into an IOException carrying the position.
             */
            private String getValAttribute(Attributes attrs, String name, String entity, boolean optionnal) throws SAXException
            {
                int idx = attrs.getIndex(name);
                if (idx == -1)
                {
                    if (optionnal) return null;

                    // No attribute '%s' for element '%s' !
                    throw new SAXException("No attribute '" + name + "' for element '" + entity + "' !");
                }

                return attrs.getValue(idx);
            }

            /* (non-Javadoc)
             * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
             */
            @Override
            public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
            {
                if (attrs == null) return;

                // Falls back to qName when the local name is empty, as with a parser that is not
                // namespace aware; element names are then matched without regard to case.
                String eltName = ("".equals(sName)) ? qName : sName;

                if (eltName.equalsIgnoreCase(XML_ELT_DB))
                {
                    String name = getValAttribute(attrs, XML_ATT_NAME, XML_ELT_DB);

                    String type = getValAttribute(attrs, XML_ATT_TYPE, XML_ELT_DB);
                    // An unknown type name makes valueOf throw IllegalArgumentException, which
                    // loadXML's general catch turns into an IOException.
                    DBType dbType = DBType.valueOf(type);
                    if (dbType == null)
                    {
                        // Unknow type value %s for element '%s' !
                        throw new SAXException("Unknow type value '" + type + "' for element '" + XML_ELT_DB + "' !");
                    }
                    String connect = getValAttribute(attrs, XML_ATT_CONNECT, XML_ELT_DB);
                    // The item is only put into the map when its end tag is read.
                    _currentItem = new Item(name, dbType, connect);
                }
                else if (eltName.equalsIgnoreCase(XML_ELT_DB_PROPERTY))
                {
                    String key = getValAttribute(attrs, XML_ATT_NAME, XML_ELT_DB_PROPERTY);
                    String value = getValAttribute(attrs, XML_ATT_VALUE, XML_ELT_DB_PROPERTY);
                    if (key.equals("db.srv.password")) value = LicenseManager.decryptData(value);
                    // A property outside any database element is read and decoded, then dropped.
                    if (_currentItem != null)_currentItem._properties.put(key, value);
                }
                else if (eltName.equalsIgnoreCase(XML_ELT_ROOT))
                {
                    // The default name is only kept here, because the database elements it refers
                    // to are read later.
                    _defaultName = getValAttribute(attrs, XML_ATT_DEFAULT, XML_ELT_ROOT, true);

                    String to = getValAttribute(attrs, XML_ATT_TIMEOUT, XML_ELT_ROOT, true);
                    if (to != null)
                    {
                        try
                        {
                            // For example time-out="30" gives 30, while time-out="abc" stops
                            // parsing with a SAXException.
                            _timeOut = Integer.parseInt(to);
                        }
                        catch (NumberFormatException e)
                        {
                            // Attribute '%s' is not an integer !
                            throw new SAXException("Attribute '" + XML_ATT_TIMEOUT + "' is not an integer !");
                        }
                    }
                }
            }

            /* (non-Javadoc)
             * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
             */
            @Override
            public void endElement(String uri, String sName, String qName) throws SAXException
            {
                String eltName = ("".equals(sName)) ? qName : sName;

                if (eltName.equalsIgnoreCase(XML_ELT_DB))
                {
                    // A later database element with the same name replaces the earlier item but
                    // keeps its place in the order.
                    _connects.put(_currentItem._name, _currentItem);
                    _currentItem = null;
                }
                else
                if (eltName.equalsIgnoreCase(XML_ELT_ROOT))
                {
                    if (_defaultName != null)
                    {
                        // Resolved after all databases are read; a name with no matching entry
                        // sets _default to null, and a root without the attribute leaves _default
                        // unchanged.
                        _default = _connects.get(_defaultName);
                    }
                }
            }
        }

        ConfigHandler handler = null;
        try
        {
            // Use the default (non-validating) parser, without external entities
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // These settings turn off external entities and external DTD loading. A parser that
            // does not recognise one of them throws from setFeature, and loadXML then reports it
            // as an IOException.
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            handler = new ConfigHandler();

            // Parse the input
            SAXParser parseur = fabrique.newSAXParser();
            parseur.parse(inStream, handler);
        }
        catch (IOException invoExp)
        {
            // I/O errors are rethrown unchanged. Every other failure is wrapped below, and entries
            // stored before the failure stay in _connects.
            throw invoExp;
        }
        catch (Exception e)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SAX Parser Exception\n");
            // log position of error if known
            if (handler != null)
            {
                // The locator points to where the parser was when it stopped, so the reported line
                // and column locate the bad element.
                Locator loc = handler.getLocator();
                if (loc != null)
                {
                    sb.append("in [line = ");
                    sb.append(loc.getLineNumber());
                    sb.append("] [col = ");
                    sb.append(loc.getColumnNumber());
                    sb.append("]\n");
                }
            }
            sb.append(e.getMessage());
            throw new IOException(sb.toString(), e);
        }
    }
}
