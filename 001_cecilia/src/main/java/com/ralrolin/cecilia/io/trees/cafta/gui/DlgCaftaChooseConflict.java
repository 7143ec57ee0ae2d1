/*
 * Modal dialog that asks how to import a tree whose name already exists: update it, create a new
 * version, or not import it. The constructor builds the three-way radio panel, preselecting the
 * choice stored under PREF_IMPORT_DAG_CONFLICT (NOTIMPORT is passed to readFrom as its fallback).
 * It then adds an OK-only button row, calls init, and sizes and centres the dialog. Once the
 * dialog closes, getDBConflict turns the selected button back into a DBConflict.
 */
package com.ralrolin.cecilia.io.trees.cafta.gui;

import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.io.trees.cafta.ResMsgCafta;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DlgCaftaChooseConflict extends JDialogCecilia{
	private final String			_nameTree;
	private final CeciliaAppl		_cAppl;
	private JRadioButton			_btnUpdate;
	private JRadioButton			_btnNewVers;
	private JRadioButton			_btnNotImport;

	public DlgCaftaChooseConflict(CeciliaAppl cAppl, String nameTree){
		super(cAppl.getTopWindow(),true);		
		_cAppl= cAppl;
		_nameTree=nameTree;
		// The radio-button fields are assigned inside this call, so it must run before anything
		// reads them, such as getDBConflict or verifyParameters.
		JPanel panel = createPanelChoiceConflict();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		init();
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(cAppl.getTopWindow()));
	}

	private JPanel createPanelChoiceConflict(){
		JLabel treeExistsLbl = new JLabel(ResMsgCafta.msgFormat("DLG_CHOOSE_CONFLICT_LBL", _nameTree));

		ButtonGroup grpBtns = new ButtonGroup();		
		_btnUpdate=  new JRadioButton(ResMsgCafta.getString("DLG_CHOOSE_CONFLICT_UPDATE_TREE"));
		_btnNewVers = new JRadioButton(ResMsgCafta.getString("DLG_CHOOSE_CONFLICT_CREATE_VERSION"));
		_btnNotImport= new JRadioButton(ResMsgCafta.getString("DLG_CHOOSE_CONFLICT_NOT_IMPORT"));
		// preselect the choice stored in the preferences
		String value = PlugableUtility.getStrOpt(_cAppl.getPlugable(), GeneralIOPreferencies.PREF_IMPORT_DAG_CONFLICT, "");
		DBConflict dbConflict = DBConflict.readFrom(value, DBConflict.NOTIMPORT);
		// If readFrom yields a value other than these three, no button starts selected, and
		// verifyParameters stays false until the user picks one.
		if(dbConflict==DBConflict.NEWVERSION){
			_btnNewVers.setSelected(true);
		}else if(dbConflict==DBConflict.UPDATE){
			_btnUpdate.setSelected(true);
		}else if(dbConflict==DBConflict.NOTIMPORT){
			_btnNotImport.setSelected(true);
		}
		// Grouping makes the buttons mutually exclusive, so at most one of them can ever be
		// selected.
		grpBtns.add(_btnUpdate);
		grpBtns.add(_btnNewVers);
		grpBtns.add(_btnNotImport);
		JPanel panel = new JPanel(new GridBagLayout());		
		// Each add post-increments y, so the label sits in row 0 and the buttons in rows 1 to 3;
		// the 15-pixel left inset indents the buttons under the label.
		int y=0;
		int x=0;
		panel.add(treeExistsLbl, new GridBagConstraints(x,y++,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(_btnUpdate, 	new GridBagConstraints(x,y++,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,15,0,0),0,0));
		panel.add(_btnNewVers, new GridBagConstraints(x,y++,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,15,0,0),0,0));
		panel.add(_btnNotImport, new GridBagConstraints(x,y++,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,15,0,0),0,0));

		return panel;
	}
	/**
	 * 
	 * @return the chosen {@link DBConflict}
	 */
	public final DBConflict getDBConflict(){
		assert _btnUpdate!=null && _btnNewVers!=null;
		// The second clause only checks that update and new-version are not both selected; the
		// ButtonGroup already guarantees this.
		assert (_btnUpdate.isSelected() || _btnNewVers.isSelected() || _btnNotImport.isSelected())  && (!_btnUpdate.isSelected() || !_btnNewVers.isSelected());	
		if (_btnUpdate.isSelected()){
			return DBConflict.UPDATE;
		}else if(_btnNewVers.isSelected()){
			return DBConflict.NEWVERSION;
		}else if(_btnNotImport.isSelected()){
			return DBConflict.NOTIMPORT;
		}
		// This is reached only when no button is selected, the state that verifyParameters
		// rejects.
		assert false;
		return null;
	}
	
	@Override
	protected boolean verifyParameters(){
		return  _btnNewVers.isSelected() || _btnUpdate.isSelected() || _btnNotImport.isSelected();
	}

	@Override
	public String getTitle(){
		return ResMsgCafta.getString("DLG_IMPORT_CAFTA_TITLE");
	}
	@Override
	protected JComponent createButPanel(){
		// The panel returned by the superclass is discarded; only _ctrlOK is placed, centred, so
		// the dialog shows a single button.
		super.createButPanel();
		JPanel resultPanel = new JPanel(new GridBagLayout());
		resultPanel.add(_ctrlOK, new GridBagConstraints(0,0,1,1,0.,0.,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(12,15,12,15),0,0));
		return resultPanel;
	}

}
