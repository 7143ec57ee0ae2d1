package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Abstract decoder.
 */
public abstract class AbstractSA51Handler extends SAXExtendedHandler implements SA51Constant {

  /** Arbor handler */
  private final SA51Handler _handler;
  /**
   * Fixed epoch-millisecond timestamp, shared by every handler, that is used as both creation and
   * modification date when a folder is created with setDate true.
   */
  private static Date _dateLastUpdateCecilia = new Date(1472594400000L);
  /**
   * Per-handler log buffer; getValidDesc appends truncation warnings here, and SA51AttrHandler
   * copies its FINEST-level entries into each attribute it writes.
   */
  private DBLogs _logs;

  /**
   * New Abstract decoder.
   * @param handler Arbor handler.
   */
  public AbstractSA51Handler(final SA51Handler handler) {
    _handler = handler;
    _logs = new DBLogs();
  }

  /**
   * Handler.
   * @return Handler.
   */
  public SA51Handler getHandler() {
    return _handler;
  }

  /**
   * Handler counter.
   * @return Counter.
   */
  public long getCounter() {
    return _handler.getCounter();
  }


  /**
   * Increment Counter.
   * @return Counter.
   */
  public long incrementCounter() {
    return _handler.incrementCounter();
  }

  /**
   * Linkage.
   * @return Linkage.
   */
  public SA51Linker getLinker() {
    return _handler.getLinker();
  }

  /**
   * Factory.
   * @return Factory.
   */
  public CECFactory getCeciFactory() {
    return _handler.getCECFactory();
  }

  /**
   * Login.
   * @return Login.
   */
  public String getLogin() {
    return _handler.getLogin();
  }

  /**
   * Get last Update date.
   * @return last Update date.
   */
  public static Date getLastUpdateDate() {
    return _dateLastUpdateCecilia;
  }
  
  /**
   * Logs.
   * @return logs.
   */
  public DBLogs getLogs() {
    return _logs;
  }

  /**
   * Create new folder.
   * @param name Name.
   * @param flags Flags.
   * @param setDate True if dateModify/dateCreate are set.
   * @param parent Parent.
   * @return New folder.
   */
  public DBFolder createNewFolder(final String name, final int flags, final boolean setDate, final DBFolder parent) {
    return createNewFolder(name, flags, setDate, null, parent);
  }

  /**
   * Create new folder.
   * @param name Name.
   * @param flags Flags.
   * @param setDate True if dateModify/dateCreate are set.
   * @param desc Description.
   * @param parent Parent.
   * @return New folder.
   */
  public DBFolder createNewFolder(final String name, final int flags, final boolean setDate, final String desc, final DBFolder parent) {
    // Each new folder consumes one value of the shared handler counter as its ID, so IDs stay
    // unique across every handler that uses the same SA51Handler.
    final DBFolder folder = new DBFolder(incrementCounter());
    folder.setName(name);
    folder.setFlags(flags);
    if (setDate) {
      folder.setDateCreate(getLastUpdateDate());
      folder.setDateModify(getLastUpdateDate());
    }
    folder.setDescription(desc);
    // The folder is linked to its parent before it is returned, so callers that overwrite the
    // dates afterwards are changing an already attached folder.
    SA51Utils.linkDBFolder(parent, folder);
    return folder;
  }

  /**
   * Create new folder.
   * @param name Name.
   * @param flags Flags.
   * @param createDate Create date.
   * @param createModify Modify date.
   * @param desc Description.
   * @param parent Parent.
   * @return New folder.
   */
  public DBFolder createNewFolder(final String name, final int flags, final Date createDate, final Date createModify, final String desc, final DBFolder parent) {
    // Passing setDate false skips the fixed import date, because both dates are set explicitly
    // just below, even when they are null.
    final DBFolder folder = createNewFolder(name, flags, false, desc, parent);
    folder.setDateCreate(createDate);
    folder.setDateModify(createModify);
    return folder;
  }

