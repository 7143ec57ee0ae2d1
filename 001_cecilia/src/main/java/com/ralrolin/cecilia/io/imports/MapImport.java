/*
 * Compares an import folder tree with the local folder tree and copies the chosen import folders,
 * their objects and models into the local database. The constructor calls constructChoice, which
 * walks both trees from "ROOT" and pairs children by case-insensitive name. It stores one
 * ChoiceImport per import folder in _mapChoice, updates the counters and records conflict
 * comparisons for versioned folders. selectChoice then toggles which conflicting folders are
 * imported and lockLocalFolders locks their local objects. realiseImport runs one local
 * transaction: phase 1 creates or updates folders, and phase 2 rewrites import IDs in
 * "fmea.model.id" properties and XML/ZML models through an import-to-local ID map. It then
 * optionally copies "Default" preferences, commits or aborts depending on _withError, and after a
 * commit regenerates EGL data.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.faulttree.egli.EGLICmdGenerate;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapImport {
	public static final short DBFOLDER_FORCE_DB_FLAG = 0x1;
	
    private static Logger _LOG    = Logger.getLogger(MapImport.class.getPackage().getName());
    
    DAOFactory _daoImport;
    /**
     * Created lazily inside constructChoice_rec, and only when the import object DAO yields no
     * wrap; it is then reused for every later folder.
     */
    CECFactory _daoTmpImport;
    DAOFactory _daoLocal;
    DBSession  _dbSession;
    /**
     * Resolved once in the constructor; used for local access rights, as owner of created folders
     * and as owner of the copied preferences.
     */
    DBUser     _dbUser;
    
    /**
     * Keyed by import folder and filled only by constructChoice; createOrUpdateFolders_rec,
     * constructMapID_rec and countCreateModel_rec throw NullPointerException for a folder reached
     * without an entry.
     */
    Map<DBFolder, ChoiceImport>     _mapChoice;
    /**
     * Holds only versioned folders whose wrap comparison reported conflicts; isWithConflict reads
     * it.
     */
    Map<DBFolder, DBComparaisons>   _mapConflict;
    /**
     * The four counters are reset by constructChoice; _nbrImport is also moved up or down by
     * selectChoice.
     */
    int                             _nbrError;
    int                             _nbrConflict;
    int                             _nbrTrueConflict;
    int                             _nbrImport;
    
    /* ---------------------------------------------------------------------- */
    public MapImport(DAOFactory daoImport, DAOFactory daoLocal, DBSession dbSession) {
        _daoImport = daoImport;
        _daoLocal  = daoLocal;
        _dbSession = dbSession;
        // A session user that already is a DBUser is used directly; otherwise the user is reloaded
        // from the local user DAO by its ID.
        if (_dbSession.getUser() instanceof DBUser) {
            _dbUser = (DBUser)_dbSession.getUser();
        }
        else {
            _dbUser = _daoLocal.createUserDAO().find(_dbSession.getUser().getID());
        }
        // Building the choices here means counters, choices and conflicts are ready as soon as the
        // object exists.
        constructChoice();
    }
    
    /* ---------------------------------------------------------------------- */
    public int getNbrError() {
        return _nbrError;
    }
    
    /* ---------------------------------------------------------------------- */
    public int getNbrConflict() {
        return _nbrConflict;
    }
    
    /* ---------------------------------------------------------------------- */
    public int getNbrTrueConflict() {
        return _nbrTrueConflict;
    }
    
    /* ---------------------------------------------------------------------- */
    public int getNbrImport() {
        return _nbrImport;
    }
    
    /* ---------------------------------------------------------------------- */
    public Map<DBFolder, DBComparaisons> getMapConflicts() {
        return _mapConflict;
    }
    
    /* ---------------------------------------------------------------------- */
    ArrayList<GeneralError<DBFolder>> _errors = new ArrayList<GeneralError<DBFolder>>();
    boolean _withError = false;
    public boolean withError() {
        return _withError;
    }
    
    /**
     * True as soon as any message was recorded, errors included.
     */
    public boolean withWarnning() {
        return !_errors.isEmpty();
    }

    /**
     * This overload always counts as an error and therefore makes realiseImport abort its
     * transaction.
     */
    protected void addError(DBFolder folder, String msg) {
        _errors.add(new GeneralError<DBFolder>(folder, msg));
        _withError = true;
    }
    
    protected void addError(DBFolder folder, MsgType type, String msg) {
        _errors.add(new GeneralError<DBFolder>(folder, msg, type));
        // Only ERROR and FATAL raise _withError; a WARNING, as recorded by updateEGL_rec, is
        // listed without affecting the transaction outcome.
        switch (type) {
        case ERROR:
        case FATAL:
            _withError = true;
            break;
            
        default:
            break;
        }
    }

    public List<GeneralError<DBFolder>> getErrors() {
        return _errors;
    }

    /* ---------------------------------------------------------------------- */
    boolean _choiceImportPrefs = false;
    public boolean withImportPrefs() {
        // Checks only the import side: the master user of the import base must own a preference
        // named "Default".
        DBUser dbUserImport = _daoImport.createUserDAO().getMasterUser();
        return _daoImport.createPreferenceDAO().find(dbUserImport, "Default") != null;
    }
    
    public boolean isChoiceImportPrefs() {
    	return _choiceImportPrefs;
    }
    
    public void setChoiceImportPrefs(boolean choice) {
    	_choiceImportPrefs = choice;
    }
    
    /* ---------------------------------------------------------------------- */
    public void constructChoice() {
        // The previous choices are kept so that each rebuilt ChoiceImport receives the old choice
        // for the same import folder.
        Map<DBFolder, ChoiceImport> oldChoice = _mapChoice;
        _mapChoice = new HashMap<DBFolder, ChoiceImport>();
        
        _mapConflict = new HashMap<DBFolder, DBComparaisons>();
        
        DAOFolder daoFolderI = _daoImport.createFolderDAO();
        DBFolder dbFolderI = daoFolderI.getRootID("ROOT");
        // Clears the external flag to 0 on every descendant of the import root, not on the root
        // itself, before the choices are recomputed.
        resetConflict_rec(daoFolderI, dbFolderI);
        
        // Counters are reset only after the flag reset and just before the rebuild, so they
        // reflect the new walk alone.
        _nbrImport      = 0;
        _nbrTrueConflict= 0;
        _nbrConflict    = 0;
        _nbrError       = 0;
        DAOFolder daoFolderA = _daoLocal.createFolderDAO();
        DBFolder dbFolderA = daoFolderA.getRootID("ROOT");
        constructChoice_rec(dbFolderI, dbFolderA, daoFolderA, oldChoice);
    }
    
    /* ---------------------------------------------------------------------- */
    private void resetConflict_rec(DAOFolder daoFolderI, DBFolder dbFolderI) {
        // Children not yet loaded on the folder are fetched through the DAO; when both give null
        // the branch ends.
        List<DBFolder> childrenI = dbFolderI.getChildren();
        if (childrenI == null) {
            childrenI = daoFolderI.findChildren(dbFolderI);
        }
        if (childrenI == null) {
            return;
        }
        
        for (int i=0; i<childrenI.size(); i++) {
            DBFolder dbChild = childrenI.get(i);
            dbChild.setExternalFlag(0L);
            
            resetConflict_rec(daoFolderI, dbChild);
        }
    }
    
    /* ---------------------------------------------------------------------- */
    private void constructChoice_rec(DBFolder dbFolderI, DBFolder dbFolderA, DAOFolder daoFolderA, Map<DBFolder, ChoiceImport> oldChoice) {
        // A local counterpart is required here; import folders without one go through the
        // one-argument overload.
        if (dbFolderA==null) {
            throw new NullPointerException();
        }
        // An import folder reached a second time is logged and skipped, so it is neither counted
        // twice nor re-visited.
        if (_mapChoice.containsKey(dbFolderI)) {
            ChoiceImport current = _mapChoice.get(dbFolderI);
            _LOG.warning("Folder déjà traité ["+dbFolderI.getRefPath()+",  ID="+dbFolderI.getID()+"] : "+current.getFolderImport().getRefPath()+" (ID="+current.getFolderImport().getID()+")");
            return;
        }
        
        if (dbFolderI.isSystem()==false) {
            // Paired folders must have the same ref path ignoring case; on a mismatch the whole
            // subtree is skipped and its descendants get no entry in _mapChoice.
            if(!dbFolderA.getRefPath().equalsIgnoreCase(dbFolderI.getRefPath())) {
                _LOG.warning("Probleme dans le parcours : "+dbFolderI.getRefPath());
                return;
            }
            
            ChoiceImport old = null;
            if (oldChoice!=null) {
                old = oldChoice.get(dbFolderI);
            }
            
            // The current user's right on the local folder is passed to ChoiceImport, which the
            // read-only and no-access checks later consult.
            DBAccess.Right accessRight = daoFolderA.getAccessRight(dbFolderA, _dbUser);
            ChoiceImport current = new ChoiceImport(dbFolderI, dbFolderA, old, accessRight); 

            if (current.isCheckError()) {
                _nbrError++;
            }
            
            // For example, three conflicting folders of which one reports isFalseConflict give
            // _nbrConflict 3 and _nbrTrueConflict 2.
            if (current.isConflict()) {
                _nbrConflict++;
                if (current.isFalseConflict()==false) {
                    _nbrTrueConflict++;
                }
            }
            if (current.isCheckImport()) {
                _nbrImport++;
            }
            
            _mapChoice.put(dbFolderI, current);
    
            // Content comparison is done only when both sides are versions and the import folder
            // is not of the three BTP families.
            if (dbFolderI!=null && dbFolderA!=null && dbFolderI.isVersion()==true && dbFolderA.isVersion()==true 
                        && dbFolderI.getFamily()!=DBFolder.Family.BTP_APPLICATION
                        && dbFolderI.getFamily()!=DBFolder.Family.BTP_AUTHOR
                        && dbFolderI.getFamily()!=DBFolder.Family.BTP_SUBSTANTIATION){
                DBWrap wrapI = (DBWrap)_daoImport.createObjectDAO().getWrap(dbFolderI.getObject());
                // The cast requires the local factory to be a CECFactory.
                DBWrap wrapA = ((CECFactory)_daoLocal).findOrCreateWrap(dbFolderA);
                
                if (wrapI==null) {
                    if (_daoTmpImport==null) {
                        _daoTmpImport = new CeciliaFactory((CAppl)CAppl.getInstance(), _daoImport);
                    }
                    wrapI = _daoTmpImport.findOrCreateWrap(dbFolderI);
                }
                
                // Wraps are compared only when both exist and are of exactly the same class;
                // otherwise no conflict entry is stored.
                if (wrapI!=null && wrapA!=null && wrapI.getClass().equals(wrapA.getClass())) {
                    DBComparaisons compare =wrapA.getCompareConflict(_daoImport, wrapI, true);
                    // Only comparisons reporting conflicts are kept, so isWithConflict is false
                    // for conflict-free versions.
                    if (compare!=null && compare.withConflicts()) {
                        _mapConflict.put(dbFolderI, compare);
                    }
                }
            }
            
        }
        else {
            // System folders are paired without path check, access right or counters.
            ChoiceImport current = new ChoiceImport(dbFolderI, dbFolderA);
            _mapChoice.put(dbFolderI, current);
        }
        
        // Import children are used as already loaded, while local children fall back to a DAO
        // lookup.
        List<DBFolder> childrenI = dbFolderI.getChildren();
        List<DBFolder> childrenA = dbFolderA.getChildren();
        if (childrenA == null) {
            childrenA = daoFolderA.findChildren(dbFolderA);
        }
        
        if (childrenI == null) {
            return;
        }
        
        if (childrenA == null) {
            // With no local children every import child is treated as import-only.
            for (int i=0; i<childrenI.size(); i++) {
                DBFolder dbChildI = childrenI.get(i);
                constructChoice_rec(dbChildI);
            }
        } else {
            // Each import child is matched to the first local child with the same name ignoring
            // case; for example import "Pump" pairs with local "PUMP", and an unmatched child
            // becomes import-only.
            for (int i=0; i<childrenI.size(); i++) {
                DBFolder dbChildI = childrenI.get(i);
                DBFolder dbChildA = null;
                for (int a=0; a<childrenA.size(); a++) {
                    if (childrenA.get(a).getName().equalsIgnoreCase(dbChildI.getName())) {
                        dbChildA = childrenA.get(a);
                        break;
                    }
                }
                if (dbChildA==null) {
                    constructChoice_rec(dbChildI);
                }
                else {
                    constructChoice_rec(dbChildI, dbChildA, daoFolderA, oldChoice);
                }
            }
        }
    }
    
    /* ---------------------------------------------------------------------- */
    private void constructChoice_rec(DBFolder dbFolderI) {
        // Handles an import folder with no local counterpart; it counts toward _nbrImport only
        // when its choice reports isCheckImport.
        ChoiceImport current = new ChoiceImport(dbFolderI);
        if(current.isCheckImport()) {
            _nbrImport++;
        }
        _mapChoice.put(dbFolderI, current);
        
        // Children of a version folder get no choice here, which matches createOrUpdateFolders_rec
        // not descending into versions either.
        if (dbFolderI.isVersion()) {
            return;
        }
        
        List<DBFolder> childrenI = dbFolderI.getChildren();
        if (childrenI==null) {
            return;
        }
        
        for (int i=0; i<childrenI.size(); i++) {
            DBFolder dbChildI = childrenI.get(i);
            constructChoice_rec(dbChildI);
        }
    }
    
    /* ---------------------------------------------------------------------- */
    public DBFolder getRootImport() {
        DAOFolder daoFolder = _daoImport.createFolderDAO();
        return daoFolder.getRootID("ROOT");
    }
    
    /* ---------------------------------------------------------------------- */
    public DAOFactory getDAOImport() {
        return _daoImport;
    }
    
    /* ---------------------------------------------------------------------- */
    public ChoiceImport getChoice(DBFolder dbFolder) {
        // Null for any folder that constructChoice did not reach.
        return _mapChoice.get(dbFolder);
    }
    
    /* ---------------------------------------------------------------------- */
    public void selectChoice(Collection<DBFolder> selectFolders, boolean choiceImport) {
        // A null collection means every folder that has a choice.
        if (selectFolders==null) {
            selectFolders = _mapChoice.keySet();
        }
        for (DBFolder dbFolder: selectFolders) {
            // Only conflicting folders without error, freeze, read-only or no-access state can be
            // toggled; non-conflicting folders are always created by phase 1 regardless of
            // selection.
            if (dbFolder.isSystem()) {
                continue;
            }
            
            ChoiceImport choice = _mapChoice.get(dbFolder);
            
            if (choice==null) {
                _LOG.info("Pas de choix d'import pour le dossier"+": "+dbFolder);
                continue;
            }
            
            if (choice.isCheckError()) {
                continue;
            }
            
            if (choice.isFreeze()) {
                continue;
            }

            if (choice.isReadOnly()) {
                continue;
            }
            
            if (choice.isNoAccess()) {
                continue;
            }

            if (!choice.isConflict()) {
                continue;
            }
            
            // _nbrImport moves only on an actual change; for example with 5 selected, deselecting
            // one gives 4 and deselecting it again leaves 4.
            boolean previousImport = choice.isSelectImport();
            if (previousImport!=choiceImport) {
                choice.setSelectImport(choiceImport);
                
                if (previousImport) {
                    _nbrImport--;
                }
                else {
                    _nbrImport++;
                }
            }
        }
    }
    
    /* ---------------------------------------------------------------------- */
    private List<DBFolder> _lockerFolders = new ArrayList<DBFolder>();
    /**
     * All-or-nothing: walks the folders that phase 1 will update, locks each local object and
     * stops at the first failure; the finally block then unlocks whatever was locked so far.
     */
    public synchronized boolean lockLocalFolders() {
        DAOObject daoObject = _daoLocal.createObjectDAO();
        DBFolder dbFolderErrorLock = null;
        
        boolean result = false;
        try {
            for (ChoiceImport choice: _mapChoice.values()) {
                if (!choice.isConflict()) {
                    continue;
                }
                
                if (choice.isFreeze()) {
                    continue;
                }

                if (choice.isReadOnly()) {
                    continue;
                }
                
                if (!choice.isSelectImport()) {
                    continue;
                }
                
                // A local folder without an object has nothing to lock.
                DBObject dbObject = choice._dbLocal.getObject();
                if (dbObject==null) {
                    continue;
                }
                
                if (daoObject.lock(dbObject, _dbSession)==false) {
                    dbFolderErrorLock = choice._dbLocal;
                    break;
                }
                else {
                    _lockerFolders.add(choice._dbLocal);
                }
            }
            
            if (dbFolderErrorLock != null) {
                // The failing local folder is recorded as an error, which also raises _withError.
                addError(dbFolderErrorLock, ResMsgCore.getString("MSG_FOL_DONT_LOCK"));
                _LOG.info("Impossible de locker le dossier"+" : "+dbFolderErrorLock);
                return result;
            }
            
            result = true;
            return result;
        }
        finally {
            if (!result) {
                unlockLocalFolder(false);
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    private List<DBFolder> _lockerCreatedFolders = new ArrayList<DBFolder>();
    /**
     * Assigned at the start of realiseImport; the create, update and relation helpers use it and
     * only run from there.
     */
    DAOFolder _daoFolderLocal;
    /**
     * Objects that fail to unlock are kept in _lockerFolders, so a later call retries only them;
     * the result is true only when nothing stayed locked.
     */
    public synchronized boolean unlockLocalFolder(boolean withCreateObject) {
        DAOObject   daoObject = _daoLocal.createObjectDAO();
        ArrayList<DBFolder> lockerFolders = new ArrayList<DBFolder>();
        
        {
            for (DBFolder dbFolder: _lockerFolders) {
                if (dbFolder.getObject()==null) continue;
                
                if (daoObject.unlock(dbFolder.getObject(), _dbSession)==false) {
                    lockerFolders.add(dbFolder);
                }
            }
        }
        
        // Created folders are unlocked only on request, and any that fail are added to the same
        // retry list.
        if (withCreateObject) {
            for (DBFolder dbFolder: _lockerCreatedFolders) {
                if (dbFolder.getObject()==null) continue;
                
                if (daoObject.unlock(dbFolder.getObject(), _dbSession)==false) {
                    lockerFolders.add(dbFolder);
                }
            }
        }
        
        _lockerFolders = lockerFolders;
        return _lockerFolders.size()==0;
    }
    
    /* ---------------------------------------------------------------------- */
    public boolean realiseImport() {
        boolean result = false;
        try {
            // Everything up to endTransaction or abortTransaction happens in this single local
            // transaction.
            _daoLocal.beginTransaction(true);
            _daoFolderLocal = _daoLocal.createFolderDAO();
            
            try {
                _LOG.finest("Realise-Import (phase1)");
                createOrUpdateFolders();

                // Phase 2 needs a local folder for every import folder to build its ID map, so it
                // runs only when phase 1 recorded no error.
                if (!_withError) {
                    _LOG.finest("Realise-Import (phase2)");
                    try {
                        // Freeze checks are ignored only during phase 2, and the finally block
                        // restores them even when phase 2 throws.
                        _daoLocal.setIgnoreFreezeState(true);
                        createOrUpdateXMLStream();
                    }
                    finally {
                        _daoLocal.setIgnoreFreezeState(false);
                    }
                }
 
                if (!_withError && isChoiceImportPrefs()) {
                    DBUser dbUserImport  = _daoImport.createUserDAO().getMasterUser();
                    DBPreference dbPrefsImport = _daoImport.createPreferenceDAO().find(dbUserImport, "Default");
                    DBPreference dbPrefsLocal = _daoLocal.createPreferenceDAO().find(_dbUser, "Default");
                    // An existing local "Default" preference gets the import value; otherwise a
                    // copy is created for the local user with ID -1.
                    if (dbPrefsLocal != null) {
                    	dbPrefsLocal.setValue(dbPrefsImport.getValue());
                    	boolean ok = _daoLocal.createPreferenceDAO().update(dbPrefsLocal);
                    	if (!ok) {
                    		addError(getRootImport(), "Problème lors de la mise à jour des préférences de l'utilisateur '"+_dbUser.getName()+ "'");
                    	}
                    } else {
                    	dbPrefsLocal = new DBPreference(dbPrefsImport).setUser(_dbUser);
                    	dbPrefsLocal.setID(-1L);
                    	DBPreference dbPrefsCreate = _daoLocal.createPreferenceDAO().create(dbPrefsLocal);
                    	if (dbPrefsCreate == null) {
                    		addError(getRootImport(), "Problème lors de la création des préférences de l'utilisateur '"+_dbUser.getName()+ "'");
                    	}
                    }
                }
             }
            catch(Throwable th) {
                _LOG.log(Level.INFO, "Realise-Import (Throwable)", th);
                _daoLocal.abortTransaction();
                addError(getRootImport(), ResMsgObj.getString("MSG_ERR_DB_FOL_IMPORT_EXCEPTION"));
                return false;
            }
            
            // Any error recorded during the phases, including those from failed folder updates,
            // rolls back the whole import.
            if (_withError) {
                _daoLocal.abortTransaction();
            }
            else {
                _daoLocal.endTransaction();
                result = true;
            }
        }
        catch(Exception e) {
            _LOG.log(Level.SEVERE, "Realise-Import | Processus de transition", e);
            addError(getRootImport(), ResMsgObj.getString("MSG_ERR_DB_WARNING"));
        }
        
        // EGL generation runs only after a commit, and is skipped when the system property
        // "cecilia.ft.import.NoUpdateEGL" is set to "true".
        if (result && !Boolean.getBoolean("cecilia.ft.import.NoUpdateEGL")) {
            updateEGL();
        }
        
        return result;
    }
    
    /* ---------------------------------------------------------------------- */
    private void createOrUpdateFolders() {
        DBFolder dbRoot = _daoImport.createFolderDAO().getRootID("ROOT");
        // The root is visited with no local parent; each child then receives its parent's local
        // folder from the choice.
        createOrUpdateFolders_rec(dbRoot, null);
    }
    
    /* ---------------------------------------------------------------------- */
    private void createOrUpdateFolders_rec(DBFolder dbFolderI, DBFolder dbParentLocal) {
        // Stops the walk once the local DAO reports an exception inside the transaction.
        if (_daoLocal.withExceptionDuringTransaction()) {
            return;
        }

        ChoiceImport choice = _mapChoice.get(dbFolderI);
        if (choice==null) {
            throw new NullPointerException();
        }
        
        if (!dbFolderI.isSystem()) {
            // A non-conflicting folder is created under dbParentLocal; on failure its children are
            // not visited since they would have no local parent.
            if (!choice.isConflict()) {
                _LOG.finest("Realise-Import | createFolder:"+dbFolderI);
                if (!createFolder(dbFolderI, choice, dbParentLocal)) {
                    _LOG.info("Realise-Import | error during createFolder:"+dbFolderI);
                    addError(dbFolderI, ResMsgObj.getString("MSG_ERR_DB_FOL_IMPORT_CONVERT"));
                    return;
                }
            } 
            else if (!choice.isFreeze() && !choice.isReadOnly() && choice.isSelectImport()){
                _LOG.finest("Realise-Import | updateFolder:"+dbFolderI);
                if (!updateFolder(dbFolderI, choice)) {
                    _LOG.info("Realise-Import | error during updateFolder:"+dbFolderI);
                    addError(dbFolderI, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                }
            }
        }
        
        // Children of version folders are not walked, matching the choices built by the
        // one-argument constructChoice_rec.
        if (!dbFolderI.isVersion()){
            List<DBFolder> childrenI = dbFolderI.getChildren();
            
            if (childrenI != null) {
                for (int i = 0; i < childrenI.size(); i++){
                    // For a folder created just above, createFolder has already stored the new
                    // local folder in the choice.
                    createOrUpdateFolders_rec(childrenI.get(i), choice.getFolderLocal());
                }
            }
        }
    }
    
    /* ---------------------------------------------------------------------- */
    /**
     * Dossiers importés dont l'objet porte un attribut "fmea.model.id" ou un
     * modèle XML/ZML à convertir une fois tous les dossiers créés.
     */
    private Set<DBFolder> _objectFolders = new LinkedHashSet<DBFolder>();
    
    /**
     * Copies name, description, dates when present and flags, attaches a new object, then creates
     * the folder; the created folder is stored in the choice for later ID mapping, and any
     * throwable gives false.
     */
    private boolean createFolder(DBFolder importFol, ChoiceImport choice, DBFolder localParentFol) {
        try {
            DBFolder localFol = new DBFolder(localParentFol, _dbUser);
            localFol.setName(importFol.getName());
            localFol.setDescription(importFol.getDescription());
            if (importFol.getDateCreate()!=null) {
            	localFol.setDateCreate(importFol.getDateCreate());
            } else {
            	_LOG.fine("Pas de date de creation pour le dossier: "+importFol.getPathUntilSystem(new StringBuilder()).toString());
            }
            if (importFol.getDateModify()!=null) {
            	localFol.setDateModify(importFol.getDateModify());
            } else {
            	_LOG.fine("Pas de date de modification pour le dossier: "+importFol.getPathUntilSystem(new StringBuilder()).toString());
            }
            localFol.setFlags(importFol.getFlags());
            
            DBObject importObj = importFol.getObject();
            if (importObj!=null) {
                // The object is attached before the DAO create, so it is saved together with the
                // folder.
                createObject(importFol, localFol, importObj);
            }
            
            DBFolder dbCreate = _daoFolderLocal.create(localFol);
            
            if (dbCreate==null) {
                return false;
            }
            
            // Only the folder returned by the DAO is marked and stored, not the in-memory copy
            // built above.
            dbCreate.setMustBeUpdated(true);
            choice.setFolderLocal(dbCreate);
            if (dbCreate.getObject()!=null) {
                _lockerCreatedFolders.add(dbCreate);
            }
            
            return true;
        }
        catch(Throwable th) {
            _LOG.log(Level.WARNING, "Realise-Import | Exception during createFolder:"+importFol, th);
            return false;
        }
    }
    
    /* ---------------------------------------------------------------------- */
    private void createObject(DBFolder importFol, DBFolder localFol, DBObject importObj) {
        // Properties "fmea.model.id" and XML/ZML models are not copied here because they carry
        // import IDs; the folder is queued for phase 2, which converts them once every local ID
        // exists.
        DBObject localObj = new DBObject();
        localObj.setFlags(importObj.getFlags());
        
        for (DBObjProperty importObjProp: importObj.getProperties()) {
            if (importObjProp.getName().equals("fmea.model.id")){
                _objectFolders.add(importFol);
                continue;
            }
            
            DBObjProperty localObjProp = new DBObjProperty(importObjProp);
            // The ID is set to -1 instead of keeping the import database's ID.
            localObjProp.setID(-1L);
            localObj.addProperty(localObjProp);
        }
        
        for (DBObjModel importObjMod: importObj.getModels()) {
            String dbFormat = importObjMod.getFormat();
            if (dbFormat.equals("XML")
                    || dbFormat.equals("ZML")) {
                _objectFolders.add(importFol);
                continue;
            }
            
            DBObjModel localObjMod = new DBObjModel(importObjMod);
            localObjMod.setID(-1L);
            // The binary content is read from the import model DAO and kept on the new model to be
            // saved with it.
            localObjMod.setStreamToSave(_daoImport.createObjModelDAO().getBinaryStream(importObjMod));
            localObj.addModel(localObjMod);
        }

        // The new object is marked as locked by this session; it is unlocked via
        // _lockerCreatedFolders.
        localObj.setLocked(_dbSession);
        
        localFol.setObject(localObj);
    }
    
    /* ---------------------------------------------------------------------- */
    private  boolean updateFolder(DBFolder importFol, ChoiceImport choice) {
        try {
            DBFolder localFol = choice.getFolderLocal();
            if (localFol==null) {
                throw new NullPointerException();
            }

            localFol.setName(importFol.getName());
            localFol.setDescription(importFol.getDescription());
            localFol.setDateCreate(importFol.getDateCreate());
            localFol.setDateModify(importFol.getDateModify());
            
            DBObject importObj = importFol.getObject();
            if (importObj != null) {
                DBObject localObj = localFol.getObject();
                // A local folder without an object gets a fresh copy, exactly as createFolder
                // builds it.
                if (localObj==null) {
                    createObject(importFol, localFol, importObj);
                }
                else {
                    // Object flags are copied only when the local object is not frozen; properties
                    // and models are merged either way.
                    if (!localObj.isFreeze()) {
                        localObj.setFlags(importObj.getFlags());
                    }
                    for (DBObjProperty importObjProp: importObj.getProperties()) {
                        if (importObjProp.getName().equals("fmea.model.id")){
                            _objectFolders.add(importFol);
                            continue;
                        }
                        
                        // Properties are matched by name; missing ones are added, existing ones
                        // change only when the import type is non-empty and value or type differs,
                        // and local-only properties stay.
                        DBObjProperty localObjProp = localObj.getProperty(importObjProp.getName());
                        if (localObjProp==null) {
                            localObjProp = new DBObjProperty(importObjProp);
                            localObjProp.setID(-1L);
                            localObj.addProperty(localObjProp);
                            continue;
                        }
                        
                        if (!importObjProp.getType().isEmpty() && (
                                !importObjProp.getValue().equals(localObjProp.getValue()) 
                                 || !importObjProp.getType().equals(localObjProp.getType()))) {
                            localObjProp.setValue(importObjProp.getValue());
                            localObjProp.setType(importObjProp.getType());
                        }
                    }
                    
                    for (DBObjModel importObjMod: importObj.getModels()) {
                        String dbFormat = importObjMod.getFormat();
                        if (dbFormat.equals("XML")
                                || dbFormat.equals("ZML")) {
                            _objectFolders.add(importFol);
                            continue;
                        }
                        
                        // Models are matched by nature; local-only models stay untouched.
                        DBObjModel localObjMod = localObj.getModel(importObjMod.getNature());
                        if (localObjMod==null) {
                            localObjMod = new DBObjModel(importObjMod);
                            localObjMod.setID(-1L);
                            localObjMod.setStreamToSave(_daoImport.createObjModelDAO().getBinaryStream(importObjMod));
                            localObj.addModel(localObjMod);
                            continue;
                        }
                        
                        // Rewritten only for non-zero size and non-empty format, and then when the
                        // import CRC is empty or size, format or CRC differ; for example same size
                        // 120, same format and equal non-empty CRC leave the model alone.
                        if (importObjMod.getSize() != 0 && !importObjMod.getFormat().isEmpty() &&
                                (importObjMod.getCRC().isEmpty() 
                                        || importObjMod.getSize() != localObjMod.getSize() 
                                        || !importObjMod.getFormat().equals(localObjMod.getFormat())
                                        || !importObjMod.getCRC().equals(localObjMod.getCRC()))) {
                            localObjMod.setFormat(importObjMod.getFormat());
                            localObjMod.setCRC(importObjMod.getCRC());
                            localObjMod.setSize(importObjMod.getSize());
                            localObjMod.setStreamToSave(_daoImport.createObjModelDAO().getBinaryStream(importObjMod));
                        }
                    }
                }
            }
            else if (localFol.getObject()!=null) {
                localFol.setObject(null);
            }
            
            if (!_daoFolderLocal.update(localFol)) {
                return false;
            }
            // Marked only after the DAO update succeeded.
            localFol.setMustBeUpdated(true);
            return true;
        }
        catch(Throwable th) {
            _LOG.log(Level.WARNING, "Realise-Import | Exception during updateFolder:"+importFol, th);
            return false;
        }
    }

    /* ---------------------------------------------------------------------- */
    private  void createOrUpdateXMLStream() {
        // The ID map is built for the whole tree before any stream is converted; a failing folder
        // is recorded and the loop continues with the next one.
        Map<Long, Long> mapID = new HashMap<Long, Long>();
        constructMapID(mapID);
        for (DBFolder importFol: _objectFolders) {
            if (_daoLocal.withExceptionDuringTransaction()) {
                return;
            }
            
            if (!createOrUpdateXMLStream(importFol, mapID)) {
                _LOG.info("Realise-Import | error during change XML stream:"+importFol);
                addError(importFol, ResMsgObj.getString("MSG_ERR_DB_FOL_IMPORT_UPDATE_XML"));
            }
        }
    }


    /* ---------------------------------------------------------------------- */
    private void constructMapID(Map<Long, Long> mapID) {
        DBFolder dbRoot = _daoImport.createFolderDAO().getRootID("ROOT");
        constructMapID_rec(dbRoot, mapID);
    }
    
    /* ---------------------------------------------------------------------- */
    private void constructMapID_rec(DBFolder importFol, Map<Long, Long> mapID) {
        ChoiceImport choice = _mapChoice.get(importFol);
        if (choice == null) {
            throw new NullPointerException("No choice for DBFolder:"+importFol);
        }
        
        if (choice.getFolderLocal() == null) {
            throw new NullPointerException("No local folder for DBFolder:"+importFol);
        }
        
        mapID.put(importFol.getID(), choice.getFolderLocal().getID());
        
        // Version children are not mapped, matching the folders that phase 1 walked.
        if (!importFol.isVersion()){
            List<DBFolder> childrenI = importFol.getChildren();
            if (childrenI != null) {
                for (int i = 0; i < childrenI.size(); i++) {
                    constructMapID_rec(childrenI.get(i), mapID);
                }
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    private  boolean createOrUpdateXMLStream(DBFolder importFol, Map<Long, Long> mapID) {
        _LOG.finest("Realise-Import | updateStream:"+importFol);
        try {
            ChoiceImport choice = _mapChoice.get(importFol);
            DBFolder localFol   = choice.getFolderLocal();
            DBObject importObj  = importFol.getObject();
            DBObject localObj   = localFol.getObject();
            Set<Long>  relationSources = new LinkedHashSet<Long>();
            
            /* Conversion de l'attribut "fmea.model.id" */
            for (DBObjProperty importObjProp: importObj.getProperties()) {
                if (importObjProp.getName().equals("fmea.model.id")==false) {
                    continue;
                }
                
                DBObjProperty localObjProp = localObj.getProperty(importObjProp.getName());
                // A missing local property starts as a copy of the import one, so a -1 release ID
                // leaves the import value in it.
                boolean create = localObjProp==null;
                if (create) {
                	localObjProp = new DBObjProperty(importObjProp);
                	localObjProp.setID(-1L);
                	localObj.addProperty(localObjProp);
                }

                long importID = DBObjProperty.getObjectRelease(importObjProp);
                if (importID!=-1L) {
                    Long localID = mapID.get(importID);
                    // An ID missing from the map is stored as "-1" and adds no relation.
                    if (localID==null) {
                        _LOG.warning("convertXMLLine with bad refID : "+importID);
                        localObjProp.setValue("-1");
                    }
                    else {
                    	localObjProp.setValue(localID.toString());
                    	// Each successfully mapped ID becomes a relation source, alongside those
                    	// collected while converting the XML/ZML models.
                    	relationSources.add(localID);
                    }
                }
            }
            
            /* Conversion du XML */
            for (DBObjModel importObjMod: importObj.getModels()) {
                String dbFormat = importObjMod.getFormat();
                if (dbFormat.equals("XML")==false
                        && dbFormat.equals("ZML")==false) {
                    continue;
                }
                
                DBObjModel localObjMod = localObj.getModel(importObjMod.getNature());
                // A missing local model starts as a copy of the import model's data;
                // convertXMLStream then fills it from the import stream.
                if (localObjMod==null) {
                    localObjMod = new DBObjModel(importObjMod);
                    localObjMod.setID(-1L);
                    localObj.addModel(localObjMod);
                }
                
                UtilityConvertID.convertXMLStream(_daoImport.createObjModelDAO(), importObjMod, localObjMod, relationSources, mapID, false);
            }

            // Met à jour les relations
            
            localFol.setRelations(convertRelation(localFol, relationSources));

            return _daoFolderLocal.update(localFol);
        }
        catch(Throwable th) {
            _LOG.log(Level.WARNING, "Realise-Import | Exception during updateStream:"+importFol, th);
            return false;
        }
    }
    
    /* ---------------------------------------------------------------------- */
    private Collection<DBRelation> convertRelation(DBFolder localFol, Set<Long>  relationSources) {
    	// Empty input gives null rather than an empty list.
    	if (relationSources.size()==0) {
    		return null;
    	}
    	
    	ArrayList<DBRelation> result = new ArrayList<DBRelation>(relationSources.size());
    	// One relation per distinct local ID, in the order the IDs were first met, each target
    	// loaded by ID from the local folder DAO.
    	for (Long refID: relationSources) {
    		result.add(new DBRelation(localFol, _daoFolderLocal.find(refID.longValue())));
    	}
    	
    	return result;
    }
    
    /* ---------------------------------------------------------------------- */
    private void updateEGL() {
    	// EGLICmdGenerate needs a CECFactory, so nothing is regenerated for any other local
    	// factory.
    	if (_daoLocal instanceof CECFactory) {
    	    DBFolder dbRoot = _daoImport.createFolderDAO().getRootID("ROOT");
    	    updateEGL_rec(dbRoot, null);
    	}
    }
    
    /* ---------------------------------------------------------------------- */
    private void updateEGL_rec(DBFolder dbFolderI, DBFolder dbParentLocal) {
        if (_daoLocal.withExceptionDuringTransaction()) {
            return;
        }
        
        if (dbFolderI.getFamily() != DBFolder.Family.APPLICATION
                && dbFolderI.getFamily() != DBFolder.Family.PROJECT) {
        	return;
        }

        ChoiceImport choice = _mapChoice.get(dbFolderI);
        // Unlike the other walks, a missing choice just ends this branch.
        if (choice==null) {
        	return;
        }
        
        if (dbFolderI.isVersion()) {
        	if (!choice.isConflict() || choice.isCheckImport()) {
        		if (dbFolderI.getFamilyFlag()==5 
        				|| dbFolderI.getFamilyFlag()==3
        				|| dbFolderI.getFamilyFlag()==2) {
                    _LOG.finest("Realise-Import | updateEGL:"+dbFolderI);
                    
        			DBFolder dbFolderL = choice.getFolderLocal();
        			if (!EGLICmdGenerate.GenerateEGLI((CECFactory)_daoLocal, dbFolderL)) {
        				_LOG.info("Realise-Import | error during updateEGL:"+dbFolderI);
                        // A generation failure is only a warning, so it cannot change the already
                        // returned import result.
                        addError(dbFolderI, MsgType.WARNING, ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"));
        			}
        		}
        	}
        }
        
        
        if (!dbFolderI.isVersion()){
            List<DBFolder> childrenI = dbFolderI.getChildren();
            
            if (childrenI != null) {
                for (int i = 0; i < childrenI.size(); i++){
                	updateEGL_rec(childrenI.get(i), choice.getFolderLocal());
                }
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    public boolean isWithConflict(DBFolder folder) {
        // True only for versioned folders whose content comparison found conflicts.
        return _mapConflict.get(folder) != null;
    }
    
    /* ---------------------------------------------------------------------- */
    public void countCreateModel(DemoLimits importLimits) throws DemoLimitedException {
        DBFolder dbRoot = _daoImport.createFolderDAO().getRootID("ROOT");
        countCreateModel_rec(importLimits, dbRoot);
    }

    /* ---------------------------------------------------------------------- */
    private void countCreateModel_rec(DemoLimits importLimits, DBFolder dbFolder) throws DemoLimitedException {
        ChoiceImport choice = _mapChoice.get(dbFolder);
        if (choice==null) {
            throw new NullPointerException();
        }
        
        // Non-system, non-conflicting folders are exactly those createOrUpdateFolders_rec creates
        // rather than updates.
        if (!dbFolder.isSystem() && !choice.isConflict()) {
            importLimits.incModelCounterFromFolder(dbFolder);
        }
        
        // Uses the same rule as the import walk: children of version folders are not counted.
        if (!dbFolder.isVersion()) {
            List<DBFolder> dbChildren = dbFolder.getChildren();
            
            if (dbChildren != null) {
                for (int i = 0; i < dbChildren.size(); i++) {
	                countCreateModel_rec(importLimits, dbChildren.get(i));
	            }
	        }
	    }
	}
}
