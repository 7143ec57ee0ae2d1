/*
 * Keeps an ordered list of sort columns and a group-cells flag for an FMEA view. Each column has a
 * sort order and may carry a group-by formula that combines a source column by sum or product.
 * Public mutators find a column by identity through getColumn, change it and then report the
 * change to the notifier. The list is written as XML in two ways: writeXML through
 * FmeaBufferedWriter's tab counting, and toXML through an Appendable with explicit indent strings.
 * copy gives an independent list of columns that still shares the column definitions.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * SortData
 */
public class SortData extends FmeaObject implements FmeaSerializable {

  /**
   * Operation codes for the group-by formula. The inner Formula uses -1 to mean that no operation
   * has been chosen yet.
   */
  public static final int SUM = 0;

  public static final int PRODUCT = 1;

  /**
   * Inside SortData this nested class hides the package's expression Formula, so every use of
   * Formula in this file means the source-column and operation pair.
   */
  private class Formula implements FmeaSerializable {

    int _operation = -1;

    FmeaColumnDefinition _sourceColDef = null;

    /**
     * Leaves the operation at -1 and the source at null. formulaApplied therefore returns false
     * until both have been set through the setColumnFormula* methods.
     */
    Formula() {
    }

    Formula(FmeaColumnDefinition sourceColDef, int operation) {
      _sourceColDef = sourceColDef;
      _operation = operation;
    }

    int getOperation() {
      return _operation;
    }

    void setOperation(int operation) {
      _operation = operation;
    }

    FmeaColumnDefinition getSourceColumnDefinition() {
      return _sourceColDef;
    }

    void setSourceColDef(FmeaColumnDefinition sourceColDef) {
      _sourceColDef = sourceColDef;
    }

    @Override
    public void writeXML(FmeaBufferedWriter w) throws java.io.IOException {
      w.incTabCount();
      w.write("<GROUPBY_FORMULA"); //$NON-NLS-1$
      w.write(" SOURCE_COLUMN=\""); //$NON-NLS-1$ 
      // A formula made by the no-argument constructor has no source column; it is written as an
      // empty string.
      w.write(getSourceColumnDefinition() == null ? "" //$NON-NLS-1$
          : getSourceColumnDefinition().getKey());
      w.write("\" OPERATION=\""); //$NON-NLS-1$
      // SUM is written as "sum" and PRODUCT as "product"; the reader of this XML depends on these
      // exact words.
      w.write(getOperation() == SortData.SUM ? "sum" //$NON-NLS-1$
          : getOperation() == SortData.PRODUCT ? "product" : null);//$NON-NLS-1$ 
      w.write("\">"); //$NON-NLS-1$
      // Opens the element and closes it with an end tag. toXML writes the same element self-closed
      // instead.
      w.writeln("</GROUPBY_FORMULA>");//$NON-NLS-1$
      w.decTabCount();
    }

    @Override
    public void toXML(Appendable out, String indent) throws java.io.IOException {
      out.append(indent).append("<GROUPBY_FORMULA");
      out.append(" SOURCE_COLUMN=\"").append(getSourceColumnDefinition() == null ?
          "" : getSourceColumnDefinition().getKey()).append("\"");//$NON-NLS-1$
      out.append(" OPERATION=\"").append(
          getOperation() == SortData.SUM ? "sum" : getOperation() == SortData.PRODUCT ? "product" : null).append("\"");
      // The formula is written at the indent it is given. Column.toXML passes its own indent, so
      // the formula lines up with its parent SORT_COLUMN instead of nesting deeper.
      out.append("/>\n");
    }

    @Override
    public Object readXML(Element node) {
      return null;
    }

    public Object copy() {
      // Shares the column definition reference and copies only the operation code.
      return new Formula(_sourceColDef, _operation);
    }

  }// class formula

  private class Column implements FmeaSerializable {

    private FmeaColumnDefinition _colDef;

    String _sortOrder = "ascending";//$NON-NLS-1$

    Formula _formula;

    /**
     * The sort order is stored as given, which replaces the "ascending" default. It is passed
     * through to the XML unchecked.
     */
    Column(FmeaColumnDefinition colDef, String sortOrder) {
      _colDef = colDef;
      _sortOrder = sortOrder;
    }

    FmeaColumnDefinition getColumnDefinition() {
      return _colDef;
    }

    String getSortOrder() {
      return _sortOrder;
    }

    void setSortOrder(String sortOrder) {
      _sortOrder = sortOrder;
    }

    Formula getFormula() {
      return _formula;
    }

    void setFormula(Formula formula) {
      _formula = formula;
    }

