/*
 * Computes a MEL result from one shared MCS object: one step per target leaf, then a nominal step.
 * The results go into the BooleanMEL given to prepareCompute, which must be called before execute.
 * In each step the MCS is reconfigured and optionally post-treated for dormant and at-risk events.
 * Its probabilities are then computed and the outcome is added under the target node, or under
 * null for the nominal step. _nbrTreated counts steps so progress can be followed against
 * getMaxStep.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class EngineBDDMELSimple implements EngineExecute {

	private static Logger							_LOG = Logger.getLogger(EngineBDDMELSimple.class.getPackage().getName());
	
	Boolean                     					_stopEngine = false;
	int                         					_nbrTreated = 0;
	
	EngineBDDMEL.TargetsAccessor					_targets;
	BooleanMEL                  					_resultMEL;
	BooleanMCS									_resultMCS;
	ParamComputeMEL             					_parameters;
	

	public void prepareCompute(EngineBDDMEL.TargetsAccessor targets, BooleanMEL resultMEL, BooleanMCS resultMCS, ParamComputeMEL parameters) {
		_targets = targets;
		_resultMEL = resultMEL;
		_resultMCS = resultMCS;
		_parameters = parameters;
	}

	public EngineBDDConfig.ResultType execute(EngineControl ctrl) {
		boolean 							result = true;
		// Targets arrive as engine names, so leaves are indexed by engine name; a later leaf with
		// the same name replaces an earlier one.
		Map<String, BooleanNode> 			mapNameToNode = new HashMap<>();
		
		Iterator<BooleanNode> iNode = _resultMEL.getStore().iterate();
		while(iNode.hasNext()) {
			BooleanNode node = iNode.next();
			// leaf are registered with engine name
			if(node.isLeaf())
				mapNameToNode.put(node.getEngineName(), node);
		}
		
		int 								limitOrder = _parameters.getLimitOrder(); // 0 = no limit
		
		Iterator<String>					iTgt = _targets.iterate();
		// result is never set false here, so the loop ends only on cancel or when the targets run
		// out.
		while(! ctrl.isCanceled() && iTgt.hasNext() && result) {
			String 							tgt = iTgt.next();

			BooleanNode 					node = mapNameToNode.get(tgt);
			if(node == null) {
				_LOG.warning("MELSimple - Node unknown: " + tgt);
				// Unknown targets are skipped without being counted, so getCurStep can finish
				// below getMaxStep.
				continue;
			}
			
			_LOG.finest("Compute MELSimplified for: " + node.getName());
			
			_nbrTreated ++;

			_resultMCS.configureForMELStep(node, ctrl, limitOrder);
			if(ctrl.isCanceled())
				return EngineBDDConfig.ResultType.ErrCompute;
				
			// Add to result
			BooleanMCS 						currentMCS = postTreatResult(_resultMCS, ctrl);
			// null comes only from the at-risk post-treatment, and it stops the whole computation.
			if (currentMCS == null) {
				// Dormant error
				ctrl.appendUserMsg( node.getName() + " : " + ResCompute.getString("PTF_DORMANT_ERROR") );
				return EngineBDDConfig.ResultType.ErrCompute;
			}

			// Object identity tells whether post-treatment changed anything. The same object means
			// the raw MCS is used, with its order info and its own warning.
			if(currentMCS == _resultMCS) {
				_resultMCS.prepareMELInfoOrder(limitOrder);

				//compute probability and add warning if necessary
				double topPr = _resultMCS.computeProbabilities(_parameters.getTypeProbability(), _parameters.getMissionTimeH(), ctrl);
				if(ctrl.isCanceled())
					return EngineBDDConfig.ResultType.ErrCompute;

				_resultMEL.addItem(node, _resultMCS, topPr, _resultMCS.constructWarning());
			} else {								
				// We must apply dormant - Set for pessimist method
				BooleanResult 					currentResult = new BooleanResult(currentMCS, new ParamComputeMCS(_parameters) );

				currentResult.computeProbabilities(_parameters.getTypeProbability(), _parameters.getMissionTimeH(), ctrl);
				if(ctrl.isCanceled())
					return EngineBDDConfig.ResultType.ErrCompute;
				_resultMEL.addItem(node, currentResult);				
			}
		}

		//Nominal computations
		_nbrTreated ++;
		// A null node marks the nominal step, whose result is also added under a null key. Unlike
		// the target steps, it is cut with limitAt when a positive limit is set.
		_resultMCS.configureForMELStep(null, ctrl, limitOrder);
		if (limitOrder > 0)
			_resultMCS.limitAt(limitOrder);
		
		// Add to result
		BooleanMCS 							currentMCS = postTreatResult(_resultMCS, ctrl);
		if (currentMCS == null) {
			// Dormant error
			ctrl.appendUserMsg( "[Nominal] : " + ResCompute.getString("PTF_DORMANT_ERROR") );
			return EngineBDDConfig.ResultType.ErrCompute;
		}

		if(currentMCS == _resultMCS) {
			// compute probability and add warning if necessary 
			double topPr = _resultMCS.computeProbabilities(_parameters.getTypeProbability(), _parameters.getMissionTimeH(), ctrl);

			System.out.println(topPr);
			if(ctrl.isCanceled())
				return EngineBDDConfig.ResultType.ErrCompute;

			_resultMCS.prepare();
			_resultMEL.addItem(null, _resultMCS, topPr, _resultMCS.constructWarning());
		} else {
			// We must apply dormant - Set for pessimist method

			BooleanResult 					currentResult = new BooleanResult(currentMCS, new ParamComputeMCS(_parameters) );
			currentResult.computeProbabilities(_parameters.getTypeProbability(), _parameters.getMissionTimeH(), ctrl);
			if(ctrl.isCanceled())
				return EngineBDDConfig.ResultType.ErrCompute;
			_resultMEL.addItem(null, currentResult);
		}
		
		return EngineBDDConfig.ResultType.NoError;
	}

	public int getMaxStep() {
		// One step per target plus the nominal step; for example, 4 targets give 5.
		return _targets.size() + 1;
	}

	public int getCurStep() {
		return _nbrTreated;
	}
	
    /**
     * Post-treatment applies only when at least one option is set and the probability type is
     * ARP1, ARP3 or MCS; any other type returns the input unchanged. Dormant hiding uses the
     * mission time and at-risk uses the specific time. A null at-risk result is passed on as null.
     */
    public BooleanMCS postTreatResult (BooleanMCS originMCS, ActionControl ctrl) {
    	if (! (_parameters.getPostTreatmentDormant() || _parameters.getPostTreatmentAtRisk()))
    		return originMCS;
    	
    	//Post treatment: evident and at risk
    	TypeProbability type = _parameters.getTypeProbability();
    	if (type == TypeProbability.ARP1 ||
    		type == TypeProbability.ARP3 ||
    		type == TypeProbability.MCS) {
    		//Post treat evident
        	BooleanMCS currentMCS = originMCS;
    		if (_parameters.getPostTreatmentDormant()) {
    			currentMCS = currentMCS.postTreatmentHide(_parameters.getMissionTimeH());
    		}
        	if (_parameters.getPostTreatmentAtRisk()) {
    	    	BooleanMCS endOfFlyMCS = currentMCS.postTreatmentRisk(_parameters.getSpecificTimeH());
    	    	if (endOfFlyMCS == null)
    	    		return null; //Dormant error
    	    	currentMCS = endOfFlyMCS;
    		}
    		return currentMCS;
    	}   	
    	// No post-treatment
    	return originMCS;
    }
    
	/**
	 * Adds the dormant error line to an existing warning. With a null warning and the flag set,
	 * the result is just that message; with the flag unset, the input comes back as is.
	 */
	String constructWarning(String warningOrigin, boolean appendPTFError) {
		String warning = warningOrigin;
		if (appendPTFError) {
			if (warning != null)
				warning += "\n" + ResCompute.getString("PTF_DORMANT_ERROR");
			else
				warning = ResCompute.getString("PTF_DORMANT_ERROR");
		}
		return warning;
	}

}
