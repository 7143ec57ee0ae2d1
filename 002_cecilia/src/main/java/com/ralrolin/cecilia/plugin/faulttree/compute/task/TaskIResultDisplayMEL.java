/*
 * Shows a computed MEL result. A nominal item that is constant true or constant false is reported
 * as an error, prefixed by a localized label and followed by the item's warning. Otherwise the
 * items are sorted and a MELPanel is added to the plugable under the model's UID. In simple mode
 * that panel is an anonymous subclass with its own icon, title and ".mel2" file extension. The
 * compute is marked as ended on both paths, and continueWhenFinnished always returns true.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMELAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborPreferenciesRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MELPanel;

import javax.swing.Icon;

public class TaskIResultDisplayMEL extends TaskItem
{
  ComputeMELAbstract  _compute;
  Plugable            _plugable;
  InfoDatum           _idatum;
  /**
   * Defaults to false; only the five-argument constructor sets it.
   */
  boolean             _simple = false;
    
  public TaskIResultDisplayMEL(TaskContainer taskContainer, ComputeMELAbstract compute, Plugable plugable, InfoDatum idatum)
  {
    super(taskContainer);
    _compute    = compute;
    _plugable   = plugable;
    _idatum     = idatum;
    
  }
  
  public TaskIResultDisplayMEL(TaskContainer taskContainer, ComputeMELAbstract compute, Plugable plugable, InfoDatum idatum, boolean simple)
  {
    this(taskContainer, compute, plugable, idatum);
    _simple = simple;   
  }
  
  public void run()
  {
    BooleanMEL.Item   nominal = _compute.getResults().getNominalItem();
    if ( (nominal.isAlwaysTrue() || nominal.isAlwaysFalse()))
    {
      addError(ResCompute.getString("MEL_TARGET_NOMINAL") + "\n" +  nominal.getWarning());
    } else
    {
      // Sorting happens before the panel is built, so the panel receives the items already in
      // sorted order.
      _compute.getResults().sortItems();
      PlugPanel plugPanel = null;
      if (!_simple)
        plugPanel = new MELPanel(_compute, _plugable, _idatum, new ArborPreferenciesRenderer(_plugable));
      else
      {
        // Overrides only the "ppanel.icon" key, the title header and the file extension; every
        // other icon key falls back to MELPanel.
        plugPanel = new MELPanel(_compute, _plugable, _idatum, new ArborPreferenciesRenderer(_plugable))
                    {

                      public  Icon          getIcon(String key)
                      { 
                        if (key.equals("ppanel.icon"))
                          return ResIcoCompute.getImageIcon("PLUGIN_DEBUG");
                        return super.getIcon(key);
                      }
                      
                      protected String      getTitleHeader()
                      {    
                        return ResCompute.getString("PLUG_CMD_MEL2_NAME");
                      }
                      
                      protected String      getFileExtention()
                      {    
                        return ".mel2";
                      }
                    };

      }
      _plugable.addPanel(plugPanel, _idatum.getModel().getUID());
      
    }      
    // Set on both branches, so the compute ends even when the nominal check fails and no panel is
    // added.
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
