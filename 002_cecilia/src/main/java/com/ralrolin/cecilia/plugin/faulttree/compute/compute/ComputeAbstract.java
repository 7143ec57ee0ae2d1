package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainerWithMsg;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Base of one computation kind. It supplies the shared store and files, and builds a task chain
 * for the compute and display modes.
 */
public abstract class ComputeAbstract {
	private static Logger _LOG = Logger.getLogger(ComputeAbstract.class.getPackage().getName());

	/**
	 * Subclass constructors may replace this with the store owned by the results passed in.
	 */
	BooleanStore	_store = new BooleanStore();
	
	public BooleanStore getStore() {
		return _store;
	}

	/**
	 * Dag file, for all usage
	 */
	File _dagFile;
	/**
	 * Optionnal XML file, when dag file is extract from it
	 */
	File _xmlFile;

	/**
	 * Must be called before launchCompute, which returns without doing anything while the dag file
	 * is null.
	 */
	public void defineFiles(File dagFile, File xmlFile) {
		_dagFile = dagFile;
		_xmlFile = xmlFile; 
	}
	
	public File getXmlFile() {
		return _xmlFile;
	}

	public File getDagFile() {
		return _dagFile;
	}

	/***********************************************************
	 * End of action 
	 ***********************************************************/
	
	boolean			_bEndOfAction = false;

	public boolean isEndOfAction() {
		return _bEndOfAction;
	}

	public void setEndOfAction(boolean value) {
		_bEndOfAction = value;
	}
	
	public abstract ParamComputeAbstract getParameters(); 
	
	/***********************************************************
	 * Compute definitions
	 ***********************************************************/
	
	public abstract String getTaskShort();
	
	public abstract String getTaskName();

	/**
	 * @param (boolean) forCompute : 
	 *  true for title in compute mode
	 *  false for title in result mode
	 */
	public abstract String getTaskDesc(boolean forCompute);

	public abstract ImageIcon getTaskIcon();

	/**
	 * @param pathTree : aborescence path
	 * @param idatum : target
	 */	
	public abstract void prepareCompute(TaskContainer task, EngineBDDAbstract engineBDD, String pathTree, File resFile, InfoDatum idatum, Plugable launcher);
	
	/**
	 * @param pathTree : aborescence path
	 * @param idatum : target
	 */
	public void launchCompute(InfoDatum idatum, Plugable launcher, EngineBDDAbstract engineBDD, String pathTree) {
		File resFile;
		try {
			// A new temporary file per launch, so concurrent computations never share a result
			// file.
			resFile = File.createTempFile("EngineBDD",".res");
		} catch (IOException e) {
			_LOG.log(Level.SEVERE,"Error during create tmpFile", e);
			return;
		}
		
		File dagFile = getDagFile();
		if ( dagFile == null )
		{
			_LOG.severe("No access to dag file");
			return;
		}
	
		// The engine reads its input from the dag file, so this must come before prepareCompute
		// adds the tasks that execute it.
		engineBDD.setInputFile(dagFile);
		
		TaskContainerWithMsg task = new TaskContainerWithMsg(launcher, getTaskShort()+" - "+pathTree);
		prepareCompute(task, engineBDD, pathTree, resFile, idatum, launcher);

		// The description concatenates the title with the tree path directly, so the resource text
		// must supply any separator.
		PlugTask plugTask = task.createPlugTask(getTaskName(), getTaskDesc(true)+pathTree, getTaskIcon());
		// The task is registered under the model UID of the target datum.
		launcher.addTask(plugTask, idatum.getModel().getUID());
	}
	
	/***********************************************************
	 * Display definitions
	 ***********************************************************/

	/**
	 * @param bComputeProbability : true if Probability compute enabled
	 * @param pathTree : aborescence path
	 * @param idatum : target
	 */	
	public abstract void prepareDisplay(TaskContainer task, boolean bComputeProbability, String pathTree, InfoDatum idatum, Plugable launcher);

	/**
	 * @param bComputeProbability : true if Probability compute enabled
	 * @param pathTree : aborescence path
	 * @param idatum : target
	 */
	public void launchDisplay(InfoDatum idatum, Plugable launcher, boolean bComputeProbability, String pathTree) {
		
		TaskContainerWithMsg task = new TaskContainerWithMsg(launcher, getTaskShort()+" - "+pathTree);
		prepareDisplay(task, bComputeProbability, pathTree, idatum, launcher);
		PlugTask plugTask = task.createPlugTask(getTaskName(), getTaskDesc(false)+pathTree, getTaskIcon());
		launcher.addTask(plugTask, idatum.getModel().getUID());
	}
}
