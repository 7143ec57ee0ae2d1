/*
 * Keeps an index from model-folder names to the folders carrying each name, for a single folder
 * family, so that identifiers can be checked as known operators. constructFrom rebuilds the index
 * by walking a folder tree from a root. Afterwards, changeState events keep it current by
 * inserting new model folders and moving renamed ones, with _mapOldNames holding the last name
 * recorded for each folder. findOperators lexes a text and reports known identifiers directly
 * followed by '('. constructFrom has to run first, since it sets the family that every change
 * event is compared against.
 */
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

public class OperatorDictionary implements FctOperatorFinder, DAOFolder.UpdateListener {

    private static Logger _LOG = Logger.getLogger(OperatorDictionary.class.getPackage().getName());

    /**
     * A set can become empty after a rename, because the entry is kept rather than removed;
     * isKnowOperator therefore checks for emptiness.
     */
    Map<String, Set<DBFolder>> _mapDictionary = new HashMap<String, Set<DBFolder>>();
    /**
     * Reverse index giving each folder's last recorded name, which is what lets a rename be
     * detected.
     */
    Map<DBFolder, String> _mapOldNames = new HashMap<DBFolder, String>();
    DBFolder.Family _dbFamily;

    /** Comparator uniquement pour le meme type d'objet-DAO */
    private static Comparator<DBFolder> __COMPARATOR = new Comparator<DBFolder>() {
        @Override
        public int compare(DBFolder o1, DBFolder o2) {
            // Folders with equal ref paths compare as equal, so a TreeSet built with this
            // comparator keeps only one of them.
            return o1.getRefPath().compareTo(o2.getRefPath());
        }
    };

    private void insertIntoDictionary(String name, DBFolder dbFolder) {
        Set<DBFolder> dbSet = _mapDictionary.get(name);
        if (dbSet == null) {
            dbSet = new HashSet<DBFolder>();
            _mapDictionary.put(name, dbSet);
        }
        // The HashSet makes inserting the same folder twice under one name a no-op, while its
        // recorded name is always overwritten with this one.
        dbSet.add(dbFolder);
        _mapOldNames.put(dbFolder, name);
    }

    /**
     * An unknown folder is only logged; its reverse entry is removed either way, and an emptied
     * set stays in the map.
     */
    private void removeIntoDictionary(String name, DBFolder dbFolder) {
        Set<DBFolder> dbSet = _mapDictionary.get(name);
        if (dbSet == null) {
            _LOG.severe("Suppression d'un folder inconnu dans le dictionnaire : " + dbFolder.getRefPath());
        } else {
            if (!dbSet.remove(dbFolder)) {
                _LOG.severe("Suppression d'un folder inconnu dans le dictionnaire : " + dbFolder.getRefPath());
            }
        }
        _mapOldNames.remove(dbFolder);
    }

    /**
     * Parcours de l'arbre et mise a jour du dictionnaire.
     */
    private void travelTree(DBFolder dbFolder, DAOFolder daoFolder) {
        // Model folders end the walk: their own children are never visited.
        if (dbFolder.isModel()) {
            String name = dbFolder.getName();
            insertIntoDictionary(name, dbFolder);
        } else {
            List<DBFolder> dbChildren = dbFolder.getChildren();
            if (dbChildren == null) {
                // Children not yet loaded in memory are fetched through the DAO.
                dbChildren = daoFolder.findChildren(dbFolder);
            }
            for (int i = 0; i < dbChildren.size(); i++) {
                travelTree(dbChildren.get(i), daoFolder);
            }
        }
    }

