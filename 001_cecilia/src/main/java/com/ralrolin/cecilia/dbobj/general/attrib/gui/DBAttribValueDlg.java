/*
 * Abstract modal dialog for picking an attribute and entering a value for it. make builds the
 * three value controls, the center panel and the button panel, then calls init and pack. A
 * subclass supplies an optional top row through appendAttribPanel and sets _dbAttribSelect.
 * changeAttrib shows the one value control that fits the attribute type. verifyParameters checks
 * the entry for that type, and getSelectValue and setSelectValue read and write it.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class DBAttribValueDlg extends JDialogCecilia
{
	/**
	 * The attribute whose value is being entered, or null. The subclass sets it, and
	 * verifyParameters and the value accessors read its type.
	 */
	protected DBAttrib _dbAttribSelect;
	
	JLabel   _ctrlTypeInfo;
	JLabel   _ctrlValueAlias;
	JComboBox _ctrlValueEnum;
	JTextField _ctrlValueOther;	
	
	
	/**
	 * With bMake false, make is left to the subclass, so it can set its own fields before make
	 * builds panels that rely on them.
	 */
	public DBAttribValueDlg(Window win,String title,boolean bMake)
	{
		super(win, title, true);
		if( bMake )
		{
			make();
			setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
		}
	}
	
	protected void make()
	{
		_ctrlTypeInfo  = new JLabel("ABCDEFGHIJK");
		_ctrlValueAlias= new JLabel("Aucune valeur");
		_ctrlValueEnum = new JComboBox<String>();
		_ctrlValueOther= new JTextField();
		
		JComponent centerPanel = createCenterPanel();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		this.getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		
		init();
		pack();
	}
	
	
	protected abstract boolean appendAttribPanel(JPanel centerPanel,int posX,int posY);
	
	
	protected JComponent createCenterPanel()
	{
		int posY = 0;
		JPanel centerPanel = new JPanel(new GridBagLayout()); 
		// A true return means the subclass used row 0, which shifts the type and value rows down
		// by one.
		if( appendAttribPanel(centerPanel,0,0) ) posY++;
		centerPanel.add(new JLabel(ResMsgVoc.getString("VOC_TYPE")) ,new GridBagConstraints(0,posY, 1,1, 0.0,0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
		centerPanel.add(_ctrlTypeInfo                               ,new GridBagConstraints(1,posY++, 1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		centerPanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")),new GridBagConstraints(0,posY, 1,1, 0.0,0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
		// Les trois contrôles de valeur partagent la même cellule, un seul est visible à la fois
		GridBagConstraints valueConstraint = new GridBagConstraints(1,posY++, 1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0);
		centerPanel.add(_ctrlValueAlias,valueConstraint);
		centerPanel.add(_ctrlValueEnum ,valueConstraint);
		centerPanel.add(_ctrlValueOther,valueConstraint);

		return centerPanel;
	}
	
	
	protected void changeAttrib(DBAttrib selectAttrib)
	{
		// With no attribute, only the disabled alias label is shown, and the type text is blank.
		if( selectAttrib==null )
		{
			_ctrlTypeInfo.setText("");
			_ctrlValueAlias.setVisible(true);
			_ctrlValueAlias.setEnabled(false);
			_ctrlValueEnum.setVisible(false);
			_ctrlValueOther.setVisible(false);
		}
		else
		{
			_ctrlTypeInfo.setText(selectAttrib.getType().getLabel());
			switch(selectAttrib.getType())
			{
				case ALIAS:
					_ctrlValueAlias.setVisible(true);
					_ctrlValueAlias.setEnabled(false);
					_ctrlValueEnum.setVisible(false);
					_ctrlValueOther.setVisible(false);
					break;
				case ENUM:
					_ctrlValueAlias.setVisible(false);
					_ctrlValueEnum.setVisible(true);
					_ctrlValueOther.setVisible(false);
					// The combo is rebuilt from the attribute's list on every change. Adding to an
					// empty combo selects the first value, so an ENUM value is preselected.
					_ctrlValueEnum.removeAllItems();
					List<String> enums = selectAttrib.getEnums();
					for(int i=0; i<enums.size(); i++)
					{
						_ctrlValueEnum.addItem(enums.get(i));
					}
					break;
				default:
					_ctrlValueAlias.setVisible(false);
					_ctrlValueEnum.setVisible(false);
					_ctrlValueOther.setVisible(true);
					// The free-text field is cleared on every attribute change, so text never
					// carries over from a previous attribute.
					_ctrlValueOther.setText("");
					break;
			}
		}
	}
	
	
	protected boolean verifyParameters()
	{
		boolean bGood = true;
		// _dbAttribSelect must be non-null here; the Add subclass checks this before calling
		// super.
		switch(_dbAttribSelect.getType())
		{
			case ALIAS:
				break;
			case ENUM:
				// The assignment records whether an item is selected, and the case ends at once
				// when one is.
				if( bGood=(_ctrlValueEnum.getSelectedItem()!=null) ) break;
				_ctrlValueEnum.requestFocus();
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlValueEnum), ResMsgCore.getString("MSG_ERR_VALUE_SELECT"),
					this.getTitle(), JOptionPane.ERROR_MESSAGE);
                break;
			// FIELD values are always rejected, and no message is shown.
			case FIELD:
				bGood = false;
				break;
			case NUMBER:
				String strValue = _ctrlValueOther.getText().trim();
				bGood = false;
				// Any text Double.parseDouble accepts passes: "3.5" and "1e3" are valid, while
				// "abc" or blank input fails with a parse message.
				if( !strValue.isEmpty() ) try { Double.parseDouble(strValue); bGood=true; } catch (NumberFormatException e) { }
				if( !bGood )
				{
					_ctrlValueOther.requestFocus();
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlValueOther), ResMsgCore.getString("MSG_ERR_NUMBER_PARSE"),
						this.getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				break;
			case STRING:
				// Whitespace-only text counts as empty and is rejected.
				bGood = !_ctrlValueOther.getText().trim().isEmpty();
				if( !bGood )
				{
					_ctrlValueOther.requestFocus();
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlValueOther), ResMsgCore.getString("MSG_ERR_TEXT_EMPTY"),
						this.getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				break;
			default:
				bGood = false;
				break;
		}
		return bGood;
	}


	public DBAttrib getSelectAttrib()
	{
		return _dbAttribSelect;
	}
	
	public String getSelectValue()
	{
		if( _dbAttribSelect==null ) return null;
		switch(_dbAttribSelect.getType())
		{
			case ALIAS              : return "";
			case ENUM               : return _ctrlValueEnum  .getSelectedItem().toString();
			case FIELD              : return null;
			case NUMBER             : return _ctrlValueOther.getText().trim();
			// NUMBER values come back trimmed, but STRING values come back exactly as typed,
			// surrounding spaces included.
			case STRING             : return _ctrlValueOther.getText();
		}
		return null;
	}

	protected void setSelectValue(String value)
	{
		if( _dbAttribSelect==null ) return;
		if( value==null ) return;
		// The value is trimmed before it is checked. When validValue returns null, the control is
		// cleared instead of showing a value the attribute does not accept.
		value = value.trim();
		switch(_dbAttribSelect.getType())
		{
			case ENUM:
				if( _dbAttribSelect.validValue(value)!=null ) _ctrlValueEnum.setSelectedItem(value); else _ctrlValueEnum.setSelectedItem(null);
				break;
			case NUMBER: case STRING:
				if( _dbAttribSelect.validValue(value)!=null ) _ctrlValueOther.setText(value.trim()); else _ctrlValueOther.setText("");
				break;
			default:
				break;
		}
	}
}
