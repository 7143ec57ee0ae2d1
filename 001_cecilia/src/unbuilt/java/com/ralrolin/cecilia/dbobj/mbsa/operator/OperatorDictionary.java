package com.ralrolin.cecilia.dbobj.mbsa.operator;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.FctOperatorFinder;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasLexer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe qui fabrique un dictionnaire des operateurs d'une famille, indexe par nom
 */

public class OperatorDictionary implements FctOperatorFinder, DAOFolder.UpdateListener {
	
	private static Logger _LOG = Logger.getLogger(OperatorDictionary.class.getPackage().getName());
	
	/**
	 * Several model folders may share a name, so each name maps to a set. A set emptied by removal
	 * stays in the map.
	 */
	Map<String, Set<DBFolder>> _mapDictionary = new HashMap<String, Set<DBFolder>>();
	/**
	 * Reverse map holding the name each folder had when inserted, used to detect renames. Insert
	 * and remove keep both maps in step.
	 */
	Map<DBFolder, String> _mapOldNames = new HashMap<DBFolder, String>();
	DBFolder.Family _dbFamily;		// Famille pour laquelle est géré ce dictionnaire
	

	/**
	 * Insertion dans le dictionnaire
	 */
	private void insertIntoDictionary(String name, DBFolder dbFolder) {
		Set<DBFolder> dbSet = _mapDictionary.get(name);
		if (dbSet == null) {
			dbSet = new HashSet<DBFolder>();
			_mapDictionary.put(name, dbSet);
		} // End if
		dbSet.add(dbFolder);
		_mapOldNames.put(dbFolder, name);
	} // End insertIntoDictionary
	
	/**
	 * Suppression dans le dictionnaire
	 */
	private void removeIntoDictionary(String name, DBFolder dbFolder) {
		final Set<DBFolder> dbSet = _mapDictionary.get(name);
		// An unknown folder is only logged, and its reverse entry is still dropped.
		if (dbSet == null || !(dbSet.remove(dbFolder)) ) {
			_LOG.severe("Suppression d'un folder inconnu dans le dictionnaire : " + dbFolder.getRefPath());
		} // End if
		_mapOldNames.remove( dbFolder ); 
	} // End removeIntoDictionary

	/**
	 * Parcourir l'arbre pour complèter la map
	 * @param dbFolder
	 * @param daoFolder
	 */
	private void travelTree(DBFolder dbFolder, DAOFolder daoFolder) {
		// Models are leaves of the walk, so folders under a model are never visited. Children come
		// from the DAO when the folder has none loaded.
		if (dbFolder.isModel()) {
			final String name = dbFolder.getName();
			insertIntoDictionary(name, dbFolder);
		} // endif
		else {
			List<DBFolder> dbChildren = dbFolder.getChildren();
			if (dbChildren == null) {
				dbChildren = daoFolder.findChildren(dbFolder);
			} // endif
			for (int i=0 ; i<dbChildren.size() ; i++) {
				travelTree(dbChildren.get(i), daoFolder);
			} // end
		} // end else
	} // End travelTree
	
	/**
	 * Construction du dictionnaire qui conteint tous les operateurs d'une famille donnée en dessous d'un folder
	 */
	public void constructFrom(DBFolder dbRoot, DAOFolder daoFolder) {
		_mapDictionary.clear();
		_mapOldNames.clear();
		// The family comes from the root, and later change events from other families are ignored.
		_dbFamily = dbRoot.getFamily();
		travelTree(dbRoot, daoFolder);

		_LOG.fine("Dictionary-" + _dbFamily.name().toLowerCase() + ": size=" + _mapDictionary.size() + " ; old=" + _mapOldNames.size());
	
		if ( _LOG.isLoggable(Level.FINEST)) {
			for (String key : new TreeSet<String>(_mapDictionary.keySet())) {
				Set<DBFolder> dbSet = _mapDictionary.get(key);
				StringBuilder sb = new StringBuilder();
				sb.append(key).append(" => ");
				for (DBFolder dbFolder : dbSet) {
					// Every path but the first gets a leading comma. key.length()+4 is the length
					// of "key => ".
					if (sb.length() > key.length()+4) sb.append(",");
					dbFolder.getPathUntilSystem(sb);
				}
				_LOG.finest(sb.toString());
				_LOG.finer(key + ": size=" + dbSet.size());
			} // End for
		} // End if
	} // End constructFrom

