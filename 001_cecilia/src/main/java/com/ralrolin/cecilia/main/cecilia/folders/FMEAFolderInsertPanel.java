package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgSelect;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Composant dédié à la création d'un sous dossier de FMEA.
 * 
 */
public class FMEAFolderInsertPanel extends DBFolderPropertiesPanel {

    /** Application métier */
    private CeciliaAppl _appl;

    /**
     * Constructeur.
     * 
     * @param appl application métier.
     */
    public FMEAFolderInsertPanel(CeciliaAppl appl) {
        _appl = appl;
    }

    /**
     * @return dossier FMEA_MODEL sélectionné.
     */
    public DBFolder getModelFolder() {
        return _dbSelect;
    }

    /**
     * Affichage textuel du dossier FMEA_MODEL sélectionné.
     */
    private JTextField _ctrlInput;

    /**
     * Crée le contrôleur pour la sélection d'un FMEA_MODEL.
     */
    @Override
    protected Component createCtrlOther() {

        // controleur pour l'affichage textuel du dossier sélectionné.
        _ctrlInput = new JTextField(12);
        // The field only displays the chosen folder's path; the selection can only change through
        // the "..." button, so typed text can never desync from _dbSelect.
        _ctrlInput.setEditable(false);
        _ctrlInput.setEnabled(false);

        // Controleur d'action sur un dossier.
        JButton butEdit = new JButton("...");

        butEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // service de sélection du modèle.
                DBFolderDlgSelect dlg;

                // The dialog is shared by all instances and built once with the first caller's
                // window as parent; later panels reuse that parent and whatever state the dialog
                // kept.
                dlg = getDlgChooser(SwingUtilities.getWindowAncestor(_ctrlInput), _appl);

                // sélecteur actuel
                dlg.setSelectFolder(_dbSelect);

                // exécution
                dlg.setVisible(true);
                // Cancelling leaves both _dbSelect and the displayed path unchanged.
                if (!dlg.getResult())
                    return;

                // mémorisation sélection.
                _dbSelect = dlg.getSelectFolder();

                // affichage du path de la version.
                _ctrlInput.setText(_dbSelect == null ? "" : _dbSelect.getRefPath());
            }
        });

        // Composition.
        JPanel result;

        result = new JPanel(new GridBagLayout());
        result.add(
                new JLabel(ResMsgVoc.getString("VOC_FMEA_MODEL")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 2, 2), 0, 0));
        result.add(_ctrlInput, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        result.add(butEdit, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));

        return result;
    }

    /**
     * Dossier sélectionné par l'utilisateur.
     */
    private DBFolder _dbSelect = null;

    /** dialogue de sélection */
    private static DBFolderDlgSelect _dbFolderChooser = null;

    /** Synchronisation de construction */
    private static Object _LockerDlgChooser = new Object();

    /**
     * Retourne une instance de dialogue de choix des modèles FMEA.
     * 
     * @param win parent.
     * @param appl application métier.
     * @return sélecteur de FMEA_MODEL initialisé.
     */
    static DBFolderDlgSelect getDlgChooser(Window win, CeciliaAppl appl) {
        // Double-checked creation: only the first caller builds the dialog and every later call
        // returns the same instance, with the window and application passed the first time.
        if (_dbFolderChooser == null) {
            DBFolderDlgSelect dlg = null;
            synchronized (_LockerDlgChooser) {
                if (_dbFolderChooser == null) {
                    dlg = new DBFolderDlgSelect(win, appl,
                            ResMsgVoc.getString("VOC_FMEA_MODELS"), DBFolder.Family.FMEA_MODEL);
                }

                // Assigned only if still null, so a dialog built concurrently is never replaced;
                // dlg stays null when another thread already set the field.
                if (_dbFolderChooser == null) {
                    _dbFolderChooser = dlg;
                }
            }
        }

        return _dbFolderChooser;
    }

    /**
     * Vérifications que l'utilisateur à correctement sélectionné
     */
    @Override
    public boolean verifyParameters() {

        // sa sélection obligatoire.
        if (_dbSelect == null) {
            // A FMEA cannot be created without a source model, so this check runs before the
            // inherited checks and stops them on failure.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlInput),
                    ResMsgObj.getString("ERR_FMEA_MODEL_EMPTY"),
                    _title, JOptionPane.ERROR_MESSAGE);
            _ctrlInput.requestFocus();
            return false;
        }

        // sinon poursuite...
        return super.verifyParameters();
    }
}
