package com.ralrolin.cecilia.dbobj.faulttree.gui;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class ItemAbstractTableModel<T> implements ItemTableModel
{
	// -------------- ATTRIBUTS ------------

	// Modele de colonnes
	private ItemAbstractColumnsModel _columnsModel;

	public ItemAbstractTableModel(ItemAbstractColumnsModel columnsModel)
	{
		_columnsModel = columnsModel;
	}

	// --------------------- GESTION DES LISTENERS (cf AbstrcatTableModel) --------------------------

	/**
	 * List of listeners
	 */
	protected EventListenerList _listenerList = new EventListenerList();

	// **** User Methods

	public void addTableModelListener(TableModelListener l)
	{
		_listenerList.add(TableModelListener.class, l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		_listenerList.remove(TableModelListener.class, l);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type.
	 *
	 * @see EventListenerList
	 * @see TableModelEvent
	 */
	public void fireTableChanged(TableModelEvent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = _listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == TableModelListener.class)
			{
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	// **** / User Methods

	public void refresh(boolean rowsChanged, boolean columnsChanged)
	{
		// A header event comes first so the table rebuilds its columns before any row event is
		// delivered.
		if (columnsChanged)
		{
			fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		}
		if (rowsChanged)
		{
			fireTableChanged(new TableModelEvent(this));
		}
	}

	// -------- Gestion des colonnes visibles
	public ItemAbstractColumnsModel getColumnModel()
	{
		return _columnsModel;
	}

	// --------------------------------- TABLEAU -----------------------


	@Override
	public int getColumnCount()
	{
		return _columnsModel.getColumnCount();
	}

	public abstract int getFullRowCount();

	public abstract T getItem(int row);

	public abstract Object getValueAt(T item, int col);

	@Override
	public Object getValueAt(int row, int col)
	{
		return getValueAt(getItem(row), col);
	}

	@Override
	public String getColumnName(int column)
	{
		return _columnsModel.getColumnName(column);
	}

	@Override
	public abstract Class getColumnClass(int column);

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	// ---------- Mise a jour des données
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{

	}


	// --------------- EXPORT + SCRIBE ----------------------
	/**
	 * Renvoie la valeur souhaite pour l'export pour une colonne donnee.
	 * Par defaut, renvoie la representation texte de la valeur de la cellule.
	 * Voir aussi {@link #getExportNbrSubCell}
	 * @param row
	 * @param col
	 * @param idx
	 * @param table
	 * @return
	 */
	protected String getExportValueAt( int row, int col, int idx, JTable table)
	{
		// Throws NullPointerException when a cell value is null; subclasses returning null values
		// must override this.
		return getValueAt(row, col).toString();
	}

	/**
	 * Renvoie le nombre de cellule à exporter pour cet element
	 *
	 * @param row
	 * @param col
	 * @param table
	 * @return
	 */
	protected int getExportNbrSubCell(int row, int col, JTable table)
	 {
		 return 1;
	 }

	public abstract void exportToScribeFile(SrbInputStream scribe, JTable table)
			throws IOException;

	public void exportTableToScribeFile(Appendable b, JTable table)
			throws IOException
	{
		for (int col = 0; col < getColumnCount(); col++)
		{
			b.append("<TABCOL>" + getColumnName(col) + "\n");
		}

		// Produit la definition du tableau
		StringBuffer cwidth = new StringBuffer();
		StringBuffer align = new StringBuffer();
		for (int col = 0; col < getColumnCount(); col++)
		{
			PrefFieldBoolean field = getColumnModel().getColumnField(col);

			Object info = field.getInfo("Width");
			// A missing or non-numeric Width falls back to 5; the scribe width is scaled by 5/3 in
			// integer maths, e.g. 9 gives 15 and 5 gives 8.
			int width = info == null ? 5 : (info instanceof Number ? ((Number) info)
					.intValue() : 5);
			cwidth.append(width * 5 / 3);
			cwidth.append(" ");

			info = field.getInfo("Align");
			align.append(info == null ? "C" : info.toString());
			align.append(" ");
		}
		// Supprimme le dernier blanc pour tout
		if (cwidth.length() > 0)
		{
			cwidth.deleteCharAt(cwidth.length() - 1);
			align.deleteCharAt(align.length() - 1);
		}
		b.append("<TABDEF CWIDTH = '");
		b.append(cwidth);
		b.append("' ALIGN = '");
		b.append(align);
		b.append("'>\n");

		// Genere les données du tableau en connaissant leur format
		for (int row = 0; row < getRowCount(); row++)
		{
			// Each row is written as maxSubCell lines of cells, using the largest sub-cell count
			// of its columns, so every line has one value per column.
			int maxSubCell = 1;
			for (int col = 0; col < getColumnCount(); col++)
			{
				maxSubCell = Math.max(maxSubCell, getExportNbrSubCell(row, col, table));
			}
			for (int idxSubCell = 0; idxSubCell < maxSubCell; idxSubCell++)
			{
				for (int col = 0; col < getColumnCount(); col++)
				{
					b.append("<C>" + getExportValueAt(row, col, idxSubCell, table) + "\n");
				}
			}
		}
	}

	/**
	 * Formatteur de date court pour l'export
	 */
	static final SimpleDateFormat __exportDateFormat = ((SimpleDateFormat) DateFormat
			.getDateInstance(DateFormat.SHORT));

	/**
	 * Obtient la date courante formattee au format court de la locale
	 *
	 * @return
	 */
	public String getCurrentDateAsDDMMYYYY()
	{
		return __exportDateFormat.format(new Date());
	}

	public abstract void exportToXMLDocBook(DBKOutput xmlWriter) throws IOException;

	public void exportTableToXMLDocBook(DBKOutput xmlWriter, JTable table)
	{

		/** La liste des colonnes */
		List<String> columns = new ArrayList<String>();
		for (int col = 0; col < getColumnCount(); col++)
		{
			columns.add(getColumnName(col));
		}

		/** La liste des rows */
		List<List> rows = new ArrayList<List>();
		for (int row = 0; row < getRowCount(); row++)
		{
			List<String> irow = new ArrayList<String>();
			for (int col = 0; col < getColumnCount(); col++)
			{
				// Index -1 asks for the whole cell rather than a sub-cell, as DocBook export
				// writes one value per cell.
				irow.add(getExportValueAt(row, col,-1, table));
			}
			rows.add(irow);
		}

		DBKTableModel tableModel = new DBKTableModel(rows, columns,
				DBKTableModel.DataType.OBJECTS);
		xmlWriter.insertTable(tableModel);
	}
}
