/*
 * Modal dialog for editing the value of a single initialization parameter: the path and the type
 * are shown read-only, and the value is picked in a combo box. The caller must call setInit before
 * showing it; setInit fills the combo box from the type's listed values, or leaves it free to edit
 * when there are none. verifyParameters rejects an empty value, or one the type does not accept,
 * with an error message, and otherwise stores it. getValue returns the stored value, which is
 * still the value passed to setInit if no verification has succeeded.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AltaInitEditDlg extends JDialogCecilia {
	String       _path;
	AltaType     _type;
	/**
	 * Holds the value from setInit until verifyParameters accepts a new one.
	 */
	String       _value;
	JTextField   _ctrlName;
	JTextField   _ctrlType;
	JComboBox    _ctrlValue;
	public AltaInitEditDlg(Window owner) {
		super(owner);
		make();
	}
	/**
	 * Lays out label and field pairs in two grid columns; the labels have weight 0 and the fields
	 * 1.0, so only the fields widen.
	 */
	protected void make() {
		init();
		JPanel north = new JPanel(new GridBagLayout());
		JLabel lblName = new JLabel(ResMsgVoc.getString("VOC_NAME"));
		_ctrlName = new JTextField();
		_ctrlName.setEditable(false);
		// Name and type are display only: they are both non-editable and disabled.
		_ctrlName.setEnabled(false);
		JLabel lblType = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
		_ctrlType = new JTextField();
		_ctrlType.setEditable(false);
		_ctrlType.setEnabled(false);
		JLabel lblValue = new JLabel(ResMsgVoc.getString("VOC_VALUE"));
		_ctrlValue = new JComboBox(); // accepte toutes les sources possible
		// Only a starting state: setInit resets the editable flag on each call according to the
		// type.
		_ctrlValue.setEditable(false);
		
		north.add(lblName,  new GridBagConstraints(0, 0, 1, 1,   0,   0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		north.add(_ctrlName,new GridBagConstraints(1, 0, 1, 1, 1.0,   0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		north.add(lblType,  new GridBagConstraints(0, 1, 1, 1,   0,   0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		north.add(_ctrlType,new GridBagConstraints(1, 1, 1, 1, 1.0,   0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		north.add(lblValue, new GridBagConstraints(0, 2, 1, 1,   0,   0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		north.add(_ctrlValue,new GridBagConstraints(1, 2, 1, 1, 1.0,   0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		
		north.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north,BorderLayout.CENTER);
		getContentPane().add(createButPanel(),BorderLayout.SOUTH);
		setTitle(ResMsgOcas.getString("VOC_INITIAL_CONFIG"));
		setModal(true);
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}
	/**
	 * The type must not be null. The combo box is made editable only when the type lists no values.
	 */
	public void setInit(String path,AltaType type,String value) {
		_path = path;
		_type = type;
		_value= value;
		_ctrlName.setText(path);
		_ctrlType.setText(type.toLabel());
		// Clears the items left from a previous setInit, so one dialog instance can be reused for
		// several parameters.
		_ctrlValue.removeAllItems();
		// For example, a type with three values gives a read-only combo box with those three
		// items, and a type with zero values gives an empty editable box for free text.
		int len = type.getValueCount();
		_ctrlValue.setEditable(len<=0); 
		for (int i=0;i<len;i++) {
			_ctrlValue.addItem(type.getValueAt(i));
		}
		// On a non-editable combo box, Swing ignores a value that is not among the items, so the
		// selection stays on the first item added.
		_ctrlValue.setSelectedItem(value);
		_ctrlValue.requestFocus();
	}
	@Override
	protected boolean verifyParameters() {
		String value = null;
		// The selected item is used when present; otherwise the editor's text is used, which
		// covers an editable, empty combo box where nothing is selected.
		Object selectedItem = _ctrlValue.getSelectedItem();
		if (selectedItem!=null) {
			value = selectedItem.toString();
		} else {
			selectedItem = _ctrlValue.getEditor().getItem(); 
			value        = selectedItem.toString();
		}
		// The empty check comes first so that a blank entry gets the empty-field message rather
		// than the invalid-value message.
		if (value.isEmpty()) {
			String title = ResMsgVoc.getString("VOC_VALUE");
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlValue), ResMsgCore.msgFormat("MSG_ERR_FIELD_EMPTY",title), getTitle(), JOptionPane.ERROR_MESSAGE);
			_ctrlValue.requestFocus();
			return false;
		}
		if (!_type.valueExist(value)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlValue), ResMsgOcas.msgFormat("MSG_ERR_CONFIG_VALUE",_path), getTitle(), JOptionPane.ERROR_MESSAGE);
			_ctrlValue.requestFocus();
			return false;
		}
		// _value is updated only after both checks pass, so a rejected entry never reaches
		// getValue.
		_value = value;
		return true;
	}
	public String getValue() {
		return this._value;
	}
}
