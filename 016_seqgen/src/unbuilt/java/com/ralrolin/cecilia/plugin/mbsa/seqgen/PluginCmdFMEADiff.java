/*
 * Adds a menu action that compares two FMEA tables by running a BAN script resource as a
 * background task. createSession first checks that BanScriptFMEADiff.xml is on the classpath. It
 * then asks PluginDlgFMEADiff for the two input files, the event, state and flow selections and
 * the output. Those answers are copied into a new BanEntry as user properties, and an anonymous
 * task is queued that runs the script with that entry. When the task ends, the variable
 * fmeadiff.result decides between a short success dialog and a panel showing the differences.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBan;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Plugin permettant la comparaison de deux tables FMEA.
 * 
 */
public class PluginCmdFMEADiff extends AbstractPluginModel implements
		PluginMAction {

	@Override
	public String getInfo(String key) {
		// Answers the plugin metadata keys. Description and tooltip share one text, and any other
		// key falls through to the base model.
		if (key.equals("plugin.name"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME");
		else if (key.equals("plugin.description")
				|| key.equals("plugin.tooltip"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_DESC");
		else if (key.equals("type"))
			return "PluginAction";
		return super.getInfo(key);
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-01.svg"));
		return super.getIcon(key);
	}

	/**
	 * This action offers no option page.
	 */
	public boolean withOption(Plugable launcher) {
		return false;
	}

	public void createSession(Plugable launch, Object parameters) {
		Plugable launcher = new PlugableProxyModel(launch);
	
		// The script is looked up before the dialog opens, so a missing resource is logged and the
		// command stops without asking the user anything.
		InputStream script = getClass().getResourceAsStream(
				"BanScriptFMEADiff.xml");
		if (script == null) {
			Logger.getLogger(PluginCmdFMEADiff.class.getPackage().getName())
					.severe(
							"Resource script not found : BanScriptFMEADiff.xml");
			return;
		}
		PluginDlgFMEADiff dlg = new PluginDlgFMEADiff(launch.getWindow());
		// Cancelling the dialog ends the command with nothing queued.
		if (!dlg.DoModal(launch))
			return;

		// Cree le process
		BanEntry entry = null;
		try {
			// Creating a BanEntry throws when no licence is available; the command then logs a
			// warning and creates no task.
			entry = new BanEntry();
		} catch (BanLicenseException e) {
			Logger.getLogger(PluginCmdFMEADiff.class.getPackage().getName())
					.log(Level.WARNING, "No licence ban", e);
			return;
		}

		// Definit les variables
		entry.setUserProperty("fmeadiff.file1", dlg.getInput1());
		entry.setUserProperty("fmeadiff.file2", dlg.getInput2());
		entry.setUserProperty("fmeadiff.select.event", dlg.getSelectEvent());
		entry.setUserProperty("fmeadiff.select.state", dlg.getSelectState());
		entry.setUserProperty("fmeadiff.select.flow", dlg.getSelectFlow());
		entry.setUserProperty("fmeadiff.output", dlg.getOutput());

		// Creation de la tache
		AbstractPlugTaskBan task = new AbstractPlugTaskBan(-1, launcher,
				entry, new BanInputStream(script, "FMEADiff")) {
			// The task is built with -1 as its key and queued under -1L, since this command never
			// looks up an open model.
			@Override
			protected String getName() {
				return "FMEADiff";
			}

			protected String getDesc() {
				return getInfo("plugin.name");
			}

			@Override
			public Icon getIcon(String key) {
				if (key.equals("ptask.icon"))
					return ResIcoAbstract.getIconRes(getClass().getResource("A3-01.svg"));
				return super.getIcon(key);
			}

			@Override
			protected void displayResult() {
				BanEntry ban = getBanProcess();
				Object result = ban.getValueOfVariable("fmeadiff.result");
				// Only a Boolean true stored in fmeadiff.result counts as success. A missing
				// value, or a value of any other type, falls back to the differences panel.
				if ((result != null) && (result instanceof Boolean)
						&& ((Boolean) result).booleanValue()) {
					JOptionPane.showMessageDialog(JOptionCecilia
							.getTopContainerOf(getComponent()),
							ResSeqGen.getString("DLG_DIFF_FMEA_RESULT_GOOD"),
							getDesc(), JOptionPane.OK_OPTION);
				} else
					displayPanelResult();
			}

			@Override
			protected void addResultToPanel(AbstractPlugPanelInfo pane)
					throws IOException {
				BanEntry ban = getBanProcess();
				// The differences are taken from the object the run stored under fmeadiff.diff and
				// appended as text.
				Object obj = ban.getIdObject("fmeadiff.diff");
				pane.append(obj.toString());
			}
		};
		launcher.addTask(task, -1L);
	}

}
