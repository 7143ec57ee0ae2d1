/*
 * Assembles the MEL computation pipeline in one of two modes. In simplified mode it loads saved
 * cuts, runs the MEL-simple preparation immediately, and queues an EngineBDDMELSimple built from
 * it. Otherwise it queues preparation and launch of the given engine, which must be an
 * EngineBDDMEL, together with an interactive helper. That helper attaches errors to the task
 * immediately and reports collected warnings when it runs as a finally step. Both modes end by
 * optionally saving, then displaying results through the shared store, parameters and results.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskFinally;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineLaunchMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEnginePrepareMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultDisplayMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMCSForMELSimple;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIStorePrepare;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class ComputeMEL extends ComputeMELAbstract {
	private static Logger _LOG = Logger.getLogger(ComputeMEL.class.getPackage().getName());

	public ComputeMEL() {
		_parameters = new ParamComputeMEL();
	}

	public ComputeMEL(ParamComputeMEL parameters, BooleanMEL results) {
		super(parameters, results);
	}

	/**
	 * This is an inner class, so it reads the enclosing instance's parameters, store and results,
	 * the same objects the queued tasks use.
	 */
	class EngineMELHelperInteractif extends EngineMELHelperAbstract  {
		TaskContainer	_task;
		
		EngineMELHelperInteractif(TaskContainer task) {
			_task = task;
		}

		@Override public void addError(String msg) {
			// Errors go to the task at once, prefixed with _currentTarget. The buffer is sized to
			// the message plus 128 characters of room for the prefix.
			_task.addError(new StringBuffer(msg.length()+128).append(_currentTarget).append(" : ").append(msg).toString());
		}

		/**
		 * Warnings are only accumulated here, one per line. They reach the task when run()
		 * executes.
		 */
		StringBuffer _warnings = new StringBuffer(512);
		
		@Override public void addWarning(String msg) {
			if (_warnings.length() > 0)
				_warnings.append("\n");
			_warnings.append(_currentTarget).append(" : ").append(msg);
		}

		@Override public ParamComputeMEL getParameters() {
			return ComputeMEL.this._parameters;
		}
		@Override protected BooleanStore getStore() {
			return ComputeMEL.this._store;
		}
		@Override protected BooleanMEL getResult() {
			return ComputeMEL.this._results;
		}
		
		/**
		 * The engine work in super.run() happens first, so the nominal item checked below reflects
		 * that run.
		 */
		@Override public void run() {
			super.run();
			if (_warnings.length()>0) {
				// avoid warnings when top gate is always true or false
				BooleanMEL.Item nominal = ComputeMEL.this.getResults().getNominalItem();
				if (!nominal.isAlwaysTrue() && !nominal.isAlwaysFalse())
					_task.addWarning(_warnings.toString());
			}
		}
	}
	
	@Override
	public void prepareCompute(TaskContainer task, EngineBDDAbstract engineBDD, String pathTree, File resFile, InfoDatum idatum, Plugable launcher) {
		
		//On doit effacer le fichier existant si il existe
		if (!resFile.delete())
		{
			resFile.deleteOnExit();
		}
		
		if (_parameters.isSimplifiedMode()) {
			BooleanMCS mcs = new BooleanMCS(_store);
			// This load is queued as a task item, so it runs later, when the pipeline executes.
			task.addItem(new TaskIResultLoadMCSForMELSimple(task, _store, mcs, idatum, launcher));		
			task.addItem(new TaskIStorePrepare(task, _store, _parameters));
			PrepareMELSimple prepareMEL = new PrepareMELSimple(_parameters, _store);
			try {
				// prepareMEL.run() executes immediately while the pipeline is being built, not as
				// a queued item. On IOException an error is added to the task and building
				// continues.
				prepareMEL.run();
			} catch (IOException e) {
				task.addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
				_LOG.log(Level.WARNING,"IOException during verify engine: "+e.getMessage(),e);
			}
			EngineBDDMELSimple computeMEL = new EngineBDDMELSimple();
			// The simple engine is built here from the preparation, results, cuts and parameters,
			// and is then queued for execution.
			computeMEL.prepareCompute(prepareMEL, _results, mcs, _parameters);
			task.addItem(new TaskIEngineExecute(task, computeMEL));
			// The MEL is saved only for a reference compute whose probability type is not ARP3.
			// Otherwise no save item is queued, and this branch adds no finally items.
			if ( _parameters.isReferenceCompute() && ( _parameters.getTypeProbability()!=TypeProbability.ARP3) ) {
				task.addItem(new TaskIResultSaveMEL(task, this, idatum, launcher));
			}
			task.addItem(new TaskIResultDisplayMEL(task, this, launcher, idatum));
			
		} else {

			task.addItem(new TaskIStorePrepare(task, _store, _parameters));
			
			// Cuts are loaded for the pessimist compute only when the limit order is positive and
			// both the pessimist compute and the MCS result options are on.
			if ( _parameters.getLimitOrder()>0 
					&& _parameters.withPessimistCompute() 
					&& _parameters.withMCSResult() )
			{
				BooleanMCS mcs = new BooleanMCS(_store);
				task.addItem(new TaskIResultLoadMCSForMELSimple(task, _store, mcs, idatum, launcher));		
				((EngineBDDMEL)engineBDD).setMCSForPessimistCompute(mcs);
			}
			
			TaskIEnginePrepareMEL taskIEnginePrepareMEL = new TaskIEnginePrepareMEL(task, engineBDD, _parameters, _store);
			task.addItem(taskIEnginePrepareMEL);
			EngineMELHelperInteractif helper = new EngineMELHelperInteractif(task);
			// The helper is prepared now, before any queued item runs.
			helper.prepare();
			// The launch item receives the prepare item itself, so it can reach what that step
			// produced.
			task.addItem(new TaskIEngineLaunchMEL(task, (EngineBDDMEL)engineBDD, taskIEnginePrepareMEL, helper));
			if ( _parameters.isReferenceCompute() && ( _parameters.getTypeProbability()!=TypeProbability.ARP3) )	
				task.addItem(new TaskIResultSaveMEL(task, this, idatum, launcher));
			task.addItem(new TaskIResultDisplayMEL(task, this, launcher, idatum));
			// Finally items are added in order: TaskFinally first, then the helper that reports
			// warnings.
			task.addFinally(new TaskFinally(this, _dagFile, _xmlFile)); 
			
			task.addFinally(helper);
		}
	}

	@Override
	public void prepareDisplay(TaskContainer task, boolean bComputeProbability, String pathTree, InfoDatum idatum, Plugable launcher) {
		// The store is prepared before the saved MEL results are loaded into it.
		task.addItem(new TaskIStorePrepare(task, _store, _parameters));
		task.addItem(new TaskIResultLoadMEL(task, this, idatum));
		task.addItem(new TaskIResultDisplayMEL(task, this, launcher, idatum));
	}

	@Override public String getTaskShort() {
		return ResCompute.getString("DLG_RESULT_MEL");
	}

	@Override public String getTaskName() {
		return ResCompute.getString("PLUG_CMD_MEL_NAME");
	}

	@Override public String getTaskDesc(boolean forCompute) {
		return ResCompute.getString(forCompute?"TASK_TITLE_MEL_COMPUTE":"TASK_TITLE_MEL_DISPLAY");
	}

	@Override public ImageIcon getTaskIcon() {
		return ResIcoCompute.getImageIcon("PLUGIN_MEL");
	}
	
}
