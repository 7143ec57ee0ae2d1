/*
 * Backs a three-column Swing table of export entries held in an ArrayList of ExportItem: a format,
 * a target file, and a read-only third column. Rows are replaced all at once by setExportList or
 * changed one at a time by addData, insertData, removeData and the up/down moves, and each change
 * fires the matching table event so attached views repaint. configureComputeKey must be called
 * before a format edit on an item whose old or new format uses the compute extension, because
 * setValueAt splices _computeKey into file names.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ExportTableModel extends AbstractTableModel
{

    /**
     * Lower-cased value with a leading dot, so configureComputeKey("Abc") stores ".abc"; stays
     * null until configured.
     */
    String _computeKey;

    public void configureComputeKey(String value)
    {
        this._computeKey = "." + value.toLowerCase();
    }

    protected ArrayList<ExportItem> _array = new ArrayList<ExportItem>();

    /**
     * Stores the result of getCopy() for each entry rather than the objects passed in, then fires
     * a full data change since the row count may differ.
     */
    public void setExportList(List<ExportItem> exports)
    {
        _array = new ArrayList<ExportItem>();
        for (int i = 0; i < exports.size(); ++i)
        {
            _array.add(exports.get(i).getCopy());
        }
        fireTableDataChanged();
    }

    /**
     * Returns the internal list itself, so changes made through it fire no table events.
     */
    public List<ExportItem> getExportList()
    {
        return _array;
    }

    @Override
    public int getRowCount()
    {
        return _array.size();
    }

    public ExportItem getItem(int idx)
    {
        return _array.get(idx);
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public String getColumnName(int c)
    {
        switch(c)
        {
        case 0:
            return ResMsgVoc.getString("VOC_FORMAT");
        case 1:
            return ResMsgVoc.getString("VOC_PATH");
        case 2:
            return ResCompute.getString("VOC_OPTS");
        default:
            return ResMsgVoc.getString("VOC_ERROR");
        }
    }

    @Override
    public Class<?> getColumnClass(int c)
    {
        switch(c)
        {
        case 0:
            return ExportItem.Format.class;
        case 1:
            return File.class;
        case 2:
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int r, int c)
    {
        ExportItem item = getItem(r);
        switch(c)
        {
        case 0:
            return item.getFormat();
        case 1:
            return item.getFile();
        case 2:
            // Column 2 always reads true, and isCellEditable keeps it read-only.
            return true;
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int r, int c)
    {
        return c != 2;
    }

    @Override
    public void setValueAt(Object value, int r, int c)
    {
        ExportItem item = getItem(r);
        switch(c)
        {
        case 0:
        {
            // A format change also rewrites the file name's suffix when it matches the old format:
            // that suffix is _computeKey plus the old _ext if the old format uses the compute
            // extension, else just _ext. With _computeKey ".abc" and old _ext "X", "r.abcX" is cut
            // to "r" and gets the new format's suffix; a name without the old suffix keeps its
            // file and only column 2 is refreshed.
            ExportItem.Format oldFormat = item.getFormat();
            if ((value != null) && (! oldFormat.equals(value)))
            {
                ExportItem.Format newFormat = (ExportItem.Format) value;
                item.setFormat(newFormat);
                File file = item.getFile();
                String oldName = file.getName();
                String extName = (oldFormat.withComputeExt() ? this._computeKey : "") + oldFormat._ext;
                if (oldName.endsWith(extName))
                {
                    String newName = oldName.substring(0, oldName.length() - extName.length()) + (newFormat.withComputeExt() ? this._computeKey : "") + newFormat._ext;
                    item.setFile(new File(file.getParent(), newName));
                    // The whole row is refreshed because both the format and the file changed.
                    fireTableRowsUpdated(r, r);
                }
                else
                {
                    fireTableCellUpdated(r, 2);
                }
            }
            break;
        }
        case 1:
            item.setFile((File) value);
            break;
        }
    }

    public void addData(ExportItem obj)
    {
        // The new row's index is the size taken before adding.
        int idx = _array.size();
        _array.add(obj);
        fireTableRowsInserted(idx, idx);
    }

    public void insertData(ExportItem obj, int idx)
    {
        _array.add(idx, obj);
        fireTableRowsInserted(idx, idx);
    }

    public void removeData(int idx)
    {
        // The event is fired after the item is removed.
        _array.remove(idx);
        fireTableRowsDeleted(idx, idx);
    }

    /**
     * Finds the row by equals() and refreshes it; an item not in the list is ignored.
     */
    public void changeData(ExportItem obj)
    {
        int idx = _array.indexOf(obj);
        if (idx >= 0)
        {
            fireTableRowsUpdated(idx, idx);
        }
    }

    /**
     * Moves the block idxMin..idxMax down one by taking the row just below it and reinserting it
     * at the block's top; needs idxMax + 1 < getRowCount(). With idxMin 1 and idxMax 2, row 3
     * moves to 1, the block lands on 2..3, and rows 1..3 are refreshed.
     */
    public void down(int idxMin, int idxMax)
    {
        ExportItem obj = _array.remove(idxMax + 1);
        _array.add(idxMin, obj);

        fireTableRowsUpdated(idxMin, idxMax + 1);
    }

    /**
     * Mirror of down, needing idxMin >= 1: removing row idxMin - 1 shifts the block up one, so
     * inserting at idxMax puts that row just after it. With idxMin 2 and idxMax 3, row 1 moves to
     * 3, the block lands on 1..2, and rows 1..3 are refreshed.
     */
    public void up(int idxMin, int idxMax)
    {
        ExportItem obj = _array.remove(idxMin - 1);
        _array.add(idxMax, obj);

        fireTableRowsUpdated(idxMin - 1, idxMax);
    }
}
