/*
 * Reads the first selected XML file into a separate DAOFactory through the subclass hook readFile,
 * then checks it. In demo builds it checks demo limits; it also runs DAOTools verification and
 * shows any errors. It then opens a modal selection dialog over a MapImport that pairs the read
 * factory with the application's factory and session. If the user confirms, it runs
 * CmdImportRealise. firstDo reads _importFiles[0], so the file list must already be filled when it
 * runs. Error dialogs, the selection dialog and the import itself are posted to the Swing event
 * queue rather than run inline.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dbgui.DAOTools;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.io.AbstractCmdImport;
import com.ralrolin.cecilia.io.imports.gui.DlgImportTable;
import com.ralrolin.cecilia.io.imports.gui.DlgImportTree;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

/**
 * Classe de base pour la commande de préparation à l'import.
 *
 *
 */
public abstract class AbstractCmdImportPrepare extends AbstractCmdImport
{
    /** Trace globale */
    private static Logger _LOG = Logger.getLogger(AbstractCmdImportPrepare.class.getPackage().getName());

    /**
     * Read through Boolean.getBoolean, so it is a JVM system property: only the value "true" (any
     * case) selects the table dialog, and anything else or an absent property gives the tree
     * dialog.
     */
    public static final String PROP_IMPORT_DLG_WITH_TABLE = "cecilia.import.DialogWithTable";

    /**
     * Constructeur.
     *
     * @param appl référence sur l'application
     * @param owner fenêtre de référence pour centrer les dialogues
     */
    public AbstractCmdImportPrepare(CeciliaAppl appl, JFrame owner)
    {
        super(appl, owner);
    }

    // ---------------------------
    // ------- Implements --------
    // ---------------------------

    @Override
    protected FileFilterExtention createFileFilter()
    {
        return new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml");
    }

    /**
     * Overridable hook so a subclass can supply another DAOTools checker for the factory built
     * from the file.
     */
    protected DAOTools createDAOTools(DAOFactory daoFactory)
    {
        return new DAOTools(daoFactory);
    }

