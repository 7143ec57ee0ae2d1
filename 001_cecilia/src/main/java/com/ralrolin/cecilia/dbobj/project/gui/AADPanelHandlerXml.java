/*
 * Reads average-risk matrices from SAX events and builds one AverageAttributeDriver per attribute.
 * It accepts two layouts: a cec.params.averages root whose cec.params.average.compute blocks hold
 * cec.params.average.compute.item elements, and an ATTRIBUTE_DRIVE_OPTIONS root whose
 * ATTRIBUTE_DRIVE_SELECT blocks hold ATTRIBUTE_DRIVE_DEFINE elements. startAction resolves each
 * block's attribute and opens a criterion list. An older-layout item is read straight from its
 * attributes by readAAC, while a newer-layout item goes to an inner AACHandlerXML that parses its
 * parameter, and endAction then builds the criterion. Closing a block stores its driver, and
 * getAAD returns the collected drivers; the current attribute, criterion list and child handler
 * are shared state, so events must arrive in document order.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.project.io.DBProjectXmlConstants;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Classe permettent la gestion de la lecture des matrice des risques moyens en xml.
 *
 */
public class AADPanelHandlerXml extends SAXWrapHandler implements DBProjectXmlConstants {

	/**
	 * Named after the package, so it is the same logger as any class that asks for one by this
	 * package name.
	 */
	private static Logger _LOG = Logger.getLogger(AADPanelHandlerXml.class.getPackage().getName());

    /** Gestion des logs.*/
    private static DBLogs.DBLogsManager _LOG_MANAGER = new DBLogs.DBLogsManager() {
        @Override
        public void addLog(DBLogs.DBLevel dbLvl, String msg, boolean bPrivate) {
            // Routes handler messages to the Java logger at the matching level; the private flag
            // is not used here.
            _LOG.log(dbLvl.getJavaLevel(), msg);
        }

        @Override
        public void addLog(DBLogs.Log log) {
            _LOG.log(log.getLevel().getJavaLevel(), log.getMessage());
        }

        @Override
        public boolean withLogs(DBLogs.DBLevel limit) {
            // Reports that no log level is wanted, whatever the limit.
            return false;
        }
    };

    /** Factory de la cecilia. */
	CECFactory _cecFactory;
	/** Liste des drivers lus, par attribut. */
	Map<DBAttrib, AverageAttributeDriver> _avgAttributeDrivers;
	/** Cas de l'ancien format XML (ATTRIBUTE_DRIVE_OPTIONS).*/
	boolean _bOldFormat  = false;
	/** Lecture d'une matrice des risques moyens en cours. */
    boolean _bReadAverage;
    /** Attribut en cours de lecture. */
    DBAttrib       _currentAttribute;
    /** AAC en cours de lecture. */
    List<AverageAttributeCriterion> _currentCriteriums;
	/** Handler des paramètres. */
	AACHandlerXML _childAAC;

	/**
	 * Accesseur.
	 * @return les matrices des risques moyens.
	 */
	public Collection<AverageAttributeDriver> getAAD() {
		// Values come in the order their attributes were first stored, and the collection is empty
		// when no block resolved an attribute.
		return _avgAttributeDrivers.values();
	}

    /** Constructeur.
     * @param cecFactory factory de la cecilia
     * @param locator locator de l'application
     */
    public AADPanelHandlerXml(CECFactory cecFactory, Locator locator) {
        super(_LOG_MANAGER, locator);

        _cecFactory = cecFactory;
        _bReadAverage = false;
        _currentAttribute = null;
        _currentCriteriums = null;

        // A LinkedHashMap keeps drivers in first-insertion order; storing a second driver for the
        // same attribute replaces the first but keeps its place.
        _avgAttributeDrivers = new LinkedHashMap<DBAttrib, AverageAttributeDriver>();
    }

