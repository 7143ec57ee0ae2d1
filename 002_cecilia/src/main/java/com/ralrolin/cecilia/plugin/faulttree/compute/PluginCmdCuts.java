/*
 * Menu action that either runs a cut computation of type MCS on the current fault tree or
 * redisplays earlier results. createSession sends the launcher an XML request for a datum and
 * requires non-empty DAG and XML input files. It loads the XML into a BooleanStore, fills a
 * ParamComputeMCS from earlier results, store information and defaults, and shows the parameter
 * dialog. When earlier parameters exist and are compatible, ComputeMCS only displays the results,
 * recomputing probabilities unless the parameters are equal; otherwise it launches the engine. If
 * any step after the input files are found returns early or throws, the finally block deletes
 * those files or schedules their deletion at exit.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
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

public class PluginCmdCuts extends AbstractPluginModel {

  /**
   * Logger named after the package, shared with the other classes of this package.
   */
  private static Logger _LOG = Logger.getLogger(PluginCmdCuts.class.getPackage().getName());

  /**
   * Simple class name used as the source label in the log traces below.
   */
  private static final String LOG_NAME = PluginCmdCuts.class.getSimpleName();

  /**
   * String form of ComputeType.MCS, available to subclasses as a datum key.
   */
  protected static final String KEY_DATUM = ComputeType.MCS.toString();

  /**
   * Default constructor.
   * 
   */
  public PluginCmdCuts() {
    super();
  }


  /**
   * Check if an option panel is associated with this session.
   * 
   * @param plugable : requester
   * @return TRUE if a panel is displayable
   */
  @Override
  public boolean withOption(Plugable plugable) {
    return false;
  }

  /**
   * Deliver the option panel associated with this session.
   * 
   * @param plugable : requester
   * @return the option panel or null if not.
   */
  @Override
  public PlugPanel displayOption(Plugable plugable) {
    return null;
  }

  /**
   * Refresh this session
   * 
   * @param plugable : requester
   */
  @Override
  public void refreshOptions(Plugable plugable) {}

  /**
   * Say if this session have associated parameters.
   * 
   * @return FALSE, this plugin doesn't have associated parameters.
   */
  @Override
  public boolean withParameters() {
    return false;
  }

  /**
   * Deliver the default parameters.
   * 
   * @param plugable : requester
   * @return the default parameters or null if not.
   */
  @Override
  public Object getDefaultParameters(PluginManager plugable) {
    return null;
  }

  /**
   * Edit the parameters (add some PropertyChangeListener and edit it with a dialog).
   * 
   * @param plugable : requester
   * @return the parameters or the new parameter or null.
   */
  @Override
  public Object changeParameters(PluginManager plugable, Object parameters) {
    return null;
  }

  /**
   * Getting input/ouput parameters definition. {@inheritDoc}
   * 
   * @return null the default plugin doesn't have IOParameters.
   */
  @Override
  public IOParameters getIOParameters() {
    return null;
  }

  /**
   * Getting information about a plugin.
   * 
   * @param key : key used for specify the information 'plugin.name' or 'plugin.description' or
   *          'plugin.tooltip' or 'type' or 'plugin.shortcut'
   * @return String that represents the information
   */
  @Override
  public String getInfo(String key) {
    if (key.equals("plugin.name")) {
      return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
    }
    if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_NOMINAL_DESC");
    }
    if (key.equals("type")) {
      return "PluginAction";
    }
    if (key.equals("plugin.shortcut")) {
      return "ctrl alt C";
    }

    // Unknown keys return the vocabulary error text instead of a neutral default.
    return ResMsgVoc.getString("VOC_ERROR");
  }

  /**
   * @param key : key for defined the icon.
   * @return An icon.
   */
  @Override
  public Icon getIcon(String key) {
    if (key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_MCS");
    }

    return super.getIcon(key);
  }


  /**
   * Deliver a XML Datum.
   * 
   * @return A Xml Datum.
   */
  private String createXMLDatum() {
    // The request is built by hand with no escaping; that works only because every value written
    // here is a constant.
    StringBuffer out = new StringBuffer(512);

    out.append("<?xml version='1.0'?>\n");
    out.append("<").append("cecilia.datum").append(">\n");
    out.append("  <").append("tree");
    out.append(" ").append("path").append("=''");
    out.append(">\n");
    out.append("    <").append("compute");
    out.append(" ").append("type").append("='MCS'");
    out.append(">\n");

    out.append("    </").append("compute").append(">\n");
    out.append("  </").append("tree").append(">\n");
    out.append("</").append("cecilia.datum").append(">\n");

    return out.toString();
  }

  public void createSession(Plugable launcher, Object sessionParams) {
    _LOG.finer("Entering : " + LOG_NAME + ".createSession");

    PluginModel pluginEngine = launcher.getPlugin(PluginCmdEngine.class.getName());
    if ((pluginEngine != null) && (pluginEngine instanceof EngineBDDConfig engineBDDCfg)) {
      // Obtention des fichiers
      InfoDatum idatum = launcher.getDatum(createXMLDatum());
      if (idatum == null) {
        return;
      }

      // A non-empty "tree.error" parameter is shown to the user, and the session stops before any
      // file is used.
      String msgError = idatum.getParameters().get("tree.error");
      if ((msgError != null) && !msgError.isEmpty()) {
        JOptionCecilia.showMessageDialog(launcher.getWindow(), msgError, getInfo("plugin.name"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      _LOG.finer("Tracing : " + LOG_NAME + ".createSession - getDatum");

      File dagFile = idatum.getInputFiles().get("ceciliabdd.file.dag");
      // The DAG file must exist and be non-empty; otherwise the session ends with only a log
      // entry.
      if ((dagFile == null) || !dagFile.exists() || (dagFile.length() == 0)) {
        _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.dag')");
        return;
      }

      File xmlFile = idatum.getInputFiles().get("ceciliabdd.file.xml");
      // The XML file must meet the same condition as the DAG file.
      if ((xmlFile == null) || !xmlFile.exists() || (xmlFile.length() == 0)) {
        _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No inputFile('ceciliabdd.file.res')");
        return;
      }


      // Set to true only after the compute or the display has been launched; the finally block
      // reads it to decide whether to clean up.
      boolean bSuccess = false;
      StringBuffer pathTree = new StringBuffer();
      try {
        // Lecture du fichier xmlFile
        BooleanStore store = new BooleanStore();
        ParamComputeMCS parameters = new ParamComputeMCS();
        // results is built over the same store and parameters objects that the steps below fill,
        // and is then handed to ComputeMCS.
        BooleanResult results = new BooleanResult(store, parameters);

        EngineBDDMCS engineBDD = new EngineBDDMCS(engineBDDCfg);

        TaskContainerWithMsg task = new TaskContainerWithMsg(launcher, getInfo("plugin.name"));
        TaskItem bTask = new TaskIStoreLoad(task, store, xmlFile);
        // The load runs on the calling thread, so the store is filled when run returns.
        bTask.run();

        // A failed or refused load ends the session here, and the finally block then removes the
        // input files.
        if (!bTask.continueWhenFinnished()) {
          return;
        }
        _LOG.finer("Tracing : " + LOG_NAME + ".createSession - TaskIStoreLoad.run");

        // Builds the task title path; with project P, system S, tree T, version 2 and a root named
        // R, the result is "P/S/T(2) : R", and the root suffix is added only when the root name
        // differs from the tree name.
        pathTree.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
        pathTree.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
        pathTree.append(store.getInfo(BooleanStore.INFO_TREE));
        pathTree.append("(").append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
        if (!store.getInfo(BooleanStore.INFO_TREE).equals(store.getRoot().getName())) {
          pathTree.append(" : ").append(store.getRoot().getName());
        }

        task.setTitle(ResCompute.getString("PLUG_CMD_NOMINAL_HEADER") + pathTree.toString());

        // The engine's compute type is chosen from the loaded store before any parameters are set.
        engineBDD.defineComputeType(store);

        ParamComputeMCS iparameters = null;
        // Parameters from an earlier result are read from "result.abstract"; if reading fails, a
        // warning is logged and they are treated as absent, and if it succeeds they are copied in
        // as starting values.
        File paramFile = idatum.getInputFiles().get("result.abstract");
        if ((paramFile != null) && paramFile.exists() && (paramFile.length() != 0)) {
          iparameters = new ParamComputeMCS();
          try {
            iparameters.loadFromXML(new FileInputStream(paramFile));
          } catch (IOException e) {
            _LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
            iparameters = null;
          }
          if (iparameters != null) {
            parameters.copy(iparameters);
          }
        }

        // If any leaf has no probability, the default type becomes NONE, and the mission-time and
        // latent-probability steps are skipped.
        if (store.oneOrMoreLeavesWithoutProbability()) {
          parameters.setDefaultTypeProbability(TypeProbability.NONE);
        } else {
          // Recherche du temps de la mission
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

          // Configuration du calcul de proba latente
          String latentProbability = store.getInfo(BooleanStore.INFO_LATENT_PROBABILITY);
          // The stored text must be an exact TypeProbability constant name; any other value is
          // ignored and the current default is kept.
          if ((latentProbability != null) && (latentProbability.length() > 0)) {
            try {
              parameters.setDefaultTypeProbability(TypeProbability.valueOf(latentProbability));
            } catch (IllegalArgumentException e) {
              // Nothing thrown latent probability configuration broken continue the proccessing as parameter value
              // equal null.
            }
          }

          // BDD is used when nothing earlier set a probability type.
          if (parameters.getTypeProbability() == null) {
            parameters.setTypeProbability(TypeProbability.BDD);
          }
        }

        // Reference flags: a read-only store gives (false, false), earlier parameters give (false,
        // true), and otherwise (true, true).
        String readOnly = store.getInfo(BooleanStore.INFO_READONLY);
        if ((readOnly != null) && readOnly.equals("true")) {
          parameters.setReferenceCompute(false, false);
        } else if (iparameters != null) {
          parameters.setReferenceCompute(false, true);
        } else {
          parameters.setReferenceCompute(true, true);
        }

        parameters.setReferenceIgnore(false, true);

        _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - started");
        // A cancelled dialog ends the session, and the finally block then cleans up the input
        // files.
        if (!parameters.displayDialog(store, launcher)) {
          return;
        }
        _LOG.finer("Tracing : " + LOG_NAME + ".createSession - Display parameters dialog - finalized");

        boolean bLaunchCompute = true;
        boolean bComputeProbability = true;

        if (iparameters != null) {
          boolean bSameCRCXml = false;
          // Only the exact string "true" counts as an unchanged XML checksum; a missing or other
          // value counts as changed.
          String keyCRCXmlEquals = idatum.getParameters().get("CRC.Xml.equals");
          if (keyCRCXmlEquals != null) {
            bSameCRCXml = keyCRCXmlEquals.equals("true");
          }

          // Compatible earlier parameters avoid a new engine run; if they are also equal, the
          // probabilities are not recomputed either, so compatible but different parameters lead
          // to a display with recomputed probabilities.
          if (iparameters.isCompatible(parameters, bSameCRCXml)) {
            bLaunchCompute = false;

            if (iparameters.equals(parameters)) {
              bComputeProbability = false;
            }
          }
        }

        // Both branches hand the same input files to ComputeMCS and leave them in place after
        // success; they differ only in whether the engine runs.
        if (bLaunchCompute) {
          ComputeMCS compute = new ComputeMCS(parameters, results);
          compute.defineFiles(dagFile, xmlFile);
          compute.launchCompute(idatum, launcher, engineBDD, pathTree.toString());
        } else { /* Pas de recalcul */
          ComputeMCS compute = new ComputeMCS(parameters, results);
          compute.defineFiles(dagFile, xmlFile);
          compute.launchDisplay(idatum, launcher, bComputeProbability, pathTree.toString());
        }

        bSuccess = true;
      } finally {
        // On failure, the files are deleted now, or at JVM exit if the system property
        // cecilia.ft.compute.KeepFile is true or if the delete fails; any exception still
        // propagates after this block.
        if (!bSuccess) {
          if (dagFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !dagFile.delete())) {
            dagFile.deleteOnExit();
          }
          if (xmlFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !xmlFile.delete())) {
            xmlFile.deleteOnExit();
          }
        }

        _LOG.finer("Exiting : " + LOG_NAME + ".createSession");
      }

    } else {
      // Without an EngineBDDConfig nothing is requested from the launcher; only this log entry
      // records it.
      _LOG.logp(Level.SEVERE, LOG_NAME, "createSession", "No EngineBDDConfig");
    }
  }

}
