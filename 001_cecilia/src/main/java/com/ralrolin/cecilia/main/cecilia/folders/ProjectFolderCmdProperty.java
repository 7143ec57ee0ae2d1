/*
 * Handles the folder properties command for project folders. When creating under a model folder of
 * family flag 2, 3, 4 or 5, it uses a ProjectFolderCreateTreeVersionPanel; in every other case it
 * uses the base dialog. Configuring a panel for creation sets a project or system title based on
 * folder depth. Creating a family folder gives depth-1 folders a project object and family flag 8,
 * gives all other folders flag 0, and then inserts the folder.
 */
package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.project.DBProject;

public class ProjectFolderCmdProperty extends DBFolderCmdProperty {

    public ProjectFolderCmdProperty(CAppl appl, DBFolderTreeEditable ctrlTree, boolean edit) {
        super(appl, ctrlTree, edit);
    }

    @Override
    protected DBFolderPropertiesPanel constructDialog() {

        DBFolderPropertiesPanel panel;
        panel = null;

        // Only creation under a model folder picks a special panel. Editing, or family flags other
        // than 2 to 5, leaves panel null so the base dialog is used.
        if (!isEditProperties() && _dbFolder.isModel()) {
            switch (_dbFolder.getFamilyFlag()) {
                case 2: // fault-tree
                case 3: // DSF
                case 4: // FMEA
                case 5: // BEQ
                    panel = new ProjectFolderCreateTreeVersionPanel();
                    break;

            }
        }

        // existe des contraintes particulièrs !
        if (panel != null) {
            // A configuration failure returns null instead of falling back to the base dialog.
            if (!configurePanel(panel)) {
                return null;
            }

            return panel;
        }

        // retour à la case départ...
        return super.constructDialog();
    }

    @Override
    protected boolean configurePanel(DBFolderPropertiesPanel dlg) {

        if (!super.configurePanel(dlg))
            return false;

        if (!isEditProperties() && (dlg.isFamilyTarget())) {
            // Depth 0 gives the project creation title; any other depth gives the system title.
            if (_dbFolder.getDepthUntilSystem() == 0) {
                dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_PROJECT"));
            } else {
                dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_SYSTEM"));
            }
        }

        return true;
    }

    @Override
    protected void createFamilyFolder(DBFolderPropertiesPanel dlg) {

        DBFolder dbFolder;
        dbFolder = dlg.getDBFolder();

        // détermine si le dossier est un projet.
        if (dbFolder.getDepthUntilSystem() == 1) {
            // At depth 1 the base object is configured through a DBProject and attached to the
            // folder; other depths get no object.
            DBObject dbObject;

            dbObject = super.createObject(dbFolder);

            DBProject dbProject;
            dbProject = new DBProject(dbFolder);
            dbProject.configureModels(dbObject);

            dbFolder.setObject(dbObject);

            // famille projet
            dbFolder.setFamilyFlag((short) 8);

        } else {
            dbFolder.setFamilyFlag((short) 0);
        }

        // Insertion comes last, after the family flag and any object are set on the folder.
        createDBFolder(dbFolder);
    }

}
