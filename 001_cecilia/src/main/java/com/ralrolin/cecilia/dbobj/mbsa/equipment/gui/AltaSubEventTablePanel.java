/*
 * Shows the event path table with a delete action only, in both the popup menu and the toolbar.
 * The column renderer marks a row by its AltaEvt error flag, and refreshCtrl enables delete only
 * when the panel is enabled, editable and at least one row is selected. Deleting removes the
 * chosen AltaEvt rows from the model.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.core.swing.table.TablePanel;
import com.ralrolin.cecilia.core.swing.table.WithErrorTableCellRenderer;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

class AltaSubEventTablePanel 
    extends TablePanel
{
    /**
     * Set by createCtrlCollection; getTableCtrl returns null before that has run.
     */
    private JTable _ctrlInitTable;
    
    /**
     * Cleared by setEditable to keep delete disabled whatever the selection.
     */
    boolean _bEditable = true;
    
    public AltaSubEventTablePanel(Window window, AltaSubEventTableModel model)
    {
        super(window, model, true, true);
    }
    
    @Override
    protected AltaSubEventTableModel getTableModel()
    {
        return (AltaSubEventTableModel)super.getTableModel();
    }
    
    public JTable getTableCtrl()
    {
        return _ctrlInitTable;
    }
    
    @Override
    protected JPopupMenu createMenuActions(JPopupMenu popupList)
    {
        popupList.add(_ctrlDel);
        return popupList;
    }

    @Override
    protected void createToolBarActions(Container toolbar)
    {
        toolbar.add(Box.createGlue());
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }
    
    public void setEditable(boolean editable)
    {
        _bEditable = editable;
        // Delete state changes at once; refreshCtrl also checks the flag, so it keeps delete
        // disabled while the flag is false.
        _ctrlDel.setEnabled(editable);
    }
    
    @Override
    protected JTable createCtrlCollection()
    {
        _ctrlInitTable = super.createCtrlCollection();
        TableColumn column = null;
        for (int i = 0; i < getTableModel().getColumnCount(); i++)
        {
            column = _ctrlInitTable.getColumnModel().getColumn(i);
            switch (i)
            {
                case 0:
                    // The model has only column 0, and it gets a preferred width of 200 pixels.
                    column.setPreferredWidth(200);
                    break;
                default:
                    break;
            }
        }
        
        _ctrlInitTable.setRowHeight(20);

        // Several separate rows can be selected, so delData may receive many indices.
        _ctrlInitTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        _ctrlInitTable.getColumnModel().getColumn(0).setCellRenderer(new WithErrorTableCellRenderer()
        {
            @Override
            public boolean withError(JTable table, Object value, int row, int column)
            {
                // The row index fetches the model item, and that item's flag decides the error
                // rendering.
                AltaEvt evt = AltaSubEventTablePanel.this.getTableModel().getItemAt(row);
                return evt.withError();
            }
        });
        
        return _ctrlInitTable;
    }
    
    @Override
    protected void refreshCtrl()
    {
        if (!isEnabled() || !_bEditable)
            _ctrlDel.setEnabled(false);
        else
        {
            int nbrSelect = getSelectedRowCount();
        
            _ctrlDel.setEnabled(nbrSelect > 0);
        }
    }

    @Override
    protected void addData(int idx)
    {
    }
    
    @Override
    protected void delData(int[] viewRows)
    {
        ArrayTableModel<AltaEvt> model = getTableModel();
        // Items are collected before any removal, so removing one row cannot shift the indices
        // still to be read.
        ArrayList<AltaEvt> delSheets = new ArrayList<AltaEvt>(viewRows.length);
        
        for (int i = 0; i < viewRows.length; i++)
        {
            int modelRow = viewRows[i];
            AltaEvt init = model.getItemAt(modelRow);
            
            delSheets.add(init);
        }
        
        for (int i = delSheets.size() - 1; i >= 0; i--)
        {
            model.removeData(delSheets.get(i));
        }
    }

}
