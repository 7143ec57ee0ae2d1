/*
 * Builds a CriticityResult for a computed fault tree result and stores it on that result when the
 * task runs. getCriticityInfo first compares the root probability and the order of cut 0 against
 * thresholds read as strings from the result's store. If LSR thresholds are set and an attribute
 * criterion exists, it keeps only the cuts made of exactly one "evident" event (no attribute
 * matching the criterion) and at least one "latent" event (a matching attribute). For those cuts
 * it checks each evident event's probability and, for the latent events, the product of
 * probability times inspected value. A threshold that is null, empty or NaN leaves its part of the
 * result unevaluated.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanAttribute;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanExpression;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Task to calculate information for Criticity Report
 */

public class TaskIResultCriticity extends TaskItem
{
  /**
   * Taken from the parameters' LSR criterion; may be null, in which case any set LSR threshold is
   * reported as not respected.
   */
  private final AttrCriterion   _attrCriterion;
  private final BooleanResult   _result;
    
  public TaskIResultCriticity(TaskContainer taskContainer,  BooleanResult result, ParamComputeAbstract parameter)
  {
    super(taskContainer);
    
    _attrCriterion          = parameter.getCriteriumLSR();
    _result                 = result;
  }
  
  public void run()
  {
    CriticityResult info = getCriticityInfo(_result,_attrCriterion);
    _result.setCriticityResult(info);                                        
  }
  
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_RESULT_CRITICITY");
  }
  
  public void requestStop()
  {
  }

  /**
   * Always true, so a criticity failure never halts the following tasks.
   */
  public boolean continueWhenFinnished()
  {
    return true;
  }    
  
  public static final CriticityResult getCriticityInfo(BooleanResult boolResult, AttrCriterion attrCriterion)
  {
    BooleanMCS     mcsResult    = boolResult.getMCS();
    CriticityResult info        = new CriticityResult();

    if (attrCriterion != null) {
        info.setAttributeCriterion(attrCriterion.toString());
    }


    //Probability and order criticity
    String probaCrit  = boolResult.getStore().getInfo(BooleanStore.INFO_CRITICITY_PROBA);
    String orderCrit  = boolResult.getStore().getInfo(BooleanStore.INFO_CRITICITY_ORDER);
    String evidentLSR = boolResult.getStore().getInfo(BooleanStore.INFO_CRITICITY_LSR_EVIDENT);
    String latentLSR  = boolResult.getStore().getInfo(BooleanStore.INFO_CRITICITY_LSR_LATENT);

    if (probaCrit != null && !probaCrit.isEmpty())
    {
      double probaCritVal = Double.valueOf(probaCrit);
      // Respected only when the threshold is strictly above the root probability, e.g. threshold
      // 1e-9 and root 5e-10 gives true.
      info.setProbRespected(probaCritVal > boolResult.getRootProbability());
      info.setProbValue(boolResult.getRootProbability());
    }
    if (orderCrit != null && !orderCrit.isEmpty())
    {
      int orderCritVal    = Integer.valueOf(orderCrit);
      // With no cuts there is no order to compare, so the criterion is reported as failed with
      // order -1.
      if (mcsResult.getCutCount() != 0)
      {
        int orderFirstCut   = mcsResult.getCut(0).getOrder();
        info.setOrderCritRespected(orderFirstCut > orderCritVal);
        info.setOrderValue(orderFirstCut);
      } else
      {
        info.setOrderCritRespected(false);
        info.setOrderValue(-1);
      }
    }


    //Quick return
    boolean noComputationOnEvidentLSR = evidentLSR == null || evidentLSR.isEmpty() || Double.isNaN(Double.valueOf(evidentLSR));
    boolean noComputationOnLatentLSR  = latentLSR == null || latentLSR.isEmpty() || Double.isNaN(Double.valueOf(latentLSR));

    // When neither LSR threshold is usable, only the probability and order checks are returned.
    if (noComputationOnEvidentLSR && noComputationOnLatentLSR)
      return info;

    if (attrCriterion == null) {
        if (!noComputationOnEvidentLSR) {
            info.setEvidentLSRRespected(false);
            info.setEvidentLSRCutMsg(ResCompute.getString("DLG_RESULT_CRITICITY_TABLE_NO_LATENT_ATTRIBUTE"));
        }
        if (!noComputationOnLatentLSR) {
            info.setLatentLSRRespected(false);
            info.setLatentLSRCutMsg(ResCompute.getString("DLG_RESULT_CRITICITY_TABLE_NO_LATENT_ATTRIBUTE"));
        }
        return info;
    }

    //1) Compute cuts that respect LSR
    Double evidentLSRVal = null;
    if (!noComputationOnEvidentLSR)
    {
      evidentLSRVal = Double.valueOf(evidentLSR);
    } else{
      // An unused threshold gets a null respected flag and a "NaN" message; the later loops skip
      // null flags.
      info.setEvidentLSRRespected(null);
      info.setEvidentLSRCutMsg(String.valueOf(Double.NaN));
    }
    Double latentLSRVal = null;
    if (!noComputationOnLatentLSR)
    {
      latentLSRVal = Double.valueOf(latentLSR);
    } else {
      info.setLatentLSRRespected(null);
      info.setLatentLSRCutMsg(String.valueOf(Double.NaN));
    }
    Set<Cut>                  cutsRespectingLSR = new LinkedHashSet<Cut>();

    for (int i = 0; i < mcsResult.getCutCount(); i++)
    {
      Cut cut = mcsResult.getCut(i);

      //Single Point Criterium
      boolean withError   = false;
      boolean withEvident = false;
      boolean withLatent  = false;
      // Classifies each event of the cut: a matching attribute makes it latent, otherwise it is
      // evident, and a second evident event ends the scan with withError set. For example {A
      // latent, B evident} is kept, {B, C} both evident is dropped, and {A} alone has no evident
      // event and is dropped.
      for (int j = 0; j < cut.getOrder() && ! withError; j++)
      {
        Evt evt = cut.getEvent(j);
          Attr neededAttribute = null;
          for (Attr attribute : evt.getAttributs()) {
              if (attrCriterion.match(attribute)) {
                  neededAttribute = attribute;
                  break;
              }
          }

          if (neededAttribute != null && attrCriterion.match(neededAttribute))
        {
          if (neededAttribute != null && attrCriterion.match(neededAttribute)){ //Latent element
            withLatent = true;
          }

          } else
          {
            if (!withEvident)
              withEvident = true;
            else
              withError = true;
          }
      }
      if (!withError && withEvident && withLatent )
        cutsRespectingLSR.add(cut);
    }
    // With no qualifying cut, each set threshold fails with a "no cuts" message; otherwise each
    // set threshold starts as respected and the next loop may clear it.
    if (cutsRespectingLSR.isEmpty())
    {
      if (!noComputationOnEvidentLSR)
      {
        info.setEvidentLSRRespected(false);
        info.setEvidentLSRCutMsg(ResCompute.getString("DLG_RESULT_CRITICITY_TABLE_NO_CUTS_EVIDENT"));
      }
      if (!noComputationOnLatentLSR)
      {
        info.setLatentLSRRespected(false);
        info.setLatentLSRCutMsg(ResCompute.getString("DLG_RESULT_CRITICITY_TABLE_NO_CUTS_LATENT"));
      }            
    } else
    {
      if (!noComputationOnEvidentLSR)
        info.setEvidentLSRRespected(evidentLSRVal != null);
      if (!noComputationOnLatentLSR)
        info.setLatentLSRRespected(latentLSRVal != null);
    }
    for (Cut cut : cutsRespectingLSR)
    {
      // Once both flags are false or null, the loop breaks and later cuts are not examined.
      if ((info.getEvidentLSRRespected() != null && info.getEvidentLSRRespected()) ||
          (info.getLatentLSRRespected() != null && info.getLatentLSRRespected()))
      {
        int         orderCut      = cut.getOrder();
        Set<Evt>    evtsLatent    = new LinkedHashSet<Evt>();
        for (int i = 0; i < orderCut && ((info.getEvidentLSRRespected() != null && info.getEvidentLSRRespected()) ||
            (info.getLatentLSRRespected() != null && info.getLatentLSRRespected())); i++) {
            Evt evt = cut.getEvent(i);
            Attr attr = null;
            for (Attr attribute : evt.getAttributs()) {
                if (attrCriterion.match(attribute)) {
                    attr = attribute;
                    break;
                }
            }
            if (attr != null && attrCriterion.match(attr)) {
                evtsLatent.add(evt);
            } else {
                // An evident event passes only with a probability strictly below the threshold; a
                // failure records that event and its probability as the message.
                if (evidentLSRVal != null && info.getEvidentLSRRespected() != null) {
                    boolean evidentOK = evt.getProbability() < evidentLSRVal;
                    info.setEvidentLSRRespected(info.getEvidentLSRRespected() && evidentOK);
                    if (!evidentOK) {
                        info.setEvidentLSRCutMsg("Event " + evt + " (" + evt.getProbability() + ")");
                    }
                }
            }
        }

        if (!noComputationOnLatentLSR)
        {
          double proba = 1;

          for (Evt eventLatent : evtsLatent)
          {
            // Each latent event must be a BooleanNode whose KEY_INSPECTED attribute holds a
            // ParameterFloat. A missing attribute records a message and stops the product at its
            // current value. Example: p=1e-3 with value 0.5 and p=1e-4 with value 0.2 give
            // (5e-4)*(2e-5)=1e-8.
            BooleanAttribute attr = ((BooleanNode) eventLatent).getAttribute(BooleanAttribute.KEY_INSPECTED);
            if (attr == null)
            {
              info.setLatentLSRCutMsg("Inspected : " + eventLatent.getName());
              break;
            }else
              proba *= (eventLatent.getProbability() * ((BooleanExpression.ParameterFloat)attr.getValue()).getValue(0));
          }
          boolean latentOK = proba < latentLSRVal;
          info.setLatentLSRRespected(info.getLatentLSRRespected() && latentOK);
          if (!latentOK && info.getLatentLSRCutError() == null)
          {
            StringBuilder sb = new StringBuilder();
            // Builds "Event A (p)" for one latent event or "Event {A,B} (p)" for several. Kept
            // cuts always hold at least one latent event, so setLength removes the final comma.
            sb.append("Event ").append((evtsLatent.size() < 2 ? "" : '{'));
            for (Evt evt : evtsLatent)
              sb.append(evt.getName()).append(',');
            sb.setLength(sb.length() - 1);
            sb.append((evtsLatent.size() < 2 ? "" : '}'));
            sb.append(" (").append(proba).append(")");
            info.setLatentLSRCutMsg(sb.toString());
          }
        }
      }
      else
        break;
    }
    // A flag still true after every cut replaces its message with OK.
    if (info.getEvidentLSRRespected() != null && info.getEvidentLSRRespected())
      info.setEvidentLSRCutMsg(CriticityResult.OKKO.OK.name());
    if (info.getLatentLSRRespected() != null && info.getLatentLSRRespected())
      info.setLatentLSRCutMsg(CriticityResult.OKKO.OK.name());
    return info;
  }

}
