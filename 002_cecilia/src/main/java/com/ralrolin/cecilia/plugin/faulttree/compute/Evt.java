package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.util.Collection;

/**
 * Interface of event
 *
 */
public interface Evt
{
	/**
	 * 	Renvoi le nom locale de l'evenement basique.
	 *  Du type : Evt-X-Y, avec X=niveau, Y= id dans le niveau
	 *  Cf MelUtils.getExternBasicEventName
	 */
	public String getName ();
	/**
	 * 	Renvoi la probabilité locale de l'evenement basique.
	 * 
	 */
	public double getProbability ();
	/**
	 * 	Retourne l'index de l'evenément dans la sauvegarde.
	 * 
	 */
	public int getIndex ();
	/**
	 * 	Retourne si l'evenément est externe (MEL2)
	 * 
	 */
	public boolean isExtern ();
	/**
	 * Description property identifiers
	 * 
	 */
	public enum KeyInfo 
	{
		/**
		 * CPropertyEvent::Comment
		 * 
		 */
		COMMENT,
		/**
		 * CPropertyEvent::Law
		 * 
		 */
		LAW,
		/**
		 * CPropertyEvent::Probability
		 * 
		 */
		PROBABILITY,
		/**
		 * CPropertyEvent::State
		 * 
		 */
		STATE,
		/**
		 * CPropertyEvent::GenericProbability
		 * 
		 */
		GENERIC,
		/**
		 * CPropertyEvent::Extended
		 * 
		 */
		EXTENTION,
		/**
		 * CPropertyEvent::Undevelopped
		 * 
		 */
		UNDEVELOPPED,
		/**
		 * CPropertyEvent::Subtree
		 * 
		 */
		SUBTREE,
		/**
		 * CPropertyEvent::Dsfname
		 * 
		 */
		DSF,
		/**
		 * CPropertyEvent::TreeName
		 * 
		 */
		TREENAME,
		/**
		 * CPropertyEvent::GroupType(BTP)
		 * 
		 */
		BTP,
		/**
		 * CPropertyEvent::FMEACategory
		 * 
		 */
		FMEA,
		/**
		 * CPropertyEvent::EquivCount
		 * 
		 */
		EQUIV,
		/**
		 * CPropertyEvent::RiskCost
		 * 
		 */
		GSR,
		/**
		 * CPropertyEvent::Inspected
		 * 
		 */
		INSPECTED,
		/**
		 * CPropertyEvent::Inspected value
		 * 
		 */
		INSPECTED_VALUE,
		/**
		 * CPropertyEvent::Tested
		 * 
		 */
		TESTED,
		/**
		 * CPropertyEvent::Tested value
		 * 
		 */
		TESTED_VALUE,

		/** 
		 * Détail des attributs
		 * 
		 */
		ATTRIBS
	}

	/**
	 *	Renvoi de la information d'arbre demandé.
	 * 
	 */
	public Object getInfo (KeyInfo key, final ArborRenderer parseTree);
	
	/**
	 * 	Renvoie la liste des attributs associés à l'événement.
	 * 
	 */
	public Collection <? extends Attr> getAttributs ();
	
	/**
	 * 	Renvoie l'attribut associé à l'événement à partir de la clef.
	 * 
	 */
	public Attr getAttribute (Attr.Key key);
}
