/*
 * Shows a dialog whose table has one row per DBConflictChoice: the item in the first column and
 * its DBConflict in the second, edited through a combo box of every DBConflict value. The inner
 * table model reads from and writes to the choice objects in _conflicts directly, so a selection
 * is stored with setConflict at once. Subclasses supply the first column's header and an optional
 * renderer. setConflicts swaps in a new list and notifies the table so it redraws.
 */
package com.ralrolin.cecilia.dbobj.general.conflict;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class DBConflictsChoiceDlg<T> extends JDialogCecilia {

	/**
	 * The table model indexes this list by row, so a change in its size must be followed by a
	 * fireTableChanged.
	 */
	ArrayList<? extends DBConflictChoice<T>> _conflicts;
	DBConfictChoiceTableModel _ctrlTableModel;
	JComboBox _ctrlChoice;
	JLabel _ctrlLabel;

	public DBConflictsChoiceDlg(Component owner, ArrayList<? extends DBConflictChoice<T>> conflicts) {
		this(owner, ResMsgObj.getString("TITLE_CONFLICT"), conflicts);
	}

	public DBConflictsChoiceDlg(Component owner, String title, ArrayList<? extends DBConflictChoice<T>> conflicts) {
		super(SwingUtilities.getWindowAncestor(owner), title, true);
		_conflicts = conflicts;
		_ctrlTableModel = new DBConfictChoiceTableModel();
		make();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
	}

	protected abstract String getNameOfItem();
	/**
	 * Called from make() while the constructor runs, before any subclass field initializers; a
	 * null renderer leaves column 0 with the table's default renderer.
	 */
	protected abstract TableCellRenderer getRendererOfItem();

	class DBConfictChoiceTableModel implements TableModel {
		@Override public int getRowCount() { return _conflicts.size(); }
		@Override public int getColumnCount() { return 2; }
		@Override
		public String getColumnName(int columnIndex) {
			if ( columnIndex==0) {
				return getNameOfItem();
			}
			return ResMsgVoc.getString("VOC_CONFLICT");
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if ( columnIndex==0) {
				return Object.class;
			}
			return DBConflict.class;
		}
		/**
		 * Only the conflict column is editable; the item column is read-only.
		 */
		@Override public boolean isCellEditable(int rowIndex, int columnIndex) { return columnIndex==1; }
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if ( columnIndex==0) {
				return _conflicts.get(rowIndex).getItem();
			}
			return _conflicts.get(rowIndex).getConfict();
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Values that are not a DBConflict, null included, are ignored, so an edit can never
			// reset a choice to null.
			if ( columnIndex==1 && (aValue instanceof DBConflict) ) {
				_conflicts.get(rowIndex).setConflict((DBConflict) aValue);
			}
		}

		/**
		 * Listeners are kept here by hand; the JTable registers itself, and a listener added twice
		 * is kept once.
		 */
		ArrayList<TableModelListener> _listeners = new ArrayList<TableModelListener>();
		@Override
		public void addTableModelListener(TableModelListener l) {
			if ( ! _listeners.contains(l)) {
				_listeners.add(l);
			}
		}
		@Override public void removeTableModelListener(TableModelListener l) {
			_listeners.remove(l);
		}
		public void fireTableChanged(TableModelEvent evt) {
			for(TableModelListener l:_listeners) {
				l.tableChanged(evt);
			}
		}
	}

	private void make() {
		_ctrlLabel = new JLabel(ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", _conflicts.size()));
		_ctrlChoice = new JComboBox(DBConflict.values());
		Dimension size = _ctrlChoice.getPreferredSize();
		// Widens the combo by a fifth, multiplying before dividing so integer math keeps
		// precision: 105 becomes 1260/10 = 126.
		size.width = size.width *12/10;
		_ctrlChoice.setPreferredSize(size);
		_ctrlChoice.setRenderer(DBConflict.getListCellRenderer());
		JTable ctrlTable = new JTable(_ctrlTableModel);
		TableColumnModel colModel = ctrlTable.getTableHeader().getColumnModel();
		ctrlTable.setDefaultRenderer(DBConflict.class, DBConflict.getTableCellRenderer());
		// Column 1 reports DBConflict.class, so these defaults render and edit that column with
		// the shared combo box.
		ctrlTable.setDefaultEditor(DBConflict.class, new DefaultCellEditor(_ctrlChoice));
		colModel.getColumn(0).setPreferredWidth(250);
		colModel.getColumn(1).setPreferredWidth(100);
		TableCellRenderer itemRenderer = getRendererOfItem();
		if ( itemRenderer !=null) {
			colModel.getColumn(0).setCellRenderer(itemRenderer);
		}
		ctrlTable.setPreferredScrollableViewportSize(new Dimension(400,200));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(_ctrlLabel, new GridBagConstraints(0,0, 1, 1 , 100 , 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		panel.add(new JScrollPane(ctrlTable), new GridBagConstraints(0,1, 1, 1 , 100 , 100, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		init();
		pack();
	}

	/**
	 * The list is swapped before the event fires so the table re-reads rows from the new entries;
	 * an event built from the model alone marks every row as changed.
	 */
	public void setConflicts(ArrayList<? extends DBConflictChoice<T>> conflicts) {
		_ctrlLabel.setText(ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", conflicts.size()));
		_conflicts = conflicts;
		_ctrlTableModel.fireTableChanged(new TableModelEvent(_ctrlTableModel));
	}

	/**
	 * Returns true unconditionally, so no check is made on the chosen conflicts.
	 */
	@Override
	protected boolean verifyParameters() {
		return true;
	}

}
