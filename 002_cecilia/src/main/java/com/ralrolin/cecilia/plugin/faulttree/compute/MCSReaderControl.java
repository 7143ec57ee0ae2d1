package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.List;

/**
 *	Controle spécifique au reader, (limitation des MCS)
 * 
 */
public interface MCSReaderControl
	extends ActionControl
{
	/**
	 * 	Ajout d'un mcs, contrôle si est acceptable.
	 * 
	 */
	public boolean addCuts (List <BooleanNode> cut);
	
	/**
	 * 	Retourne true si des MCS ont été non lu.
	 * 
	 */
	public boolean hasLimited ();
	
	/**
	 * 	Retourne l'ordre maximal gérable, les MCS supérieur ordre doivent être ignoré.
	 * 
	 */
	public int getLimitOrder ();
	
	/**
	 * 	Renvoi le nombre de MCS par ordre.
	 * 
	 */
	public int[] getOrders ();
	
	/**
	 * 	Génére le message d'alerte.
	 * 
	 */
	public String getWarningMsg ();
}
