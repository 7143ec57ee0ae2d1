/*
 * Imports one DSF from an Arbor 5.1 file into the folder database while the SAX parse runs. A DSF
 * start tag records the creation date, and IDENTIFICATION finds or creates the DSF folder and its
 * "version.release" folder under the system folder. Each EVENT element is handed to an
 * SA51EventHandler, whose data is copied here when it ends. DSF_ITEM links are queued with the
 * linker. At the DSF end tag a DSFEquation is built on the version folder, with its subtree
 * folders, BTP law model, attributes and inspection parameters, and is stored, so IDENTIFICATION
 * must come before that end tag.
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

/**
 * SAX Handler for XML Arbor 5.1 file
 * DSF part handler
 */

public class SA51DSFHandler extends AbstractSA51Handler implements SA51Constant {
    /**
     * Non-null only while an EVENT element is open; every start and end tag is routed to it until
     * it reports the end of its EVENT.
     */
    private SA51EventHandler _currentEvent;
    private FTConfig _currentConf;
    private DAOFolder _daoFolder;
    private Date _creationDate;
    /**
     * Each DSF_ITEM with VALUE 1 and an accepted path, also handed to the linker as a pending
     * link.
     */
    private List<SA51Handler.IdentifiantObject> _DSFNotLinked = new ArrayList<SA51Handler.IdentifiantObject>();
    /**
     * These event fields are copied when the EVENT ends and are only read at the DSF end tag.
     */
    private List<SA51EventHandler.Attribute> _listAttributes;
    private Param _isInspected;
    private Param _inFlightTested;

    /**
     * Parent of the DSF folder; the DSF folder holds one child per version, named
     * "version.release", and that child receives the stored equation object.
     */
    private DBFolder _systemFolder;
    private DBFolder _dsfFolder;
    private DBFolder _dsfVersionFolder;

    /**
     * Subtree link, DSF flag and BTP reference from the last event, read at the DSF end tag.
     */
    private String _linkSubtree;
    private boolean _isDSF;
    private String _btpRef;

    private String _comment;

    /**
     * SAX Handler for XML DSF file
     *
     * @param systemFolder DBFolder object
     * @param handler      SA51Handler object
     */
    public SA51DSFHandler(DBFolder systemFolder, SA51Handler handler) {
        super(handler);
        // Made once and reused to reach the LAW_MODELS and ATTRIBUTES roots at the DSF end tag.
        _daoFolder = getCeciFactory().createFolderDAO();
        _systemFolder = systemFolder;
    }

    @Override
    public void startAction(String action, Map<String, String> parameters, boolean change) throws SAXException {
        // While an event is open, it receives every start tag, including nested ones, with the
        // caller's change flag unchanged.
        if (_currentEvent != null) {
            _currentEvent.startAction(action, parameters, change);

        } else if ("IDENTIFICATION".equals(action)) {
            String nameTree = getAttribute(parameters, "NAME");
            String dateCreation = getAttribute(parameters, "CREATION_DATE");
            String dateUpdate = getAttribute(parameters, "UPDATE_DATE");
            String version = getAttribute(parameters, "VERSION");
            String release = getAttribute(parameters, "RELEASE");

            // An existing child with the tree name is reused, but its flags and dates are still
            // overwritten just below.
            _dsfFolder = _systemFolder.findChild(nameTree);
            if (_dsfFolder == null) {
                _dsfFolder = createNewFolder(nameTree, DBFolder.createFlagsModel(DBFolder.Family.PROJECT,
                            (short) 3, (short) 0), true, _systemFolder);
            }
            _dsfFolder.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 3, (short) 0));
            // _creationDate comes from the DSF start tag, so it is set only if that tag was seen
            // before IDENTIFICATION.
            _dsfFolder.setDateCreate(_creationDate);
            _dsfFolder.setDateModify(getLastUpdateDate());

