package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Collection;

/**
 * Common view over node readers: gives the SAX handler and the flows, operators and code collected
 * while reading.
 */
public interface DBNodeHandlerXml {

	/**
	 * Définition du Handler SAX pour un fichier XML de type Node,
	 * c'est-à-dire Data, Fonction, ...
	 * @return le gestionnaire de balise SAX.
	 */
	SAXExtendedHandler getSAXHandler();

	/**
	 * @return la liste des flots de la donnée.
	 */
	Collection<AltaFlow> getFlows();

	/**
	 * @return la liste des références opérateurs.
	 */
	Collection<AltaOperatorRef> getOperators();
	
	/**
	 * Gestion partielle de la lecture du code externe d'un noeud.
	 * @return le code à utiliser.
	 */
	String getCode();

}
