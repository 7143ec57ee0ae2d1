package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Composant dédiée à la création d'une version de modèle au format majeur.mineur.
 * 
 */
public class ProjectFolderCreateTreeVersionPanel extends DBFolderPropertiesPanel {

    /**
     * @see com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel#createCtrlName()
     */
    @Override
    protected Component createCtrlName() {

        // permet de créer un panel spécifique combinant les données version et
        // le versionnage lié.
        if (isVersionTarget() && !isEditProperties()) {

            // compteur de colonne
            int idxCol = 0;

            // pour le retour.
            JPanel content;
            // Layout row: major field, ".", minor field, a filler taking the free width, then the
            // reference-version label and combo.
            content = new JPanel(new GridBagLayout());

            // version basique
            content.add(_ctrlVersionMaj, new GridBagConstraints(idxCol++, 0, 1, 1,
                    0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

            content.add(new JLabel("."), new GridBagConstraints(idxCol++, 0, 1, 1,
                    0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

            content.add(_ctrlVersionMin, new GridBagConstraints(idxCol++, 0, 1, 1,
                    0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

            // consomme l'espace
            content.add(new JPanel(), new GridBagConstraints(idxCol++, 0, 1, 1,
                    1, 0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // version de référence.
            content.add(
                    new JLabel(ResMsgVoc.getString("VOC_VERSION_REFERENCE")),
                    new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                            0, 0));

            // Default 1.0 if the latest name cannot be read as a tree version.
            int majorVersion;
            int minorVersion;
            majorVersion = 1;
            minorVersion = 0;

            // sélecteur de version ATTENTION dispose de _refVersions [...]
            _ctrlVersions = new JComboBox<>(_refVersions.toArray());
            _ctrlVersions.setEditable(false);

            // HUM ! le modèle implicite est unique ici.
            _ctrlVersions.setSelectedIndex(_refVersions.size() - 1);

            _ctrlVersions.setRenderer(new FolderRenderer().setDisplayIcon(false));

            content.add(_ctrlVersions, new GridBagConstraints(idxCol++, 0, 1, 1,
                    0, 0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

            // affecte la version cible
            DBFolder lastVersion;

            lastVersion = _refVersions.get(_refVersions.size() - 1);
            // -1 means the name is not in major.minor form; the fields then stay empty and the
            // user types the version.
            majorVersion = DBFactory.readMajorVersionTree(lastVersion.getName());

            // les versions sont correctes !
            if (majorVersion != -1) {
                // Example: a latest version "2.3" fills in 2 and 3, so the user starts from the
                // last version and raises it.
                minorVersion = DBFactory.readMinorVersionTree(lastVersion.getName());

                // propose la dernière version comme point de départ.
                _ctrlVersionMaj.setText(Integer.toString(majorVersion));
                _ctrlVersionMin.setText(Integer.toString(minorVersion));
            }
            return content;
        }

        // par défaut.
        return super.createCtrlName();
    }

    /**
     * see {@link com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel#getFolderName()}
     */
    @Override
    protected String getFolderName() {

        if (isVersionTarget() && !isEditProperties()) {
            // The name is rebuilt from the two fields, e.g. " 2 " and "4" give "2.4"; empty fields
            // give "." and fail verifyVersion.
            return _ctrlVersionMaj.getText().trim() + "." + _ctrlVersionMin.getText().trim();
        }

        // traitement par défaut sur la face 1 de sélection de version.
        return super.getFolderName();
    }

    /**
     * Vérifie le format d'une version spécifique.
     * 
     * @param name version à vérifier.
     * @return true : format correcte.
     */
    @Override
    protected boolean verifyVersion(String name) {

        // vérifie le format spécifique TREE.
        if (!DBFactory.verifyVersionTree(name)) {

            // les deux parties sont concernées, focus sur la partie majeure.
            _ctrlVersionMaj.requestFocus();

            // prévient de l'erreur.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlVersionMaj),
                    ResMsgObj.getString("MSG_ERR_VERIFY_VERSION_TREE"),
                    _title, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Vérifie l'absence d'autres enfants.
     * 
     * @param name nom du nouveaux fils à vérifier.
     * @return true : absent donc autorisé.
     */
    @Override
    protected boolean verifyAnotherChild(String name) {

        // vérifie l'absence d'un autre enfant portant strictement le même nom.
        if (existAnotherChild(name)) {
            // The name is made of both fields, so focus goes to the major part first.
            _ctrlVersionMaj.requestFocus();
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlVersionMaj),
                    ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", name),
                    _title, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /** Contrôleur de version majeur */
    JTextField _ctrlVersionMaj = new JTextField(2);

    /** Contrôleur de version mineur */
    JTextField _ctrlVersionMin = new JTextField(2);
}
