package com.ralrolin.cecilia.core.cecilia;

import com.ralrolin.cecilia.core.ConfigException;
import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigProperty;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dbgui.DBBaseEditDlg;
import com.ralrolin.cecilia.core.cecilia.dbgui.DBBaseSelectUtility;
import com.ralrolin.cecilia.core.cecilia.dbgui.DBLicenseUtility;
import com.ralrolin.cecilia.core.cecilia.dbgui.DBSessionLoginUtility;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.CeciliaMetalTheme;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBProperty;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOBuilder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOSession;
import com.ralrolin.cecilia.db.dao.DAOUser;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLConnectionList;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Application for the Cecilia.
 * classe mere d'une "standalone application" de Cecilia
 */
public abstract class CAppl extends CApplInit implements PlugableAppl {

    /** Logguer of the application */
    private static Logger _LOG = Logger.getLogger(CAppl.class.getPackage().getName());

    //_______________________________________________________________________
    //
    // Database connection fields
    //_______________________________________________________________________

    /** SQLConnection of the application */
    protected SQLConnection _sqlConnect;

    /** DAOFactory of the application */
    protected DAOFactory _daoFactory;

    
    /** @return  SQLConnection of the application or <code>null</code>. */
    public SQLConnection getSQLConnection() { return _sqlConnect; }

    /** @return  DAOFactory of the application or <code>null</code>. */
    public DAOFactory getDAOFactory() { return _daoFactory; }


    /** Utilisateur de l'application doit etre valide !*/
    protected DBUser _dbUser;

    /** @return  DBUser of the application or <code>null</code>. */
    public DBUser getDBUser() { return _dbUser; }

    /**
     * Session c'est la securite de l'application.
     */
    protected DBSession _dbSession;

    protected Object _dbSessionLock = new Object();

    // Decrypted key, checked in getDBSession()
    private byte[] COPYRIGHT = null;
    protected Object _dbSessionValidator = new Object();

    /**
     * Each call re-checks the key bytes once they are set. A match restores a validator if it was
     * cleared. A mismatch clears the validator and logs only on the transition from set to
     * cleared, so repeated calls do not flood the log.
     */
    public final DBSession getDBSession() {
        
        if(COPYRIGHT != null){
            String test = " Cecilia - Ralrolin Aviation ";
            if(test.equals(new String(COPYRIGHT))){
                if(_dbSessionValidator == null)
                    _dbSessionValidator = new Object();
            }else{
                if(_dbSessionValidator != null){
                    _dbSessionValidator = null;
                    _LOG.info("Config.Key:false");
                }
            }
        }
        
        return _dbSession;
    }

    /**
     * Only reports whether a validator object is held; it says nothing about _dbSession itself.
     */
    public final boolean isDBSessionValid() {
        return _dbSessionValidator == null ? false : true;
    }
    
    /**
     * Any non-null argument marks the session valid and null marks it invalid; the argument is
     * stored as the validator, not as the session.
     */
    public final void setDBSession(Object dbSession) {
        _dbSessionValidator = dbSession;
    }

    /**
     * Local Clipboard for folders.
     */
    protected Clipboard _clipboardFolder = 
            new Clipboard("Folder");

    /**
     * Local Clipboard for edit.
     */
    protected Clipboard _clipboardEdit = 
            new Clipboard("Edit");

    /**
     * @param dbFolder if <code>True</code> return other Clipboard.
     * @return the local application Clipboard.
     */
    public Clipboard getLocalClipboard(boolean dbFolder) {
        return (dbFolder) ? _clipboardFolder : _clipboardEdit; 
    }

    /**
     * Page format of the application, lazily built from the default page
     * with the imageable area widened by half of the margins.
     */
    protected PageFormat _pageFormat = null;
    private Object _pageFormatLock = new Object();
    /**
     * The instance is built once under the lock; the inner null check keeps a concurrent first
     * caller from replacing it.
     */
    public PageFormat getPageFormat() { 

        if(_pageFormat==null) {
            synchronized (_pageFormatLock) {
                PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
                Paper pp = pf.getPaper();
                // dx is half the total horizontal margin. With paper width 612 and imageable width
                // 468, dx is 72; x moves from 72 to 36 and the width grows to 540, so each side
                // margin is halved.
                double dx = (pp.getWidth()-pp.getImageableWidth()) / 2;
                double dy = (pp.getHeight()-pp.getImageableHeight()) / 2;
                pp.setImageableArea(pp.getImageableX()-(dx/2), pp.getImageableY()-(dy/2), pp.getImageableWidth()+dx, pp.getImageableHeight() + dy);
                pf.setPaper(pp);
                if(_pageFormat == null)
                    _pageFormat = pf;
            }
        }
        return _pageFormat;
    }
    public void setPageFormat(PageFormat pf) { _pageFormat = pf; }

