package com.ralrolin.cecilia.core.swing.table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/** Classe de base pour les tables.
 *  Implemente le double clic souris.
 */
public class CeciliaTable extends JTable
{
	public CeciliaTable(TableModel model)
	{
		super(model);

		init();
	}

	public CeciliaTable()
	{
		init();

		setTransferHandler( new JTableTransfertHandler() );
	}

	private void init()
	{
		// Faire en sorte que le contextual menu du objet contenant soit hérité
		this.setInheritsPopupMenu(true);

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e)) {

					// A right click on a row outside the selection selects only that row, so the
					// popup menu acts on it. Clicks outside any row give -1 and change nothing.
					int idx = rowAtPoint(new Point(e.getX(), e.getY()));

					// Si la ligne n'est pas selectionée, de maniere a ce que le context menu s'applique aux bonnes données
					if (idx >= 0 && ! isRowSelected(idx)) {
						setRowSelectionInterval(idx, idx);
					}
				}
			}
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() != 2) return;

				if (!SwingUtilities.isLeftMouseButton(e))
					return;

				doubleClickLeft(e);
			}
		});

		// Trieur
		initSorter();
	}

	protected void doubleClickLeft(MouseEvent e)
	{
	}

	// Mise à jour automatique du set de données du Trieur
	@SuppressWarnings("unchecked")
	public void setModel( TableModel model )
	{
		super.setModel(model);

		// Calls from the JTable constructor can come before init() has installed a sorter.
		if (withSorter() && getRowSorter() != null) {
			((TableRowSorter<TableModel>)getRowSorter()).setModel(model);
			updateSorter();
		}
	}

	
	
	
	
	
	///////////////////////////
	// Trieur
	///////////////////////////

	private void initSorter()
	{
		if (!withSorter())
			return;

		setRowSorter( new TableRowSorter<TableModel>( getModel() ) );
		if (getModel().getColumnCount() > 0)
			updateSorter();
	}



	/**
	 * Subclasses return true to get a TableRowSorter built in init().
	 */
	protected boolean withSorter()
	{
		return false;
	}


	/**
	 * Column indices that are not sortable. Null leaves every column sortable.
	 */
	protected List<Integer> getUnsortableCols()
	{
		return null;
	}

	
	/**
	 * Throws if no sorter is installed. It always starts with an ascending sort on column 0.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void updateSorter()
	{
		TableRowSorter sorter = ((TableRowSorter)getRowSorter());

	
		List<Integer> unsortableColsIdx = getUnsortableCols();

		if (unsortableColsIdx != null) {
			for (int i=0; i<getModel().getColumnCount(); i++) {
				sorter.setSortable(i, !unsortableColsIdx.contains(i) );
			}
		}

		sorter.toggleSortOrder(0);
	}
}
