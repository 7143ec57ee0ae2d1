/*
 * Offers a plugin action that shows simplified MEL results built from an earlier MCS compute,
 * without running a new one. createSession gets the engine configuration plugin and the tree's
 * abstract datum from the launcher. It checks that the DAG, XML and previous-result files exist,
 * then loads the XML into a BooleanStore through a task. It seeds ParamComputeMELSimple from the
 * stored parameters and the tree data and lets the user edit them in a dialog. Only a compatible
 * earlier compute leads to fetching the MCS datum and handing it to ComputeMELSimple for display;
 * otherwise an error dialog appears, and the temporary input files are removed if the session
 * stops early.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMELSimple;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMELSimple;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.DisplayDefaultMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainerWithMsg;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIStoreLoad;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * <p>
 * Description : Plugin de calculs des MEL simplifiés
 * </p>
 */
public class PluginCmdMELSimple extends AbstractPluginModel implements
		PluginMAction {

	private static Logger _LOG = Logger.getLogger(PluginCmdMELSimple.class
			.getPackage().getName());
	private static final String LOG_NAME = PluginCmdMELSimple.class
			.getSimpleName();

	/**
	 * Both datum lookups depend on this value: the abstract key in createSession and the
	 * full-result key in recupInfoDatumMCS.
	 */
	protected static final String KEY_DATUM = ComputeType.MCS.toString();

	/**
	 * {@inheritDoc}
	 */
	public PlugPanel displayOption(Plugable launcher) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void refreshOptions(Plugable launcher) {
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean withParameters() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDefaultParameters(PluginManager plugable) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object changeParameters(PluginManager parent, Object parameters) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOParameters getIOParameters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean withOption(Plugable plugable) {
		// Registers the display and print/export preference objects on the launcher only when they
		// are missing, so later lookups by their keys find defaults; the false result still
		// reports that there is no option panel.
		if (plugable != null) {
			if (plugable.getPreferencies(DisplayDefaultMCS.PREF_KEY) == null) {
				plugable.putPreferencies(new DisplayDefaultMCS());
			}
			if (plugable.getPreferencies(PrintExportMCS.PREF_KEY) == null) {
				plugable.putPreferencies(new PrintExportMCS());
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getInfo(String key) {
		// key must not be null; any unrecognised key yields the vocabulary's error text rather
		// than null.
		if (key.equals("plugin.name")) {
			return ResCompute.getString("PLUG_CMD_MEL2_NAME");
		} else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
			return ResCompute.getString("PLUG_CMD_MEL2_DESC");
		} else if (key.equals("type")) {
			return "PluginAction";
		} else {
			return ResMsgVoc.getString("VOC_ERROR");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon getIcon(String key) {
		// Only the default icon is specific to this plugin; every other key falls back to the
		// parent class.
		if (key.equals("plugin.default")) {
			return ResIcoCompute.getImageIcon("PLUGIN_DEBUG");
		} else {
			return super.getIcon(key);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void createSession(Plugable launcher, Object sessionParams) {

		_LOG.finer("Entering : " + LOG_NAME + ".createSession");

		// The engine plugin is looked up by PluginCmdEngine's class name but used through the
		// EngineBDDConfig type; a missing or differently typed plugin ends the session with only a
		// log entry.
		PluginModel pluginEngine = launcher
				.getPlugin(PluginCmdEngine.class.getName());
		if ((pluginEngine == null) || !(pluginEngine instanceof EngineBDDConfig)) {
			_LOG.logp(Level.SEVERE, LOG_NAME, "createSession",
					"No EngineBDDConfig");
			return;
		}
		EngineBDDConfig engineBDDCfg = (EngineBDDConfig) pluginEngine;

		// Without the abstract datum of a previous compute there is nothing to display, so the
		// session ends silently.
		InfoDatum idatum = launcher.getDatum("Tree.Compute." + KEY_DATUM + ".Abstract");
		if (idatum == null) {
			return;
		}
		// A non-empty tree.error parameter carries a message meant for the user; it is shown and
		// nothing else runs.
		String msgError = idatum.getParameters().get(
				"tree.error");
		if ((msgError != null) && !msgError.isEmpty()) {
			JOptionCecilia.showMessageDialog(launcher.getWindow(), msgError,
					getInfo("plugin.name"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		_LOG.finer("Tracing : " + LOG_NAME + ".createSession - getDatum");

		// Files destinated to ceciliabdd (transform GBool -> BDD)
		File dagFile = idatum.getInputFiles().get(
				"ceciliabdd.file.dag");
		// An absent or zero-length file counts as missing; these returns happen before the try
		// block, so the finally cleanup does not touch the files.
		if ((dagFile == null) || !dagFile.exists() || (dagFile.length() == 0)) {
			_LOG.logp(Level.SEVERE, LOG_NAME, "createSession",
					"No inputFile('ceciliabdd.file.dag')");
			return;
		}
		// Files destinated to ceciliabdd
		File xmlFile = idatum.getInputFiles().get(
				"ceciliabdd.file.xml");
		if ((xmlFile == null) || !xmlFile.exists() || (xmlFile.length() == 0)) {
			_LOG.logp(Level.SEVERE, LOG_NAME, "createSession",
					"No inputFile('ceciliabdd.file.res')");
			return;
		}
		// Abstract of the previous MCS compute
		File paramFile = idatum.getInputFiles().get(
				"result.abstract");
		// Unlike the two engine files, a missing previous-result abstract is reported to the user,
		// since the simplified MEL needs an earlier MCS compute.
		if ((paramFile == null) || !paramFile.exists()
				|| (paramFile.length() == 0)) {
			_LOG.logp(Level.INFO, LOG_NAME, "createSession",
					"No inputFile('result.abstract')");
			JOptionCecilia
					.showMessageDialog(launcher.getWindow(), ResCompute
							.getString("PLUG_CMD_MEL2_ERROR1"), getInfo("plugin.name"),
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Stays false on every early return inside the try block (task stopped, engine setup
		// failure, dialog cancelled) and on exceptions, which makes finally delete the temporary
		// files.
		boolean bSuccess = false;
		StringBuffer pathTree = new StringBuffer();
		try {
			BooleanStore store = new BooleanStore();
			ParamComputeMELSimple parameters = new ParamComputeMELSimple();
			EngineBDDMCS engineBDD = new EngineBDDMCS(engineBDDCfg);
			// Create the task display
			TaskContainerWithMsg task = new TaskContainerWithMsg(launcher,
					getInfo("plugin.name"));
			// Runs synchronously and fills the store from the XML file; the store must be loaded
			// before the path and compute type below are read from it.
			TaskItem bTask = new TaskIStoreLoad(task, store, xmlFile);
			bTask.run();
			if (!bTask.continueWhenFinnished()) {
				return;
			}
			_LOG.finer("Tracing : " + LOG_NAME
					+ ".createSession - TaskIStoreLoad.run");

			// Path name definition
			pathTree.append(store.getInfo(BooleanStore.INFO_PROJECT))
					.append("/");
			pathTree.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append(
					"/");
			pathTree.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
			pathTree.append(store.getInfo(BooleanStore.INFO_VERSION))
					.append(")");
			if (!store.getInfo(BooleanStore.INFO_TREE).equals(
					store.getRoot().getName())) {
				pathTree.append(" : ").append(store.getRoot().getName());
			}

			task.setTitle(ResCompute.getString("PLUG_CMD_MEL2_HEADER")
					+ pathTree.toString() + " ");

			try {
				// Any Throwable here, errors included, aborts the session after logging; bSuccess
				// stays false, so the temporary files are removed.
				engineBDD.defineComputeType(store);
			} catch (Throwable th) {
				_LOG.log(Level.SEVERE,
						"Exception during initialise compute", th);
				return;
			}

			ParamComputeMCS iparameters = null;
			// Read the compute of MCS
			iparameters = new ParamComputeMCS();
			try {
				// The previous compute's parameters seed the user's parameters; if reading fails,
				// iparameters becomes null, which later leads to the no-compatible-compute error
				// dialog.
				iparameters.loadFromXML(new FileInputStream(paramFile));
				parameters.copy(iparameters);
			} catch (IOException e) {
				_LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
				iparameters = null;
			}

			// Some leaves have no probability: no probability type
			if (store.oneOrMoreLeavesWithoutProbability()) {
				parameters.setDefaultTypeProbability(TypeProbability.NONE);
			} else {
				// Initilize the departure parameters with the last computed
				// parameters
				if (iparameters == null) { // No previous parameters
					// Mission time is set only when no previous parameters were read: the average
					// flight duration first, then the tree's default; NaN means the value is
					// absent.
					double missionTime = store.getAverageFlightDuration();
					if (!Double.isNaN(missionTime)) {
						parameters.setMissionTimeSec(missionTime);
					} else {
						missionTime = store.getDefaultMissionTime();
						if (!Double.isNaN(missionTime)) {
							parameters.setMissionTimeSec(missionTime);
						}
					}
				}

				// Forced the latent probability if defined in tree
				String latentProbability = store
						.getInfo(BooleanStore.INFO_LATENT_PROBABILITY);
				// The tree's latent-probability text overrides the default type when, upper-cased,
				// it names a TypeProbability constant ("mcs" selects MCS); an unknown name is
				// ignored and leaves the current default.
				if ((latentProbability != null)
						&& (latentProbability.length() > 0)) {
					try {
						parameters.setDefaultTypeProbability(TypeProbability
								.valueOf(latentProbability.toUpperCase()));
					} catch (IllegalArgumentException e) {
					}
				}
				// Falls back to MCS only when neither the loaded parameters nor the steps above
				// set a type.
				if (parameters.getTypeProbability() == null) {
					parameters.setTypeProbability(TypeProbability.MCS);
				}

			}
			parameters.setReferenceCompute(false, false);
			parameters.setReferenceIgnore(false, false);

			_LOG
					.finer("Tracing : "
							+ LOG_NAME
							+ ".createSession - Display parameters dialog - started");
			parameters.setEngineBDDConfig(engineBDDCfg);
			// A false result from the dialog ends the session as a cancellation, and the temporary
			// files are deleted.
			if (!parameters.displayDialog(store, launcher)) {
				return;
			}

			_LOG
					.finer("Tracing : "
							+ LOG_NAME
							+ ".createSession - Display parameters dialog - finalized");

			boolean bLaunchCompute = true; // By default, compute

			// Compare with previous compute
			if (iparameters != null) {
				// When present and exactly "true", the CRC.Xml.equals parameter tells isCompatible
				// that the tree XML matches the one used before; a missing value counts as
				// different.
				boolean bSameCRCXml = false;
				// Test CRC between all CRC
				String keyCRCXmlEquals = idatum.getParameters().get(
						"CRC.Xml.equals");
				if (keyCRCXmlEquals != null) {
					bSameCRCXml = keyCRCXmlEquals.equals("true");
				}
				// A compatible previous compute means its results can be displayed as they are;
				// the log marks this R, versus C when a compute would be required.
				if (iparameters.isCompatible(parameters, bSameCRCXml)) {
					bLaunchCompute = false;
				}

				if (_LOG.isLoggable(Level.FINER)) {
					_LOG.finer(LOG_NAME + ".Action: Db["
							+ iparameters.getShortAbstract() + "] User["
							+ parameters.getShortAbstract() + "] Crc["
							+ (bSameCRCXml ? '1' : '0') + "] => "
							+ (bLaunchCompute ? 'C' : 'R'));
				}
			} else if (_LOG.isLoggable(Level.FINER)) {
				_LOG.finer(LOG_NAME + ".Action: Db[null]"
						+ " User[" + parameters.getShortAbstract() + "]"
						+ " Crc[?]"
						+ " => C");
			}
			// This plugin never starts a compute itself: needing one is reported to the user as an
			// error.
			if (bLaunchCompute) {
				// No compatible MCS compute available
				JOptionCecilia
						.showMessageDialog(launcher.getWindow(), ResCompute
								.getString("PLUG_CMD_MEL2_ERROR2"),
								getInfo("plugin.name"),
								JOptionPane.ERROR_MESSAGE);
			} else {
				// Get compute datum
				InfoDatum iDatumMCS = recupInfoDatumMCS(idatum, launcher);
				if (iDatumMCS != null) {
					// The MEL results wrap the store loaded above and are flagged simplified
					// before being displayed with the MCS datum.
					BooleanMEL results = new BooleanMEL(store);
					results.setSimplified(true);
					ComputeMELSimple compute = new ComputeMELSimple(parameters,
							results);
					// Not with task manager, must defined the files
					compute.defineFiles(dagFile, xmlFile);
					// Display the results
					compute.launchDisplay(iDatumMCS, launcher, true, pathTree
							.toString());
				} else {
					_LOG.log(Level.WARNING, "Error during load real MCS of "
							+ pathTree.toString());
				}
			}

			// Reached even when the compute was refused or the MCS datum was not found, so those
			// paths keep the temporary files.
			bSuccess = true;
		} finally {
			// If error, remove the temporary files
			if (!bSuccess) {
				// Each file is deleted now unless the cecilia.ft.compute.KeepFile system property
				// is true; if it is kept or deletion fails, it is scheduled for deletion at JVM
				// exit instead.
				if (dagFile.exists()) {
					if (!Boolean.getBoolean("cecilia.ft.compute.KeepFile")
							&& dagFile.delete()) {
					} else {
						dagFile.deleteOnExit();
					}
				}
				if (xmlFile.exists()) {
					if (!Boolean.getBoolean("cecilia.ft.compute.KeepFile")
							&& xmlFile.delete()) {
					} else {
						xmlFile.deleteOnExit();
					}
				}
			}
			_LOG.finer("Exiting : " + LOG_NAME + ".createSession");
		}
	}

	private InfoDatum recupInfoDatumMCS(InfoDatum iDatumAbstract,
			Plugable launcher) {
		String config = iDatumAbstract.getParameters().get(
				"Config");
		// The full MCS result is looked up under the datum key plus '@' and the Config value of
		// the abstract; a null Config still produces a key, ending in "null".
		String key = "Tree.Compute." + KEY_DATUM + '@' + config;
		return launcher.getDatum(key);
	}
}
