/*
 * Runs a minimal-cut-set computation without the task and progress machinery, sending every result
 * and error to the log. `createSession` reads the datum prepared under the MCS key and checks its
 * error message and its DAG and XML input files. It then loads the XML into a `BooleanStore`, asks
 * the user for options and may assign leaf probability laws. Next it writes the engine script,
 * runs the engine and parses the result file back into a `BooleanResult`. The engine configuration
 * comes from the `PluginCmdEngine` plugin, which must implement `EngineBDDConfig`. Once the
 * error-message check has passed, the datum's input files are deleted on every exit path.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;

public class PluginCmdDebug extends AbstractPluginModel {
  
  private static Logger _LOG = Logger.getLogger(PluginCmdDebug.class.getPackage().getName());
    
  // =====================
  //  Configuration
  // =====================
  
  @Override
  public boolean withOption(Plugable plugable) {
    // Always false, so no option panel is offered; `displayOption` returns null to match.
    return false;
  }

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
  
  /**
   * Passed as the last argument of `generateComputeScript`, so the generated script receives no
   * extra nodes from this iterator.
   */
  private static class EmptyIterator implements Iterator<BooleanNode> {

    @Override
    public boolean hasNext() {
      return false;
    }

    @Override
    public BooleanNode next() {
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      throw new IllegalStateException();      
    }
    
  }
  
  /**
   * Holds no state, so one shared instance serves every call.
   */
  private static EmptyIterator EMPTY_ITERATOR = new EmptyIterator();

  @Override
  public String getInfo(String key) {
    // Calls `equals` on `key`, so a null key throws; any unrecognised key returns the literal
    // "Info". The name and description reuse the nominal MCS resource strings.
    if ( key.equals("plugin.name") ){
      return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
    }
    else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_NOMINAL_DESC");
    }
    else if ( key.equals("type")) {
      return "PluginAction";
    }
    else if (key.equals("plugin.shortcut")) {
      return "ctrl alt 1";
    }
    return "Info";
  }
  
  @Override
  public Icon getIcon(String key) {
    if ( key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_DEBUG");
    }
    return super.getIcon(key);
  }
  
  public void createSession(Plugable launcher, Object sessionParams) {    
    // Uses the key "Tree.Compute." plus `KEY_DATUM` with no suffix, whereas `PluginCmdMCS` reads
    // the ".Abstract" datum.
    InfoDatum idatum = launcher.getDatum("Tree.Compute."+PluginCmdMCS.KEY_DATUM); 
    if ( idatum == null ){
      return;
    }

    // A non-empty "tree.error" parameter is shown to the user and stops the session before the try
    // block, so the input files are not deleted on this path.
    String msgError = idatum.getParameters().get("tree.error");
    if (( msgError != null) && !msgError.isEmpty()) {
      JOptionCecilia.showMessageDialog(launcher.getWindow(), msgError, getInfo("plugin.name"), 0);
      return;
    }
    
    try {
     
      // A missing, absent or zero-length input file ends the session silently; the outer finally
      // still deletes the input files.
      File dagFile = idatum.getInputFiles().get("ceciliabdd.file.dag");
      if ( (dagFile == null) || !dagFile.exists() || (dagFile.length() == 0) ) {
        return;
      }  
      
      File xmlFile = idatum.getInputFiles().get("ceciliabdd.file.xml");
      if ( (xmlFile == null) || !xmlFile.exists() || (xmlFile.length() == 0) ) {
        return;
      }

      // recherche du plugin de configuration du moteur de calcul
      PluginModel pluginEngine = launcher.getPlugin(PluginCmdEngine.class.getName());
      // The `instanceof` test also rejects null, so execution continues only when the engine
      // plugin can be cast to `EngineBDDConfig`.
      if (( pluginEngine == null ) || !(pluginEngine instanceof EngineBDDConfig)) {
        _LOG.severe("No EngineBDDConfig");
        return ;
      }
      EngineBDDConfig engineBDDCfg = (EngineBDDConfig)pluginEngine;
  
      BooleanStore store = new BooleanStore();  
      FileInputStream xmlStream = null;
      // The stream is closed in the finally block and a failing close is ignored; a read error
      // prints its stack trace and stops the session.
      try {
        xmlStream = new FileInputStream(xmlFile);
        store.loadXML(xmlStream);
        _LOG.info(store.toString());
      }
      catch(IOException ioe) {
        ioe.printStackTrace();
        return ;
      }
      finally {
        if ( xmlStream != null ) {
          try {
            xmlStream.close();
          }
          catch (IOException e) {
          }
        }
      }
      BooleanNode root = store.getRoot();
      // Without a root (top) node there is nothing to compute, so the session stops.
      if ( root == null ) {
        _LOG.severe("Pas de variable sommet...");
        return; 
      }
  
      ParamComputeMCS optionsCompute = new ParamComputeMCS();
      // Returns when the options dialog does not confirm, for example when the user cancels it.
      if ( ! optionsCompute.displayDialog(store, launcher) ) {
        return;
      }
  
      EngineBDDMCS engineBDD = new EngineBDDMCS(engineBDDCfg);
      engineBDD.setInputFile(dagFile);
      // Commands appended here and by `generateComputeScript` below form the script that `execute`
      // runs later.
      Appendable cmds = engineBDD.getCmdsAppendable();
      
      // 2) Affectation des lois de probabilité (depend des specificite du moteur de calcul BDD !)
      final double missionTime = optionsCompute.getMissionTimeH();
      // A negative mission time skips probability assignment entirely, but the script is still
      // generated and run.
      if ( missionTime >= 0 ) {
          
        // A `LinkedHashSet` lists a node once even if it is reported for several problems, and
        // keeps the order of first report.
        final Set<BooleanNode> withErrorNodes = new LinkedHashSet<BooleanNode>();
        BooleanStore.ProbabilityControl probabilityCtrl = new BooleanStore.ProbabilityControl() {
          @Override public void appendMissingProbability(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendLesserPeriodicity(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendGreaterExposition(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendErrorProbability(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendAvgNoAttribute(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendAvgNoMatrix(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendAvgDefInspected(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendAvgNoInspected(BooleanNode node) { withErrorNodes.add(node); }
          @Override public void appendAvgBadParameter(BooleanNode node) { withErrorNodes.add(node); }
        };    
        store.computeLeavesProbability(missionTime, probabilityCtrl);
  
        // Average-risk preparation runs only when no leaf reported an error, and it reports into
        // the same set, so an error from either step stops the session before any laws are
        // written.
        if ( withErrorNodes.size() == 0 ){
          store.prepareComputeAverageRisk(optionsCompute.getTypeProbability(), missionTime, probabilityCtrl);  
        }
        if ( withErrorNodes.size() > 0 ){
          StringBuffer sb = new StringBuffer().append("\n-------------------------\nEvents with error : \n");
          for (BooleanNode leaf : withErrorNodes) {
            sb.append("  ").append(leaf.getName()).append("\n");
          }
          _LOG.severe(sb.toString());
          return;
        }    
        // A failure while writing the laws is only printed, and the computation continues without
        // them.
        try {
          StringBuilder laws = new StringBuilder(5096);
          store.writeProbabilities(laws);
          engineBDD.appendLawProbabilities(laws.toString());
        }
        catch( IOException e) {
          e.printStackTrace();
        }
      }
      
      //
      // Configuration to compute
      //
      EngineBDDConfig.EngineType engineType = engineBDDCfg.getEngineType(false);
      // The result path is built from the engine type name; for example, type Aralia4 gives
      // "e:\Aralia4.txt". The same absolute path goes into the script and is read back after
      // execution.
      File resFile = new File("e:\\"+engineType.toString()+".txt");
      
      try {
        // The third argument is true only for the Aralia4 engine type.
        optionsCompute.generateComputeScript(cmds,
                                             root,
                                             engineType==EngineBDDConfig.EngineType.Aralia4, 
                                             resFile.getAbsolutePath(),
                                             EMPTY_ITERATOR);
      }
      catch(IOException e) {
        e.printStackTrace();
      }
      
      StringBuffer userBuffer = new StringBuffer(1024);
      // Never cancels, and routes engine output and errors to the log. User messages are joined
      // with newlines, so "a" then "b" gives "a\nb", which is logged if the engine fails.
      EngineControl engineCtrl = new EngineControl() {
        @Override public boolean isCanceled() { return false; }
        @Override public void appendOut(String msg)    { _LOG.info(msg); }
        @Override public void appendErr(String msg)    { _LOG.severe(msg); }
        @Override public void appendUserMsg(String msg){
          if ( !userBuffer.isEmpty() ){
            userBuffer.append("\n");
          }
          userBuffer.append(msg);
        }
      };
      
      EngineBDDConfig.ResultType result = engineBDD.execute(engineCtrl);
      // Only `NoError` leads to parsing; any other result logs the collected user messages and
      // stops.
      if ( result == EngineBDDConfig.ResultType.NoError ) {
        _LOG.info("*Yes");
        BooleanResult boolResult = new BooleanResult(store, optionsCompute);
        Reader resReader = null;
        try {
          resReader = new BufferedReader(new FileReader(resFile));
          // The reading helper never cancels; if it reports that the parse was limited, its
          // warning is logged.
          MCSReaderHelper helper = new MCSReaderHelper() {
            public boolean isCanceled() {return false;}
          };
          boolResult.parse(root, resReader, helper);
          if ( helper.hasLimited() ){
            _LOG.warning(helper.getWarningMsg());
          }
        }        
        catch (IOException e) {
          e.printStackTrace();
          return;
        } finally {
          if ( resReader != null ){
            try {
              resReader.close();
            }
            catch (IOException e) { 
            }
          }
        }
        
        // Probabilities are computed from the parsed cut sets using the same mission time, even
        // when it was negative and no laws were assigned.
        boolResult.computeProbabilities(optionsCompute.getTypeProbability(), missionTime, engineCtrl);        
        _LOG.info(boolResult.getResultsString());
      }
      else {
        _LOG.severe("Erreur lors du calcul\n"+userBuffer.toString());
        return;
      }
    }
    finally {
      // Deletes every input file of the datum, not only the two checked above; a file that cannot
      // be deleted now is scheduled for deletion at JVM exit.
      for ( File file : idatum.getInputFiles().values()){
        if ( !file.delete() ){
          file.deleteOnExit();
        }
      }
    }
    
  }
  
}
