package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigReconnectDlg;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanLicenseManager;
import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.CryptData;

import java.awt.Image;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Application entry object: read-only mode, licence manager, DAO factory choice by version, user
 * preferences and session close/restart.
 */
public class CeciliaAppl extends CAppl {
    private static Logger _LOG = Logger.getLogger(CeciliaAppl.class.getPackage().getName());

  // Attributs ------------------------------------------------------------------------------
    /** Mode lecture seule si valeur true */
    private boolean _bReader;

    /** Gestion des fenetres de travail associees aux dossiers */
    OpenFolderList _openFolders;
    
    /** Gestionnaire de preferencies */
    Preferencies _preferencies;

    public static final String PROP_TITLE_ADDCONNECT = "cecilia.gui.TitleWithConnect";

  // Initialisations ------------------------------------------------------------------------

    /**
     * Constructeur.
     * @param bReader  Mode lecture seule si valeur true
     */
    public CeciliaAppl(boolean bReader) {
        _bReader = bReader;
        _openFolders = new OpenFolderList();
        // Local licence manager registered once per construction; it adds no extra validation and
        // only supplies the data blocks asked for by index.
        class BanCeciliaLicenseManager extends BanLicenseManager {
            @Override
            protected void validLicense(BanProcess process) throws BanLicenseException {
                // Aucune validation supplementaire
            }
            

            /**
             * Index 1 gives the product name, 2 the name encrypted with the key, 3 the key itself;
             * any other index yields null, so callers must handle a missing block.
             */
            @Override
            protected byte[] getData(int value) {
                String name = "Cecilia6";
                switch (value) {
                case 1:
                    return name.getBytes();
                case 2:
                    return CryptData.cryptData(name, "LICENSE_KEY_PLACEHOLDER").getBytes();
                case 3:
                    return "LICENSE_KEY_PLACEHOLDER".getBytes();
                }
                return null;
            }
        }
        // Registering here, before any licence check, makes this manager the one used by
        // verifyLicense.
        BanLicenseManager.defineManager(new BanCeciliaLicenseManager());
    }

    /**
     * Indication du mode de l'application.
     * @return  Mode lecture seule si valeur true
     */
    @Override
    public boolean isReader() {
        return _bReader;
    }

    /**
     * Fenetre principale de l'application.
     * @return  Fenetre created
     */
    @Override
    public CeciliaGUI getTopWindow() {
        return (CeciliaGUI)super.getTopWindow();
    }

    /**
     * DAO factory used for open database session.
     * @return  Factory DAO
     */
    @Override
    public CECFactory getDAOFactory() {
        return (CECFactory)_daoFactory;
    }

    /**
     * Title displayed in the application.
     * @return  Titre
     */
    @Override
    public String getTitle() {
        // The title is the base resource text, followed, only when a connection exists, by its
        // name in brackets.
        StringBuilder sb = new StringBuilder();
        sb.append(ResMsgCecilia.getString("TITLE_CECILIA"));
        if (_sqlConnect != null) {
            sb.append("  [").append(_sqlConnect.getName());
            // Read from a system property, so the connection URL shows only when the JVM is
            // started with that property set to true.
            if (Boolean.getBoolean(PROP_TITLE_ADDCONNECT))
                sb.append(" : ").append(_sqlConnect.getConnectionUrl());
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Icon for splash screen.
     * Dimension indiquees: 500x500
     * @return Icon displayed in the application
     */
    @Override
    public ImageIcon getSplashIcon() {
        return new ImageIcon(ResIcoCecilia.getInstance().getImage("SPLASH_CECILIA",500,500));
    }
    
    /**
     * Icon for frames.
     * Formats specifies en pixels : 1x16,2x16,3x16,4x16,8x16.
     * @return Icons displays in the application
     */
    @Override
    public List<? extends Image> getIcons() {
        // Sizes are multiples of 16: 16, 32, 48, 64 and 128 pixels, so the platform can pick the
        // closest match.
        int size = 16;
        String idResIco = "FRAME_CECILIA";
        // The demo build swaps the frame icon so it can be told apart visually.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO)
            idResIco = "FRAME_DEMO";
        return Arrays.asList(
                ResIcoCecilia.getInstance().getImage(idResIco, 1*size, 1*size),
                ResIcoCecilia.getInstance().getImage(idResIco, 2*size, 2*size),
                ResIcoCecilia.getInstance().getImage(idResIco, 3*size, 3*size),
                ResIcoCecilia.getInstance().getImage(idResIco, 4*size, 4*size),
                ResIcoCecilia.getInstance().getImage(idResIco, 8*size, 8*size));
    }

    /**
     * Verification, dans le cas d'une version demo, qu'on peut demarrer l'application.
     * Actuellement un controle date ...
     * @param msgLicense  To recover the error message if the method returns "false"
     * @return  Valide ou non
     */
    protected boolean verifyDemoVersion(StringBuffer msgLicense) {
        // Demo validity window: a fixed reference day plus 93 days. 93 days is 93*24*60*60*1000 =
        // 8,035,200,000 ms, added to the parsed time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date compilDate = df.parse("2025-12-16");
            long time1 = compilDate.getTime();
            long time2 = (new Date()).getTime();
            // The long suffix on 1000L keeps the product from overflowing int; 93 days in ms
            // exceeds Integer.MAX_VALUE.
            time1 += 1000L*60*60*24 * 93; // 93 jours
            // The check still passes at exactly the end instant, because the comparison is >=.
            if (time1 >= time2)
                return true;
            msgLicense.append("Version expired");
            return false;
        } catch (ParseException e) {
            // A parse failure refuses startup rather than granting an unlimited demo.
            _LOG.log(Level.INFO, "Parse compil date: "+"2025-12-16", e);
            return false;
        }
    }

    /**
     * Verifie si l'utilisateur est muni dune licence correcte pour demarrer l'application.
     * @param msgLicense  To recover the error message if the method returns "false"
     * @return  Valide ou non
     */
    @Override
    public boolean verifyLicense(StringBuffer msgLicense) {
        // Delegates entirely to the base check, which uses the manager defined in the constructor.
        boolean bResp = super.verifyLicense(msgLicense);
        return bResp;
    }

    /**
     * Name of this module (used in the DB).
     * @return  Nom of the module
     */
    @Override
    public String getModuleName() {
        return "CECILIA";
    }

    /**
     * Connexion standard a la base de donnees.
     */
    @Override
    public boolean standardDatabaseConnection() {
        // Connexion
        if (!super.standardDatabaseConnection())
            return false;
        // Factory DAO

        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO)
            _daoFactory = new DemoLimitedFactory(this, _daoFactory);
        else
            _daoFactory = new CeciliaFactory(this, _daoFactory);
    
        // Specificite donnees Cecilia
        if (!verifyMigration60())
            return false;

        // Verification si on peut lancer ceci version Demo
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            // Runs after the factory has been wrapped, so the cast to DemoLimitedFactory holds
            // only in the DEMO branch chosen above.
            try {
                ((DemoLimitedFactory) _daoFactory).verifyBaseLimitsCounter(true);
            } catch (DemoLimitedException exc) {
                _LOG.info("DemoLimit: " + exc.getMessage());
                JOptionPane.showMessageDialog(getTopWindow(), ResMsgCore.getString("DEMO_ERROR_BASE"), getTitle(), JOptionPane.ERROR_MESSAGE);
                // Exceeding the demo base limits aborts the connection after telling the user.
                return false;
            }
        }

