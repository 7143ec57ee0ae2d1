/*
 * Extends the tree-based target panel with Aralia computation options, stacking an options panel,
 * a generation panel and a post-processing panel in one column. createOptionsCompute creates both
 * the options object and its editing panel, so it must run before copyToCtrl, copyFromCtrl or
 * verifyParameters use them. Those methods move values between stored preferences, the options
 * object and the controls.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.mbsa.abc.TargetsABCTreePanel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TargetsAraliaPanel extends TargetsABCTreePanel {

	PanelAraliaOptions _ctrlAraliaOptions;
	AraliaOptions _araliaOptions;

	public TargetsAraliaPanel(String title, TargetModel def) {
		super(title, def);
	}
	public AraliaOptions getAraliaOptions(){return _araliaOptions;}
	/**
	 * Rows 0 to 2 all take the full width through weightx 1 and get no vertical weight; the
	 * post-process row gets wider side insets.
	 */
	protected JPanel createOtherInfoPanel() {
		JPanel result = new JPanel(new GridBagLayout());
		result.add(createOptionsCompute(),
				new GridBagConstraints(0, 0, 1, 1, 1d, 0d, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		result.add(createOptionsGenerate(),
				new GridBagConstraints(0, 1, 1, 1, 1d, 0d, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		result.add(createPostProcess(),
				new GridBagConstraints(0, 2, 1, 1, 1d, 0d, GridBagConstraints.SOUTH,
						GridBagConstraints.HORIZONTAL, new Insets(2, 10, 4, 10), 0, 0));
		return result;
	}    
	/**
	 * Preferences are loaded into the options object before it is pushed to the controls, so the
	 * controls show the saved values.
	 */
	public void copyToCtrl(Plugable launcher) {
		super.copyToCtrl(launcher);
		_araliaOptions.loadPreferences(launcher);
		_ctrlAraliaOptions.copyToCtrl(_araliaOptions);
	}

	/**
	 * This is the reverse of copyToCtrl: control values are read into the options object first,
	 * and only then saved as preferences.
	 */
	public void copyFromCtrl(Plugable launcher) {
		super.copyFromCtrl(launcher);
		_ctrlAraliaOptions.copyFromCtrl(_araliaOptions);
		_araliaOptions.savePreferences(launcher);
	}
	
	protected JPanel createOptionsCompute() {
		_araliaOptions = new AraliaOptions();
		// On a format change, the file filter follows the format, and the post-process filter
		// becomes "Aralia/" plus the format code, so a code C gives "Aralia/C".
		_ctrlAraliaOptions=new PanelAraliaOptions() {
			protected void changeFormat(EnumFormat frm) {
				refreshFileFilter(frm.getFileFilter());
				_ctrlPostProcess.setFilter("Aralia/"+frm.getCode());
			}
		};
		_ctrlAraliaOptions.setBorder(BorderFactory.createTitledBorder(ResAralia.getString(ResAralia.DLG_ARALIA_OPTIONS)));
		return _ctrlAraliaOptions;
	}
	
	/**
	 * This short-circuits, so the Aralia options are checked only when the inherited checks pass.
	 */
	public boolean verifyParameters() {
		return super.verifyParameters() && _ctrlAraliaOptions.verifyData();
	}
}
