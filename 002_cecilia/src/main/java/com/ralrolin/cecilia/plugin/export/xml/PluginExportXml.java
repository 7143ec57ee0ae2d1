/*
 * Action plugin that runs a user-chosen process plugin on the current "xml.file" model as a logged
 * background task. Its parameter is a plain String holding a plugin key: the default is empty, and
 * changeParameters edits it through ParamsExportXml. createSession checks the key, resolves the
 * plugin, creates a BanEntry and a log file, and has UtilityExportXmlProcess build a script that
 * chains the process onto the model's file. It then hands an AbstractPlugTaskBanWithLog to the
 * launcher under the model's UID. If any check or creation step fails, it returns without adding a
 * task, at most logging a warning or showing a message.
 */
package com.ralrolin.cecilia.plugin.export.xml;

import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMProcess;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.UtilityPluginProcess;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Plugin d'export XML : chaine un process sur le model "xml.file"
 */
public class PluginExportXml extends AbstractPluginModel implements PluginMAction {
	
	/**
	 * The logger is named after the package, not the class.
	 */
	private static Logger _LOG = Logger.getLogger(PluginExportXml.class.getPackage().getName());

	// ----------------------------------------------------------------------
	// PlugableManage
	// ----------------------------------------------------------------------
	@Override
	public boolean withOption(Plugable plugable) {
		return false;
	}
	
	// ----------------------------------------------------------------------
	// Parametres
	// ----------------------------------------------------------------------
	@Override
	public boolean withParameters() {
		return true;
	}

	@Override
	public Object getDefaultParameters(PluginManager plugable) {
		// An empty key makes createSession return without doing anything until a process is
		// chosen.
		return "";
	}
	
	@Override
	public Object changeParameters(PluginManager parent, Object parameters) {
		// A fresh ParamsExportXml is edited so that Cancel leaves the caller's value untouched;
		// parameters must be a String or null, or the cast throws.
		ParamsExportXml clone = new ParamsExportXml((String) parameters);
		if (clone.change(parent)){
			return clone.getPluginKey();
		}
		// On Cancel the original parameter object is returned unchanged.
		return parameters;
	}
	
	// ----------------------------------------------------------------------
	// IO parameters
	// ----------------------------------------------------------------------
	@Override
	public IOParameters getIOParameters() {
		return DefaultIOParameters.getInstance();
	}
	
	// ----------------------------------------------------------------------
	// Creation de la session
	// ----------------------------------------------------------------------
	@Override
	public void createSession(Plugable launcher, Object parameters) {
		// Without an open "xml.file" model there is nothing to export, so the call returns
		// silently.
		IModel model = launcher.getModel("xml.file");
		if (model == null) {
			return;
		}
		if (parameters == null) {
			return;
		}
		if (!(parameters instanceof String)) {
			_LOG.warning("Parameters of ExportXML plugin is not String");
			return;
		}

		String param = (String) parameters;
		if (param.length() == 0)
			return;

		//  -- Load and determine depend plugin
		PluginModel plugin = launcher.getPlugin(param);
		// The plugin must implement PluginMProcess because it is cast to that type below;
		// otherwise an error dialog shows the unresolved key.
		if (plugin == null || !(plugin instanceof PluginMProcess)) {
			JOptionPane.showMessageDialog(JOptionCecilia
					.getTopContainerOf(launcher.getWindow()), ResExportXml
					.getString(ResExportXml.ERR_DEPEND_PLUGIN)	+ "\n   [" + param + "]");
			return;
		}

		
		// Creates script & utility, then launch process
		BanEntry ban = null;
		try {
			// If BanEntry construction throws BanLicenseException, the failure is logged and no
			// log file or task is created.
			ban = new BanEntry();
		} catch (BanLicenseException e) {
			_LOG.log(Level.WARNING, "No licence ban", e);
		return;
		}
		
		// Uses the plugin's own createFile; a null result stops the session before any script is
		// built.
		File logFile = createFile(launcher, "ExportXml", ".log");
		if (logFile == null) {
			return;
		}
		
		// - Ajoute le process 
		UtilityPluginProcess util = new UtilityExportXmlProcess((PluginMProcess) plugin, model.getFile());
		// The script starts from the utility's empty script and writes to the same log file the
		// task receives; null means script creation failed and no task is added.
		BanInputStream script = util.createBanScript(launcher, "ExportXml", util
				.getEmptyBanScript(), logFile);
		if (script == null) {
			return;
		}
		// The model UID is passed to both the task and addTask, which ties the task to this model.
		AbstractPlugTaskBanWithLog task = new AbstractPlugTaskBanWithLog(
				model.getUID(), launcher, ban, script, logFile) {
			@Override
			protected String getDesc() {
				return PluginExportXml.this.getInfo("plugin.name");
			}

			@Override
			protected String getName() {
				return "ExportXml";
			}
			@Override
			public Icon getIcon(String key) {
				// "ptask.icon" gets the plugin's SVG; every other key goes to the plugin's
				// getIcon, so "plugin.default" resolves to the same file.
				if (key.equals("ptask.icon")) {
					return ResIcoAbstract.getIconRes(getClass().getResource("FolderFiles-17.svg"));
				}
				return PluginExportXml.this.getIcon(key);
			}
		};
		launcher.addTask(task, model.getUID());
		return;
	}
	
	// =========================================================================
	// Utilitaires
	// =========================================================================
	// -- Utility
	class UtilityExportXmlProcess extends UtilityPluginProcess {
		// Process a chainer
		PluginMProcess _process;

		/**
		 * resFile is the file of the "xml.file" model taken in createSession.
		 */
		UtilityExportXmlProcess(PluginMProcess process, File resFile) {
			super(resFile);
			_process = process;
		}

		@Override
		protected PluginMProcess getPostProcess(Plugable launcher) {
			return _process;
		}

		// Redefinit pour utiliser la creation de fichier du plugin
		@Override
		protected File createFile(Plugable launcher, String base, String ext) {
			// Delegating keeps the files the script needs in the same creation path as the
			// session's log file.
			return PluginExportXml.this.createFile(launcher, base, ext);
		}

		@Override
		protected String getTitle() {
			return PluginExportXml.this.getInfo("plugin.name");
		}
	}

	// ======================================================================
	// PlugableInfo
	// ======================================================================

	@Override
	public String getInfo(String key) {
		// Known keys map to messages or fixed strings; any other key yields the literal "Info"
		// instead of the superclass value.
		if (key.equals("plugin.name"))
			return ResExportXml.getString(ResExportXml.PLUG_EXPORT_XML_NAME);
		if (key.equals("plugin.description"))
			return ResExportXml.getString(ResExportXml.PLUG_EXPORT_XML_DESC);
		if (key.equals("plugin.tooltip"))
			return ResExportXml.getString(ResExportXml.PLUG_EXPORT_XML_DESC);

		if (key.equals("plugin.parameterTag"))
			return "params";

		if (key.equals("type"))
			return "PluginAction";

		if (key.equals("plugin.shortcut"))
			return "alt X";
		// Autres
		return "Info";
	}

	@Override
	public Icon getIcon(String key) {
		// Only "plugin.default" is answered here; other keys fall back to AbstractPluginModel.
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("FolderFiles-17.svg"));

		return super.getIcon(key);
	}

}
