package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;

/**
 * Interface for plugin interface need to access other external ressources (in application).
 */
public interface PlugableAppl
{
  /** @return title of the application. */
  public String getTitle();

  /** DAO access */
  public DAOFactory getDAOFactory();

  /**
   * @return database access specific for user (null if not connected).
   */
  public DBUser getDBUser();

  /** @return true if trace mode for application. */
  public boolean isDebugMode();

  /** @return true if in read only mode. */
  public boolean isReader();
  
  /**
   * Listeners added here get folder updates until removed with the matching method.
   */
  public void addFolderUpdateListener(DAOFolder.UpdateListener listener);

  public void removeFolderUpdateListener(DAOFolder.UpdateListener listener);
  
  /**
   * Reloads folder data from the DAO layer.
   */
  public void refreshDAOFolder();
  
  /**
   * The force flag asks for a refresh even when one might otherwise be skipped.
   */
  public void refreshFolders(boolean force);
}