    public void constructFrom(DBFolder dbRoot, DAOFolder daoFolder) {
        // Both maps are cleared, so every call rebuilds the index from scratch.
        _mapDictionary.clear();
        _mapOldNames.clear();

        _dbFamily = dbRoot.getFamily();

        travelTree(dbRoot, daoFolder);

        _LOG.fine("Dictionary-" + _dbFamily.name().toLowerCase() + ": size=" + _mapDictionary.size() + " ; old=" + _mapOldNames.size());
        if (_LOG.isLoggable(Level.FINEST)) {
            for (String key : new TreeSet<String>(_mapDictionary.keySet())) {
                Set<DBFolder> dbSet = _mapDictionary.get(key);
                StringBuilder sb = new StringBuilder();
                sb.append(key).append(" => ");
                for (DBFolder dbFolder : dbSet) {
                    // "key => " is key.length() + 4 characters, so a longer buffer means a folder
                    // has already been appended and a comma is needed first.
                    if (sb.length() > (key.length() + 4)) {
                        sb.append(",");
                    }
                    dbFolder.getPathUntilSystem(sb);
                }
                _LOG.finest(sb.toString());
                _LOG.finer(key + ": size=" + dbSet.size());
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ralrolin.cecilia.dbobj.mbsa.node.gui.FctOperatorFinder#isKnowOperator(java.lang.String)
     */
    @Override
    public boolean isKnowOperator(String name) {
        // A name that is absent and a name whose set was emptied by renames both count as unknown.
        Set<DBFolder> dbSet = _mapDictionary.get(name);
        if (dbSet == null) {
            return false;
        }
        if (dbSet.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Retourne les operateurs connus ayant ce nom.
     * 
     * @param name
     *            comme "PRM_Consumables".
     * @return
     *         Set<DBFolder> d'operateurs avec ce nom. Le resultat est ordonne par le path.
     */
    public Set<DBFolder> getOperatorsWithName(String name) {
        Set<DBFolder> result = _mapDictionary.get(name);
        // Null, empty and single-element results are the map's own set; only two or more folders
        // give a new set sorted by ref path.
        if ((result == null) || (result.size() < 2)) {
            return result;
        }
        Set<DBFolder> sortResult = new TreeSet<DBFolder>(__COMPARATOR);
        sortResult.addAll(result);
        return sortResult;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Mise a jour automatique du dico

    @Override
    public void changeBegin() {
    }

    @Override
    public boolean changeState(DBFolder dbFolder) {
        // Events from another family, and version folders, are ignored; every path of this method
        // returns false.
        if (dbFolder.getFamily() != _dbFamily) {
            return false; // On ne reprend pas l'evenement
        }
        if (dbFolder.isVersion()) {
            return false; // On ne reprend pas l'evenement
        }
        // Only model folders are tracked; a known folder whose name is unchanged leaves the index
        // as it is.
        if (dbFolder.isModel()) {
            String oldName = _mapOldNames.get(dbFolder);
            if (oldName == null) {
                // Le folder n'est pas connu, on l'insert
                insertIntoDictionary(dbFolder.getName(), dbFolder);
            } else if (!oldName.equals(dbFolder.getName())) {
                // Changement de nom du folder
                removeIntoDictionary(oldName, dbFolder);
                insertIntoDictionary(dbFolder.getName(), dbFolder);
            }
        }
        return false;
    }

    @Override
    public void changeStateAndChildren(DBFolder dbFolder, List<DBFolder> oldChildren) {
        if (dbFolder.getFamily() != _dbFamily) {
            return; // On ne reprend pas l'evenement
        }
    }

    @Override
    public void refreshAll() {
    }

    @Override
    public void changeEnd() {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Some recherche pour identifier un operator

    /**
     * Recherche les identifieurs connus ayant la forme "Operator(..." dans un texte.
     */
    public Set<String> findOperators(String text) {
        HashSet<String> result = new HashSet<String>();

        StringReader reader = new StringReader(text);
        OcasLexer lexer = new OcasLexer(reader, true, false);
        try {
            // The scan pairs each token with the one after it and stops when yylex returns a value
            // of zero or less. Example: in "Op(x)", "Op" followed by '(' is kept if Op is known.
            int prevToken = lexer.yylex();
            String prevText = "";
            while (prevToken > 0) {
                prevText = lexer.yytext();
                // The text of the previous token is read before this call, since after it yytext
                // belongs to the current token.
                int curToken = lexer.yylex();

                // 1028: jeton identifiant du lexer
                if ((prevToken == 1028) && (curToken == '(') && isKnowOperator(prevText)) {
                    result.add(prevText);
                }
                prevToken = curToken;
            }
        } catch (IOException e) {
        }

        // An IOException stops the scan, and the names found up to that point are still returned.
        return result;
    }

}
