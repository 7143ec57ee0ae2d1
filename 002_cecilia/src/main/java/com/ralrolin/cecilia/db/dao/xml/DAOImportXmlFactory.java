/*
 * Supplies the data-access objects used by the XML import and keeps most of the data in memory.
 * The constructor builds one master group and one administrator user, links them to each other,
 * then prepares the folder DAO's cache. Each create...DAO method builds its DAO on the first call,
 * caches it in a field and returns that same instance afterwards; several of them pass this
 * factory so those DAOs can reach shared state. Transactions, licenses, utilities and global
 * events are served only through _delegate; without it those calls throw
 * UnsupportedOperationException, while initConnection and logStats do nothing.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOGlobEvent;
import com.ralrolin.cecilia.db.dao.DAOLicense;
import com.ralrolin.cecilia.db.dao.DAOProperty;
import com.ralrolin.cecilia.db.dao.DAOUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Impelmentation in memory de la fabrique.
 */
public class DAOImportXmlFactory implements DAOFactory
{
    static Logger _LOG              =           Logger.getLogger(DAOImportXmlFactory.class.getPackage().getName());

    /**
     * Optional backing factory; when it is set, the transaction calls, the license, utility and
     * global-event DAOs and the date format all come from it instead of being handled here.
     */
    DAOFactory    _delegate;


    /**
     * Fixed master group and administrator built once per factory; the group and user DAOs are
     * seeded with them, so both DAOs start from the same linked pair.
     */
    DBGroup         _dbGroupMaster;
    DBUser          _dbUserAdmin;
    
    /**
     * The folder DAO is created and its cache prepared at the end of construction, so it exists
     * before any caller asks for it; it receives this factory, which is why the group and user
     * fields are set first.
     */
    public DAOImportXmlFactory()
    {
        _dbGroupMaster  =   new DBGroup().setName("admins").setDescription("admin's group");
        _dbGroupMaster.setFlags(0x800000).setID(1); // Le groupe admin a le flag maitre
        _dbUserAdmin    =   new DBUser().setLogin("admin").setName("admin").setPassword("");
        _dbUserAdmin.setName("Administrator").setDescription("Master administrator");
        _dbUserAdmin.setFlags(0x800000).setID(1); // admin a aussi le flag maitre
        
        // Links are set in both directions, user to group and group to user, and the group also
        // becomes the user's default group.
        _dbUserAdmin.addGroup(_dbGroupMaster);
        _dbGroupMaster.addUser(_dbUserAdmin);
        _dbUserAdmin.setDefaultGroup(_dbGroupMaster);
        
        // Preparamtion des repertoire
        createFolderDAO().prepareCache();
    }
    
    long _seqSystemID = -1L;

    @Override
    public void initConnection()
    {
        if (_delegate != null)
        {
            _delegate.initConnection();
        }
    }