	/** 
	 * Savoir si on connait un operateur
	 * @param name : nom de l'operateur
	 */
	public boolean isKnowOperator(String name) {
		final Set<DBFolder> dbSet = _mapDictionary.get(name);
		if (dbSet == null) return false;
		// An empty set is left behind when the last folder with this name is renamed.
		if (dbSet.isEmpty()) return false;
		return true;
	} // isKnowOperator
	
	/** Obtenir les operateurs en fonction de leurs nom */
	public Set<DBFolder> getOperatorsWithName(String name) {
		final Set<DBFolder> result = _mapDictionary.get(name);
		// Zero or one match returns the internal set itself. Two or more are copied into a set
		// sorted by ref path, where folders with equal ref paths count as one.
		if (result == null || result.size() < 2 ) return result;
		final Set<DBFolder> sortResult = new TreeSet<DBFolder>(__COMPARATOR);
		sortResult.addAll(result);
		return sortResult;
	} // End getOperatorsWithName
	
	private static Comparator<DBFolder> __COMPARATOR = new Comparator<DBFolder>() {
		@Override public int compare(DBFolder o1, DBFolder o2) {
			return o1.getRefPath().compareTo(o2.getRefPath());
		}
	};

	/** Demarrage d'un evenement */
	@Override public void changeBegin() { }
	/**  
	 * Changement d'un folder : met a jour le dictionnaire pour les modeles de la famille
	 *   @return toujours false */
	@Override
	public boolean changeState(DBFolder dbFolder) {
		// Only models of this family are tracked, and versions are skipped. An unseen model is
		// added, and a renamed one is moved to its new name.
		if (dbFolder.getFamily() != _dbFamily) return false;
		if (dbFolder.isVersion()) return false;
		if (dbFolder.isModel() ) {
			final String oldName = _mapOldNames.get(dbFolder);
			if (oldName == null) {
				insertIntoDictionary(dbFolder.getName(), dbFolder);
			} // endif
			else if (!oldName.equals(dbFolder.getName()) ) {
				removeIntoDictionary(oldName, dbFolder);
				insertIntoDictionary(dbFolder.getName(), dbFolder);
			} // endif
		} // end if
		return false;
	} // End changeState

	@Override
	public void changeStateAndChildren(DBFolder dbFolder, List<DBFolder> oldChildren  ) {
		if (dbFolder.getFamily() != _dbFamily) return;
	} // End changeStateAndChildren

	@Override public void refreshAll() { }

	/** fin un evenement */
	@Override public void changeEnd() { }

	/**
	 * Rechercher une liste d'operateurs connus a partir d'une ligne 
	 * @param text : le texte qui contient en droit les operateurs 
	 * @return la liste des operateurs connus
	 */
	 public Set<String> findOperators(String text) {
		// Returns each known operator name that is directly followed by "(", with no duplicates.
		// Lexing stops at the first token that is zero or negative, and empty text gives an empty
		// set.
		final HashSet<String> result = new HashSet<String>();

		final StringReader reader = new StringReader(text);
		final OcasLexer lexer = new OcasLexer(reader, true, false);

		try {
			int prevToken, curToken;
			prevToken = lexer.yylex();
			String prevText = "";
			while (prevToken > 0 ) {
				prevText = lexer.yytext();
				curToken = lexer.yylex();
				
				// 1028 : identifiant suivi d'une parenthese ouvrante
				if (prevToken == 1028 && curToken == '(' && isKnowOperator(prevText)) {
					result.add(prevText);
				}
				prevToken = curToken;
			} // End while
		} catch (IOException e) { } //Ne se passe
		
		return result;
	} // End findOperators

	 
}
