package com.ralrolin.cecilia.dbobj.fmea.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The table header.
 */
public class SorterTableHeader extends JTableHeader {

	/**
	 * One renderer serves all columns and holds the selection and sort state per model column.
	 */
	protected ButtonTableCellRenderer sortingRenderer = new ButtonTableCellRenderer();

	private boolean sorting   = false;
	protected boolean sortEnabled  = true;

	public SorterTableHeader() {
		super();
		init();
		defineListeners();
	}

	public SorterTableHeader(TableColumnModel cm) {
		super(cm);
		init();
		defineListeners();
	}

	public void setTable(JTable newTable) {
		super.setTable(newTable);
	}

	//---------------------------------------------------------------
	// Getters/Setters
	//---------------------------------------------------------------
	public ButtonTableCellRenderer getSortingRenderer() {
		return sortingRenderer; 
	}

	public boolean getAscendingOrder() {
		return sortingRenderer.getAscendingOrder(); 
	}

	protected void init() {
		updateHeaderRenderers();
	}

	/**
	 * enable or disable sort
	 */
	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	/**
	 * @return <i>true</i> if sort is enabled
	 */
	public boolean isSrotEnabled() {
		return sortEnabled;
	}

	/**
	 * Must run whenever the column count changes. It reallocates the state arrays, which clears
	 * every pressed look and sort arrow.
	 */
	protected void updateHeaderRenderers() {
		TableColumnModel cm = getColumnModel();
		sortingRenderer.setColumnCount(cm.getColumnCount());
		for (int col = 0 ; col < cm.getColumnCount() ; col++)
			cm.getColumn(col).setHeaderRenderer(sortingRenderer);
	}

	/**
	 * set a column sorted.
	 */
	public void setColumnSorted(int column, boolean ascendingOrder) {
		sortingRenderer.deselectAllColumns();

		// column is a view index. The renderer needs the model index, while the view index gives
		// the rectangle to repaint.
		int col = getTable().convertColumnIndexToModel(column);
		sortingRenderer.setColumnSorted(col, ascendingOrder);

		// Repaints at once so the arrow changes without waiting for the event queue.
		paintImmediately(getHeaderRect(column));
	}

	private void defineListeners() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int viewColumn;
				int tableColumn;

				// if sort disabled do nothing
				if (!sortEnabled)
					return;
				
				// A press only gives the column its pressed look. The sort itself happens on
				// release.
				if (e.getClickCount() == 1 
						&& e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK) {

					sorting = true;

					viewColumn = getColumnModel().getColumnIndexAtX(e.getX());

					// revert the column index relatively to its position into the table
					tableColumn = getTable().convertColumnIndexToModel(viewColumn);
					// The index is -1 when the click lies beyond the last column.
					if (tableColumn == -1) return;

					//select the column as sorting criteria
					sortingRenderer.setColumnSelected(tableColumn, true);
					paintImmediately(getHeaderRect(viewColumn));
				}
			}
			public void mouseReleased(MouseEvent e) {
				int viewColumn;
				int tableColumn;
				// if sort disabled do nothing
				if (!sortEnabled)
					return;
				else
					sortingRenderer.deselectAllColumns();
				
				if (e.getClickCount() == 1 
						&& e.getButton() == MouseEvent.BUTTON1 && e.getModifiersEx() == 0 
						&& true == sorting) {

					// get the column type
					// NOTE: use the table model index and not the view index that is changed by the GUI when moving columns
					viewColumn = getColumnModel().getColumnIndexAtX(e.getX());

					// revert the column index relatively to its position into the table
					tableColumn = getTable().convertColumnIndexToModel(viewColumn);

					if (tableColumn == -1)
						return;
					else
						sortingRenderer.setColumnSorted(tableColumn);

					paintImmediately(getHeaderRect(viewColumn));
				}
			}			
		});

		addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				// if sort disabled do nothing
				if (!sortEnabled)
					return;

				sorting = false;
			}

			public void mouseMoved(MouseEvent e) {}
		});
	}

	//---------------------------------------------------------------
	// Override of the TableColumnListener
	//---------------------------------------------------------------
	public void columnAdded(TableColumnModelEvent e) {
		// super runs first so the column model is updated before renderers are reassigned.
		super.columnAdded(e);
		updateHeaderRenderers();
	}

	public void columnRemoved(TableColumnModelEvent e) {
		super.columnRemoved(e);
		updateHeaderRenderers();
	}
}
