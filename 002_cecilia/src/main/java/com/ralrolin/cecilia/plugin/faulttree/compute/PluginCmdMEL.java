/*
 * Runs or redisplays a minimal-cut-set style MEL computation on a fault tree, launched as a plugin
 * action. createSession finds the BDD engine configuration plugin and the MEL compute datum, and
 * checks the DAG and XML input files. It loads the XML into a BooleanStore through a task and
 * builds a tree path title. It then merges any previous parameters, seeds defaults from the store
 * and shows the parameters dialog. Finally it either launches a compute, possibly reusing results
 * of the matching MCS compute, or redisplays stored results when parameters and XML checksum are
 * unchanged. withOption registers the MCS display and print preferences that are missing.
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
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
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

/** Add Command calculation MEL */
public class PluginCmdMEL extends AbstractPluginModel implements PluginMAction {

  /**
   * One logger is shared by the whole package, since it is named after the package rather than
   * this class.
   */
  private static Logger _LOG = Logger.getLogger(PluginCmdMEL.class.getPackage().getName());

  private final static String LOG_NAME = PluginCmdMEL.class.getSimpleName();

  /** Key used for descriptor of datum */
  protected final static String KEY_DATUM = ComputeType.MEL.toString();

  /** Display panel options */
  @Override
  public PlugPanel displayOption(Plugable launcher) {
    return null;
  }
  /** refresh options panel */
  @Override
  public void refreshOptions(Plugable launcher) {}

  /* Methods of PluginModel */

  /** Does this plugin have parameters to make a creation of session */
  @Override
  public boolean withParameters() {
    return false;
  }

  /** Gets the default parameters for this plugin when the plugin is launched */
  @Override
  public Object getDefaultParameters(PluginManager plugable) {
    return null;
  }

  /** makes a change of parameters for that plugin */
  @Override
  public Object changeParameters(PluginManager parent, Object parameters) {
    return null;
  }

  /** Returns the input and output definition files of the current plugin. */
  @Override
  public IOParameters getIOParameters() {
    return null;
  }

  /** Registers the MCS preferences if missing; no dedicated button in the user interface */
  @Override
  public boolean withOption(Plugable plugable) {
    // With a null launcher nothing is registered. Each preference object is only created when its
    // key is absent, so preferences already stored are kept.
    if (plugable != null) {
      // Add preference key
      if (plugable.getPreferencies(DisplayDefaultMCS.PREF_KEY) == null) {
        // Add preference key of Display MCS
        plugable.putPreferencies(new DisplayDefaultMCS());
      }
      if (plugable.getPreferencies(PrintExportMCS.PREF_KEY) == null) {
        // Add preference key of Print MCS
        plugable.putPreferencies(new PrintExportMCS());
      }
    }
    return false;
  }

