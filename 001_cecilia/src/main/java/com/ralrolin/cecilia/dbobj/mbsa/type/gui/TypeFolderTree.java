/*
 * Displays the folder tree of the type family and adds two commands that create a new type under
 * the selected folder, passing sub-family value 1 or 2. They act only when that folder sits
 * exactly at its family's folder depth below the system root. createPopupMenu places the actions
 * built in createActions into a dedicated menu, so those actions must exist before the menu is
 * built; getComponentPopupMenu returns that menu only for such a folder. Insert and edit requests
 * go to DBTypeCmdInsert and DBTypeCmdEdit, and only for folders of the TYPE family.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

/*
 * CECILIA hierarchic tree of types
 */
public class TypeFolderTree extends DBFolderTreeActivable {
    /**
     * Construction
     * @param appl     the application
     * @param model    the tree model
     */
    public TypeFolderTree(CeciliaAppl appl, DBFolderTreeModel model) {
        super(appl, model, false);
    }

    @Override
    protected CeciliaAppl getAppl() {
        return super.getAppl();
    }

    /**
     * Création des actions
     */
    @Override
    protected void createActions() {
        super.createActions();

        // Both actions stay enabled; getCurrentSubFamily decides at run time whether a click does
        // anything, and a null result makes the click a no-op.
        _ctrlAddEnum = new CeciliaAction(
                ResIcoCore.getImageIcon("FOLDER_ENUM_"),
                ResMsgObj.getString("ACTION_ADD_ENUM_MENU"),
                ResMsgObj.getString("ACTION_ADD_ENUM_TTIP")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                DBFolder dbParent = getCurrentSubFamily();
                if (dbParent != null)
                    doInsert(dbParent, (short) 1);
            }
        };
        _ctrlAddEnum.setEnabled(true);

        // Same pattern as the enum action but forwards sub-family value 2 to doInsert.
        _ctrlAddLink = new CeciliaAction(
                ResIcoCore.getImageIcon("FOLDER_LINK_"),
                ResMsgObj.getString("ACTION_ADD_LINK_MENU"),
                ResMsgObj.getString("ACTION_ADD_LINK_TTIP")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                DBFolder dbParent = getCurrentSubFamily();
                if (dbParent != null)
                    doInsert(dbParent, (short) 2);
            }
        };
        _ctrlAddLink.setEnabled(true);
    }

    protected CeciliaAction _ctrlAddEnum;

    protected CeciliaAction _ctrlAddLink;

    /**
     * Returns the selected folder only when exactly one node is selected, that node is not
     * read-only, and its depth below the system root equals its family's folder depth; otherwise
     * null.
     */
    private DBFolder getCurrentSubFamily() {
        // getSelectionPath reports only the first path, so a multiple selection is refused rather
        // than acting on part of it.
        if (getSelectionCount() != 1) {
            return null;
        }

        DBFolderTreeNode selectNode = (DBFolderTreeNode)getSelectionPath().getLastPathComponent();
        if (selectNode == null || selectNode.isReadOnly()) {
            return null;
        }

        DBFolder dbParent = selectNode.getSource();
        // For example, with a family folder depth of 2, a folder two levels below the system root
        // is returned, while one at depth 1 or 3 yields null.
        if (dbParent.getDepthUntilSystem() == dbParent.getFamily().getDepthFolder()) 
            return dbParent;
        return null;
    }
    
    /**
     * Création des menus pop-up
     */
    @Override
    protected void createPopupMenu() {
        super.createPopupMenu();

        // Reader and debug modes are read once here, so the menu reflects the application state at
        // the time it is built.
        _popupTypes = new JPopupMenu();
        // A reader gets only the entries that change nothing: properties, compare, expand,
        // collapse, refresh and, in debug mode, the debug items.
        boolean isEditable = !(getAppl().isReader());
        if (isEditable) {
            _popupTypes.add(_ctrlAddFolder);
            _popupTypes.addSeparator();

            _popupTypes.add(_ctrlAddEnum);
            _popupTypes.add(_ctrlAddLink);
            _popupTypes.addSeparator();
        }
        _popupTypes.add(_ctrlProp);
        if (isEditable)
            _popupTypes.add(_ctrlRename);
        _popupTypes.add(_ctrlCompareObjects);
        if (isEditable) {
            _popupTypes.add(_ctrlDel);
            _popupTypes.addSeparator();
            _popupTypes.add(_ctrlCopy);
            _popupTypes.add(_ctrlCut);
            _popupTypes.add(_ctrlPaste);
        }
        _popupTypes.addSeparator();
        _popupTypes.add(_ctrlExpand);
        _popupTypes.add(_ctrlCollapse);
        _popupTypes.add(_ctrlRefresh);
        if (isEditable) {
            _popupTypes.addSeparator();
            _popupTypes.add(_ctrlExport);
            _popupTypes.add(_ctrlAnonymize);
        }
        if (getAppl().isDebugMode()) {
            _popupTypes.addSeparator();
            _popupTypes.add(_ctrlDebug);
            _popupTypes.add(_ctrlDependDown);
            _popupTypes.add(_ctrlDependUp);
        }
        if (isEditable) {
            _popupTypes.addSeparator();
            _popupTypes.add(_ctrlFreeze);
        }
    }

    /**
     * Retourne le menu contextuel
     */
    @Override
    public JPopupMenu getComponentPopupMenu() {
        // What menu ?
        if (getCurrentSubFamily() != null) 
            return _popupTypes;
        else
            return super.getComponentPopupMenu();
    }

    /**
     * Création de dossier
     */
    @Override
    protected void doInsert(DBFolderTreeNode selectNode) {
        // Les différents cas
        DBFolder dbParent = selectNode.getSource();

        // Version folders receive a file; folders at sub-family depth get a new type with
        // sub-family 1, as the enum action does; any other folder gets a plain sub-folder.
        if (dbParent.isVersion())
            doInsertFile(dbParent);
        else if (dbParent.getDepthUntilSystem() == dbParent.getFamily().getDepthFolder())
            doInsert(dbParent, (short) 1);
        else
            doInsert(dbParent);
    }

    /**
     * Création de type
     */
    protected void doInsert(DBFolder dbParent, short subfamily) {
        // Anything that is not a folder or is outside the TYPE family is ignored, so callers need
        // not check first.
        if (!dbParent.isFolder()) {
            return;
        }
        DBFolder.Family familyFolder = dbParent.getFamily();
        if (familyFolder != DBFolder.Family.TYPE) {
            return;
        }

        // The command gets this tree and the sub-family value; the folder and the model's user are
        // set before realiseDo runs it.
        DBTypeCmdInsert cmd = new DBTypeCmdInsert(getAppl(), this, subfamily);
        cmd.setDBFolder(dbParent).setDBUser(_model.getDBUser());
        cmd.realiseDo();
    }

    /**
     * Edition d'un objet
     */
    @Override
    protected void doEdit(DBFolder dbFolder, boolean asPrivate) {
        // Only version folders of the TYPE family can be edited; other folders are ignored without
        // a message.
        if (dbFolder.getFamily() != DBFolder.Family.TYPE) {
            return;
        }

        if (!dbFolder.isVersion()) {
            return;
        }

        DBTypeCmdEdit cmd = new DBTypeCmdEdit(getAppl(), this, dbFolder, asPrivate);
        cmd.realiseDo();
     }

    /**
     * Null until createPopupMenu has run.
     */
    protected JPopupMenu _popupTypes;
}
