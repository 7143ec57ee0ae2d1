package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;

/**
 * Store all information about a MEL computation for an instance of FTEquation.
 * That is to say:
 * The instance of FTEquation (concern TopEvent, and configuration if necessary). This equation don't be modified.
 * The BooleanStore than contain equation and FT in his array.
 * The MEL resultant.
 * The computation parameters (limit order, limit proba...)
 */
class MELResult
{
	/**
	 * The equation initial data. It is not modified in this object.
	 */
	private final FTEquation _equ;
	
	/**
	 * The name of the configuration. null if no configuration.
	 */
	private final String _config;

	/**
	 * The cuts-set of the Fault-Tree model (that is to say the answer of MEL algorithm).
	 */
	private final BooleanStore _store;

	/**
	 * The MEL result of the equation. 
	 */
	private final BooleanMEL _melResult;

	/**
	 * The computation parameters inner of this MEL result : limit order, probability type, mission time... 
	 */
	private final ParamComputeMEL _parameters;
	
	/**
	 * Placeholder result for an equation whose MEL run produced nothing: only the equation is set,
	 * so export writes empty cells for the parameter rows and the read-error message for the
	 * probability row.
	 */
	protected MELResult(FTEquation equ)
	{
		_equ = equ;
		_config = null;
		_store = null;
		_melResult = null;
		_parameters = null;
	}
	
	/**
	 * Full result of one MEL execution; config is null for the default configuration and shows as
	 * "Default" in the export.
	 */
	protected MELResult(FTEquation equ, String config, BooleanStore store, BooleanMEL melResult, ParamComputeMEL params)
	{
		_equ = equ;
		_config = config;
		_store = store;
		_melResult = melResult;
		_parameters = params;
	}
	
	public FTEquation getEqu()
	{
		return _equ;
	}

	public String getConfig()
	{
		return _config;
	}

	public BooleanStore getStore()
	{
		return _store;
	}

	/**
	 * May be null, or hold no nominal item; callers check both before reading a probability.
	 */
	public BooleanMEL getMelResult()
	{
		return _melResult;
	}

	/**
	 * Null for a placeholder result; every export row that reads parameters checks this first and
	 * writes an empty cell.
	 */
	public ParamComputeMEL getParameters()
	{
		return _parameters;
	}
}
