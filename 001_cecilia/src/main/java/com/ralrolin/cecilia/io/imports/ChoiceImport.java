package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;

import java.util.logging.Logger;

/**
 * Classe gérant le choix de l'utilisateur.
 *
 */
public class ChoiceImport 
{
    /** Trace globale */
    private static Logger _LOG = Logger.getLogger(ChoiceImport.class.getPackage().getName());

    /** Masque indiquant une erreur sur le dossier */
    public static long MASK_ERROR = 0x01;
    /** Masque indiquant un conflit avec un dossier de la base */
    public static long MASK_CONFLICT = 0x02;
    /** Masque indiquant un conflit vrai avec un dossier de la base */
    public static long MASK_CONFLICT_TRUE = 0x04;
    
    
    /** Dossier issu de l'import */
    DBFolder _dbImport;
    /** Dossier issu de la base */
    // Note importante : Le flag externe du dossier DBImport est utilisé pour
    // mémoriser les erreurs.
    DBFolder _dbLocal;

    /** Indicateur d'un conflit (TRUE) d'un dossier avec celui issu de la base */
    boolean _bConflict;
    /** TRUE, s'il y a un conflit/oui mais '=' égalité des champs */
    boolean _bFalseConflict;
    /** Droit d'accès sur le dossier local */
    DBAccess.Right _accessRight;

    /** TRUE, si l'utilisateur à selectionner l'import , (! conflict, ?options) */
    boolean _bSelectImport;
    /** Message indiquant la conclusion du choix */
    String _strMsg;

    /**
     * Retourne le dossier issu de l'import
     *
     * @return dossier importé
     */
    public DBFolder getFolderImport()
    {
        // Never null; both constructors reject a null import folder.
        return _dbImport;
    }
    /**
     * Retourne le dossier local.
     *
     * @return dossier local
     */
    public DBFolder getFolderLocal()
    {
        return _dbLocal;
    }

    /**
     * Positionne le dossier local. Note cette méthode ne doit servir qu'aux cas
     * très spéciaux. Le dossier local servant normalement d'indicateur de conflit.
     *
     * @param dbFolder dossier local
     */
    public void setFolderLocal(DBFolder dbFolder)
    {
        // A conflict choice already has its local folder, and a folder once set cannot be
        // replaced; either case throws.
        if (_bConflict)
            throw new UnsupportedOperationException();
        if (_dbLocal != null)
            throw new UnsupportedOperationException();
        _dbLocal = dbFolder;
    }

    /**
     * Retourne l'indicateur de conflit.
     *
     * @return TRUE si un dossier DB est associé
     */
    public boolean isConflict()
    {
        return _bConflict;
    }
    /**
     * Retourne l'indicateur d'un faux conflit.
     *
     * @return TRUE/FALSE
     */
    public boolean isFalseConflict()
    {
        return _bFalseConflict;
    }
    /**
     * Retourne le droit local.
     *
     * @return droit d'accés sur le dossier base
     */
    public DBAccess.Right getAccessRight()
    {
        return _accessRight;
    }
    
    //-------------------------
    // Informations
    /**
     * Retourne l'indicateur de dossier freezer.
     *
     * @return TRUE/FALSE
     */
    public boolean isFreeze()
    {
        return (_dbLocal != null && _dbLocal.isFreeze());
    }

