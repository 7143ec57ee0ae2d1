/*
 * Renders each node of a JTree showing Altarica structure as a label with the item's name and an
 * icon for its type. The tree value is unwrapped from its DefaultMutableTreeNode, then tested
 * against the sub, flow, state, synchro and event types in turn. The first match sets the text and
 * icon, and any other value keeps what the default renderer produced.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer to display Altarica structure in a tree.
 */
public class AltaEquipmentTreeRenderer
    extends DefaultTreeCellRenderer
{
    /**
     * Construct renderer.
     */
    public AltaEquipmentTreeRenderer()
    {
    }

    /**
     * Calculate icon and text for tree's node.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus)
    {
        // Called first so the default renderer sets the selection colours, focus border, text from
        // toString and default icon; the branches below only override the text and icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);

        // Values that are not DefaultMutableTreeNode are tested as they are.
        Object res = value;
        if (value instanceof DefaultMutableTreeNode)
            res = ((DefaultMutableTreeNode)value).getUserObject();
        
        if (res instanceof AltaSub)
        {
            setText(((AltaSub)res).getName());
            // A sub gets the equipment folder icon when its node is an AltaEquipment, otherwise
            // the component folder icon.
            if (((AltaSub)res).getNode() instanceof AltaEquipment)
                setIcon(ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_"));
            else
                setIcon(ResIcoCore.getImageIcon("FOLDER_COMPONENT_"));
        }
        else
        if (res instanceof AltaFlow)
        {
            setText(((AltaFlow)res).getName());
            setIcon(ResIcoCore.getImageIcon("MBSA_FLOW"));
        }
        else
        if (res instanceof AltaState)
        {
            setText(((AltaState)res).getName());
            setIcon(ResIcoCore.getImageIcon("MBSA_STATE"));
        }
        else
        if (res instanceof AltaSynchro)
        {
            setText(((AltaSynchro)res).getName());
            setIcon(ResIcoCore.getImageIcon("MBSA_SYNC"));
        }
        else
        if (res instanceof AltaEvent)
        {
            setText(((AltaEvent)res).getName());
            setIcon(ResIcoCore.getImageIcon("MBSA_EVENT"));
        }

        // The same label is returned for every cell.
        return this;
    }
}
