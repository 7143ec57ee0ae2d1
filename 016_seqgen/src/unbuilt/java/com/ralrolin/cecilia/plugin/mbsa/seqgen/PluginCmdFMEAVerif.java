/*
 * Adds a menu action that runs an FMEA verification task on the model the launcher holds under
 * altarica.file. createSession gathers the selections, the filters, a change-only flag and a
 * result file from PluginDlgFMEAVerif, and copies them onto a PluginTaskFMEAVerif. The task is
 * queued under the model's UID only if its prepareAction returns true.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Plugin permettant la verification d'une table FMEA.
 * 
 */
public class PluginCmdFMEAVerif extends AbstractPluginModel implements
		PluginMAction {

	@Override
	public String getInfo(String key) {
		if (key.equals("plugin.name"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_VERIF_NAME");
		else if (key.equals("plugin.description")
				|| key.equals("plugin.tooltip"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_VERIF_DESC");
		else if (key.equals("type"))
			return "PluginAction";
		return super.getInfo(key);
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-02.svg"));
		return super.getIcon(key);
	}

	public boolean withOption(Plugable launcher) {
		return false;
	}

	public void createSession(Plugable launch, Object parameters) {
		Plugable launcher = new PlugableProxyModel(launch);

		// Recupere le modele
		IModel model = launcher
				.getModel("altarica.file");
		// Without a loaded model the command returns silently, before any dialog opens.
		if (model == null)
			return;

		// Boite de dialogue
		PluginDlgFMEAVerif dlg = new PluginDlgFMEAVerif(launch.getWindow());
		if (!dlg.DoModal(launch)) {
			return;
		}

		// Creation de la tache
		PluginTaskFMEAVerif task = new PluginTaskFMEAVerif(launcher, model);
		// All dialog values must be set on the task before prepareAction is called, because that
		// call decides whether the task is queued.
		task.setSelects(dlg.getSelectEvent(), dlg.getSelectState(), dlg
				.getSelectFlow(), dlg.isChangeValue());
		task.setFilters(dlg.getFilterEvent(), dlg.getFilterState(), dlg
				.getFilterFlow());
		task.setOutputFile(dlg.getFileResult());
		// When preparation fails, the user only sees a fixed "Not launch" message and nothing is
		// queued.
		if (task.prepareAction()) {
			// Lance la tache
			launcher.addTask(task, model.getUID());
		} else {
			// Affiche un message d'erreur.
			JOptionPane.showMessageDialog(JOptionCecilia
					.getTopContainerOf(launch.getWindow()), "Not launch");
		}
	}

}
