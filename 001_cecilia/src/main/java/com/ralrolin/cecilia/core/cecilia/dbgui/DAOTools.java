package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Tools for verifying the coherency of the folder tree
 */
public class DAOTools
{
    static Logger _LOG = Logger.getLogger(DAOTools.class.getPackage().getName());
    
    DAOFactory _daoFactory;
    /**
     * List of error
     */
    List<GeneralError<DBFolder>> _dbErrors;
    /**
     * TRUE just after a error
     */
    boolean _bWithError;
    /**
     * Constructor
     * 
     * @param daoFactory     DAO factory
     */
    public DAOTools (DAOFactory daoFactory)
    {
        _daoFactory = daoFactory;
        _dbErrors = new ArrayList<>();
        _bWithError = false;
    }
    /**
     * Get the DAOFactory
     * 
     * @return  DAO factory
     */
    protected DAOFactory getDAOFactory()
    {
        return _daoFactory;
    }
    /**
     * get the errors
     * 
     * @return
     *  the errors specific on folder
     */
    public List<GeneralError<DBFolder>> getErrors()
    {
        return _dbErrors;
    }
    /**
     * Append a fatal error
     * 
     * @param dbFolder      possible null
     * @param msg           error message
     * @return              always false
     */
    public boolean appendFatalError(DBFolder dbFolder, String msg)
    {
        if (dbFolder == null)
        {
            // A null folder is replaced by the "ROOT" folder so the stored error always points at
            // a folder when that lookup succeeds.
            dbFolder = _daoFactory.createFolderDAO().getRootID("ROOT");
        }
        // Fatal errors go to the head of the list so they come before the errors and warnings that
        // were added earlier.
        _dbErrors.add(0, new GeneralError<>(dbFolder, msg, MsgType.FATAL));
        _LOG.severe(msg);
        _bWithError = true;
        return false;
    }
    /**
     * Append a fatal system error identified by a code
     * 
     * @param dbFolder      possible null
     * @param code          error code
     * @return              always false
     */
    protected boolean appendSystemError(DBFolder dbFolder, String code)
    {
        // Unlike appendFatalError, a null folder is kept as null and the error is appended at the
        // end of the list.
        String msg = "SystemError (" + code + ") at " + (dbFolder == null ? "<null>" : toString(dbFolder));
        _dbErrors.add(new GeneralError<>(dbFolder, msg, MsgType.FATAL));
        _LOG.warning(msg);
        _bWithError = true;
        return false;
    }
    /**
     * Append an error
     * 
     * @param dbFolder      the folder
     * @param msg           error message
     * @return              always false
     */
    protected boolean appendError(DBFolder dbFolder, String msg)
    {
        _dbErrors.add(new GeneralError<>(dbFolder, msg, MsgType.ERROR));
        _LOG.info(msg);
        _bWithError = true;
        return false;
    }
    /**
     * Append a warning
     * 
     * @param dbFolder      the folder
     * @param msg           warning message
     * @return              always false
     */
    protected boolean appendWarning(DBFolder dbFolder, String msg)
    {
        // Warnings and infos do not set _bWithError, so on their own they never make verify()
        // fail.
        _dbErrors.add(new GeneralError<>(dbFolder, msg, MsgType.WARNING));
        _LOG.fine(msg);
        // Returning false lets a caller write result &= appendWarning(...), so a warning still
        // fails the local check that caused it.
        return false;
    }
    /**
     * Append an information
     * 
     * @param dbFolder      the folder
     * @param msg           information message
     * @return              always true
     */
    protected boolean appendInfo(DBFolder dbFolder, String msg)
    {
        _dbErrors.add(new GeneralError<>(dbFolder, msg, MsgType.INFO));
        _LOG.finest(msg);
        // Returns true so result &= appendInfo(...) leaves the result unchanged.
        return true;
    }
    /**
     * Return the folder information (Family, path until the system folder)
     * 
     * @param dbFolder  the folder
     * @return  string informative
     */
    protected String toString(DBFolder dbFolder)
    {
        final StringBuilder sb = new StringBuilder();
        // The family name is lower-cased and placed in angle brackets before the path.
        sb.append("<").append(dbFolder.getFamily().toString().toLowerCase()).append(">");
        dbFolder.getPathUntilSystem(sb);
        return sb.toString();
    }
    /**
     * Verify coherency of a folder
     * 
     * @param dbFolder  the folder
     * @return TRUE if correcte
     */
    protected boolean verifyFolder(DBFolder dbFolder)
    {
        // System folders have no attributes to check; only their depth is checked, in
        // verifyFolderDepth.
        if (dbFolder.isSystem())
            return true;
        
        boolean result = true;
        if (dbFolder.isVersion())
        {
            // -----------------------------------------------------------------
            // A Version should have an Object, except BTP_APPLICATION,
            // BTP_AUTHOR, BTP_SUBSTANTIATION
            // -----------------------------------------------------------------
            switch(dbFolder.getFamily())
            {
            case BTP_APPLICATION:
            case BTP_AUTHOR:
            case BTP_SUBSTANTIATION:
                break;
            default:
                if (dbFolder.getObject() == null)
                    result &= appendWarning(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_NO_OBJ", this.toString(dbFolder)));
            }
        }
        // ---------------------------------------------------------------------
        // Mandatory attributes
        // ---------------------------------------------------------------------
        if (dbFolder.getDateCreate() == null)
            result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_DATE_CREATE", toString(dbFolder)));
        if (dbFolder.getDateModify() == null)
            result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_DATE_MODIFY", toString(dbFolder)));
        // ---------------------------------------------------------------------
        // Check the description
        // ---------------------------------------------------------------------
        String description = dbFolder.getDescription();
        if (description != null &&
            !DBFactory.verifyDescription(description))
        {
            result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_DESCR", toString(dbFolder)));
        }
        // ---------------------------------------------------------------------
        // Check the name
        // ---------------------------------------------------------------------
        if (dbFolder.isVersion())
        {
            if (!DBFactory.verifyVersion(dbFolder.getName(), dbFolder.getFamily(), dbFolder.getFamilyFlag()))
            {
                result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_NAME", toString(dbFolder)));
            }
        }
        else
        {
            if (!DBFactory.verifyName(dbFolder.getName(),dbFolder))
            {
                result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_NAME", this.toString(dbFolder)));
            }
            // -----------------------------------------------------------------
            // Exception : a top-level component can't start with "eq_",
            // unless the system property allows it
            // -----------------------------------------------------------------
            if (result && 
                dbFolder.getFamily() == DBFolder.Family.COMPONENT &&
                dbFolder.getDepthUntilSystem() == 1 &&
                !Boolean.getBoolean("cecilia.mbsa.component.AcceptFamilyStartWithEq_") &&
                dbFolder.getName().startsWith("eq_"))
            {
                result &= appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_NAME", this.toString(dbFolder)));
            }
        }
        return result;
    }
    /**
     * Verify that the folder kind matches the given depth
     * 
     * @param dbFolder      the folder
     * @param depth         the depth
     * @return              true if correct
     */
    protected boolean verifyFolderDepth(DBFolder dbFolder, int depth)
    {
        // Depth 0 is the system folder handed in by verifyFolderApplication; any other folder at
        // depth 0, or below it, is rejected.
        if (depth <= 0)
        {
            return dbFolder.isSystem();
        }
        switch(dbFolder.getFamily())
        {
            case PROJECT:
                if (depth == 1)
                {
                    short familyFlag = dbFolder.getFamilyFlag();
                    // The flag errors appended here and below do not change the returned value,
                    // but they set _bWithError, which verify() folds into its result.
                    if (familyFlag != 8)
                        appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_BAD_FF", toString(dbFolder)));
                    if (dbFolder.getObject() == null)
                        appendWarning(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_NO_OBJ", toString(dbFolder)));
                    return dbFolder.isFolder();
                }
                if (depth == 2)
                    return dbFolder.isFolder();
                if (depth == 3)
                    return dbFolder.isModel();
                if (depth == 4)
                {
                    short familyFlag = dbFolder.getFamilyFlag();
                    if ((familyFlag != 5) &&
                        (familyFlag != 3) &&
                        (familyFlag != 4) &&
                        (familyFlag != 1) &&
                        (familyFlag != 2))
                        appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_BAD_FF", toString(dbFolder)));
                    return dbFolder.isVersion();
                }
                return false;
            case BTP_MODEL:
                if (depth < 5)
                    return dbFolder.isFolder();
                if (depth == 5)
                    return dbFolder.isModel();
                if (depth == 6)
                    return dbFolder.isVersion();
                return false;
            case BTP_SUBSTANTIATION:
            case BTP_AUTHOR:
            case BTP_APPLICATION:
                return depth == 1 && dbFolder.isVersion();
                
            case TYPE:
                if (depth == 4)
                {
                    short familyFlag = dbFolder.getFamilyFlag();
                    if ((familyFlag != 1) &&
                        (familyFlag != 2))
                        appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_BAD_FF", toString(dbFolder)));
                }
                // same depth rules as the components
            case COMPONENT:
            case EQUIPMENT:
            case OPERATOR:
                if (depth < 3)
                    return dbFolder.isFolder();
                if (depth == 3)
                    return dbFolder.isModel();
                if (depth == 4)
                    return dbFolder.isVersion();
                return false;
            case IMAG:
            case PARAMETER:
            case ATTRIBUTE:
                if (depth == 1)
                    return dbFolder.isFolder();
                if (depth == 2)
                    return dbFolder.isModel();
                if (depth == 3)
                    return dbFolder.isVersion();
                return false;
            case CCF_MODEL:
            case FMEA_MODEL:
                if (depth == 1)
                    return dbFolder.isModel();
                if (depth == 2)
                    return dbFolder.isVersion();
                return false;
            // An unexpected family is a system error and returns false, so verifyFolders then also
            // reports a bad depth for the same folder.
            default:// Error
                return this.appendSystemError(dbFolder, "D1");
        }
    }
    /**
     * Check depth and coherency
     * 
     * @param dbFolder  the folder
     * @param depth     the depth
     * @return          TRUE if correct
     */
    protected boolean verifyFolders(DBFolder dbFolder, int depth)
    {
        if (!verifyFolderDepth(dbFolder, depth))
        {
            return appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_BAD_DEPTH", toString(dbFolder)));
        }
        boolean result = verifyFolder(dbFolder); // COHERENCY VERIFICATION
        
        // ---------------------------------------------------------------------
        // LOAD THE CHILDREN IF NEEDED
        // ---------------------------------------------------------------------
        List<DBFolder> dbChildren = dbFolder.getChildren();
        // A null list means the children were not loaded yet, so they are fetched from the DAO. An
        // empty list is taken as it is.
        if (dbChildren == null)
        {
            dbChildren = _daoFactory.createFolderDAO().findChildren(dbFolder);
        }
        // ---------------------------------------------------------------------
        // A MODEL MUST HAVE AT LEAST ONE VERSION
        // ---------------------------------------------------------------------
        if (dbFolder.isModel() && (dbChildren == null || dbChildren.isEmpty()))
        {
            return appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_MOD_WITHOUT_VER", toString(dbFolder)));
        }
        if (dbChildren != null && !dbChildren.isEmpty())
        {
            Collections.sort(dbChildren, DBFolder.getComparator());
            String previousName = null;
            for (DBFolder dbChild : dbChildren)
            {
                // Each child is checked one level deeper; the depth passed down is what
                // verifyFolderDepth compares with the family's expected layout.
                result &= verifyFolders(dbChild, depth+1);
                String name = dbChild.getName();
                // Children were sorted with DBFolder's comparator first, so a case-insensitive
                // duplicate is only caught if that comparator places such names next to each
                // other.
                if (previousName != null && previousName.equalsIgnoreCase(name))
                {
                    // Plain assignment, not &=: a duplicate always forces false, and the error is
                    // attached to the parent, not to the child.
                    result = appendError(dbFolder, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_CHILDREN", toString(dbFolder), name));
                }
                previousName = name;
            }
        }
        return result;
    }
    /**
     * Verify an application folder and its system children
     * 
     * @param dbFolder  the application folder
     * @return          TRUE if correct
     */
    private boolean verifyFolderApplication(DBFolder dbFolder)
    {
        DAOFolder daoFolder = _daoFactory.createFolderDAO();
        if (dbFolder.getFamily() != DBFolder.Family.APPLICATION)
        {
            return this.appendSystemError(dbFolder, "A1");
        }
        List<DBFolder> dbChildren = dbFolder.getChildren();
        if (dbChildren == null)
        {
            dbChildren = daoFolder.findChildren(dbFolder);
        }
        if (dbChildren == null)
        {
            return this.appendSystemError(dbFolder, "A2");
        }
        boolean result = true;
        for (DBFolder dbChild : dbChildren)
        {
            if (!dbChild.isSystem())
            {// ERROR : Application's children must be System folder
                // Errors here are attached to the application folder, not to the child, and the
                // loop continues so every child is still inspected.
                result = appendSystemError(dbFolder, "A3");
                continue;
            }
            DBFolder dbTest = daoFolder.getRootID(dbChild.getName());
            if (dbTest == null)
            {// ERROR : The system can be not created
                result = appendSystemError(dbFolder, "A4");
                continue;
            }
            // Reference comparison: the child must be the same instance the DAO returns for its
            // name, not just an equal folder.
            if (dbTest != dbChild)
            {// ERROR : System's children must be (near) unique
                result = appendSystemError(dbFolder, "A5");
                continue;
            }
            if (dbChild.getFamily() == DBFolder.Family.APPLICATION)
            {
                // An application nested below a system child is walked recursively, and its own
                // system children restart at depth 0.
                result &= verifyFolderApplication(dbChild);
            }
            else
            {
                result &= verifyFolders(dbChild, 0);
            }
        }
        return result;
    }
    /**
     * Verify the tree from the "ROOT" folder
     * 
     * @return  TRUE if correct
     */
    private boolean verifyFolderRoot()
    {
        DAOFolder daoFolder = _daoFactory.createFolderDAO();
        DBFolder dbRoot = daoFolder.getRootID("ROOT");
        if (dbRoot == null)
        {
            // dbRoot is null here, so appendSystemError prints "<null>" and stores a null folder
            // in the error.
            return appendSystemError(dbRoot, "R1");
        }
        if (!dbRoot.isSystem())
        {
            return appendSystemError(dbRoot, "R2");
        }
        // The root passed its isSystem check, yet verifyFolderApplication also requires the
        // APPLICATION family, or it reports A1.
        return verifyFolderApplication(dbRoot);
    }
    /**
     * Verify tree coherency
     * 
     * @return  TRUE if correct
     */
    public boolean verify()
    {
        boolean result = true;
        // Errors stay in _dbErrors across calls, and _bWithError is never reset, so a second
        // verify() on the same instance also returns false once an error was seen.
        result &= verifyFolderRoot();
        // Any error appended during the walk sets _bWithError, even one whose boolean result a
        // caller dropped, such as the flag errors in verifyFolderDepth. This makes verify() fail
        // for those as well.
        result &= !_bWithError;
        return result;
    }
}
