package com.ralrolin.cecilia.plugin.faulttree.compute;

/**
 *	
 *  Cette interface correspond à la fonction du calcul du MCS vers l'ihm (résultat).
 *  Vis-à-vis de l'implémentation des algos, les données sont différentes, mais l'ihm a un besoin
 *  similaire entre Mel et Nominal : interface en commun =>  MCS.
 *  
 */
public interface MCS
{
	/**
	 * 	Renvoi le nombre de cut associés à cette interface.
	 * 
	 */
	public int getCutCount ();

	/**
	 * 	Itérateur sur les cuts.
	 * 
	 */
	public CutIterator cutIterate ();

	/**
	 * 	Pour le TableModel.
	 * 
	 */
	public int getRowCount ();

	/**
	 * 	Récupère le cut associé.
	 * 
	 */
	public Cut getRowCut (int row);
	
	/**
	 * 	Récupère l'évènement du cut par la ligne d'affichage.
	 * 	Intéressant pour le row des ss cuts. Partage complexité de l'arbre
	 * 
	 */
	public Evt getRowEvent (int row);
	
	/**
	 * 	Indice du cut dans le mcs d'origine.
	 * 	Utile surtout pour le tableModel.
	 * 
	 */
	public int getRowIndexCut (int row);
	
	

	/**
	 * One past the highest order stored; the order entries are indexed by order.
	 */
	public int    getOrderMax ();
	public int    getOrderNumber (int idx);
	public double getOrderProbability (int idx);
	
	
	/**
	 * Count and summed probability of the cuts of one order, built by repeated incInfo calls
	 * starting from zero.
	 */
	public static class InfoOrder
	{
		public InfoOrder (int order, int nbr, double prb)
		{
			_order = order;
			_nbr = nbr;
			_prb = prb;
		}
		public void incInfo (int nbr, double prb)
		{
			_nbr += nbr;
			_prb += prb;
		}
		public int getOrder () { return _order; }
		public int getNumber () { return _nbr; }
		public double getProbability () { return _prb; }
		int _order; 
		int _nbr;
		double _prb;
	}
	
	/**
	 * 	Interface pour itérer sur les cuts.
	 * 
	 */
	public static interface CutIterator
	{
		public boolean hasNext ();
		public Cut next ();
	}
}
