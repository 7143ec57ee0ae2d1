/*
 * Decides whether a record's dependent data should be refreshed, and manages an update button for
 * it. Subclasses supply the target wrap, the preferences, whether updating is supported at all,
 * and the update action itself. update() reads the update policy from the general log preferences
 * and then runs updateEdit immediately, after a yes/no confirmation, or not at all. Both update()
 * and a button click end with refreshVisibility, so the button stays visible only while
 * canBeUpdated still holds.
 */
package com.ralrolin.cecilia.dbobj.general.update;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.GeneralLogsPreferencies;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public abstract class UpdateUtility {
	
	private JButton _updateButton  = new JButton(ResMsgVoc.getString("VOC_UPDATE"));
	private DBInternalFrame _frame;

	protected UpdateUtility(DBInternalFrame frame){
		_frame = frame;
		// A click ignores the update policy and runs updateEdit directly, then hides the button if
		// nothing is left to update.
		_updateButton.addActionListener(e -> {
			updateEdit();
			refreshVisibility();
		});
	}

	// La fiche cible
	protected abstract DBWrap getWrap();
	// Le CECFactory associé
	protected abstract CECFactory getCECFactory();
	// Les préférences
	protected abstract Preferencies getPreferencies();
	// Indique si la mise à jour est possible
	protected abstract boolean withUpdateEdit();
	// Mise à jour pour la fiche ou un de ses composants
	protected abstract void updateEdit();

	public boolean askForUpdate(){
		int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_frame),
								ResMsgObj.getString("MSG_UPDATE_OBJECT"),
								JOptionCecilia.getTopTitleOf(_frame),
								JOptionPane.YES_NO_OPTION);
		// Closing the dialog without choosing returns CLOSED_OPTION, which counts as a no.
		return result==JOptionPane.YES_OPTION;
	}

	public JButton getButUpdate() {
		return _updateButton;
	}

	public void update() {
		PluginWithOptions pref = getPreferencies().getOptions(GeneralLogsPreferencies.PREF_KEY);
		GeneralLogsPreferencies.UpdatePref updatePref;
		// This test is also true when no options are registered under the key (null), so the
		// policy then falls back to ASK.
		if (!(pref instanceof GeneralLogsPreferencies)) {
			updatePref = GeneralLogsPreferencies.UpdatePref.ASK;
		} else {
			updatePref = ((GeneralLogsPreferencies)pref).getUpdatePref();
		}
		// A NEVER policy skips canBeUpdated entirely, so the wrap is not queried at all.
		if (updatePref != GeneralLogsPreferencies.UpdatePref.NEVER && canBeUpdated()) {
			switch (updatePref) {
			case ASK:
				if (askForUpdate()) {
					updateEdit();
				}
				break;
			case ALWAYS:
				updateEdit();
				break;
			default:
				break;
			}
		}
		refreshVisibility();
	}

	public boolean canBeUpdated() {
		// The && short-circuits, so getWrap() and its timestamp check run only when
		// withUpdateEdit() returns true.
		return withUpdateEdit() && getWrap().changeDependTimeUpdt();
	}

	public void refreshVisibility() {
		_updateButton.setVisible(canBeUpdated());
	}
}
