/*
 * Lists the probability computation types, each carrying a label looked up from the resource
 * bundle when the enum is initialised. The label is used both by getLabel and by the list cell
 * renderer, while the constant names are what FTComputeParameters writes lowercased to XML and
 * reads back with valueOf.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public enum
TypeProbability
{
    NONE    ( ResMsgObj.getString("DLG_PARAM_TYPE_NONE")),

    BDD     ( ResMsgObj.getString("DLG_PARAM_TYPE_BDD")),

    MCS     ( ResMsgObj.getString("DLG_PARAM_TYPE_MCS")),

    ARP1    ( ResMsgObj.getString("DLG_PARAM_TYPE_ARP1")),

    ARP2    ( ResMsgObj.getString("DLG_PARAM_TYPE_ARP2")),

    ARP3    ( ResMsgObj.getString("DLG_PARAM_TYPE_ARP3"));

    String _strLabel;

    TypeProbability( String lbl)
    { _strLabel = lbl;}

    public String
    getLabel()
    { return _strLabel; }

    public boolean
    isAverageProbability()
    {
        // Only the three ARP types are averaged; every other constant falls out of the switch to
        // false.
        switch(this)
        {
        case ARP1:
        case ARP2:
        case ARP3:
            return true;
        }
        return false;
    }

    static public ListCellRenderer
    createListCellRenderer()
    {
        return new DefaultListCellRenderer()
        {
            @Override
            public Component
            getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Every value shown in the list must be a TypeProbability, since it is cast to one
                // before its label replaces the default text.
                setText( ((TypeProbability) value).getLabel());
                return this;
            }            
        };
    }
}
