package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.mbsa.abc.DlgTargetsABCTree;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.HeadlessException;
import java.awt.Window;

/** Dialogue de sélection des cibles de haut niveau pour Aralia. */
public class DlgTargetsAralia extends DlgTargetsABCTree {

  public DlgTargetsAralia(Window win) throws HeadlessException {
    super(win, ResAralia.getString("DLG_ARALIA_TITLE"));
  }

  @Override
  protected TargetsPanel createTargetPanel(TargetModel def, String title) {
    return new TargetsAraliaPanel(title, def);
  }

  @Override
  public boolean doModal(Plugable launcher) {
    enableDbOutput(false);// pas de sortie de base de donnée par Aralia
    // Relies on createTargetPanel having built a TargetsAraliaPanel; any other panel type would
    // make this cast fail.
    TargetsAraliaPanel tgtAraliaPanel = (TargetsAraliaPanel) _tgts;
    // Without Aralia options the dialog is not shown and counts as not confirmed.
    if (tgtAraliaPanel.getAraliaOptions() == null)
      return false;
    return super.doModal(launcher);
  }

}
