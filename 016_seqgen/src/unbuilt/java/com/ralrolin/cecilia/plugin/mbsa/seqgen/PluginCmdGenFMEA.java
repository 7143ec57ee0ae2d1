/*
 * Adds the FMEA table generation action, which builds on a stepper and runs a BAN script template
 * as a logged background task. createSession needs the model held under altarica.file and the
 * user's answers from PluginDlgGenFMEA. It also needs a stepper whose BanEntry already holds a
 * Stepper under stepper-id and an object under altr-fmodel. A new BanEntry is built from that
 * stepper's entry and filled with the dialog choices. createTask then prepares a log file and a
 * generated script before queueing the task under the model's UID. Subclasses can change the
 * dialog, task name, post-process option key, script template and entry contents through the
 * protected hooks.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.UtilityPluginProcess;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Plugin pour la generation de la table FMEA. Ce plugin necessite une
 * selection d'un plugin Stepper.
 * 
 */
public class PluginCmdGenFMEA extends AbstractPluginWithStepper implements
		PluginMAction {
	/**
	 * Propriete pour formatage de la table FMEA.
	 */
	public static final String PROP_GENFMEA_OLDFORMAT = "cecilia.mbsa.plugin.genfmea.OldFormat";
    /**
     * Launcher option key for the post-processing choice, made of this class name followed by
     * #PostProcess. It stays the same in subclasses, which can change the key only by overriding
     * getOptProcess.
     */
    public static final String OPT_POST_PROCESS = PluginCmdGenFMEA.class.getName() + "#PostProcess";


	@Override
	public String getInfo(String key) {
		// Besides the usual keys, this action also reports the keyboard shortcut alt F.
		if (key.equals("plugin.name"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_NAME");
		else if (key.equals("plugin.description")
				|| key.equals("plugin.tooltip"))
			return ResSeqGen.getString("PLUG_CMD_FMEA_DESC");
		else if (key.equals("plugin.shortcut"))
			return "alt F";
		else if (key.equals("type"))
			return "PluginAction";
		return super.getInfo(key);
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-06.svg"));
		return super.getIcon(key);
	}

	public boolean withOption(Plugable launcher) {
		return false;
	}
	
	/**
	 * Creation de la boite de dialogue.
	 */
	protected PluginDlgGenFMEA createDialog(Plugable launcher) {
		// The dialog is told which launcher option holds the post-processing choice before it is
		// shown.
		PluginDlgGenFMEA dlg = new PluginDlgGenFMEA(launcher.getWindow());
		dlg.defineOptProcess(getOptProcess());
		return dlg;
	}

	public void createSession(Plugable launch, Object parameters) {
		Plugable launcher = new PlugableProxyModel(launch);

		// Recupere le modele
		IModel model = launcher
				.getModel("altarica.file");
		if (model == null)
			return;

		// Boite de dialogue
		PluginDlgGenFMEA dlg = createDialog(launcher);
		if (!dlg.DoModal(launch))
			return;

		// Selectionne le stepper pour la generation
		Stepper stepper = null;
		// A String parameter selects the default setup: the string, the model and create.fmodel
		// set to true are wrapped in an InfoStepper. Any other parameter is handed unchanged to
		// createStepper.
		if (parameters instanceof String) {
			// Configuration par defaut
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("create.fmodel", "true");
			stepper = createStepper(launcher, new InfoStepper((String) parameters,
					model, params));
		} else {
			// Configuration par l'utilisateur
			// Instantie l'aspect stepper.
			stepper = createStepper(launcher, parameters);
		}
		if (stepper == null)
			return;
		// A stepper that fails any check in verifyStepper stops the command with the ERR_STEPPER
		// message.
		BanEntry banStepper = verifyStepper(stepper);
		if (banStepper == null) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResSeqGen.getString("ERR_STEPPER"));
			return;
		}
		
	
		// Cree le process
		BanEntry ban = createBanEntry(launcher, dlg, banStepper);
		if (ban == null)
			return;
		// The derived entry records the stepper just built under stepper-id, next to the dialog
		// properties.
		ban.setIdObject("stepper-id", stepper);

		// Cree la tache
		createTask(launcher, model, ban, dlg.getFileResult());
	}
	
	/**
	 * @return Nom de la tache.
	 */
	protected String getTaskName() {
		return "FMEAGen";
	}
	
	/**
	 * @return cle de l'option du post traitement. 
	 */
	protected String getOptProcess() {		
		return OPT_POST_PROCESS;
	}
	
	/**
	 * Retourne le canevas du script BAN de generation de FMEA.
	 * @return flux du canevas de script BAN.
	 */
	protected InputStream getBanCanevaStream() {
		return getClass().getResourceAsStream("BanScriptFMEAGen.xml");
	}

	/**
	 * Creation d'une tache de generation de table FMEA.
	 */
	protected final void createTask(Plugable launcher, IModel model, BanEntry ban, File resFile) {
		// Prepare le fichier de LOG
		final File logFile = createFile(launcher, getTaskName(), ".log");
		// Without a log file no task is created. The same file is passed both to the script
		// generator and to the task.
		if (logFile == null)
			return;

		// Indique le fichier de log
		ban.setUserProperty("log.path", logFile.getAbsolutePath());

		// Prepare le script
		UtilityPluginProcess scriptGenerate = new UtilityPluginProcess(resFile) {
			// The generator reuses this plugin's file creation, title and post-process option key,
			// so subclass overrides of these also shape the generated script.
			@Override
			protected File createFile(Plugable launch, String base, String ext) {
				return PluginCmdGenFMEA.this.createFile(launch, base, ext);
			}

			@Override
			protected String getTitle() {
				return PluginCmdGenFMEA.this.getInfo("plugin.name");
			}
			
			@Override
			protected String getPostProcessKey(Plugable launch) {
				return launch.getOption(PluginCmdGenFMEA.this.getOptProcess());
			}
		};
		BanInputStream script = scriptGenerate.createBanScript(launcher, getTaskName(), 
				getBanCanevaStream(), logFile);
		// When the generator returns no script, creation stops silently and nothing is queued.
		if (script == null)
			return;

		// Creation de la tache
		AbstractPlugTaskBanWithLog task = new AbstractPlugTaskBanWithLog(model
				.getUID(), launcher, ban, script, logFile) {
			@Override
			protected String getName() {
				return PluginCmdGenFMEA.this.getTaskName();
			}

			@Override
			protected String getDesc() {
				return PluginCmdGenFMEA.this.getInfo("plugin.name");
			}

			@Override
			public Icon getIcon(String key) {
				if (key.equals("ptask.icon"))
					return ResIcoAbstract.getIconRes(getClass().getResource("A3-06.svg"));
				return super.getIcon(key);
			}
		};
		launcher.addTask(task, model.getUID());
	}

	private BanEntry verifyStepper(Stepper stepper) {
		// Each check returns null at the first failure. The stepper must be BanConnected, its
		// entry must exist, stepper-id must hold a Stepper, and altr-fmodel must be set.
		if (!(stepper instanceof BanConnected))
			return null;
		BanEntry ban = ((BanConnected) stepper).getBanEntry();
		if (ban == null)
			return null;
		Object step = ban.getIdObject("stepper-id");
		if (step == null)
			return null;
		if (!(step instanceof Stepper))
			return null;
		Object model = ban.getIdObject("altr-fmodel");
		if (model == null)
			return null;
		return ban;
	}

	protected BanEntry createBanEntry(Plugable launcher, PluginDlgGenFMEA dlg,
			BanEntry previous) {
		BanEntry entry = null;
		try {
			// The new entry is built from the stepper's entry. A licence failure is logged and
			// returns null, which createSession treats as a stop.
			entry = new BanEntry(previous);
		} catch (BanLicenseException e) {
			Logger.getLogger(PluginCmdGenFMEA.class.getPackage().getName()).log(
					Level.WARNING, "No licence ban", e);
			return null;
		}

		// The change-only flag is stored as the text true or false.
		entry.setUserProperty("fmea.onlychange", Boolean.toString(dlg.isChangeValue()));
		entry.setUserProperty("fmea.select.event", dlg.getSelectEvent());
		entry.setUserProperty("fmea.select.state", dlg.getSelectState());
		entry.setUserProperty("fmea.select.flow", dlg.getSelectFlow());
		entry.setUserProperty("fmea.output", dlg.getFileResult().getAbsolutePath());
		// Boolean.getBoolean reads a JVM system property, so fmea.oldformat is set only when
		// cecilia.mbsa.plugin.genfmea.OldFormat equals true, ignoring case.
		if (Boolean.getBoolean(PROP_GENFMEA_OLDFORMAT))
			entry.setUserProperty("fmea.oldformat", "true");
		return entry;
	}

}
