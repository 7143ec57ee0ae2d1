/*
 * Builds and opens a JDBC connection for one of several database products, driven by a string
 * property map. The constructor copies that map and picks a driver class name. It derives a
 * connect URL through createDefaultConnectString, then writes the type, driver and URL back into
 * its copy. createConnection loads the driver class, logs the driver jar's manifest version, and
 * then opens the connection. Before opening an H2 file ending in ".h2.db", it first runs
 * changeBeforeUse, which exports that file to SQL with the 1.x jar in a child JVM and replays the
 * SQL with the 2.x jar into a ".mv.db" file. getConnection never opens anything; it only logs
 * problems and returns whatever connection is held.
 */
package com.ralrolin.cecilia.db.dao.sql;

import com.ralrolin.cecilia.lib.util.io.LogOutputStream;
import com.ralrolin.cecilia.lib.util.io.ProcessLauncher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Support de connection MySQL Oracle ODBC auto
 *
 */
public class SQLConnection {

    /**
     * One logger, named after the package, is shared by every instance and by the static helpers.
     */
    private static Logger _LOG
            = Logger.getLogger(SQLConnection.class.getPackage().getName());

    /**
     * TYPE, DRIVER and CONNECT are overwritten by the constructor with its own values, so values
     * for these keys supplied by the caller do not survive construction.
     */
    public static final String TYPE = "db.product";
    public static final String NAME = "db.name";
    public static final String DRIVER = "db.driver";

    /**
     * CONNECT_SET, when present, wins over every per-type rule. CONNECT_DIRECT set to "true" makes
     * the three server types use CONNECT verbatim instead of assembling a URL.
     */
    public static final String CONNECT_SET = "db.connect.set";
    public static final String CONNECT = "db.connect";
    public static final String CONNECT_DIRECT = "db.connect.direct";

    /**
     * Each of these keys is read only by the case for its own type, in createDefaultConnectString
     * or getAbstract.
     */
    public static final String TEXT_DIR = "db.text.dir";
    public static final String ACCESS_FILE = "db.access.file";
    public static final String SQLITE_FILE = "db.sqlite.file";
    public static final String H2_FILE = "db.h2.file";
    public static final String ODBC_DATA = "db.odbc.data";

    /**
     * Host, port and name assemble the server URLs. User and password are copied into _login and
     * _passwd for the server types.
     */
    public static final String SRV_HOST = "db.srv.host";
    public static final String SRV_PORT = "db.srv.port";
    public static final String SRV_NAME = "db.srv.name";
    public static final String SRV_USER = "db.srv.user";
    public static final String SRV_PASSWD = "db.srv.password";

    public static final String IDENTIFY = "db.identify";

    /**
     * Set once in the constructor; every switch in the class branches on it.
     */
    private DBType _type;
    /**
     * Stays null until createConnection succeeds. createConnection replaces it when it finds the
     * connection closed.
     */
    private Connection _connection;

    /**
     * Correspond à un type de Base de données Exemple Oracle MySQL Access
     */
    public enum DBType {

        /**
         * Oracle, MySQL and Postgres share the key "server". The constructor sets _driver from its
         * own literals rather than getDriver, so a driver change here must also be made there.
         */
        Access("access", "sun.jdbc.odbc.JdbcOdbcDriver"),
        ODBC("ODBC", "sun.jdbc.odbc.JdbcOdbcDriver"),
        Oracle("server", "oracle.jdbc.driver.OracleDriver"),
        MySQL("server", "com.mysql.jdbc.Driver"),
        Sqlite("sqlite", "org.sqlite.JDBC"),
        H2("h2", "org.h2.Driver"),
        Postgres("server", "org.postgresql.Driver");

        DBType(String uri, String driver) {
            _key = uri;
            _driver = driver;
        }

        public String getKey() {
            return _key;
        }

        public String getDriver() {
            return _driver;
        }
        String _key;
        String _driver;
    };

    /**
     * For the file and ODBC types, login and password stay as empty strings, and these are what
     * DriverManager receives.
     */
    private String _driver = "";
    private String _connectString = "";
    private String _login = "";
    private String _passwd = "";
    private Map<String, String> _properties = null;

