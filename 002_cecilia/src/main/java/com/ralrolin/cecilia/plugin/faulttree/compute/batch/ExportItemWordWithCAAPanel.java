/*
 * Combines the Word page options with the CAA selection options in one panel and dialog.
 * createPanel stacks a Word panel without the for-one-hour checkbox above the panel built by
 * ExportItemCAAPanel. Options go in and out only through the two-argument configureDlg and
 * configureOptions, which pass the CAASelector to the superclass and the OptionsWordView to the
 * Word panel; the inherited one-argument forms throw. The dialog's validation is passed on to the
 * CAA controls.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JPanel;

public class ExportItemWordWithCAAPanel extends ExportItemCAAPanel{

	public static class ExportItemWordWithCAADlg extends ExportItemDlg{

		ExportItemWordWithCAAPanel _panel;
		
		public ExportItemWordWithCAADlg(Window owner) {
			super(owner, ResCompute.getString("BATCH_EXPORT_CAA_WORD_OPTS_TITLE"));
		}

		@Override
		protected JPanel createPanel() {
			
			_panel=new ExportItemWordWithCAAPanel(getOwner());
			return _panel;
		}

		@Override
		protected boolean verifyPanel() {
			// Validation comes only from the CAA controls, since the Word page values are checked
			// when the page dialog closes.
			return _panel.verifyParameters();
		}
		public ExportItemWordWithCAAPanel getPanel(){
			return _panel;
		}
	}

	/**
	 * Set in createPanel; the two-argument configure methods dereference it, so they need
	 * createPanel to have run.
	 */
	ExportItemWordPanel _panel;
	
	Window _owner;

	public ExportItemWordWithCAAPanel(Window owner) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.plugin.faulttree.compute.batch.ExportItemCAAPanel#createPanel()
	 */
	@Override
	protected JPanel createPanel() {
		JPanel root=new JPanel(new GridBagLayout());
		// false leaves out the for-one-hour checkbox, so isForOneHour must not be called on this
		// panel.
		_panel=new ExportItemWordPanel(_owner,false);
		root.add(_panel,
				 new GridBagConstraints(0,0,1,1,100,100,
						                GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
		// Both rows have weight 100, so extra height is split evenly between the Word and CAA
		// panels.
		root.add(super.createPanel(),
				 new GridBagConstraints(0,1,1,1,100,100,
		                                  GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
		return root;				   
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.plugin.faulttree.compute.batch.ExportItemCAAPanel#configureDlg(com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector)
	 */
	@Override
	public void configureDlg(CAASelector options) {
		// Blocks the single-argument form so that the Word options are never skipped.
		throw new IllegalAccessError();
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.plugin.faulttree.compute.batch.ExportItemCAAPanel#configureOptions(com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector)
	 */
	@Override
	public void configureOptions(CAASelector options) {
		throw new IllegalAccessError();
	}
	
	public void configureOptions(OptionsWordView wordOptions,CAASelector caaOptions){
		// The CAA options go first, then the page values.
		super.configureOptions(caaOptions);
		_panel.configureOptions(wordOptions);
	}
	
	public void configureDlg(OptionsWordView wordOptions,CAASelector caaOptions){
		super.configureDlg(caaOptions);
		_panel.configureDlg(wordOptions);
	}
	
	public boolean verifyParameters(){
		// _ctrlCAAPanel is inherited from ExportItemCAAPanel.
		return _ctrlCAAPanel.verifyParameters();
	}
	

}
