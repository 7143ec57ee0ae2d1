/*
 * Carries out an import described by a MapImport. firstDo runs realiseImport, then always unlocks
 * the local folders with the outcome, even when realiseImport throws. It then clears the object
 * wraps and refreshes the folder tree. If there are warnings, it queues a dialog that lists them.
 * If there is no error and the user chose to import preferences, it queues a task that reloads the
 * current user's "Default" preferences and refreshes the preferences panels.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.TableCellRenderer;

/**
 * Realise l'import d'un fichier
 * 
 */
public class CmdImportRealise extends CCmd {

    private static Logger _LOG = Logger.getLogger(CmdImportRealise.class.getPackage().getName());

    /**
     * Owner window of the error dialog.
     */
    JFrame _ctrlOwner;

    DAOObjModel _daoObjModel = null;

    MapImport _mapImport = null;

    public CmdImportRealise(CeciliaAppl appl, JFrame owner, MapImport mapImport) {
        super(appl, owner);
        _ctrlOwner = owner;
        _daoObjModel = getAppl().getDAOFactory().createObjModelDAO();
        _mapImport = mapImport;
    }

    @Override
    protected CeciliaAppl getAppl() {
        return (CeciliaAppl) super.getAppl();
    }

    @Override
    protected boolean prepareDo() {
        // No preparation is needed; everything was settled in the mapping dialog.
        return true;
    }

    @Override
    protected void firstDo() {
        _LOG.finest("Realise-Import | Beg");
        boolean resultRealise = false;
        // resultRealise stays false if realiseImport throws, so the folders are then unlocked as
        // for a failed import.
        try {
            resultRealise = _mapImport.realiseImport();
        } finally {
            // A failed unlock is only logged and does not stop the refresh steps that follow.
            if (!_mapImport.unlockLocalFolder(resultRealise)) {
                _LOG.warning("Probleme lors du deverrouillage des dossiers");
            }
        }

        // clear les wraps
        getAppl().getDAOFactory().createObjectDAO().clearWraps();

        // mise a jour de l'arbre des dossiers
        getAppl().refreshDAOFolder(true);

        // affiche des infos si il y en a
        if (_mapImport.withWarnning()) {
            // The warning dialog is queued, so firstDo returns without waiting for the user.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    displayErrors(_mapImport.getErrors());
                }
            });
        }

        // si pas d'erreur
        if (!_mapImport.withError()) {
            // si choix pour modifier les preferences
            if (_mapImport.isChoiceImportPrefs()) {
                // Preferences are reloaded only after an import with no error, and only when the
                // user asked for it.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // importe les preferences
                            DBPreference pref = getAppl().getDAOFactory().createPreferenceDAO().find(getAppl().getDBUser(), "Default");
                            // The stored preference value is parsed as text through a reader.
                            getAppl().getPlugable().loadPreferencies(new StringReader(pref.getValue()));
                            getAppl().getTopWindow().getDlgPreferencies().refreshPanels();
                        } catch (Exception e) {
                            // Any exception while reloading is only logged; the user sees no
                            // message.
                            _LOG.log(Level.SEVERE, "Probleme lors de la MaJ des preferences de '" + getAppl().getDBUser().getName() + "'", e);
                        }
                    }
                });
            }
        }
        _LOG.finest("Realise-Import | End");
    }

    /**
     * Affiche la boite d'erreurs
     * 
     * @param errors
     */
    private void displayErrors(List<GeneralError<DBFolder>> errors) {
        Window win = _ctrlOwner;
        DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(win) {
            @Override
            protected TableCellRenderer getSourceRenderer() {
                return new FolderRenderer().setDisplayPath(true);
            }
        };
        // Unlike the preparation dialogs, this title does not include the file path.
        dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT"));
        dlg.setErrors(errors);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));
        // The dialog is modal, so this call blocks the queued task until it closes.
        dlg.setVisible(true);
    }
}
