/*
 * Draws one completion-list row: this label holds the text and icon on the left, and a second
 * right-aligned label shows a class name or reference path. Both sit in a panel that the list
 * renderer obtains from getPanel. The constructors differ only in how that right-hand text is
 * derived.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A version of JLabel printed in the JList completion helper
 *
 */

public class HelperLabel extends JLabel {
	private JPanel _panel = new JPanel();
	private JLabel _className = new JLabel();

	public HelperLabel(String txt, Icon icon, String className) {
		super(txt, icon, JLabel.LEFT);
		init(className);
	}

	public HelperLabel(String txt, Icon icon, AltaComponent component) {
		super(txt, icon, JLabel.LEFT);
		init(component.getRefPath());
	}

	/**
	 * A DBType with a folder shows the folder's reference path; any other type, or a DBType
	 * without a folder, shows its value.
	 */
	public HelperLabel(String txt, Icon icon, AltaType type) {
		super(txt, icon, JLabel.LEFT);
		String className = type.getValue();
		if (type instanceof DBType) {
			DBFolder dbFolder = ((DBType) type).getDBFolder();
			if (dbFolder != null)
				className = dbFolder.getRefPath();
		}

		init(className);
	}

	/**
	 * Replaces the placeholder name label created at field initialisation; weight 1.0 on this
	 * label takes the spare width and pushes the name to the right edge, and the 30-pixel inset
	 * keeps a gap between them.
	 */
	public void init(String className) {
		setOpaque(false);
		// for the text
		_panel.setLayout(new GridBagLayout());

		_className = new JLabel(className, JLabel.RIGHT);
		_className.setOpaque(false);
		_panel.add(this, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 30), 0, 0));
		_panel.add(_className, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));

	}

	/**
	 * Selected rows take the list's selection colour and others a fixed pale yellow; both labels
	 * are non-opaque, so the panel's background shows behind them.
	 */
	public JPanel getPanel(JList list, boolean selected) {
		if (selected)
			_panel.setBackground(list.getSelectionBackground());
		else
			_panel.setBackground(new Color(255, 255, 231));

		return _panel;
	}
}