    @Override
    public void writeXML(FmeaBufferedWriter w) throws java.io.IOException {
      // A column without a definition produces no output at all, including its formula.
      if (this.getColumnDefinition() == null) return;

      w.incTabCount();
      w.write("<SORT_COLUMN"); //$NON-NLS-1$
      w.write(" COLUMN=\""); //$NON-NLS-1$
      // A null key is written as an empty attribute, not as the text "null".
      w.write(this.getColumnDefinition().getKey() == null ? "" //$NON-NLS-1$
          : this.getColumnDefinition().getKey());
      w.write("\" SORT_ORDER=\""); //$NON-NLS-1$
      w.write(this.getSortOrder());
      w.writeln("\">"); //$NON-NLS-1$

      if (this.getFormula() != null) {
        this.getFormula().writeXML(w);
      }

      w.writeln("</SORT_COLUMN>"); //$NON-NLS-1$
      w.decTabCount();
    }

    @Override
    public void toXML(Appendable out, String indent) throws java.io.IOException {
      if (this.getColumnDefinition() == null) return;

      out.append(indent).append("<SORT_COLUMN");
      out.append(" COLUMN=\"").append(this.getColumnDefinition().getKey() == null ?
          "" : this.getColumnDefinition().getKey()).append("\"");//$NON-NLS-1$
      out.append(" SORT_ORDER=\"").append(this.getSortOrder()).append("\"");
      // Without a formula the element closes itself; with one, the formula is written between the
      // open and close tags.
      if (this.getFormula() == null) {
        out.append("/>\n");
      } else {
        out.append(">\n");
        this.getFormula().toXML(out, indent);
        out.append(indent).append("</SORT_COLUMN>\n");
      }
    }

    @Override
    public Object readXML(Element node) {
      return null;
    }

    public Object copy() {
      // The constructor takes "ascending", and the real order is set right after, so the copy gets
      // the source's sort order.
      Column column = new Column(_colDef, "ascending");
      column.setSortOrder(_sortOrder);
      column.setFormula(_formula == null ? null : (Formula) _formula.copy());
      return column;
    }

  }// class column

  /**
   * Serialization and index-based access follow this order. addColumn appends, and swapColumns and
   * the removals are the only things that reorder it.
   */
  protected Vector<Column> _columns = new Vector<Column>();

  protected boolean _groupCells = false;

  /**
   * Constructor
   */
  public SortData(boolean groupCells) {
    super();
    _groupCells = groupCells;
  }

  public void setGroupCells(boolean groupCells) {
    _groupCells = groupCells;
    _changeNotifier.changed(this);
  }

  public boolean getGroupCells() {
    return _groupCells;
  }

  public int getColumnCount() {
    return _columns.size();
  }

  public void addColumn(FmeaColumnDefinition colDef, String sortOrder) {
    // The assert only runs with assertions enabled. Without it a duplicate definition can be
    // added, and getColumn then only ever finds the first one.
    assert (getColumn(colDef) == null);
    _columns.add(new Column(colDef, sortOrder));
    _changeNotifier.changed(this);
  }

  public void removeColumn(FmeaColumnDefinition colDef) {
    if (getColumn(colDef) == null) return;

    // Column does not override equals, so remove takes out the exact instance that getColumn
    // found.
    _columns.remove(getColumn(colDef));
    _changeNotifier.changed(this);
  }

  public void removeColumn(int index) {
    // A bad index fails the assert, or with assertions off makes Vector throw
    // ArrayIndexOutOfBoundsException before the notifier is called.
    assert (_columns.size() > index);
    _columns.remove(index);
    _changeNotifier.changed(this);
  }

  public void swapColumns(int index1, int index2) {
    // Only the upper bound is asserted. Swapping an index with itself leaves the list unchanged
    // but still notifies.
    assert (index1 < _columns.size() && index2 < _columns.size());
    Column col1 = _columns.get(index1);
    Column col2 = _columns.get(index2);
    _columns.set(index1, col2);
    _columns.set(index2, col1);
    _changeNotifier.changed(this);
  }

  public boolean containsColumn(FmeaColumnDefinition colDef) {
    return getColumn(colDef) != null;
  }

  public void setColumnOrder(FmeaColumnDefinition colDef, String order) {
    assert (getColumn(colDef) != null);
    Column column = getColumn(colDef);
    column.setSortOrder(order);
    _changeNotifier.changed(this);
  }

  public void setColumnFormula(FmeaColumnDefinition colDef, boolean formula) {
    assert (getColumn(colDef) != null);
    Column column = getColumn(colDef);
    // Passing true attaches an empty formula and replaces any existing one. Passing false removes
    // the formula.
    column.setFormula(formula ? new Formula() : null);
    _changeNotifier.changed(this);
  }

