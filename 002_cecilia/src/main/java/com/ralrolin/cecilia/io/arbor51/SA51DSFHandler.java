/*
 * Builds one fault-tree equation object per DSF section of an SA 5.1 import from SAX start and end
 * callbacks, storing it in a "version.release" folder below a model folder of the system folder.
 * While an EVENT is open, every callback is forwarded to a nested SA51EventHandler, and its label,
 * subtree link, BTP reference, attributes and flags are copied into fields when it finishes. The
 * closing DSF tag turns those fields into a DSFEquation, resolves the law, subtree and attributes
 * now or queues them with the linker, then stores the object. The DSF start must precede
 * IDENTIFICATION, because IDENTIFICATION reads the creation date that DSF sets.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.project.DBProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** SAX Handler for IMPORT SA 5.1 DSF part */
public class SA51DSFHandler
     extends
        AbstractSA51Handler
  implements
        SA51Constant
{

  /**
   * Non-null between an EVENT start and the end the nested handler reports as its own, and during
   * that span it receives every callback.
   */
  private SA51EventHandler _currentEvent;
  /**
   * Set by each CONFIG_DSF start and attached to every DSF_ITEM link created after it, until the
   * next CONFIG_DSF replaces it.
   */
  private FTConfig _currentConf;
  private DAOFolder _daoFolder;
  private Date _creationDate;
  /**
   * Holds the same link objects that are handed to the linker for DSF_ITEM entries, so callers can
   * inspect them after parsing.
   */
  private List<SA51Handler.IdentifiantObject> _DSFNotLinked = new ArrayList<>();
  /**
   * Copied from the finished event and read only when the DSF tag closes.
   */
  private List<SA51EventHandler.Attribute> _listAttributes;
  private Param _isInspected;
  private Param _inFlightTested;
  private DBFolder _systemFolder;
  private DBFolder _dsfFolder;
  private DBFolder _dsfVersionFolder;
  private String _linkSubtree;
  private boolean _isDSF;
  private String _btpRef;
  private String _comment;

  /**
   * Constructor with parent
   *
   * @param root system folder
   * @param handler root handler
   */
  public SA51DSFHandler(DBFolder root, SA51Handler handler)
  {
    super(handler);
    // Used at the closing DSF tag to reach the LAW_MODELS and ATTRIBUTES roots.
    _daoFolder = getCeciFactory().createFolderDAO();
    _systemFolder = root;
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean startAction)
      throws SAXException
  {
    // Checking the open event first means tags nested in an EVENT, whatever their name, never
    // reach the branches below.
    if (_currentEvent != null)
      _currentEvent.startAction(name, attrs, startAction);
    else if ("IDENTIFICATION".equals(name)) {
      String nameTree = getAttribute(attrs, "NAME");
      String dateCreation = getAttribute(attrs, "CREATION_DATE");
      String dateUpdate = getAttribute(attrs, "UPDATE_DATE");
      String version = getAttribute(attrs, "VERSION");
      String release = getAttribute(attrs, "RELEASE");
      // An existing child of the same name is reused, so importing the same tree again updates
      // that folder instead of adding a sibling.
      _dsfFolder = _systemFolder.findChild(nameTree);
      if (_dsfFolder == null) {
        _dsfFolder = createNewFolder(
                                     nameTree,
                                     DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 3, (short) 0),
                                     true,
                                     _systemFolder);
      }
      // Set flags & date
      _dsfFolder.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 3, (short) 0));
      // _creationDate comes from the DSF start tag, so it is still unset if IDENTIFICATION arrives
      // first.
      _dsfFolder.setDateCreate(_creationDate);
      _dsfFolder.setDateModify(getLastUpdateDate());

      // The version folder name joins VERSION and RELEASE, for example "2" and "1" give "2.1".
      _dsfVersionFolder = _dsfFolder.findChild(version + "." + release);
      if (_dsfVersionFolder == null) {
        _dsfVersionFolder = createNewFolder(
                                            version + "." + release,
                                            DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 3, (short) 0),
                                            false,
                                            _dsfFolder);
      }
      _dsfVersionFolder.setDateCreate(SA51Utils.convertDate(dateCreation));
      _dsfVersionFolder.setDateModify(SA51Utils.convertDate(dateUpdate));
      _dsfVersionFolder.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 3, (short) 0));
      // Registers the version folder under the plain tree name so the linker can resolve later
      // references to it.
      getLinker().addNewObject(nameTree, SA51Handler.TypeObject.CCF, _dsfVersionFolder);
    } else if ("EVENT".equals(name) ) {
      // The new handler also receives the EVENT start itself, with startAction forced to true.
      _currentEvent = new SA51EventHandler(getAttribute(attrs, "NAME"), getHandler());
      _currentEvent.startAction(name, attrs, true);
    }
    else if ("DSF".equals(name)) {
      _creationDate = SA51Utils.convertDate(getAttribute(attrs, "CREATION_DATE"));
    } else if ("CONFIG_DSF".equals(name)) {
      _currentConf = new FTConfig();
      _currentConf.setName(getAttribute(attrs, "NAME"));
    }else if ("DSF_ITEM".equals(name)) {
      String attrName = getAttribute(attrs, "NAME");
      // A missing VALUE counts as 0, and items with 0 or any value other than 1 add no link.
      int attrValue = getNumericalAttribute(attrs,"VALUE",0).intValue();
      if (attrValue == 0) {
        return;
      } else if (attrValue == 1) {
        // A name containing "/" must have the form "A/B/C (2.1)", which becomes "/A/B/C/2.1". A
        // syntax error is logged with the parser position, and names without "/" are used
        // unchanged.
        String idDSF = attrName.contains("/") ? convertPathDSFToNormalPath(attrName) : attrName;
        if (idDSF != null) {
          SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.DSF, idDSF, _currentConf);
          _DSFNotLinked.add(idObj);
          getLinker().addNewLinkToDo(idObj);
        } else {
          SA51Utils._LOG.log(Level.SEVERE, ResMsgSA51.msgFormat(
                                                      "MSG_ERR_SYNTAX_LINK", attrName, getHandler().getLocator()
                                                                                                   .getLineNumber(), getHandler().getLocator()
                                                                                                                                 .getColumnNumber(), name));
        }
      }
    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt)
      throws SAXException
  {
    // While an event is open this handler reports false, so it stays active until the closing DSF
    // tag returns true.
    if (_currentEvent != null) {
      if (_currentEvent.endAction(name, attrs, txt)) {
        _comment = getValidDesc(_currentEvent.getLabel());
        _linkSubtree = _currentEvent.getSubtreeLink();
        _isDSF = _currentEvent.isDSF();
        _btpRef = _currentEvent.getBTPRef();
        _listAttributes = _currentEvent.getAttrs();
        _isInspected = _currentEvent.getInspected();
        _inFlightTested = _currentEvent.getInFlightTest();
        _currentEvent = null;
      }
      return false;
    } else if ("CONFIG_DSF".equals(name)) {
      return true;
    } else if ("DSF".equals(name)) {
      // If the version folder already holds an object, nothing is rebuilt and the tag just ends
      // the section.
      DBObject object = _dsfVersionFolder.getObject();
      if (object == null) {
        DSFEquation ftEquation = new DSFEquation(_dsfVersionFolder);
        // The subtree path is walked from the PROJECTS root one segment at a time. A missing level
        // gets a project object at the first segment, plain folder flags at the second, and model
        // or version flags at the third and fourth, with kind 3 for a DSF and 2 otherwise.
        if (_linkSubtree != null && !_linkSubtree.isEmpty()) {
          String[] strFolders;
          DBFolder tmp;
          DBFolder parentFolder = getCeciFactory().createFolderDAO().getRootID("PROJECTS");
          strFolders = createFoldersSubtree(_linkSubtree);
          for (String s : strFolders) {
            tmp = parentFolder.findChild(s);
            if (tmp == null) {
              // Each new folder takes its ID from the shared counter before it is linked under its
              // parent.
              tmp = new DBFolder(incrementCounter());
              if (strFolders[0].equals(s)) {
                tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8,
                                                        (short) 0));
                // The first level is a project, so it is stored immediately as an object carrying
                // its serialized model.
                DBProject project = new DBProject(tmp);
                DBObject objectProject = new DBObject(tmp.getID());
                objectProject.setFolder(tmp);
                tmp.setObject(objectProject);
                DBObjModel dbObjModel = project.writeDBObjModel(false);
                objectProject.addModel(new DBObjModelBytes(dbObjModel));
                getCeciFactory().createObjectDAO().putWrap(objectProject, project);
              } else if (strFolders[1].equals(s)) {
                tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
              } else if (strFolders[2].equals(s)) {
                tmp.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT,(_isDSF ? (short) 3 : (short) 2),
                                                        (short) 0));
              } else if (strFolders[3].equals(s)) {
                tmp.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (_isDSF ? (short) 3 : (short) 2),
                                                        (short) 0));
              }
              tmp.setName(s);
              SA51Utils.linkDBFolder(parentFolder, tmp);
            }
            // Dates are filled only when missing, which also covers folders that existed before
            // this import.
            if (tmp.getDateCreate() == null)
              tmp.setDateCreate(getLastUpdateDate());
            if (tmp.getDateModify() == null)
              tmp.setDateModify(getLastUpdateDate());
            parentFolder = tmp;
          }
          DBFolder subTreeFolder = parentFolder;
          DBObject obj = subTreeFolder.getObject();
          // Reuses the equation already stored at the subtree folder, or wraps the folder in a new
          // FTEquation.
          FTEquationAbstract tfEqua = (FTEquationAbstract) getCeciFactory().createObjectDAO().getWrap(obj);
          if (tfEqua == null){
            tfEqua = new FTEquation(subTreeFolder);
          }
          ftEquation.setSubTree(tfEqua);
          // The DSF is registered under its path below PROJECTS, and the subtree record carries
          // the equation and the model folder name so the linker can connect them later.
          getLinker().addNewObject(SA51Utils.getFullPath(_dsfVersionFolder, "PROJECTS"), SA51Handler.TypeObject.DSF, _dsfVersionFolder);
          SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(null, _linkSubtree, subTreeFolder);
          idObj.setIsDSF(_isDSF);
          idObj.setTree(ftEquation);
          idObj.setEventName(_dsfFolder.getName());
          getLinker().addSubtreeDSF(idObj);
        }
        if (_btpRef != null && !_btpRef.isEmpty()) {
          // A BTP found under LAW_MODELS is set on the event at once, and only in that case does
          // the folder receive the event label as its description. Otherwise a BTP link is queued
          // for the event.
          DBFolder foldBTP = getFolderBTP(_daoFolder.getRootID("LAW_MODELS"), _btpRef);
          if (foldBTP == null) {
            SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.BTP, _btpRef, ftEquation.getEvent());
            idObj.setTree(ftEquation);
            getLinker().addNewLinkToDo(idObj);
          } else {
            DBObject obj = foldBTP.getObject();
            DBModelLaw dbLaw = (DBModelLaw) getCeciFactory().createObjectDAO().getWrap(obj);
            ftEquation.getEvent().setModelLaw(dbLaw);
            ftEquation.getDBFolder().setDescription(_comment);
          }
        }
        List<DBAttrib.Value> values = new ArrayList<>();
        // Each attribute name is split into name and version. Unparsable names are reported as
        // errors and skipped, a definition found under ATTRIBUTES/Default/name/version yields a
        // checked instance, and a missing one is queued as a link keyed by name and version
        // concatenated, with the raw value.
        for (SA51EventHandler.Attribute attr : _listAttributes) {
          SA51Utils.Pair p = SA51Utils.createVarWithVer(attr.getName());
          if (p == null){
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
                    "ATTRIBUTE_INSTANCE", "NAME", attr.getName()), getLocator()));
            continue;
          }
          DBFolder attrVers = SA51Utils.goToChild(_daoFolder.getRootID("ATTRIBUTES"), "Default", p.getName(), p.getVersion());
          if (attrVers != null && attrVers.getObject() != null) {
            DBAttrib dbAttr = (DBAttrib) getCeciFactory().createObjectDAO().getWrap(attrVers.getObject());
            // A definition folder whose object cannot be read is only warned about, and the
            // attribute is dropped.
            if (dbAttr == null) {
              warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_READ",
                      attrVers.getRefPath(), ftEquation.getEvent().getLabel()), getLocator()));
              continue;
            }
            String attrValue = SA51Utils.checkValue(attr.getValue(), dbAttr.getType());
            DBAttrib.Value v = dbAttr.createInstance(attrValue);
            // A value the attribute type rejects is reported as "'path' = raw value" and left out
            // of the list.
            if (v == null){
              String definition = new StringBuilder(128).append("'").append(attrVers.getRefPath())
                      .append("' = ").append(attr.getValue()).toString();
              warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_VALUE",
                     definition, ftEquation.getEvent().getLabel()), getLocator()));
              continue;
            }
            values.add(v);
          } else {
            getLinker().addNewLinkToDo(new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.ATTRIBUTE, p.getName() + p.getVersion(), ftEquation.getEvent(), attr.getValue()));
          }
        }
        ftEquation.getEvent().setAttributes(values);
        // The in-flight test takes precedence, and the inspected flag is applied only when no
        // in-flight test was read.
        if (_inFlightTested != null)
          ftEquation.getEvent().setInflightTested(_inFlightTested);
        else if (_isInspected != null)
          ftEquation.getEvent().setInspected(_isInspected);

        addDefaultLog(ftEquation);
        
        // The folder gets its object before serialization, and both the model and the log bytes
        // are added before putWrap stores the object with its equation.
        DBObject obj = new DBObject(_dsfVersionFolder.getID()).setFolder(_dsfVersionFolder);
        _dsfVersionFolder.setObject(obj);
        DBObjModel dbObjModel = ftEquation.writeDBObjModel(false);
        obj.addModel(new DBObjModelBytes(dbObjModel));
        DBObjModel dbObjLogs = ftEquation.writeDBObjLogs(false);
        obj.addModel(new DBObjModelBytes(dbObjLogs));
        getCeciFactory().createObjectDAO().putWrap(obj, ftEquation);
      }
      return true;
    }
    return false;
  }


  /**
   * @return the dsfs not linked
   */
  public List<SA51Handler.IdentifiantObject> getDSFNotLinked()
  {
    return _DSFNotLinked;
  }

  /**
   * Checks if the String parameter contains version information.
   * 
   * @param s
   *        path to check
   * @return true if object has a version
   */
  public static boolean isVersion(String s)
  {
    // matches() requires the whole string to fit, so "2.1" is true while "2" and "v2.1" are false.
    String regex = "[0-9]+\\.[0-9]+";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(s);
    return m.matches();
  }

  /**
   * Convert a path DSF to a normal path.
   * 
   * @param dsfPath path in DSF form
   * @return normal path, or null if the syntax is wrong
   */
  public static String convertPathDSFToNormalPath(String dsfPath)
  {
    StringBuilder sb = new StringBuilder();
    String[] splitPaths = dsfPath.split("/");
    // At least three segments are needed: two names, then "name (version.release)".
    if (splitPaths.length < 3) {
      return null;
    }
    if (DBFactory.verifyName(splitPaths[0]) == 0 && DBFactory.verifyName(splitPaths[1]) == 0) {
      if (!splitPaths[2].contains(" ")) {
        return null;
      }
      String[] nameWithVers = splitPaths[2].split(" ");
      if (nameWithVers.length < 2) {
        return null;
      }
      if (DBFactory.verifyName(nameWithVers[0]) == 0 && nameWithVers[1].matches("\\(\\d+\\.\\d+\\)")) {
        // For "SYS/SUB/TREE (2.1)", the text up to the first space gives "SYS/SUB/TREE", and the
        // text inside the parentheses gives "2.1", producing "/SYS/SUB/TREE/2.1".
        sb.append('/').append(dsfPath.substring(0, dsfPath.indexOf(' '))).append('/')
            .append(dsfPath.substring(dsfPath.indexOf('(') + 1, dsfPath.indexOf(')')));
      } else
        return null;
    } else {
      return null;
    }
    return sb.toString();
  }
}
