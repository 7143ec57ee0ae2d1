/*
 * Rebuilds one folder, with its nested subfolders, from the SAX events of an XML import, and
 * stores each folder through the DAO factory as soon as its opening element has been read. The
 * first startAction checks the folder attributes and creates the folder. Later opening elements
 * either add to it (label, property, access) or start a delegate handler for a model or a
 * subfolder. Every event is then passed to that delegate until its endAction returns true.
 * endAction attaches finished subfolders and decoded models and stores the label text; on the
 * folder's closing element it fills in default owners and returns true so the parent knows the
 * folder is complete.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;
import com.ralrolin.cecilia.lib.util.io.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Classe de lecture de dossier dans un fichier XML.
 * 
 */
public class DBFolderHandlerXml extends SAXWrapHandler implements DBFolderXmlConstant {

  /**
   * Used to look up and create folders, groups and users; each child folder handler receives the
   * same factory.
   */
  protected DAOFactory _daoFactory;

  /**
   * Static, so one counter numbers the models of every handler instance; it is incremented before
   * use, so the first model gets 1, and nothing in this class resets it.
   */
  static long ID = 0;

  /**
   * Constructeur
   * 
   * @param logMng
   *              gestionnaire de Logs
   * @param locator
   *              pointeur de phase de parsing SAX
   * @param daoFactory
   *              usine DAO
   */
  public DBFolderHandlerXml(DBLogs.DBLogsManager logMng,
                            Locator locator,
                            DAOFactory daoFactory) {
    super(logMng, locator);
    _daoFactory = daoFactory;
  }

  /**
   * Null until the first startAction builds the folder; the later branches dereference it, so the
   * first element handled must be the folder element itself.
   */
  DBFolder _dbFolder = null;

  /**
   * Extraction du dossier cree par le handler.
   * 
   * @return Objet de type <code>DBFolder</code>
   */
  public DBFolder getDBFolder() {
    return _dbFolder;
  }

  /**
   * Set while a nested folder element is open; startAction only creates a delegate when both
   * delegates are null, so at most one of the two is set at any time.
   */
  DBFolderHandlerXml _childHandler = null;
  DBObjModelHandlerXml _modelHandler = null;