    /** @see SAXWrapHandler#startAction(String, Map, boolean) */
    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
        // The flag is true only for the document's root element, which must be
        // cec.params.averages; ATTRIBUTE_DRIVE_OPTIONS is also accepted and switches every later
        // element to the older layout, and any other root is reported as an error.
        if (startAction) { // start action
        	if (!"cec.params.averages".equals(key)) {
        		// On accepte la lecture sur le pointeur  si on ne respecte pas le schema
        		if ("ATTRIBUTE_DRIVE_OPTIONS".equals(key)) {
        			_bOldFormat = true;
        		}
        		else {
        			error(new SAXParseException(ResMsgCore.msgFormat(
                              "MSG_ERR_DBMOD_XML_START",
                              "cec.params.averages"
                            ), getLocator()));
        		}
        	}
        }
        else {
        	// Older layout: a SELECT element names its attribute by path, and each DEFINE adds one
        	// criterion from its CHOICE, OP and DATA attributes and an optional PARAMETER_PATH.
        	if (_bOldFormat) {
	            if ("ATTRIBUTE_DRIVE_SELECT".equals(key)) {
	                // Attribut principal
	            	String attrPath = attrs.get("ATTRIBUTE_PATH");
	                if (attrPath==null || attrPath.isEmpty()) {
	                    error(new SAXParseException(ResMsgCore.msgFormat(
	                                       "MSG_ERR_DBMOD_XML_ATTR_NO",
	                                        key, "ATTRIBUTE_PATH"), getLocator()));
	                 }

	                 // ****************
	             	 // Recherche de l'attribut
	             	 // ****************
		             DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(-1L, attrPath, "ATTRIBUTES");
		             if (dbFolder==null) {
		                warning(new SAXParseException(ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN",
		                                                                  attrPath), getLocator()));
		             } else {
		                 // récupereration du wrapper correspondant
		                 DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		                 if (dbWrap == null) {
		                     warning(new SAXParseException(ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ", attrPath), getLocator()));
		                 }
		                 else {
			                // C'est trouvé:  init de la structure des risques moyens
		                	_bReadAverage=true;
		                    // The cast assumes that a wrapper found under ATTRIBUTES is an
		                    // attribute.
		                    _currentAttribute = (DBAttrib)dbWrap;
		                    // A repeated attribute is only logged; when this block closes, its
		                    // driver replaces the earlier one in the map.
		                    if (_avgAttributeDrivers.get(_currentAttribute) != null) {
		                    	getLogManager().addLog(DBLogs.DBLevel.WARNING,
		                    			"Il y a déjà une matrice des risques moyens avec cet attribut: "+_currentAttribute.getRefPath());
		                    }

		                    // Init de la ligne de  driver.
		                    _currentCriteriums = new ArrayList<AverageAttributeCriterion>();
	                     }
	                 }
	            }
	            else if ("ATTRIBUTE_DRIVE_DEFINE".equals(key)) {
	            	// A DEFINE is only valid inside a SELECT whose attribute resolved.
	            	if (!_bReadAverage) {
	            	    errorElementUnknown(key);
	            	}

	            	// Stays null when PARAMETER_PATH is absent or the parameter cannot be found,
	            	// giving a criterion without a parameter.
	            	ParamRef paramRef = null;
	            	String paramPath = attrs.get("PARAMETER_PATH");
	            	if (paramPath!=null && !paramPath.isEmpty()) {
		                // ****************
		                // Recherche du paramètre
		                // ****************
			            DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(-1L,paramPath, "LAW_PARAMETERS");
			            if (dbFolder==null) {
			                warning(new SAXParseException(ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN",
			                                                                  paramPath), getLocator()));
			            } else {
			                // récupereration du wrapper correspondant
			                DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
			                if (dbWrap==null) {
			                    warning(new SAXParseException(ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ", paramPath), getLocator()));
			                }
			                else {
			                	DBParam parameter = (DBParam)dbWrap;
			                	// The reference keeps the parameter's type and folder rather than
			                	// the wrapper itself.
			                	paramRef = new ParamRef(parameter.getType(), parameter.getDBFolder());
			                }
			            }
	            	}

	            	// Lecture de l'AAC
	            	AverageAttributeCriterion aac = readAAC(key, attrs, _currentAttribute, "CHOICE", "OP", "DATA", paramRef);
	            	// The old layout spells these attribute names in upper case, whereas items
	            	// closed in endAction use choice, op and data.
	            	_currentCriteriums.add(aac);
	            }
	            else {
				    // On accepte la lecture si on ne respecte pas le schema
				    errorElementUnknown(key);
	            }
        	}
        	else {
        		// While an item's child handler exists, every start event, including nested
        		// parameter elements, goes to it.
        		if (_childAAC != null) {
        			_childAAC.startAction(key, attrs, startAction);
        		}
				else if ("cec.params.average.compute.item".equals(key)) {
	            	// An item outside a compute block is reported; an item inside a block whose
	            	// attribute did not resolve is skipped, with no child and no criterion.
	            	if (!_bReadAverage) {
	            	    errorElementUnknown(key);
	            	}
	            	else if (_currentAttribute != null) {
		                // ****************
				        // Controllers
				        // ****************
					    _childAAC = new AACHandlerXML(getLogManager(), getLocator(),
									  _cecFactory,
									  _cecFactory.getLawManager().getParameterManager());
		                // Passing true makes the child treat this as its own element, which its
		                // startAction ignores.
		                _childAAC.startAction(key, attrs, true);
	            	}
	            }
	            else if ("cec.params.average.compute".equals(key)) {
	                // Attribut principal
				    DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "ATTRIBUTES", false);
				    // The block counts as open even when the folder is missing, but with
				    // _currentAttribute reset to null its closing stores no driver.
				    _bReadAverage=true;
				    _currentAttribute = null;
			        if (dbFolder!=null) {
			        	// A folder of another family only warns, and since no criterion list is
			        	// created the block yields no driver.
			        	if (dbFolder.getFamily() != DBFolder.Family.ATTRIBUTE) {
		                    warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
	                                                                           "cec.params.average.compute", DBFolder.Family.ATTRIBUTE), getLocator()));

			        	}
			        	else {
			        		// récupereration du wrapper correspondant
			        		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
			        		if (dbWrap==null) {
			        			// A null wrapper leaves _currentCriteriums unset, so the closing
			        			// element stores no driver.
			        			return;
			        		}
			        		else if (dbWrap instanceof DBAttrib) {
			        			_currentAttribute = (DBAttrib)dbWrap;
			        		}
			        		else {
		                        // For a non-attribute wrapper _currentAttribute stays null, so the
		                        // list below is created but items are skipped and nothing is
		                        // stored when the block closes.
		                        warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
		                                                                               "cec.params.average.compute", DBFolder.Family.ATTRIBUTE), getLocator()));
			        		}