        return true;
    }

    /**
     * Methode d'acces au gestionnaire des plugs-in associes a la fenetre principale.
     * @return  Gestionnaire des plugs-in
     */
    public CeciliaPlugable getPlugable() {
        return getTopWindow().getPlugable();
    }

    /**
     * Mecanisme de fenetres de dossier.
     * @return  Liste des dossiers ouverts
     */
    public OpenFolderList getOpenFolders() {
        return _openFolders;
    }

    /**
     * Demande de mise a jour des arbres du plug-in 'folders'.
     * @param bOnlyProject  Si true : uniquement l'arbre des projets.
     */
    @Override
    public void refreshFolders(boolean bOnlyProject) {
        // Only the project tree is refreshed directly; otherwise the base class refreshes all
        // folder trees.
        if (bOnlyProject)
            getTopWindow().getFolders().getTree(DBFolder.Family.PROJECT).doRefresh();
        else
            super.refreshFolders(false);
    }

    /**
     * Methode d'acces a la gestion des preferencies des utilisateurs.
     */
    @Override
    public Preferencies getPreferencies() {
        // Preferences are created lazily, once, on first access; the lock keeps two threads from
        // each building an instance.
        if (_preferencies == null) {
            synchronized(this) {
                if (_preferencies == null) {
                    _preferencies = new Preferencies();
                }
            }
        }
        return _preferencies;
    }

    /**
     * Sauvegarde des preferencies de l'utilisateur.
     * @return true si aucune anomalies
     */
    public boolean savePreferencies() {
        // The XML text is built in memory first, so the database is written only once the plug-ins
        // have all serialised without an IOException.
        StringBuilder save = new StringBuilder();
        try {
            save.append("<?xml version='1.0'?>\n");
            getPlugable().savePreferencies(save, "");

            DAOPreference daoPref = getDAOFactory().createPreferenceDAO();
            // Preferences are stored per user under the fixed name "Default": created on first
            // save, updated afterwards.
            DBPreference pref = daoPref.find(getDBUser(), "Default");
            if (pref == null) {
                pref = new DBPreference().setName("Default").setUser(getDBUser());
                pref.setValue(save.toString());
                pref = daoPref.create(pref);
                // A null result from create is treated as a failed insert.
                if (pref == null) {
                    _LOG.warning("Probleme lors de la creation des preferences de '"+getDBUser().getName()+"'");
                    return false;
                }
            } else {
                pref.setValue(save.toString());
                if (!daoPref.update(pref)) {
                    _LOG.warning("Probleme lors de la sauvegarde des preferences de '"+getDBUser().getName()+"'");
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            _LOG.log(Level.SEVERE, "Probleme lors de la sauvegarde des preferences de '"+getDBUser().getName()+"'", e);
            return false;
        }
    }

    /**
     * Fermeture de la session.
     */
    @Override
    public void close() {
        // Admin sessions never save preferences; for others, preferences are saved before tasks
        // are stopped and the base session is closed.
        if (!_dbUser.isAdmin())
            savePreferencies();
        // Running tasks are forced to end before the session closes, so none outlive the database
        // connection.
        getPlugable().getTaskManager().forceExit();
        super.close();
    }

    /**
     * Arret de l'application.
     */
    @Override
    public void stopApplication() {
        super.stopApplication();
        // The dialog is deferred to the Swing event thread, after the base stop has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ConfigReconnectDlg dlg = ConfigReconnectDlg.getInstance(getTopWindow(), getTitle());

                // Interdiction de reentrance
                synchronized(dlg) {
                    if (dlg.displayIfNotVisible()) {
                        if (!dlg.getResult()) {
                            getTopWindow().confirmQuitAndClose(true);
                        } else {
                            // Accepting reconnection installs a new session object; refusing asks
                            // to quit and close.
                            setDBSession(new Object());
                        }
                    }
                }
            }
        });
    }
}
