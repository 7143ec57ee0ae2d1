package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;

import java.io.IOException;
import java.util.Iterator;

/**
 * Compute parameters inferface
 * 
 */
public interface ParamCompute
{
	/**
	 * Level
	 * 
	 */
	public double getMissionTime ();
	/**
	 * Hour
	 * 
	 */
	public double getMissionTimeH ();
	/**
	 * Computing memory limit
	 * 
	 */
	public Integer getMemory ();
	/**
	 * Probability calculating type
	 * CMProbabilityType
	 * 
	 */
	public TypeProbability getTypeProbability ();
	/**
	 * 
	 * Limit order. Only accurate for MCS (Zero for unlimited)
	 * 
	 */
	public int getLimitOrder ();
	
	/**
	 * Numeric param
	 * 
	 */
	public String getAbstract ();
	
	/**
	 * Writes the compute script to the appendable; a failure while writing is passed on as
	 * IOException.
	 */
	public void generateComputeScript (Appendable ap, BooleanNode currentNode, boolean allTree, String path, Iterator <BooleanNode> itrNodes)
	throws IOException;
	
	/**
	 * Importance facteur
	 * 
	 */
	public enum TypeImportanceFactor
	{
		/**
		 * The second value is a one letter initial for each factor, distinct from the label key.
		 */
		CPr ("DLG_PARAM_IF_CPR", "P"), //$NON-NLS-1$
		CIF ("DLG_PARAM_IF_CIF", "C"), //$NON-NLS-1$
		DIF ("DLG_PARAM_IF_DIF", "D"), //$NON-NLS-1$
		MIF ("DLG_PARAM_IF_MIF", "M"), //$NON-NLS-1$
		RAW ("DLG_PARAM_IF_RAW", "A"), //$NON-NLS-1$
		RRW ("DLG_PARAM_IF_RRW", "R"); //$NON-NLS-1$
		private TypeImportanceFactor (String key, String initial)
		{
			_keyLabel = key;
			_initial = initial;
		}
		public String getLabel ()
		{
			return ResCompute.getString (_keyLabel);
		}
		public String getInitial ()
		{	
			return _initial;
		}
		/**
		 * Matches names without regard to case, so "cpr" and "CPR" both give CPr; unknown names
		 * give null, and a null value throws.
		 */
		public static TypeImportanceFactor getEnum (String value)
		{
			switch (value.toUpperCase ())
			{
			case "CPR": return CPr; //$NON-NLS-1$

			case "CIF": return CIF; //$NON-NLS-1$
			case "DIF": return DIF; //$NON-NLS-1$
			case "MIF": return MIF; //$NON-NLS-1$
			case "RAW": return RAW; //$NON-NLS-1$
			case "RRW": return RRW; //$NON-NLS-1$
			default: return null;
			}
		}
		String _keyLabel;
		String _initial;
	}
}
