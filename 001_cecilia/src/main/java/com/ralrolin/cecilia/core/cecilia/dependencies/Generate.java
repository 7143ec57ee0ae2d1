package com.ralrolin.cecilia.core.cecilia.dependencies;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * classe qui gère la remonté des données, suivant les écrans, on peut ne pas avoir besoin de toutes les données, par exemple,
 * pour l'écran d'export, on a besoin d'un model particulier, donc d'optimiser pour ne pas demander des informations superflu
 * qui peuvent être couteuse en temps (sur un réseau distant par exemple).
 *
 */
public abstract class Generate<T> {

    /**
     * Logs go to the package logger; a missing recuperator or an unknown relation type is logged
     * at FINER, so it is hidden by default.
     */
    private static Logger _LOG = Logger.getLogger(Generate.class.getPackage().getName());

    /**
     * contient tous les recuperateurs, classé par niveau hierarchique.
     */
    Map<Family, Recup<T>> _recups;

    /**
     * le client externe peut utiliser cette liste pour traiter de façons spécifiques les données.
     *
     * @return la liste des familles remontée.
     */
    public Collection<Family> getKeys()
    {
        // The keys come from a TreeMap built with Family.getComparator(), so they iterate in that
        // comparator's order, which is the hierarchical level.
        return _recups.keySet();
    }

    /**
     * retourne les données du niveau heirarchique demandé.
     *
     * @param key classe recherchée.
     * @return donnée ou null.
     */
    public Collection<? extends T> getValues(Family key)
    {
        // Returns null when no recuperator was ever created for the family, including families
        // that makeRecup refused, so callers must check for null.
        Recup<T> recup = _recups.get(key);
        return recup == null ? null : recup.values();
    }
     /**
     * objet pour lock la création du récupérateur pour une famille.
     */
    Object _recupsLocker = new Object();

    /**
     * liste des erreurs remontées, si elle n'est pas vide, le traitement est annulé.
     */
    List<GeneralError<DBFolder>> _errors;

    /**
     * retourne le nouveau reccupérer.
     *
     * @param key
     * @return Recup
     */
    Recup<T> findOrCreateRecup(Family key)
    {
        // First lookup is done without the lock. The lock only serializes creation; _recups itself
        // is a plain TreeMap.
        Recup<T> result = _recups.get(key);
        if (result == null) {
            // demande l'accès
            synchronized (_recupsLocker) {
                // verifie si le recuperer n'a pas ete cree par une autre thread pendant le wait
                result = _recups.get(key);
                // Checked a second time under the lock so that two threads cannot both create and
                // insert a recuperator for the same family.
                if (result == null) {
                    // cree le recuperateur.
                    Recup<T> create = makeRecup(key);
                    // A null from makeRecup means the family is not handled. Nothing is stored, so
                    // every later call for that family calls makeRecup again.
                    if (create != null) {
                        _recups.put(key, create);
                        result = create;
                    }
                }
            }
        }
        // Every caller treats a null result as "family ignored", not as an error.
        if (result == null) {
            _LOG.finer("Pas de recuperateur pour la famille suivante : " + key);
        }
        return result;
    }

    /**
     * retourne la liste des erreurs.
     *
     * @return getErrors
     */
    public List<GeneralError<DBFolder>> getErrors()
    {
        // Returns the live list. GenerateAccesses adds to it directly, and prepare() reports
        // failure whenever it is not empty.
        return _errors;
    }

    public enum Direction {
        /**
         * direction utilisée par defaut, vers le bas, permet d'ajouter les fils d'une ligne.
         */
        DOWN,
        /**
         * la direction vers le haut, seulement le parent de la ligne courante.
         */
        UP,
        /**
         * une ligne vers le haut, et une ligne vers le bas.
         */
        BOTH
    }

    /**
     * direction de remontée des données.
     */
    Direction _direction = Direction.DOWN;

    /**
     * permet de changer la direction, normalement le defaut doit suffir, mais pour une import, c'est l'inverse, les
     * dépendances doivent remonter...
     *
     * @param value
     * @return generate
     */
    public Generate<T> setDirection(Direction value)
    {
        // Must be set before prepare(); addRelations reads _direction each time it follows a
        // folder's relations.
        _direction = value;
        return this;
    }

    /**
     * dao factory pour alimenter par la suite.
     */
    protected DAOFactory _daoFactory;

    /**
     * crée le récupérateur pour la famille donnée.
     *
     * @param current famille
     * @return le récupérateur, ou null si la famille n'est pas gérée.
     */
    protected abstract Recup<T> makeRecup(Family current);

    /**
     * recherche dans le dossier dbDest, l'information correspondant à la famille. Si le dossier dbDest existe, alors l'information existe,
     * donc on la créee, par contre, si on ne retrouve pas l'information, on passe en erreur...
     *
     * @param dbDest
     * @param family
     * @return find
     */
    protected abstract T findOrCreate(DBFolder dbDest, DBFolder.Family family);

