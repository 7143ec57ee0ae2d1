/*
 * Dialog for adding an attribute value, with a folder tree limited to the ATTRIBUTE family in its
 * top row. Selecting a tree node loads that folder's wrap through the DAO factory, and the value
 * controls switch to the loaded attribute's type. The constructor sets _application before make
 * builds the tree, and starts with no attribute selected. refreshSelect reloads the current
 * attribute and tries to keep the value already entered.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class DBAttribValueDlgAdd extends DBAttribValueDlg
{
	CeciliaAppl _application;
	
	DBFolderPanelSelect _ctrlSelect;

	
	public DBAttribValueDlgAdd(CeciliaAppl application,Window win)
	{
		// Passing false defers make until _application is set, because createDBAttribPanel needs
		// it to build the folder tree.
		super(win, ResMsgObj.getString("TITLE_ATTRIBUTE_ADD"),false);
		_application = application;
		make();
		this.setSize(300,400);
		this.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
		// The dialog opens in the no-attribute state: blank type and a disabled label for the
		// value.
		changeAttrib(null);
	}
	
	
	protected JComponent createDBAttribPanel()
	{
		_ctrlSelect = new DBFolderPanelSelect(_application, DBFolder.Family.ATTRIBUTE); 
		_ctrlSelect.getCtrlTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
      {
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				changeSelect(_ctrlSelect.getSelectFolder(true));
			}		
      });
		_ctrlSelect.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
			BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_ATTRIBUTE"))));
		return _ctrlSelect;
	}
	
	
	@Override
	protected boolean appendAttribPanel(JPanel centerPanel,int posX,int posY)
	{
		centerPanel.add(createDBAttribPanel(), new GridBagConstraints(0,posY, 2,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		return true;
	}
	
	
	protected void changeSelect(DBFolder selectFolder)
	{
		// The value controls are rebuilt only when the selection really changes. Re-selecting the
		// same folder leaves the value the user entered untouched.
		boolean change = false;
		if( selectFolder==null )
		{
			if( _dbAttribSelect!=null )
			{
				_dbAttribSelect = null;
				change = true;
			}
		}
		else if( _dbAttribSelect==null || !_dbAttribSelect.getDBFolder().equals(selectFolder) )
		{
			change = true;
			_dbAttribSelect = null;
			DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(selectFolder);
			// A folder whose wrap is missing or is not a DBAttrib leaves the selection null. The
			// error is then shown, and the controls fall back to the empty state.
			if( dbWrap!=null && dbWrap instanceof DBAttrib ) _dbAttribSelect = (DBAttrib)dbWrap;
			
			if( _dbAttribSelect==null )
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSelect), ResMsgCore.getString("MSG_ERR_LOAD_MODEL"),
					this.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
		if( change ) changeAttrib(_dbAttribSelect);
	}


	@Override
	protected boolean verifyParameters()
	{
		// No selected attribute means no type to check, so this returns false before the base
		// checks read _dbAttribSelect.
		if( _dbAttribSelect==null )
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSelect), ResMsgObj.getString("MSG_ERR_ATTR_SELECT"),
				this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return super.verifyParameters();
	}


	@Override
	public void dispose()
	{
		// The tree panel is disposed before the dialog itself.
		_ctrlSelect.dispose();
		super.dispose();
	}
	
	public void refreshSelect()
	{
		if( _dbAttribSelect==null ) return;
		DBFolder selectFolder = _dbAttribSelect.getDBFolder();
		String   value        = getSelectValue();
		// Clearing the field forces changeSelect to reload the same folder. The saved value is
		// restored only if the reloaded attribute still accepts it; for example, an enum value
		// removed from the list comes back blank.
		_dbAttribSelect = null;
		changeSelect(selectFolder);
		setSelectValue(value);		
	}
}
