/*
 * Builds a read-only Swing table of minimal cut counts and probabilities per order that can show,
 * next to the full figures, those of a filtered cut set. The constructor fills both the full and
 * the filtered arrays from the same result, with one slot per order and a final total slot.
 * changeTable, called as a filter listener, overwrites only the filtered arrays and decides
 * whether the filtered columns appear. Every getter maps visible column indexes to logical columns
 * 0 to 4 through convertColumnIndex, so the layout depends on both the probability flag and the
 * filter flag.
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

public class MCSOrdersWithFilterTableModel
  implements TableModel, MCSTablePanel.MCSFilterListener {
  boolean   _withProbability;
  /**
   * True only while a filter is set and its total count is below the full total; it adds the
   * filtered columns.
   */
  boolean   _filter = false;
  int []    _fullOrdersNumber;
  double [] _fullOrdersProbability;
  /**
   * Same layout as the full arrays, with the total in the last slot; the length never changes
   * after construction.
   */
  int []    _filterOrdersNumber;
  double [] _filterOrdersProbability;

  /**
   * cTor
   * @param mcs liste des coupes (resultat)
   */
  public MCSOrdersWithFilterTableModel(MCS mcs) {
    super();

    _withProbability = true;

    int orderMax = mcs.getOrderMax();
    _fullOrdersNumber = new int[orderMax];
    _fullOrdersProbability = new double[orderMax];

    _filterOrdersNumber = new int[orderMax];
    _filterOrdersProbability = new double[orderMax];

    if (orderMax > 0) {
      int    sumNumber = 0;
      double sumProba  = 0.0;
      // The chained assignments store each order's value in both arrays and add it to the sum;
      // order i lands in slot i-1.
      for (int i=1; i<orderMax; i++) {
        sumNumber  +=
        _fullOrdersNumber[i-1] =
        _filterOrdersNumber[i-1] = mcs.getOrderNumber(i);
        sumProba +=
        _fullOrdersProbability[i-1] =
        _filterOrdersProbability[i-1] = mcs.getOrderProbability(i);
      }
      _fullOrdersNumber[orderMax-1] =
      _filterOrdersNumber[orderMax-1] = sumNumber;
      _fullOrdersProbability[orderMax-1] =
      _filterOrdersProbability[orderMax-1] = sumProba;
    }
  }

  public void setWithProbability(boolean value) {
    _withProbability = value;
  }

  public void changeTable(MCS mcs, MCSFilter filter) {
    int orderMCSMax = mcs.getOrderMax();
    // Raising zero to one keeps the clearing loop below from starting at i=0, which would write
    // slot -1.
    if (orderMCSMax == 0) {
      orderMCSMax = 1;
    }

    int orderMax = _fullOrdersNumber.length;
    int sumNumber = 0;
    double sumProba  = 0.0;
    // This loop writes slots up to orderMCSMax-2, so the filtered result is expected to have no
    // more orders than the full one.
    for (int i=1; i<orderMCSMax; i++) { //pour chaque ordre
      sumNumber +=
      _filterOrdersNumber[i-1] = mcs.getOrderNumber(i);
      sumProba +=
      _filterOrdersProbability[i-1] = mcs.getOrderProbability(i);
    }
    // Orders present in the full result but absent from the filtered one are zeroed, so values
    // from an earlier filter do not remain.
    for (int i=orderMCSMax; i<orderMax; i++) {
      _filterOrdersNumber[i-1] = 0;
      _filterOrdersProbability[i-1] = 0.0;
    }
    if (orderMax > 0) {
      _filterOrdersNumber[orderMax-1] = sumNumber;
      _filterOrdersProbability[orderMax-1] = sumProba;
    }

    //filtre affiché seulement s'il a une vue réelle
    boolean oldFilter = _filter;
    _filter = (filter != null);
    if (orderMax>0) {
      // A filter that keeps every cut gives equal totals and is not shown; with no rows, only a
      // non-null filter counts.
      _filter &= _filterOrdersNumber[orderMax-1] < _fullOrdersNumber[orderMax-1];
    }

    if (_filter != oldFilter) {
      // The column set changes, so a header-row event asks listeners to rebuild the columns.
      fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    } else {
      // Otherwise only the filtered columns changed: visible column 3, or 2 when probabilities are
      // hidden, plus column 4 below for the filtered probabilities.
      fireTableChanged(
          new TableModelEvent(this,
                              0,
                              _fullOrdersNumber.length-1,
                              _withProbability ? 3 : 2));
      if (_withProbability) {
        fireTableChanged(
            new TableModelEvent(this,
                                0,
                                _fullOrdersNumber.length-1,
                                4));
      }
    }
  }

  protected void fireTableChanged(TableModelEvent e) {
    for (TableModelListener listener : _tableModelListenerList) {
      listener.tableChanged(e);
    }
  }

  /**
   * Identity when probabilities are shown; when they are hidden, visible 2 becomes 3 and 3 becomes
   * 4, skipping the full probability column. Case 2 returns at once in that case so that falling
   * through into case 3 does not add one again. Example: hidden probabilities with an active
   * filter give three columns showing order, full cuts and filtered cuts.
   */
  private int convertColumnIndex(int columnIndex) {
    switch (columnIndex) {
    case 2:
      if (!_withProbability) {
        return columnIndex + 1;
      }
    case 3:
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
    // Two or three columns without a filter, three or five with one.
    return _filter ? (_withProbability ? 5 : 3) :
                (_withProbability ? 3 : 2);
  }

  public String getColumnName(int columnIndex) {
    switch (convertColumnIndex(columnIndex)) {
    case 0:
      return ResCompute.getString("DLG_RESULT_ORDERS");

    case 1:
      return ResCompute.getString("DLG_RESULT_CUTS");

    case 2:
      return ResCompute.getString("DLG_RESULT_PROBAS");

    case 3:
      return ResCompute.getString("DLG_RESULT_CUTS") + " ("+
          ResCompute.getString("DLG_RESULT_FILTER") + ")";

    case 4:
      return ResCompute.getString("DLG_RESULT_PROBAS") + " ("+
          ResCompute.getString("DLG_RESULT_FILTER") + ")";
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
    case 3:
      return Integer.class;
    case 4:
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
      // The last row, index length-1, is the total row and shows a label instead of an order.
      if (rowIndex < _fullOrdersNumber.length-1) {
        return Integer.valueOf(rowIndex+1);
      }
      return ResCompute.getString("DLG_RESULT_TOTAL");

    case 1: //nombre de p.c. complet
      return Integer.valueOf(_fullOrdersNumber[rowIndex]);

    case 2: //probabilité
        return _fullOrdersProbability[rowIndex];

    case 3: //nombre de p.c. filtré
      return Integer.valueOf(_filterOrdersNumber[rowIndex]);

    case 4: //probabilité filtrée
      return _filterOrdersProbability[rowIndex];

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
