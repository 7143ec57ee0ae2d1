/*
 * Sets up a MEL computation whose simplified and approximate modes are fixed, so neither is saved
 * to or read from XML. Its panel hides the reference computation and offers no BDD or MCS
 * probability type.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

public class ParamComputeMELSimple extends ParamComputeMEL
{
	public ParamComputeMELSimple()
	{
		// Approximate mode starts on, since forcePessimistCompute keeps loadFromXML and the panel
		// from changing it.
		_pessimistCompute = true;
	}

	@Override
	protected boolean forceSimplifedMode() {
		return true;
	}
	
	@Override
	protected boolean forcePessimistCompute() {
		return true;
	}
	
	@Override
	protected String getTitle()
	{
		return ResCompute.getString("PLUG_CMD_MEL2_NAME");
	}
	
  public DlgPanelComputeStd createPanel(BooleanStore store, Plugable start)
  {
  	DlgPanelComputeStd panel = super.createPanel(store, start);
  	panel.setVisibleRefCompute(false);
  	return panel;
  }
  
  @Override
  public void copyToCtrl(DlgPanelComputeStd panel) {
  	super.copyToCtrl(panel);
  	// This runs after the base copy so the removal applies to the already configured panel, and
  	// then the controls are refreshed again.
  	panel.removeTypeProbability(TypeProbability.BDD, TypeProbability.MCS);
  	panel.updateCtrls();
  }
}
