package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilitaire d'import et de conversion.
 *
 */
public abstract class UtilityImportTreeAbstract
{
    private static Logger _LOG = Logger.getLogger(UtilityImportTreeAbstract.class.getPackage().getName());

    DAOFactory _daoFactory;
    DBUser _dbUser;

    /**
     * Création du convertisseur
     * @param daoFactory factory de DAO
     * @param dbUser utilisateur courant
     */
    public UtilityImportTreeAbstract(final DAOFactory daoFactory, final DBUser dbUser)
    {
        _daoFactory = daoFactory;
        _dbUser = dbUser;
    }

    /**
     * Accèder à <code>daoFactory</code>
     * @return <code>daoFactory</code>
     */
    protected DAOFactory getDAOFactory()
    {
        return _daoFactory;
    }

    /**
     * Accèder à <code>dbUser</code>
     * @return <code>dbUser</code>
     */
    protected DBUser getDBUser()
    {
        return _dbUser;
    }

    /**
     * Ajout d'une erreur d'import
     * @param folder dossier lié à l'erreur
     * @param msg message d'erreur
     */
    protected void addError(final File folder, final String msg)
    {
        addError(folder, MsgType.ERROR, msg);
    }

    /**
     * Ajout d'une erreur d'import
     * @param folder dossier lié à l'erreur
     * @param msgType type de l'erreur
     * @param msg message d'erreur
     */
    protected abstract void addError(final File folder, final MsgType msgType, final String msg);