    private String createDefaultConnectString() {

        String connect = _properties.get(CONNECT_SET);
        if (connect != null) {
            return connect;
        }

        switch (_type) {
            case Access: {
                //jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=c:\\essai.mdb
                String path = _properties.get(ACCESS_FILE);
                return "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + path;
            }
            case ODBC: {
                String name = _properties.get(ODBC_DATA);
                return "jdbc:odbc:" + name;
            }
            case Oracle: {
                String direct = _properties.get(CONNECT_DIRECT);
                // In direct mode the stored CONNECT value is returned as is, and it is null when
                // that key is absent.
                if ((direct != null) && direct.equalsIgnoreCase("true")) {
                    return _properties.get(CONNECT);
                }
                String host = _properties.get(SRV_HOST);
                String port = _properties.get(SRV_PORT);
                String name = _properties.get(SRV_NAME);

                return "jdbc:oracle:thin:@" + host + ":" + port + "/" + name;

            }
            case Postgres: {

                String direct = _properties.get(CONNECT_DIRECT);
                if ((direct != null) && direct.equalsIgnoreCase("true")) {
                    return _properties.get(CONNECT);
                }

                String host = _properties.get(SRV_HOST);
                String port = _properties.get(SRV_PORT);
                String name = _properties.get(SRV_NAME);

                return "jdbc:postgresql://" + host + ":" + port + "/" + name;

            }
            case MySQL: {
                String direct = _properties.get(CONNECT_DIRECT);
                if ((direct != null) && direct.equalsIgnoreCase("true")) {
                    return _properties.get(CONNECT);
                }
                String host = _properties.get(SRV_HOST);
                String port = _properties.get(SRV_PORT);
                String name = _properties.get(SRV_NAME);
                String login = _properties.get(SRV_USER);
                // The user goes into the URL and the password parameter is left empty. The
                // password still reaches the driver as the third argument of
                // DriverManager.getConnection.
                return "jdbc:mysql://" + host + ":" + port + "/" + name + "?user=" + login + "&password=";
            }
            case H2: {
                String path = _properties.get(H2_FILE);

                // The H2 URL names the database without its storage suffix. The suffix test
                // ignores case, and the cut keeps the case of the rest. Example: "/data/App.MV.DB"
                // becomes "jdbc:h2:file:/data/App;IFEXISTS=TRUE".
                if (path.toLowerCase().endsWith(".mv.db")) {
                    path = (path.substring(0, path.length() - ".mv.db".length()));
                } else if (path.toLowerCase().endsWith(".h2.db")) {
                    path = path.substring(0, path.length() - ".h2.db".length());
                }

                return "jdbc:h2:file:" + path + ";IFEXISTS=TRUE";
            }
            // Sqlite has no case here, so its URL comes only from CONNECT_SET; otherwise it is
            // null.
            default:
                return null;
        }
    }

    /**
     * Matches by URL prefix and returns null for null, blank or unrecognised input, which includes
     * sqlite URLs. The Access test must stay before the generic "jdbc:odbc" test, because Access
     * URLs also start with that prefix.
     */
    public static DBType findDBType(String connect) {
        if (connect == null) {
            return null;
        }

        if (connect.trim().length() == 0) {
            return null;
        }
        if (connect.startsWith("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}")) {
            return DBType.Access;
        }

        if (connect.startsWith("jdbc:odbc")) {
            return DBType.ODBC;
        }

        if (connect.startsWith("jdbc:h2:file")) {
            return DBType.H2;
        }

        if (connect.startsWith("jdbc:oracle")) {
            return DBType.Oracle;
        }

        if (connect.startsWith("jdbc:postgresql")) {
            return DBType.Postgres;
        }

        if (connect.startsWith("jdbc:mysql")) {
            return DBType.MySQL;
        }
        return null;
    }

    /**
     * The incoming map is copied, so later changes by the caller do not reach this object.
     */
    public SQLConnection(DBType type, Map<String, String> properties) {
        this._properties = new HashMap<String, String>(properties);
        _type = type;

        switch (_type) {
            case Access:

                _driver = "sun.jdbc.odbc.JdbcOdbcDriver";
                _connectString = createDefaultConnectString();

                break;

            case H2:

                _driver = "org.h2.Driver";
                _connectString = createDefaultConnectString();

                break;

            case ODBC:

                _driver = "sun.jdbc.odbc.JdbcOdbcDriver";
                _connectString = createDefaultConnectString();

                break;

            case Oracle: {
                _driver = "oracle.jdbc.driver.OracleDriver";
                _connectString = createDefaultConnectString();
                // The order of login and URL does not matter: createDefaultConnectString reads the
                // map directly, not these fields.
                _login = _properties.get(SRV_USER);
                _passwd = _properties.get(SRV_PASSWD);

                break;
            }

            case Postgres: {
                _driver = "org.postgresql.Driver";
                _connectString = createDefaultConnectString();
                _login = _properties.get(SRV_USER);
                _passwd = _properties.get(SRV_PASSWD);

                break;
            }

            case MySQL:
                _login = _properties.get(SRV_USER);
                _passwd = _properties.get(SRV_PASSWD);
                _driver = "com.mysql.jdbc.Driver";
                _connectString = createDefaultConnectString();
                break;

            case Sqlite:

                _driver = "org.sqlite.JDBC";
                _connectString = createDefaultConnectString();
                break;
        }

        // Stores the enum constant name, for example "MySQL", not the lower-case key.
        _properties.put(TYPE, _type.toString());
        _properties.put(DRIVER, _driver);
        _properties.put(CONNECT, _connectString);

    }

