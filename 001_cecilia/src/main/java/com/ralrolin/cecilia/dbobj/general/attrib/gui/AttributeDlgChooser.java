/*
 * Modal dialog that shows the folder tree of the ATTRIBUTE family and returns one chosen folder,
 * accepted through the dialog's validation or a left double-click. A nested filter decides which
 * folders can be chosen: version folders whose wrap is a non-ALIAS DBAttrib, and model folders
 * with at least one such child; when _withAlias is set it accepts every folder without the
 * superclass check. _withAlias is read by the filter and _withVersion by the double-click handler,
 * and both setters reset the panel's cache so the tree is filtered again.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class AttributeDlgChooser extends JDialogCecilia {
	private boolean _withVersion = true;
	public AttributeDlgChooser setWithVersion(boolean value) {
		_withVersion = value;
		// _ctrlSelect is created in make, so these setters work only after construction.
		_ctrlSelect.resetCache();
		return this;
	}
	public boolean withVersion() { return _withVersion; }
	private boolean _withAlias = true;
	public AttributeDlgChooser setWithAlias(boolean value) {
		_withAlias = value;
		_ctrlSelect.resetCache();
		return this;
	}
	public boolean withAlias() { return _withAlias; }
	
	
	// + Constructors
	public AttributeDlgChooser(Window owner, String title, CeciliaAppl appl, boolean withAlias) {
		super(owner, title);
		// _application and _withAlias are assigned before make because the filter's constructor
		// passes _application to its superclass.
		_application = appl;
		_withAlias = withAlias;
		make(owner);
	}

	CeciliaAppl _application;
	DBFolderPanelSelect _ctrlSelect;
	
	/**
	 * Inner, non-static class so it can read the dialog's _application and _withAlias.
	 */
	class DBFolderPanelSelectFilterAttribute extends DBFolderPanelSelectFilter {
		DBFolderPanelSelectFilterAttribute() {
			super(_application, DBFolder.Family.ATTRIBUTE); 
		}
		
	    /**
	     * Select this child?
	     * @param folder the folder
	     * @return true if can be selected
	     */
		@Override
		protected boolean selectThisFolder(DBFolder folder) {
			// A version folder qualifies only if its wrap exists, is a DBAttrib and is not of type
			// ALIAS.
			if (folder.isVersion()) {
				DBWrap wrap = _application.getDAOFactory().findOrCreateWrap(folder);
				if (wrap == null) return false;
				if (!(wrap instanceof DBAttrib)) return false;
				if (((DBAttrib)wrap).getType() == AttrType.ALIAS) return false;
				return true;
			}
			// Folders that are neither version nor model folders are never selectable.
			if (!folder.isModel()) return false;
			
			List<DBFolder> children = folder.getChildren();
			// Children not yet held by the folder are loaded through the folder DAO.
			if (children == null)
				children = _application.getDAOFactory().createFolderDAO().findChildren(folder);
			// A model folder qualifies as soon as one child is a non-ALIAS DBAttrib; a folder with
			// no children returns false.
			for (DBFolder child: children) {
				DBWrap wrap = _application.getDAOFactory().findOrCreateWrap(child);
				if ((wrap == null) || !(wrap instanceof DBAttrib)) continue;
				if (((DBAttrib)wrap).getType() == AttrType.ALIAS) continue;
				return true;
			}
			return false;
		}
		
		/**
	     * Select this folder?
	     * @param folder the folder
	     * @return true if can be selected
	     */
		@Override
		public boolean selectFolder(DBFolder folder) {
			// With aliases allowed every folder is accepted without the superclass's check.
			if (_withAlias) return true;
			return super.selectFolder(folder);
		}
	}
	
	private void make(Window owner) {
		// Controls:
		_ctrlSelect = new DBFolderPanelSelectFilterAttribute();
		
		// Add mouse click
		_ctrlSelect.getCtrlTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double-click on the tree accepts the dialog.
				if (e.getClickCount() != 2) return;
				if (!SwingUtilities.isLeftMouseButton(e)) return;
				
				//verify the current selection:
				DBFolder folder = _ctrlSelect.getSelectFolder(false);
				if (folder == null) return;
				
				// Check if the selection is good:
				if (withVersion()) {
					if (!folder.isVersion()) return;
				} else {
					if (!folder.isModel()) return;
				}
				
				// Accept dialog:
				validDialog();
			}
		});
		_ctrlSelect.getCtrlTree().setVisibleRowCount(15);
		
		// Layout:
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(_ctrlSelect, BorderLayout.CENTER);
		this.getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		// Init and pack:
		init(); pack();
		// minimum width of 250
		Dimension size = getSize(); size.width = Math.max(size.width, 250); setSize(size);
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		this.setModal(true);
	}
	
	@Override
	protected boolean verifyParameters() {
		// The dialog's input counts as valid only when a folder is selected.
		return getSelectFolder() != null;
	}
	
	public void setSelectFolder(DBFolder selectFolder) {
		_ctrlSelect.setSelectFolder(selectFolder);
	}
	
	public DBFolder getSelectFolder() {
		return _ctrlSelect.getSelectFolder(true);
	}
	
	@Override
	public void dispose() {
		// The selection panel is disposed before the dialog itself.
		_ctrlSelect.dispose();
		super.dispose();
	}
}