  /** Information on the plugin */
  @Override
  public String getInfo(String key) {
    // equals is called on the key, so a null key throws NullPointerException. Any unknown key
    // yields the localized error word rather than null.
    if (key.equals("plugin.name")) {
      return ResCompute.getString("PLUG_CMD_MEL_NAME");
    } else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_MEL_DESC");
    } else if (key.equals("type")) {
      return "PluginAction";
    } else if (key.equals("plugin.shortcut")) {
      return "ctrl alt M";
    }
    return ResMsgVoc.getString("VOC_ERROR");
  }

  @Override
  public Icon getIcon(String key) {
    // Only "plugin.default" gets the MEL icon; every other key falls back to the superclass.
    if (key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_MEL");
    } else {
      return super.getIcon(key);
    }
  }

  /** Create a session based on the parameters entered elsewhere. */
  @Override
  public void createSession(Plugable launcher, Object sessionParams) {
    _LOG.finer("Entering : " + LOG_NAME + ".createSession");
    // The engine plugin is looked up by PluginCmdEngine's class name but must also implement
    // EngineBDDConfig, because that configuration is handed to both the engine and the parameters
    // dialog.
    PluginModel pluginEngine = launcher.getPlugin(PluginCmdEngine.class.getName());
    if (pluginEngine == null || !(pluginEngine instanceof EngineBDDConfig)) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No EngineBDDConfig");
      return;
    }
    EngineBDDConfig engineBDDCfg = (EngineBDDConfig) pluginEngine;
    // The datum key is "Tree.Compute." followed by KEY_DATUM; without that datum there is nothing
    // to compute and the method returns silently.
    InfoDatum idatum = launcher.getDatum("Tree.Compute." + KEY_DATUM);
    if (idatum == null) {
      return;
    }
    String msgError = idatum.getParameters().get("tree.error");
    // A non-empty "tree.error" parameter reports a failure while the datum was prepared; it is
    // shown to the user and nothing is computed.
    if (msgError != null && !msgError.isEmpty()) {
      JOptionCecilia.showMessageDialog(
          launcher.getWindow(), msgError, getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    _LOG.finer("Tracing : " + LOG_NAME + ".createSession - getDatum");

    File dagFile = idatum.getInputFiles().get("ceciliabdd.file.dag");
    // Both input files must exist and be non-empty. These returns come before the try block, so
    // the cleanup in finally does not delete the files here.
    if (dagFile == null || !dagFile.exists() || dagFile.length() == 0) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.dag')");
      return;
    }
    File xmlFile = idatum.getInputFiles().get("ceciliabdd.file.xml");
    if (xmlFile == null || !xmlFile.exists() || xmlFile.length() == 0) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.res')");
      return;
    }
    // bSuccess only becomes true after a compute or display has been launched. Every return inside
    // the try leaves it false, so the finally block removes the input files, including when the
    // user cancels the dialog.
    boolean bSuccess = false;
    StringBuffer pathTree = new StringBuffer();
    try {
      BooleanStore store = new BooleanStore();
      ParamComputeMEL parameters = new ParamComputeMEL();

      // MEL
      BooleanMEL results = new BooleanMEL(store);

      // Engine
      EngineBDDMEL engineBDD = new EngineBDDMEL(engineBDDCfg);
      // Load the boolean store
      TaskContainerWithMsg task = new TaskContainerWithMsg(launcher, getInfo("plugin.name"));
      // Load the store
      TaskItem bTask = new TaskIStoreLoad(task, store, xmlFile);
      bTask.run();
      // The load task runs synchronously; when it reports it should not continue, the store is
      // unusable and the session stops.
      if (!bTask.continueWhenFinnished()) {
        return;
      }
      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - TaskIStoreLoad.run");
      // Builds "project/system/tree(version)", for example "P/S/T(2)"; when the root node is named
      // "R" instead of "T", " : R" is appended, giving "P/S/T(2) : R".
      pathTree.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
      pathTree.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
      pathTree.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
      pathTree.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
      if (!store.getInfo(BooleanStore.INFO_TREE).equals(store.getRoot().getName())) {
        pathTree.append(" : ").append(store.getRoot().getName());
      }
      task.setTitle(ResCompute.getString("PLUG_CMD_MEL_HEADER") + pathTree.toString());
      // Initialize the compute
      try {
        engineBDD.defineComputeType(store);
      } catch (Throwable th) {
        _LOG.log(Level.SEVERE, "Exception during initialise compute", th);
        return;
      }
      // Previous parameters
      ParamComputeMEL iparameters = null;
      File paramFile = idatum.getInputFiles().get("result.parameters");
      // Previous parameters, when readable, are copied into the fresh ones so the dialog starts
      // from the last values. A read failure only logs a warning and the run proceeds as a first
      // compute.
      if (paramFile != null && paramFile.exists() && paramFile.length() != 0) {
        iparameters = new ParamComputeMEL();
        try {
          iparameters.loadFromXML(new FileInputStream(paramFile));
        } catch (IOException e) {
          _LOG.log(Level.WARNING, "Error during read 'result.parameters'", e);
          iparameters = null;
        }
        if (iparameters != null) {
          parameters.copy(iparameters);
        }
      } else if (launcher.getAppl().isReader()) {
        JOptionCecilia.showMessageDialog(
            launcher.getWindow(), ResCompute.getString("READER_ERR_DATA"), getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // If any leaf lacks a probability, type NONE is forced and the store's mission time and
      // latent probability are not applied.
      if (store.oneOrMoreLeavesWithoutProbability()) {
        parameters.setDefaultTypeProbability(TypeProbability.NONE);
      } else {
        // The store's mission time only seeds a first compute. Average flight duration is
        // preferred over the default mission time, and NaN means not available, leaving the
        // parameter's own value.
        if (iparameters == null) {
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
        String latentProbability = store.getInfo(BooleanStore.INFO_LATENT_PROBABILITY);
        // The stored name is upper-cased and matched against TypeProbability, so "bdd" becomes
        // BDD. An unknown name throws IllegalArgumentException, which is ignored and leaves the
        // current default.
        if (latentProbability != null && latentProbability.length() > 0) {
          try {
            parameters.setDefaultTypeProbability(TypeProbability.valueOf(latentProbability.toUpperCase()));
          } catch (IllegalArgumentException e) {
            // Bad value - ignore setting !!!
          }
        }
        // BDD is the fallback when neither previous parameters nor anything else set a probability
        // type.
        if (parameters.getTypeProbability() == null) {
          parameters.setTypeProbability(TypeProbability.BDD);
        }
      }
      // The flag pair depends on the store and history: read-only gives (false, false), previous
      // results give (false, true), and a first compute gives (true, true).
      String readOnly = store.getInfo(BooleanStore.INFO_READONLY);
      if (readOnly != null && readOnly.equals("true")) {
        parameters.setReferenceCompute(false, false);
      } else if (iparameters != null) {
        parameters.setReferenceCompute(false, true);
      } else {
        parameters.setReferenceCompute(true, true);
      }
      // Gives (true, false) on a first compute and (false, true) when previous parameters exist.
      parameters.setReferenceIgnore(iparameters == null, iparameters != null);
      // Display parameters dialog
      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - started");
      // The engine configuration is set before the dialog opens; a false result from the dialog
      // means the user cancelled.
      parameters.setEngineBDDConfig(engineBDDCfg);
      if (!parameters.displayDialog(store, launcher)) {
        return;
      }
      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - finalized");

      // Compare parameters
      boolean bLaunchCompute = true;
      // Redisplay is chosen only when previous parameters exist, the user kept them as reference,
      // the edited parameters equal them, and "CRC.Xml.equals" is "true". A missing key counts as
      // a changed XML.
      if (iparameters != null && !parameters.isPreviousReferenceComputeIgnore()) {
        boolean bSameCRCXml = false;
        String keyCRCXmlEquals =
            idatum.getParameters().get("CRC.Xml.equals");
        if (keyCRCXmlEquals != null) bSameCRCXml = keyCRCXmlEquals.equals("true");
        if (iparameters.equals(parameters) && bSameCRCXml) {
          bLaunchCompute = false;
        }
        // Log codes: Crc 1 or 0 for the checksum match, then C for compute or D for display.
        if (_LOG.isLoggable(Level.FINER)) {
          _LOG.finer(
              LOG_NAME
                  + ".Action : Db["
                  + iparameters.getShortAbstract()
                  + "]User["
                  + parameters.getShortAbstract()
                  + "]Crc["
                  + (bSameCRCXml ? "1" : "0")
                  + "] => "
                  + (bLaunchCompute ? "C" : "D"));
        }
      } else {
        if (_LOG.isLoggable(Level.FINER)) {
          _LOG.finer(LOG_NAME + ".Action : Db[null] User[" + parameters.getShortAbstract() + "]Crc[?] => C");
        }
      }
      if (bLaunchCompute) {
        // A reader cannot launch a compute
        if (launcher.getAppl().isReader()) {
          JOptionCecilia.showMessageDialog(
              launcher.getWindow(),
              ResCompute.getString("READER_ERR_DATA"),
              getInfo("plugin.name"),
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        if (parameters.isSimplifiedMode()) {
          // Mode simplified - used MCS to compute
          InfoDatum iDatumMCS = getMCSDatum(idatum, launcher);
          ParamComputeMCS iparametersMCS = (iDatumMCS != null) ? getMCSParameters(iDatumMCS) : null;
          if (iparametersMCS == null) {
            _LOG.log(Level.WARNING, "Error during load real MCS of " + pathTree.toString());
            JOptionCecilia.showMessageDialog(
                launcher.getWindow(),
                ResCompute.getString("PLUG_CMD_MEL2_ERROR1"),
                ResCompute.getString("PLUG_CMD_MEL2_NAME"),
                JOptionPane.ERROR_MESSAGE);
            return;
          }
          // The MEL order is one below the MCS order: MCS order 3 gives MEL order 2 with
          // pessimistic compute, while an MCS order of 0 or -1 gives an unlimited MEL order of -1.
          // The compute is launched on the MCS datum.
          int limitOrder = iparametersMCS.getLimitOrder();
          if (limitOrder > 0) {
            parameters.setLimitOrder(limitOrder - 1);
            parameters.setPessimistCompute(true);
          } else {
            parameters.setLimitOrder(-1);
          }
          ComputeMEL compute = new ComputeMEL(parameters, results);
          compute.defineFiles(dagFile, xmlFile);
          compute.launchCompute(iDatumMCS, launcher, engineBDD, pathTree.toString());
        } else {

          // No simplified Mode
          try {
            // The memory request is set before any compute; its exception message is shown to the
            // user as is.
            engineBDD.setRequestMemorySpace(parameters.getMemory());
          } catch (Exception e) {
            // Exeception during initialise
            JOptionCecilia.showMessageDialog(
                launcher.getWindow(), e.getMessage(), getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          ComputeMEL compute = null;
          // MCS results are reused only for a positive pessimistic order when the stored MCS is
          // unlimited (-1) or deep enough. For MEL order 2, MCS order 3 or -1 qualifies, but MCS
          // order 2 does not.
          if (parameters.getLimitOrder() > 0 && parameters.withPessimistCompute()) {
            // look if exist in last compute the MCS result of parameters.getLimitOrder()+1
            InfoDatum iDatumMCS = getMCSDatum(idatum, launcher);
            ParamComputeMCS iparametersMCS = (iDatumMCS != null) ? getMCSParameters(iDatumMCS) : null;
            if (iparametersMCS != null) {
              int orderCmd = parameters.getLimitOrder();
              if (iparametersMCS.getLimitOrder() == -1 || (iparametersMCS.getLimitOrder() >= orderCmd + 1)) {
                compute = new ComputeMEL(parameters, results);
                // The flag is set before launching so the run uses the MCS results rather than the
                // MEL datum.
                parameters.setUseMCSResult(true);
                compute.defineFiles(dagFile, xmlFile);
                compute.launchCompute(iDatumMCS, launcher, engineBDD, pathTree.toString());
              }
            }
          }
          // Without a usable MCS result, the compute runs from the MEL datum itself.
          if (compute == null) {
            compute = new ComputeMEL(parameters, results);
            compute.defineFiles(dagFile, xmlFile);
            compute.launchCompute(idatum, launcher, engineBDD, pathTree.toString());
          }

        }
      } else {
        // ReDisplay compute ....
        ComputeMEL compute = new ComputeMEL(parameters, results);
        compute.defineFiles(dagFile, xmlFile);
        // Stored results are redisplayed without running the engine.
        compute.launchDisplay(idatum, launcher, false, pathTree.toString());
      }
      bSuccess = true;
    } finally {
      // Delete the input files on failure
      if (!bSuccess) {
        if (dagFile.exists()) {
          // On failure each file is deleted at once, unless the system property
          // "cecilia.ft.compute.KeepFile" is true or the delete fails. In those cases it is only
          // scheduled for deletion when the JVM exits, so the property postpones deletion rather
          // than preventing it.
          if (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !dagFile.delete()) {
            dagFile.deleteOnExit();
          }
        }
        if (xmlFile.exists()) {
          if (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !xmlFile.delete()) {
            xmlFile.deleteOnExit();
          }
        }
      }
      _LOG.finer("Exiting : " + LOG_NAME + ".createSession");
    }
  }

  /** Gets the MCS compute corresponding to this MEL compute */
  private InfoDatum getMCSDatum(InfoDatum idatum, Plugable launcher) {
    // The key is "Tree.Compute.MCS@" plus the "Config" parameter of the MEL datum; a missing
    // Config is concatenated as "null".
    String config = idatum.getParameters().get("Config");
    String key = "Tree.Compute." + "MCS@" + config;
    return launcher.getDatum(key);
  }
  /** Gets the MCS parameters of idatum compute */
  private ParamComputeMCS getMCSParameters(InfoDatum iDatumMCS) {
    // Returns null when the abstract file is missing, empty or cannot be read, which callers treat
    // as no usable MCS result.
    File paramFile = iDatumMCS.getInputFiles().get("result.abstract");
    ParamComputeMCS iparametersMCS = null;
    if (paramFile != null && paramFile.exists() && paramFile.length() > 0) {
      iparametersMCS = new ParamComputeMCS();
      try {
        iparametersMCS.loadFromXML(new FileInputStream(paramFile));
        return iparametersMCS;
      } catch (IOException e) {
        _LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
      }
    }
    return null;
  }
}
