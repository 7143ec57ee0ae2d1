/*
 * Assembles the ordered task pipeline for the cuts computation. The pipeline prepares the store,
 * has the MCS engine write its output to resFile, runs the engine, parses resFile into _results,
 * and then computes probability and criticity before saving and displaying. A finally step hands
 * the dag and XML files to TaskFinally and deletes resFile. The display path replaces the engine
 * steps by loading saved results. Parameters, results and store are shared by every queued task.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskFinally;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEnginePrepareMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultCriticity;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultDisplayMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultParser;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMCSWithoutCuts;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIStorePrepare;

import java.io.File;

import javax.swing.ImageIcon;

public class ComputeMCS extends ComputeAbstract {

	@Override
	public ParamComputeMCS getParameters() {
		return _parameters;
	}

	ParamComputeMCS	_parameters;
	BooleanResult	_results;

	public BooleanResult getResults() {
		return _results;
	}

	/**
	 * The new results are bound to the inherited store and these parameters, so tasks and results
	 * see the same objects.
	 */
	public ComputeMCS() {
		_parameters = new ParamComputeMCS();
		_results = new BooleanResult(_store, _parameters);
	}

	public ComputeMCS(ParamComputeMCS parameters, BooleanResult results) {
		_parameters = parameters;
		_results = results;
		// The inherited store is replaced by the results' own store, so the store prepared by the
		// tasks is the one the results read.
		_store = results.getStore();
	}

	@Override
	public void prepareCompute(TaskContainer task, EngineBDDAbstract engineBDD, String pathTree, File resFile, InfoDatum idatum, Plugable launcher) {
		task.addItem(new TaskIStorePrepare(task, _store, _parameters));
		// engineBDD must be an EngineBDDMCS here, or the cast throws ClassCastException.
		task.addItem(new TaskIEnginePrepareMCS(task, (EngineBDDMCS)engineBDD, _parameters, _store, resFile));
		task.addItem(new TaskIEngineExecute(task, engineBDD));
		// Parsing must follow execution, because it reads the resFile that the engine wrote.
		task.addItem(new TaskIResultParser(task, _results, resFile));
		task.addItem(new TaskIResultProbability(task, _results, _parameters));
		task.addItem(new TaskIResultCriticity(task, _results, _parameters));

		// The save with cuts is used only for a reference compute whose probability type is not
		// ARP3. Every other case saves without cuts.
		if ( _parameters.isReferenceCompute() && (_parameters.getTypeProbability()!=TypeProbability.ARP3) ) {
			task.addItem(new TaskIResultSaveMCS(task, this, idatum, launcher));
		} else {
			task.addItem(new TaskIResultSaveMCSWithoutCuts(task, this, idatum, launcher));
		}
		
		task.addItem(new TaskIResultDisplayMCS(task, this, launcher, idatum));
		task.addFinally(new TaskFinally(this, _dagFile, _xmlFile) {
			@Override
			public void run() {
				super.run();
				// resFile is the method parameter, captured by the anonymous subclass. Cleanup
				// runs after TaskFinally's own run.
				if ( resFile.exists() )
				{
					// If the system property cecilia.ft.compute.KeepFile is true, delete is never
					// attempted and the file is kept until JVM exit. A failed delete also falls
					// back to deletion on exit.
					if ( Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !resFile.delete() )
					{
						resFile.deleteOnExit();
					}
				}
			}
		}); 
	}

	@Override
	public void prepareDisplay(TaskContainer task, boolean bComputeProbability, String pathTree, InfoDatum idatum, Plugable launcher) {
		// Saved results are loaded first, then the store is prepared, before probability and
		// criticity are recomputed from them.
		task.addItem(new TaskIResultLoadMCS(task, this, idatum, launcher));		
		task.addItem(new TaskIStorePrepare(task, _store, _parameters));

		task.addItem(new TaskIResultProbability(task, _results, _parameters));
		task.addItem(new TaskIResultCriticity(task, _results, _parameters));

		// Unlike the compute path, saving with cuts here also requires bComputeProbability to be
		// true.
		if ( _parameters.isReferenceCompute() && ( bComputeProbability ) 
			&& ((_parameters.getTypeProbability()!=TypeProbability.ARP3)) ) {
			task.addItem(new TaskIResultSaveMCS(task, this, idatum, launcher));
		} else {
			task.addItem(new TaskIResultSaveMCSWithoutCuts(task, this, idatum, launcher));
		}
		
		task.addItem(new TaskIResultDisplayMCS(task, this, launcher, idatum));
	}

	@Override public String getTaskShort() {
		return ResCompute.getString("DLG_RESULT_CUTS");
	}

	@Override public String getTaskName() {
		return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
	}

	@Override public String getTaskDesc(boolean forCompute) {
		return ResCompute.getString(forCompute?"TASK_TITLE_CUTS_COMPUTE":"TASK_TITLE_CUTS_DISPLAY");
	}

	@Override public ImageIcon getTaskIcon() {
		return ResIcoCompute.getImageIcon("PLUGIN_MCS");
	}
}
