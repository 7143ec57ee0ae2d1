/*
 * Edits one attribute record in a window built on DBWrapFrameEdit. The constructor builds a path
 * row, a description row and a type section, then loads the record into the controls and marks the
 * window unchanged. Four radio buttons choose the type. The enum list is filled from the record
 * only for ENUM, and it can be edited only while that button is selected and the frame is
 * editable. verifyData rejects an ENUM with no values and then runs the description and parent
 * checks. save writes the chosen type, plus the list for ENUM only, back to the record before
 * doSave.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.core.swing.list.ListPanel;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;

public class DBAttribFrameEdit extends DBWrapFrameEdit
{

	// Control de l'interface
	JRadioButton _ctrlTypeAlias;
	JRadioButton _ctrlTypeNumber;
	JRadioButton _ctrlTypeString;
	JRadioButton _ctrlTypeEnum;
	
	/**
	 * Holds the enum values being edited: refreshControl fills it from the record, the nested list
	 * panel changes it, and save hands its list to setEnums.
	 */
	ArrayListModel<String> _enumsModel;
	EnumListPanel _enumsPanel;
	/**
	 * The collection component of the enum panel, kept so verifyData can give it focus and parent
	 * its error dialog on it.
	 */
	Component _enumsCtrl;
	
	@Override
	protected String getDBLabel() { return ResMsgVoc.getString("VOC_ATTRIBUTE"); }
	@Override
	public DBAttrib getDBWrap() { return (DBAttrib)super.getDBWrap(); }
	
	
	public DBAttribFrameEdit(DBAttrib dbAttrib, CeciliaAppl appl)
	{
		// The parent receives dbAttrib.getCopy() rather than dbAttrib, so every setType and
		// setEnums call in save acts on the object that call returned.
		super(dbAttrib.getCopy(), appl);
		this.getContentPane().setLayout(new BorderLayout());
		// The center panel must be built before refreshControl runs, because createTypeCtrl
		// creates the radio buttons and _enumsModel that refreshControl uses.
		this.getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
		this.getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);
		pack();
		this.refreshControl();
		// Reset after the initial load so a freshly opened window counts as unchanged until the
		// user acts.
		this.setModified(false);
	}

	public boolean verifyData()
	{
		// Only an ENUM attribute needs values: selecting ENUM with an empty list fails here, while
		// any other type ignores the list.
		if( _ctrlTypeEnum.isSelected() && (_enumsModel.getSize()==0) )
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_enumsCtrl), 
				ResMsgObj.getString("DBATTRIB_ENUM_EMPTY"),
				this.getTitle(), JOptionPane.ERROR_MESSAGE);
			_enumsCtrl.requestFocus();
			return false;
		}
		// The enum check runs first, so when both the list and the description are wrong only the
		// enum error is shown.
		if( !verifyDescription() ) return false;
		return super.verifyData();
	}
	
	public boolean save()
	{
		// A read-only window reports failure without touching the record.
		if( this.isReadOnly() ) return false;
		if( _ctrlTypeEnum.isSelected() )
		{
			getDBWrap().setType(AttrType.ENUM);
			getDBWrap().setEnums(_enumsModel.getList());
		}
		else
		{
			// Any non-ENUM type clears the stored list, so values entered before switching away
			// from ENUM are not saved.
			getDBWrap().setEnums(null);
			// If no button is selected, the record keeps its previous type.
			if( _ctrlTypeAlias.isSelected() )       getDBWrap().setType(AttrType.ALIAS);
			else if( _ctrlTypeNumber.isSelected() ) getDBWrap().setType(AttrType.NUMBER);
			else if( _ctrlTypeString.isSelected() ) getDBWrap().setType(AttrType.STRING);
		}
		if( !doSave() ) return false;
		// Runs only after doSave succeeds, and shows the name of the parent of the record's folder
		// in the name field.
		_ctrlName.setText(getDBFolder().getParent().getName());
		return true;
	}

	
	protected void refreshControl()
	{
		super.refreshControl();
		// A type with no button here, such as FIELD, selects nothing, so the group keeps whatever
		// selection it already had.
		switch( getDBWrap().getType() )
		{
			case ALIAS  : _ctrlTypeAlias .setSelected(true);	break;
			case NUMBER : _ctrlTypeNumber.setSelected(true);	break;
			case STRING : _ctrlTypeString.setSelected(true);	break;
			case ENUM   : _ctrlTypeEnum  .setSelected(true);	break;
			default     : break;
		}
		if( getDBWrap().getType()==AttrType.ENUM )
		{
			_enumsModel.setList(getDBWrap().getEnums());
		}
		else
		{
			// Non-ENUM records start with an empty list, so switching to ENUM in the window begins
			// from no values.
			_enumsModel.clear();
		}
		refreshType();
	}
	
	
	protected void refreshType()
	{
		// The list stays disabled for the other types and in a non-editable frame, even when ENUM
		// is selected.
		_enumsPanel.setEnabled( _ctrlTypeEnum.isSelected() && isEditable() );
	}

	
	private Component createCenterPanel()
	{
		JPanel result = new JPanel(new GridBagLayout());
		result.add(createPathCtrl(),new GridBagConstraints(0,0, 1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
		result.add(createTitlePanel(createDescriptionCtrl(),ResMsgVoc.getString("VOC_DESCRIPTION")),new GridBagConstraints(0,1, 1,1, 1.0,1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		result.add(createTitlePanel(createTypeCtrl(),ResMsgVoc.getString("VOC_TYPE")),new GridBagConstraints(0,2, 1,1, 1.0,1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0,0));
		return result;
	}
	
 
	private Component createTypeCtrl()
	{
		JPanel type = new JPanel(new GridBagLayout());
		
		ButtonGroup group = new ButtonGroup();
		group.add(_ctrlTypeAlias   = new JRadioButton(AttrType.ALIAS.getLabel()));
		group.add(_ctrlTypeNumber  = new JRadioButton(AttrType.NUMBER.getLabel()));
		group.add(_ctrlTypeString  = new JRadioButton(AttrType.STRING.getLabel()));
		group.add(_ctrlTypeEnum    = new JRadioButton(AttrType.ENUM.getLabel()));
		
		// One shared listener serves every type button: a user click re-evaluates whether the enum
		// list is enabled and flags the window as modified.
		ActionListener changeType = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshType();
				setModified(true);
			}			
		};
		_ctrlTypeAlias .addActionListener(changeType);
		_ctrlTypeNumber.addActionListener(changeType);
		_ctrlTypeString.addActionListener(changeType);
		_ctrlTypeEnum  .addActionListener(changeType);
		
		_enumsModel = new ArrayListModel<String>();
		_enumsPanel = new EnumListPanel(_enumsModel);
		AbstractButton enumsAdd = _enumsPanel.getAction("ACTION_ADD").createButton(CeciliaAction.BorderStyle.NONE);
		AbstractButton enumsDel = _enumsPanel.getAction("ACTION_DEL").createButton(CeciliaAction.BorderStyle.NONE);
		
		// Alias, Number and String each take a full row across three columns. The ENUM row puts
		// the add and delete buttons in columns 1 and 2, and the list spans all columns in the
		// last row.
		int posY = 0;
		type.add(_ctrlTypeAlias  ,new GridBagConstraints(0,posY, 3,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,0,2), 0,0));
		posY++;
		type.add(_ctrlTypeNumber ,new GridBagConstraints(0,posY, 3,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,0,2), 0,0));
		posY++;
		type.add(_ctrlTypeString ,new GridBagConstraints(0,posY, 3,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,0,2), 0,0));
		posY++;
		type.add(_ctrlTypeEnum   ,new GridBagConstraints(0,posY, 1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,0,2), 0,0));
		type.add(enumsAdd,new GridBagConstraints(1,posY, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
		type.add(enumsDel,new GridBagConstraints(2,posY, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,12), 0,0));
		posY++;
		_enumsCtrl = _enumsPanel.getCtrlCollection();
		_enumsCtrl.setPreferredSize(new Dimension(200,60));
		type.add(_enumsCtrl,new GridBagConstraints(0,posY++, 3,1, 1.0,1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2,12,2,12), 0,0));
		
		// In a non-editable frame every type control starts disabled, and refreshType keeps the
		// list disabled afterwards.
		if( !isEditable() )
		{
			_ctrlTypeAlias .setEnabled(false);
			_ctrlTypeNumber.setEnabled(false);
			_ctrlTypeString.setEnabled(false);
			_ctrlTypeEnum  .setEnabled(false);
			_enumsPanel.setEnabled(false);
		}
		
		return type;
	}

	
	/**
	 * List panel over _enumsModel whose add and delete actions edit the enum values and flag the
	 * window as modified.
	 */
	class EnumListPanel extends ListPanel
	{
		public EnumListPanel(ListModel model)
		{
			super(model,true,false);
		}
		@Override
		protected void addData(int idx)
		{
			String addEnum = addEnumValue();
			// A cancelled, empty, invalid or duplicate entry leaves the model and the modified
			// flag untouched.
			if( addEnum==null ) return;
			_enumsModel.insertAt(idx,addEnum);
			setModified(true);
		}

		@Override
		protected void delData(int[] idx)
		{
			if( idx.length==0 ) return;
			// Removes from the end of idx toward the start. With ascending indices {1,3}, index 3
			// goes first, so index 1 still points at the same element; going the other way would
			// shift 3 onto the next item.
			for(int i=idx.length-1; i>=0; i--) _enumsModel.removeAt(idx[i]);
			setModified(true);
		}
	}
	
	
	private String addEnumValue()
	{
		Object [] options = { ResMsgVoc.getString("VOC_VALIDATE"), ResMsgVoc.getString("VOC_CANCEL") };
		JOptionPane pane = new JOptionPane(ResMsgObj.getString("DLG_ATTRIB_ENUM_TITLE"), 3, 0, null, options, options[0]);
		// Adds a text field to the option pane; what the user types is read back with
		// getInputValue.
		pane.setWantsInput(true);
		JDialog dialog = pane.createDialog(JOptionCecilia.getTopContainerOf(this),ResMsgObj.getString("DLG_ATTRIB_ENUM_ADD"));
		
		dialog.setVisible(true);
		dialog.dispose();
		
		// Fermeture de la fenêtre ou annulation : aucune valeur
		if( pane.getValue()==null || pane.getValue().equals(options[1]) ) return null;
		String value = (String)pane.getInputValue();
		// An empty entry is dropped without any message.
		if( value.isEmpty() ) return null;
		if( !DBAttrib.verifyEnum(value) )
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
				ResMsgObj.getString("DLG_ATTRIB_ENUM_ERR_VALUE"),
				ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The duplicate check uses exact, case-sensitive equality, so "Red" and "red" can both be
		// added.
		boolean found = false;
		for(int i=0; !found && i<_enumsModel.getSize(); i++)
		{
			String attval = _enumsModel.getElementAt(i);
			if( attval.equals(value) ) found = true;
		}
		if( found )
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
				ResMsgObj.getString("DLG_ATTRIB_ENUM_ERR_KNOWN"),
				ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return value;
	}	
}