    /**
    * Création du projet dans la base de données
    * @param dbModel DBFolder de type model = Projet à créer
    * @param dbVersion DBFolder de type Version rattaché au Projet à créer
    * @return objet DBFolder créé
    */
    protected DBFolder createFolders(final File file, DBFolder dbModel, final DBFolder dbVersion)
    {
        final DBFolder dbRealVersion = createFoldersInDatabase(file, dbModel, dbVersion);
        if(dbRealVersion == null)
        {
            addError(file, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
        }
        return dbRealVersion;
    }

    /**
     * Création du dossier dans la base de données
     * @param dbModel dossier modèle à créer
     * @param dbVersion dossier version à créer
     * @return dossier non nul si OK, sinon null.
     */
    private DBFolder createFoldersInDatabase(final File file, DBFolder dbModel, final DBFolder dbVersion)
    {
        DBFolder dbResult = null;
        try
        {
            _daoFactory.beginTransaction(true);
            final DAOFolder daoFolder = _daoFactory.createFolderDAO();
            try
            {
                // The parameter is reassigned to the stored instance, so the version below gets
                // the persisted model as its parent and not the unsaved one passed in.
                dbModel = daoFolder.create(dbModel);
                if(dbModel!=null)
                {
                    dbModel.setMustBeUpdated(true);
                    dbVersion.setParent(dbModel);
                    dbResult = daoFolder.create(dbVersion);
                    if(dbResult!=null)
                    {
                        dbResult.setMustBeUpdated(true);
                    }
                }
            }
            catch(Throwable throwable)
            {
                _LOG.log(Level.INFO, "ImportDag | Exception non gere lors de la creation des dossiers", throwable);
                _daoFactory.abortTransaction();
                return null;
            }
            if(dbResult != null)
            {
                _daoFactory.endTransaction();
            }
            else
            {
                _daoFactory.abortTransaction();
            }
        }
        catch(Exception exception)
        {
            _LOG.log(Level.SEVERE, "ImportDag | Processus de transition", exception);
            addError(file, ResMsgObj.getString("MSG_ERR_DB_WARNING"));
        }
        return dbResult;
    }

    /**
    * En cas de conflit vérifier la cible dans la base de données
    * @param importFile fichier importé.
    * @param dbModel Modèle du DBFolder projet à créer/mettre à jour
    * @param dbConflict type de conflit / message à afficher au démarrage de la transition si conflit
    * @param choiceType type d'arbre attendu
    * @return objet version DBFolder cible, sinon null
    */
   protected DBFolder verifyVersionTargetWhenConflict(final File importFile, final DBFolder dbModel, final DBConflict dbConflict,
           final DAGImportChoice choiceType)
   {
       // The cast assumes the DAO factory given to the constructor is a CECFactory; any other
       // factory throws ClassCastException.
       CECFactory cecFactory = (CECFactory) getDAOFactory();
       // Le dossier projet existe déjà
       if(dbConflict == DBConflict.NOTIMPORT)
       {
           addError(importFile, ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", dbModel.getName()));
           return null;
       }

       // Vérifier le type de model
       switch(choiceType)
       {
       case FAULT_TREE:
           if(dbModel.getFamilyFlag() != 2)
           {
               addError(importFile, ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD_WITH_ANOTHER_FLAG", dbModel.getName()));
               return null;
           }
           break;
       case BOOL_FORMULA:
           if(dbModel.getFamilyFlag() != 5)
           {
               addError(importFile, ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD_WITH_ANOTHER_FLAG", dbModel.getName()));
               return null;
           }
           break;
       case FT_OR_BF:
           switch(dbModel.getFamilyFlag())
           {
           case 2:
           case 5:
               // OK
               break;
           default:
               addError(importFile, ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD_WITH_ANOTHER_FLAG", dbModel.getName()));
               return null;
           }
           break;
       // Any other choice skips the family check.
       default:
           // Nothing
       }

       // Verifie si la version cible existe
       DAOFolder daoFolder = cecFactory.createFolderDAO();
       DBFolder dbVersion;
       // UPDATE overwrites the last version in place, so that version must be neither frozen nor
       // locked, and the user needs write access on the version itself.
       if(dbConflict == DBConflict.UPDATE)
       {
           // Children are loaded only when not yet fetched, because findLastVersion searches the
           // model's children.
           if(dbModel.getChildren() == null)
          daoFolder.findChildren(dbModel);
           dbVersion = DBFactory.findLastVersion(dbModel);
           if(dbVersion == null)
           {
               addError(importFile, "Internal error during find last version of : " + dbModel.getRefPath());
               return null;
           }
           // On verifie si l'arbre est gele.
           if(cecFactory.createObjectDAO().isFreeze(dbVersion.getObject()))
           {
               addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_FREEZE", dbModel.getRefPath()));
               return null;
           }
           // On verifie si l'arbre est verrouillé.
           if(dbVersion.getObject().isLocked())
           {
               addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_LOCK", dbModel.getRefPath()));
               return null;
           }
           if(daoFolder.getAccessRight(dbVersion, getDBUser()) != DBAccess.Right.WRITE)
           {
               addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_WRITE", dbModel.getRefPath()));
               return null;
           }
           return dbVersion;
       }
       else if(dbConflict == DBConflict.NEWVERSION)
       {
           if(daoFolder.getAccessRight(dbModel, getDBUser()) != DBAccess.Right.WRITE)
           {
               addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_WRITE", dbModel.getRefPath()));
               return null;
           }
           else
           {
               if(dbModel.getChildren() == null)
              daoFolder.findChildren(dbModel);
               dbVersion = DBFactory.findLastVersion(dbModel);
               if(dbVersion == null)
               {
                   addError(importFile, "Internal error during find last version of : " + dbModel.getRefPath());
                   return null;
               }
           }
       }
       else
       {
           addError(importFile, "Internal error : " + dbModel.getRefPath());
           return null;
       }
       return dbVersion;
   }

    /**
     * Définition d'un dossier version en cas de conflit
     * @param dbConflict type de conflit
     * @param dbModelOrigin modèle de la version
     * @param dbVersionOrigin version existante
     * @param bBigTree indicateur d'arbre volumineux
     * @return objet version DBFolder créé, sinon null
     */
    protected DBFolder createWithConflict(final DBConflict dbConflict, final DBFolder dbModelOrigin, final DBFolder dbVersionOrigin, boolean bBigTree)
    {
        DBFolder dbVersion;
        if(dbConflict == DBConflict.UPDATE)
        {
            dbVersion = new DBFolder(dbVersionOrigin);
            dbVersion.setDateCreate(new Date());
            dbVersion.setDateModify(new Date());
            dbVersion.setUserModify(getDBUser());
            return dbVersion;
        }
        else if(dbConflict == DBConflict.NEWVERSION)
        {
            DBFolder dbModel = new DBFolder(dbModelOrigin, getDBUser());
            dbVersion = dbModel;
            // The name is derived from the last existing version, not from the model.
            dbVersion.setName(DBFactory.incrementNameVersion(dbVersionOrigin));
            // Flag 5 marks a big tree and 2 a normal one, matching the family checks in
            // verifyVersionTargetWhenConflict.
            dbVersion.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, bBigTree ? (short)5 : (short)2, (short)0));
            final DBObject dbObject = new DBObject().setFolder(dbVersion);
            dbVersion.setObject(dbObject);
            return dbVersion;
        }
        return null;
    }

    /**
     * Définition d'un dossier sans conflit
     * @param dstFolder Dossier ou sera rajout le dossier à créer
     * @param strName Nom du dossier à créer
     * @param bBigTree indicateur d'arbre volumineux
     * @return objet version DBFolder créé
     */
    protected DBFolder createWithoutConflict(final DBFolder dstFolder, final String strName, boolean bBigTree)
    {
        DBFolder dbModel = new DBFolder(dstFolder, getDBUser());
        dbModel.setName(strName);
        dbModel.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT, bBigTree ? (short)5 : (short)2, (short)0));

        DBFolder dbVersion = new DBFolder(dbModel, getDBUser());
        dbVersion.setName("1.0");
        dbVersion.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, bBigTree ? (short)5 : (short)2, (short)0));

