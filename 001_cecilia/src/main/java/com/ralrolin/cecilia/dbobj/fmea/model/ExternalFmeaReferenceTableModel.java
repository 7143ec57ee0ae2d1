/*
 * Shows a list of external references as a read-only Swing table, kept sorted by folder path,
 * entity name, entity value and attribute name. The columns come from the first reference. They
 * are the folder path, each extra column value, entity name.value, attribute name, and the
 * formatted attribute value. Every change re-sorts the list and fires the table events the view
 * needs. A structure change is fired whenever the column count can change.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/*
 * An external data model.
 */
public class ExternalFmeaReferenceTableModel extends AbstractTableModel {

  /**
   * Formats in scientific notation with three decimals and English symbols, so the separator is a
   * dot: 1500 becomes 1.500E03 and 0.00025 becomes 2.500E-04. Only Number values can be formatted.
   */
  final static DecimalFormat _FORMATER = new DecimalFormat("0.000E00", new DecimalFormatSymbols(Locale.ENGLISH));

  /**
   * Compares folder ref path, entity name, entity value, then attribute name, and returns the
   * first non-zero result. Ids, the attribute value and extra columns are not compared. Each
   * reference needs a non-null folder and these four strings non-null.
   */
  static Comparator _COMPARATOR = new Comparator(){
    public synchronized int compare(Object o1, Object o2){
      ExternalFmeaReference ref1 = (ExternalFmeaReference)o1;
      ExternalFmeaReference ref2 = (ExternalFmeaReference)o2;

      int r = 0;
      if ((r = ref1.getDBFolder().getRefPath().compareTo(ref2.getDBFolder().getRefPath())) != 0){
        return r;
      }

      if ((r = ref1.getFmeaEntName().compareTo(ref2.getFmeaEntName())) != 0){
        return r;
      }

      if ((r = ref1.getFmeaEntValue().compareTo(ref2.getFmeaEntValue())) != 0){
        return r;
      }

      if ((r = ref1.getFmeaAttName().compareTo(ref2.getFmeaAttName())) != 0){
        return r;
      }
      return 0;
    }
  };
    
  // Data model themselves
  List<ExternalFmeaReference> _data = new ArrayList<ExternalFmeaReference>();  

  // ---------------------------------------------------------------------
  //
  // Filling the model
  //
  // ---------------------------------------------------------------------

  public void setReferences(List list){
    // The given list itself is kept and sorted in place, so the caller's list is reordered and
    // shares later edits. A structure change is fired because the column count comes from the
    // first row.
    _data = list;    

    Collections.sort(_data, _COMPARATOR);

    fireTableStructureChanged();
    fireTableDataChanged();
  }

  public List getReferences(){
    return _data;
  }

  public ExternalFmeaReference getReference(int row){
    return _data.get(row);
  }
  
  public void addReferences(List<ExternalFmeaReference> refs){
    int size = _data.size();
    _data.addAll(refs);

    Collections.sort(_data, _COMPARATOR);
    
    // An empty model has zero columns, so a structure change is needed only when the first rows
    // arrive; otherwise a data change is enough.
    if (size == 0){
      fireTableStructureChanged();
    }
    fireTableDataChanged();
  }

  public void removeReferences(int[] rows){
    // Rows are removed from the highest index down so that each lower index still points at its
    // element. This relies on rows being ascending and non-empty, because rows[0] and the last
    // entry form the event range.
    for (int i=rows.length-1; i>=0; i--){
      _data.remove(rows[i]);
    }

    fireTableRowsDeleted(rows[0], rows[rows.length-1]);

    if (_data.size() == 0){
      fireTableStructureChanged();
    }
  }

  public void modifyExternalFmeaReference(int row, ExternalFmeaReference ref){
    _data.remove(row);
    // The replacement is appended and the list re-sorted, so it may land on a different row than
    // row.
    _data.add(ref);
    Collections.sort(_data, _COMPARATOR);

    fireTableDataChanged();
  }
  
  // ---------------------------------------------------------------------
  //
  // TableModel methods
  //
  // ---------------------------------------------------------------------

  public int getColumnCount(){
    if (getRowCount() == 0){
      return 0;
    }
    // Four fixed columns plus the first reference's extra columns, so two extra columns give six
    // columns, numbered 0 to 5. Every row is read as having the same extra columns as the first.
    return 4 + _data.get(0).getcolumnCount();
  }

  public Class getColumnClass(int col){
    switch(col){      
      default: return String.class;
    }
  }
  
  public String getColumnName(int col){
    int count = _data.get(0).getcolumnCount();
    
    if (col == 0){
      return Messages.getString("ExternalFmeaReferencePanel.0"); //$NON-NLS-1$
    }
    else if (col > 0 && col <= count){
      return _data.get(0).getColumnName(col-1);
    }
    else if (col == count+1){
      return Messages.getString("ExternalFmeaReferencePanel.1"); //$NON-NLS-1$
    }
    else if (col == count+2){
      return Messages.getString("ExternalFmeaReferencePanel.2"); //$NON-NLS-1$
    }
    else if (col == count+3){
      return Messages.getString("ExternalFmeaReferencePanel.9"); //$NON-NLS-1$
    }

    return null;
  }

  public int getRowCount(){
    return (_data == null)?0:_data.size();
  }
  
  /**
   * Follows getColumnName's layout. With count 2, column 3 gives entity name.value such as Part.P1
   * and column 4 the attribute name. Column 5 gives the formatted value, or an empty string when
   * the value is null.
   */
  public Object getValueAt(int row, int col){
    ExternalFmeaReference ref = _data.get(row);
    int count = ref.getcolumnCount();

    if (col == 0){
      return ref.getDBFolder().getRefPath();
    }
    else if (col > 0 && col <= count){
      return ref.getColumnValue(col-1);
    }
    else if (col == count+1){
      return ref.getFmeaEntName()+"."+ref.getFmeaEntValue();
    }
    else if (col == count+2){
      return ref.getFmeaAttName();
    }
    else if (col == count+3){
      return ref.getFmeaAttValue()==null?"":_FORMATER.format(ref.getFmeaAttValue());
    }
    
    return null;
  }

  public boolean isCellEditable(int row,int col){    
    return false;
  }
}