    /**
     * Constructeur.
     *
     * @param daoFactory daoFactory
     */
    public Generate(DAOFactory daoFactory)
    {
        _daoFactory = daoFactory;
        // The comparator gives both the ordering of getKeys() and equality of the keys.
        _recups = new TreeMap<Family, Recup<T>>(Family.getComparator());
        _errors = new ArrayList<GeneralError<DBFolder>>();
    }

    /**
     * filtre sur les familles (peut etre surchargé dans les classes filles). Si la famille est filtrée, alors on ne l'ajoute pas à la remontée.
     *
     * @param family
     * @return dontTreatThisFamily
     */
    protected boolean dontTreatThisFamily(Family family)
    {
        // BTP author, application and substantiation folders are never followed. recupFolder
        // treats them as a success without loading them.
        switch (family) {
        case BTP_AUTHOR:
        case BTP_APPLICATION:
        case BTP_SUBSTANTIATION:
            return true;
        default:
            return false;
        }
    }

    /**
     * converti un dbrelation (SL uniquement) en un family.
     *
     * @param type
     * @return convertRelationType
     */
    protected Family convertRelationType(String type)
    {
        // Returns null for a null or unknown type. recupFolder then skips that relation and does
        // not count it as an error.
        if (type == null) {
            return null;
        }
        if (type.equals("OA_TYPE")) {
            return DBFolder.Family.TYPE;
        }
        if (type.equals("OA_OPER")) {
            return DBFolder.Family.OPERATOR;
        }
        if (type.equals("OA_COMP")) {
            return DBFolder.Family.COMPONENT;
        }
        if (type.equals("OA_EQUIP")) {
            return DBFolder.Family.EQUIPMENT;
        }
        // Several distinct relation types (OA_SYST, DSF_V, TREE_V, FMEA_V) all collapse into the
        // PROJECT family.
        if (type.equals("OA_SYST")) {
            return DBFolder.Family.PROJECT;
        }
        if (type.equals("LAW_MODEL")) {
            return DBFolder.Family.BTP_MODEL;
        }
        if (type.equals("ATTRIBUTE")) {
            return DBFolder.Family.ATTRIBUTE;
        }
        if (type.equals("PARAMETER")) {
            return DBFolder.Family.PARAMETER;
        }
        if (type.equals("DSF_V")) {
            return DBFolder.Family.PROJECT;
        }
        if (type.equals("TREE_V")) {
            return DBFolder.Family.PROJECT;
        }
        if (type.equals("CCF_MODEL")) {
            return DBFolder.Family.CCF_MODEL;
        }
        if (type.equals("FMEA_V")) {
            return DBFolder.Family.PROJECT;
        }
        if (type.equals("FMEA_MODEL")) {
            return DBFolder.Family.FMEA_MODEL;
        }
        if ( type.equals("OA_IMAG") ) {
            return DBFolder.Family.IMAG;
        }
        if (type.equals("FRB_AUTHOR")) {
            return DBFolder.Family.BTP_AUTHOR;
        }
        if (type.equals("FRB_APPL")) {
            return DBFolder.Family.BTP_APPLICATION;
        }
        if (type.equals("FRB_SUBST")) {
            return DBFolder.Family.BTP_SUBSTANTIATION;
        }
        _LOG.finer("Pas de famille pour la relation suivante : " + type);
        return null;
    }

    /**
     * retourne true, si la destination (ou la source) est à la direction indiquée.
     *
     * @param relation
     * @param dbFolder
     * @param direction
     * @return isGoodRelation
     */
    static boolean isGoodRelation(DBRelation relation, DBFolder dbFolder, Direction direction)
    {
        // UP keeps relations where the folder is the destination, BOTH keeps every relation, and
        // DOWN (the default) keeps those where it is the source.
        switch (direction) {
        case UP:
            return relation.getDestination().equals(dbFolder);
        case BOTH:
            return true;
        default:
            return relation.getSource().equals(dbFolder);
        }
    }