        final DBObject dbObject = new DBObject().setFolder(dbVersion);
        dbVersion.setObject(dbObject);
        return dbVersion;
    }

    /**
     * Création d'un DBFolder arbre avec un contenu (comme Import)
     * @param importFile fichier importé.
     * @param dbVersion version DBFolder de l'arbre
     * @param dbConflict type de conflit / message à afficher au démarrage de la transition
     * @param ftEquation arbre associé au dossier
     * @return dossier si OK; sinon null
     */
    protected DBFolder finalizeImportFile(final File importFile, final DBFolder dbVersion, final DBConflict dbConflict, final FTEquation ftEquation)
    {
        final DBFolder dbModel = dbVersion.getParent();
        final DBObject dbObject = dbVersion.getObject();
        DBFolder dbResult = null;
        if(dbConflict != null)
        {
            if(dbConflict == DBConflict.UPDATE)
            {
                // Logs and model are written in update mode; a negative ID marks an entry not yet
                // attached to the object, so only those are added, and existing ones are not added
                // twice.
                final DBObjModel dbObjModel = ftEquation.writeDBObjLogs(true);
                if(dbObjModel.getID() < 0)
                    dbObject.addModel(dbObjModel);
                final DBObjModel dbObjModel1 = ftEquation.writeDBObjModel(true);
                if(dbObjModel1.getID() < 0)
                    dbObject.addModel(dbObjModel1);
                DBObjProperty releaseProperty = dbObject.getProperty("object.release");
                if(releaseProperty == null)
                {
                    dbObject.addProperty(new DBObjProperty().setName("object.release").setType("Long").setValue("1"));
                }
                else
                {
                    final long oldRelease = DBObjProperty.getObjectRelease(releaseProperty);
                    // A negative release read from the property leaves the value unchanged.
                    // Otherwise it is incremented, for example 3 becomes 4.
                    if(oldRelease >= 0)
                    {
                        releaseProperty.setType("Long").setValue(Long.toString(oldRelease + 1));
                    }
                }
                final DBObjProperty creatorProperty = dbObject.getProperty("object.creator");
                if(creatorProperty == null)
                {
                    dbObject.addProperty(new DBObjProperty().setName("object.creator").setType("String").setValue(
                            getDBUser().getLogin()));
                }
                else
                {
                    // On update the creator property is overwritten with the importing user.
                    creatorProperty.setType("String").setValue(getDBUser().getLogin());
                }
                dbVersion.setRelations(ftEquation.getUseRelations());
                if(_daoFactory.createFolderDAO().update(dbVersion))
                {
                    dbResult = dbVersion;
                    dbResult.setMustBeUpdated(true);
                }
                else
                {
                    addError(importFile, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                }
            }
            else if(dbConflict == DBConflict.NEWVERSION)
            {
                dbVersion.setParent(dbModel);
                dbObject.addModel(ftEquation.writeDBObjModel(false));
                dbObject.addModel(ftEquation.writeDBObjLogs(false));
                dbObject.addProperty(new DBObjProperty().setName("object.creator").setType("String").setValue(
                        getDBUser().getLogin()));
                dbObject.addProperty(new DBObjProperty().setName("object.release").setType("Long").setValue("1"));
                dbVersion.setRelations(ftEquation.getUseRelations());
                dbResult = _daoFactory.createFolderDAO().create(dbVersion);
                if(dbResult != null)
                {
                    dbResult.setMustBeUpdated(true);
                }
                else
                {
                    addError(importFile, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                }
            }
        }
        else
        {
            dbObject.addModel(ftEquation.writeDBObjModel(false));
            dbObject.addModel(ftEquation.writeDBObjLogs(false));
            dbObject.addProperty(new DBObjProperty().setName("object.creator").setType("String").setValue(getDBUser().getLogin()));
            dbObject.addProperty(new DBObjProperty().setName("object.release").setType("Long").setValue("1"));
            dbVersion.setRelations(ftEquation.getUseRelations());
            // Unlike the UPDATE and NEWVERSION branches, this goes through the transactional
            // creation of both model and version.
            dbResult = createFolders(importFile, dbModel, dbVersion);
        }
        if(dbResult == null)
        {
            return null;
        }
        // Failure to insert global events is only a warning; the imported folder is still
        // returned.
        if(!Boolean.getBoolean("cecilia.ft.import.NoUpdateEGL"))
        {
            final Collection<DBGlobEvent> events = ftEquation.createGlobalEvents(dbResult);
            if(getDAOFactory().createGlobEventDAO().insertAll(dbResult, events) == false)
            {
                addError(importFile, MsgType.WARNING, ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"));
            }
        }
        return dbResult;
    }
}