  public void setColumnFormula(FmeaColumnDefinition colDef, FmeaColumnDefinition srcColDef, int operation) {
    assert (getColumn(colDef) != null);
    Column column = getColumn(colDef);
    column.setFormula(new Formula(srcColDef, operation));
    _changeNotifier.changed(this);
  }

  public void setColumnFormulaOperation(FmeaColumnDefinition colDef, int operation) {
    assert (getColumn(colDef) != null);
    Column column = getColumn(colDef);
    // Needs a formula already attached through setColumnFormula. Otherwise getFormula returns null
    // and this throws NullPointerException.
    column.getFormula().setOperation(operation);
    _changeNotifier.changed(this);
  }

  public void setColumnFormulaSourceColumn(FmeaColumnDefinition colDef, FmeaColumnDefinition srcColDef) {
    assert (getColumn(colDef) != null);
    Column column = getColumn(colDef);
    column.getFormula().setSourceColDef(srcColDef);
    _changeNotifier.changed(this);
  }

  public FmeaColumnDefinition getColumnDefinition(int index) {
    assert (_columns.size() > index);
    return _columns.get(index).getColumnDefinition();
  }

  public String getColumnSortOrder(int index) {
    assert (_columns.size() > index);
    return _columns.get(index).getSortOrder();
  }

  /**
   * Both the operation and the source are required. For example, after setColumnFormula(colDef,
   * true) and then setColumnFormulaOperation(colDef, SUM), the result is still false until a
   * source column is set.
   */
  public boolean formulaApplied(int index) {
    Formula formula = _columns.get(index).getFormula();
    if (formula == null) return false;
    return formula.getOperation() != -1 && formula.getSourceColumnDefinition() != null;
  }

  public boolean formulaApplied(FmeaColumnDefinition colDef) {
    // An unknown colDef makes getColumn return null, which throws NullPointerException here.
    Formula formula = getColumn(colDef).getFormula();
    if (formula == null) return false;
    return formula.getOperation() != -1 && formula.getSourceColumnDefinition() != null;
  }

  public FmeaColumnDefinition getFormulaSourceColumn(int index) {
    assert (_columns.size() > index);
    // Fails with NullPointerException for a column without a formula; formulaApplied can be
    // checked first.
    return _columns.get(index).getFormula().getSourceColumnDefinition();
  }

  public int getFormulaOperation(int index) {
    assert (_columns.size() > index);
    return _columns.get(index).getFormula().getOperation();
  }

  public FmeaColumnDefinition getFormulaSourceColumn(FmeaColumnDefinition colDef) {
    assert (getColumn(colDef) != null);
    return getColumn(colDef).getFormula().getSourceColumnDefinition();
  }

  public int getFormulaOperation(FmeaColumnDefinition colDef) {
    assert (getColumn(colDef) != null);
    return getColumn(colDef).getFormula().getOperation();
  }

  /**
   * Returns a copy of this sort data.
   */
  public SortData copy() {
    SortData sortData = new SortData(getGroupCells());
    Iterator<Column> i = _columns.iterator();
    while (i.hasNext()) {
      // Adds to the copy's list directly, so building the copy sends no change notifications.
      sortData._columns.add((Column) i.next().copy());
    }
    return sortData;
  }

  @Override
  public Object readXML(Element node) {
    return null;
  }

  @Override
  public void writeXML(FmeaBufferedWriter w) throws IOException {
    // An empty list writes no SORT element at all.
    if (_columns.size() == 0) return;

    w.write("<SORT"); //$NON-NLS-1$
    // The boolean is written as "true" or "false".
    w.write(" GROUP_CELLS=\"" + _groupCells + "\""); //$NON-NLS-2$
    w.writeln(">");//$NON-NLS-1$
    Iterator i = _columns.iterator();
    while (i.hasNext()) {
      ((Column) i.next()).writeXML(w);
    }

    w.writeln("</SORT>");//$NON-NLS-1$
  }

  @Override
  public void toXML(Appendable out, String indent) throws IOException {
    if (_columns.size() == 0) return;

    out.append(indent).append("<SORT");
    out.append(" GROUP_CELLS=\"" + _groupCells + "\"");//$NON-NLS-2$
    out.append(">\n");
    // Columns are nested two spaces deeper than the SORT element.
    String indent1 = indent + "  ";
    Iterator iterator = _columns.iterator();
    while (iterator.hasNext()) {
      ((Column) iterator.next()).toXML(out, indent1);
    }

    out.append(indent).append("</SORT>\n");
  }

  private Column getColumn(FmeaColumnDefinition colDef) {
    for (int i = 0; i < _columns.size(); i++) {
      // Matches by reference (==), not equals, and returns the first match or null.
      if (_columns.get(i).getColumnDefinition() == colDef) return _columns.get(i);
    }

    return null;
  }

  public static void main(String[] args) {
  }

}
