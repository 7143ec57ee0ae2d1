package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeAbstract;

import java.io.File;

/**
 * Runnable to call into addFinnaly (for action finish OK or NOK)
 */
public class TaskFinally implements Runnable
{
	ComputeAbstract _compute;
	File _dagFile;
	File _xmlFile;
	
	//----------------------------------------------------------------------------------------------------
	//Constructor
	//----------------------------------------------------------------------------------------------------
	
	/** Constructor */
	public TaskFinally(ComputeAbstract compute, File dagFile, File xmlFile)
	{
		_compute = compute;
		_dagFile = dagFile;
		_xmlFile = xmlFile;
	}
	

	//----------------------------------------------------------------------------------------------------
	//Run
	//----------------------------------------------------------------------------------------------------
	
	/**
	 * Run this finally Item
	 */
	@Override
	public void run()
	{
        // Cleanup is skipped when the compute reports end of action.
        if(!_compute.isEndOfAction())
        {
			//Delete temporary file (at exit when kept or not deletable now)
            if(_dagFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !_dagFile.delete()))
                _dagFile.deleteOnExit();
            if(_xmlFile.exists() && (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || !_xmlFile.delete()))
                _xmlFile.deleteOnExit();
        }
	}
}
