/*
 * Edits the ordered list of icon renderers returned by the inherited
 * `_currentComponent.getSimuls()`. A table on the left shows each renderer's image with a 1-based
 * number, and an icon folder tree on the right supplies folders to insert. Selecting a single
 * table row points the tree at that icon's folder. The Add, Edit, Delete, Up and Down actions
 * change that list in place, then refresh the table model and mark the component modified. When
 * the system property `cecilia.BackwardCompatibility.62x` is true, Edit is hidden, double-click
 * editing is off, Add follows the tree selection, and inserting with no folder selected does
 * nothing.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconPanelTree;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaDefaultTableCellRenderer;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeSelectionModel;

public class AltaIconPanel extends AltaEditPanel
{
	CeciliaAppl  _appl;
	IconTable    _iconTable;
	/**
	 * Attached to the table's scroll pane only when the application is not a reader.
	 */
	JPopupMenu   _popupMenu=new JPopupMenu();
	CeciliaAction _ctrlAdd;
	CeciliaAction _ctrlEdit;
	CeciliaAction _ctrlDel;
	CeciliaAction _ctrlUp;
	CeciliaAction _ctrlDown;
	
	/**
	 * Its divider is put back to 200 pixels on every `setComponent`.
	 */
	JSplitPane    _splitPane;
	IconPanelTree _iconChooserPanel;
	
	/**
	 * Table whose selection both recomputes the action states and moves the folder tree to the
	 * selected icon's folder; `HelperConvert` lets the transfer handler turn cells into text.
	 */
	public class IconTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert
	{
		public IconTable(TableModel model) 
		{
			super(model);
			setTransferHandler(new JTableTransfertHandler());
		}

		public void valueChanged (ListSelectionEvent e)
		{
			super.valueChanged(e);
			
			// Any `NullPointerException` from `updateButtons` is swallowed so the folder sync
			// below still runs.
			try
			{
				updateButtons();
			}
			catch(NullPointerException ex)
			{
				
			}

			//Click sur une icone
			int row=getSelectedRow();
			if(row==-1) return;
			if(_currentComponent==null) return;
			// The view row is used directly as the index into the component's list.
			DBIconRenderer dbIconRenderer=_currentComponent.getSimuls().get(row);
			if(dbIconRenderer==null) return;
			
			// Only a single selection moves the tree; with several rows selected the tree is left
			// as it is here.
			if(getSelectedRowCount()==1)
			{
				DBIcon dbIcon=dbIconRenderer.getDBIcon();
				// A renderer with no `DBIcon` (a default drawing) clears the tree's selected
				// folder.
				_iconChooserPanel.setSelectFolder((dbIcon==null?null:dbIcon.getDBFolder()));
			}
		}
		
		/**
		 * Column 0 yields the row number as text and column 1 yields the icon's reference path.
		 * Column 1 gives an empty string when the renderer has no `DBIcon`. A null value gives an
		 * empty string and any other column gives null.
		 */
		public String convertToString( Object obj, int row, int col )
		{
			if(obj==null) return "";
			switch(col)
			{
			case 0: 
				return obj.toString();
		
			case 1: 
				DBIconRenderer dbIconRenderer=_currentComponent.getSimuls().get(row);
				if(dbIconRenderer.getDBIcon()!=null)
					return dbIconRenderer.getDBIcon().getRefPath();
				return "";
			}
			return null;
		}
		
		protected void doubleClickLeft(MouseEvent e)
		{
			// Double-click editing happens only outside 62x mode and for non-reader applications.
			if(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x") && !_appl.isReader())
			{
				int rowView=rowAtPoint(e.getPoint());
				// `rowAtPoint` returns -1 for a click below the last row, so nothing is edited
				// then.
				if(rowView!=-1)
					doEdit(rowView);
			}
		}
     
	}

	/**
	 * Reads straight from `_currentComponent.getSimuls()` and keeps no copy, so every change to
	 * that list must be followed by `refresh()` to show up.
	 */
	public class IconTableModel extends AbstractTableModel 
	{
	    private JTable _table;
	   
	    IconTableModel()
	    {
	    }
	    
	    /**
	     * Must be called before `refresh()`, which reads `_table` for selection and column sizes.
	     */
	    protected IconTableModel setTable(JTable table) 
	    {
	        _table=table;
	        return this;
        }
	    
	    /**
	     * Finds the tallest image over all rows, fires a full table change, then pins column 0 to
	     * a fixed 20 pixels and gives column 1 the rest. Row height is set to the tallest image
	     * plus 10; for example, images 16 and 32 high give 42-pixel rows, and an empty list gives
	     * 10-pixel rows.
	     */
	    public void refresh()
	    {
	    	// Read before the change is fired, because a full change resets the table's selection.
	    	int selectedRow=_table.getSelectedRow();
	    	int height=0;
	    	for( int r=0; r<getRowCount(); r++ )
	            {
	    			// The cast is reached only when a component is set; otherwise the row count is
	    			// 0 and the loop body never runs.
	    			ImageIcon icon=(ImageIcon)getValueAt(r,1);
	    			if(icon.getIconHeight()>height) height=icon.getIconHeight();
	            }
	    	// A null event makes `JTable` treat this as a structure change and rebuild its default
	    	// columns, which is why widths and the column 0 renderer are set again below.
	    	this.fireTableChanged(null);
	    	
	    	int w=_table.getSize().width;
			_table.getTableHeader().getColumnModel().getColumn(0).setWidth(20);
			_table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(20);
			_table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(20);
			_table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(20);
			_table.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
			// Uses the width read before the change, minus the fixed 20 pixels of column 0.
			_table.getTableHeader().getColumnModel().getColumn(1).setWidth(w-20);
			_table.setRowHeight(height+10);
			_table.getTableHeader().getColumnModel().getColumn(0).setCellRenderer(new AltaDefaultTableCellRenderer(SwingConstants.CENTER));
			
			if (selectedRow != -1 && selectedRow < _table.getRowCount())
			{
				if (_table.getSelectedRowCount() > 1)
					_table.setRowSelectionInterval(selectedRow, selectedRow);
			}
			

	    }
	    
	    public int getColumnCount()
	    {
	    	return 2;
	    }
	    
	    public int getRowCount()
	    {
	    	if(_currentComponent==null) return 0;
	    	return _currentComponent.getSimuls().size();
	    }
	    
	    /**
	     * Column 0 is 1-based, and column 1 is the renderer's image drawn at the component's own
	     * width and height.
	     */
	    public Object getValueAt(int row, int col)
	    {
	    	if(_currentComponent==null) return "<null>";
	    	switch(col)
	    	{
	    	case 0: return row + 1;
	    	case 1: return _currentComponent.getSimuls().get(row).getImage(_currentComponent.getWidth(),
	    			_currentComponent.getHeight());
	    	}
            return "???";
	    }
	    
	    /**
	     * Cells are never edited in place; all changes go through the panel's actions.
	     */
	    public void setValueAt(Object value, int row, int col)
	    {
	    }
	    
	    public String getColumnName(int column) 
	    {
	    	switch(column)
	    	{
	    	case 0: return "N°";
	    	case 1: return ResMsgVoc.getString("VOC_ICONS");
	    	}
			return "";
	    }
	    
	    public Class getColumnClass(int column) 
	    {
	    	switch(column)
	    	{
	    	case 0: return Integer.class;
	    	case 1: return ImageIcon.class;
	    	}
			return String.class;
	    }
	    
	    public boolean isCellEditable(int row, int col) 
	    { 
	    	return false;
	    }
	}
	
	//------------------------------------------------------------------------------------
	// IconPanel
	//------------------------------------------------------------------------------------
	public AltaIconPanel(CeciliaAppl appl)
	{
		_appl=appl;
		// Must run first, because the tree listener, popup menu and toolbar below all refer to the
		// actions.
		createActions();
		
		_iconChooserPanel=new IconPanelTree(appl, false);
		// Several folders can be selected so that one insert can add several icons.
		_iconChooserPanel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		if(Boolean.getBoolean("cecilia.BackwardCompatibility.62x"))
		{
			// In 62x mode Add is re-enabled on each tree selection change according to
			// `atMostOneSelectedFolder`.
			_iconChooserPanel.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent e) 
				{
					_ctrlAdd.setEnabled(_iconChooserPanel.atMostOneSelectedFolder());
				}
			});
		}
		_iconChooserPanel.addDBTreeActionListener(new DBFolderTree.DBTreeActionListener()
		{
			public void actionPerformed(DBFolderTreeNode selectNode, MouseEvent e)
			{
				// A double click on a version folder inserts it, unless the application is a
				// reader or Ctrl is held down.
				if (e.getClickCount() <= 1)
					return;
				if (_appl.isReader())
					return;
				DBFolder dbFolder=selectNode.getDBFolder();
				if(dbFolder==null) return;
				if (dbFolder.isVersion() && !e.isControlDown())
					doInsert();
			}
		});
		
		IconTableModel model=new IconTableModel();
		_iconTable=new IconTable(model);
		// Links the model back to its table before any `refresh()`, which depends on it.
		model.setTable(_iconTable);
		_iconTable.doLayout();
		_iconTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_iconTable.getTableHeader().setReorderingAllowed(false);
		// Centered renderer for the number column; `refresh()` installs a new one after each
		// rebuild of the columns.
		_iconTable.getTableHeader().getColumnModel().getColumn(0).setCellRenderer(new AltaDefaultTableCellRenderer());
		((AltaDefaultTableCellRenderer)_iconTable.getTableHeader().getColumnModel().getColumn(0).getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		
		_popupMenu.add(_ctrlAdd);
		if(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) _popupMenu.add(_ctrlEdit);
		_popupMenu.add(_ctrlDel);
		_popupMenu.add(_ctrlUp);
		_popupMenu.add(_ctrlDown);
		
		_popupMenu.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e) {}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			// Button states are recomputed each time the popup opens, so the menu matches the
			// current selection.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				updateButtons();
			}
		
		});
		
		JToolBar panelButtonIcon = new JToolBar();
		panelButtonIcon.add(Box.createGlue());
		panelButtonIcon.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		if(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x"))
		{
			panelButtonIcon.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
			panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		}
		panelButtonIcon.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelButtonIcon.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelButtonIcon.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelButtonIcon.add(Box.createGlue());
		panelButtonIcon.setFloatable(false);
		panelButtonIcon.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		
		// In 62x mode Add starts disabled until a tree selection enables it.
		_ctrlAdd.setEnabled(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x"));
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		JScrollPane scrollTable = new JScrollPane(_iconTable);
		leftPanel.add(scrollTable, BorderLayout.CENTER);
		// Reader applications get neither the toolbar nor the popup, but the Delete key binding
		// still reaches the delete action, which checks `isReader` itself.
		if(!_appl.isReader())
		{
			leftPanel.add(panelButtonIcon, BorderLayout.SOUTH);
			scrollTable.setComponentPopupMenu(_popupMenu);
		}
		leftPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		setLayout(new BorderLayout());
		_splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, _iconChooserPanel);
		add(_splitPane, BorderLayout.CENTER);
		// With nothing selected yet, this disables Delete, Up, Down and Edit.
		updateButtons();
		
		defineActions();
	}

	public void refreshTable()
	{
		((IconTableModel)_iconTable.getModel()).refresh();
	}
	
	
	@Override
	public void focusTreatment() 
	{
		
		
	}
	
	private void createActions()
	{
		_ctrlAdd=new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(_currentComponent==null) return;
				doInsert();
			}
		}.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_ADD_ICONS"));
		_ctrlEdit=new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(_currentComponent==null) return;
				int[] indexes=_iconTable.getSelectedRows();
				if(indexes.length==1)doEdit(indexes[0]);
			}
		}.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_EDIT_ICONS"));
		
		_ctrlDel=new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(_appl.isReader()) return;
												
				if(_currentComponent==null) return;
				int[] indexes=_iconTable.getSelectedRows();
				// `getSelectedRows` returns indexes in ascending order, so the copy below reverses
				// them.
				if(indexes.length==0) return;
				//Astuce pour ne pas supprimer les index descendants
				List<Integer> listDeletion=new ArrayList<Integer>();
				// Removing from the highest index down keeps the lower indexes valid. For example,
				// with rows 1 and 3 selected, 3 is removed and then 1; removing 1 first would
				// shift the old row 3 to 2.
				for(int i=indexes.length-1;i>=0;i--)
				{
					listDeletion.add(Integer.valueOf(indexes[i]));
				}
				for(int index:listDeletion)
					_currentComponent.getSimuls().remove(index);
				((IconTableModel)_iconTable.getModel()).refresh();
				_iconChooserPanel.setSelectFolder(null);
				getAltaComponent().setModified(true);
				// Besides marking the component modified, this updates the dependency times
				// through its working relations, as insert and edit also do.
				getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
			}
		}.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_DEL"));
		
		_ctrlUp=new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("CMD_MOVE_UP"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(_currentComponent==null) return;
				int[] indexes=_iconTable.getSelectedRows();
				if(indexes.length<=0)return;
				// Selection is rebuilt row by row as each icon moves.
				_iconTable.clearSelection();
				// Ascending order lets each icon move up one place in turn; for example, rows 2
				// and 3 become 1 and 2. Up is disabled when row 0 is selected, so `index-1` stays
				// at or above 0.
				for(int index:indexes)
				{
					DBIconRenderer dbIcon=_currentComponent.getSimuls().remove(index);
					_currentComponent.getSimuls().add(index-1, dbIcon);
					_iconTable.addRowSelectionInterval(index-1, index-1);
				}
				// Several moved rows no longer match one folder, so the tree's folder is cleared.
				if(indexes.length>1)_iconChooserPanel.setSelectFolder(null);
				updateButtons();
				getAltaComponent().setModified(true);
			}
		}.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));
		
		_ctrlDown=new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("CMD_MOVE_DOWN"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(_currentComponent==null) return;
				int[] indexes=_iconTable.getSelectedRows();
				if(indexes.length<=0)return;
				_iconTable.clearSelection();
				//Astuce pour ne pas supprimer les index descendants
				List<Integer> listDownElements=new ArrayList<Integer>();
				// Moving down goes from the highest index first so an icon never lands on a row
				// still to be moved. For example, with rows 2 and 3 selected in five rows, 3 goes
				// to 4 and then 2 goes to 3. Down is disabled when the last row is selected.
				for(int i=indexes.length-1;i>=0;i--)
				{
					listDownElements.add(Integer.valueOf(indexes[i]));
				}
				for(int index:listDownElements)
				{
					DBIconRenderer dbIcon=_currentComponent.getSimuls().remove(index);
					_currentComponent.getSimuls().add(index+1, dbIcon);
					_iconTable.addRowSelectionInterval(index+1, index+1);
				}
				if(indexes.length>1)_iconChooserPanel.setSelectFolder(null);
				updateButtons();
				getAltaComponent().setModified(true);
			}
		}.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
	}

	private void defineActions()
	{
		_iconTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				// With several rows selected the tree folder is cleared; otherwise the tree
				// follows the single pressed icon, as in the table's `valueChanged`.
				if(_iconTable.getSelectedRowCount()>1)
				{
					_iconChooserPanel.setSelectFolder(null);
					_iconChooserPanel.getSelectFolder();
					return;
				}
				
				//Click sur une icone
				int row=_iconTable.getSelectedRow();
				if(row==-1)return;
				if(_currentComponent==null) return;
				DBIconRenderer dbIconRenderer=_currentComponent.getSimuls().get(row);
				DBIcon dbIcon=dbIconRenderer.getDBIcon();
				_iconChooserPanel.setSelectFolder((dbIcon==null?null:dbIcon.getDBFolder()));
			}
		});
		
		// While the table has focus, the Delete key runs the same action as the Delete button.
		_iconTable.getActionMap().put("DELETE", _ctrlDel);
		_iconTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"),"DELETE");
	}

	protected void doInsert()
	{
		// Inserts before the selected row, or appends when nothing is selected. With several rows
		// selected, `getSelectedRow` gives the lowest one.
		Collection<DBFolder> dbFolders=_iconChooserPanel.getSelectFolders();
		
		//Avant de créer un icone, regarde s'il existe dans una autre librairie
		boolean bInsert=false;
		StringBuilder iconAlreadyExist=new StringBuilder();
		// This is the same list the table model reads, so additions are made in place.
		List<DBIconRenderer> listIcons=_currentComponent.getSimuls();
		int index=_iconTable.getSelectedRow();
		// With no folder selected, a default drawing forced to red is added, but only outside 62x
		// mode.
		if(dbFolders.isEmpty())//Ajout d'une image par défaut
		{
			if(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x"))
			{
				DBIconRenderer dbIconRenderer=new DBIconRenderer();
				dbIconRenderer.setDefaultRenderer(_currentComponent.getIconRenderer());
				dbIconRenderer.setColorDrawOverload(true).setColorDraw(Color.red);
				if(index!=-1)
					listIcons.add(index, dbIconRenderer);
				else
					listIcons.add(dbIconRenderer);
				bInsert=true;
			}
		}
		else
		{
		
			// Every folder is inserted at the same index, so later ones end up before earlier
			// ones. For example, folders A then B with row 2 selected leave B at 2 and A at 3.
			for(DBFolder dbFolder:dbFolders)
			{
				DBWrap dbWrap=_appl.getDAOFactory().findOrCreateWrap(dbFolder);
				// Folders that `findOrCreateWrap` cannot resolve are skipped and collected for the
				// error message, each path marked with `*` and separated by commas.
				if(dbWrap==null)//Pas icone dans le référentiel courant
				{
					if(iconAlreadyExist.length()>0) iconAlreadyExist.append(", ");
					iconAlreadyExist.append(dbFolder.getRefPath());
					iconAlreadyExist.append("*");
					continue;
				}
				
				DBIconRenderer dbIconRenderer=new DBIconRenderer((DBIcon)dbWrap);
				dbIconRenderer.setDefaultRenderer(_currentComponent.getIconRenderer());
				if(index!=-1)
					listIcons.add(index, dbIconRenderer);
				else
					listIcons.add(dbIconRenderer);
				bInsert=true;
			}
		}
		// The table is refreshed and the component marked modified only when at least one icon was
		// added.
		if(bInsert)
		{
			((IconTableModel)_iconTable.getModel()).refresh();
			getAltaComponent().setModified(true);
			getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
		}
		// The error dialog can appear even after some icons were inserted.
		if(iconAlreadyExist.length()>0)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
				ResMsgOcas.msgFormat("KEY_ALREADY_EXIST", ResMsgOcas.getString("GLOBAL_THE_ICON"), iconAlreadyExist.toString()),
				ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Opens the renderer dialog filled from the icon at list index `i`, and applies its values
	 * only when the dialog is confirmed.
	 */
	protected void doEdit(int i)
	{
		DBIconRenderer dbIconRenderer=_currentComponent.getSimuls().get(i);
		AltaIconRendererDlg dlg=new AltaIconRendererDlg(JOptionCecilia.getWindowOf(_iconTable), _appl);
		dlg.copyToCtrl(dbIconRenderer);
		dlg.setVisible(true);
		if(dlg.getResult())
		{
			// For draw colour, fill colour and icon alike, a non-null dialog value is stored and
			// its overload flag set. A null value clears the flag, and the icon is also reset to
			// null.
			if(dlg.getColorDraw()!=null)
			{
				dbIconRenderer.setColorDraw(dlg.getColorDraw()).setColorDrawOverload(true);
			}
			else
				dbIconRenderer.setColorDrawOverload(false);
			if(dlg.getColorFill()!=null)
			{
				dbIconRenderer.setColorFill(dlg.getColorFill()).setColorFillOverload(true);
			}
			else
				dbIconRenderer.setColorFillOverload(false);
			if(dlg.getIcon()!=null)
			{
				dbIconRenderer.setDBIcon(dlg.getIcon()).setDBIconOverload(true);
			}
			else
				dbIconRenderer.setDBIconOverload(false).setDBIcon(null);
			getAltaComponent().setModified(true);
			getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
			refreshTable();
		}
	}

	
	
	//------------------------------------------------------------------------------------
	// X] Tools
	//------------------------------------------------------------------------------------
	public void updateButtons()
	{
		// Indexes come back in ascending order, so the first is the top row and the last the
		// bottom one. For example, with five rows and rows 1 and 4 selected, Up is on and Down is
		// off.
		int[] indexes=_iconTable.getSelectedRows();
		if(indexes.length>0)
		{
			_ctrlUp.setEnabled(indexes[0]!=0);
			_ctrlDown.setEnabled(indexes[indexes.length-1]!=_iconTable.getRowCount()-1);
			_ctrlDel.setEnabled(true);
		}
		else
		{
			_ctrlDel.setEnabled(false);
			_ctrlUp.setEnabled(false);
        	_ctrlDown.setEnabled(false);
		}
		// Edit works on exactly one row, so it is enabled only for a single selection.
		_ctrlEdit.setEnabled(indexes.length==1);
	}
	
	public void setComponent(AltaComponent component)
	{
		super.setComponent(component);
		// Each new component resets the divider and reloads the table from its list.
		_splitPane.setDividerLocation(200);
		((IconTableModel)_iconTable.getModel()).refresh();
	}
	
	
	public void updateLangage() 
	{
		((IconTableModel)_iconTable.getModel()).refresh();
		_ctrlAdd.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_ADD_ICONS"));
		_ctrlEdit.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_EDIT_ICONS"));
		_ctrlDel.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_DEL"));
		_ctrlUp.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));
		_ctrlDown.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
	}
}
