/*
 * Edit command for component folders. It fixes the family to COMPONENT and the label to the
 * component word. When the parent hands over the loaded wrapper, editWrap opens an
 * AltaComponentFrame on the application desktop and returns that frame.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande pour ouvrir l'éditeur d'un composant.
 * 
 */
public class DBComponentCmdEdit extends DBWrapCmdEdit {
    public DBComponentCmdEdit(
		CeciliaAppl appl, 
		Component source,
		DBFolder dbFolder,
		boolean readOnly
	) {
        super(appl, source, dbFolder, readOnly);
    }
    
    @Override
    protected DBFolder.Family getFamily() {
        return DBFolder.Family.COMPONENT;
    }
    
    @Override
    protected String getLabel() {
    	return ResMsgVoc.getString("VOC_COMPONENT");
    }
	
	/**
	 * The wrapper is cast to AltaComponent, so any other wrapper type raises a ClassCastException
	 * here.
	 */
	@Override
	protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
		// Ouvre un nouvel éditeur
		final AltaComponentFrame iframe = new AltaComponentFrame(getAppl(), (AltaComponent)wrap);
   		verifyLogsLevel(iframe.getLogs().getMaxLevel());
    	// The frame is editable exactly when readOnly is false.
    	iframe.setEditable(!readOnly);
   		iframe.showView(getAppl().getTopWindow().getDesktop());
   		
   		return iframe;
   	}
}
