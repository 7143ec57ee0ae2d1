package com.ralrolin.cecilia.plugin.faulttree.compute;

/**
 * Each constant carries the resource key of its label, looked up on every getLabel call.
 */
public enum ComputeType
{
	/**
	 * 	Lance Calcul Nominal.
	 * 
	 */
	MCS	("PLUG_CMD_NOMINAL_NAME"),
	/**
	 * 	Lance Calcul de Level 1.
	 * 
	 */
	MEL ("PLUG_CMD_MEL_NAME"),
	/**
	 * 	Lance Calcul de Level 2.
	 * 
	 */
	MEL2 ("PLUG_CMD_MEL2_NAME");
	private ComputeType (String keyLbl)
	{
		_keyLbl = keyLbl;
	}
	public String getLabel () { return ResCompute.getString (_keyLbl); }
	String _keyLbl;
}
