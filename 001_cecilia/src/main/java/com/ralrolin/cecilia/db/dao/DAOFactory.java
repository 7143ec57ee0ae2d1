/*
 * Abstract factory for one database backend: DAOBuilder creates it and calls initConnection before
 * returning it; it then supplies one DAO per entity type and a date format, and brackets work with
 * begin, end and abort transaction.
 */
package com.ralrolin.cecilia.db.dao;

import java.text.DateFormat;

public interface DAOFactory
{
	
	public String getUserLogin();
	
	public void initConnection();
	
	public DAOGroup createGroupDAO();

	public DAOUser createUserDAO();
	
	public DAOSession createSessionDAO();
	
	public DAOLicense createLicenseDAO();
	
	public DAOProperty createPropertyDAO();

	public DAOPreference createPreferenceDAO();
	
	public DAOFolder createFolderDAO();
	
	public DAOObject createObjectDAO();

	public DAOObjModel createObjModelDAO();
	
	public DAORelation createRelationDAO();
	
	public DAOGlobEvent createGlobEventDAO();
	
	public DateFormat createDateFormat();
	
	public DAOUtility createUtilityDAO();
	
	/**
	 * Each of the three transaction methods may throw any Exception, so callers must handle
	 * failures.
	 */
	public void beginTransaction(boolean canReadCertif) throws Exception;

	public void endTransaction() throws Exception;

	public void abortTransaction() throws Exception;

	// Do not use that.
	public default boolean withExceptionDuringTransaction() { return false; }
	
	public void logStats();
	
	public boolean ignoreFreezeState();
	
	public void setIgnoreFreezeState(boolean v);
}
