/*
 * Prepares an import from one XML file. firstDo reads the first selected file through the
 * subclass's readFile into its own DAOFactory. When the version is DEMO it checks demo limits,
 * then verifies that factory with DAOTools. It then builds a MapImport linking the read factory to
 * the application's factory and shows a modal mapping dialog on the event queue. If the user
 * confirms, demo append limits are checked again from the MapImport counts, and CmdImportRealise
 * carries out the import. Subclasses must supply readFile and may override the file filter, the
 * DAOTools and the dialog factories.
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

public abstract class AbstractCmdImportPrepare extends AbstractCmdImport {

    /**
     * The logger is keyed by the package name, so it is shared with the other classes of this
     * package.
     */
    private static Logger _LOG = Logger.getLogger(AbstractCmdImportPrepare.class.getPackage().getName());

    /** -Dxxx=true */
    public static final String PROP_IMPORT_DLG_WITH_TABLE = "cecilia.import.DialogWithTable";

    public AbstractCmdImportPrepare(CeciliaAppl appl, JFrame owner) {
        super(appl, owner);
    }

    @Override
    protected FileFilterExtention createFileFilter() {
        return new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml");
    }

    /**
     * Hook for subclasses that need a different verifier; firstDo uses it on the factory that was
     * just read, not on the application's factory.
     */
    protected DAOTools createDAOTools(DAOFactory daoFactory) {
        return new DAOTools(daoFactory);
    }

    @Override
    protected void firstDo() {

        // Lecture du fichier
        _LOG.finer("readfile(" + _importFiles[0].getAbsolutePath() + ")");
        // Only the first selected file is read; a null factory ends the command here with no
        // further message from this class.
        DAOFactory daoFactory = readFile(_importFiles[0]);
        if (daoFactory == null) {
            return;
        }

        // -----------------------------------------
        // Controle des limites de la version demo
        // -----------------------------------------
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            // The limits are checked on the freshly read factory, before any dialog opens, so an
            // oversized file is refused early.
            DemoLimitedFactory demoFactory = new DemoLimitedFactory(getAppl(), daoFactory);
            try {
                demoFactory.verifyBaseLimitsCounter(true);
                demoFactory.verifyBaseLimitsModel();
            } catch (DemoLimitedException e) {
                _LOG.info("DemoLimited " + e.toString());
                // The demo error is only queued; the return stops preparation at once, without
                // waiting for the message to be shown.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorDemo();
                    }
                });
                return;
            }
        }

        // Attention on utilise daoFactory et pas getAppl().getDAOFactory() car
        // verify sur la factory en cours
        final DAOTools doaTools = createDAOTools(daoFactory);
        // A failed verification turns into a fatal error shown with the close-only buttons; the
        // dialog's result is ignored because the import is already abandoned.
        if (!doaTools.verify()) {
            doaTools.appendFatalError(null, ResMsgCore.getString("MSG_ERR_DAOTOOL_FATAL"));
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    displayErrors(doaTools.getErrors(), false);
                }
            });
            return;
        }

        // When verification passes, any errors left are treated as warnings: the dialog's result
        // decides whether to go on, and an empty list skips the dialog.
        if (!doaTools.getErrors().isEmpty() && !displayErrors(doaTools.getErrors(), true)) {
            return;
        }

        // Creation des informations d'import
        final MapImport mapImport = new MapImport(daoFactory, getAppl().getDAOFactory(), getAppl().getDBSession());

        // creation de la boite de dialogue (sera modal)
        final JDialogCecilia dlg = createDlgImport(_ctrlOwner, mapImport);
        // The title ends with the absolute path of the file being imported.
        dlg.setTitle(ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath());
        // Modality makes setVisible block until the dialog closes, so the queued task can read
        // getResult right after it.
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));

        // Affichage de l'interface modal pour que l'utilisateur s'exprime
        // On est dans le process de lecture du fichier
        // L'utilisateur va definir la matrice d'import
        // RQ : dlg.isModal seras vrai et bloque le retour
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // getResult false means the user cancelled, and nothing is imported.
                dlg.setVisible(true);
                if (!dlg.getResult()) {
                    // annulation de l'import
                    return;
                }

                // -----------------------------------------
                // Controle des limites de la version demo
                // -----------------------------------------
                if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
                    // This second check counts what the chosen mapping would create. The cast
                    // requires the application's factory to be a DemoLimitedFactory in demo mode;
                    // otherwise a ClassCastException is thrown.
                    try {
                        DemoLimits importLimits = new DemoLimits();
                        mapImport.countCreateModel(importLimits);
                        ((DemoLimitedFactory) getAppl().getDAOFactory()).verifyAppendLimits(importLimits);
                    } catch (DemoLimitedException e) {
                        // The full stack trace is logged only when FINEST logging and debug mode
                        // are both on; otherwise a single info line is logged.
                        if (_LOG.isLoggable(Level.FINEST) && getAppl().isDebugMode()) {
                            _LOG.log(Level.FINEST, "DemoLimited " + e.toString(), e);
                        } else {
                            _LOG.info("DemoLimited " + e.toString());
                        }
                        // This code already runs on the event queue, so the message is shown
                        // directly instead of being queued.
                        displayErrorDemo();
                        return;
                    }
                }

                // Lance la realisation de l'import
                CmdImportRealise cmd = new CmdImportRealise(getAppl(), _ctrlOwner, mapImport);
                // The import is carried out on the event-queue thread, after the mapping dialog
                // has closed.
                cmd.realiseDo();
            }
        });
    }

    /**
     * Charge le fichier source d'import
     * 
     * @param file
     * @return la dao basee
     */
    protected abstract DAOFactory readFile(File file);

    /**
     * cree la boite pour gerer l'import
     * 
     * @param owner
     * @param mapImport
     * @return
     */
    protected JDialogCecilia createDlgImport(Window owner, MapImport mapImport) {
        // Boolean.getBoolean reads a system property and is true only when it is set to "true"
        // (case ignored); otherwise the tree dialog is used.
        if (Boolean.getBoolean(PROP_IMPORT_DLG_WITH_TABLE)) {
            return new DlgImportTable(_ctrlOwner, mapImport);
        } else {
            return new DlgImportTree(_ctrlOwner, mapImport);
        }
    }

    /**
     * Affiche la boite d'erreurs
     * 
     * @param errors
     * @param onlyWarning TRUE si que des warning false si erreur
     * @return true si le lieu peut etre continue
     */
    private boolean displayErrors(List<GeneralError<DBFolder>> errors, final boolean onlyWarning) {
        Window win = _ctrlOwner;
        // An anonymous subclass adapts the shared error dialog: source cells show the full folder
        // path, and the buttons depend on onlyWarning.
        DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(win) {
            @Override
            protected TableCellRenderer getSourceRenderer() {
                return new FolderRenderer().setDisplayPath(true);
            }

            @Override
            protected Component createSouthComponent() {
                // Warnings get the regular button panel; fatal errors get the close-only panel.
                if (onlyWarning) {
                    return createButPanel(false);
                } else {
                    return createButPanelClose(false);
                }
            }

            @Override
            protected boolean verifyParameters() {
                // Always true, so the dialog never blocks its own confirmation.
                return true;
            }
        };
        dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath());
        dlg.setErrors(errors);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));
        dlg.setVisible(true);
        // In the fatal case this result is ignored by the caller.
        return dlg.getResult();
    }

    private void displayErrorDemo() {
        // Same title as the error dialog; the message box is parented to the top container of
        // getSource().
        String title = ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT") + " - " + _importFiles[0].getAbsolutePath();
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), ResMsgCore.getString("DEMO_ERROR_IMPORT"), title, JOptionPane.ERROR_MESSAGE);
    }

}
