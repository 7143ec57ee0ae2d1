/*
 * Renders the cells of a stepper tree. It lets the default Swing renderer set up the label, then
 * changes font, icon, colour and text by the node's type. Valid transitions are drawn bold, view
 * nodes get an icon chosen by their depth, and variables show their value and turn blue when
 * changed.
 */
package com.ralrolin.cecilia.core.cecilia.stepper.view;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewNode;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeRenderedNode extends DefaultTreeCellRenderer {
    private Font plainFont                      = null;
    private Font boldFont                       = null;

    private HashMap<Integer,Icon>    _icons              = null;

    public TreeRenderedNode () {
        super();
    }

    /**  configure, puis retourne le composant graphique du noeud tree */
    @Override
    public Component getTreeCellRendererComponent (
            JTree      tree,
            Object      value,
            boolean    sel,
            boolean    expanded,
            boolean    leaf,
            int        row,
            boolean    focus) {

        super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, focus);

        // No font is known at construction, so the fonts are taken lazily from the one the super
        // call just set on the first cell. The bold font is derived from it once and reused for
        // every later cell.
        if (plainFont == null) {
            plainFont = getFont ();
            if (plainFont != null) {
                boldFont = plainFont.deriveFont (Font.BOLD);
            }
        }

        // Icons are keyed by ViewNode.getDepth(): 3 down to 1 select the folder icons, and 0 down
        // to -3 the value, event, state and flow icons. A depth outside -3..3 finds no entry, so
        // the icon set by the super call stays.
        if (_icons == null) {
            _icons      = new HashMap<Integer,Icon> ();
            _icons.put (3,  ResIcoCore.getImageIcon ("FOLDER_GRAPH_"));
            _icons.put (2,  ResIcoCore.getImageIcon ("FOLDER_EQUIPMENT_"));
            _icons.put (1,  ResIcoCore.getImageIcon ("FOLDER_COMPONENT_"));

            _icons.put (0,  ResIcoCore.getImageIcon ("MBSA_VALUE"));
            _icons.put (-1, ResIcoCore.getImageIcon ("MBSA_EVENT"));
            _icons.put (-2, ResIcoCore.getImageIcon ("MBSA_STATE"));
            _icons.put (-3, ResIcoCore.getImageIcon ("MBSA_FLOW"));
        }

        // "Gras" pour les transitions valides
        if (value instanceof ViewTransition) {
            ViewTransition tr   = (ViewTransition) value;
            setFont (tr.isValid () ? boldFont : plainFont);
        } else {
            // One component is reused for every cell, so the plain font must be set back here.
            // Otherwise the bold font from an earlier valid transition would stick to later cells.
            setFont (plainFont);
        }

        if (value instanceof ViewNode) {
            int depth = ((ViewNode) value).getDepth ();
            Icon icon = _icons.get (depth);
            if (icon != null) {
                setIcon(icon);
            }
        }

        if (value instanceof ViewVariable) {
            ViewVariable variable = (ViewVariable) value;
            // Only variables get an explicit foreground; every other cell keeps the colour chosen
            // by the super call.
            setForeground (variable.isChanged () ? Color.blue : Color.black);
            // Text becomes the node's toString, a tab, "= " and the value string; for example,
            // node "x" with value "3" reads "x\t= 3".
            StringBuffer sb = new StringBuffer (32);
            sb.append (value) ;
            sb.append ("\t= ");
            sb.append (variable.getSValue ()) ;
            setText (sb.toString ());
        }
        return this;
    }
}