    @Override
    protected void firstDo()
    {
        //----------
        // Lecture et vérification du fichier
        _LOG.finer("readfile(" + _importFiles[0].getAbsolutePath() + ")");
        // A null result means reading failed; by the readFile contract the error is reported
        // there, so this method just stops.
        final DAOFactory daoFactory = readFile(_importFiles[0]);
        if (daoFactory == null)
            return; // Erreur
        
        //----------
        // Vérification du type de version
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            // Counter and model limits are checked on the file's content before any dialog is
            // shown; on failure only the demo message is posted and nothing else happens.
            DemoLimitedFactory demoFactory = new DemoLimitedFactory(getAppl(), daoFactory);
            try {
                demoFactory.verifyBaseLimitsCounter(true);
                demoFactory.verifyBaseLimitsModel();
            } catch (DemoLimitedException e) {
                _LOG.info("DemoLimited " + e.toString());
                EventQueue.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        displayErrorDemo();
                    }
                });
                return; // Demo limitée
            }
        }
        
        //----------
        // Vérification des tests préalables
        final DAOTools doaTools = createDAOTools(daoFactory);
        // A false verify is fatal: a fatal entry is appended so it appears in the list, the list
        // is shown with a close-only panel, and the command ends whatever the user clicks.
        if (!doaTools.verify())
        {
            // Erreur interne
            doaTools.appendFatalError(null, ResMsgCore.getString("MSG_ERR_DAOTOOL_FATAL"));
            EventQueue.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    displayErrors(doaTools.getErrors(), false);
                }
            });
            return;
        }
        
        // Non-fatal errors are shown synchronously here, and the import continues only when
        // displayErrors returns true.
        if (!doaTools.getErrors().isEmpty())
            if (!displayErrors(doaTools.getErrors(), true))
                return;
        
        //-------------------------
        // Affichage du dialogue d'import pour valider les éléments
        final MapImport mapImport = new MapImport(daoFactory,
                getAppl().getDAOFactory(),
                getAppl().getDBSession());
        // The dialog type is chosen by createDlgImport from the system property; the title ends
        // with the absolute path of the imported file.
        final JDialogCecilia dlg = createDlgImport(_ctrlOwner, mapImport);
        dlg.setTitle(ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath());
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));

        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is modal, so setVisible blocks until it closes; a false result means
                // the user cancelled and nothing is imported.
                dlg.setVisible(true);
                if (dlg.getResult() == false)
                    return;

                //-------------------------
                // Vérification des limitations (Ici seulement en DEMO)
                if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
                    // This second demo check counts the models the user's selection would create
                    // and checks them against the application's factory, used here as a
                    // DemoLimitedFactory for the append check.
                    try {
                        DemoLimits importLimits = new DemoLimits();
                        mapImport.countCreateModel(importLimits);

                        ((DemoLimitedFactory) getAppl().getDAOFactory()).verifyAppendLimits(importLimits);
                    } catch (DemoLimitedException e) {
                        // The full stack trace is logged only when FINEST is enabled and the
                        // application is in debug mode; otherwise a single info line is written.
                        if (_LOG.isLoggable(Level.FINEST) && getAppl().isDebugMode())
                            _LOG.log(Level.FINEST, "DemoLimited " + e.toString(), e);
                        else
                            _LOG.info("DemoLimited " + e.toString());

                        displayErrorDemo();
                        return; // Demo limitée
                    }
                }

                //-------------------------
                // Réalisation de l'import
                CmdImportRealise cmd = new CmdImportRealise(getAppl(), _ctrlOwner, mapImport);
                // Runs the import with the choices the user recorded in mapImport.
                cmd.realiseDo();
            }
        });
    }

    /**
     * Retourne une usine abstraite contenant le fichier lu.
     * NULL si une erreur s'est produite.
     *
     * @param file fichier à lire
     * @return usine contenant le fichier lu, NULL en cas d'erreur
     */
    protected abstract DAOFactory readFile(File file);

    /**
     * Création du dialogue utilisé pour l'import.
     *
     * @param owner fenêtre associée au dialogue
     * @param mapImport conteneur de sélection
     * @return dialogue d'import
     */
    protected JDialogCecilia createDlgImport(Window owner, MapImport mapImport)
    {
        if (Boolean.getBoolean(PROP_IMPORT_DLG_WITH_TABLE))
            return new DlgImportTable(_ctrlOwner, mapImport);
        else
            return new DlgImportTree(_ctrlOwner, mapImport);
    }

    /**
     * Affichage des erreurs/avertissements.
     *
     * @param errors liste des éléments en erreur
     * @param onlyWarning affichage de erreur simple ou combiné
     * @return TRUE si l'import n'en tient pas compte.
     */
    private boolean displayErrors(List<GeneralError<DBFolder>> errors, boolean onlyWarning)
    {
        // Final copies let the anonymous dialog subclass below read the owner window and the flag.
        final Window win = _ctrlOwner;
        final boolean onlyWarningFin = onlyWarning;
        DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(win)
        {
             @Override
            protected TableCellRenderer getSourceRenderer()
            {
                return new FolderRenderer().setDisplayPath(true);
            }
            @Override
            protected Component createSouthComponent()
            {
                // In warning mode, createButPanel is used so the user can choose whether to
                // continue; fatal errors get a close-only panel.
                if (onlyWarningFin)
                    return createButPanel(false);
                else
                    return createButPanelClose(false);
            }
            // Always true, so closing the dialog is never blocked by parameter checks.
            @Override
            protected boolean verifyParameters()
            {
                return true;
            }
        };

        // Compléments
        dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath());
        dlg.setErrors(errors);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));

        // Affichage du dialog
        dlg.setVisible(true);
        // This result decides whether firstDo goes on to the selection dialog.
        return dlg.getResult();
    }

    /**
     * Affiche le message d'erreur de type démo,
     */
    private void displayErrorDemo()
    {
        // Uses the same title pattern as the error list dialog, ending with the absolute path of
        // the imported file.
        String title = ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath();
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
                ResMsgCore.getString("DEMO_ERROR_IMPORT"), title, JOptionPane.ERROR_MESSAGE);
    }
}
