/*
 * Shared base for SAX handlers that rebuild database folders and stored objects from XML. It
 * offers typed attribute readers, folder creation along slash paths, lookup-or-create of law
 * parameters, attributes and model laws, type resolution from strings, and assembly of stored
 * objects with their properties and logs. Each subclass works through the owning OCas51Handler,
 * which supplies folder IDs, the locator, login, current date, linker and law parser. Warnings
 * collect in a lazily created DBLogs until addObjectFromFolder copies them into the object it
 * builds and clears them, so they land on the next object stored. error rethrows, so any reported
 * problem ends the parse.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class AbstractOcas51Handler extends SAXExtendedHandler implements OCas51Constant {

  /**
   * Source of the folder and object DAOs and of the law manager used by the creation helpers.
   */
  private final CECFactory _cecFactory;

  /**
   * Owning handler shared by all helpers here: ID counter, locator, login, current date, file path
   * for logs, mode and law parser.
   */
  private final OCas51Handler _handler;

  public static final  String DEFAULT_NAME_FOLDER = "Default";

  /**
   * User flag put on an attribute folder that getAttributeFromPath had to create because no
   * existing attribute matched.
   */
  public static final short FLAG_USER_CREATE      = 0x0002;


  public AbstractOcas51Handler(OCas51Handler handler, CECFactory factory) {
    _cecFactory = factory;
    _handler = handler;
  }

  /**
   * Tried first by getDateFromAttributes: 12-hour time with an AM/PM marker, e.g. "03/15/12 02:30
   * PM". The marker text follows the default locale.
   */
  private  final SimpleDateFormat  _dateFirstFormat  = new SimpleDateFormat("MM/dd/yy hh:mm a");
  /**
   * Fallback for 24-hour text such as "03/15/12 14:30", which the first format rejects because the
   * AM/PM marker is missing.
   */
  private  final SimpleDateFormat  _dateSecondFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
  /**
   * Set once for all handlers by the static block; folders created with withDate get it as both
   * creation and modification date.
   */
  private  static       Date       _dateLastUpdate   ;

  /**
   * Pending warnings for the object being parsed; created on first use by getLogs.
   */
  private DBLogs _logs;

  /**
   * Release written on default parameters, attributes and model laws by addDefaultProperty.
   */
  private static final String DEFAULT_RELEASE = "0";

  static{
    // On a parse failure the stack trace is printed and the date stays null, so folders created
    // with withDate would get null dates.
    try {
      _dateLastUpdate   = new SimpleDateFormat("DD/MM/YYYY" , Locale.FRANCE).parse("31/08/2016");
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }
  protected final Date getLastUpdateDate() {
    return _dateLastUpdate;
  }

  /**
   * The value comes from the handler's getCptAndIncrement; createNewFolder uses it as the new
   * folder's ID.
   */
  protected final int getCpt() {
    return _handler.getCptAndIncrement();
  }

  protected final CECFactory getCECFactory() {
    return _cecFactory;
  }

  /**
   * Always returns null and fails when assertions are enabled; subclasses must use
   * getHandler().getLocator(), as the error helpers here do.
   */
  @Override
  @Deprecated
  public final Locator getLocator() {
    assert false : "Il faut utiliser le Locator du Handler";
    return null;
  }

  protected final OCas51Linker getLinker() {
    return _handler.getLinker();
  }

  protected final OCas51Handler getHandler() {
    return _handler;
  }

  /**
   * The description is null here, which createNewFolder stores as "".
   */
  public DBFolder createNewFolder(String name, int flags, boolean withDate, DBFolder parent) {
    return createNewFolder(name, flags, withDate, null, parent);
  }


  /**
   * The same instance is returned until clearLogs, after which the next call starts an empty one.
   */
  public DBLogs getLogs(){
    if (_logs == null) {
      _logs = new DBLogs();
    }
    return _logs;
  }

  public void clearLogs(){
    _logs = null;
  }

  /**
   * Takes a fresh ID from getCpt, stamps the shared last-update date only when withDate is true,
   * and links the folder under parent through OCas51Utils.
   */
  public DBFolder createNewFolder(String name, int flags, boolean withDate, String desc,
                                  DBFolder parent) {
    DBFolder folder = new DBFolder(getCpt());
    folder.setName(name);
    folder.setFlags(flags);
    if (withDate) {
      folder.setDateCreate(getLastUpdateDate());
      folder.setDateModify(getLastUpdateDate());
    }
    folder.setDescription(desc == null ? "" : desc);
    OCas51Utils.linkDBFolder(parent, folder);
    return folder;
  }

  /**
   * Creates without the shared date, then overwrites both dates with the given values.
   */
  public DBFolder createNewFolder(String name, int flags, Date createDate, Date modifyDate,
                                  String desc, DBFolder parent) {
    DBFolder folder = createNewFolder(name, flags, false, desc, parent);
    folder.setDateCreate(createDate);
    folder.setDateModify(modifyDate);
    return folder;
  }

  /**
   * A missing required attribute goes to error, which throws a SAXParseException with the
   * handler's locator, so the parse stops; a missing optional one returns null.
   */
  protected final String getStrFromAttributes(Map<String, String> attrs, String attr,
                                              boolean isRequired)
    throws SAXException {
    String val = attrs.get(attr);
    if (val == null) {
      if (isRequired) {
        error(new SAXParseException(ResMsgOcas51.msgFormat("MSG_ERROR_REQUIRED_ATTR_MISSING", attr),
          getHandler().getLocator()));
      }
      return null;
    } else {
      return val;
    }
  }

  /**
   * -1 stands for a missing optional attribute and for unparsable text, e.g. "12" gives 12 and
   * "abc" gives -1, so a real -1 cannot be told apart.
   */
  protected final int getIntValFromAttributes(Map<String, String> attrs, String attr,
                                              boolean isRequired)
    throws SAXException {
    String val = getStrFromAttributes(attrs, attr, isRequired);
    if (val == null) {
      return -1;
    }
    try {
      return Integer.parseInt(val);
    } catch (NumberFormatException err) {
      return -1;
    }
  }

  /**
   * Same rule as the int reader: "1.5e3" gives 1500.0, and absent or unparsable text gives -1.
   */
  protected final double getDoubleValFromAttributes(Map<String, String> attrs, String attr,
                                                    boolean isRequired)
    throws SAXException {
    String val = getStrFromAttributes(attrs, attr, isRequired);
    if (val == null) {
      return -1;
    }
    try {
      return Double.parseDouble(val);
    } catch (NumberFormatException err) {
      return -1;
    }
  }

  /**
   * Tries the AM/PM format, then the 24-hour one; returns null when the attribute is absent or
   * neither format parses it.
   */
  protected final Date getDateFromAttributes(Map<String, String> attrs, String attr,
                                             boolean isRequired)
    throws SAXException {
    String dateStr = getStrFromAttributes(attrs, attr, isRequired);
    if (dateStr == null) {
      return null;
    }
    try {
      return _dateFirstFormat.parse(dateStr);
    } catch (ParseException error) {
      try {
        return _dateSecondFormat.parse(dateStr);
      } catch (ParseException err) {
        return null;
      }
    }
  }

  /**
   * Boolean.valueOf is true only for "true" in any case, so an absent optional attribute gives
   * FALSE, never null.
   */
  protected final Boolean getBooleanFromAttributes(Map<String, String> attrs, String attr,
                                                   boolean isRequired)
    throws SAXException {
    String boolStr = getStrFromAttributes(attrs, attr, isRequired);
    return Boolean.valueOf(boolStr);
  }


  /**
   * Expects "family/name": text without a slash gives null, and only the first two segments are
   * used. For "Basic/Gate" it walks IMAGE_FAMILIES, the converted "Basic", the converted "Gate",
   * then child "1", and wraps that folder's object. The asserts rely on icons being loaded before
   * parsing.
   */
  protected DBIcon getIcon(String iconName) {
    DBFolder rootIcon = getCECFactory().createFolderDAO().getRootID("IMAGE_FAMILIES");
    if (!iconName.contains("/")) {
      return null;
    }
    String paths[] = iconName.split("/");
    DBFolder iconFamilyfolder = rootIcon.findChild(DBFactory.convertName(paths[0], DBFolder.Family.IMAG));
    assert iconFamilyfolder != null;
    DBFolder iconFolder = iconFamilyfolder.findChild(DBFactory.convertName(paths[1], DBFolder.Family.IMAG));
    assert iconFolder != null;
    iconFolder = iconFolder.findChild("1");
    DBObject obj = iconFolder.getObject();
    DBIcon icon = (DBIcon) getCECFactory().createObjectDAO().getWrap(obj);
    assert icon != null : "Il y a aucune raison que notre icon soit null, on les charge avant de "
        + "rentrer dans le XML";
    return icon;
  }

  /**
   * Walks the segments from rootFolder, reusing existing children and creating missing ones with
   * the shared date. The last segment gets version flags, the one before it model flags, the rest
   * folder flags, so "Default/p/2" yields folder Default, model p and version 2. Segments are used
   * as they stand, without name conversion.
   */
  protected final DBFolder createFolderFromPath(DBFolder.Family family, DBFolder rootFolder, String path) {
    DBFolder tmpFolder = rootFolder;
    assert path.contains("/");
    String splited[] = path.split("/");
    for (int i = 0; i < splited.length; i++) {
      String nameFolder = splited[i];
      if (tmpFolder.findChild(nameFolder) == null) {
        tmpFolder =
          createNewFolder(nameFolder, i == splited.length - 1 ? DBFolder.createFlagsVersion(family,
            (short) 0, (short) 0) : i == splited.length - 2 ? DBFolder.createFlagsModel(family,
            (short) 0, (short) 0) : DBFolder.createFlagsFolder(family, (short) 0,
            (short) 0), true, tmpFolder);
      } else {
        tmpFolder = tmpFolder.findChild(nameFolder);
      }
    }
    return tmpFolder;
  }

  /**
   * cecFactory is only asserted non-null; parsing is left to the handler's law parser.
   */
  protected final Law getlawFromStrValue(CECFactory cecFactory, String lawStr) {

    assert cecFactory != null;
    LawParser lawParser = getHandler().getLawParser();

    return lawParser.parseLaw(lawStr);
  }

  /**
   * Numeric text gives a ParamValue with a null type, e.g. "0.5". Text like "lambda[2]" gives a
   * ParamRef to LAW_PARAMETERS/Default/lambda/2, creating that path and a default rate parameter
   * if it is absent. Null, empty or any other text gives null.
   */
  protected final Param getParamFromStrValue(CECFactory cecFactory, String paramStr) {
    if (paramStr == null || paramStr.isEmpty()) {
      return null;
    }

    try {

      return new ParamValue(null, Double.parseDouble(paramStr));
    } catch (NumberFormatException e) {
      if (paramStr.contains("[") && paramStr.contains("]")) {
        // The name is the text before the first '[' and the version the text between it and the
        // first ']'.
        String param = paramStr.substring(0, paramStr.indexOf('['));
        String vers = paramStr.substring(paramStr.indexOf('[') + 1, paramStr.indexOf(']'));
        DBFolder folder = cecFactory.createFolderDAO().getRootID("LAW_PARAMETERS");
        folder = folder.findChild(DEFAULT_NAME_FOLDER);
        if (folder != null) {
          folder = folder.findChild(param);
          if (folder != null) {
            folder = folder.findChild(vers);
          }
        }
        DBParam dbParam = null;
        // A miss at any level rebuilds the full path; createFolderFromPath reuses the levels that
        // already exist.
        if (folder == null) {
          DBFolder dbRoot = cecFactory.createFolderDAO().getRootID("LAW_PARAMETERS");
          StringBuilder sb = new StringBuilder();
          sb.append(DEFAULT_NAME_FOLDER).append('/').append(param).append('/').append(vers);
          folder =
            createFolderFromPath(DBFolder.Family.PARAMETER, dbRoot, sb.toString());
          dbParam = getDefaultParameter(folder);
          if (dbParam == null) {
            return null;
          }
        } else {
          DBObject obj = folder.getObject();
          dbParam = (DBParam) cecFactory.createObjectDAO().getWrap(obj);
        }

        // The reference takes its type from the found or default parameter and points at the
        // version folder.
        ParamRef paramRef = new ParamRef(dbParam.getType(), folder);
        return paramRef;
      }
    }
    return null;
  }

  /**
   * Reads "name/version", with version "1" when there is no slash, so "color" resolves to
   * ATTRIBUTES/Default/color/1 and "color/3" to .../color/3. When nothing is found the path is
   * created, flagged FLAG_USER_CREATE and given a default STRING attribute.
   */
  protected final DBAttrib getAttributeFromPath(CECFactory cecFactory, String path) {
    String version = "1";
    String name = path;
    int pos = path.indexOf("/");
    if (pos != -1) {
      name = path.substring(0, pos);
      if (pos != path.length()) {
        version = path.substring(pos + 1);
      }
    }
    DBFolder folder = getCECFactory().createFolderDAO().getRootID("ATTRIBUTES");
    folder = folder.findChild(DEFAULT_NAME_FOLDER);
    if (folder != null) {
      folder = folder.findChild(name);
      if (folder != null) {
        folder = folder.findChild(version);
      }
    }
    if (folder != null) {
      DBObject obj = folder.getObject();
      return (DBAttrib) cecFactory.createObjectDAO().getWrap(obj);
    } else {
      DBFolder dbRoot = cecFactory.createFolderDAO().getRootID("ATTRIBUTES");
      StringBuilder sb = new StringBuilder();
      sb.append(DEFAULT_NAME_FOLDER).append('/').append(name).append('/').append(version);
      folder = createFolderFromPath(DBFolder.Family.ATTRIBUTE, dbRoot, sb.toString());
      folder.setUserFlag(FLAG_USER_CREATE);
      return getDefaultAttribute(folder);
    }
  }


  /**
   * Builds and registers a model law whose object shares the folder's ID. Model and log bytes are
   * written only after the law and logs are set, so both are captured.
   */
  public final DBModelLaw getDefaultModelLaw(DBFolder folder) {
    DBObject dbObject = new DBObject(folder.getID()).setFolder(folder);
    folder.setObject(dbObject);
    addDefaultProperty(dbObject,DEFAULT_RELEASE,getHandler().getLogin(),"");
    DBModelLaw dbModelLaw = new DBModelLaw(folder);
    Law law = getCECFactory().getLawManager().createLaw(1);
    // Keeps the first parameter's type but sets its value to 1.0.
    law.setParamAt(0, new ParamValue(law.getParamAt(0).getType(), 1.0d));
    dbModelLaw.setLaw(law);
    addDefaultLogsWithErrorInstanciation(dbModelLaw);
    DBObjModel dbObjModel = dbModelLaw.writeDBObjModel(false);
    dbObject.addModel(new DBObjModelBytes(dbObjModel));

    DBObjModel dbObjLogs = dbModelLaw.writeDBObjLogs(false);
    dbObject.addModel(new DBObjModelBytes(dbObjLogs));

    getCECFactory().createObjectDAO().putWrap(dbObject, dbModelLaw);
    return dbModelLaw;
  }

  /**
   * Same assembly as getDefaultModelLaw, for a RATE parameter of value 1.0.
   */
  @SuppressWarnings("synthetic-access")
  private final DBParam getDefaultParameter(DBFolder folder) {
    DBObject dbObject = new DBObject(folder.getID()).setFolder(folder);
    folder.setObject(dbObject);
    addDefaultProperty(dbObject,DEFAULT_RELEASE,getHandler().getLogin(),"");
    DBParam parameter = new DBParam(folder);
    Param param = new ParamValue(TypeParam.RATE, 1.0d);
    parameter.setType(param.getType());
    parameter.setValue(param);
    addDefaultLogsWithErrorInstanciation(parameter);
    DBObjModel dbObjModel = parameter.writeDBObjModel(false);
    dbObject.addModel(new DBObjModelBytes(dbObjModel));
    DBObjModel dbObjLogs = parameter.writeDBObjLogs(false);
    dbObject.addModel(new DBObjModelBytes(dbObjLogs));

    getCECFactory().createObjectDAO().putWrap(dbObject, parameter);
    return parameter;
  }

  /**
   * Same assembly again, for an attribute of type STRING.
   */
  @SuppressWarnings("synthetic-access")
  private final DBAttrib getDefaultAttribute(DBFolder folder) {
    DBObject dbObject = new DBObject(folder.getID()).setFolder(folder);
    folder.setObject(dbObject);
    addDefaultProperty(dbObject,DEFAULT_RELEASE,getHandler().getLogin(),"");
    DBAttrib dbAttrib = new DBAttrib(folder);
    dbAttrib.setType(AttrType.STRING);
    addDefaultLogsWithErrorInstanciation(dbAttrib);
    DBObjModel dbObjModel = dbAttrib.writeDBObjModel(false);
    dbObject.addModel(new DBObjModelBytes(dbObjModel));
    DBObjModel dbObjLogs = dbAttrib.writeDBObjLogs(false);
    dbObject.addModel(new DBObjModelBytes(dbObjLogs));

    getCECFactory().createObjectDAO().putWrap(dbObject, dbAttrib);
    return dbAttrib;
  }

  /**
   * Each property is added only when its value is non-null and non-empty; the release text is
   * stored under type "Long".
   */
  protected void addDefaultProperty(DBObject dbObject, String release, String owner,
                                    String idExternLaeticia) {
    if (release != null && !release.isEmpty()) {
      DBObjProperty dbProperty = new DBObjProperty().setName("object.release")
        .setType("Long")
        .setValue(release);
      dbObject.addProperty(dbProperty);
    }
    if (owner != null && !owner.isEmpty()) {
      DBObjProperty dbProperty = new DBObjProperty().setName("object.creator")
        .setType("String")
        .setValue(owner);
      dbObject.addProperty(dbProperty);
    }
    if (idExternLaeticia != null && !idExternLaeticia.isEmpty()) {
      DBObjProperty dbProperty = new DBObjProperty().setName("laetitia.id")
        .setType("String")
        .setValue(idExternLaeticia);
      dbObject.addProperty(dbProperty);
    }
  }

  /**
   * Adds one FINE entry with the handler's current date, login and the import-file message.
   */
  protected void addDefaultLogs(DBLogsWrap dbWrap) {
    dbWrap.getLogs().addLog(getHandler().getCurrentDate(), getHandler().getLogin(),
      DBLogs.DBLevel.FINE, ResMsgOcas51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog())
    );
  }

  /**
   * Copies the pending entries that getLogs returns for level FINEST, then appends the import
   * entry.
   */
  protected void addLogs(DBLogsWrap dbWrap){
    for(DBLogs.Log log: getLogs().getLogs(DBLogs.DBLevel.FINEST)){
      dbWrap.getLogs().addLog(log);
    }
    addDefaultLogs(dbWrap);
  }

  /**
   * Adds the import entry plus a private INIT entry saying the object is not initialized. When the
   * system property cecilia.junit.ocas51 is true, the INIT entry uses a fixed timestamp instead of
   * the current date, so it does not change from run to run.
   */
  protected void addDefaultLogsWithErrorInstanciation(DBLogsWrap dbWrap){
    addDefaultLogs(dbWrap);
    Date date = (Boolean.getBoolean("cecilia.junit.ocas51") ? new Date(1472594500000l):  getHandler().getCurrentDate());
    dbWrap.getLogs().addLog(date, getHandler().getLogin(), DBLogs.DBLevel.INIT,
      ResMsgObj.getString("MSG_ERR_OBJ_NOT_INITIALIZED")).setPrivate(true);
  }

  /**
   * A valid name is returned unchanged. An invalid one raises a parse error unless the system
   * property cecilia.import.Xml6AutoCorrectName is true; then the converted name is used, and an
   * error is raised only if it is still invalid.
   */
  protected final String getValidName(String originalName, DBFolder.Family familyName, String tagName,
                                      String attrName)
    throws SAXException {
    String result = originalName;
    if (!DBFactory.verifyName(result, familyName)) {
      if(Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName")){
        result = DBFactory.convertName(result, familyName);
        if (!DBFactory.verifyName(result, familyName)) {
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",tagName, attrName, result),getHandler().getLocator()));
        }
      }else{
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",tagName, attrName, result),getHandler().getLocator()));
      }
    }
    return result;
  }

  /**
   * Null stays null; other text is trimmed. When verifyDescription rejects it, a warning with the
   * current line is logged, the text is cut to its first 1023 characters and, if withLogs, a
   * warning is added to the pending logs.
   */
  protected final String getValidDesc(String originalDesc, boolean withLogs) {
    String result = originalDesc;
    if (result != null) {
      result = result.trim();
      if (!DBFactory.verifyDescription(result)) {
        displayLogs(ResMsgOcas51.msgFormat("MSG_WARNING_COMMENT_TOO_LONG", result));
        result = result.substring(0, 1023);
        if (withLogs) {
          addWarningToLogs(ResMsgOcas51.getString("MSG_LOG_COMMENT_TOO_LONG"));
        }
      }


    }
    return result;
  }

  /**
   * Null passes through; an invalid version throws through error.
   */
  protected final String checkValidVers(String version, String tagName, String attrName) throws SAXException {
    if (version == null) {
      return null;
    }
    if (!DBFactory.verifyVersion(version)) {
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",tagName, attrName, version),getHandler().getLocator()));
    }
    return version;
  }


  /**
   * Builds the object with the folder's ID, adds properties, then pending logs and the import
   * entry. Models are written after that, so the logs are included. The bin flag is 2 when frozen,
   * else 0. The DAO receives wrap.getCopy(), and the pending logs are cleared so they do not carry
   * over to the next object.
   */
  protected void addObjectFromFolder(DBFolder folder, DBWrap wrap, String releaseStr, String ownerStr, String idExternLaeticia, boolean isFrozen){
    DBObject obj = new DBObject(folder.getID()).setFolder(folder);
    folder.setObject(obj);
    wrap.setFolder(folder);
    addDefaultProperty(obj,releaseStr,ownerStr,idExternLaeticia);
    addLogs(wrap);
    DBObjModel dbObjModel = wrap.writeDBObjModel(false);
    obj.addModel(new DBObjModelBytes(dbObjModel));
    DBObjModel dbObjLogsModel = wrap.writeDBObjLogs(false);
    obj.addModel(new DBObjModelBytes(dbObjLogsModel));
    obj.setBinFlag( isFrozen ? 2 : 0);
    getCECFactory().createObjectDAO().putWrap(obj, wrap.getCopy());
    clearLogs();
  }

  /**
   * "{...}" gives an enum and "[...]" a bound type; each needs its first closing brace as the last
   * character. The keywords bool, int and float give singletons. Text with a slash is resolved
   * under TYPE_FAMILIES through four levels. "elec/basic/Relay;2" walks elec/basic/Relay/2, while
   * the version-4 form "elec/Relay" walks elec/elec/Relay/"null". A missing child under a model
   * folder falls back to its last version and adds a warning. Any other miss gives null.
   */
  public final AltaType getTypeFromStr(String value, CECFactory factory, boolean isInVersion4) {
    if (value.indexOf('{') == 0 && value.indexOf('}') == value.length() - 1) {
      return new AltaTypeEnum(value);
    }
    if (value.indexOf('[') == 0 && value.indexOf(']') == value.length() - 1) {
      return new AltaTypeBound(value);
    }
    if (value.equals("bool")) {
      return AltaTypeBool.getInstance();
    }
    if (value.equals("int")) {
      return AltaTypeInt.getInstance();
    }
    if (value.equals("float")) {
      return AltaTypeFloat.getInstance();
    }
    if (value.contains("/")) {
      String pathsToFolder[] = new String[4];
      try {
        String object = null;
        if (!isInVersion4) {
          String[] paths = value.split("/");
          object = paths[2];
          pathsToFolder[0] = paths[0];
          pathsToFolder[1] = paths[1];
        } else {
          String[] paths = value.split("/");
          object = paths[1];
          pathsToFolder[0] = paths[0];
          pathsToFolder[1] = paths[0];
        }
        if(object.contains(";") ){
          pathsToFolder[2] = object.substring(0, object.indexOf(';'));
          pathsToFolder[3] = object.substring(object.indexOf(';')+1, object.length());
        }else{
          pathsToFolder[2] = object;
          // Without ";" the version segment is the text "null"; unless such a child exists, the
          // last-version fallback applies.
          pathsToFolder[3] = "null";
        }

      } catch (ArrayIndexOutOfBoundsException error) {
        // Too few segments end up here: the path is logged with the current line and no type is
        // returned.
        displayLogs("Error IndexOutOfBounds, Unknown path type:" + value);
        return null;
      }
      DBFolder tmpFolder = factory.createFolderDAO().getRootID("TYPE_FAMILIES");
      for(String path : pathsToFolder){
        DBFolder folder = tmpFolder.findChild(path);
        if (folder == null && tmpFolder.isModel()) {
          folder = DBFactory.findLastVersion(tmpFolder);
          if(folder != null){
            addWarningToLogs(ResMsgOcas51.msgFormat("MSG_WARNING_LAST_VERSION_TYPE", value,folder.getName()));
          }
        }
        if (folder == null) {
          return null;
        }
        tmpFolder = folder;
      }

      DBObject obj = tmpFolder.getObject();
      return (AltaType) factory.createObjectDAO().getWrap(obj);
    }
    return null;


  }

  /**
   * Rethrowing makes every reported problem abort the parse, so code after an error call in the
   * helpers runs only when there is no error.
   */
  @Override
  public void error(SAXParseException e) throws SAXException {
    throw e;
  }



  /**
   * Goes to the pending logs, which the next addLogs copies into the object being built.
   */
  protected void addWarningToLogs(String warnMess){
    getLogs().addLog(getHandler().getCurrentDate(), getHandler().getLogin(),
      DBLogs.DBLevel.WARNING, warnMess
    );
  }


  /**
   * Writes only to the logger, with the handler's current line; nothing reaches the object's
   * stored logs.
   */
  protected void displayLogs(String warnMess){
    OCas51Utils._LOG.log(Level.WARNING,
      ResMsgOcas51
      .msgFormat("MSG_WARNING_DISPLAY_LINE",
        warnMess,
        getHandler().getLocator().getLineNumber()));
  }


  protected final boolean isInInstanciationMode(){
    return getHandler().getCurrentMode() == OCas51Handler.Mode.INSTANCIATION;
  }

}