    /**
     * True for the file-based and ODBC types; false for the server types Oracle, MySQL and
     * Postgres.
     */
    public final boolean isDataBaseNode() {
        switch (_type) {
            case Access:
                return true;
            case H2:
                return true;
            case ODBC:
                return true;
            case Sqlite:
                return true;
        }
        return false;

    }

    public final DBType getType() {
        return _type;
    }

    /**
     * Returns the live internal map, not a copy. Edits through it change getData and getAbstract,
     * but not the already computed _connectString.
     */
    final Map<String, String> getProperties() {
        return _properties;
    }

    /**
     * The caller must have called createConnection first; otherwise this logs a severe message and
     * returns null or a closed connection.
     */
    public final Connection getConnection() {
        if (_connection == null) {
            _LOG.severe("Connection not created");
        } else {
            try {
                if (_connection.isClosed()) {
                    _LOG.severe("Connection already closed");
                }
            } catch (SQLException e) {
                _LOG.log(Level.SEVERE, "Test if is closed connection", e);
            }
        }

        return _connection;
    }

    public void setName(String name) {
        _properties.put(NAME, name);
    }

    /**
     * Returns an empty string rather than null when no name was set.
     */
    public String getName() {
        String name = _properties.get(NAME);
        if (name == null) {
            return "";
        }

        return name;
    }

    public final String getConnectionUrl() {
        return _connectString;
    }

    public final String getLogin() {
        return _login;
    }

    public final String getPasswd() {
        return _passwd;
    }

    /**
     * The map also holds the TYPE, DRIVER and CONNECT entries written by the constructor.
     */
    public final String getData(String key) {
        return _properties.get(key);
    }

    /**
     * Opens the connection unless an open one already exists.
     *
     * @throws SQLException
     */
    public final void createConnection() throws SQLException {
        // An open connection is reused. A closed one falls through and is reopened with the same
        // URL and credentials.
        if (_connection != null) {

            if (_connection.isClosed() == false) {
                return;
            }
            _LOG.fine("Connection exist but is closed");
        }

        Class clDrivers = null;

        try {
            // Loading the class runs its static initialisation, which is how classic JDBC drivers
            // register with DriverManager. A missing class is rethrown as an SQLException.
            clDrivers = Class.forName(_driver);
        } catch (ClassNotFoundException ex) {
            throw new SQLException(
                    "Cannot find the database driver classes.\n" + ex.getMessage());
        }

        // The guard skips opening the jar when INFO messages would be discarded anyway.
        if (_LOG.isLoggable(Level.INFO)) {
            _LOG.info("JDBC drivers version: " + readVersionDriver(clDrivers));
        }



        // Conversion must come before connecting: the URL already points at the stripped base
        // path, and IFEXISTS=TRUE needs the ".mv.db" file to exist there. Example: H2_FILE
        // "/d/app.h2.db" gives URL base "/d/app", and conversion produces "/d/app.mv.db". The
        // boolean result is ignored, so the connection is attempted even when conversion fails.
        if (_type == SQLConnection.DBType.H2) {
            if (_properties.get(H2_FILE).toLowerCase().endsWith(".h2.db")) {
                changeBeforeUse();
            }
        }

        _connection = DriverManager.getConnection(_connectString, _login, _passwd);
    }

