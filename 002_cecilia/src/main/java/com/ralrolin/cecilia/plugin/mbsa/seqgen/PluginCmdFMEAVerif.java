/*
 * Registers a plugin action that checks an FMEA against the current Altarica model. createSession
 * needs the "altarica.file" model, shows a modal dialog, then copies its selections, filters and
 * output file into a PluginTaskFMEAVerif. The task is queued under the model's UID only when
 * prepareAction succeeds; otherwise the user gets a plain message.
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

public class PluginCmdFMEAVerif extends AbstractPluginModel implements PluginMAction
{
	// Information demandé
	@Override
	public String getInfo(String key)
	{
		if (key.equals("plugin.name"))
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_VERIF_NAME"); //$NON-NLS-1$
		}
		else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_VERIF_DESC"); //$NON-NLS-1$
		}
		else if (key.equals("type"))
		{
			return "PluginAction";
		}
		else
		{
			return super.getInfo(key);
		}
	}

	@Override
	public Icon getIcon(String key)
	{
		if (key.equals("plugin.default"))
		{
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-02.svg")); //$NON-NLS-1$
		}
		else
		{
			return super.getIcon(key);
		}
	}
	
	@Override
	public boolean withOption(Plugable plugable)
	{
		return false;
	}
	
	@Override
	public void createSession(Plugable launch, Object parameters)
	{
		Plugable launcher = new PlugableProxyModel(launch);
		IModel model = launcher.getModel("altarica.file");
		// Without an open Altarica model the action returns silently, before any dialog is shown.
		if (model == null) return;

		// Création de la fenêtre
		PluginDlgFMEAVerif dlg = new PluginDlgFMEAVerif(launch.getWindow());
		
		// Utilisation de la fenêtre
		if (!dlg.DoModal(launch)) return;
		
		// Création de la tache
		PluginTaskFMEAVerif task = new PluginTaskFMEAVerif(launcher,model);
		// All dialog values are copied into the task before prepareAction runs, so preparation
		// sees the full configuration.
		task.setSelects(dlg.getSelectEvent(),
				        dlg.getSelectState(),
				        dlg.getSelectFlow(),
				        dlg.isChangeValue());
		
		task.setFilters(dlg.getFilterEvent(),
        		dlg.getFilterState(),
        		dlg.getFilterFlow());

		// Fichier généré
		task.setOutputFile(dlg.getFileResult());
		
		// Préparation du lancement
		if (task.prepareAction()) 
		{
			// Ajout de la tache
			launcher.addTask(task,model.getUID());
		}
		else
		{
			// When preparation fails, the task is dropped and only a generic message is shown.
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launch.getWindow()),
					                      "Not launch");
		}
	}
}
