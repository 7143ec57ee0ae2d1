/*
 * Shows a computed minimal cut set result. If the cut set reduces to constant true or constant
 * false, the result's warning is added as a task error; otherwise an MCSPanel is built and added
 * to the plugable under the model's UID. Either way the compute is marked as ended, and the chain
 * continues.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborPreferenciesRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSPanel;

public class TaskIResultDisplayMCS extends TaskItem
{
  ComputeMCS  _compute;
  Plugable    _plugable;
  InfoDatum   _idatum;
    
  public TaskIResultDisplayMCS(TaskContainer taskContainer, ComputeMCS compute, Plugable plugable, InfoDatum idatum)
  {
    super(taskContainer);
    _compute    = compute;
    _plugable   = plugable;
    _idatum     = idatum;
    
  }
  
  public void run()
  {
    if ( _compute.getResults().getMCS().isAlwaysTrue() || _compute.getResults().getMCS().isAlwaysFalse())
    {
      addError(_compute.getResults().getWarning());
    } else
    {
      PlugPanel plugPanel = new MCSPanel(_compute, _plugable, _idatum, new ArborPreferenciesRenderer(_plugable));
      _plugable.addPanel(plugPanel, _idatum.getModel().getUID());
      
    }      
    // Runs on both branches, so the compute is marked finished even when no panel is shown.
    _compute.setEndOfAction(true);
  }
  
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_RESULT_DISPLAY");
  }
  
  public void requestStop()
  {
  }

  public boolean continueWhenFinnished()
  {
    return true;
  }
}
