package com.ralrolin.cecilia.plugin.faulttree.compute;

/**
 *	
 *  Cette interface correspond au minimum d'informations sur un Cut de niveau 0.
 *  Elle est donc en commun pour le Boolean, Mel, CAA cut.
 *  
 *  Pour avoir la description d'un évènement, il faudra se caster le cut.
 */
public interface Cut
{
	/**
	 * Number of events in the cut; getEvent accepts indices 0 to order minus 1.
	 */
	public int getOrder ();

	public Evt getEvent (int idx);
	
	public double getProbability ();
}