    /**
     * Example: resource URL "jar:file:/opt/lib/h2.jar!/org/h2/Driver.class" is URL-decoded, then
     * cut between the prefix and '!' to "opt/lib/h2.jar". That path is not absolute, so the
     * leading slash is restored. Returns the manifest's Implementation-Version, or null for
     * classes not in a jar, for a missing manifest, or after any exception, which is logged at
     * FINER.
     */
    private String readVersionDriver(Class clDrivers) {
        final String nameRes = clDrivers.getName().replace('.', '/') + ".class";

        try {
            URL url = clDrivers.getClassLoader().getResource(nameRes);
            String urlStr = URLDecoder.decode(url.toString(), "UTF-8");
            int pos = urlStr.lastIndexOf('!');
            if (urlStr.startsWith("jar:file:/") && (pos != -1)) {
                urlStr = urlStr.substring("jar:file:/".length(), pos);
                // "C:/x/h2.jar" is absolute on Windows; elsewhere the removed '/' is the root.
                if (!new File(urlStr).isAbsolute())
                    urlStr = "/" + urlStr;
                JarFile jarFile = new JarFile(urlStr);

                try {
                    Manifest man = jarFile.getManifest();
                    if (man != null) {
                        return man.getMainAttributes().getValue("Implementation-Version");
                    }
                } finally {
                    jarFile.close();
                }

            }

            return null;

        } catch (Exception e) {
            _LOG.log(Level.FINER, "Erreur durant la lecture de la version du drivers", e);
            return null;
        }

    }

    /**
     * The field keeps the closed connection, so a later createConnection sees it as closed and
     * opens a new one.
     */
    public void close() throws SQLException {
        if (_connection != null) {
            _connection.close();
        }
    }

    /**
     * The default branch covers Oracle, MySQL and Postgres. It shows either the direct CONNECT
     * value or host, port and name, then the user; the password is never shown.
     */
    public String getAbstract() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("Type : ").append(_type.toString()).append("\n");
        switch (_type) {
            case Access:
                sb.append("File : ").append(_properties.get(ACCESS_FILE));
                break;
            case H2:
                sb.append("File : ").append(_properties.get(H2_FILE));
                break;
            case ODBC:
                sb.append("Connector : ").append(_properties.get(ODBC_DATA));
                break;
            case Sqlite:
                sb.append("File : ").append(_properties.get(SQLITE_FILE));
                break;

            default:
                String direct = _properties.get(CONNECT_DIRECT);
                if ((direct != null) && direct.equalsIgnoreCase("true")) {

                    sb.append("Connect : ").append(_properties.get(CONNECT)).append("\n");
                } else {

                    sb.append("\tHost : ").append(_properties.get(SRV_HOST)).append("\n");
                    sb.append("\tPort : ").append(_properties.get(SRV_PORT)).append("\n");
                    sb.append("\tName : ").append(_properties.get(SRV_NAME)).append("\n");
                }
                sb.append("User : ").append(_properties.get(SRV_USER));
                break;
        }

