package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.ArrayList;
import java.util.List;

/**
 *	Archivage des Cuts du reader.
 *	Comptage par ordre, stocke uniquement les x premiers MCS.
 *
 */
public abstract class MCSReaderHelper
	implements MCSReaderControl
{
	static final int PROP_DEF_TREE_COMPUTE_MCS_LIMIT = 10000000;
	
	static final String PROP_TREE_COMPUTE_MCS_LIMIT = "cecilia.ft.compute.mcs.ReaderLimited"; //$NON-NLS-1$
	
	public MCSReaderHelper ()
	{
		// The limit can be set with a system property; without it ten million cuts are kept.
		this (Integer.getInteger (PROP_TREE_COMPUTE_MCS_LIMIT, PROP_DEF_TREE_COMPUTE_MCS_LIMIT).intValue ());
	}
	
	MCSReaderHelper (int limit)
	{
		_nbrLimitCut = limit;
		_orderLimit  = Integer.MAX_VALUE;
		_counters	 = new ArrayList <Cpt> (16);
	}
	@Override
	public boolean addCuts (List <BooleanNode> cut)
	{
		// A negative limit keeps every cut and skips all counting, so getOrders stays empty.
		if (_nbrLimitCut < 0)
		{
			return true;
		}
		int order = cut.size ();
		while(_counters.size () <= order)
		{
			_counters.add (new Cpt ());
		}
		Cpt cpt = _counters.get (order);
		// Counting happens before the order test, so rejected cuts still appear in getOrders and
		// in the warning.
		cpt._nbr ++;
		// Validation après avoir manipulé le cpt. (equivalent à un test d'abord)
		if (order >= _orderLimit)
		{
			return false;
		}
		_nbrKeepCut ++;
		// Traitement standard
		if (_nbrKeepCut <= _nbrLimitCut)
		{
			return true;
		}
		// On recherche l'ordre limite.
		int i = 0;
		int nbr = 0;
		for (;i < _counters.size (); i++)
		{
			nbr += _counters.get (i)._nbr;
			if (nbr > _nbrLimitCut)
			{
				// Kept totals are only lowered for orders that were still below the former limit,
				// so no order is subtracted twice.
				int oldLimit = Math.min (_orderLimit, _counters.size ());
				_orderLimit = i;
				// Corrige les compteurs
				do
				{
					_nbrKeepCut -= _counters.get (i++)._nbr;
				}
				while (i < oldLimit);
				break;
			}
		}
		// Si on a dépassé les limites (on garde pas).
		if (order >= _orderLimit)
		{
			return false;
		}
		return true;
	}
	@Override
	public int getLimitOrder () { return _orderLimit; }
	@Override
	public boolean hasLimited () { return _orderLimit != Integer.MAX_VALUE; } 
	@Override
	public int[] getOrders ()
	{
		int [] result = new int [_counters.size ()];
		for (int i = 0; i < result.length; i++)
		{
			result [i] = _counters.get (i)._nbr;
		}
		return result;
	}
	/**
	 * Génére le message d'alerte.
	 * 
	 */
	public String getWarningMsg ()
	{
		int nbrCuts = 0;
		// Counts the cuts of every order at or above the limit, which are the ones not kept.
		for (int i = _orderLimit; i < _counters.size(); i++)
		{
			nbrCuts += _counters.get (i)._nbr;
		}
		StringBuffer sb = new StringBuffer ();
		sb.append (ResCompute.msgFormat ("MSG_RESULT_READ_LIMIT", Integer.valueOf (_nbrLimitCut), Integer.valueOf (_orderLimit),Integer.valueOf (nbrCuts)));
		return sb.toString ();
	}
	
	/**	
	 * 	Liste des comptage par ordre.
	 * 
	 */
	List <Cpt> _counters;
	
	/**
	 * 	Total des cuts enregistrés.
	 * 
	 */
	int _nbrKeepCut = 0;
	
	/**
	 * 	Limite du nombre de MCS à stocker.
	 * 	-1 pour illimitée.
	 * 
	 */
	int _nbrLimitCut;
	
	/**
	 * 	Limite sur l'ordre des MCS.
	 * 	Max pour illimité.
	 * 
	 */
	int _orderLimit;
	
	static class Cpt
	{
		int _nbr = 0;
		@Override
		public String toString ()
		{
			return Integer.toString (_nbr);
		}
	}
}
