/*
 * Base for folder commands that collect per-folder messages while they run and can show them
 * afterwards. Subclasses call addError; callers then check withError or withWarnning and pass
 * getErrors to displayErrors, which opens a dialog titled by getTitle and tied to the owning
 * folder tree when there is one.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

public abstract class DBFolderCmdWithError extends CCmd {
	
	ArrayList<GeneralError<DBFolder>> _errors = new ArrayList<GeneralError<DBFolder>>();	
	boolean _withError = false;
	/**
	 * True once any message of any type is recorded, so it is also true whenever withError is.
	 */
	public boolean withWarnning(){ return !_errors.isEmpty(); }	
	public boolean withError(){ return _withError; }
	/**
	 * A message added without a type always counts as an error.
	 */
	protected void addError(DBFolder folder, String msg){
		_errors.add(new GeneralError<DBFolder>(folder, msg));
		_withError = true;
	}
	
	protected void addError(DBFolder folder, MsgType type, String msg){
		_errors.add(new GeneralError<DBFolder>(folder, msg, type));
		// Other types are only recorded; they raise withWarnning but leave withError unchanged.
		switch (type) {
		case ERROR:
		case FATAL:
			_withError = true;
			break;
		}
	}
	
	public List<GeneralError<DBFolder>> getErrors(){
		return _errors;
	}
	
	protected void displayErrors(final List<GeneralError<DBFolder>> errors){
		
		// Queued on the Swing event thread, so title, tree and source are read when the dialog is
		// built.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(getAppl().getTopWindow());
				dlg.setTitle(getTitle());
				dlg.setSelectTree(getCtrlTree());
				dlg.setErrors(errors);
				dlg.setModal(false);
				dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
				dlg.setVisible(true);
			}
		});
		
		
	}
	
	protected abstract String getTitle();
	
	private DBFolderTree _ctrlTree;
	protected DBFolderTree getCtrlTree(){
		return _ctrlTree;
	}
	
	public DBFolderCmdWithError(CAppl appl, DBFolderTree owner) {
		super(appl, owner);
		_ctrlTree = owner;
	}
	
	public DBFolderCmdWithError(CAppl appl, Component owner) {
		super(appl, owner);
		// Any other owner leaves getCtrlTree returning null.
		if (owner instanceof DBFolderTree){
			_ctrlTree = (DBFolderTree) owner;			 
		} else {
			_ctrlTree = null;			
		}
	}	

}
