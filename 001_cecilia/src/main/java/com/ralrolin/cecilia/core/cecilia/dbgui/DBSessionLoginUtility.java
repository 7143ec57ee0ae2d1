package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.user.UserFromDBUser;
import com.ralrolin.cecilia.core.cecilia.user.UserSelectDlg;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Class to search the DB User.
 */
public class DBSessionLoginUtility
{

  static Logger LOG = Logger.getLogger(DBSessionLoginUtility.class.getPackage().getName());

  CAppl _appl;
  DAOFactory _daoFactory;

  public DBSessionLoginUtility(CAppl appl, DAOFactory daoFactory)
  {
    _appl = appl;
    _daoFactory = daoFactory;
  }
  
  boolean _withoutDlg = false;
  // Option for specific command line application...
  public DBSessionLoginUtility setWithoutDlg(boolean withoutDlg)
  {
    _withoutDlg = withoutDlg;
    return this;
  }
  
  boolean _onlyAdmin = false;
  // Option for specific application with on level access verification. 
  public DBSessionLoginUtility setOnlyAdmin(boolean onlyAdmin)
  {
    _onlyAdmin = onlyAdmin;
    return this;
  }
  
  
  public static final String DB_IDENT_DEFAULT = "ALWAYS";

  /**
   * Lists every database user, keeping only admins when _onlyAdmin is set, and preselects
   * defaultUser. Returns null when no user qualifies or when the dialog is cancelled.
   */
  private DBUser selectUserWithDlg(String defaultUser)
  {      
    Collection<UserFromDBUser> dlgUsers = new ArrayList<UserFromDBUser>(10);
    DAOUser daoUser = _daoFactory.createUserDAO();

    Collection<DBUser> dbUsers = daoUser.findAll();
    
    for (DBUser dbUser: dbUsers)
    {
      boolean isAdmin = dbUser.isAdmin();

      if ((_onlyAdmin) && (!isAdmin)) continue;

      dlgUsers.add(new UserFromDBUser(dbUser));
    }
    
    // An empty list returns null here, so the dialog is never shown with no choices.
    if (dlgUsers.size() == 0)
    {
      LOG.severe("No users in database of application");
      return null;
    }

    UserSelectDlg dlg = new UserSelectDlg(null);
    dlg.setIconImages(_appl.getIcons());
    dlg.setUsers(dlgUsers);
    dlg.setDefaultUser(defaultUser);

    if (dlg.showDialog())
    {
      // The cast holds because the dialog was filled only with UserFromDBUser entries.
      return ((UserFromDBUser)dlg.getUser()).getDBUser();
    }   
    
    return null;
  }

  public enum IndentValue
  {
    /** Always Ask for user if not in argument */ 
    ALWAYS,
    /** Never Ask for user if not in argument, if user not found ERROR */ 
    NEVER,
    /** If not found ask for user otherthing nothing  */
    AS_NEEDED;
  }

  public static final String PROP_DB_IDENT = "cecilia.db.Identify";
  
  /**
   * Return DBUser for user reused in the database of user. 
   */
  public DBUser selectUser()
  {
    // A missing property means "ALWAYS". valueOf needs the exact enum name and case, so "always"
    // is treated as unknown.
    final String identOption = System.getProperty(PROP_DB_IDENT, DB_IDENT_DEFAULT);
        
    IndentValue ident = null;
    try
    {
      ident = IndentValue.valueOf(identOption);
    }
    catch (IllegalArgumentException ex)
    {
      // Unknown value, handled below
    }
    // An unknown value is logged and then handled as ALWAYS, so a typo still ends with the dialog.
    if (ident == null)
    {
      LOG.warning("Value for '"+PROP_DB_IDENT+"' is no compatible with application: "+identOption);
      ident = IndentValue.ALWAYS;
    }

    /** Get user name from OS session by default */
    final String defaultUser = System.getProperty("user.name").toLowerCase();

    DBUser user = null;  
    final DAOUser daoUser;
    
    boolean showDlg = false;
    
    // The OS login is looked up only when the dialog is suppressed or the mode is not ALWAYS.
    // Plain ALWAYS goes straight to the dialog.
    if ((_withoutDlg) || (ident != IndentValue.ALWAYS))
    {
      daoUser = _daoFactory.createUserDAO();
      
      user = daoUser.findByLogin(defaultUser);

      // Under _onlyAdmin a non-admin counts as not found and follows the same path.
      if ((user != null) && (_onlyAdmin) && (!user.isAdmin())) user = null;

      if (user == null)
      {
        // _withoutDlg overrides AS_NEEDED because no dialog may be shown, so an unknown user is
        // fatal. showDlg stays false on this branch.
        if ((_withoutDlg) || (ident == IndentValue.NEVER))
        {
          _appl.fatalError(ResMsgCore.msgFormat("MSG_USR_UNKNOW", defaultUser), 
                           ResMsgVoc.getString("VOC_ERROR"), true, false);
        }
        else showDlg = true;
      }
    }
    else showDlg = true;
    
    if (showDlg) user = selectUserWithDlg(defaultUser);
    
    return user;
  }
}