		                    // A null key finds nothing here, because the map only ever receives
		                    // resolved attributes.
		                    if (_avgAttributeDrivers.get(_currentAttribute) != null) {
		                    	getLogManager().addLog(DBLogs.DBLevel.WARNING,
	                                                   "Il y a déjà une matrice des risques moyens avec cet attribut: "+_currentAttribute.getRefPath());
		                    }

		                    // Init de la ligne de  driver.
		                    _currentCriteriums = new ArrayList<AverageAttributeCriterion>();
			        	}
			        }
				}
	            else {
				    // On accepte la lecture si on ne respecte pas le schema
				    errorElementUnknown(key);
	            }
        	}
        }
    }

    /** @see SAXWrapHandler#readID(String, String, Map) */
    @Override
    public long readID(String eltName, String attrName,
                       Map<String, String> attrs) throws SAXException {
        // identifiant de la référence
        String refID = attrs.get(attrName);
        // An absent or empty reference means no ID and returns -1 without calling the parent
        // reader.
        if (refID == null || refID.isEmpty()) {
            return -1;
        }
        // The text is trimmed first, so " -1 " also yields -1; any other value is left to the
        // parent to parse.
        if (refID.trim().equals("-1")) {
        	return -1;
        }
		return super.readID(eltName, attrName, attrs);
    }

    /** @see SAXWrapHandler#endAction(String, Map, String) */
    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt)
            throws SAXException {
        boolean result;
    	// While a child handler exists, end events go to it first, and this handler reports itself
    	// not finished.
    	if (_childAAC != null) {
	        result = _childAAC.endAction(key, attrs, txt);
	        if (result) {
	        	// The criterion is built from the item's closing attributes, in lower case, and
	        	// from the parameter the child captured, which is null when none was created.
	        	AverageAttributeCriterion aac = readAAC(key, attrs, _currentAttribute,  "choice", "op", "data", _childAAC._param);
            	_currentCriteriums.add(aac);
	            // Clearing the child sends later start events back to this handler's own dispatch.
	            _childAAC = null;
	        }
	        return false;
    	}
    	else if ("cec.params.average.compute".equals(key) || "ATTRIBUTE_DRIVE_SELECT".equals(key)) {
	        // Closing an attribute block stores its driver when its attribute was resolved, replacing
	        // any earlier driver for the same attribute, then clears the current state for the next block.
	        _bReadAverage = false;
	        // Creation du modéle général et associé les stuff
	        if (_currentAttribute != null && _currentCriteriums != null) {
		    _avgAttributeDrivers.put(_currentAttribute,
		    		                 new AverageAttributeDriver(_currentAttribute, _currentCriteriums));
	        }
		    _currentAttribute   = null;
		    _currentCriteriums = null;
    	}

    	// Only the end of cec.project reports completion; closing the averages root itself returns
    	// false.
    	result = "cec.project".equals(key);
    	return result;
    }

    /**
     * Builds one criterion from three attributes whose names the caller passes, so both layouts
     * share it. Choice and operator are upper-cased and matched to their enums, e.g. "def" to DEF,
     * and a missing or unmatched value is reported. Data is kept as text. The attribute, operator
     * and data form an AttrCriterion, and a DEF choice drops the given parameter before the two
     * are combined.
     */
    private AverageAttributeCriterion readAAC(String key, Map<String, String> attrs,
            								  DBAttrib dbAttrib,
            								  String attrChoice, String attrOp, String attrData,
            								  Param param) throws SAXException {

        AverageAttributeCriterion.ProbabilityChoice choice  = null;
		String attr = attrs.get(attrChoice);
        if (attr==null || attr.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat(
                    				        "MSG_ERR_DBMOD_XML_ATTR_NO",
                    				        key, attrChoice), getLocator()));
        }
        choice = valueOfEnum(AverageAttributeCriterion.ProbabilityChoice.class, attr.toUpperCase());
        if (choice == null) {
            error(new SAXParseException(ResMsgCore.msgFormat(
                    				        "MSG_ERR_DBMOD_XML_ATTR_FORMAT",
                    				        key, attrChoice, attr), getLocator()));
        }

		AttrCriterion criterion = null;
        AttrCriterion.Operator op  = null;
  		String attr1 = attrs.get(attrOp);
        if (attr1==null || attr1.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat(
                    				        "MSG_ERR_DBMOD_XML_ATTR_NO",
                    				        key, attrOp), getLocator()));
        }
        // Conversion
        op = valueOfEnum(AttrCriterion.Operator.class, attr1.toUpperCase());
        if (op == null) {
            error(new SAXParseException(ResMsgCore.msgFormat(
                    				        "MSG_ERR_DBMOD_XML_ATTR_FORMAT",
                    				        key, attrOp, attr1), getLocator()));
        }

        String data = null;
        data = attrs.get(attrData);
        if (data==null || data.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat(
                    				        "MSG_ERR_DBMOD_XML_ATTR_NO",
                    				        key, attrData), getLocator()));
        }

        // création du critérium d'attribut
		criterion = new AttrCriterion(dbAttrib, op, data);
		// création du critérium avec probabilité
		if (choice == AverageAttributeCriterion.ProbabilityChoice.DEF) param = null;

		return new AverageAttributeCriterion(criterion, choice, param);
    }

    /**
     * Parses the parameter inside one item by reusing ParamHandlerXml, with DELAY as the implicit
     * type; the created parameter is kept in _param for the outer handler to read once the item
     * closes.
     */
    class AACHandlerXML extends ParamHandlerXml implements DBProjectXmlConstants {
        /**
         * Null until the parent parser calls manageCreateParam.
         */
        Param _param;

    	protected AACHandlerXML(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory,
				  LawManager lawManager) {
    		super(logMng, locator, cecFactory, lawManager);
    	}

	    /** @see SAXWrapHandler#startAction(String, Map, boolean) */
	    @Override
	    public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
	        // The item's own start carries nothing for this handler; only nested elements reach
	        // the parameter parsing.
	        if (startAction) { // start action
	        	// true:  Si c'est l'élément courant, c'est bon
	        }
	        else {
	        	// On appel le parent pour traiter le type implicite
	        	super.startAction(key, attrs, startAction);
	        }
	    }

		/** @see SAXWrapHandler#endAction(String, Map, String) */
	    @Override
	    public boolean endAction(String key, Map<String, String> attrs, String txt)
	            throws SAXException {
	    	boolean result;
	    	// A nested handler opened by the parent parser receives end events until it signals
	    	// its own end, then is handed back through manageChildEndAction.
	    	if (_childHandler != null) {
		        result = _childHandler.endAction(key, attrs, txt);
		        if (result) {
		        	manageChildEndAction(key);
		            _childHandler = null;
		        }
		        return false;
	    	}
	    	else {
	    		// Returning true at the item's close tells the outer handler to build the
	    		// criterion and drop this child.
	    		result = "cec.params.average.compute.item".equals(key);
	    		return result;
	    	}
	    }

		@Override
		protected TypeParam getCurrentType() {
			return TypeParam.DELAY;
		}

	    @Override
		protected void manageCreateParam(Param param) {
	    	// Each created parameter overwrites the previous one, so the last one wins.
	    	_param = param;
		}

	    @Override
		protected Param createDefaultParam() {
	    	// No default parameter is supplied, so _param stays null unless one is read.
	    	return null;
		}

	    @Override
		protected String getOwnerObject() {
	    	// The outer handler creates this child only after resolving the attribute, and it does
	    	// not reset the attribute while the child is receiving events.
	    	return AADPanelHandlerXml.this._currentAttribute.getRefPath();
		}
    }
}
