/*
 * Presents a sortable view over another TableModel by keeping Row objects in view order and
 * translating each view row to a model row on every read or write. createNaturalRows fills
 * _naturalRows with one Row per model row in index order. sort() either reuses that list or copies
 * the rows into a TreeRank ordered by the current comparator, then rebuilds _mapInverse from model
 * index to view index. A double left-click on a header steps the sort state through sort(int), and
 * events from the wrapped model either rebuild the rows or are forwarded at view positions.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.dbobj.mbsa.simul.ResIcoSimul;
import com.ralrolin.cecilia.lib.util.collection.TreeRank;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortFilterModel extends AbstractTableModel implements TableModelListener {

    /**
     * Orders rows by model index, which is the unsorted order; the subtraction cannot overflow
     * because row indices are non-negative.
     */
    static Comparator<?super Row> _naturalCmp = new Comparator<Row>() {
        public int compare(Row r1, Row r2) {
            return r1._index - r2._index;
        }
    };
    
    /**
     * Reverses a row comparator by swapping its arguments. One shared instance serves descending
     * order, so setComparator replaces the wrapped comparator in place and returns this; with none
     * set, every pair compares equal.
     */
    private class InverseCmp implements Comparator<Row> {
        Comparator<Row> _cmp;
        public Comparator<Row> setComparator(Comparator<Row> cmp) {
            _cmp = cmp;
            return this;
        }
        public int compare(Row r1, Row r2) {
            if (_cmp == null)
                return 0;
            else
                return _cmp.compare(r2, r1);
        }
    }
    InverseCmp _inverseCmp = new InverseCmp();

    /**
     * Sorted set standing for model rows 0 to _size-1 without storing them: the iterator builds a
     * new Row per index as it goes, and the range views throw. createNaturalRows hands it to
     * addAll after setting its size.
     */
    private class FakeSortSet extends AbstractSet<Row> implements SortedSet<Row> {
        int _size;

        public Iterator<Row> iterator() {
            return new Iterator<Row>() {
                int _idx = 0;
                public boolean hasNext() {
                    return _idx < _size;
                }

                public Row next() {
                    return new Row(_idx++);
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }

            };
        }

        public int size() {
            return _size;
        }

        public Set<Row> setSize(int size) {
            _size = size;
            return this;
        }

        public Comparator<? super Row> comparator() {
            return _naturalCmp;
        }

        public SortedSet<Row> subSet(Row fromElement, Row toElement) {
            throw new UnsupportedOperationException();
        }

        public SortedSet<Row> headSet(Row toElement) {
            throw new UnsupportedOperationException();
        }

        public SortedSet<Row> tailSet(Row fromElement) {
            throw new UnsupportedOperationException();
        }

        public Row first() {
            return new Row(0);
        }

        public Row last() {
            return new Row(_size - 1);
        }
    }
    // natural sort
    FakeSortSet _fakeNaturalSet = new FakeSortSet();
    /**
     * Every model row in index order, so position i holds the Row for model row i; sort() walks it
     * as a counter of view positions.
     */
    TreeRank _naturalRows;

    TableModel _model;
    /**
     * Rows in view order, where position i holds the Row of the model row shown at view row i; it
     * is the same object as _naturalRows while unsorted.
     */
    TreeRank _rows;
    /**
     * Model row index to view row index; rebuilt by each sorted sort() and read by viewRow only
     * while an order is active.
     */
    Map<Integer, Integer> _mapInverse;

    /**
     * Model column of the last header click, or -1 before any; sort(int) compares against it to
     * tell a new column from a repeated click.
     */
    int _columnSort;
    private enum Order { NOSORT, ASCENDANT, DESCENDANT };
    Order _orderSort;
    Comparator _columnSortCmp;
    Comparator _currentSort;

    /**
     * Row comparators indexed by model column and filled on demand; a null entry means none was
     * set or found.
     */
    ArrayList<Comparator<Row>> _compars = new ArrayList<Comparator<Row>>();
    
    /**
     * Pads with nulls until idx is a valid index; for example, a list of size 2 with idx 4 grows
     * to size 5.
     */
    private void ensureCapacity(List lst, int idx) {
        while (idx >= lst.size()) {
            lst.add(null);
        }
    }
    
    /**
     * The caller's value comparator is wrapped to compare two rows' model values, replacing any
     * cached one; it is picked up the next time sort(int) switches to this column.
     */
    public void setComparator(final int column, final Comparator cmp) {
        ensureCapacity(_compars, column);
        Comparator<Row> cmpRow = new Comparator<Row>() {
            public int compare(Row r1, Row r2) {
                Object o1 = _model.getValueAt(r1._index, column);
                Object o2 = _model.getValueAt(r2._index, column);
                int result = cmp.compare(o1, o2);
                // Equal values fall back to model index order, so distinct rows never compare
                // equal and tied rows keep their model order.
                if (result == 0)
                    return r1._index - r2._index;
                else
                    return result;
            }
        };
        _compars.set(column, cmpRow);
    }

    /**
     * Builds a default comparator only when the column class directly declares Comparable among
     * its own interfaces, as String and Integer do; otherwise null is returned, and sort(int)
     * treats that column as unsortable.
     */
    @SuppressWarnings("unchecked")
    protected Comparator<Row> getComparator(final int column) {
        ensureCapacity(_compars, column);
        Comparator<Row> cmp = _compars.get(column);
        if (cmp == null) {
            Class cl = _model.getColumnClass(column);
            if (Arrays.asList(cl.getInterfaces()).contains(Comparable.class)) {
                final int col = column;
                cmp = new Comparator<Row>() {
                    public int compare(Row r1, Row r2) {
                        Object o1 = _model.getValueAt(r1._index, col);
                        Object o2 = _model.getValueAt(r2._index, col);
                        int result;
                        // Nulls come before any non-null value, and two nulls tie.
                        if (o1 == null)
                            result = (o2 == null) ? 0 : -1;
                        else if (o2 == null)
                            result = 1;
                        else
                            result = ((Comparable)o1).compareTo(o2);
                        if (result == 0)
                            return r1._index - r2._index;
                        else
                            return result;
                    }
                };
            }
            _compars.set(column, cmp);
        }
        return cmp;
    }

    /**
     * A new column starts ascending, or unsorted if it has no comparator; repeated clicks cycle
     * ascending, descending, unsorted, ascending. For example, three clicks on a String column
     * give ascending, then descending through the shared inverse comparator, then natural order.
     */
    public void sort(int column) {
        if (column != _columnSort) {
            _columnSort = column;
            _columnSortCmp = getComparator(column);
            if (_columnSortCmp == null) {
                _orderSort = Order.NOSORT;
                _currentSort = null;
            } else {
                _orderSort = Order.ASCENDANT;
                _currentSort = _columnSortCmp;
            }
        } else {
            // _currentSort is null only for an unsortable column; repeated clicks on it change
            // nothing and fire no event.
            if (_currentSort == null)
                return;
            switch (_orderSort) {
            case NOSORT:
                _orderSort = Order.ASCENDANT;
                _currentSort = _columnSortCmp;
                break;
            case ASCENDANT:
                _orderSort = Order.DESCENDANT;
                _currentSort = _inverseCmp.setComparator(_columnSortCmp);
                break;
            // _currentSort keeps the inverse comparator here; only _orderSort makes sort() fall
            // back to natural order.
            case DESCENDANT:
                _orderSort = Order.NOSORT;
                break;
            }
        }
        sort();
        fireTableDataChanged();
    }

    protected void createNaturalRows() {
         // Must run again whenever the model's row count changes, since every other row structure
         // derives from this list.
         _naturalRows = new TreeRank(_naturalCmp);
         _naturalRows.addAll(_fakeNaturalSet.setSize(_model.getRowCount()));
    }

    /**
     * For model values c, a, b sorted ascending, the view order is rows 1, 2, 0, and pairing each
     * with the natural positions gives _mapInverse {1 to 0, 2 to 1, 0 to 2}.
     */
    protected void sort() {
        if (_orderSort == Order.NOSORT)
            _rows = _naturalRows;
        else {
            TreeRank rows = new TreeRank(_currentSort);
            rows.addAll(_rows);
            assert rows.size() == _rows.size();
            _rows = rows;
            _mapInverse = new HashMap<Integer, Integer>();
            Iterator<Row> iterow = _rows.iterator();
            Iterator<Row> iterN = _naturalRows.iterator();
            while (iterow.hasNext()) {
                _mapInverse.put(iterow.next()._index, iterN.next()._index);
            }
        }
    }

    public int modelRow(int indexView) {
        return ((Row) _rows.get(indexView))._index;
    }

    /**
     * Inverse of modelRow: identity while unsorted, otherwise the position recorded by the last
     * sort().
     */
    public int viewRow(int indexModel) {
        if (_orderSort == Order.NOSORT)
            return indexModel;
        else
            return _mapInverse.get(indexModel);
    }

    /**
     * Listening to the wrapped model keeps the view in step with it; the -1 column means the first
     * header click always counts as a new column.
     */
    public SortFilterModel(TableModel model) {
        _model = model;
        _model.addTableModelListener(this);
        _orderSort = Order.NOSORT;
        _columnSort = -1;
        changeOwner();
    }

    /**
     * The active order and comparator survive the rebuild and are reapplied to the fresh rows.
     */
    protected void changeOwner() {
        createNaturalRows();
        _rows = _naturalRows;
        sort();
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    /**
     * Rows come straight from the wrapped model, so every row is shown and none is filtered out.
     */
    public int getRowCount() {
        return _model.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return _model.getValueAt(modelRow(rowIndex), columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return _model.isCellEditable(modelRow(rowIndex), columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        _model.setValueAt(aValue, modelRow(rowIndex), columnIndex);
    }

    /**
     * A header event rebuilds the rows and fires a structure change. A whole-table event, or any
     * insert or delete, rebuilds and re-sorts before firing a data change. A partial update is
     * forwarded row by row.
     */
    public void tableChanged(TableModelEvent e) {
        int first = e.getFirstRow();
        int last = e.getLastRow();
        int col = e.getColumn();
        int type = e.getType();
        TableModel src = (TableModel) e.getSource();

        if (first == TableModelEvent.HEADER_ROW) {
            changeOwner();
            fireTableStructureChanged();
        } else if ((first == 0 && last >= getRowCount()) || type != TableModelEvent.UPDATE) {
            changeOwner();
            fireTableDataChanged();
        } else {
            // Each model row gets its own event because contiguous model rows may be scattered in
            // the view.
            for(int i = first; i <= last; i++) {
                int idx = viewRow(i);
                fireTableChanged(new TableModelEvent(src, idx, idx, col, type));
            }
        }
    }

    public void connectTable(final JTable table) {
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2)
                    return;
                if (! SwingUtilities.isLeftMouseButton(e))
                    return;
                int tableColumn = table.columnAtPoint(e.getPoint());
                // The header reports a view column, which differs from the model column once
                // columns are dragged, so it is converted before sorting.
                int modelColumn = table.convertColumnIndexToModel(tableColumn);
                sort(modelColumn);
            }
        });
        header.setDefaultRenderer(new SortHeaderCellRenderer());
    }

    /**
     * Copies the header's colours and font, centres the text, and shows an arrow icon on the
     * sorted column; icons load on first use and are reused.
     */
    private class SortHeaderCellRenderer
        extends DefaultTableCellRenderer {

        Icon _ascendant;
        Icon _descendant;

        public SortHeaderCellRenderer() {
            setHorizontalAlignment(CENTER);
        }

        public Component getTableCellRendererComponent(
                                                      JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                      int column) {
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }
            }

            String base = (value == null) ? "" : value.toString();
            if (_columnSort == column) {
                switch (_orderSort) {
                case ASCENDANT:
                    if (_ascendant == null)
                        _ascendant = ResIcoSimul.getImageIcon("SORT_ASCENDANT");
                    setIcon(_ascendant);
                    break;
                case DESCENDANT:
                    if (_descendant == null)
                        _descendant = ResIcoSimul.getImageIcon("SORT_DESCENDANT");
                    setIcon(_descendant);
                    break;
                case NOSORT:
                    setIcon(null);
                    break;
                }
            } else {
                setIcon(null);                
            }
            setText(base);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }
}