        return sb.toString();
    }

    /**
     * Only stored and returned in this class. setUnique returns this so calls can be chained.
     */
    boolean _bUnique = false;

    public SQLConnection setUnique(boolean value) {
        _bUnique = value;
        return this;
    }

    public boolean isUnique() {
        return _bUnique;
    }

    // Conversion of a 1.x H2 database file: the SQL text is extracted
    // with the 1.x H2 version and reinserted in a new 2.x H2 database
    public static final String PROP_DEF_DB_H2_DRIVER_1X = "./core/lib/jdbc/h2-1.3.175.jar";
    /**
     * System properties with these names override the default jar paths, which are relative to the
     * working directory.
     */
    public static final String PROP_DB_H2_DRIVER_1X = "cecilia.db.H2.Drivers1X";
    public static final String PROP_DEF_DB_H2_DRIVER_2X = "./core/lib/jdbc/h2-2.1.214.jar";
    public static final String PROP_DB_H2_DRIVER_2X = "cecilia.db.H2.Drivers2X";

    /**
     * Returns true only after a full export, import and rename. It returns false for non-H2 types,
     * for files without the ".h2.db" suffix, and when the ".mv.db" file already exists, so a file
     * is converted at most once.
     */
    boolean changeBeforeUse() {

        if (_type != DBType.H2) {
            return false;
        }

        String h2FilePath = _properties.get(H2_FILE);

        if (h2FilePath.toLowerCase().endsWith(".h2.db") == false) {
            return false;
        }

        h2FilePath = (h2FilePath.substring(0, h2FilePath.length() - ".h2.db".length()));
        File fileMVDB = new File(h2FilePath + ".mv.db");
        if (fileMVDB.exists()) {
            _LOG.warning("H2File already convert to new format 2.X: " + fileMVDB);
            return false;
        }

        _LOG.info("H2File Convert to new format 2.X: " + _connectString);

        String javaHome = System.getProperty("java.home");
        File tmpSQLFile = null;

        try {
            // The intermediate SQL script is deleted when the JVM exits, even though it is left in
            // place after the method returns.
            tmpSQLFile = File.createTempFile("H2-1.3.175", ".sql");
        } catch (IOException e) {
            return false;
        }

        tmpSQLFile.deleteOnExit();
        ProcessLauncher exportLauncher = new ProcessLauncher(new LogOutputStream(_LOG, Level.FINEST, "H2-Script-OutputStream"),
                new LogOutputStream(_LOG, Level.INFO, "H2-Script-ErrorStream"));

        // The array holds exactly the ten entries filled below. Adding an argument means enlarging
        // it; otherwise an ArrayIndexOutOfBoundsException is thrown.
        String[] exportCmd = new String[10];
        int exportIndex = 0;
        exportCmd[exportIndex++] = javaHome + "/bin/java";
        // ClassPath 1.x
        exportCmd[exportIndex++] = "-cp";
        exportCmd[exportIndex++] = System.getProperty(PROP_DB_H2_DRIVER_1X, PROP_DEF_DB_H2_DRIVER_1X);
        // Main class
        exportCmd[exportIndex++] = "org.h2.tools.Script";
        // dbURL
        exportCmd[exportIndex++] = "-url";
        // The export reads the old database through the same URL that was built from the stripped
        // base path.
        exportCmd[exportIndex++] = _connectString;
        // Login
        exportCmd[exportIndex++] = "-user";
        // An empty user name is passed to the H2 tool.
        exportCmd[exportIndex++] = "";
        // SQLFileName
        exportCmd[exportIndex++] = "-script";
        exportCmd[exportIndex++] = tmpSQLFile.getAbsolutePath();

        int result = 0;
        try {
            result = exportLauncher.exec(exportCmd);
            if (result != 0) {
                _LOG.log(Level.INFO, "Return error during H2-Script: " + result);
                return false;
            }
        } catch (IOException e) {
            _LOG.log(Level.INFO, "Exception during H2-Script", e);
            return false;
        }

        // The target path carries a timestamp and a random int. A failed import therefore leaves
        // its output under a throwaway name, never under the final ".mv.db" name that blocks a
        // later conversion attempt.
        String h2FilePathTmp = h2FilePath + "-" + Long.toString(new Date().getTime()) + "-" + Integer.toString(new Random().nextInt());
        ProcessLauncher runLauncher = new ProcessLauncher(new LogOutputStream(_LOG, Level.FINEST, "H2-RunScript-OutputStream"),
                new LogOutputStream(_LOG, Level.INFO, "H2-RunScript-ErrorStream"));

        // Sized for exactly the twelve entries below, with the same rule as the export array.
        String[] runCmd = new String[12];
        int runIndex = 0;
        runCmd[runIndex++] = javaHome + "/bin/java";
        // ClassPath 2.x
        runCmd[runIndex++] = "-cp";
        runCmd[runIndex++] = System.getProperty(PROP_DB_H2_DRIVER_2X, PROP_DEF_DB_H2_DRIVER_2X);
        // Main class
        runCmd[runIndex++] = "org.h2.tools.RunScript";
        // dbURL
        runCmd[runIndex++] = "-url";
        runCmd[runIndex++] = "jdbc:h2:file:" + h2FilePathTmp;
        // Login
        runCmd[runIndex++] = "-user";
        runCmd[runIndex++] = "";
        // SQLFileName
        runCmd[runIndex++] = "-script";
        runCmd[runIndex++] = tmpSQLFile.getAbsolutePath();
        // Options
        runCmd[runIndex++] = "-options";
        // FROM_1X is passed to RunScript so that the script exported by the 1.x tool is read as
        // 1.x output.
        runCmd[runIndex++] = "FROM_1X";

        try {
            result = runLauncher.exec(runCmd);
            if (result != 0) {
                _LOG.log(Level.INFO, "Return error during H2-RunScript: " + result);
                return false;
            }
        } catch (IOException e) {
            _LOG.log(Level.INFO, "Exception during H2-RunScript", e);
            return false;
        }

        // Rename temporary generated file with definitive name
        // After previous process, we have a new file "tmpfile.mv.db"
        File tmpFile = new File(h2FilePathTmp + ".mv.db");
        // If the rename fails, the temporary ".mv.db" stays where it is and the method returns
        // false.
        if (tmpFile.renameTo(fileMVDB) == false) {
            _LOG.log(Level.INFO, "Error during rename H2 file");
            return false;
        }

        // After this update, later checks in createConnection and in this method see ".mv.db" and
        // skip conversion. _connectString needs no change because its base path already matches
        // the new file.
        _properties.put(H2_FILE, fileMVDB.getAbsolutePath());

        return true;
    }

}
