package com.ralrolin.cecilia.core.cecilia.dependencies;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * verification rapide des acces, on ne verifie pas les acces lorsque c'est inutile.
 *
 */
public class GenerateAccesses extends Generate<DBFolder>
{
    DBUser _dbUser;

    public GenerateAccesses(DAOFactory daoFactory, DBUser dbUser) {
        super(daoFactory);
        _dbUser = dbUser;
    }

    /**
     * the first dbfolder in errors.
     */
    DBFolder _firstFolderInError = null;

    /**
     * liste des dossier parent qui sont valide.
     */
    Set<DBFolder> _parentsFolder = new HashSet<DBFolder>();

    /**
     * definit si le folder en parametre a des parents invalid.
     *
     * @param current
     * @param origin
     * @return attention, profondeur recursive.
     */
    protected boolean validParents(DBFolder current, DBFolder origin)
    {
        // recupere le parent
        DBFolder parent = current.getParent();
        // Walks up the parent chain until it reaches a system folder. A parent that is null before
        // a system folder is reached is not guarded against.
        if (parent.isSystem()) {
            // le parent est system, donc c'est valide
            return true;
        }
        // Caches parents whose access was already checked, so that shared ancestors are queried
        // only once.
        if (_parentsFolder.contains(parent)) {
            // le parent est dans la liste, donc c'est valide.
            return true;
        }
        // Ancestors are checked before this parent, so the reported error is on the highest folder
        // the user cannot access.
        if (!validParents(parent, origin)) {
            return false;
        }
        // Access right NONE on any ancestor blocks the folder. The error names the original
        // folder, and the walk stops at the first one found.
        if (_daoFactory.createFolderDAO().getAccessRight(parent, _dbUser) == DBAccess.Right.NONE) {
            getErrors().add(new GeneralError<>(parent, ResMsgCore.msgFormat("MSG_ERR_ACCESS_FOLDER_PARENT_FRM", origin.getRefPath())));
            _firstFolderInError = parent;
            return false;
        } else {
            // on ajout dans la liste, car c'est valide
            _parentsFolder.add(parent);
        }
        return true;
    }

    /**
     * retourne le recupérateur.
     */
    @Override
    protected Recup<DBFolder> makeRecup(Family family)
    {
        return new Recup<DBFolder>(family, this) {

            @Override
            protected boolean isValid(DBFolder dbFolder, DBFolder t)
            {
                // Once any folder has failed, every later folder is rejected without any DAO
                // access check.
                if (_firstFolderInError != null) {
                    // on a deja une erreur, on ne fait plus rien.
                    return false;
                }
                // on valide les parents
                if (!validParents(dbFolder, dbFolder)) {
                    // des parents sont invalides
                    return false;
                }
                // The parents are valid, so the folder's own access right is checked last.
                if (_daoFactory.createFolderDAO().getAccessRight(dbFolder, _dbUser) == DBAccess.Right.NONE) {
                    // le premier dossier est en erreur
                    getErrors().add(new GeneralError<DBFolder>(dbFolder, ResMsgCore.getString("MSG_ERR_ACCESS_FOLDER")));
                    _firstFolderInError = dbFolder;
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * on retourne le folder passé en paramètre, si on vient jusqu'ici c'est qu'on ne rencontre pas de problemes.
     */
    @Override
    protected DBFolder findOrCreate(DBFolder dbDest, Family family)
    {
        return dbDest;
    }

    /**
     * permet de définir s'il existe une erreur, ceci peut intervenir avant le traitement...
     *
     * @return true, s'il y a des erreurs.
     */
    public boolean withError()
    {
        // Also true when errors come from loads in Generate, not only from access checks.
        return _firstFolderInError != null || !getErrors().isEmpty();
    }

    public DBFolder getFirstFolderInError()
    {
        return _firstFolderInError;
    }
}
