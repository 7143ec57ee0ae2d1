/*
 * Backs a one-column, read-only table of event paths. populateWith replaces all rows from path
 * strings, resolving each against the given equipment and flagging rows whose path does not name
 * an AltaEvent. getValueAt then returns the path of a row.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

class AltaSubEventTableModel 
    extends ArrayTableModel<AltaEvt>
{
    JComponent _owner;
    
    public AltaSubEventTableModel(ArrayList<AltaEvt> array, JComponent owner)
    {
        super(array);
        _owner = owner;
    }

    public void populateWith(Collection<String> evts, AltaEquipment owner)
    {
        // Existing rows are dropped first, so calling this twice with the same paths does not
        // duplicate rows.
        getData().clear();

        for (String path : evts)
        {
            ObjectWithName obj = owner.findFieldFromPath(path);
            // The error flag is true when the lookup returns null or any object other than an
            // AltaEvent; such paths are still listed as rows.
            getData().add(new AltaEvt(path, (obj == null || !(obj instanceof AltaEvent))));
        }
        
        // Notifies listeners once, after the whole list is rebuilt.
        fireTableDataChanged();
    }
    
    @Override
    public int getColumnCount()
    {
        return 1;
    }
 
    @Override
    public String getColumnName(int column)
    {
        if (column == 0)
            return ResMsgVoc.getString("VOC_EVENT");
        return "Error";
    }
    
    @Override
    public Class<?> getColumnClass(int column)
    {
        if (column == 0)
            return String.class;
        return null;
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        AltaEvt init = getItemAt(row);
        if (column == 0)
            return init.getPath();
        return null;
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
    }

}
