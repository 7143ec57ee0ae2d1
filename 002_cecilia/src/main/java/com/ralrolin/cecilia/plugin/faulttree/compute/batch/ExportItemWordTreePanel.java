/*
 * Extends the Word export panel with controls for the tree export: a checkbox for automatic GSR
 * and a level combobox offering 2 to 9, enabled only while the checkbox is ticked. The page-setup
 * row, the GSR row and the for-one-hour checkbox fill rows 0, 1 and 2. configureDlg and
 * configureOptions first let the superclass move the page values, then move the GSR flag and
 * level, so the options passed in must be an OptionsWordView.OptionsTreeView.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExportItemWordTreePanel extends ExportItemWordPanel{

	public static class ExportItemWordTreeDlg extends ExportItemWordDlg {
	
		private ExportItemWordTreePanel _panel;
		
		public ExportItemWordTreeDlg(Window owner) {
			super(owner,ResCompute.getString("BATCH_EXPORT_TREE_OPTS_TITLE"));
			
		}

		@Override
		protected JPanel createPanel() {
			// The superclass constructor is passed true, so the for-one-hour checkbox exists and
			// its accessors work.
			_panel=new ExportItemWordTreePanel(getOwner());
			return _panel;
		}

		@Override
		public ExportItemWordTreePanel getPanel() {
			return _panel;
		}

	}

	/**
	 * These fields are assigned by create, which runs inside the superclass constructor; giving
	 * them initializers would overwrite those values once that constructor returns.
	 */
	private JCheckBox _ctrlGSRAuto;
	
	private JComboBox _ctrlGSRLevel;
	
	private JLabel    _ctrlGSRLevelLbl;
	
	public ExportItemWordTreePanel(Window owner) {
		super(owner, true);
	}
	
	@Override
	protected void create(){
		int y=0;
		createCtrlPageSetup(y++);
		createCtrlGSR(y++);
		// Added unconditionally, matching the true passed to the superclass constructor.
		createForOneHourCtrl(y);
	}
	
    private void createCtrlGSR(int y){
    	JPanel gsrPanel=new JPanel(new ToggleBorderLayout());
    	_ctrlGSRAuto=new JCheckBox(ResCompute.getString("BATCH_EXPORT_TREE_GSR"));
    	_ctrlGSRLevelLbl=new JLabel(ResMsgVoc.getString("VOC_LEVEL"));
    	_ctrlGSRLevel=new JComboBox();
    	// Adds eight Integer items, 2 through 9; the first one added, 2, starts selected.
    	for (int k=2;k<2+8;k++){
    		_ctrlGSRLevel.addItem(k);
    	}
    	_ctrlGSRLevel.setEditable(false);
    	_ctrlGSRAuto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCtrlGSR();
			}
		});
    	JPanel selectGSRPanel=new JPanel(new GridBagLayout());
    	selectGSRPanel.add(_ctrlGSRLevelLbl,
            		           new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
    	selectGSRPanel.add(_ctrlGSRLevel,
						       new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
    	// ToggleBorderLayout.configure pairs the checkbox with the level panel.
    	ToggleBorderLayout.configure(gsrPanel, _ctrlGSRAuto, selectGSRPanel);
    	add(gsrPanel,new GridBagConstraints(0,y,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5,10,5,10),0,0));
    }

    protected void refreshCtrlGSR() {
		boolean rootSelect=_ctrlGSRAuto.isSelected();
		// Label and combobox follow the checkbox, so a level is only offered while automatic GSR
		// is ticked.
		_ctrlGSRLevel.setEnabled(rootSelect);
		_ctrlGSRLevelLbl.setEnabled(rootSelect);
	}

    @Override
	public void configureOptions(OptionsWordView options){
    	super.configureOptions(options);
    	// A plain OptionsWordView fails this cast with a ClassCastException after the page values
    	// have been copied.
    	OptionsWordView.OptionsTreeView treeView=(OptionsWordView.OptionsTreeView)options;
    	treeView._gsrAuto=_ctrlGSRAuto.isSelected();
    	// Items are autoboxed Integers, so the cast holds.
    	treeView._gsrLevel=(Integer)_ctrlGSRLevel.getSelectedItem();
    }
	
    @Override
	public void configureDlg(OptionsWordView options){
		super.configureDlg(options);
    	OptionsWordView.OptionsTreeView treeView=(OptionsWordView.OptionsTreeView)options;
    	_ctrlGSRAuto.setSelected(treeView._gsrAuto);
    	// A non-editable combobox ignores a value that is not in its list, such as 1 or 10, and
    	// keeps its previous selection.
    	_ctrlGSRLevel.setSelectedItem(treeView._gsrLevel);
    	// setSelected fires no ActionEvent, so the enabled state is refreshed by hand.
    	refreshCtrlGSR();
	}

}
