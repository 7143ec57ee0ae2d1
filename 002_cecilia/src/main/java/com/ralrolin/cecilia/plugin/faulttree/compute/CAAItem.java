package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One node of the CAA tree: its MCS holds every cut that reached this branch, and its sub-cuts are
 * the branches for the next selection attribute.
 */
public class CAAItem
implements MCS, Cut
{
	/**
	 * A null caaCut marks the root item; getOrder and getEvent must not be called on it.
	 */
	public CAAItem (CAACut caaCut , BooleanStore store, int level, CAAItem parentItem)
	{
		_cut = caaCut;
		_mcs = new BooleanMCS (store);
		_subCuts = new TreeMap <CAACut, CAAItem> ();
		_childrenCuts = null;
		_level = level;
		_parent = parentItem;
	}
	
	/**
	 *  Ajout d'un cut au MCS.
	 *  
	 *  @param cut
	 *         Description locale du cut.
	 */
	public void addCut (Cut cut)
	{
		_mcs.addCut ((BooleanCut) cut);
	}
	
	/**
	 * 	Prépare le CAA item.
	 *
	 */
	public void prepare ()
	{
		// Children are prepared before this item so that each child's probability is already
		// summed when prepareInfoOrders reads it through cutIterate.
		_childrenCuts = new CAAItem [_subCuts.size ()];
		int idx = 0;
		for (CAAItem child : _subCuts.values ())
		{
			_childrenCuts [idx ++] = child; 
			child.prepare ();
		}
		prepareInfoOrders ();
		// Probability is the sum over orders of the per-order sums kept by the MCS, not the sum of
		// the children.
		_mcs.prepare ();
		_probability = 0.;
		for (int i = _mcs.getOrderMax () -1 ; i >= 0; i--)
		{
			_probability += _mcs.getOrderProbability (i);
		}
	}
	
	/**
	 *	Renvoi le dictionnaire des évènements associé au MCS.
	 *
	 */
	public BooleanStore getStore () { return _mcs.getStore (); }
	/**
	 * 	Renvoi le cut associé au CAA item.
	 *
	 */
	public CAACut getCAACut ()      { return _cut; }
	
	/**
	 * 	Renvoi le mcs associé au CAA item.
	 *
	 */
	public MCS    getMCS ()         { return _mcs; }
	
	/**
	 * 	Renvoi le nombre de cut associé au CAA item (mcs).
	 *
	 */
	public int    getNumber ()      { return _mcs.getCutCount (); }
	
	/**
	 * 	Renvoi le nombre de sous CAA item.
	 *
	 */
	public int	  getChildCount ()  { return _childrenCuts.length; }
	
	/**
	 * 	Renvoi le sous CAA item, voir (getChildCount) pour connaitre le nombre.
	 *
	 */
	public CAAItem  getChildAt (int i)  { return _childrenCuts [i]; }
	
	public String toString ()
	{
		if (_cut == null)
		{
			return ResCompute.getString ("CAA_MCS_ORIGIN");
		}
		return _cut.toString ();
	}
	
	@Override
	public int getOrder ()
	{
		return _cut.getOrder ();
	}
	@Override
	public Evt getEvent (int idx)
	{
		return _cut.getEvent (idx);
	}
	@Override
	public double getProbability ()
	{
		return _probability;
	}
	
	/**
	 * 	Renvoi le niveau d'imbrication d'un CAA item.
	 * 
	 */
	public int getLevel  () { return _level; }

	/**
	 * 	Renvoi le CAA item parent, null si CAA item parent root.
	 * 
	 */
	public CAAItem  getParent ()  { return _parent; }

	@Override
	public int getCutCount ()
	{
		// Counts the child branches, not the cuts stored in the MCS; getNumber gives those.
		return _subCuts.size ();
	}

	@Override
	public CutIterator cutIterate ()
	{
		return new CutIterator ()
		{
			Iterator <CAAItem> _iterator = _subCuts.values ().iterator ();
			
			@Override
			public Cut next ()
			{
				return _iterator.next ();
			}

			@Override
			public boolean hasNext ()
			{
				return _iterator.hasNext ();
			}
		};
	}
	@Override
	public int getRowCount ()
	{
		return 0;
	}

	@Override
	public Cut getRowCut (int row)
	{
		return null;
	}

	@Override
	public Evt getRowEvent (int row)
	{
		return null;
	}

	@Override
	public int getRowIndexCut (int row)
	{
		return -1;
	}
	
	/**
	 * Groups the child items by order, adding one count and the child's probability to each
	 * matching order entry.
	 */
	private void prepareInfoOrders ()
	{
		_infoOrders = new ArrayList <InfoOrder> ();
		CutIterator iCut = cutIterate ();
		while (iCut.hasNext ())
		{
			Cut cut = iCut.next ();
			int order = cut.getOrder ();
			// Pads the list so that index equals order; orders with no child stay at zero count
			// and zero probability.
			while (order >= _infoOrders.size ())
			{
				_infoOrders.add (new InfoOrder (order, 0, 0.));
			}
			InfoOrder info = _infoOrders.get (order);
			info.incInfo (1, cut.getProbability ());
		}
	}
	public int getOrderMax ()
	{
		return _infoOrders.size ();
	}
	public int getOrderNumber (int idx)
	{
		return _infoOrders.get (idx).getNumber ();
	}
	public double getOrderProbability (int idx)
	{
		return _infoOrders.get (idx).getProbability ();		
	}
	
	/**
	 * 	Le CAA cut descriptif du CAA item.
	 * 
	 */
	CAACut _cut;
	
	/**
	 * 	Le mcs associé au CAA item.
	 * 
	 */
	BooleanMCS _mcs;

	/**
	 * 	La table des CAA cut ref sur les CAA item suivant (branche).
	 * 
	 */
	Map <CAACut, CAAItem > _subCuts;

	/**
	 * 	Tableau des CAA item descendants (branche).
	 * 
	 */
	CAAItem [] _childrenCuts;

	/**
	 *	Probabilité du CAA item (somme des cuts).
	 * 
	 */
	double _probability;

	/**
	 * 	Le niveau d'imbrication d'un CAA item.
	 * 
	 */
	int _level;

	/**
	 * 	Le CAA item parent, null si root.
	 * 
	 */
	CAAItem _parent;
	
	List <InfoOrder> _infoOrders;
	
}
