/*
 * Draws stepper nodes in a JTree. Valid transitions are shown bold, each node gets an icon chosen
 * by its depth, and variables are shown as "name\t= value" in blue when changed. Fonts and icons
 * are built on the first call and reused afterwards.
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

	private Font plainFont = null;
	private Font boldFont = null;
	/**
	 * Keyed by node depth: positive keys give folder icons, and zero and negative keys give item
	 * icons. Depths outside -3..3 keep the default icon.
	 */
	private HashMap<Integer,Icon> _icons = null;

	@Override
	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
		// The superclass sets the default text, colors and icon first, and the lines below
		// override them.
		super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, focus);

		// Derived once from the font the superclass applied; `boldFont` stays null if no font is
		// set.
		if (plainFont == null) {
			plainFont = getFont ();
			if (plainFont != null) 
				boldFont = plainFont.deriveFont (Font.BOLD);
		}

		if (_icons == null) {
			_icons = new HashMap<Integer,Icon> ();
			_icons.put (+ 3, ResIcoCore.getImageIcon ("FOLDER_GRAPH_"));
			_icons.put (+ 2, ResIcoCore.getImageIcon ("FOLDER_EQUIPMENT_"));
			_icons.put (+ 1, ResIcoCore.getImageIcon ("FOLDER_COMPONENT_"));
			_icons.put (  0, ResIcoCore.getImageIcon ("MBSA_VALUE"));
			_icons.put (- 1, ResIcoCore.getImageIcon ("MBSA_EVENT"));
			_icons.put (- 2, ResIcoCore.getImageIcon ("MBSA_STATE"));
			_icons.put (- 3, ResIcoCore.getImageIcon ("MBSA_FLOW"));
		}

		if (value instanceof ViewTransition) {
			ViewTransition tr = (ViewTransition) value;
			setFont (tr.isValid () ? boldFont : plainFont);
		}
		else {
			setFont (plainFont);
		}
		if (value instanceof ViewNode) {
			int depth = ((ViewNode)value).getDepth ();
			Icon icon = _icons.get (depth);
			if (icon != null)
				setIcon (icon);
		}

		if (value instanceof ViewVariable) {
			ViewVariable var = (ViewVariable) value;
			// A fixed foreground replaces the color the superclass chose for this variable, so
			// changed variables always show in blue.
			setForeground (var.isChanged () ? Color.blue : Color.black);
			StringBuffer sb = new StringBuffer (32);
			// Text is built from the node's string form, a tab, and its value string.
			sb.append (value);
			sb.append ("\t= ");
			sb.append (var.getSValue ());
			setText (sb.toString ());
		}
		return this;
	}
}
