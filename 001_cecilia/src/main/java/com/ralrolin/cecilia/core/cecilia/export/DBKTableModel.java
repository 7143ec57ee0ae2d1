/*
 * Builds table rows for DocBook export from a sequence of source objects, which is consumed once
 * during construction. Attributes become name/type/description rows, parameters become
 * name/type/value/description rows, and plain objects become rows as they stand. The caller
 * supplies the column names and an optional per-cell morerows grid. DBKTable reads counts, names
 * and spans from the model and calls writeEntryAt for each cell.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DBKTableModel {

    /**
     * Only ATTRIBUTES, PARAMETERS and OBJECTS produce rows; the other kinds leave the model empty.
     */
    public static enum DataType {
        ALTANODE,
        ALTAPORT,
        ALTASTATE,
        ALTAEVENTS,
        ALTAICONS,
        ALTAOPERATORS,
        ALTAOPERANDE,
        ALTAENUMTYPE,
        ALTAFIELD,
        ALTASYNCHRONISATION,
        ATTRIBUTES,
        PARAMETERS,
        OBJECTS
    };

    /**
     * Marks a cell covered by a span from the row above; DBKTable writes no entry for it.
     */
    public static final int _NO_CELL = -1;

    /**
     * A plain single cell. It is also the value reported for every cell when no span grid is
     * given.
     */
    public static final int _ONE_CELL= 0;

    protected List<List> _row;

    /**
     * Optional grid of Integer morerows values indexed [row][column]. When set, it needs an entry
     * for every cell DBKTable visits, and a null entry fails when DBKTable unboxes it into an int.
     */
    protected List<List> _moreRows = null;

    protected List<String> _column;

    /**
     * Source iterator, used up by createData during construction, so a caller cannot reuse it
     * afterwards.
     */
    protected Iterator _enumeration;

    protected DataType _dataType;

     public DBKTableModel(Vector row, List<String> column,DataType type)
    {
        _column = column;
        _row = new ArrayList<List>();
        _dataType = type;
        createData();
    }
     
    public DBKTableModel(Iterator iterator, List<String> column,DataType type)
    {
        _enumeration=iterator;
        
        _column = column;
        _row = new ArrayList<List>();
        _dataType = type;
        createData();
    }
     
    public DBKTableModel(Collection collection, List<String> column,DataType type)
    {
        _enumeration=collection.iterator();
        
        _column = column;
        _row = new ArrayList<List>();
        _dataType = type;
        createData();
    }
    
    /**
     * The moreRows grid follows the same row and column indices as the rows that createData
     * builds.
     */
    public DBKTableModel(Collection collection, List<String> column, List<List> moreRows, DataType type)
    {
        _enumeration=collection.iterator();
         
        _column = column;
        _row = new ArrayList<List>();
        _moreRows = moreRows;
        _dataType = type;
        createData();
    }

    public int getRowCount() {
        return _row.size();
    }

    public int getColumnCount() {
        return _column.size();
    }

    public Object getValueAt(int row, int col) {
        return _row.get(row).get(col);
    }

    public String getColumnName(int col) {
        return (_column.get(col));
    }

    public List<String> getColumn() {
        return _column;
    }

    public List<List> getRow() {
        return _row;
    }

    /**
     * Returns _ONE_CELL (0) for every cell when there is no grid.
     */
    public Integer getMoreRowsValueAt(int row, int col) {
        if (_moreRows != null)
            return (Integer)_moreRows.get(row).get(col);
        else
            return 0;
    }

    /**
     * With ATTRIBUTES or PARAMETERS, an element of the wrong class fails the cast in the matching
     * write method with ClassCastException.
     */
    protected void createData() {
        if (_dataType == DataType.ATTRIBUTES
            || _dataType == DataType.PARAMETERS
            || _dataType == DataType.OBJECTS) {
            while (_enumeration.hasNext()) {
                Object object = _enumeration.next();

                switch (_dataType) {
                    case ATTRIBUTES :
                        writeAttribute(object);
                        break;
                    case PARAMETERS :
                        writeParameter(object);
                        break;
                    case OBJECTS :
                        writeObject(object);
                        break;
                    default :
                        break;
                }
            }
        }
    }

    private void writeAttribute(Object object) {
        DBAttrib a = (DBAttrib) object;

        String attributeName = null;
        String attributeType = null;
        String attributeDescription = null;

        List<String> internRowAttribute = new ArrayList<String>();

        attributeName = a.getName();
        attributeType = a.getType().getLabel();
        
        // A null folder description becomes an empty string, so the row always holds three
        // strings.
        StringBuilder desc = new StringBuilder(
                a.getDBFolder().getDescription() == null ? "" : a.getDBFolder()
                                                                  .getDescription());
        
        // Each '\n' becomes a space so the description stays on one line: "line1\nline2" becomes
        // "line1 line2". A '\r' is kept.
        for(int idx = 0; idx < desc.length();idx++)
        {
            char ch;
            desc.setCharAt(idx, (ch = desc.charAt(idx)) == '\n' ? ' ' : ch );
        }
        attributeDescription = desc.toString();
            
        internRowAttribute.add(attributeName);
        internRowAttribute.add(attributeType);
        internRowAttribute.add(attributeDescription);
       
        _row.add(internRowAttribute);
    }
    
    private void writeParameter(Object object) 
    {
        DBParam p = (DBParam) object;

        String parameterName = null;
        String parameterType = null;
        String parameterValue = null;
        String parameterDescription = null;

        List<String> internRowParameter = new ArrayList<String>();

        // The displayed name comes from the parameter's toString.
        parameterName = p.toString();
        parameterType = p.getType().getLabel();
        // The value column holds the value's string form.
        parameterValue = ((Object) (p.getValue())).toString();
        StringBuilder desc = new StringBuilder(p.getDBFolder().getDescription() == null ? "" : p.getDBFolder().getDescription());
        for(int idx = 0; idx < desc.length();idx++)
        {
            char ch;
            desc.setCharAt(idx, (ch = desc.charAt(idx)) == '\n' ? ' ' : ch );
        }

        parameterDescription = desc.toString();


        internRowParameter.add(parameterName);
        internRowParameter.add(parameterType);
        internRowParameter.add(parameterValue);
        internRowParameter.add(parameterDescription);
        
        _row.add(internRowParameter);
    }
    
    /**
     * A List element becomes the row itself, the same list object rather than a copy; any other
     * object becomes a one-cell row.
     */
    private void writeObject(Object object) 
    {
        if ( object instanceof List)
        {
            _row.add((List)object);
        }
        else
        {
            List internRowObject =  new ArrayList<Object>();
            internRowObject.add(object);
            _row.add(internRowObject);
        }
    }

    /**
     * The cell value is cast to String and escaped, so an OBJECTS row holding non-String values
     * fails here with ClassCastException.
     */
    public void writeEntryAt(DBKWriter writer, int j, int i) throws IOException {
        writer.write((String) getValueAt(j, i), true);
    }
}
