/*
 * Builds a read-only Swing table of minimal cut counts per order from an MCS result, with one row
 * per order and a final total row. refreshInternalData copies each order's cut count and
 * probability into two arrays whose last slot holds the sums, and the getters read only these
 * arrays. changeTable swaps in another result and notifies the registered listeners.
 * setWithProbability switches between two and three columns, and convertColumnIndex applies that
 * switch to every column index.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MCSOrdersTableModel
  implements TableModel {
  boolean _withProbability;
  /**
   * Indexed by order minus one, with the total in the last slot, so the length equals
   * mcs.getOrderMax() and also serves as the row count.
   */
  int []    _fullOrdersNumber;
  double [] _fullOrdersProbability;
  MCS       _currentMCS;

  /**
   * cTor
   * @param mcs liste des coupes (resultat)
   */
  public MCSOrdersTableModel(MCS mcs) {
    super();

    _withProbability = true;
    refreshInternalData(mcs);
  }

  private final void refreshInternalData(MCS mcs) {
    _currentMCS = mcs;

    int orderMax = mcs.getOrderMax();
    _fullOrdersNumber = new int[orderMax];
    _fullOrdersProbability = new double[orderMax];
    // With orderMax 0 the arrays stay empty and the table has no rows, so no total slot is
    // written.
    if (orderMax > 0) {
      int    sumNumber = 0;
      double sumProba  = 0.0;
      // Orders run from 1 to orderMax-1 and fill slots 0 to orderMax-2, which leaves the last slot
      // for the total. Example: orderMax 3 with 4 cuts of order 1 and 6 of order 2 gives {4, 6,
      // 10}.
      for (int i=1; i<orderMax; i++) {
        sumNumber  +=
        _fullOrdersNumber[i-1]      = mcs.getOrderNumber(i);
        sumProba +=
        _fullOrdersProbability[i-1] = mcs.getOrderProbability(i);
      }
      _fullOrdersNumber[orderMax-1] = sumNumber;
      _fullOrdersProbability[orderMax-1] = sumProba;
    }
  }

  /**
   * Changes the column count at once but fires no event itself.
   */
  public void setWithProbability(boolean value) {
    _withProbability = value;
  }

  public void changeTable(MCS mcs) {
    // The same result object, compared by identity, leaves the data and the listeners untouched.
    if (mcs == _currentMCS) {
      return;
    }
    refreshInternalData(mcs);

    // This event form marks all row data as changed.
    fireTableChanged(new TableModelEvent(this));
  }

  protected void fireTableChanged(TableModelEvent e) {
    for (TableModelListener listener : _tableModelListenerList) {
      listener.tableChanged(e);
    }
  }

  /**
   * With probabilities hidden, visible column 2 maps to 3, an index that none of the switches
   * below handles; every other index passes through unchanged.
   */
  private int convertColumnIndex(int columnIndex) {
    switch (columnIndex) {
    case 2:
      if (!_withProbability) {
        columnIndex++;
      }
    }
    return columnIndex;
  }

  public int getRowCount() {
    return _fullOrdersNumber.length;
  }

  public int getColumnCount() {
    return _withProbability ? 3 : 2;
  }

  public String getColumnName(int columnIndex) {
    switch (convertColumnIndex(columnIndex)) {
    case 0:
      return ResCompute.getString("DLG_RESULT_ORDERS");
    case 1:
      return ResCompute.getString("DLG_RESULT_CUTS");
    case 2:
      return ResCompute.getString("DLG_RESULT_PROBAS");
    }
    return null;
  }

  public Class<?> getColumnClass(int columnIndex) {
    switch (convertColumnIndex(columnIndex)) {
    case 0:
      return Integer.class;
    case 1:
      return Integer.class;
    case 2:
      return Double.class;
    default:
      return String.class;
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (convertColumnIndex(columnIndex)) {

    case 0: //nombre d'event
        // Every row but the last shows its order, the row index plus one; the last row carries the
        // total label.
        if (rowIndex < _fullOrdersNumber.length-1) {
          return Integer.valueOf(rowIndex+1);
        }
        return ResCompute.getString("DLG_RESULT_TOTAL");

    case 1: //nombre de p.c.
        return Integer.valueOf(_fullOrdersNumber[rowIndex]);

    case 2: //probabilité
        // The double is autoboxed to the Double declared by getColumnClass.
        return _fullOrdersProbability[rowIndex];

    default:
      return ResMsgVoc.getString("VOC_ERROR");
    }
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
  }

  /** Liste des listeners en cours */
  protected List<TableModelListener> _tableModelListenerList = new ArrayList<>();

  /**
   * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
   */
  public void addTableModelListener(TableModelListener l) {
    _tableModelListenerList.add(l);
  }

  /**
   * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
   */
  public void removeTableModelListener(TableModelListener l) {
    _tableModelListenerList.remove(l);
  }

}