    @Override
    public void beginTransaction(boolean cumulatif) throws Exception
    {
        if (_delegate != null)
        {
            _delegate.beginTransaction(false); // Le mode cumulatif demande est ignore
        }
        else
        {
            // Without a delegate there is no transaction support at all, so callers must expect
            // this exception on begin, end and abort alike.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void endTransaction() throws Exception
    {
        if (_delegate != null)
        {
            _delegate.endTransaction();
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void abortTransaction() throws Exception
    {
        if (_delegate != null)
        {
            _delegate.abortTransaction();
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * La fabrication va la reponsabilite uniquement de garder en cache 
     */
    protected DAOImportXmlGroup _daoGroup = null;
    /**
     * Synchronized so that two threads calling at once still share a single cached group DAO;
     * every DAO this class builds itself follows the same lazy pattern.
     */
    @Override
    public synchronized DAOImportXmlGroup createGroupDAO()
    {
        if (_daoGroup == null)
        {
            // The master group is passed in, so the group DAO starts out knowing the admins group.
            _daoGroup = new DAOImportXmlGroup(_dbGroupMaster);
        }
        return _daoGroup;
    }

    protected DAOImportXmlUser _daoUser = null;
    @Override
    public synchronized DAOImportXmlUser createUserDAO()
    {
        if (_daoUser == null)
        {
            // Seeded with the administrator built in the constructor.
            _daoUser = new DAOImportXmlUser(_dbUserAdmin);
        }
        return _daoUser;
    }


    protected DAOImportXmlSession _daoSession = null;
    @Override
    public synchronized DAOImportXmlSession createSessionDAO()
    {
        if (_daoSession == null)
        {
            // The session, folder, object, object-property and model DAOs receive this factory as
            // their link back to the shared state.
            _daoSession = new DAOImportXmlSession(this);
        }
        return _daoSession;
    }
    
    @Override
    public synchronized DAOLicense createLicenseDAO()
    {
        if (_delegate != null)
        {
            return _delegate.createLicenseDAO();
        }
        else
        {
            throw new UnsupportedOperationException(); 
        }
    }

    protected DAOImportXmlProperty _daoProperty = null;
    @Override
    public synchronized DAOProperty createPropertyDAO()
    {
        if (_daoProperty == null)
        {
            _daoProperty = new DAOImportXmlProperty();
        }
        return _daoProperty;
    }

    protected DAOImportXmlPreference _daoPreference = null;
    @Override
    public synchronized DAOImportXmlPreference createPreferenceDAO()
    {
        if (_daoPreference == null)
        {
            _daoPreference = new DAOImportXmlPreference();
        }
        return _daoPreference;
    }

    
    protected DAOImportXmlFolder _daoFolder = null;
    @Override
    public synchronized DAOImportXmlFolder createFolderDAO()
    {
        if (_daoFolder == null)
        {
            _daoFolder = new DAOImportXmlFolder(this);
        }
        return _daoFolder;
    }
    
    
    protected DAOImportXmlObject _daoObject = null;
    @Override
    public synchronized DAOImportXmlObject createObjectDAO()
    {
        if (_daoObject == null)
        {
            _daoObject = new DAOImportXmlObject(this);
        }
        return _daoObject;
    }
    
    protected DAOImportXmlObjProperty _daoObjProp = null;
    public synchronized DAOImportXmlObjProperty createObjPropertyDAO()
    {
        if (_daoObjProp == null)
        {
            _daoObjProp = new DAOImportXmlObjProperty(this);
        }
        return _daoObjProp;
    }

    
    protected DAOImportXmlObjModel _daoObjModel = null;
    @Override
    public synchronized DAOImportXmlObjModel createObjModelDAO()
    {
        if (_daoObjModel == null)
        {
            _daoObjModel = new DAOImportXmlObjModel(this);
        }
        return _daoObjModel;
    }

    protected DAOImportXmlRelation _daoRelation = null;
    @Override
    public synchronized DAOImportXmlRelation createRelationDAO()
    {
        if (_daoRelation == null)
        {
            _daoRelation = new DAOImportXmlRelation();
        }
        return _daoRelation;
    }

    @Override
    public synchronized DAOUtility createUtilityDAO()
    {
        if (_delegate != null)
        {
            return _delegate.createUtilityDAO();
        }
        else
        {
            throw new UnsupportedOperationException(); 
        }
    }

    @Override
    public synchronized DAOGlobEvent createGlobEventDAO()
    {
        if (_delegate != null)
        {
            return _delegate.createGlobEventDAO();
        }
        else
        {
            throw new UnsupportedOperationException(); 
        }
    }

    protected DateFormat _dateFormat = null;
    public static final String JAVA_DATE_TIME_FORMAT_PATTERN = "dd/MM/yyyy HH:mm:ss"; 
    @Override
    public DateFormat createDateFormat()
    {
        // The delegate's format is used whenever a delegate is set, so the pattern below applies
        // only when the import runs without one.
        if (_delegate != null)
        {
            return _delegate.createDateFormat(); 
        }
        if (_dateFormat == null)
        {
            // Built once and shared, so every later call made without a delegate returns this same
            // instance.
            _dateFormat = new SimpleDateFormat(JAVA_DATE_TIME_FORMAT_PATTERN, Locale.ENGLISH);
        }
        return _dateFormat;
    }

    @Override
    public void logStats()
    {
        if (_delegate != null)
        {
            _delegate.logStats();
        }
    }
    
    @Override
    public String getUserLogin()
    {
        // Always returns the administrator's login, which matches the login given to _dbUserAdmin,
        // whatever session exists.
        return "admin";
    }

    /**
     * Only stored and returned here, starting at false; nothing in this class reads it.
     */
    private boolean _bIgnoreFreezeState = false;
    @Override
    public boolean ignoreFreezeState()
    {
        return _bIgnoreFreezeState;
    }
    
    @Override
    public void setIgnoreFreezeState(boolean value)
    {
        _bIgnoreFreezeState = value;
    }
    
    
}