            // Version folder name joins two attributes, e.g. VERSION "2" and RELEASE "1" give
            // "2.1".
            _dsfVersionFolder = _dsfFolder.findChild(version + '.' + release);
            if (_dsfVersionFolder == null) {
                _dsfVersionFolder = createNewFolder(version + '.' + release,
                                                    DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 3, (short) 0),
                                                    false, _dsfFolder);
            }

            _dsfVersionFolder.setDateCreate(SA51Utils.convertDate(dateCreation));
            _dsfVersionFolder.setDateModify(SA51Utils.convertDate(dateUpdate));
            _dsfVersionFolder.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 3, (short) 0));

            // Registers the version folder with the linker under the bare tree name as a CCF
            // object.
            getLinker().addNewObject(nameTree, SA51Handler.TypeObject.CCF, _dsfVersionFolder);

        } else if ("EVENT".equals(action)) {
            // The same EVENT tag is replayed into the new handler so it reads the event's own
            // attributes (comment, state, BTP reference, inspection values).
            _currentEvent = new SA51EventHandler(getAttribute(parameters, "NAME"),
                                                 getHandler());
            _currentEvent.startAction(action, parameters, true);

        } else if ("DSF".equals(action)) {
            _creationDate = SA51Utils.convertDate(getAttribute(parameters, "CREATION_DATE"));

        } else if ("CONFIG_DSF".equals(action)) {
            // Holds the configuration that the following DSF_ITEM links are attached to.
            _currentConf = new FTConfig();
            _currentConf.setName(getAttribute(parameters, "NAME"));

        } else if ("DSF_ITEM".equals(action)) {
            String attrName = getAttribute(parameters, "NAME");
            // A missing VALUE counts as 0; items with 0 are skipped, and values other than 0 and 1
            // are ignored as well.
            int attrValue = getNumericalAttribute(parameters, "VALUE", 0).intValue();
            if (attrValue == 0) {
                return;
            } else if (attrValue == 1) {
                String idDSF;
                // Slash paths are rewritten, e.g. "P/S/Tree (1.2)" becomes "/P/S/Tree/1.2"; names
                // without a slash are used as they are.
                if (attrName.contains("/")) {
                    idDSF = convertPathDSFToNormalPath(attrName);
                } else {
                    idDSF = attrName;
                }

                // A null id means the path was rejected; it is logged as severe with the parser's
                // line and column, and parsing continues.
                if (idDSF != null) {
                    SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.DSF,
                                                                                            idDSF, _currentConf);
                    _DSFNotLinked.add(idObj);
                    getLinker().addNewLinkToDo(idObj);
                } else {
                    SA51Utils._LOG.log(Level.SEVERE, ResMsgSA51.msgFormat("MSG_ERR_SYNTAX_LINK", attrName,
                                                                 Integer.valueOf(getHandler().getLocator().getLineNumber()),
                                                                 Integer.valueOf(getHandler().getLocator().getColumnNumber()),
                                                                 action));
                }
            }
        }
    }

    @Override
    public boolean endAction(String action, Map<String, String> parameters, String text) throws SAXException {
        // End tags also go to the open event first; once it reports its EVENT end, the fields
        // needed at the DSF end are copied and the event is dropped.
        if (_currentEvent != null) {
            if (_currentEvent.endAction(action, parameters, text)) {
            // The label is passed through getValidDesc again before it becomes the folder
            // description.
            _comment = getValidDesc(_currentEvent.getLabel());
            _linkSubtree = _currentEvent.getSubtreeLink();
            _isDSF = _currentEvent.isDSF();
            _btpRef = _currentEvent.getBTPRef();
            _listAttributes = _currentEvent.getAttrs();
            _isInspected = _currentEvent.getInspected();
            _inFlightTested = _currentEvent.getInFlightTest();

            _currentEvent = null;
            }

        } else if ("CONFIG_DSF".equals(action)) {
            // The end of a configuration block is reported to the caller with true, as the DSF end
            // is.
            return true;

        } else if ("DSF".equals(action)) {
            // The equation is built only when the version folder has no object yet; an existing
            // object is left untouched, but true is still returned.
            DBObject object = _dsfVersionFolder.getObject();
            if (object == null) {
                DSFEquation ftEquation = new DSFEquation(_dsfVersionFolder);
                // A subtree link is resolved by walking, and creating where needed, a folder chain
                // under the PROJECTS root.
                if (_linkSubtree != null && !_linkSubtree.isEmpty()) {
                    DBFolder parentFolder = getCeciFactory().createFolderDAO().getRootID("PROJECTS");

                    // Levels are chosen by comparing each name with positions 0 to 3. A name equal
                    // to an earlier level's name takes that level's flags, and levels past the
                    // fourth get no flags.
                    String[] strFolders = createFoldersSubtree(_linkSubtree);

                    for (String s: strFolders) {
                        // Existing folders are reused with their flags unchanged; only missing
                        // ones are created and linked under the current parent.
                        DBFolder tmp = parentFolder.findChild(s);

                        if (tmp == null) {
                            tmp = new DBFolder(incrementCounter());

                            // the first level is the project: it gets its own project object
                            if (strFolders[0].equals(s)) {
                                tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT,
                                                                        (short) 8, (short) 0));
                                DBProject project = new DBProject(tmp);
                                DBObject objectProject = new DBObject(tmp.getID());
                                objectProject.setFolder(tmp);
                                tmp.setObject(objectProject);
                                DBObjModel dbObjModel = project.writeDBObjModel(false);
                                objectProject.addModel(new DBObjModelBytes(dbObjModel));
                                getCeciFactory().createObjectDAO().putWrap(objectProject, project);
                            } else if (strFolders[1].equals(s)) {
                                tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT,
                                                                        (short) 0, (short) 0));
                            } else if (strFolders[2].equals(s)) {
                                // The model and version levels use 3 when the event marked the
                                // subtree as a DSF and 2 otherwise, matching the 3 used for this
                                // DSF's own folders.
                                tmp.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT,
                                                                       (_isDSF) ? (short) 3 : (short) 2,
                                                                       (short) 0));
                            } else if (strFolders[3].equals(s)) {
                                tmp.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT,
                                                                         (_isDSF) ? (short) 3 : (short) 2,
                                                                         (short) 0));
                            }

                            tmp.setName(s);
                            SA51Utils.linkDBFolder(parentFolder, tmp);
                        }
                        // Missing dates are filled with the last update date, for reused and new
                        // folders alike.
                        if (tmp.getDateCreate() == null) {
                            tmp.setDateCreate(getLastUpdateDate());
                        }
                        if (tmp.getDateModify() == null) {
                            tmp.setDateModify(getLastUpdateDate());
                        }
                        parentFolder = tmp;
                    }
                    // The last folder of the chain is the version; its stored equation is
                    // unwrapped, or a fresh FTEquation on that folder stands in when none is
                    // found.
                    DBObject obj = parentFolder.getObject();
                    FTEquationAbstract tfEqua = (FTEquationAbstract) getCeciFactory().createObjectDAO().getWrap(obj);

                    if (tfEqua == null) {
                        tfEqua = new FTEquation(parentFolder);
                    }

                    ftEquation.setSubTree(tfEqua);
                    // The DSF is registered under its full path from PROJECTS, and the subtree
                    // request carries the equation and DSF folder name for the linker's
                    // addSubtreeDSF.
                    getLinker().addNewObject(SA51Utils.getFullPath(_dsfVersionFolder, "PROJECTS"),
                                             SA51Handler.TypeObject.DSF, _dsfVersionFolder);
                    SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(null, _linkSubtree,
                                                                                            parentFolder);
                    idObj.setIsDSF(_isDSF);
                    idObj.setTree(ftEquation);
                    idObj.setEventName(_dsfFolder.getName());
                    getLinker().addSubtreeDSF(idObj);
                }

                // If the BTP law model folder already exists, the law is set now and the
                // description is set too. If it does not, a BTP link is queued on the event and
                // the description is not set here.
                if (_btpRef != null && !_btpRef.isEmpty()) {
                    DBFolder foldBTP = getFolderBTP(_daoFolder.getRootID("LAW_MODELS"), _btpRef);
                    if (foldBTP == null) {
                        SA51Handler.IdentifiantObject idObj = new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.BTP,
                                                                                                _btpRef,
                                                                                                ftEquation.getEvent());
                        idObj.setTree(ftEquation);
                        getLinker().addNewLinkToDo(idObj);
                    } else {
                        DBObject obj = foldBTP.getObject();
                        DBModelLaw dbLaw = (DBModelLaw) getCeciFactory().createObjectDAO().getWrap(obj);
                        ftEquation.getEvent().setModelLaw(dbLaw);

                        ftEquation.getDBFolder().setDescription(_comment);
                    }
                }

                // Each attribute name is split into name and version. A bad name gives an error
                // and is skipped. If ATTRIBUTES/Default/name/version is missing, a link keyed by
                // name plus version is queued with the raw value.
                List<DBAttrib.Value> values = new ArrayList<DBAttrib.Value>();
                for (SA51EventHandler.Attribute attr: _listAttributes) {
                    SA51Utils.Pair p = SA51Utils.createVarWithVer(attr.getName());
                    if (p == null) {
                        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", "ATTRIBUTE_INSTANCE",
                                                                         "NAME",
                                                                         attr.getName()),
                                                    getLocator()));
                        continue;
                    }

                    DBFolder attrVers = SA51Utils.goToChild(_daoFolder.getRootID("ATTRIBUTES"), "Default", p.getName(),
                                                            p.getVersion());
                    if (attrVers != null && attrVers.getObject() != null) {
                        DBAttrib dbAttr = (DBAttrib) getCeciFactory().createObjectDAO().getWrap(attrVers.getObject());
                        if (dbAttr == null) {
                            warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_READ",
                                                                              attrVers.getRefPath(),
                                                                              ftEquation.getEvent().getLabel()),
                                                          getLocator()));
                            continue;
                        }
                        // The raw value is adjusted to the attribute's type before an instance is
                        // created; a null instance gives a warning and the attribute is skipped.
                        String attrValue = SA51Utils.checkValue(attr.getValue(), dbAttr.getType());
                        DBAttrib.Value v = dbAttr.createInstance(attrValue);
                        if (v == null) {
                            StringBuilder definition = new StringBuilder(128).append("'").append(attrVers.getRefPath())
                                                                         .append("' = ").append(attr.getValue());
                            warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_VALUE",
                                                                              definition.toString(),
                                                                              ftEquation.getEvent().getLabel()),
                                                          getLocator()));
                            continue;
                        }
                        values.add(v);
                    } else {
                        getLinker().addNewLinkToDo(new SA51Handler.IdentifiantObject(SA51Handler.TypeObject.ATTRIBUTE,
                                                                                     p.getName() + p.getVersion(),
                                                                                     ftEquation.getEvent(),
                                                                                     attr.getValue()));
                    }
                }
                // SA51EventHandler fills at most one of these two parameters, inspected when
                // ISINSPECTED is present and in-flight tested otherwise.
                ftEquation.getEvent().setAttributes(values);
                if (_inFlightTested != null) {
                    ftEquation.getEvent().setInflightTested(_inFlightTested);
                } else if (_isInspected != null) {
                    ftEquation.getEvent().setInspected(_isInspected);
                }
                // The default log entry is added before the logs model is written below, so it is
                // stored with the object.
                addDefaultLog(ftEquation);

                // The new object gets two models, the equation model followed by its logs, and is
                // then stored together with the wrapped equation.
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
     * Return a list of DSF link but not linked
     *
     * @return list of DSF link but not linked
     */
    public List<SA51Handler.IdentifiantObject> getDSFNotLinked() {
        // Returns the live list, so the caller sees and can change the handler's own entries.
        return _DSFNotLinked;
    }

    /**
     * Verify if string corresponds to a version format
     *
     * @param string String to verify
     *
     * @return <code>true</code> if string correpond to a version format
     */
    public static boolean isVersion(String string) {
        // Whole string must be two digit groups joined by a dot: "1.2" matches, "1.2.3" and "v1.2"
        // do not; the pattern is compiled on every call.
        String regex = "[0-9]+\\.[0-9]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    /**
     * Conversion of DSF path in normal dsf path
     *
     * @param dsfPath DSF path to convert
     *
     * @return dsf path, or <code>null</code> if the path has a wrong syntax
     */
    public static String convertPathDSFToNormalPath(String dsfPath) {
        // Needs at least three segments: two names accepted by DBFactory.verifyName, then "name
        // (x.y)". The first space and the parentheses are found across the whole path, not only
        // within the third segment.
        StringBuilder sb = new StringBuilder();
        String[] splitPaths = dsfPath.split("/");
        if (splitPaths.length >= 3 && DBFactory.verifyName((splitPaths[0])) == 0) {
            if (DBFactory.verifyName(splitPaths[1]) == 0) {
                if (splitPaths[2].contains(" ")) {
                    String[] nameWithVers = splitPaths[2].split(" ");
                    if (nameWithVers.length >= 2 && DBFactory.verifyName(nameWithVers[0]) == 0) {
                        if (nameWithVers[1].matches("\\(\\d+\\.\\d+\\)")) {
                            sb.append('/')
                              .append(dsfPath.substring(0, dsfPath.indexOf(' ')))
                              .append('/')
                              .append(dsfPath.substring(dsfPath.indexOf('(') + 1, dsfPath.indexOf(')')));
                            return sb.toString();
                        }
                    }
                }
            }
        }
        // Any failed check ends here with null, which startAction logs as a syntax error.
        return null;
    }
}