  /**
   * Add default Log.
   * @param dbWrap DBWrap.
   */
  protected void addDefaultLog(final DBLogsWrap dbWrap) {
    // A throwaway DBLogs is used only to build the Log entry; only the entry itself is attached to
    // the wrapper's logs.
    final DBLogs logs = new DBLogs();
    final DBLogs.Log log = logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINE, ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));
    dbWrap.getLogs().addLog(log);
  }

  /**
   * Get attribute.
   * @param attrs attributes.
   * @param keyAttr key Attr.
   * @return attribute. Can be null.
   */
  protected String getAttribute(final Map<String, String> attrs, final String keyAttr) {
    if (attrs == null) {
      return null;
    }
    final String value = attrs.get(keyAttr);
    if (value == null) {
      return null;
    }
    return value;
  }

  // constants
  protected final int INTEGER_TYPE = 0;
  protected final int DOUBLE_TYPE = 1;

  /**
   * Get attribute.
   * @param attrs attributes.
   * @param keyAttr key Attr.
   * @param typeNumerical Numerical Type.
   * @return attribute. Can be null.
   */
  protected Number getNumericalAttribute(final Map<String, String> attrs, final String keyAttr, final int typeNumerical) {
    final String value = getAttribute(attrs, keyAttr);
    // A missing or empty attribute and an unparsable value both give -1, so callers cannot
    // distinguish them from a real value of -1.
    if (value == null || value.isEmpty()) {
      return -1;
    }
    try {
      // The result is boxed as Integer or Double depending on the type, so callers must not cast
      // to the other type.
      switch (typeNumerical) {
        case INTEGER_TYPE:
          return Integer.parseInt(value);
        case DOUBLE_TYPE:
          return Double.parseDouble(value);
        // Any type other than INTEGER_TYPE or DOUBLE_TYPE ends in null when assertions are
        // disabled.
        default:
          assert false;
      }
    } catch (NumberFormatException err) {
      return -1;
    }
    return null;// Should never be used.
  }

  /**
   * Get Parameters parameter.
   * @param cecFactory Factory.
   * @param idRef Id of parameter.
   * @param tagName tag.
   * @param attrName Name attribute.
   * @return Param.
   * @throws SAXException No valid name.
   */
  protected Param getParameter(final CECFactory cecFactory, final String idRef, final String tagName, final String attrName) throws SAXException {
    if (idRef == null) {
      return null;
    }
    // A reference that SA51Utils cannot split into a name and a version yields null, just like a
    // null id or an unknown parameter.
    final SA51Utils.Pair pair = SA51Utils.createVarWithVer(idRef);
    if (pair == null) {
      return null;
    }
    // An invalid name raises a SAXException through error() instead of returning null.
    final String parameterName = getValidName(pair.getName(), DBFolder.Family.ATTRIBUTE, tagName, attrName);
    final DBFolder folderRes = SA51Utils.goToChild(cecFactory.createFolderDAO().getRootID("LAW_PARAMETERS"), "Default", parameterName, pair.getVersion());
    if (folderRes == null) {
      return null;
    }
    // set with folder
    return new ParamRef(null, folderRes);
  }

  /**
   * Get btp from reference.
   * @param root Root starting point.
   * @param btpRef Reference ex: "/X/Y/Z/W"
   * @return BTP folder, or null if not found.
   * @throws SAXException No valid names.
   */
  public DBFolder getFolderBTP(final DBFolder root, final String btpRef) throws SAXException {
    // Everything up to and including the first '/' is dropped, so "/X/Y" walks X then Y; with no
    // '/' at all, indexOf gives -1 and the whole string is used.
    final String[] allFolders = btpRef.substring(btpRef.indexOf('/') + 1).split("/");
    DBFolder folder = root;
    for (String s : allFolders) {
      // The null check runs before each step, so a missing intermediate folder stops the walk; a
      // missing last folder is returned as null after the loop.
      if (folder == null) {
        return null;
      }
      // Control Name
      s = getValidName(s, DBFolder.Family.BTP_MODEL, "EVENT", "BTP_REF");
      folder = folder.findChild(s);
    }
    return folder;
  }

  /**
   * Get a valid name at BTP format.
   * @param originalPath ex: "/X/Y/Z/W"
   * @return format ex: "/X/Y/Z/W"
   * @throws SAXException No valid names.
   */
  public String getValidBTPPath(final String originalPath) throws SAXException {
    // Assumes a leading '/'; the first character is dropped whatever it is, and an empty string
    // throws StringIndexOutOfBoundsException.
    final String result = originalPath.substring(1);
    final String[] split = result.split("/");
    final StringBuilder sb = new StringBuilder();
    sb.append('/');
    for (String subPath : split) {
      // Control Name
      subPath = getValidName(subPath, DBFolder.Family.BTP_MODEL, "EVENT", "BTP_REF");
      sb.append(subPath).append('/');
    }
    // Removes the trailing '/' added by the loop, e.g. "/X/Y" becomes "/X/Y/" and then "/X/Y".
    sb.setLength(sb.length() - 1);
    return sb.toString();
  }

  /**
   * Creation of Projet/System/Subtree from model.
   * @param path Path tree
   * @return Array of value if path is contains all 3 element, else null.
   * @throws SAXException No valid names.
   */
  public String[] createFoldersSubtree(final String path) throws SAXException {
    if (!path.contains(";")) {
      return null;
    }
    final String[] paths = path.split(";");
    if (paths.length != 3) {
      return null;
    }
    // Each of the three parts needs a space, because the name is the text before the last space.
    if (!paths[0].contains(" ") || !paths[1].contains(" ") || !paths[2].contains(" ")) {
      return null;
    }
    final String projectName = paths[0].substring(0, paths[0].lastIndexOf(' '));
    final String systemName = paths[1].substring(0, paths[1].lastIndexOf(' '));

    final String treeName = paths[2].substring(0, paths[2].lastIndexOf(' '));// Ex: SCCC 1*
    // Skips the space and the character after it, and drops the last character. For example, "SCCC
    // 1* (accepte)" gives "accepte", which assumes a wrapped version of at least two characters.
    final String treeVersion = paths[2].substring(paths[2].lastIndexOf(' ') + 1 + 1, paths[2].length() - 1);// Ex: accepte

    final String[] tab = new String[4];
    tab[0] = projectName;
    tab[1] = systemName;
    tab[2] = treeName;
    tab[3] = treeVersion;
    // Only the project, system and tree names are validated; the version in tab[3] is kept as it
    // is.
    for (int i = 0; i < 3; ++i) {
      tab[i] = getValidName(tab[i], DBFolder.Family.PROJECT, "SUBTREE", "NAME");// Do not change if valid
    }
    return tab;
  }

  /**
   * Get a valid name. (If property is set, the name can be restored if handled).
   * @param originalName Original name.
   * @param familyName Family.
   * @param tagName XMLTag.
   * @param attrName Name attribute.
   * @return Valid name, or the name corrected if option is set.
   * @throws SAXException No valid name.
   */
  protected final String getValidName(final String originalName, final DBFolder.Family familyName, final String tagName, final String attrName) throws SAXException {
    String result = originalName;
    if (!DBFactory.verifyName(result, familyName)) {
      // Auto-correction is enabled only through the JVM system property
      // cecilia.import.Xml6AutoCorrectName, which Boolean.getBoolean reads.
      if (Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName")) {
        result = DBFactory.convertName(result, familyName);
        // if fail.
        if (!DBFactory.verifyName(result, familyName)) {
          // error() always throws, so an uncorrectable name stops parsing and is never returned.
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", tagName, attrName, result), getLocator()));
        }
      } else {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", tagName, attrName, result), getLocator()));
      }
    }
    return result;
  }
  
  /**
   * Get a valid description. Warning MAX_LENGTH = 1023 char
   * @param originalName Original name.
   * @return Valid name, or the name corrected.
   */
  protected final String getValidDesc(final String originalName) {
    String result = originalName;
    if (result != null) {
      result = result.trim();// Enlever espace/tabulation en debut/fin de chaine
      // Descriptions longer than 1023 characters are cut to exactly 1023 after trimming; a warning
      // goes to the logger and a WARNING entry goes to this handler's logs.
      if (result.length() > 1023) {
        warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_WARNING_COMMENT_TOO_LONG", result), getLocator()));
        result = result.substring(0, 1023);
        getLogs().addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.WARNING, ResMsgSA51.getString(ResMsgSA51.MSG_LOG_COMMENT_TOO_LONG));
      }
    }
    return result;
  }
  
  @Override
  public void warning(final SAXParseException e) {
    // Warnings are only logged and parsing goes on.
    SA51Utils._LOG.warning(getClass().getName() + ": " + e.getMessage());
  }

  @Override
  public void error(final SAXParseException e) throws SAXException {
    SA51Utils._LOG.severe(getClass().getName() + ": " + e.getMessage());
    // Rethrowing makes every reported error fatal to the current parse.
    throw e;
  }

}