  /**
   * When a delegate is active, every event goes to it first, so deeply nested folders are handled
   * by a chain of handlers.
   */
  @Override
  public void startAction(String key,
                          Map<String, String> attrs,
                          boolean startAction) throws SAXException {
    if (_childHandler != null) {
      _childHandler.startAction(key, attrs, startAction);
    } else if (_modelHandler != null) {
      _modelHandler.startAction(key, attrs, startAction);
    } else if (startAction) {
      if (!ELT_CEC_FOLDER.equals(key)) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_FOLDER),
                                    getLocator()));
      }

      // --- Extraction des attributs
      long id = readID(key, "id", attrs);
      // The id must not already exist in the store; an existing folder with that id is reported as
      // a conflict on the exclusive id attribute.
      DBFolder dbFolder = _daoFactory.createFolderDAO().find(id);
      if (dbFolder != null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_EXCLUSIF", key, "id", Long.toString(id)),
                                    getLocator()));
      }

      DBFolder.Family family = null;
      String familyValue = readName(key, ATT_FAMILY, attrs);
      // Enum names are matched in upper case, so family="project" selects PROJECT; a null result
      // is reported as a bad value.
      family = valueOfEnum(DBFolder.Family.class, familyValue.toUpperCase());
      if (family == null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_FAMILY, familyValue),
                                    getLocator()));
      }

      // --- Verification  de la correspondance
      //     Par defaut il s'agit d'un dossier sans extension.
      AttrFamilyFlag familyFlag = AttrFamilyFlag.NONE;
      // Optional attribute; when it is absent the flag stays NONE, whose code is 0.
      String familyFlagValue = attrs.get(ATT_FAMILY_FLAG);
      if (familyFlagValue != null) {
        familyFlag = valueOfEnum(AttrFamilyFlag.class, familyFlagValue.toUpperCase());
        if (familyFlag == null ) {
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_FAMILY_FLAG, familyFlagValue),
                                      getLocator()));
        }
      }

      // --- Extraction du type de dossier
      AttrFolderType type = null;
      // The type attribute is required and must name FOLDER, MODEL or VERSION, in any letter case.
      String typeValue = readName(key, "type", attrs);
      type = valueOfEnum(AttrFolderType.class, typeValue.toUpperCase());
      if (type == null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "type", typeValue),
                                    getLocator()));
      }

      // --- Controle du nom
      boolean verify;
      String name = readName(key, "name", attrs);
      // Version names are checked against the family and the flag code; for example
      // familyFlag="tree" passes code 2.
      if (type == AttrFolderType.VERSION) {
        verify = DBFactory.verifyVersion(name, family, familyFlag.getCode());
      } else {
        verify = DBFactory.verifyName(name, family);
        if (!verify) {
          // Boolean.getBoolean is true only if the system property holds "true"; only then is the
          // name converted, and it is checked again in either case.
          if (Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName")) {
            name = DBFactory.convertName(name, family);
          }
          verify = DBFactory.verifyName(name, family);
        }
      }
      if (!verify) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "name", name),
                                    getLocator()));
      }

      // --- Flag du DBObject
      List<AttrObjectFlag> objectFlags = null;
      // The value is a comma-separated list whose tokens are trimmed and upper-cased, so "freeze,
      // freeze" yields two FREEZE entries.
      String objectFlagValue = attrs.get(ATT_OBJECT_FLAG);
      if (objectFlagValue != null) {
        StringTokenizer st = new StringTokenizer(objectFlagValue, ",");
        // The list is created only if there is at least one token, so a value of "" or "," leaves
        // objectFlags null and no object is created.
        if (st.hasMoreTokens()) {
          objectFlags = new ArrayList<AttrObjectFlag>();
        }
        while (st.hasMoreTokens()) {
          String tok = st.nextToken().trim();
          AttrObjectFlag flag = valueOfEnum(AttrObjectFlag.class, tok.toUpperCase());
          if (flag == null) {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_OBJECT_FLAG, objectFlagValue),
                                        getLocator()));
          }
          objectFlags.add(flag);
        }
      }

      // --- Virption de la date de creation
      Date dateCreate = null;
      String dateCreateValue = attrs.get(ATT_DATE_CREATE);
      if (dateCreateValue != null) {
        try {
          // The value is read as milliseconds since the epoch; for example "0" gives 1 January
          // 1970 UTC.
          dateCreate = new Date(Long.parseLong(dateCreateValue));
        } catch (NumberFormatException nfe) {
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_DATE_CREATE,
                                                           dateCreateValue),
                                      getLocator()));
        }
      }
      // If the date is missing or cannot be parsed, the current time is used.
      if (dateCreate == null) {
        dateCreate = new Date();
      }

      // --- Virption de la derniere dateModification
      Date dateModify = null;
      String dateModifyValue = attrs.get(ATT_DATE_MODIFY);
      if (dateModifyValue != null) {
        try {
          dateModify = new Date(Long.parseLong(dateModifyValue));
        } catch (NumberFormatException nfe) {
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_DATE_MODIFY,
                                                           dateModifyValue),
                                      getLocator()));
        }
      }
      // Without a usable modification date, the creation date is reused.
      if (dateModify == null) {
        dateModify = dateCreate;
      }

      // --- Recreation du dossier
      _dbFolder = new DBFolder(id).setName(name);
      _dbFolder.setDateCreate(dateCreate);
      _dbFolder.setDateModify(dateModify);
      short code = 0;
      // familyFlag is null here only after an unknown value was reported; the code then stays 0.
      if (familyFlag != null) {
        code = familyFlag.getCode();
      }
      // The folder type selects which flag word is built from the family and the flag code; the
      // third argument is always 0 here.
      switch (type) {
        case FOLDER:
          _dbFolder.setFlags(DBFolder.createFlagsFolder(family, code, (short) 0));
          break;

        case MODEL:
          _dbFolder.setFlags(DBFolder.createFlagsModel(family, code, (short) 0));
          break;

        case VERSION:
          _dbFolder.setFlags(DBFolder.createFlagsVersion(family, code, (short) 0));
          break;

        default:
      }
      // --- Recuperation des autres attributs
      if (objectFlags != null && !objectFlags.isEmpty()) {
        DBObject dbObject = new DBObject(_dbFolder.getID());
        for (AttrObjectFlag attrObjectFlag : objectFlags) {
          dbObject.setBinFlag(attrObjectFlag.getCode());
        }
        _dbFolder.setObject(dbObject);
      }
      // --- Initialiser la liste des droits d'acces a vide
      //    --> ajouter les droits complementaires
      _dbFolder.setAccesses(new ArrayList<DBAccess>());

      // The folder is stored as soon as its opening tag is read, before its properties, access,
      // models, children and label; those are added to the in-memory folder afterwards.
      _daoFactory.createFolderDAO().create(_dbFolder);
    } else {
      // -------------------------------------------
      // --- Gestion des attributs complementaires
      // -------------------------------------------
      if ("label".equals(key)) {
        // ne rien faire
      } else if (ELT_CEC_PROPERTY.equals(key)) {
        String name = readName(key, "name", attrs);
        // The single-argument verifyName returns a code, and any non-zero code is reported as an
        // invalid name.
        if (DBFactory.verifyName(name) != 0) {
          error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "name", name),
                                      getLocator()));
        }
        // A missing type is stored as an empty string; the value attribute is required.
        String type = attrs.get("type");
        if (type == null) {
          type = "";
        }
        String value = readName(key, "value", attrs);
        // The folder object is created on demand, so properties work whether or not objectFlag was
        // given.
        DBObject dbObject = _dbFolder.getObject();
        if (dbObject == null) {
          _dbFolder.setObject(dbObject = new DBObject(_dbFolder.getID()));
        }
        dbObject.addProperty(new DBObjProperty().setName(name).setType(type).setValue(value));
      } else if (ELT_CEC_ACCESS.equals(key)) {
        readAccess(key, attrs);
      } else if (ELT_CEC_MODEL.equals(key)) {
        // The object has to exist before endAction adds the finished model to it.
        DBObject dbObject = _dbFolder.getObject();
        if (dbObject == null) {
          _dbFolder.setObject(dbObject = new DBObject(_dbFolder.getID()));
        }
        // The model handler gets only the log manager and the locator, and its opening element is
        // passed to it at once.
        _modelHandler = new DBObjModelHandlerXml(getLogManager(), getLocator());
        _modelHandler.startAction(key, attrs, true);
      } else if (ELT_CEC_FOLDER.equals(key)) {
        // Folders flagged as versions may not contain subfolders.
        if (_dbFolder.isVersion()) {
          // error
          error(new SAXParseException("Un dossier de type version ne peut contenir de sous-dossier : "
                  + _dbFolder.getRefPath(),
                                      getLocator()));
        }
        // ---
        _childHandler = new DBFolderHandlerXml(getLogManager(),getLocator(),_daoFactory);
        _childHandler.startAction(key, attrs, true);
        DBFolder dbChild = _childHandler.getDBFolder();
        // The parent link is set at once; endAction sets it again and adds the child to the
        // children list.
        if (dbChild != null) {
          dbChild.setParent(_dbFolder);
        }
      } else {
        errorElementUnknown(key);
      }
    }
  }

  /**
   * Lecture d'un loc de droit d'acces
   * 
   * @param key
   *              cle XML
   * @param attrs
   *              liste des attributs de la balise
   * @throws SAXException
   *               en cas d'exception
   */
  private void readAccess(String key, Map<String, String> attrs) throws SAXException {
    // --- chercher le groupe
    String groupName = readName(key, ATT_GROUP, attrs);
    // --- Recuperation du groupe
    DBGroup dbGroup = _daoFactory.createGroupDAO().findByName(groupName);
    // The group is looked up by name and created if it is not found; it becomes the folder's group
    // owner.
    if (dbGroup == null) {
      // --- Creation du groupe
      dbGroup = new DBGroup().setName(groupName);
      dbGroup = _daoFactory.createGroupDAO().create(dbGroup);
    }
    // Each access element overwrites the owners set by an earlier one.
    _dbFolder.setGroupOwner(dbGroup);
    // --- chercher l'utilisateur
    String userName = readName(key, ATT_USER, attrs);
    // --- recuperation de l'utilisateur
    DBUser dbUser = _daoFactory.createUserDAO().findByLogin(userName);
    // An unknown login creates a user whose login and name are both the given value, with an empty
    // password and this group as default and member.
    if (dbUser == null) {
      // --- creation de l'utilisateur
      dbUser = new DBUser().setLogin(userName).setName(userName).setPassword("");
      dbUser.setDefaultGroup(dbGroup);
      dbUser.addGroup(dbGroup);
      dbGroup.addUser(dbUser);
      dbUser = _daoFactory.createUserDAO().create(dbUser);
    } else {
      // --- complement de groupe ?
      if (dbUser.addGroup(dbGroup)) {
        dbGroup.addUser(dbUser);
      }
    }
    _dbFolder.setUserOwner(dbUser);
    // --- chercher l'acces _group
    String accessGroupValue = attrs.get(ATT_ACCESS_GROUP);
    // Optional; the text is converted by DBAccess.Right.fromXML, and a null result is reported
    // instead of being set.
    if (accessGroupValue != null) {
      DBAccess.Right right = DBAccess.Right.fromXML(accessGroupValue);
      if (right == null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
                                                         key,
                                                         ATT_ACCESS_GROUP,
                                                         accessGroupValue),
                                    getLocator()));
      } else {
        _dbFolder.setRightGroup(right);
      }
    }
    // --- chercher l'acces _other
    String accessOtherValue = attrs.get(ATT_ACCESS_OTHER);
    if (accessOtherValue != null) {
      DBAccess.Right right = DBAccess.Right.fromXML(accessOtherValue);
      if (right == null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
                                                         key,
                                                         ATT_ACCESS_OTHER,
                                                         accessOtherValue),
                                    getLocator()));
      } else {
        _dbFolder.setRightOther(right);
      }
    }
    // --- chercher le lastModifier
    String lastModifier = attrs.get(ATT_USER_MODIFIER);
    // The last modifier is found or created in the same way as the owner, with the same group.
    if (lastModifier != null) {
      // --- recuperation de l'utilisateur
      DBUser dbLast = _daoFactory.createUserDAO().findByLogin(lastModifier);
      if (dbLast == null) {
        // --- creation de l'utilisateur
        dbLast = new DBUser().setLogin(lastModifier).setName(lastModifier).setPassword("");
        dbLast.setDefaultGroup(dbGroup);
        dbLast.addGroup(dbGroup);
        dbGroup.addUser(dbLast);
        dbLast = _daoFactory.createUserDAO().create(dbLast);
      } else {
        // --- complement de groupe ?
        if (dbLast.addGroup(dbGroup)) {
          dbGroup.addUser(dbLast);
        }
      }
      _dbFolder.setUserModify(dbLast);
    }
  }

  @Override
  public boolean endAction(String key,
                           Map<String, String> attrs,
                           String txt) throws SAXException {
    // Events go to the child until it sees its own closing folder tag; the child is then added to
    // the children list, which is created on demand.
    if (_childHandler != null) {
      boolean result = _childHandler.endAction(key, attrs, txt);
      if (result) {
        // --- Integrer le dossier
        List<DBFolder> children = _dbFolder.getChildren();
        if (children == null) {
          _dbFolder.setChildren((children = new ArrayList<DBFolder>()));
        }
        DBFolder dbChild = _childHandler.getDBFolder();
        dbChild.setParent(_dbFolder);
        children.add(dbChild);
        _childHandler = null;
      }
      // Returns false because this handler's own folder element is still open.
      return false;
    }

    if (_modelHandler != null) {
      boolean result = _modelHandler.endAction(key, attrs, txt);
      if (result) {
        DBObjModel dbModel = null;
        // -- Gestion de la conversion
        if (_modelHandler.getFormat().equals("XML")) {
          byte[] data = _modelHandler.getBuffer().getBytes(StandardCharsets.UTF_8);
          dbModel = new DBObjModelBytes(data);
        } else {
          String buffer = _modelHandler.getBuffer();
          byte[] data = null;
          try {
            data = Base64.decode(buffer, 4);
            // --- Creation du modele
            dbModel = new DBObjModelBytes(data);
          } catch (IOException ioe) {
            // A decoding failure becomes a SAXException naming the model nature and the folder
            // path.
            throw new SAXException("Probleme de decodage du flux '" + _modelHandler.getNature() + "' du dossier '"
                    + _dbFolder.getRefPath() + "'", ioe);
          }
        }
        if (dbModel != null) {
          dbModel.setNature(_modelHandler.getNature());
          dbModel.setFormat(_modelHandler.getFormat());
          dbModel.setEncoding(_modelHandler.getEncoding());
          dbModel.setCRC(_modelHandler.getCRC());
          // Pre-increment on the shared counter, so IDs run 1, 2, 3 across all folders in this
          // run.
          dbModel.setID(++ID);
          _dbFolder.getObject().addModel(dbModel);
        }
        _modelHandler = null;
      }
      return false;
    }

    // --- Label
    if ("label".equals(key)) {
      // Line breaks are normalized, so "a\r\nb" becomes "a\nb"; a lone "\r" does not match,
      // because a "\n" is required.
      String label = txt.replaceAll("\\r*\\n\\r*", "\n"); // gestion multiplateforme
      if (!DBFactory.verifyDescription(label)) {
        // The error shows the folder path, the label length and the limit of 1023.
        error(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DB_FOL_DESCRIPTION",
                                                        _dbFolder.getPathUntilSystem(new StringBuilder()).toString(),
                                                        label.length(),
                                                        (short) 1023),
                                    getLocator()));
      }
      _dbFolder.setDescription(label);
    }

    // ------------
    if (ELT_CEC_FOLDER.equals(key)) {
      // A folder with no access element gets the master user and group, and WRITE rights for both
      // the group and others.
      if (_dbFolder.getUserOwner() == null) {
        // --- Mettre les droits par defaut
        _dbFolder.setUserOwner(_daoFactory.createUserDAO().getMasterUser());
        _dbFolder.setGroupOwner(_daoFactory.createGroupDAO().getMasterGroup());
        _dbFolder.setRightGroup(DBAccess.Right.WRITE).setRightOther(DBAccess.Right.WRITE);
      }
      if (_dbFolder.getUserModify() == null) {
        // --- Mettre le last modifier par defaut
        _dbFolder.setUserModify(_dbFolder.getUserOwner());
      }
      // Returning true tells the parent handler that this folder is complete.
      return true;
    }
    // Closing tags of property, access and label elements do not end the folder.
    return false;
  }

}
