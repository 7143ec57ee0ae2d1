package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.Reader;
import java.util.List;
import java.util.Map;

public interface EquBoolStore {

	/**
	 * Returns false if the stream had syntax errors or could not be parsed.
	 */
	boolean loadStream(Reader in);
	
	List<String> getSyntaxError();

	List<? extends EquBoolNode> getVariables();

	/**
	 * Parameters set by the loaded stream, in declaration order.
	 */
	Map<String, String> getParameters();

	/**
	 * Cette méthode vérifie que le DAG contenu dans le store est consistant.
	 * Elle vérifie que le DAG ne possède pas de boucle, il y a une racine
	 * et une seule.
	 * @return Un message d'erreur si le DAG est invalide, sinon null
	 */
	String verify();


}
