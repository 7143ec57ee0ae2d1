package com.ralrolin.cecilia.core.cecilia.dependencies;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * remonte les dossiers dont dependent les dossiers traités.
 *
 */
public class GenerateDepFolders extends Generate<DBFolder> {

    public GenerateDepFolders(DAOFactory daoFactory) {
        super(daoFactory);
    }

    /**
     * retourne le recupérateur.
     *
     * @return Recup
     * @see Generate#makeRecup(Family)
     */
    @Override
    protected Recup<DBFolder> makeRecup(Family family)
    {
        // Plain Recup: every folder is valid and is keyed only by its folder, with no naming.
        return new Recup<DBFolder>(family, this);
    }

    /**
     * on retourne le folder passé en paramètre, si on vient jusqu'ici c'est qu'on ne rencontre pas de problemes.
     *
     * @see Generate#findOrCreate(DBFolder, Family)
     */
    @Override
    protected DBFolder findOrCreate(DBFolder dbDest, Family family)
    {
        return dbDest;
    }

    /**
     * retourne l'enumeration des dependances, en fonction du parametre, les dossiers parents sont ajoutés ou non.
     *
     * @param withParentFolders
     * @return getDepends
     */
    public Set<DBFolder> getDepends(boolean withParentFolders)
    {
        HashSet<DBFolder> folders = new HashSet<DBFolder>();
        for (Family family : getKeys()) {
            // The unchecked cast holds because T is DBFolder here.
            Collection<DBFolder> familyDepends = (Collection<DBFolder>) getValues(family);
            if (familyDepends != null) {
                if (withParentFolders) {
                    for (DBFolder depend : familyDepends) {
                        DBFolder folder = depend;
                        // Climbs the parents until it reaches null or a folder already in the set.
                        // Stopping at a known folder is valid because its ancestors were added
                        // with it.
                        while (folder != null && !folders.contains(folder)) {
                            folders.add(folder);
                            folder = folder.getParent();
                        }
                    }
                } else {
                    folders.addAll(familyDepends);
                }
            }
        }
        return folders;
    }

}
