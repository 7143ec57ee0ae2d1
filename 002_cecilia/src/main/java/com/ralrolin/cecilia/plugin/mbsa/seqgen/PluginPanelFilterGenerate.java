/*
 * Filter panel variant that relabels the three filters with generation texts and gives every
 * filter an empty default. It adds an only-change checkbox on the row after them, which is stored
 * as "true" or "false" under optBase plus "#OnlyChange".
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;

public class PluginPanelFilterGenerate extends PluginPanelFilter {

  /**
   * Has no field initializer, so the value that init assigns during the superclass constructor is
   * kept.
   */
  JCheckBox _ctrlOnlyChange;

  // OPTIONS ______________________________

  protected static final String ONLY_CHANGE = "#OnlyChange";

  protected String getLabel(int key){
    switch( key) {
      case LBL_TITLE :   return ResSeqGen.getString("PLUG_CMD_FMEA_NAME");
      case LBL_TOOLTIP : return ResSeqGen.getString("DLG_GEN_FMEA_FILTER");
      case LBL_EVENT :   return ResSeqGen.getString("DLG_GEN_FMEA_FILTER_EVENT");
      case LBL_STATE :   return ResSeqGen.getString("DLG_GEN_FMEA_FILTER_STATE");
      case LBL_FLOW :    return ResSeqGen.getString("DLG_GEN_FMEA_FILTER_FLOW");
      // default value _____________________
      case DEF_EVENT :   return "";
      case DEF_STATE :   return "";
      case DEF_FLOW :    return "";
    }
    // Unlisted keys fall through to the parent, which returns its placeholder text.
    return super.getLabel( key);
  }

  protected int init() {
    // super.init returns 3, so the checkbox lands on row 3, and 4 is returned.
    int line = super.init();

    _ctrlOnlyChange = new JCheckBox( ResSeqGen.getString("DLG_GEN_FMEA_ONLY_CHANGE"));
    add( _ctrlOnlyChange, new GridBagConstraints(0, line++,2, 1, 100.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0,5,0,0), 0,0));

return line;
  }

  public boolean isChangeValue() {
    return _ctrlOnlyChange.isSelected();
  }

  public void prepare(Plugable plugContext, String optBase) {
    super.prepare( plugContext, optBase);
    // Passes true as the default for the only-change option.
    _ctrlOnlyChange.setSelected( PlugableUtility.getBoolOpt( plugContext, optBase + ONLY_CHANGE, true));
  }

  public void recup(Plugable plugContext, String optBase) {
    super.recup( plugContext, optBase);
    plugContext.setOption( optBase + ONLY_CHANGE, (isChangeValue()) ? "true" : "false");
  }
}