    /**
     * Directory TMP from System. 
     */
    protected File _tmpDirectory = null;

    /** @return  TMP directory */
    public File getTmpDirectory() { return _tmpDirectory; }

    /** @return  <code>True</code> if this version support the Reader Only mode. */
    public boolean isReader() { return false; }

    /** @return  Preferencies of the application (inits with log datas). */
    public abstract Preferencies getPreferencies();

    /** @return  ImageIcon of the SplashScreen. */
    public abstract ImageIcon getSplashIcon();

    /** @return  Icons of the application windows. */
    public abstract List<? extends Image> getIcons();

    //_______________________________________________________________________
    //
    // Init
    //_______________________________________________________________________
    
    /**
     * Contructor.
     */
    public CAppl() {
        // Paranoiac !
        _sqlConnect = null;

        //
        // Positionnement du handler pour les exceptions générales (dans les Threads)
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Exceptions escaping any thread are only logged, so they never reach the console.
            public void uncaughtException(Thread t, Throwable e) {
                _LOG.log(Level.SEVERE, "UncaughtException", e);
            }
        });
    }


    /**
     * Method d'initialisation de l'application (theme LnF, entete du log, directory TMP).
     * @param logBuffer the StringBuffer to write log start message log.
     */
    public void init(StringBuffer logBuffer) {
        // The theme must be set before any window is built by the later steps.
        initTheme();
        writeLogFileHeader(logBuffer);
        //
        verifyTmpDirectory();
    }
    
    public void initTheme() {
            // Essaye de changer le look and feel de l'application.
            // (le LnF GTK est remplace par le LnF cross-platform)
            try {
                String          classUI         = UIManager.getSystemLookAndFeelClassName();
                Class           classGTKLnF;
                // Recognised values are Windows, Motif and Cecilia (case ignored). Any other value
                // gives an empty class name; setLookAndFeel then throws, the outer catch swallows
                // it and the current look and feel stays.
                String          lookAndFeel     = System.getProperty("cecilia.gui.lookandfeel");
                if (lookAndFeel != null) {
                    if      (lookAndFeel.equalsIgnoreCase("Windows"))
                             classUI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                    else if (lookAndFeel.equalsIgnoreCase("Motif"))
                             classUI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                    else if (lookAndFeel.equalsIgnoreCase("Cecilia")) {
                             classUI = "javax.swing.plaf.metal.MetalLookAndFeel";
                        MetalLookAndFeel.setCurrentTheme(
                            new CeciliaMetalTheme());                        
                    }
                    else
                             classUI = "";}
                UIManager.setLookAndFeel(classUI);
                classGTKLnF = null;
		// Loading the GTK class by name avoids a hard dependency on a class that may be absent
		// from the runtime.
		try {
                  classGTKLnF = CAppl.class.getClassLoader().loadClass("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
		} catch (ClassNotFoundException e){
                  classGTKLnF = null;
		}
                // A GTK look and feel, whether from the system default or chosen above, is always
                // replaced by the cross-platform one.
                if (classGTKLnF != null && classGTKLnF.isInstance(UIManager.getLookAndFeel())) {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                }
            } catch (Exception ev) {}
    }

    /**
     * Verifie si le directory TMP est accecible en ecriture.
     */
    protected void verifyTmpDirectory() {
        // A throw-away temp file proves the temp directory is writable; its parent becomes
        // _tmpDirectory, and the file is deleted at once with deleteOnExit as a fallback.
        try {
            File tempFile = File.createTempFile("file", "tmp");
            tempFile.deleteOnExit();
            if( ! tempFile.canWrite() )
                fatalError(ResMsgCore.getString("FILE_TMPDIR_CAN_NOT_WRITE"), ResMsgVoc.getString("VOC_ERROR"), true, true);
            else {
                _tmpDirectory = tempFile.getParentFile();
                tempFile.delete();
            }
        }
        catch (IOException ex) {
            fatalError(ResMsgCore.getString("FILE_TMPDIR_CAN_NOT_WRITE"), ResMsgVoc.getString("VOC_ERROR"), true, true);
        } // FIN: try
    } // FIN: verifyTmpDirectory(..)


    /**
     * Write Application header in LOG file.
     * @param logBuffer the StringBuffer to write log start message log.
     */
    private void writeLogFileHeader(StringBuffer logBuffer) {
        _LOG.info("______________________________________________________________________________");
        _LOG.info("Cecilia WorkShop - V6.3.1 - 2025-12-16 - (c) ACME SOFTWARE");
        _LOG.info(new Date(System.currentTimeMillis()).toString());
        _LOG.fine("OS.Name:"       + System.getProperty ("os.name"));
        _LOG.fine("OS.Arch:"       + System.getProperty ("os.arch"));
        _LOG.fine("JVM.Version:"   + System.getProperty ("java.version"));
        _LOG.fine("JVM.Arch:"      + ConfigProperty.getJVMArch());
        _LOG.fine("JVM.Home:"      + System.getProperty ("java.home"));
        _LOG.fine("File.Encoding:" + System.getProperty ("file.encoding"));
        // Each line of the caller's buffer becomes its own log record; empty lines are dropped by
        // the tokenizer.
        StringTokenizer    tokenizer   = new StringTokenizer(logBuffer.toString(), "\n");
        while (tokenizer.hasMoreTokens()) {
            _LOG.info(tokenizer.nextToken() );
        }
    }


    //_______________________________________________________________________
    //
    // Database connection methodes
    //_______________________________________________________________________

    /**
     * Standard database connection, allowing to specify and connect to the Cecilia database. 
     * The name and connection information of the database is managed in an INI file given in 
     * the option <code>-Dcecilia.db.Datafile=&lt;name of file database (default ./database.ini)&gt;</code>
     * on invocation Java. If not option is indicated, the file database.ini is searched in the current folder. 
     * Checks that the schema of the database used is congruent with that of the version of the application. 
     * @return <code>True</code> if the database is connected and <code>False</code> otherwise.
     */
    public boolean standardDatabaseConnection() {
        //###!!! Demo H2 Database in mode Fichier
        if(Boolean.getBoolean(PROP_DB_H2SELECT)) {
            // A null file (chooser cancelled and no temp database) falls through to the normal
            // INI-based selection.
            File file = selectH2File();
            if(file != null) {
                Map<String,String> mapConnection = new HashMap<String,String>();
                mapConnection.put("db.h2.file", file.getAbsolutePath());
                SQLConnection sqlConnect = new SQLConnection (SQLConnection.DBType.H2, mapConnection);
                sqlConnect.setName ("[H2Select]");
                // The license prompt is always allowed for a chosen H2 file.
                if (createConnection(sqlConnect, true)) {
                    _sqlConnect = sqlConnect;
                    return true;
                }}}
        //-------
        String dbData = java.lang.System.getProperty ("cecilia.db.Datafile", "./database.ini");
        SQLConnectionList   connects = new SQLConnectionList(new File(dbData));
        // A missing or unreadable INI file is only logged; the selection dialog still opens with
        // whatever list was loaded.
        try { 
            connects.loadDataConnections();
            connects.changeBeforeUse();
        } catch (java.io.IOException e) {
            _LOG.log(Level.WARNING, "SQLConnectionList(" + dbData + ").loadDataConnections() fails", e);
        }

        // The dialog runs in standalone mode when no top window exists yet.
        DBBaseSelectUtility utility = new DBBaseSelectUtility(connects, getTopWindow()==null) {
            protected ImageIcon getBackgroundIcon() { return CAppl.this.getSplashIcon();  }
            protected List<? extends Image> getImageIcons()  {  return CAppl.this.getIcons();  }};
        // The loop ends when a connection succeeds (continue re-tests the condition), when the
        // user cancels, or when a failed connection is marked unique. Otherwise the user picks
        // again.
        while (_sqlConnect == null) {
            // Clears the factory from a previous failed attempt, since createConnection sets it
            // before its later checks.
            _daoFactory = null;
            SQLConnection sqlConnect = utility.selectConnection();
            if (sqlConnect == null)
                return false;

            if (createConnection(sqlConnect, sqlConnect.isDataBaseNode())) {
                _sqlConnect = sqlConnect;
                continue;
            }
            if (sqlConnect.isUnique()) 
                return false;
        }
        return true;
    }

    /**
     * @return H2 file or <code>null</code> for none or tmp file. 
     */
    private File selectH2File() {
        JFileChooser dlgChoose = new JFileChooser() {
            protected JDialog createDialog(Component parent) throws HeadlessException {
                JDialog result = super.createDialog(parent);
                List<? extends Image> icons = CAppl.this.getIcons();
                if(icons != null)
                    result.setIconImages(icons);
                return result;}};
        FileFilter defaultFilter = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_H2"), ".mv.db");
        dlgChoose.addChoosableFileFilter(defaultFilter);
        dlgChoose.setFileFilter(defaultFilter);
        File dir = new File(".");
        String property = System.getProperty("cecilia.core.LicensePath");
        // The property path is used only when it is not a directory.
        if(property!=null) {
            File pdir = new File(property);
            if(!pdir.isDirectory())
                dir = pdir;
        }
        try {dlgChoose.setCurrentDirectory(dir);}
        catch (Exception e) {}
        if (dlgChoose.showOpenDialog(null)==JFileChooser.APPROVE_OPTION) {
            File file = dlgChoose.getSelectedFile();
            // A name typed without the extension is retried with the filter's default extension
            // added.
            if(file.exists())
                return file;
            file = FileFilterExtention.addDefaultExtention(dlgChoose);
            if(file.exists())
                return file;
            // A file that still does not exist is created as a copy of the bundled "Base.mv.db"
            // database.
            try {
                DBBaseEditDlg.copyDatabaseToFile(file, "Base.mv.db");
                return file;}
            catch (IOException ioe) {
                ioe.printStackTrace();
            }}
        // Reached on cancel or copy failure; optionally falls back to a fresh temp copy removed on
        // JVM exit.
        if(Boolean.getBoolean(PROP_DB_H2TMPFILE)) { // Create tmp db
            try {
                File tmpFile = File.createTempFile("CeciliaTmpH2", ".mv.db");
                tmpFile.deleteOnExit();
                DBBaseEditDlg.copyDatabaseToFile(tmpFile, "Base.mv.db");
                return tmpFile;}
            catch (IOException ioe) {
                ioe.printStackTrace();
            }}
        return null;
    }

    /** Name of Boolean property for selecting an H2 database file (default <code>false</code>). */
    public static final String PROP_DB_H2SELECT      = "cecilia.db.h2select";
    
    /** Name of Boolean property for use tmp db (default is <code>false</code>). */
    public static final String PROP_DB_H2TMPFILE     = "cecilia.db.h2tmpfile";
    
    /**
     * Create Database connection.
     * @param sqlConnect The SQLConnection of the data base.
     * @param addLicense If <code>true</code> add selection Licencse when Licence is KO.
     * @return <code>true</code> data base connection is open.
     */
    protected boolean createConnection(SQLConnection sqlConnect, boolean addLicense) {
        // On failure the error dialog is non-fatal, so the caller can offer another connection.
        try {sqlConnect.createConnection();}
        catch (SQLException e) {
            fatalError("Exception during create DB connection: " + sqlConnect.getConnectionUrl(), "Internal error", false, false);
            _LOG.log(Level.FINE, "Create DB connection exception", e);
            return false;
        }
        _LOG.info("DBConnect: " + sqlConnect.getConnectionUrl() + "#" + sqlConnect.getLogin());
        _daoFactory = new DAOBuilder().setSQLConnection (sqlConnect).createFactory();
        if(_daoFactory == null) {
            displayMsg("No DAOFactory for database: " + sqlConnect.getConnectionUrl(), getTitle() + " - Internal error", JOptionPane.OK_OPTION);
            return false;}
        // The schema is checked before the license, because the license lookup needs a working DAO
        // layer.
        if(!verifySchema()) {
            displayMsg(ResMsgCore.msgFormat("DLG_DBCHANGE_ERR_SCHEMA", sqlConnect.getConnectionUrl()), getTitle(), JOptionPane.OK_OPTION);
            return false;}
        StringBuffer msgLicense = new StringBuffer ();
        boolean checkLicense = verifyLicense(msgLicense);
        // The license prompt needs a top window. The loop repeats until a license verifies or the
        // user answers No. Each failed load or insert asks again.
        if(!checkLicense && addLicense && _topWindow!=null) {
            do {
                if (JOptionPane.showConfirmDialog(_topWindow, ResMsgCore.getString("DLG_DBCHANGE_ADD_LICENSE"), getTitle(), JOptionPane.YES_NO_OPTION)!=JOptionPane.NO_OPTION ) {
                    DBLicense license=null;
                    try { license = DBLicenseUtility.selectLicense(_topWindow); }
                    catch (java.io.IOException e) { 
                        _LOG.log(Level.INFO, "Error during load license file", e); 
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_topWindow), ResMsgAdmin.getString("MSG_LIC_BAD_FILE"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    if (license!=null) {
                        if (!_daoFactory.createLicenseDAO().insert(license)) {
                            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_topWindow), ResMsgAdmin.getString("MSG_LIC_ERR_INSERT"), getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                        else {
                            // The buffer is reset so only messages from the last check are shown.
                            msgLicense = new StringBuffer ();
                            checkLicense = verifyLicense(msgLicense);
                        }
                    }
                }
                else {
                    break;
                }} while (!checkLicense);

        }
        // The message is shown even when the license is valid, for example as an expiry warning.
        if(msgLicense.length()>0)
            displayMsg(msgLicense.toString(), getTitle(), checkLicense ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
        if(!checkLicense)
            return false;
        return true;
    }


    /**
     * Checks that the schema of the database used is congruent with that of the version of the application.
     * @return <code>False</code> if the schema is not correct.
     */
    public boolean verifySchema() {
        // A factory must already exist; callers go through createConnection first.
        if(_daoFactory==null) throw new NullPointerException();
        //
        //-- Check Version BD
        DBProperty prop = _daoFactory.createPropertyDAO ().find ("version");
        if(prop == null) return false;
        Matcher match = Pattern.compile("(\\d+).(\\d+)").matcher(prop.getValue());
        if(!match.find()) return false;
        // Only schema version 6.0 is accepted. For example, "6.0" passes while "6.1" or "5.0"
        // returns false.
        if(Integer.parseInt(match.group(1))!=6) return false;
        if(Integer.parseInt(match.group(2))!=0) return false;

        // Verifie que le dossier racine peut etre charge
        DAOFolder daoFolder = _daoFactory.createFolderDAO();
        // A database whose "ROOT" folder cannot be loaded counts as a wrong schema.
        DBFolder root = daoFolder.getRootID("ROOT");
        if (root == null) {
            _LOG.log(Level.WARNING, "Le dossier 'ROOT' n'a pas pu être chargé.");
            return false;
        } else {
            _LOG.log(Level.FINE, "ID du dossier racine : " + root.getID());
        }

        return true;
    }


    /**
     * Checks on a sample of models that the data flows were migrated (ZML format).
     * @return <code>False</code> if the user refuses to continue with a non migrated database.
     */
    public boolean verifyMigration60() {
        // A factory must already exist; callers go through createConnection first.
        if(_daoFactory==null) throw new NullPointerException();

        int nbrModel = 0;
        int nbrMigr  = 0;
        DAOFolder daoFolder = _daoFactory.createFolderDAO();
        java.util.List<DBFolder> set = new java.util.ArrayList<DBFolder>();
        set.add(daoFolder.getRootID("COMPONENT_FAMILIES"));
        set.add(daoFolder.getRootID("PROJECTS"));
        // Walks the tree depth-first, since the last added folder is taken first. It stops after
        // 20 folders that carry an object, to keep startup short.
        while(!set.isEmpty() && nbrModel<20) { // Check only 20 modeles.
            DBFolder dbFolder = set.remove(set.size()-1);
            DBObject dbObject = dbFolder.getObject();
            if(dbObject!=null) {
                ++nbrModel;
                // One ZML model is enough to count the object as migrated; the labelled break
                // skips its remaining models.
                ln: {
                    for (DBObjModel dbModel : dbObject.getModels())
                        if (dbModel.getFormat().equals("ZML")) {
                            ++nbrMigr;
                            break ln;}}}
            // Version folders are counted but not descended into.
            if(dbFolder.isVersion()) continue;
            java.util.List<DBFolder> children = dbFolder.getChildren();
            if(children==null)
                children = daoFolder.findChildren(dbFolder);
            set.addAll(children);
        }
        // Fewer than 10% migrated objects triggers the warning. For example, 1 out of 20 is 5% and
        // triggers it, while 2 out of 20 is exactly 10% and does not. With no sampled object the
        // check passes.
        if(nbrModel > 0 && (((double)nbrMigr) / (double)nbrModel) < 0.1) {
            // Without a window the problem is only logged and startup goes on.
            if (getTopWindow()==null) {
                _LOG.warning("La base de données a des flux de données qui n'ont pas été migrés.");
            } else {
                int result = JOptionPane.showConfirmDialog(getTopWindow(), ResMsgCore.getString("MSG_ERR_DB_MIGRATION_FLOW_KO"), 
                                                           getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if(result != JOptionPane.OK_OPTION)
                    return false;}}
        return true;
    }

    /**
     * Checks that the license is valid for the module and the appropriate version.
     * @param msgLicense For get license verification message.
     * @return <code>false</code> if the license is not valid.
     */
    public boolean verifyLicense(StringBuffer msgLicense) {

        // License checks apply only to the DA version type; every other type passes.
        if(ConfigManager.getVersion()!=ConfigManager.TypeVersion.DA) return true;
        //
        DBLicense lic = _daoFactory.createLicenseDAO().find(getModuleName());
        if (lic == null) {
            msgLicense.append(ResMsgCore.getString("LICENSE_ERR_NOT_FOUND"));
            return false;
        }

        // A license for all versions skips the version compatibility check.
        if(!lic.getVersion().equals(DBLicense.getAllVersion()))
        	if(!lic.isCompatible(getVersion())){
        		msgLicense.append(ResMsgCore.getString("LICENSE_ERR_VERSION"));
        		return false;
        	}
        
        // Fails when the active connections exceed the token count; an unlimited token skips the
        // count.
        if(lic.getToken() != DBLicense.getUnlimitedToken()) {
            int nbrConnection = _daoFactory.createLicenseDAO().getCountConnection();
            if(lic.getToken() < nbrConnection) {
                msgLicense.append(ResMsgCore.getString("LICENSE_ERR_CONNECT_NBR"));
                return false;}}

        if(!lic.getExpire().equals(DBLicense.getAlwaysDate())) {
            Calendar currentDate = Calendar.getInstance();
            if( currentDate.getTime().after(lic.getExpire()) ) {
               msgLicense.append(ResMsgCore.getString("LICENSE_ERR_CONNECT_DATE"));
               return false;
            }
            // One week is 604,800,000 ms, which still fits in an int. An expiry within that week
            // adds a warning but still returns true.
            currentDate.setTimeInMillis( currentDate.getTimeInMillis()+ (1000*60*60*24*7) );
            if(currentDate.getTime().after(lic.getExpire()))
                msgLicense.append(ResMsgCore.getString("LICENSE_WARNING_DATE")+DateFormat.getDateInstance().format(lic.getExpire()));
        }
        return true;
    } // FIN: verifyLicense()


    //_______________________________________________________________________
    //
    // User & session methodes.
    //_______________________________________________________________________

    /**
     * Selects the user of the application following the data entered by the user (login/password).
     * @param onlyAdmin If <code>true</code> check the asministration module.
     * @param withoutDlg If <code>true</code> without DialogLogin. 
     * @return <code>True</code> if the user is selected.
     */
    public boolean standardUserLogin(boolean onlyAdmin, boolean withoutDlg) {
        // Leaves _dbUser null when the login is cancelled or fails.
        DBSessionLoginUtility loginUtil = new DBSessionLoginUtility(this, _daoFactory);
        loginUtil.setOnlyAdmin(onlyAdmin).setWithoutDlg(withoutDlg);
        _dbUser = loginUtil.selectUser();
        return (_dbUser != null);
    }

    /**
     * Selects the user of the application if the data contains only one user, the administrator.
     * @return <code>True</code> if the user is selected.
     */
    public boolean standardUserLoginForDemo() {
        _dbUser = null;
        DAOUser daoUser = _daoFactory.createUserDAO();
        Collection<DBUser> users = daoUser.findAll();
        // Demo login succeeds only when the sole user is an admin with login "admin".
        if(users.size()==1) {
            DBUser user = users.iterator().next();
            if("admin".equals(user.getLogin()) && user.isAdmin())
                _dbUser = user;}
        return (_dbUser != null);
    }

    /**
     * Open a session in the database for the user.
     * @see #standardUserLogin(boolean, boolean)
     * @return <code>True</code> if the opening of the session succeeded.
     */
    public boolean openSession() {
        DAOSession daoSession = _daoFactory.createSessionDAO();
        DBSession session = new DBSession().setModule(getModuleName()).setUser(_dbUser);
        _dbSession = daoSession.create(session);
        if(_dbSession != null) {
            // Timers start only after the session is created. The session update runs after 5 s,
            // then every 30 s; the folder refresh runs every 60 s.
            _dbSession.setCurrent();
            // Start the Session Update and Refresh Folder threads
            java.util.TimerTask task = getUpdateSessionTask();
            if(task!=null) addShedulerTask(task, 5000L, 30000L);
            task = getRefreshFolderTask();
            if(task!=null) addShedulerTask(task, 60000L, 60000L);

            // Verifie si une session de l'utilisateur n'existe pas expired Delete !
            int nbrDeleteSession = 0;
            // Inactive sessions of the same user are removed. A folder refresh follows only if at
            // least one was deleted.
            Collection<DBSession> othersSessions = daoSession.findAll(_dbUser);
            for (DBSession dbSession : othersSessions) {
                if(!dbSession.isActive()) {
                    if(!daoSession.delete(dbSession)) _LOG.warning("Impossible de supprimer une ancienne session : " +dbSession);
                    else  ++nbrDeleteSession;}}
            if(nbrDeleteSession>0) {
                _LOG.warning("Il y avait des sessions expiree (n=" +nbrDeleteSession+ ") pour l'utilisater courant (" 
                                 + _dbUser.getLogin()+")");
                refreshDAOFolder(true);
            }
        }
        return (_dbSession != null);
    }


    //_______________________________________________________________________
    //
    // Utilitaires sur les session serveur et folder sur client/serveur
    //_______________________________________________________________________

    /** Task for update the session. (call the run() methode in a Timer !) */
    protected java.util.TimerTask getUpdateSessionTask() { return new UpdateSessionThread();}
    
    /**
     * Task for update the session.
     */
     class UpdateSessionThread extends java.util.TimerTask {
        int nbrError = 0;
        public void run() {
            // After 5 consecutive failed updates the task stops doing anything; one success resets
            // the counter.
            if((_dbSession == null) || (nbrError >=5))
                return;
            // The null check is repeated under the lock because closeSession() may have cleared
            // the session meanwhile.
            synchronized (_dbSessionLock) {
                // Verifier que closeSession() n'a pas ferme la session !!
                if(_dbSession == null)
                    return;
                _LOG.finer("UpdateSessionThread::run()");
                _dbSession.updateExpire();
                if( ! _daoFactory.createSessionDAO().update(_dbSession) )
                    _LOG.log(++nbrError>=5 ? Level.SEVERE : Level.INFO,
                                "Not update DBSession for current user: "+ _dbSession.getUser().getLogin()+" [NbrError:"+nbrError+"]");
                else {
                    _LOG.finest("Update current session : "+_dbSession.getUser().getLogin()+", "+_dbSession.getExpireDate());
                    nbrError = 0; // Reinit Erreur.
                }
            }
        }
    }

    /** Close the session for the application.
        @return <code>True</code> if the closing succeeds. */
    protected boolean closeSession() {
        // The session is cleared only when the delete succeeds, so a failed close can be retried.
        if(_dbSession == null) return false;
        DAOSession daoSession = _daoFactory.createSessionDAO();
        boolean result = false;
        synchronized (_dbSessionLock) {
            result = daoSession.delete(_dbSession);
            if(result) _dbSession = null;
        }
        return result;
    }

    /**
     * Listener order matters: callbacks walk this list from the end backwards.
     */
    ArrayList<DAOFolder.UpdateListener> _listeners = new ArrayList<DAOFolder.UpdateListener> (); 
    /**
     * Add a listener of the folder updates (only once).
     * @param listener the listener to add.
     */
    public void addFolderUpdateListener(DAOFolder.UpdateListener listener) {
       // Adding the same listener twice has no effect.
       if (!_listeners.contains(listener))_listeners.add(listener);
    }

    /**
     * Remove a listener of the folder updates.
     * @param listener the listener to remove.
     */
    
    public void removeFolderUpdateListener(DAOFolder.UpdateListener listener) {
        _listeners.remove(listener);
    }

    /** Task for update the DAOFolder. (call the run() methode in a Timer !). */
    class RefreshDAOFolderUtility extends TimerTask implements DAOFolder.UpdateListener {
        boolean _bDoRun = false;
        int cptBroken = 0;
        /**
         * run() is synchronized, so other threads wait. _bDoRun catches a nested call on the same
         * thread, for example from a listener, and lets refreshDAOFolder defer it.
         */
        public synchronized void run() {
            if(_bDoRun) return; // if is already running
            try {
                _bDoRun = true;
                _LOG.finer("RefreshDAOFolderUtility::run()");
                
                // The cache update calls back this object's UpdateListener methods, which fan out
                // to _listeners.
                _daoFactory.createFolderDAO().updateCache(this);
                if (ConfigManager.getVersion()==ConfigManager.TypeVersion.STD && ConfigManager.getInstance().isValid()) {
                    COPYRIGHT = StringUtilities.convertHexaStringToByte(
                            "878e3dba5611968d659281ee1709c1b1fa897eff13e2f7137005dbce07");
                    ConfigManager.getInstance().decrypt(COPYRIGHT);
                }
            } catch (ConfigException e) {
                // A configuration failure marks the session invalid until getDBSession() sees
                // matching key bytes again.
                _dbSessionValidator = null;
                // Logs the 1st, 101st, 201st... failure only.
                if((++cptBroken) % 100 == 1) // Log mitigation
                    _LOG.info("Config.Session=Brocken");
            } catch (Throwable th) {
                _LOG.log(Level.WARNING, "Exception in thread \"Cecilia-Update\" during DAOFolder.updateCache", th);
            } finally{_bDoRun = false;}
        }
        // Implementation of UpdateListener
        public void changeBegin() {
            // Iterating from the end lets a listener remove itself during the callback without
            // skipping others.
            for(int i=_listeners.size()-1; i>=0; --i)
                _listeners.get(i).changeBegin();
        }
        public boolean changeState(DBFolder dbFolder) {
            // TODO Tester si le temps de création des accès n'est pas trop important ?
            boolean result = false;
            for(int i=_listeners.size()-1; i>=0; --i) {
                // Folder accesses are loaded before the first listener sees the folder.
                if(dbFolder.getAccesses() == null)
                    getDAOFactory().createFolderDAO().findAccesses(dbFolder);
                result |= _listeners.get(i).changeState(dbFolder);}
            return result;
        }
        public void changeStateAndChildren(DBFolder dbFolder, java.util.List<DBFolder> delChildren) {
            for(int i=_listeners.size()-1; i>=0; --i){
                if(dbFolder.getAccesses() == null)
                    getDAOFactory().createFolderDAO().findAccesses(dbFolder);
                _listeners.get(i).changeStateAndChildren(dbFolder, delChildren);
            }
        }
        public void changeEnd() {
            for(int i=_listeners.size()-1; i>=0; --i)
                _listeners.get(i).changeEnd();
        }
        public void refreshAll() {
            for(int i=_listeners.size()-1; i>=0; --i)
                _listeners.get(i).refreshAll();
        }
    }

    RefreshDAOFolderUtility _refreshDAOFolderUtil = new RefreshDAOFolderUtility();

    /**
     * @return the task for update the folder.
     */
    protected final java.util.TimerTask getRefreshFolderTask() {return _refreshDAOFolderUtil;}

    //
    //-- Implementation of FolderUpdateListener interface. 
    //   DefaultImplementation: only call Listener.refreshAll() methode.
    
    /** Refresh DAOFolder cache now. */
    public void refreshDAOFolder() {
        refreshDAOFolder(true);
    }
    
    /** 
     * Refresh DAOFolder cache.
     * @param now if <code>False</code> call invokeLater(), if <code>True</code> call run() methode
     *            (invokeLater() when the refresh is already running).
     * */
    public void refreshDAOFolder(boolean now) {
        java.util.TimerTask refreshThread = getRefreshFolderTask();
        if (refreshThread != null) {
            if (! now) {
                SwingUtilities.invokeLater(refreshThread);
            } else {
                // A refresh already running is deferred to the event thread instead of being
                // skipped.
                if((refreshThread instanceof RefreshDAOFolderUtility) && ((RefreshDAOFolderUtility)refreshThread)._bDoRun)
                    SwingUtilities.invokeLater(refreshThread);
                else refreshThread.run();
            }
        }
    }
    
    /** Refresh DAOFolder now. (Startable in AWT Thread) */
    public void refreshFolders(boolean bOnlyProject) {
        // Only notifies listeners; the cache is not reloaded and bOnlyProject is not used.
        _refreshDAOFolderUtil.refreshAll();
        
    }
    

    //_______________________________________________________________________
    //
    // Remove Application Components
    //_______________________________________________________________________

    /** 
     * Stop the application.
     */
    public void close() {
        // A failed session delete is logged and shutdown continues.
        if(_dbSession!=null )
            if(!closeSession()) _LOG.info("DBSession not close !");
        if(getDAOFactory()!=null)
            getDAOFactory().logStats ();
        super.close();
    }

    public void stopApplication() {
        // Marks the session invalid without closing it in the database.
        _dbSessionValidator = null;
    }

} // FIN standard: CAppl publique
