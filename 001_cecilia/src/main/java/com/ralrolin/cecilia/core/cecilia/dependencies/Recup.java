package com.ralrolin.cecilia.core.cecilia.dependencies;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.DBRelation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class fille contenant les informations recupéré (par famille).
 */
public class Recup<T>  {

    /**
     * Logs use the package logger, the same as Generate.
     */
    private static Logger _LOG = Logger.getLogger(Recup.class.getPackage().getName());

    /**
     * family pour affichage.
     */
    Family _family;

    /**
     * de part la nature des methodes internes, le recupérateur a besoin d'un lien avec le generate, pour accéder à ajouter/retirer des informations, etc...
     */
    Generate<T> _generate;

    /**
     * map interne par dbFolder.
     */
    protected Map<DBFolder, T> _map;

    /**
     * constructeur.
     * @param family
     * @param generate
     */
    public Recup(Family family, Generate<T> generate)
    {
        _family = family;
        _generate = generate;
        // LinkedHashMap keeps the folders in the order they were discovered.
        _map = new LinkedHashMap<DBFolder, T>();
    }

    // =================---> Methodes uniquement utilisées par le générateur...

    /**
     * retourne true si les données saisises sont valide.
     *
     * @param dbFolder
     * @param t
     * @return isValid
     */
    protected boolean isValid(DBFolder dbFolder, T t)
    {
        return true;
    }

    /**
     * retourne le nom à utiliser pour le folder.
     *
     * @param dbFolder
     * @param t
     * @return constructName
     */
    protected String constructName(DBFolder dbFolder, T t)
    {
        return null;
    }

    /**
     * methode qui permet d'interdire un nom (dans le cas ou si le nom existe déjà,on peut générer une erreur).
     *
     * @param name
     * @return verifyName
     */
    protected boolean verifyName(String name, DBFolder dbFolder, T t)
    {
        return true;
    }

    /**
     * met le nom dans une map interne.
     *
     * @param name
     */
    protected void putName(String name, DBFolder dbFolder, T t)
    {
    }

    /**
     * met dans la map interne.
     *
     * @param dbFolder
     * @param t
     */
    protected void put(DBFolder dbFolder, T t)
    {
        _map.put(dbFolder, t);
    }

    /**
     * recherche une classe dans le dossier indiqué.
     *
     * @param dbFolder
     * @return find
     */
    public boolean find(DBFolder dbFolder)
    {
        return _map.containsKey(dbFolder);
    }

    /**
     * Retourne true si on sait l'ajouter (ajout ou modification). si le dbfolder où se trouve l'information est null, cela signifie qu'il y a
     * un imported non resolu..
     * On verifie qu'il n'existe pas d'information pour le dossier donné (et sachant que ce dossier correspond à la famille donnée).
     *
     * @param dbFolder
     * @param t
     * @param relations
     * @return add
     */
    final boolean add(DBFolder dbFolder, T t, Collection<DBRelation> relations)
    {
        // A null folder means an unresolved import. It is logged using t's class, so t must not be
        // null here.
        if (dbFolder == null) {
            _LOG.info("Presence d'un " + t.getClass().getName() + " sans dossier.");
            return false;
        }
        // Validation runs before the duplicate check, so a subclass may reject a folder that is
        // already stored.
        if (!isValid(dbFolder, t)) {
            return false;
        }
        String name = constructName(dbFolder, t);
        // With a name, verifyName decides whether a duplicate is allowed. Without one, a folder
        // that is already stored is a silent success.
        if (name != null) {
            if (!verifyName(name, dbFolder, t)) {
                return false;
            }
        } else if (find(dbFolder)) {
            // seulement si l'on a pas de nom (dans le cas du jdm par exemple, il existe plusieurs dossier avec une meme information).
            return true;
        }
        if (name != null) {
            putName(name, dbFolder, t);
        }
        // ajout dans la map.
        put(dbFolder, t);
        // parcours les relations du dossier, si la relation amene vers un autre model, on l'ajoute.
        _generate.addRelations(dbFolder, relations);
        return true;
    }

    /**
     * retourne les valeurs.
     *
     * @return values
     */
    public Collection<T> values()
    {
        return _map.values();
    }

}
