/*
 * Main minimal-cut-set action. On first use it registers default display and export preferences.
 * `createSession` loads the XML tree into a `BooleanStore` through a task and builds a
 * `ParamComputeMCS` from either previously saved parameters ("result.abstract") or store
 * information. It then shows the parameter dialog and either launches a new BDD computation
 * through `ComputeMCS.launchCompute` or redisplays an earlier result through `launchDisplay`. The
 * temporary DAG and XML files are deleted only when the session stops before it reaches success.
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
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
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

public class PluginCmdMCS extends AbstractPluginModel implements PluginMAction {

  private static Logger _LOG = Logger.getLogger(PluginCmdMCS.class.getPackage().getName());
  private static final String LOG_NAME = PluginCmdMCS.class.getSimpleName();

  /**
   * Shared with `PluginCmdDebug`; datum keys are formed as "Tree.Compute." plus this value plus a
   * suffix such as ".Abstract" or "@" and a config name.
   */
  protected static final String KEY_DATUM = ComputeType.MCS.toString();

  @Override
  public PlugPanel displayOption(Plugable launcher) {
    return null;
  }

  @Override
  public void refreshOptions(Plugable launcher) {
  }

  @Override
  public boolean withParameters() {
    return false;
  }

  @Override
  public Object getDefaultParameters(PluginManager plugable) {
    return null;
  }

  @Override
  public Object changeParameters(PluginManager parent, Object parameters) {
    return null;
  }

  @Override
  public IOParameters getIOParameters() {
    return null;
  }

  @Override
  public boolean withOption(Plugable plugable) {
    // Registers each default preference only when it is absent, so later calls keep the existing
    // preferences; the false result means no option panel.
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

  @Override
  public String getInfo(String key) {
    if (key.equals("plugin.name")) {
      return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
    }
    else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_NOMINAL_DESC");
    }
    else if (key.equals("type")) {
      return "PluginAction";
    }
    else if (key.equals("plugin.shortcut")) {
      return "ctrl alt C";
    }
    // Any unrecognised key returns the localized error word, not null.
    return ResMsgVoc.getString("VOC_ERROR");
  }

  @Override
  public Icon getIcon(String key) {
    if (key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_MCS");
    }
    return super.getIcon(key);
  }

  @Override
  public void createSession(Plugable launcher, Object sessionParams) {
    _LOG.finer("Entering : " + LOG_NAME + ".createSession");

    // recherche du plugin de configuration du moteur de calcul
    PluginModel pluginEngine = launcher.getPlugin(PluginCmdEngine.class.getName());
    // The engine configuration must be the `PluginCmdEngine` plugin and must implement
    // `EngineBDDConfig`; otherwise nothing is computed.
    if (pluginEngine == null || !(pluginEngine instanceof EngineBDDConfig)) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No EngineBDDConfig");
      return;
    }
    EngineBDDConfig engineBDDCfg = (EngineBDDConfig) pluginEngine;

    // The ".Abstract" datum carries the input files, the error text and the flags ("FullData",
    // "CRC.Xml.equals", "Config") read below.
    InfoDatum idatum = launcher.getDatum("Tree.Compute." + KEY_DATUM + ".Abstract");
    if (idatum == null) {
      return;
    }

    String msgError = idatum.getParameters().get("tree.error");
    if (msgError != null && !msgError.isEmpty()) {
      JOptionCecilia.showMessageDialog(launcher.getWindow(), msgError, getInfo("plugin.name"), 0);
      return;
    }
    _LOG.finer("Tracing : " + LOG_NAME + ".createSession - getDatum");

    File dagFile = idatum.getInputFiles().get("ceciliabdd.file.dag");
    if (dagFile == null || !dagFile.exists() || dagFile.length() == 0) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.dag')");
      return;
    }

    File xmlFile = idatum.getInputFiles().get("ceciliabdd.file.xml");
    if (xmlFile == null || !xmlFile.exists() || xmlFile.length() == 0) {
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.res')");
      return;
    }

    // Set true only on the last line of the try block. Every early return inside it, including a
    // cancelled dialog, leaves it false and triggers deletion of the temporary files.
    boolean bSuccess = false;
    StringBuffer pathTree = new StringBuffer();
    try {
      BooleanStore store = new BooleanStore();
      ParamComputeMCS parameters = new ParamComputeMCS();
      BooleanResult results = new BooleanResult(store, parameters);
      EngineBDDMCS engineBDD = new EngineBDDMCS(engineBDDCfg);

      TaskContainerWithMsg task = new TaskContainerWithMsg(launcher, getInfo("plugin.name"));
      TaskItem bTask = new TaskIStoreLoad(task, store, xmlFile);

      bTask.run();
      // If the load task does not allow continuing, the session stops and the temporary files are
      // removed.
      if (!bTask.continueWhenFinnished()) {
        return;
      }
      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - TaskIStoreLoad.run");

      // Builds a display path. For project P, system S, tree T and version 2 it gives "P/S/T(2)",
      // and when the root is named R rather than T it gives "P/S/T(2) : R". This text is used in
      // the task title and passed to compute or display.
      pathTree.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/").append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/").append(store.getInfo(BooleanStore.INFO_TREE)).append("(")
          .append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
      if (!store.getInfo(BooleanStore.INFO_TREE).equals(store.getRoot().getName())) {
        pathTree.append(" : ").append(store.getRoot().getName());
      }
      task.setTitle(ResCompute.getString("PLUG_CMD_NOMINAL_HEADER") + pathTree.toString() + " ");

      try {
        // Any `Throwable` while preparing the compute type stops the session, so the finally block
        // still cleans up.
        engineBDD.defineComputeType(store);
      }
      catch (Throwable e) {
        _LOG.log(Level.SEVERE, "Exception during initialise compute", e);
        return;
      }

      ParamComputeMCS iparameters = null;
      // Previously saved parameters are copied over the defaults. A read error sets them back to
      // null, which is treated the same as having no earlier result.
      File paramFile = idatum.getInputFiles().get("result.abstract");
      if ((paramFile != null) && paramFile.exists() && (paramFile.length() != 0)) {
        iparameters = new ParamComputeMCS();
        try {
          iparameters.loadFromXML(new FileInputStream(paramFile));
        }
        catch (IOException e) {
          _LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
          iparameters = null;
        }
        if (iparameters != null) {
          parameters.copy(iparameters);
        }
      }
      else if (launcher.getAppl().isReader()) {
        JOptionCecilia.showMessageDialog(launcher.getWindow(), ResCompute.getString("READER_ERR_DATA"), getInfo("plugin.name"), 0);
        return;
      }

      // When any leaf lacks a probability, only the default type NONE is set, and the mission
      // time, latent type, big-tree flag and criticity are not derived.
      if (store.oneOrMoreLeavesWithoutProbability()) {
        parameters.setDefaultTypeProbability(TypeProbability.NONE);
      }
      else {
        if (iparameters == null) {
          // les parametres ne sont pas memorises du dernier calcul => on utilise la mission depuis le fichier
          double missionTime = store.getAverageFlightDuration();
          if (!Double.isNaN(missionTime)) {
            parameters.setMissionTimeSec(missionTime);
          }
          else {
            // sinon la donnée de la configuration est utilisée
            missionTime = store.getDefaultMissionTime();
            if (!Double.isNaN(missionTime)) {
              parameters.setMissionTimeSec(missionTime);
            }
          }
        }

        // la donnée de la configuration pour déterminer la proba à utiliser par défault.
        String latentProbability = store.getInfo(BooleanStore.INFO_LATENT_PROBABILITY);
        // The value is upper-cased before the enum lookup, so "bdd" selects BDD; an unknown name
        // is ignored.
        if (latentProbability != null && latentProbability.length() > 0) {
          try {
            parameters.setDefaultTypeProbability(TypeProbability.valueOf(latentProbability.toUpperCase()));
          }
          catch (IllegalArgumentException e) {
          }
        }
        // Falls back to BDD when neither saved parameters nor the store chose a probability type.
        if (parameters.getTypeProbability() == null) {
          parameters.setTypeProbability(TypeProbability.BDD);
        }

        String bigTree = store.getInfo(BooleanStore.INFO_BIGTREE);
        // Only the exact string "true" turns on big-tree mode.
        parameters.setBigTree((bigTree != null) && bigTree.equals("true"));
        String criticity = store.getInfo(BooleanStore.INFO_CRITICITY);
        if (criticity != null) {
          parameters.setCriticity(criticity);
        }
        else {
          parameters.setCriticity("");
        }
      }

      String readOnly = store.getInfo(BooleanStore.INFO_READONLY);
      String fullData = idatum.getParameters().get("FullData");
      // An absent "FullData" parameter counts as true.
      boolean bFullData = (fullData == null) || fullData.equals("true");

      // Three cases set the reference flags. A read-only store never computes a reference. A
      // writable store with saved parameters keeps the earlier reference. A writable store without
      // saved parameters computes one and ignores the previous reference.
      if ((readOnly != null) && (readOnly.equals("true"))) {
        parameters.setReferenceCompute(false, false);
        parameters.setReferenceIgnore((!bFullData || (iparameters == null)), bFullData);
      }
      else {
        if (iparameters != null) {
          parameters.setReferenceCompute(false, true);
          parameters.setReferenceIgnore(!bFullData, bFullData);
        }
        else {
          parameters.setReferenceCompute(true, true);
          parameters.setReferenceIgnore(true, false);
        }
      }

      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - started");
      // The engine configuration is attached before the dialog is shown.
      parameters.setEngineBDDConfig(engineBDDCfg);
      if (!parameters.displayDialog(store, launcher)) {
        return;
      }
      // Both post-treatments are switched off after the dialog, overriding anything chosen in it.
      parameters.setPostTreatmentDormant(false);
      parameters.setPostTreatmentAtRisk(false);
      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - finalized");

      boolean bLaunchCompute = true;
      boolean bComputeProbability = true;
      // A previous result is reused only when saved parameters exist, the previous reference is
      // not ignored and they are compatible with the new ones. Probabilities are recomputed unless
      // the XML CRC matches and the parameters are equal. The trace codes are C for compute, P for
      // probabilities only and D for display only.
      if ((iparameters != null) && !parameters.isPreviousReferenceComputeIgnore()) {
        boolean bSameCRCXml = false;
        String keyCRCXmlEquals = idatum.getParameters().get("CRC.Xml.equals");
        if (keyCRCXmlEquals != null) {
          bSameCRCXml = keyCRCXmlEquals.equals("true");
        }
        if (iparameters.isCompatible(parameters, bSameCRCXml)) {
          bLaunchCompute = false;
          if (bSameCRCXml && iparameters.equals(parameters)) {
            bComputeProbability = false;
          }
        }
        if (_LOG.isLoggable(Level.FINER)) {
          _LOG.finer(LOG_NAME + ".Action: Db[" + iparameters.getShortAbstract() + "] User[" + parameters.getShortAbstract() + "] Crc[" + (bSameCRCXml ? "1" : "0") + "] => "
              + (bLaunchCompute ? "C" : bComputeProbability ? "P" : "D"));
        }
      }
      else if (_LOG.isLoggable(Level.FINER)) {
        _LOG.finer(LOG_NAME + ".Action: Db[null] User[" + parameters.getShortAbstract() + "] Crc[?] => C");
      }

      if (bLaunchCompute) {
        // Calcul doit etre effectue.
        if (launcher.getAppl().isReader()) {
          JOptionCecilia.showMessageDialog(launcher.getWindow(), ResCompute.getString("READER_ERR_DATA"), getInfo("plugin.name"), 0);
          return;
        }

        try {
          // A rejected memory request is shown to the user as its exception message and stops the
          // session.
          engineBDD.setRequestMemorySpace(parameters.getMemory());
        }
        catch (Exception e) {
          JOptionCecilia.showMessageDialog(launcher.getWindow(), e.getMessage(), getInfo("plugin.name"), 0);
          return;
        }

        // 2) Calcul
        ComputeMCS compute = new ComputeMCS(parameters, results);
        compute.defineFiles(dagFile, xmlFile);
        compute.launchCompute(idatum, launcher, engineBDD, pathTree.toString());
      }
      else {
        // Resultat precedent est recuperer
        ComputeMCS compute = new ComputeMCS(parameters, results);
        InfoDatum iDatumMCS = recupInfoDatumMCS(idatum, launcher);
        // If the stored MCS datum cannot be found, only a warning is logged, and the session still
        // counts as a success, so the temporary files are kept.
        if (iDatumMCS != null) {
          compute.defineFiles(dagFile, xmlFile);
          compute.launchDisplay(iDatumMCS, launcher, bComputeProbability, pathTree.toString());
        }
        else {
          _LOG.log(Level.WARNING, "Error during load real MCS of " + pathTree.toString());
        }
      }
      bSuccess = true;
    }
    finally {
      if (!bSuccess) {
        // Supprime les fichiers temporaires
        if (dagFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !dagFile.delete())) {
          dagFile.deleteOnExit();
        }
        if (xmlFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !xmlFile.delete())) {
          xmlFile.deleteOnExit();
        }
      }
      _LOG.finer("Exiting : " + LOG_NAME + ".createSession");
    }
  }

  private InfoDatum recupInfoDatumMCS(InfoDatum iDatumAbstract, Plugable launcher) {
    String config = iDatumAbstract.getParameters().get("Config");
    String key = "Tree.Compute." + KEY_DATUM + "@" + config;
    return launcher.getDatum(key);
  }

}