    /**
     * ajoute les relations.
     */
    private final boolean doAddRelations(DBFolder dbFolder, boolean downDirection, Collection<DBRelation> relations)
    {
        // Keeps going after a failure so that every related folder is tried and every error is
        // collected; the result is false if any one failed.
        boolean result = true;
        for (DBRelation relation : relations) {
            String typeOther;
            DBFolder dbOther;
            // Down means following the relation from the folder as source towards its destination;
            // up means the reverse.
            if (downDirection) {
                if (!relation.getSource().equals(dbFolder)) {
                    continue;
                }
                typeOther = relation.getTypeDestination();
                dbOther = relation.getDestination();
            } else {
                if (!relation.getDestination().equals(dbFolder)) {
                    continue;
                }
                typeOther = relation.getTypeSource();
                dbOther = relation.getSource();
            }
            Family family = convertRelationType(typeOther);
            if (!recupFolder(family, dbOther)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Loads one related folder into its family's recuperator. Returns false only when it cannot be
     * read or added; ignored, unknown or already-known folders count as success.
     */
    protected boolean recupFolder(Family family, DBFolder dbOther)
    {
        if (family == null) {
            return true;
        }
        if (dontTreatThisFamily(family)) {
            return true;
        }
        Recup<T> recup = findOrCreateRecup(family);
        if (recup == null) {
            return true;
        }
        // Folders that are already known are skipped, which stops cycles in the relation graph
        // from recursing forever.
        if (recup.find(dbOther)) {
            return true;
        }
        // ajoute le fils, s'il ne peut etre ajouter en erreur, on quitte le traitement
        T t = findOrCreate(dbOther, family);
        // A null from findOrCreate is recorded as a load error, and that error makes prepare()
        // fail.
        if (t == null) {
            _errors.add(new GeneralError<DBFolder>(dbOther, ResMsgCore.getString("MSG_ERR_LOAD_MODEL")));
            _LOG.info("Probleme lors de la lecture d'un " + family + " : " + dbOther.getRefPath());
            return false;
        }
        // Recup.add recursively follows the relations of this folder too, so this call walks the
        // whole dependency graph depth-first.
        if (!recup.add(dbOther, t, null)) {
            // il y a une erreur
            return false;
        }
        return true;
    }

    /**
     * filtre les folders WORKING.
     *
     * @param relations
     * @return filterWorkingFolder
     */
    protected Collection<DBRelation> filterWorkingRelations(Collection<DBRelation> relations)
    {
        // First pass only checks whether any relation has a WORKING source, so that the collection
        // is copied only when something must be removed.
        boolean withWorking = false;
        for (DBRelation dbRelation : relations) {
            if ("WORKING".equals(dbRelation.getTypeSource())) {
                withWorking = true;
                break;
            }
        }
        if (withWorking) {
            ArrayList<DBRelation> filterRelations = new ArrayList<DBRelation>(relations.size());
            for (DBRelation dbRelation : relations) {
                if ("WORKING".equals(dbRelation.getTypeSource())) {
                    continue;
                }
                filterRelations.add(dbRelation);
            }
            return filterRelations;
        } else {
            return relations;
        }
    }

    /**
     * ajout les fils et les parent du folder passé en paramètres.
     *
     * @param dbFolder
     * @return addRelations
     */
    protected boolean addRelations(DBFolder dbFolder, Collection<DBRelation> relations)
    {
        // With no relations given, they are read from the DAO: destination relations for down,
        // source relations for up. Each lookup is filtered for WORKING sources.
        if (relations == null) {
            switch (_direction) {
            case UP:
                return doAddRelations(dbFolder, false, filterWorkingRelations(_daoFactory.createRelationDAO().getSourceRelations(dbFolder)));
            case BOTH:
                // In BOTH, a failure on the down side stops processing before the up side is read.
                if (!doAddRelations(dbFolder, true, filterWorkingRelations(_daoFactory.createRelationDAO().getDestinationRelations(dbFolder)))) {
                    return false;
                }
                if (!doAddRelations(dbFolder, false, filterWorkingRelations(_daoFactory.createRelationDAO().getSourceRelations(dbFolder)))) {
                    return false;
                }
                return true;
            default:
                return doAddRelations(dbFolder, true, filterWorkingRelations(_daoFactory.createRelationDAO().getDestinationRelations(dbFolder)));
            }
        } else {
            // When the caller supplies relations they are used as given, with no WORKING filter
            // applied.
            switch (_direction) {
            case UP:
                return doAddRelations(dbFolder, false, relations);
            case BOTH:
                if (!doAddRelations(dbFolder, true, relations)) {
                    return false;
                }
                if (!doAddRelations(dbFolder, false, relations)) {
                    return false;
                }
                return true;
            default:
                return doAddRelations(dbFolder, true, relations);
            }
        }
    }

    /**
     * initialise le generate.
     *
     * @param dbFolder
     * @param data
     *             si null, on va rechercher les relations dans le folder (si necessaire).
     *             si trouvé, on rajoute les relations sinon non.
     * @return prepare
     */
    public boolean prepare(DBFolder dbFolder, T data, Collection<DBRelation> relations)
    {
        // The root folder is added even when its own family is not listed in dontTreatThisFamily.
        // Only a null recuperator refuses it.
        Family family = dbFolder.getFamily();
        Recup<T> recup = findOrCreateRecup(family);
        if (recup == null) {
            // pas de recuperateur pour la famille demandée.
            return false;
        }
        // Calling again for a folder that is already collected returns true, even if errors were
        // recorded earlier.
        if (recup.find(dbFolder)) {
            return true;
        }
        // ajoute le fils, s'il ne peut etre ajouter en erreur, on quitte le traitement
        boolean result = recup.add(dbFolder, data, relations);
        // Succeeds only if the root was added and no error was recorded anywhere during the
        // recursive walk.
        return result && _errors.isEmpty();

    }
}
