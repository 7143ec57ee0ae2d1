/*
 * Builds the task chain that derives a simplified MEL from minimal cut sets loaded from the store,
 * instead of running a fresh fault-tree computation. prepareDisplay queues, in order, the MCS
 * load, store preparation, the BDD engine run, an optional save and the display. Between queuing,
 * it runs PrepareMELSimple at once on the calling thread. The inherited _store, _parameters and
 * _results are handed to these tasks. prepareCompute throws UnsupportedOperationException, so the
 * class is used only through prepareDisplay.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultDisplayMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMCSForMELSimple;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIStorePrepare;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Use different tasks to compute the simplified MEL
 */
public class ComputeMELSimple extends ComputeMELAbstract {

	private static Logger _LOG = Logger.getLogger(ComputeMELSimple.class.getPackage().getName());

	/** 
	 * Default constructor
	 */
	public ComputeMELSimple() {
		// Gives the instance its own simplified-MEL parameter object, which prepareDisplay later
		// reads for the reference flag and the probability type.
		_parameters = new ParamComputeMELSimple();
	}

	public ComputeMELSimple(ParamComputeMELSimple parameters, BooleanMEL results) {
		super(parameters, results);
	}

	@Override
	public void prepareCompute(TaskContainer task, EngineBDDAbstract engineBDD, String pathTree, File resFile, InfoDatum idatum, Plugable launcher) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareDisplay(TaskContainer task, boolean bComputeProbability, String pathTree, InfoDatum idatum, Plugable launcher) {
		// load the MCS
		BooleanMCS mcs = new BooleanMCS(_store);
		// The loader task and engineBDD.prepareCompute receive the same mcs instance, so the
		// engine works on the cut sets this task fills in.
		task.addItem(new TaskIResultLoadMCSForMELSimple(task, _store, mcs, idatum, launcher));
		task.addItem(new TaskIStorePrepare(task, _store, _parameters));
		PrepareMELSimple prepareMEL = new PrepareMELSimple(_parameters, _store);
		// Unlike the queued items, this preparation runs immediately. On IOException, an error is
		// added to the container and logged, and the engine is still queued.
		try {
			prepareMEL.run();
		} catch (IOException e) {
			task.addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
			_LOG.log(Level.WARNING, "IOException during verify engine: " + e.getMessage(), e); // $NON-NLS-1$
		}
		EngineBDDMELSimple engineBDD = new EngineBDDMELSimple();
		engineBDD.prepareCompute(prepareMEL, _results, mcs, _parameters);
		// The anonymous subclass changes only the progress message shown for the engine step.
		task.addItem(new TaskIEngineExecute(task, engineBDD) {
			@Override
			public String getMsgInfo() {
				return ResCompute.getString("TASK_INFO_COMPUTE_MEL2");
			}
		});
		// save
		if (_parameters.isReferenceCompute() && _parameters.getTypeProbability() != TypeProbability.ARP3) {
			task.addItem(new TaskIResultSaveMEL(task, this, idatum, launcher));
		}
		// display
		task.addItem(new TaskIResultDisplayMEL(task, this, launcher, idatum, true));
	}

	@Override
	public String getTaskShort() {
		return ResCompute.getString("DLG_RESULT_MEL");
	}

	@Override
	public String getTaskName() {
		return ResCompute.getString("PLUG_CMD_MEL2_NAME");
	}

	@Override
	public String getTaskDesc(boolean forCompute) {
		return ResCompute.getString("TASK_TITLE_MEL_DISPLAY");
	}

	@Override
	public ImageIcon getTaskIcon() {
		return ResIcoCompute.getImageIcon("PLUGIN_DEBUG");
	}

}