    /**
     * Retourne TRUE si le dossier a été sélectionner pour l'import.
     *
     * @return TRUE/FALSE
     */
    public boolean isSelectImport()
    {
        return _bSelectImport;
    }
    public void setSelectImport(boolean value)
    {
        // A folder in error (no access or locked) can never be marked for import; the request is
        // logged and ignored.
        if (value && isCheckError())
        {
            _LOG.warning("Tentative pour imposer l'import d'une donnée en erreur.");
            return;
        }
        _bSelectImport = value;
    }
    /**
     * Retourne le message structuré de description du choix en cours.
     *
     * @return message de choix
     */
    public String getMsg()
    {
        return _strMsg;
    }
    /**
     * Mise à jour du message structuré de description du choix en cours.
     */
    protected void updateMsg()
    {
        // Checks run in priority order: no access first, then lock, freeze, read-only, false
        // conflict, then newest date. Later messages assume the earlier cases were excluded.
        if (isNoAccess())
            _strMsg = ResMsgCore.getString("MSG_IMPORT_NOACCESS");
        else if (_dbLocal == null)
            ; // Rien on en calcule le message (cf _DBImport.getExternalFlag())
        else if (_dbLocal.isLocked())
        {
            // L'import d'un dossier partagé localisé ou en cours d'utilisation
            // par un autre utilisateur est impossible.
            DBSession dbSession = _dbLocal.getObject().getLockedSession();
            // The second argument adds " ~" when the locking session is no longer active, so a
            // stale lock can be told apart from a live one.
            _strMsg = ResMsgCore.msgFormat("MSG_IMPORT_LOCK",
                    dbSession.getUser().getLogin(),
                    dbSession.isActive() ? "" : " ~"); // $NON-NLS-1$
        }
        else if (isFreeze())
            _strMsg = ResMsgCore.getString("MSG_IMPORT_FREEZE");
        else if (isReadOnly())
            _strMsg = ResMsgCore.getString("MSG_IMPORT_READONLY");
        else if (_bFalseConflict)
            _strMsg = ResMsgCore.getString("MSG_IMPORT_NOCONFLICT");
        else if (_dbLocal.getDateModify().compareTo(_dbImport.getDateModify()) < 0)
            _strMsg = ResMsgCore.getString("MSG_IMPORT_ISIMPORT");
        else
            _strMsg = ResMsgCore.getString("MSG_IMPORT_ISBASE");
    }

    /**
     * Si TRUE la Localisation du dossier n'est pas autorisée.
     * Il ne sera présent dans la fenêtre.
     *
     * @return TRUE/FALSE
     */
    public boolean isNoAccess()
    {
        if (_accessRight == DBAccess.Right.NONE)
            return true;
        return false;
    }
    /**
     * Si TRUE ce dossier est seulement localisable en lecture seule.
     * Il ne pourra être écrasé quoiqu'il arrive.
     *
     * @return TRUE/FALSE
     */
    public boolean isReadOnly()
    {
        if (_dbLocal == null)
            return false;
        // With a local folder, any right other than WRITE, READ included, makes it read-only.
        if (_accessRight == DBAccess.Right.WRITE)
            return false;
        return true;
    }
    
    /**
     * Si TRUE le dossier est en erreur (aucun accès ou dossier local verrouillé).
     *
     * @return TRUE/FALSE
     */
    public boolean isCheckError()
    {
        // Recherche si c'est une erreur
        if (_accessRight == DBAccess.Right.NONE)
            return true;
        // A lock by another session is an error even with write access.
        if (_dbLocal != null && _dbLocal.isLocked())
            return true;
        return false;
    }
    /** 
     * Indique si le dossier local est retenu.
     *
     * @return TRUE si conservation du dossier issu de la base
     */
    public boolean isCheckBase()
    {
        //-------------------------
        // Recherche si c'est une erreur
        if (isCheckError())
            return false;
        
        //-------------------------
        // Recherche si c'est un freeze
        if (isFreeze())
            return true;
        
        //-------------------------
        // Recherche si c'est un read-only
        if (isReadOnly())
            return true;
        
        // For an importable folder, base and import are exact opposites: the base is kept only
        // when the import is not selected.
        return !isSelectImport();
    }
    /**
     * Vérifie s'il reste quelque chose à importer.
     *
     * @return TRUE si par défaut le dossier provenant de l'import est retenu
     */
    public boolean isCheckImport()
    {
        //-------------------------
        // Recherche si c'est une erreur
        if (isCheckError())
            return false;
        
        //-------------------------
        // Recherche si c'est un freeze
        if (isFreeze())
            return false;
        
        //-------------------------
        // Recherche si c'est un read-only
        if (isReadOnly())
            return false;
        
        // Error, freeze and read-only all force false here, even if _bSelectImport is true.
        return isSelectImport();
    }
    
    //-----------------------
    // Constructeurs
    
    /**
     * Constructeur.
     *
     * @param dbImport dossier issu de l'import
     */
    public ChoiceImport(DBFolder dbImport)
    {
        if (dbImport == null)
            throw new NullPointerException();
        
        _dbImport = dbImport;
        _dbLocal = null;
        
        // A folder with no local match is selected by default with write access, and its external
        // flag is cleared because there is no conflict.
        _bSelectImport = true;
        _bFalseConflict = _bConflict = false;
        
        _accessRight = DBAccess.Right.WRITE;
        _dbImport.setExternalFlag(0);

        updateMsg();
    }
    
