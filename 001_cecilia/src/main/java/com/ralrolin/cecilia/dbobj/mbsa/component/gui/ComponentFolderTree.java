/*
 * Swing folder tree for component folders. Inserting a folder builds an object through the parent
 * command, then has an AltaComponent configure its models from it. Editing opens a
 * DBComponentCmdEdit, but only for version folders of the component family. Drags go through an
 * AltaNodeTransferHandler that shows the component folder icon.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.mbsa.AltaNodeTransferHandler;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Vue de l'arborescence des composants.
 *
 */
public class ComponentFolderTree extends DBFolderTreeActivable {
    public ComponentFolderTree(CeciliaAppl application, DBFolderTreeModel model) {
        super(application, model, false);
    }
    
    @Override
    protected CeciliaAppl getAppl() {
    	return super.getAppl();
    }
    
    @Override
    protected DBFolderCmdProperty createCmdInsert() {
    	return new DBFolderCmdProperty(getAppl(), this, false) {
			@Override
			protected DBObject createObject(DBFolder dbFolderVersion) {
				DBObject dbObject = super.createObject(dbFolderVersion);
		    	
		        // The wrapper only configures models on the new object, and the object from the
		        // parent is what gets returned.
		        AltaComponent dbWrap = new AltaComponent(dbFolderVersion);
		        dbWrap.configureModels(dbObject);
		        
				return dbObject;
			}
    	};
    }
    
    @Override
    protected void doEdit(DBFolder folder, boolean readOnly) {
    	// Edit requests on folders of another family, or on non-version folders, are ignored
    	// without any message.
    	if (folder.getFamily() != DBFolder.Family.COMPONENT) {
    		return;
    	}
    	if (!folder.isVersion()) {
    		return;
    	}
    			
    	DBComponentCmdEdit cmd = new DBComponentCmdEdit(getAppl(), this, folder, readOnly);
    	cmd.realiseDo();
    }
    
    @Override
    protected TransferHandler createTransferHandler() {
    	TransferHandler th = new AltaNodeTransferHandler();
    	ImageIcon icon = ResIcoCore.getImageIcon("FOLDER_COMPONENT_");
    	th.setDragImage(icon.getImage());
    	// The drag image anchor is half the icon size, so a 16x16 icon gives (8, 8), the centre of
    	// the image.
    	th.setDragImageOffset(new Point(icon.getIconWidth()/2, icon.getIconHeight()/2));
    	return th;
	}
}
