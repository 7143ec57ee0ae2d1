/*
 * Imports a file in arb format as a fault tree version under a destination folder. doImportFile
 * first picks the target: an existing child with the given name goes through the inherited
 * conflict check, while a new name needs write access on the destination. It then builds the
 * version folder and reads the file with FormatArbConvert, which logs into the equation's own
 * logs. The variables and mission time it reads are copied into an FTEquation. finalizeImportFile
 * then stores the result. Every failure is reported through addError, which subclasses implement,
 * and the method returns null.
 */
package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.io.trees.arborarb.FormatArbConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Convertisseur Arb
 *
 */
public abstract class UtilityImportTreeArb extends UtilityImportTreeAbstract
{
    private static Logger _LOG = Logger.getLogger(UtilityImportTreeArb.class.getPackage().getName());

    PlugableAppl _appl;

    /**
     * Création du convertisseur
     *
     * @param appl application courante
     */
    public UtilityImportTreeArb(final PlugableAppl appl)
    {
        super(appl.getDAOFactory(), appl.getDBUser());
        _appl = appl;
    }

    /**
     * Import physique d'un fichier au format arb
     *
     * @param importFile     le fichier à importer
     * @param dstFolder      le dossier courant dans lequel se trouve le fichier
     * @param strName        nom de l'arbre
     * @param dbConflict     type de conflit / message à afficher au démarrage de la transaction si conflit
     * @return dossier ou null si erreur
     */
    protected DBFolder doImportFile(final File importFile, final DBFolder dstFolder, final String strName, DBConflict dbConflict)
    {
        // A null destination throws at once instead of being reported through addError like the
        // other failures.
        if(dstFolder == null)
            throw new NullPointerException();

        final CECFactory cecFactory = (CECFactory) _appl.getDAOFactory();

        DBFolder dbFTVersion = null;
        // A child with the same name means the import collides with an existing project, so the
        // caller's conflict type decides what happens to it.
        final DBFolder dbFTModel = dstFolder.findChild(strName);
        if(dbFTModel != null)
        {
            dbFTVersion = verifyVersionTargetWhenConflict(importFile, dbFTModel, dbConflict, DAGImportChoice.FAULT_TREE);
            if(dbFTVersion == null)
                return null;
        }
        else if(cecFactory.createFolderDAO().getAccessRight(dstFolder, getDBUser()) != DBAccess.Right.WRITE)
        {
            addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_WRITE", dstFolder.getRefPath()));
            return null;
        }
        else
            dbConflict = null;

        // Création de la version cible
        DBFolder dbVersion = null;
        // dbConflict is null here only when no child named strName exists, and then a new model
        // with version 1.0 is built. Otherwise UPDATE copies the last version and NEWVERSION
        // builds a new version folder.
        if(dbConflict == null)
            dbVersion = createWithoutConflict(dstFolder, strName, false);
        else
            dbVersion = createWithConflict(dbConflict, dbFTModel, dbFTVersion, false);
        if(dbVersion == null)
            return null;
        final FTEquation ftEquation = new FTEquation(dbVersion);
        // A non-negative ID marks a version already stored, as with the UPDATE copy, so its
        // previous logs are loaded and the new entries add to them.
        if(dbVersion.getID() >= 0)
            ftEquation.readLogs(cecFactory);

        // The manager writes into the equation's logs, so converter messages land in the same list
        // scanned on failure.
        final DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(_appl.getDBUser().getLogin(), ftEquation.getLogs());
        logMng.addLog(DBLogs.DBLevel.FINE, "Import from '" + importFile.getAbsolutePath() + "'");
        final FormatArbConvert ftConvert = new FormatArbConvert(cecFactory, logMng);
        boolean result = false;
        try
        {
            final FileInputStream input = new FileInputStream(importFile);
            result = ftConvert.read(new InputStreamReader(input));
        }
        catch(FileNotFoundException exception)
        {
            // A missing file leaves result false and is only logged at FINE level, so the user
            // sees only what is already in the logs.
            _LOG.log(Level.FINE, "Probleme lors de l'import d'un arbre au format arb", exception);
        }
        if(result == false)
        {
            // Entries at ERROR level become import errors and all others become warnings. No
            // folder is created in this case.
            for(final DBLogs.Log log : ftEquation.getLogs().getLogs(DBLogs.DBLevel.WARNING))
            {
                if(log.getLevel() == DBLogs.DBLevel.ERROR)
                {
                    addError(importFile, MsgType.ERROR, log.getMessage());
                    result = false;
                }
                else
                {
                    addError(importFile, MsgType.WARNING, log.getMessage());
                }
            }
            return null;
        }
        ftEquation.setVariables(ftConvert.getVariables(), logMng, false);
        ftEquation.getComputeParameters().setTime(ftConvert.getMissionTime());

        final DBFolder dbResult = finalizeImportFile(importFile, dbVersion, dbConflict, ftEquation);
        // The destination is flagged only when the version was stored, since it now holds a new or
        // changed child.
        if(dbResult != null)
            dstFolder.setMustBeUpdated(true);
        return dbResult;
    }
}
