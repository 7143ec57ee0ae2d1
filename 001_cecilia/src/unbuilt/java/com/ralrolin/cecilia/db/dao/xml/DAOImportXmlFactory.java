/*
 * Supplies the DAOs for an in-memory import store. Each DAO is created lazily once and then
 * reused, so every caller of a given create method shares the same instance and its caches. The
 * constructor builds an admin user and an admin group that point at each other, both with ID 1,
 * and hands them to the group and user DAOs. Transactions, licenses, utilities and global events
 * exist only through an optional delegate factory. Without one those calls throw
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

public class DAOImportXmlFactory implements DAOFactory
{	
	static Logger _LOG = Logger.getLogger(DAOImportXmlFactory.class.getPackage().getName());
		
	
	/**
	 * Optional backing factory. When it is null, the calls that need it either throw or fall back
	 * to local behaviour.
	 */
	DAOFactory _delegate;
	
	DBGroup _dbGroupMaster;
	
	DBUser _dbUserAdmin;
	
	public DAOImportXmlFactory()
	{
		_dbGroupMaster = new DBGroup().setName("admins").setDescription("admin's group");
		_dbGroupMaster.setFlags(1<<23).setID((long)1);
		_dbUserAdmin = new DBUser().setLogin("admin").setName("admin").setPassword("");
		_dbUserAdmin.setName("Administrator").setDescription("Master administrator");
		_dbUserAdmin.setFlags(1<<23).setID((long)1);
		_dbUserAdmin.addGroup(_dbGroupMaster);
		_dbGroupMaster.addUser(_dbUserAdmin);
		_dbUserAdmin.setDefaultGroup(_dbGroupMaster);
				
		// Must run here because the folder DAO's cache map is created only by prepareCache, and
		// its create, find and exist use that map.
		createFolderDAO().prepareCache();
	}
	
	
	long _seqSystemID = -1;
	
	public void initConnection()
	{
		if (_delegate != null)
			_delegate.initConnection();
	}
	
	public void beginTransaction(boolean cumulatif) throws Exception
	{
		if (_delegate != null)
			_delegate.beginTransaction(false);
		else
			throw new UnsupportedOperationException();
	}
	
	public void endTransaction() throws Exception
	{
		if (_delegate != null)
			_delegate.endTransaction();
		else
			throw new UnsupportedOperationException();
	}
	
	public void abortTransaction() throws Exception
	{
		if (_delegate != null)
			_delegate.abortTransaction();
		else
			throw new UnsupportedOperationException();
	}	

	protected DAOImportXmlGroup _daoGroup = null;
	
	public DAOImportXmlGroup createGroupDAO()
	{
		// Seeded with the master group, so the group ID counter continues from 2.
		if (_daoGroup == null)
			_daoGroup = new DAOImportXmlGroup(_dbGroupMaster);
		return _daoGroup;
	}

	
	protected DAOImportXmlUser _daoUser = null;
	
	public DAOImportXmlUser createUserDAO()
	{
		if (_daoUser == null)
			_daoUser = new DAOImportXmlUser(_dbUserAdmin);
		return _daoUser;
	}
	
	
	protected DAOImportXmlSession _daoSession = null;
	
	public DAOImportXmlSession createSessionDAO()
	{
		if (_daoSession == null)
			_daoSession = new DAOImportXmlSession(this);

		return _daoSession;
	}
	
	
	public DAOLicense createLicenseDAO()
	{
		if (_delegate != null)
			return _delegate.createLicenseDAO();
		else
			throw new UnsupportedOperationException();
	}
	
	
	protected DAOImportXmlProperty _daoProperty = null;
	
	public DAOProperty createPropertyDAO()
	{
		if (_daoProperty == null)
			_daoProperty = new DAOImportXmlProperty();
		return _daoProperty;		
	}
		
	
	protected DAOImportXmlPreference _daoPreference = null;
	
	public DAOImportXmlPreference createPreferenceDAO()
	{
		if (_daoPreference == null)
			_daoPreference = new DAOImportXmlPreference();
		return _daoPreference;
	}
	
	
	protected DAOImportXmlFolder _daoFolder = null;
	
	public DAOImportXmlFolder createFolderDAO()
	{
		if (_daoFolder == null)
			_daoFolder = new DAOImportXmlFolder(this);
		return _daoFolder;
	}
	
	
	protected DAOImportXmlObject _daoObject = null;
	
	/**
	 * The single object DAO reaches back through this factory to createRelationDAO, so wraps and
	 * destination relations land in the same relation instance.
	 */
	public DAOImportXmlObject createObjectDAO()
	{
		if (_daoObject == null)
			_daoObject = new DAOImportXmlObject(this);
		return _daoObject;
	}
	
	
	protected DAOImportXmlObjProperty _daoObjProp = null;
	
	public DAOImportXmlObjProperty createObjPropertyDAO()
	{
		if (_daoObjProp == null)
			_daoObjProp = new DAOImportXmlObjProperty(this);
		return _daoObjProp;
	}
	
	
	protected DAOImportXmlObjModel _daoObjModel = null;
	
	public DAOImportXmlObjModel createObjModelDAO()
	{
		if (_daoObjModel == null)
			_daoObjModel = new DAOImportXmlObjModel(this);
		return _daoObjModel;
	}
	
	
	protected DAOImportXmlRelation _daoRelation = null;
	
	public DAOImportXmlRelation createRelationDAO()
	{
		if (_daoRelation == null)
			_daoRelation = new DAOImportXmlRelation();
		return _daoRelation;
	}	
	
	
	
	public DAOUtility createUtilityDAO()
	{
		if (_delegate != null)
			return _delegate.createUtilityDAO();
		else
			throw new UnsupportedOperationException();
	}
	
	
	public DAOGlobEvent createGlobEventDAO()
	{
		if (_delegate != null)
			return _delegate.createGlobEventDAO();
		else
			throw new UnsupportedOperationException();
	}
	
	
	protected DateFormat _dateFormat = null;
	public static final String JAVA_DATE_TIME_FORMAT_PATTERN = "dd/MM/yyyy HH:mm:ss";
	
	/**
	 * With a delegate, the delegate's format is used. Otherwise one English-locale format with
	 * day/month/year and 24-hour time is built on the first call and reused.
	 */
	public DateFormat createDateFormat()
	{
		if (_delegate != null)
			return _delegate.createDateFormat();
		else
		{
			if (_dateFormat == null)
				_dateFormat = new SimpleDateFormat(JAVA_DATE_TIME_FORMAT_PATTERN, Locale.ENGLISH);
			return _dateFormat;
		}
	}
	
	public void logStats()
	{
		if (_delegate != null)
			_delegate.logStats();
	}
	
	
	/**
	 * Retourne le login de l'utilisateur courant qui emet la transaction.
	 * 
	 * @return le login de l'utilisateur
	 */
	public String getUserLogin()
	{
		// Fixed value that matches the admin user's login set in the constructor.
		return "admin";
	}
	
	
	/**
	 * Only stored and returned here; it is false until setIgnoreFreezeState changes it.
	 */
	private boolean _bIgnoreFreezeState = false;
	
	public boolean ignoreFreezeState()
	{
		return _bIgnoreFreezeState;
	}
	
	public void setIgnoreFreezeState(boolean value)
	{
		_bIgnoreFreezeState = value;
	}
}
