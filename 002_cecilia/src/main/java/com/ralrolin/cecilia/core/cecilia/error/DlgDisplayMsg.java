package com.ralrolin.cecilia.core.cecilia.error;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * DlgDisplayMsg define a dialog to display message. just set the msgs to display and show the dialog.
 */
public class DlgDisplayMsg extends JDialogCecilia {
	/**
	 * Null until setMsgs is called. The model then reports zero rows.
	 */
	List<Msg> _msgs;
	ErrorsTable _ctrlTable;

	public DlgDisplayMsg(Window owner) {
		this(owner, true);
	}

	/**
	 * if closeDlg is true, then a dialog with only the close button is displayed. if false, the
	 * standard button panel is displayed.
	 * 
	 * @param owner
	 *            the parent component.
	 * @param closeDlg
	 *            true for a dialog with only the close button.
	 */
	public DlgDisplayMsg(Window owner, boolean closeDlg) {
		// The content is built only after the JDialogCecilia constructor has run.
		super(owner);
		create(closeDlg);
	}

	/** class of model on the error table. */
	class ErrorsTableModel implements TableModel {

		public int getRowCount() {
			if (_msgs == null) {
				return 0;
			}
			return _msgs.size();
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int columnIndex) {
			if (columnIndex == 0) {
				return ResMsgVoc.getString("VOC_MESSAGE");
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Msg.class;
			}
			return null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		/**
		 * Only reached for existing rows, so _msgs is non-null here.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return _msgs.get(rowIndex);
			}
			return null;
		}

		/**
		 * Listeners are stored, but this class sends no events to them.
		 */
		ArrayList<TableModelListener> _listener = new ArrayList<TableModelListener>();

		public void addTableModelListener(TableModelListener l) {
			if (!_listener.contains(l)) {
				_listener.add(l);
			}
		}

		public void removeTableModelListener(TableModelListener l) {
			_listener.remove(l);
		}
	}

	/** class of display table. display the msgs */
	public class ErrorsTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert {
		public ErrorsTable(javax.swing.table.TableModel dm) {
			super(dm);
			setTransferHandler(new JTableTransfertHandler());
		}

		/**
		 * Supplies the plain message text used when table cells are transferred.
		 */
		public String convertToString(Object obj, int row, int col) {
			if (obj instanceof Msg) {
				return ((Msg) obj).getMsg();
			}
			return String.valueOf(obj);
		}

	}

	/** helper for creation of the table */
	private void create(boolean closeDlg) {
		init();

		TableModel model = new ErrorsTableModel();
		_ctrlTable = new ErrorsTable(model);
		_ctrlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_ctrlTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
		// The renderer is registered for Msg.class, matching getColumnClass. It shows the text and
		// the icon of the message type.
		_ctrlTable.setDefaultRenderer(Msg.class, new DefaultTableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Msg) {
					Msg msg = (Msg) value;
					setText(msg.getMsg());
					setIcon(msg.getType().getIcon());
				}
				return this;
			}
		});

		JScrollPane scroll = new JScrollPane(_ctrlTable);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		if (closeDlg) {
			getContentPane().add(createButPanelClose(), BorderLayout.SOUTH);
		} else {
			getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		}
		pack();
	}

	/** set the msgs to Display. */
	public DlgDisplayMsg setMsgs(Collection<Msg> msgs) {
		// Copies the collection, so later changes to the caller's collection do not reach the
		// table. A null argument throws NullPointerException.
		_msgs = new ArrayList<Msg>(msgs);
		return this;
	}

	@Override
	protected boolean verifyParameters() {
		return true;
	}

}