    /**
     * Constructeur.
     *
     * @param dbImport dossier issu de l'import
     * @param dbLocal dossier issu de la base
     */
    public ChoiceImport(DBFolder dbImport, DBFolder dbLocal, ChoiceImport oldChoice, DBAccess.Right accessRight)
    {
        if (dbImport == null)
            throw new NullPointerException();
        if (dbLocal == null)
            throw new NullPointerException();
        
        _dbImport = dbImport;
        _dbLocal = dbLocal;
        
        // A user flag of 1 marks a folder set as an attachment point during preparation; it is
        // treated as an unselected read-only false conflict, so the existing base folder is kept.
        if (dbImport.getUserFlag() == 1)
        {
            _accessRight = DBAccess.Right.READ;
            _bConflict = true;
            _bFalseConflict = true; // Invisible en cas d'erreur
            _bSelectImport = false;
        }
        else
        {
            _accessRight = accessRight;
            _bConflict = true;

            boolean _bSameCreateDate = dbLocal.getDateCreate().equals(dbImport.getDateCreate());
            boolean _bSameModifyDate = dbLocal.getDateModify().equals(dbImport.getDateModify());
            // The CRC comparison always holds here, so a false conflict depends only on the two
            // dates.
            boolean _bSameCRC = true;
            _bFalseConflict = (_bSameCreateDate && _bSameModifyDate && _bSameCRC);
            // The application folder "ALL" and the author "admin" are always treated as false
            // conflicts, so they are never offered for overwrite.
            if (dbImport.getFamily() == DBFolder.Family.BTP_APPLICATION)
                if (dbImport.getName().equals("ALL"))
                    _bFalseConflict = true;
            if (dbImport.getFamily() == DBFolder.Family.BTP_AUTHOR)
                if (dbImport.getName().equals("admin"))
                    _bFalseConflict = true;

            _bSelectImport = false;
            // The import is preselected only for a real conflict where the imported copy was
            // modified later than the local one; equal dates keep the base.
            if (!_bFalseConflict && dbLocal.getDateModify().compareTo(dbImport.getDateModify()) < 0)
                _bSelectImport = true;
        }

        //-------------------------
        // Positionnement du flag de conflit/erreurs
        long mask = MASK_CONFLICT
                | (_accessRight == DBAccess.Right.NONE || _dbLocal.isLocked() ? MASK_ERROR : 0)
                | (_bFalseConflict ? 0 : MASK_CONFLICT_TRUE);
        // The mask always holds MASK_CONFLICT, adds MASK_ERROR for no access or a lock, and adds
        // MASK_CONFLICT_TRUE unless it is a false conflict, e.g. a real writable conflict gives
        // 0x02|0x04 = 0x06.
        setExternalFlag(mask);

        updateMsg();
    }

    /**
     * Constructeur.
     *
     * @param dbImport dossier issu de l'import
     * @param dbLocal dossier issu de la base
     */
    public ChoiceImport(DBFolder dbImport, DBFolder dbLocal)
    {
        if (dbImport == null)
            throw new NullPointerException();
        if (dbLocal == null)
            throw new NullPointerException();
        
        _dbImport = dbImport;
        _dbLocal = dbLocal;
        
        // This constructor leaves the access right null and the selection false, and computes
        // neither the external flag nor the message.
        _bConflict = true;
        _bFalseConflict = true; // Invisible en cas d'erreur
    }

    /**
     * Positionnement du flag de marque sur la racine et les parents concernés.
     *
     * @param mask masque MASK_CONFLICT et si nécessaire MASK_ERROR
     */
    private void setExternalFlag(long mask)
    {
        _dbImport.setExternalFlag(mask);
        if (mask == 0)
            return;
        DBFolder dbParent;
        // The mask is ORed upward through non-system parents. The walk stops at the first parent
        // whose flag already equals the mask, since the ancestors above it were marked on an
        // earlier pass.
        for (dbParent = _dbImport.getParent(); dbParent != null && !dbParent.isSystem(); dbParent = dbParent.getParent())
            if (dbParent.getExternalFlag() == mask)
                return;
            else // Merge avec le père
                dbParent.setExternalFlag(dbParent.getExternalFlag() | mask);
    }

}
