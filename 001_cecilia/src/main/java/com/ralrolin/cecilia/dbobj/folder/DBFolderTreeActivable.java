package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTreeTransferHandler;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Point;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

public class DBFolderTreeActivable extends DBFolderTreeEditable 
{
	public DBFolderTreeActivable(CeciliaAppl application, DBFolderTreeModel m, boolean init)
	{
		super(application,m,init);
		// initialize runs before the transfer handler is installed, and drag is enabled only after
		// the handler is set, so drags always go through DBFolderTreeTransferHandler.
		initialize();
		TransferHandler th = createTransferHandler() ;
		// init transfert handler
		setTransferHandler(th);
		// the drag is enabled
		this.setDragEnabled(true);
		
	}
	@Override
	protected CeciliaAppl getAppl ()
	{
		// Narrows the application type so the top window is reachable; the cast throws
		// ClassCastException if super.getAppl returns another application class.
		return ((CeciliaAppl)super.getAppl()) ;
	}
	@Override
	protected void refreshActions () 
	{
		super.refreshActions();
		//
		// updates delegate
		//
		getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE_ROOT").setEnabled(true); ;
		DelegateAction addAction = getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE") ;
		addAction.setEnabled(this._ctrlAdd, _ctrlAdd.isEnabled());
		// FOLDER_CREATE also takes the label of _ctrlAdd, so its menu text follows whatever name
		// that control carries at the moment.
		addAction.setName((String)_ctrlAdd.getValue(Action.NAME)) ;
		getAppl().getTopWindow().getDelegateAction("FOLDER_DELETE").setEnabled(this._ctrlDel, _ctrlDel.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FOLDER_EDIT").setEnabled(this._ctrlEdit, _ctrlEdit.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FOLDER_RENAME").setEnabled(this._ctrlRename, _ctrlRename.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FOLDER_CUT").setEnabled(this._ctrlCut, _ctrlCut.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FOLDER_COPY").setEnabled(this._ctrlCopy, _ctrlCopy.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FOLDER_PASTE").setEnabled(this._ctrlPaste, _ctrlPaste.isEnabled());
		getAppl().getTopWindow().getDelegateAction("FREEZE").setEnabled(this._ctrlFreeze, _ctrlFreeze.isEnabled());
		getAppl().getTopWindow().getDelegateAction("PROPERTY").setEnabled(this._ctrlProp, _ctrlProp.isEnabled());
		
	}
	
	public void toDoWhenActivated()
	{
		// Only the root-create action gets its label here, taken from the MENU_ADD_FOLDER message.
		getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE_ROOT").addDelegate(_ctrlAddFolder).setName (ResMsgCore.getString("MENU_ADD_FOLDER")) ;
		getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE").addDelegate(_ctrlAdd);
		getAppl().getTopWindow().getDelegateAction("FOLDER_DELETE").addDelegate(_ctrlDel);
		getAppl().getTopWindow().getDelegateAction("FOLDER_EDIT").addDelegate(_ctrlEdit);
		getAppl().getTopWindow().getDelegateAction("FOLDER_RENAME").addDelegate(_ctrlRename);
		getAppl().getTopWindow().getDelegateAction("FOLDER_CUT").addDelegate(_ctrlCut);
		getAppl().getTopWindow().getDelegateAction("FOLDER_COPY").addDelegate(_ctrlCopy);
		getAppl().getTopWindow().getDelegateAction("FOLDER_PASTE").addDelegate(_ctrlPaste);
		getAppl().getTopWindow().getDelegateAction("FREEZE").addDelegate(_ctrlFreeze);
		getAppl().getTopWindow().getDelegateAction("PROPERTY").addDelegate(_ctrlProp);
		// Refreshing right after registration makes the shared actions show this tree's state at
		// once instead of whatever they held before.
		refreshActions() ;
	}
	
	public void toDoWhenDeActivated()
	{
		// Neither the enabled states nor the root-create label are reset on deactivation.
		getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE").delDelegate(_ctrlAdd);
		getAppl().getTopWindow().getDelegateAction("FOLDER_DELETE").delDelegate(_ctrlDel);
		getAppl().getTopWindow().getDelegateAction("FOLDER_EDIT").delDelegate(_ctrlEdit);
		getAppl().getTopWindow().getDelegateAction("FOLDER_RENAME").delDelegate(_ctrlRename);
		getAppl().getTopWindow().getDelegateAction("FOLDER_CUT").delDelegate(_ctrlCut);
		getAppl().getTopWindow().getDelegateAction("FOLDER_COPY").delDelegate(_ctrlCopy);
		getAppl().getTopWindow().getDelegateAction("FOLDER_PASTE").delDelegate(_ctrlPaste);
		getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE_ROOT").delDelegate(_ctrlAddFolder);
		getAppl().getTopWindow().getDelegateAction("FREEZE").delDelegate(_ctrlFreeze);
		getAppl().getTopWindow().getDelegateAction("PROPERTY").delDelegate(_ctrlProp);
	}
	
	/**
	 * Return the TransfertHandler for the DND
	 * @return the TransfertHandler for the DND
	 */
	protected TransferHandler createTransferHandler ()
	{
		// The drag image is the FOLDER_DEFAULT_C icon, offset by half its width and height to
		// center it on the drag point; a 16x16 icon gives an offset of (8,8).
		TransferHandler th = new DBFolderTreeTransferHandler() ;
		ImageIcon icon = ResIcoCore.getImageIcon("FOLDER_DEFAULT_C") ;
		th.setDragImage(icon.getImage());
		th.setDragImageOffset(new Point(icon.getIconWidth()/2,icon.getIconHeight()/2));
		return th ;
	}

}
