/*
 * Extends the generic targets panel with ABC tree options: an algorithm combo, a
 * simplification-level combo and a post-process selector. copyToCtrl copies plugin options into
 * these controls and copyFromCtrl writes them back. doLoad and doSave store the same choices as an
 * "abc" XML element holding lowercase enum names. The three controls are created only in
 * createOptionsGenerate and createPostProcess, so those must run before the copy, load or save
 * methods, which would otherwise dereference null fields.
 */
package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.core.plugin.PanelSelectProcess;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class TargetsABCTreePanel extends TargetsPanel {
  private javax.swing.JComboBox<Algo> _ctrlAlgorithm;
  private javax.swing.JComboBox<Simplify> _ctrlSimplify;
  protected PanelSelectProcess _ctrlPostProcess;
  
  public TargetsABCTreePanel(String title, TargetModel def) {
    super(def, title);
  }
  
  
  /**
   * Stacks the generation options above the post-process selector in a single column; weighty 0
   * keeps both rows at their preferred height.
   */
  protected JPanel createOtherInfoPanel() {
    final JPanel result= new JPanel(new GridBagLayout());
    result.add(createOptionsGenerate(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                               GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                               new Insets(5, 5, 5, 5), 0, 0));
    result.add(createPostProcess(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                                                           new Insets(5, 5, 5, 5), 0, 0));
    return result;
  }
  
  
  public void copyToCtrl(Plugable plugable) {
    super.copyToCtrl(plugable);
    
    final String algo= plugable.getOption(PluginCmdABCTree.OPT_ALGO);
    if ( algo != null ) {
      // Matches the stored option against each item's constant name, scanning from the end. If
      // nothing matches, for example "GROUP" when the debug-only items were not added, the current
      // selection stays.
      int i= _ctrlAlgorithm.getItemCount()-1;
      for ( ; i >= 0; i-- ) {
        if ( algo.equals(_ctrlAlgorithm.getItemAt(i).getCode()) ) {
          _ctrlAlgorithm.setSelectedIndex(i);
          break;
        }
      }
    }
    
    // A missing option reads as 0. Index 0 is selected first so that an unknown level, such as 5,
    // ends on LVL0 instead of keeping an earlier choice.
    final int lvl= PlugableUtility.getIntOpt(plugable, PluginCmdABCTree.OPT_SIMPLIFY, 0);
    _ctrlSimplify.setSelectedIndex(0);
    for ( int i= _ctrlSimplify.getItemCount()-1; i >= 0; i-- ) {
      if ( lvl == _ctrlSimplify.getItemAt(i).getLvl() ) {
        _ctrlSimplify.setSelectedIndex(i);
        break;
      }
    }
    
    // The plugable and the filter are set before a process is selected by key.
    _ctrlPostProcess.setPlugable(plugable);
    _ctrlPostProcess.setFilter("TreeGen");
    final String set= plugable.getOption(PluginCmdABCTree.OPT_POST_PROCESS);
    // A null or empty key, which copyFromCtrl writes when nothing is selected, leaves the
    // selector's default.
    if ( set != null && set.length() > 0 ) {
      _ctrlPostProcess.setSelectProcessFromKey(set);
    }
  }
  
  
  public void copyFromCtrl(Plugable plugable) {
    super.copyFromCtrl(plugable);
    
    // Stores the constant name (for example "ITE"), not the localized label, so copyToCtrl can
    // match it back.
    plugable.setOption(PluginCmdABCTree.OPT_ALGO, ((Algo)_ctrlAlgorithm.getSelectedItem()).getCode());
    plugable.setOption(PluginCmdABCTree.OPT_SIMPLIFY, Integer.toString(((Simplify)_ctrlSimplify.getSelectedItem()).getLvl()));
    
    final PluginModel plugin= _ctrlPostProcess.getSelectProcess();
    // An empty string stands for "no post-process".
    plugable.setOption(PluginCmdABCTree.OPT_POST_PROCESS, ( plugin == null) ? "" : plugin.getInfo("plugin.key"));
  }
  
  public void processEraseFile(List<File> eraseFile, File file) {
    // The file is queued for erasure only when overwriteFile returns false.
    if ( ! overwriteFile() ) {
      eraseFile.add(file);
    }
  }
  
  protected JPanel createOptionsGenerate() {
    final JPanel result= new JPanel(new GridBagLayout());
    result.setBorder(BorderFactory.createTitledBorder(ResABC.getString(ResABC.PRV_CMD_ABCTREE_OPTIONS)));
    
    result.add(new JLabel(ResABC.getString(ResABC.PRV_CMD_ABCTREE_ALGO)), new GridBagConstraints(0, 0, 1, 1, 100, 100,
                                                                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                                                 new Insets(5, 5, 5, 5), 0, 0));
    
    _ctrlAlgorithm= new javax.swing.JComboBox<Algo>();
    // Boolean.getBoolean reads a system property, so GROUP and REACH are offered only when
    // cecilia.core.debug is "true".
    if ( Boolean.getBoolean("cecilia.core.debug") ) {
      _ctrlAlgorithm.addItem(Algo.GROUP);
      _ctrlAlgorithm.addItem(Algo.REACH);
    }
    _ctrlAlgorithm.addItem(Algo.SOP);
    _ctrlAlgorithm.addItem(Algo.ITE);
    _ctrlAlgorithm.setEditable(false);
    result.add(_ctrlAlgorithm, new GridBagConstraints(1, 0, 1, 1, 100, 100,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    // Defaults to the last item, ITE, whether or not the debug items are present.
    _ctrlAlgorithm.setSelectedIndex(_ctrlAlgorithm.getItemCount()-1);
    
    result.add(new JLabel(ResABC.getString(ResABC.PRV_CMD_ABCTREE_SIMPLIFY)), new GridBagConstraints(0, 1, 1, 1, 100, 100,
                                                                                                      GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                                                      new Insets(5, 5, 5, 5), 0, 0));
    
    _ctrlSimplify= new javax.swing.JComboBox<Simplify>();
    _ctrlSimplify.addItem(Simplify.LVL0);
    _ctrlSimplify.addItem(Simplify.LVL1);
    _ctrlSimplify.addItem(Simplify.LVL2);
    _ctrlSimplify.setEditable(false);
    result.add(_ctrlSimplify, new GridBagConstraints(1, 1, 1, 1, 100, 100,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    
    return result;
  }
  
  protected JComponent createPostProcess() {
    _ctrlPostProcess= new PanelSelectProcess(true);
    return _ctrlPostProcess;
  }
  
  private static final String XML_ELEM_ABC= "abc";
  private static final String XML_ATTR_ALGO= "algorithm";
  private static final String XML_ATTR_REWRITE= "rewrite";
  
  /**
   * Returns right after the base load if there is no abc element, so the controls and the
   * post-process selector keep their current values.
   */
  @Override protected void doLoad(Element root) throws IOException {
    super.doLoad(root);
    final Element abcNode= getElement(root, XML_ELEM_ABC);
    if ( abcNode == null ) return;
    
    String value= getAttrValue(abcNode, XML_ATTR_ALGO);
    if ( value != null && ! value.isEmpty() ) {
      Algo opt= null;
      try {
        // Saved names are lowercase, so "sop" becomes SOP; any other text becomes an IOException
        // naming the attribute.
        opt= Algo.valueOf(value.toUpperCase());
      } catch ( IllegalArgumentException e ) {
        throw new IOException("Bad value attribute abc@algorithm: "+value);
      }
      // Because the combo is not editable, a valid constant that is not in the list (GROUP without
      // debug) leaves the selection unchanged.
      _ctrlAlgorithm.setSelectedItem(opt);
    }
    
    value= getAttrValue(abcNode, XML_ATTR_REWRITE);
    if ( value != null && ! value.isEmpty() ) {
      Simplify opt= null;
      try {
        opt= Simplify.valueOf(value.toUpperCase());
      } catch ( IllegalArgumentException e ) {
        throw new IOException("Bad value attribute abc@rewrite: "+value);
      }
      _ctrlSimplify.setSelectedItem(opt);
    }
    
    // Reads its own data from the same root, not from the abc element.
    _ctrlPostProcess.doLoad(root);
  }
  
  /**
   * Writes, for example, algorithm "ite" and rewrite "lvl1" in the abc element; doLoad reverses
   * the lowercase conversion.
   */
  @Override protected void doSave(IndentWriter os) throws IOException {
    super.doSave(os);
    os.write("<");
    os.write(XML_ELEM_ABC);
    os.write(" ");
    os.writeAttrWithValue(XML_ATTR_ALGO, ((Algo)_ctrlAlgorithm.getSelectedItem()).name().toLowerCase());
    os.writeAttrWithValue(XML_ATTR_REWRITE, ((Simplify)_ctrlSimplify.getSelectedItem()).name().toLowerCase());
    os.write("/>\n");
    
    _ctrlPostProcess.doSave(os);
  }
  
  /**
   * toString gives the localized label that the combo displays. getCode uses Enum's default
   * toString, which is the constant name, and that name is the value stored in the plugin option.
   */
  enum Algo {
    GROUP(ResABC.PRV_CMD_ABCTREE_ALGO_GROUP),REACH(ResABC.PRV_CMD_ABCTREE_ALGO_REACH),
    SOP(ResABC.PRV_CMD_ABCTREE_ALGO_SOP),ITE(ResABC.PRV_CMD_ABCTREE_ALGO_ITE);
    
    String _key;
    Algo(String key) { _key= key; }
    public String toString() { return ResABC.getString(_key); }
    public String getCode() { return super.toString(); }
  }
  
  /**
   * Each constant carries the integer level stored in the simplify option (LVL0 to 0, LVL1 to 1,
   * LVL2 to 2) and a localized label for display.
   */
  enum Simplify {
    LVL0(ResABC.PRV_CMD_ABCTREE_SIMPLIFY_LVL0,0),
    LVL1(ResABC.PRV_CMD_ABCTREE_SIMPLIFY_LVL1,1),
    LVL2(ResABC.PRV_CMD_ABCTREE_SIMPLIFY_LVL2,2);
    
    String _key;
    int _lvl;
    Simplify(String key, int lvl) { _key= key; _lvl= lvl;}
    public String toString() { return ResABC.getString(_key); }
    public String getCode() { return super.toString(); }
    public int getLvl() { return _lvl; }
  }
  
}
