/*
 * A Swing panel that lists operator references in a two-column read-only table, showing each
 * reference's name and the reference path of the folder it points to. update rebuilds the row list
 * from the operator dictionary for a code: it keeps rows whose names are still found and adds new
 * ones pointed at the last child of their model folder. refresh then redraws while keeping column
 * widths and the selection. A double left click on the name opens the folder in the operator tree.
 * On the folder column, it lets a non-reader pick another version through a dialog shared by all
 * panels.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AltaOperatorIdPanel extends JPanel {

	private static Logger _LOG = Logger.getLogger(AltaOperatorIdPanel.class.getPackage().getName());

	/**
	 * Reads straight from the enclosing panel's _operatorIdData, so replacing or editing that list
	 * changes what the table shows once the table is told to redraw.
	 */
	public class OperatorIdTableModel extends AbstractTableModel {

		OperatorIdTableModel() {
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return _operatorIdData.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			AltaOperatorRef operatorId = _operatorIdData.get(row);
			switch (col) {
			case 0: 
				return operatorId.getName(); 
			case 1:
				DBFolder dbFolder = operatorId.getDBFolder();
				// A reference with no folder shows "???" instead of a path.
				if (dbFolder == null) return "???";
				return dbFolder.getRefPath();
			default: return "Error";
			}
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0: return ResMsgVoc.getString("VOC_NAME");
			case 1: return ResMsgVoc.getString("VOC_OPERATOR");
			default: return "Error";
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Kept empty because isCellEditable returns false for every cell.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column) {
		}

		
		@Override
		public Class getColumnClass(int c) {
			return String.class;
		}
	}


	/**
	 * One chooser dialog is created on first use and then reused by every panel and row; the
	 * window passed on that first call stays its owner.
	 */
	private static OperatorDlgChooser _dlgOperator = null;
	private static Object _LockerDlgOperator = new Object();
	
	static OperatorDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
		if (_dlgOperator == null) {
			OperatorDlgChooser dlg = null;
			// The second null check inside the lock keeps a call that lost the race from creating
			// or storing a second dialog.
			synchronized (_LockerDlgOperator) {
				if (_dlgOperator == null)
					dlg = new OperatorDlgChooser(win, appl);

				if (_dlgOperator == null)
					_dlgOperator = dlg;
			}
		}
		return _dlgOperator;
	}

	private List<AltaOperatorRef> _operatorIdData = new ArrayList<AltaOperatorRef>();
	private boolean _modified = false;
	private JTable _operatorIdTable;
	CeciliaAppl _appl;

	public AltaOperatorIdPanel(CeciliaAppl appl) {
		setLayout(new BorderLayout()); 
		_appl = appl; 

		_operatorIdTable = new JTable(new OperatorIdTableModel());
		_operatorIdTable.doLayout();
		_operatorIdTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		_operatorIdTable.setRowHeight(20);

		_operatorIdTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				// Single clicks only move the selection; an action needs a double click with the
				// left button.
				if (e.getClickCount() <= 1) return;
				if (!SwingUtilities.isLeftMouseButton(e)) return;

				// The row comes from the selection made by the first click and indexes
				// _operatorIdData directly; the column comes from the click point.
				int row = _operatorIdTable.getSelectedRow();
				if (row == -1) return;

				final AltaOperatorRef operatorId = _operatorIdData.get(row);
				if (operatorId == null) return;
				
				int col = _operatorIdTable.columnAtPoint(e.getPoint());
				if (col == 0) {
					if (operatorId.getDBFolder() == null) return;

					DBFolderTreeEditable tree = _appl.getTopWindow().getFolders().getTree(DBFolder.Family.OPERATOR);
					if (tree != null) tree.edit(operatorId.getDBFolder(), false);

				} else if (col == 1) {
					// Read-only users can open the folder from the name column but cannot rebind
					// the reference.
					if (_appl.isReader()) return;

					Window win = SwingUtilities.getWindowAncestor(_operatorIdTable);
					OperatorDlgChooser dlg = getDlgChooser(win, _appl);
					// Because the dialog is shared, its filter and preselected folder are reset
					// from this row before each showing.
					dlg.setFilterName(operatorId.getName());
					dlg.setSelectFolder(operatorId.getDBFolder());

					dlg.setVisible(true);
					if (dlg.getResult()) {
						DBFolder dbFolder = dlg.getSelectFolder();
						// A chosen folder replaces the current one only if it differs, is a
						// version, belongs to the operator family and has a parent folder bearing
						// the reference's name; each rejection is only logged. For example, for
						// reference "Pump", a version folder under a parent named "Valve" is
						// refused.
						if (dbFolder == null) {
							_LOG.info("Le dossier selectionne est null.");

						} else if (dbFolder.equals(operatorId.getDBFolder())) {
							// Same folder as before: nothing to change

						} else if (!dbFolder.isVersion()) {
							_LOG.info("Le dossier selectionne n'est pas une version.");

						} else if (dbFolder.getFamily() != DBFolder.Family.OPERATOR) {
							_LOG.info("Le dossier selectionne n'est pas un operateur.");

						} else if (!dbFolder.getParent().getName().equals(operatorId.getName())) {
							_LOG.info("Le dossier selectionne n'a pas le bon nom : " + operatorId.getName());

						} else {
							// After rebinding, only this row is fired as updated, so its folder
							// column shows the new path.
							operatorId.setDBFolder(dbFolder);
							((OperatorIdTableModel) _operatorIdTable.getModel()).fireTableRowsUpdated(row, row);
						}
					}
				}
			}
		});

		JScrollPane scroll = new JScrollPane(_operatorIdTable);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Syncs the rows with the operators the dictionary finds for code, leaving out nameOperator
	 * when it is not null. Example: found {A, B, C} with rows [A, D]: D is dropped, A keeps its
	 * row and folder, and B and C are appended as new references.
	 */
	public void update(final String code, String nameOperator) {
		OperatorDictionary opDic = _appl.getDAOFactory().getOperatorDictionary();
		Set<String> names = opDic.findOperators(code);
		if (nameOperator != null) names.remove(nameOperator);

		if (_operatorIdData.size() != 0) {
			// Walking from the end lets rows be removed without skipping unvisited ones; each name
			// matched here is taken out of names, so only unseen names remain for the adding step.
			for (int i = _operatorIdData.size() - 1; i >= 0; i--) {
				AltaOperatorRef operatorId = _operatorIdData.get(i);
				if (!names.remove(operatorId.getName())) _operatorIdData.remove(operatorId);
			}
		}
		if (names.size() != 0) {
			for (String name : names) {
				Set<DBFolder> folders = opDic.getOperatorsWithName(name);
				DBFolder select = null;
				// Only the first folder the set yields is examined. If it is a model, its last
				// child becomes the selected folder, with children loaded through the folder DAO
				// when getChildren returns null. Any other case leaves the folder null, shown as
				// "???".
				if (folders.size() >= 1) {
					DBFolder model = folders.iterator().next();
					if (model.isModel()) {
						List<DBFolder> children = model.getChildren();
						if (children == null)
							children = _appl.getDAOFactory().createFolderDAO().findChildren(model);
						// A model with no child leaves the reference with no folder.
						if (!children.isEmpty())
							select = children.get(children.size() - 1);
					}
				}
				AltaOperatorRef operatorId = new AltaOperatorRef(name, select);
				_operatorIdData.add(operatorId);
			}
		}

		// refresh fires a full table change so removed and added rows appear, while keeping the
		// current column widths.
		refresh(false);
		_operatorIdTable.repaint();
	}

	/**
	 * Replaces the list the table model reads; no table event is fired here, so the new rows
	 * appear after the next refresh or update.
	 */
	public void setUsedOperator(List<AltaOperatorRef> list) {
		_operatorIdData = list;
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	public boolean isModified() {
		return _modified;
	}

	public void updateLangage() {
		refresh(false);
	}

	/**
	 * Full redraw that keeps the user's layout. With columnChanged false, the current column
	 * widths are saved before the model fires its change and put back afterwards. JTable treats a
	 * null event as a structure change, which can rebuild the columns and lose their widths.
	 */
	public void refresh(boolean columnChanged) {
		Vector tabColumnWidth = new Vector();
		int selectedRow = _operatorIdTable.getSelectedRow();
		OperatorIdTableModel model = (OperatorIdTableModel) _operatorIdTable.getModel();

		int nbColumn = 0;
		if (!columnChanged) {
			nbColumn = model.getColumnCount();
			for (int c = 0; c < nbColumn; c++) {
				tabColumnWidth.addElement(new String("" + _operatorIdTable.getTableHeader().getColumnModel().getColumn(c).getWidth()));
			}
		}

		model.fireTableChanged(null);

		if (columnChanged) {
			int tableWidth = _operatorIdTable.getSize().width;
			// With columnChanged true, widths go to columns from index 1 on. With this model's two
			// columns, nbColumn is 1, the loop does nothing, and column 1 gets tableWidth - 0 - 2,
			// e.g. 398 for a 400-pixel table.
			nbColumn = model.getColumnCount() - 1;
			int columnWidth = tableWidth / (nbColumn);
			for(int c=1; c<nbColumn; c++) {
				_operatorIdTable.getTableHeader().getColumnModel().getColumn(c).setWidth(columnWidth);
			}
			columnWidth = tableWidth - (columnWidth * (nbColumn-1)) - (nbColumn + 1);
			_operatorIdTable.getTableHeader().getColumnModel().getColumn(nbColumn).setWidth(columnWidth);
			
		} else {
			for (int c = 0; c < nbColumn; c++) {
				_operatorIdTable.getTableHeader().getColumnModel()
				.getColumn(c)
				.setWidth(Integer.parseInt((String) tabColumnWidth.elementAt(c)));
			}
		}

		// Row height is set again after the change, matching the constructor.
		_operatorIdTable.setRowHeight(20);

		// The old selection is restored only if that row index still exists after the rows
		// changed.
		if ((selectedRow != -1) && (selectedRow < _operatorIdTable.getRowCount()))
			_operatorIdTable.setRowSelectionInterval(selectedRow, selectedRow);
	}
}
