package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.Recup;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the folders to export with their dependencies, recording an error for each folder or
 * parent the user cannot read or that is locked.
 */
public class GenerateExport extends Generate<DBFolder> {
    DBUser _dbUser;

    public GenerateExport(DAOFactory daoFactory, DBUser dbUser) {
        super(daoFactory);
        _dbUser = dbUser;
    }

    /** Evite de vérifier le même parent plusieurs fois */
    Set<DBFolder> _parentsFolder = new HashSet<DBFolder>();

    /** Renvoie si les précédents sont exportables
     * @param origin Pour les messages d'erreurs et l'origine fait partie de l'export */
    protected boolean validParents(DBFolder current, DBFolder origin)
    {
        DBFolder parent = current.getParent();
        if (parent.isSystem()) { return true; }
        // Parent déjà vérifié
        if (_parentsFolder.contains(parent)) { return true; }
        // S'arrêter si un ancêtre n'est pas valide
        if (!validParents(parent, origin)) { return false; }
        // Vérifie si on a accès au parent
        DBAccess.Right right = _daoFactory.createFolderDAO().getAccessRight(parent, _dbUser);
        // INTEGRATE counts as no read access for export, just like NONE.
        if ((right == DBAccess.Right.NONE) || (right == DBAccess.Right.INTEGRATE)) {
            getErrors().add(new GeneralError(parent, ResMsgCore.msgFormat("MSG_ERR_ACCESS_FOLDER_PARENT_FRM", origin.getRefPath())));
        }
        // Puis mettre le parent dans la liste des parents déjà vérifiés
        _parentsFolder.add(parent);
        return true;
    }

    @Override
    protected Recup<DBFolder> makeRecup(final DBFolder.Family family)
    {
        // A rejected folder is recorded in the errors but isValid still returns true; callers
        // check withError to decide whether to export.
        return new Recup<DBFolder>(family, this) {
            @Override
            protected boolean isValid(DBFolder dbFolder, DBFolder t) {
                // Controle des parents
                if (!validParents(dbFolder, dbFolder)) { return false; }
                // Contrôle du verrou et des droits si le dossier porte un objet
                if (dbFolder.getObject() != null) {
                    // A frozen folder may be exported even when locked. The message marks a lock
                    // held by an inactive session with " ~".
                    if (dbFolder.isLocked() && !dbFolder.isFreeze()) {
                        DBSession dbSession = dbFolder.getObject().getLockedSession();
                        getErrors().add(new GeneralError(dbFolder,
                                                         ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED",
                                                                             dbFolder.getRefPath(),
                                                                             dbSession.getUser().getLogin(),
                                                                             dbSession.isActive() ? "" : " ~")));
                    } else {
                        DBAccess.Right right = _daoFactory.createFolderDAO().getAccessRight(dbFolder, _dbUser);
                        if ((right == DBAccess.Right.NONE) || (right == DBAccess.Right.INTEGRATE)) {
                            getErrors().add(new GeneralError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_NO", dbFolder.getRefPath())));
                        } else {
                            // Autres actions à réaliser sur le dossier dans la classe dérivée
                            folderIsValid(dbFolder);
                        }
                    }
                }
                return true;
            }
        };
    }

    /** Action spécifique à réaliser si le dossier est pris en compte */
    protected void folderIsValid(DBFolder dbFolder) {}

    @Override
    protected boolean addRelations(DBFolder dbFolder, Collection<DBRelation> relations)
    {
        // Also pulls in every object-bearing ancestor up to the system root, so an exported folder
        // always arrives with its parents; folders without an object are only passed through.
        if (!super.addRelations(dbFolder, relations)) { return false; }
        // Remonter je parent pour les ajouter automatiquement
        while (!dbFolder.getParent().isSystem()) {
            dbFolder = dbFolder.getParent();
            // Ajouter uniquement les parents portant un objet
            if ((dbFolder.getObject() != null) && !super.addRelations(dbFolder, null)) { return false; }
        }
        return true;
    }

    @Override
    protected boolean dontTreatThisFamily(DBFolder.Family family) { return false; }

    /** Retourne l'élément qui représentera l'élément dans l'arbre généré
     * Ici la destination est déjà préparée car on est sur un export et pas une importation */
    @Override
    protected DBFolder findOrCreate(DBFolder dbDest, DBFolder.Family family)
    { return dbDest; }

    /** Indique si une erreur a été détecté */
    public boolean withError()
    { return !getErrors().isEmpty(); }

    /** Renvoie l'ensemble des dépendances récupérées */
    public Set<DBFolder> getDepends()
    {
        // Keeps the order of the families and of each family's values, and drops a folder seen in
        // more than one family; families with no values are skipped.
        LinkedHashSet<DBFolder> folders = new LinkedHashSet<DBFolder>();
        for (DBFolder.Family family: this.getKeys()) {
            Collection<? extends DBFolder> familyDepends = this.getValues(family);
            if (familyDepends != null) { folders.addAll(familyDepends); }
        }
        return folders;
    }

}
