package com.ralrolin.cecilia.dbobj.fmea.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * a sorter table.
 */
public class SorterTable2 extends JTable {

	protected boolean       sorting      = false;
	protected boolean       sortEnabled  = true;

	/**
	 * The sorter model is installed before initSorting, because the header is built from the
	 * column model that setModel fills.
	 */
	public SorterTable2() {
		setSorterTableModel(new SorterTableModel2());
		initSorting();
	}

	public SorterTable2(SorterTableModel2 sorterModel) {
		setSorterTableModel(sorterModel);
		initSorting();
	}

	/**
	 * @return the sorter model
	 */
	public SorterTableModel2 getSorterTableModel() {
		return (SorterTableModel2)getModel();
	}

	/**
	 * set the sorter model.
	 */
	public void setSorterTableModel(SorterTableModel2 sorterModel) {
		setModel(sorterModel);
	}

	/**
	 * set the data model.
	 */
	public void setDataModel(TableModel model) {
		// Wraps the given model in a new sorter, so the previous sorting columns and orders are
		// not kept.
		setSorterTableModel(new SorterTableModel2(model));
	}

	/**
	 * @return the data model
	 */
	public TableModel getDataModel() {
		return getSorterTableModel().getModel();
	}

	/**
	 * @return the sorter table header
	 */
	public SorterTableHeader getSorterTableHeader() {
		return (SorterTableHeader) getTableHeader();
	}

	/**
	 * set the sorter table header
	 */
	public void setSorterTableHeader(SorterTableHeader sth) {
		setTableHeader(sth);
	}

	/**
	 * enable or disable sort
	 */
	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
		getSorterTableHeader().setSortEnabled(enabled);
	}

	/**
	 * @return <i>true</i> if sort is enabled
	 */
	public boolean isSortEnabled() {
		return sortEnabled;
	}

	/**
	 * apply the sort
	 */
	public void sort(Vector columns, Vector sortingOrders) {
		getSorterTableModel().sort(columns, sortingOrders);
	}

	/**
	 * apply the sort
	 */
	public void sort(int column, boolean ascending) {
		// The model is sorted first and then the header arrow is moved, so the arrow shows the
		// order just applied. column is a model index, while the header takes a view index.
		getSorterTableModel().sort(column, ascending);
		getSorterTableHeader().setColumnSorted(convertColumnIndexToView(column), ascending);
	}


	/**
	 * Initialization of the sorting model and the table header
	 */
	protected void initSorting() {
		setColumnSelectionAllowed(false);
		setTableHeader(new SorterTableHeader(this.getColumnModel()));
		defineSorterListener();
	}

	/**
	 * update the interface if the table model has changed
	 */
	public void tableChanged(TableModelEvent e) {
		// if the sorter model has changed and several columns are sorted,
		// set the header arrow of the first sorting column
		if ((e.getSource() instanceof SorterTableModel2)) {
			// Only multi-column sorts set the arrow here, on the first sorting column with the
			// first order. Single-column sorts set it in sort(int, boolean).
			if (getSorterTableModel().getSortingColumns().size() > 1) {
				int column = (Integer)getSorterTableModel().getSortingColumns().get(0);
				// Skips a sorting column index beyond the current column count. column is a model
				// index, while the header takes a view index.
				if (column < getColumnCount()) 
				{
					boolean order = getSorterTableModel().getAscendingOrder().equals("ascending"); //$NON-NLS-1$
					getSorterTableHeader().setColumnSorted(convertColumnIndexToView(column), order);
				}
			}
		}

		super.tableChanged(e);
	}


	/**
	 * define the listener for the table header to
	 * apply the sort
	 */
	private void defineSorterListener() {
		getTableHeader().addMouseListener(
			new MouseAdapter() {  
				public void mousePressed(MouseEvent e) {
					// if sort disabled do nothing
					if (!sortEnabled)
						return;

					// Only an unmodified single left click arms sorting. A drag in between clears
					// the flag, so reordering columns by dragging never sorts.
					if (e.getClickCount() == 1 
						&& e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK) {
						sorting = true;
					}
				}

				public void mouseReleased(MouseEvent e) {
					int tableColumn;
					// if sort disabled do nothing
					if (!sortEnabled)
						return;

					if (e.getClickCount() == 1 
					&& e.getButton() == MouseEvent.BUTTON1
					&& e.getModifiersEx() == 0
				    && true == sorting) {

						// The x position gives a view column, which is converted to a model index
						// because the model sorts by model columns.
						tableColumn = getColumnModel().getColumnIndexAtX(e.getX());
						if (tableColumn == -1)
							return;
						else
							tableColumn = convertColumnIndexToModel(tableColumn);

						// The order is read from the header renderer, which the header's own
						// release handler toggles for repeated clicks.
						sort(tableColumn, getSorterTableHeader().getAscendingOrder());
					}
				}	
			});

		getTableHeader().addMouseMotionListener(
			new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					// if sort disabled do nothing
					if (!sortEnabled)
						return;

					sorting = false;
				}

				public void mouseMoved(MouseEvent e) {}
			});
	}
}
