package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.JPanelTableFolder;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTPanelTableFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * Table of DBFolder connected to a panel that is intended to
 * contain the list of folders used for MEL synthesis.
 * The table can load/save itself from/to file.
 * 
 */
public class MELSynthesisTableFolder extends FTPanelTableFolder 
{
	/** XML tag used when saving the folder list. */
	private static final String TAG_CECILIA_MELSYNTHESIS = "cecilia.folders";

	/**
	 * Constructor.
	 * @param cAppl parent application
	 * @param dlg parent dialog
	 * @param folders initial folders displayed in the table
	 */
	protected MELSynthesisTableFolder(CAppl cAppl, JDialog dlg, List<DBFolder> folders) 
	{
		// initialise() must run before the model is touched, since the folders are set on the
		// model it prepares.
		super(cAppl, dlg);
		initialise();
		// The list passed in becomes the model's list, so later deletions and additions change the
		// caller's list too.
		getModel().setFolders(folders);
		getModel().fireTableDataChanged();
	}
	
	/**
	 * Creates the bottom panel.
	 * @return nothing
	 */
	@Override
	protected JPanel createBottomPanel()
	{
		// Returning null means this table shows no bottom panel.
		return null;
	}

	// === Method for Button === //
	
	/** 
	 * Deletes the selected rows from the table.
	 * @see com.ralrolin.cecilia.core.cecilia.folder.JPanelTableFolder#deleteRows()
	 */
	@Override
	public void deleteRows()
	{
		int[] selectedRows = _table.getSelectedRows();
		List<Integer> foldersToDelete = new ArrayList<Integer>();
		
		for (int i = 0; i < selectedRows.length; i++) 
		{
			int selectedRow = selectedRows[i];			
			// Selection indices are view indices and can differ from model indices when the table
			// is sorted or filtered, so each one is converted first.
			int rowNumberInTheModel = _table.convertRowIndexToModel(selectedRow);
			foldersToDelete.add(rowNumberInTheModel);
		}
		
		// remove from the highest model index down so earlier indices stay valid
		Collections.sort(foldersToDelete);
		// Walking from the highest index down keeps the lower indices valid; removing low first
		// would shift later rows and delete the wrong folders.
		for(int i = foldersToDelete.size() - 1; i >= 0; i --) 
		{
			int selectedFolder = foldersToDelete.get(i);
			// remove is given an int, so List.remove(int) runs and deletes by position, not by
			// value.
			getModel().getFolders().remove(selectedFolder);
		}
		
		// A full data change is fired because the removed rows need not be contiguous.
		getModel().fireTableDataChanged();
	}
	
	/**
	 * Inserts the node in the batch
	 * @param node database folder
	 */
	@Override
	protected void addToBatch(DBFolder node)
	{
		// protection
		if (getModel().getFolders().contains(node)) return ;

		// The new folder goes last, so the inserted row is size - 1; with three folders after the
		// add, rows 2 to 2 are reported.
		getModel().getFolders().add(node);
		
		// Indicates to model that data have changed		
		int newSize = getModel().getFolders().size();
		getModel().fireTableRowsInserted(newSize - 1, newSize - 1);
	}
	
	// === Accessor === //

	/**
	 * Gets the model.
	 * @return model
	 */
	private JPanelTableFolder.DBFolderModel getModel()
	{
		// The cast assumes the superclass built a DBFolderModel; any other model type throws
		// ClassCastException.
		return (JPanelTableFolder.DBFolderModel)_model;
	}

	/**
	 * Gets the folders contained in the model.
	 * @return Returns the folders.
	 */
	public List<DBFolder> getFolders() 
	{
		// The live model list is returned, not a copy; callers that change it must fire a table
		// event themselves.
		return getModel().getFolders();
	}
	
	// === Save / Load === //
	
	/**
	 * Saves the list of the folders in a xml file.
	 * @param output output
	 */
	@Override
	public void save(File output) 
	{
		doSave(output, TAG_CECILIA_MELSYNTHESIS, getFolders());
	}
		
	/**
	 * Clears folder list then loads it from file.
	 * @param input file to load from
	 */
	@Override
	public void load(File input) 
	{
		// The list is cleared before loading, so an unreadable file leaves the table empty rather
		// than showing the old list.
		getFolders().clear();
		doLoad(input, null);
		// doLoadFolder adds rows without firing events, so one full refresh is fired after all of
		// them are loaded.
		getModel().fireTableDataChanged();
	}
	
	/**
	 * Adds one DB folder to the list after it was loaded.
	 * @param dbFolder DB folder to add
	 * @param another ignored element
	 */
	@Override
	protected void doLoadFolder(DBFolder dbFolder, Element another)
	{
		// No duplicate check is made here, unlike addToBatch, so a file listing a folder twice
		// gives two rows.
		getFolders().add(dbFolder);
	}
	
}
