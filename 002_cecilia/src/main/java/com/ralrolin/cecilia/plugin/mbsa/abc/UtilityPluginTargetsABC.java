/*
 * Adapts the generic database targets utility to the ABC tree command. The title, output files and
 * post-process key come from the owning PluginCmdABCTree and its options. defineUserProperties
 * fills the a2b.* properties of a BanEntry, and each target is written as a target element in the
 * ban script. writeTargetToBanScript leaves the file attribute's quote open, and writeOtherInfo
 * must follow at once to close it and append param children.
 */
package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.UtilityPluginTargetsDB;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class UtilityPluginTargetsABC extends UtilityPluginTargetsDB {
  private final PluginCmdABCTree _plugin;
  private String _dbConflictOption;
  
  public UtilityPluginTargetsABC(PluginCmdABCTree owner, java.util.List<TargetModel> targetsABCTree, String dbConflictOption) {
    super(targetsABCTree);
    _plugin= owner;
    _dbConflictOption= dbConflictOption;
  }
  
  protected String getTitle() {
    return _plugin.getInfo("plugin.name");
  }
  
  protected File createFile(Plugable plugable, String base, String ext) {
    return _plugin.createFile(plugable, base, ext);
  }
  
  

  /**
   * If no executable is configured, falls back to "abc" in the plugin class's base directory.
   * Option defaults are algorithm "ITE" (stored as "ite"), simplify 0, format "aralia" and log
   * format "txt".
   */
  protected void defineUserProperties(Plugable plugable, BanEntry config) {
    final File exec= _plugin.getFileExecutable(plugable);
    if ( exec == null ) {
      config.setUserProperty("a2b.exec", FileUtility.getBasePath(_plugin.getClass())+File.separator+"abc");
    } else {
      config.setUserProperty("a2b.exec", exec.getAbsolutePath());
    }
    config.setUserProperty("a2b.algorithm", PlugableUtility.getStrOpt(plugable, PluginCmdABCTree.OPT_ALGO, "ITE").toLowerCase());
    config.setUserProperty("a2b.simplify", Integer.toString(PlugableUtility.getIntOpt(plugable, PluginCmdABCTree.OPT_SIMPLIFY, 0)));
    config.setUserProperty("a2b.format", PlugableUtility.getStrOpt(plugable, PluginCmdABCTree.OPT_FORMAT, "aralia"));
    config.setUserProperty("a2b.log.format", PlugableUtility.getStrOpt(plugable, PluginCmdABCTree.OPT_LOG_FORMAT, "txt"));
  }
  
  
  protected String getTargetFilePathToABC(TargetModel tgt) {
    return tgt.getFilePath();
  }
  
  /**
   * The target's file path comes from getTargetFilePathToABC, so subclasses can change it without
   * rewriting this element.
   */
  protected void writeTargetToBanScript(Plugable plugable, Writer os, TargetModel tgt, int cpt, int nbr) throws IOException {
    os.write("<target");
    os.write(" name=\""); os.write(XMLWriter.toXML(tgt.getVarTarget()));
    os.write("\" value=\""); os.write(XMLWriter.toXML(tgt.getValTarget()));
    os.write("\" file=\""); os.write(XMLWriter.toXML(getTargetFilePathToABC(tgt)));
    writeOtherInfo(plugable, os, tgt);
    os.write("</target>\n");
  }
  
  protected String getPostProcessKey(Plugable plugable) {
    return plugable.getOption(PluginCmdABCTree.OPT_POST_PROCESS);
  }
  
  protected String getDBConflictOption() {
    return _dbConflictOption;
  }
  
  /**
   * The ${ban.log.path} and %{a2b.log.format} placeholders are left for the script to resolve; the
   * second refers to the property set in defineUserProperties. Info is "false" unless the system
   * property cecilia.mbsa.plugin.abc.DBImportWithInfo is "true".
   */
  protected String withDestination() {
    final StringBuilder sb= new StringBuilder();
    sb.append("  <destination file='${ban.log.path}'>\n");
    sb.append("    <param name='Append' value='true'/>\n");
    sb.append("    <layout name='%{a2b.log.format}'>\n");
    sb.append("      <param name='Info' value='").append(Boolean.getBoolean("cecilia.mbsa.plugin.abc.DBImportWithInfo"));sb.append("'/>\n");
    sb.append("      <param name='Output' value='true'/>\n");
    sb.append("    </layout>\n");
    sb.append("  </destination>\n");
    return sb.toString();
  }
  
  
  private final void writeOtherInfo(final Plugable plugable, Writer os, TargetModel tgt) throws IOException {
    
    // All four conditions are decided before the tag is closed, so each param is written or
    // skipped independently.
    final boolean withCrit= (tgt instanceof ABCTargetModel) && (((ABCTargetModel) tgt).getCriticity() != null);
    final boolean withInitialConf = (plugable.getModel("altarica.file") instanceof IModel.DefaultModel) && (((IModel.DefaultModel) plugable.getModel("altarica.file")).getConfig() != null);
    final boolean withTarget = (tgt instanceof ABCTargetModel) && (((ABCTargetModel) tgt).getValTarget() != null);
    final DBInternalFrame frame;
    // A frame is used only when the application is a CeciliaAppl whose top window is a CeciliaGUI
    // and whose selected internal frame is a DBInternalFrame; otherwise reference path and date
    // are omitted.
    if ( (plugable.getAppl() instanceof CeciliaAppl) &&
         (((CeciliaAppl) plugable.getAppl()).getTopWindow() instanceof CeciliaGUI) ) {
      final CeciliaAppl cecAppl = (CeciliaAppl)plugable.getAppl();
      final CeciliaGUI cecGUI = cecAppl.getTopWindow();
      if ( cecGUI.getDesktop().getDesktop().getSelectedFrame() instanceof DBInternalFrame ) {
        frame = ((DBInternalFrame) cecGUI.getDesktop().getDesktop().getSelectedFrame());
      } else {
        frame = null;
      }
    } else {
      frame = null;
    }
    final boolean withFolder = (frame != null);
    
    // Ends the file attribute value and the start tag opened by writeTargetToBanScript.
    os.write("\">\n");
    
    // Formats one param line from a name and an already prepared value.
    final java.util.function.BiFunction<String,String,String> f = (x,y) -> {
      final StringBuilder sb = new StringBuilder();
      sb.append("  <param name=\"").append(x).append("\" value=\"").append(y).append("\"/>\n");
      return sb.toString();
    };
    
    if ( withCrit ) {
      os.write(f.apply("criticity", XMLWriter.toXML(((ABCTargetModel) tgt).getCriticity().getName())));
    }
    
    if ( withInitialConf ) {
      os.write(f.apply("initialConf", XMLWriter.toXML(((IModel.DefaultModel) plugable.getModel("altarica.file")).getConfig())));
    }
    
    if ( withTarget ) {
      final ABCTargetModel tgtAbc = (ABCTargetModel) tgt;
      final StringBuilder sb = new StringBuilder();
      // Yields, for example, "failed = true" for variable "failed" with value "true".
      sb.append(tgtAbc.getVarTarget()).append(" = ").append(tgtAbc.getValTarget());
      os.write(f.apply("target", XMLWriter.toXML(sb.toString())));
    }
    
    if ( withFolder ) {
      final String refPath = XMLWriter.toXML(frame.getDBFolder().getRefPath());
      os.write(f.apply("refPath", refPath));
      final java.util.Date generationDate = frame.getDBFolder().getDateModify();
      // The modification date is written as milliseconds since the epoch.
      os.write(f.apply("lastModifiedDateModel", String.valueOf(generationDate.getTime())));
    }
    
    // The user's login is written for every target, whatever the other conditions.
    final String userGeneration = plugable.getAppl().getDBUser().getLogin();
    os.write(f.apply("userGeneration", userGeneration));
    
  }
  
}
