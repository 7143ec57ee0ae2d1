/*
 * SAX handler that rebuilds a fault tree from XML: variables, their gate equations, named
 * configurations, computation parameters, a criticity level and model-origin text fields. A State
 * value tracks the open section; while a link or leaf variable or a configuration is read, every
 * event goes to a child handler until it reports its element closed, and the result is attached to
 * the current variable or stored by name. Equations find their children by id, so variables must
 * be declared before the ft.equations that use them.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.config.io.FTConfigHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.io.FTEventHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.obj.io.FTLinkHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class FTEquationHandlerXml extends SAXWrapHandler implements FTXmlConstant {
	private static Logger _LOG = Logger.getLogger(FTEquationHandlerXml.class.getPackage().getName());
	protected CECFactory _daoFactory;

	public FTEquationHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory daoFactory) {
		super(logMng, locator);
		_daoFactory = daoFactory;
	}

	/**
	 * VAR is a variable that is neither link nor leaf, awaiting its label element.
	 */
	private enum State {ROOT, VARS, VAR, EQUS, CFGS, PARAMS, CRITICITY};
	State _state = State.ROOT;
	/**
	 * Insertion-ordered, so getVariables returns variables in document order; new ids and names
	 * are checked against both maps.
	 */
	Map<Long, FTVariable> _idVariables = new LinkedHashMap<>();
	Map<String, FTVariable> _nameVariables = new LinkedHashMap<>();
	/**
	 * Configurations keyed by name.
	 */
	Map<String, FTConfig> _configs = new LinkedHashMap<>();
	/**
	 * Parameters from ft.cpt.param, type to value; a repeated type overwrites the earlier value.
	 */
	Map<String, String> _parameters = new LinkedHashMap<>();
	/**
	 * At most one of these three child handlers is set at a time, since each is created only when
	 * all are null.
	 */
	protected FTEventHandlerXml _eventHandler = null;
	protected FTLinkHandlerXml _linkHandler = null;
	protected FTConfigHandlerXml _configHandler = null;
	/**
	 * Variable most recently declared by ft.var; link, event and label results are attached to it.
	 */
	protected FTVariable _lastVariable = null;
	protected String _criticity = null;
	/**
	 * Null until an ft.mbsafields element is read.
	 */
	protected String _mbsaInitialConf = null;
	protected String _mbsaUserGeneration = null;
	protected String _mbsaLastModifiedDateModel =null;
	protected String _mbsaModelPath = null;
	protected String _mbsaTarget = null;

	public Collection<FTVariable> getVariables() { return _idVariables.values(); }
	public Collection<FTConfig> getConfigs() { return _configs.values(); }
	public Map<String, String> getParameters() { return _parameters; }
	public String getCriticityLevel() { return _criticity; }
	public String getMBSAInitialConf() { return _mbsaInitialConf; };
	public String getMBSAUserGeneration() { return _mbsaUserGeneration; };
	public String getMBSALastModifiedDateModel() { return _mbsaLastModifiedDateModel;};
	public String getMBSAModelPath(){ return _mbsaModelPath;};
	public String getMBSATarget() { return _mbsaTarget;};

	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
		// While a child handler is active, nested elements belong to its variable or
		// configuration, not to this handler's sections.
		if(_eventHandler!=null) {
			_eventHandler.startAction(key, attrs, startAction);
			return;
		}
		if(_linkHandler!=null) {
			_linkHandler.startAction(key, attrs, startAction);
			return;
		}
		if(_configHandler!=null) {
			_configHandler.startAction(key, attrs, startAction);
			return;
		}

		// The flag marks this handler's own opening element, which must be cec.faulttree; the
		// state then starts at ROOT.
		if(startAction==true) {
			if(!"cec.faulttree".equals(key))
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", "cec.faulttree"), getLocator()));
			_state = State.ROOT;
			return;
		}
		// Section elements switch state; ft.criticity and ft.mbsafields carry their data in
		// attributes and leave the state at ROOT.
		if(_state==State.ROOT) {
			if("ft.variables".equals(key))
				_state = State.VARS;
			else if("ft.equations".equals(key))
				_state = State.EQUS;
			else if("ft.configs".equals(key))
				_state = State.CFGS;
			else if("ft.compute".equals(key))
				_state = State.PARAMS;
			else if("ft.criticity".equals(key))
				_criticity = readAttr(key, "value", attrs);
			else if("ft.mbsafields".equals(key)) {
				_mbsaInitialConf = readAttrNullable(key,"mbsaInitialConf",attrs,"");
				_mbsaUserGeneration = readAttrNullable(key,"mbsaUserGeneration",attrs,"");
				_mbsaLastModifiedDateModel = readAttrNullable(key,"mbsaLastModif",attrs,"");
				_mbsaModelPath = readAttrNullable(key,"mbsaModelPath",attrs,"");
				_mbsaTarget = readAttrNullable(key,"mbsaTarget",attrs,"");
			}
			else
				errorElementUnknown(key);
		}
		else if(_state==State.VARS) {
			if("ft.var".equals(key))
				readVar(key, attrs);
			else
				errorElementUnknown(key);
		}
		else if(_state==State.EQUS) {
			if("ft.equ".equals(key))
				readEqu(key, attrs);
			else
				errorElementUnknown(key);
		}
		else if(_state==State.VAR) {
			// A label carries text, so it is only accepted here and read in endAction.
			if("label".equals(key))
				;
			else
				errorElementUnknown(key);
		}
		else if(_state==State.CFGS) {
			if("ft.cfg".equals(key)) {
				// A new handler per ft.cfg is started with this same element, so it sees its own
				// opening tag; endAction collects the result and clears the field.
				_configHandler = new FTConfigHandlerXml(getLogManager(), getLocator(), _daoFactory);
				_configHandler.startAction(key, attrs, true);
			}
			else
				errorElementUnknown(key);
		}
		else if(_state==State.PARAMS) {
			if("ft.cpt.param".equals(key)) {
				String type = readAttr(key, "type", attrs);
				String value = readAttr(key, "value", attrs);
				_parameters.put(type, value);
			}
			else
				errorElementUnknown(key);
		}
		else
			errorElementUnknown(key);
	}

	/**
	 * Returns true only when cec.faulttree closes, the same completion signal this class reads
	 * from its child handlers.
	 */
	@Override
	public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
		// Appels des lecteurs de variables
		if(_eventHandler!=null) return endEvent(key, attrs, txt);
		if(_linkHandler!=null) {
			boolean result = _linkHandler.endAction(key, attrs, txt);
			if(result) {
				// The link handler is started on ft.var, so completion on any other key is logged
				// as internal; a converted subtree becomes a new FTLink on the variable, otherwise
				// a warning is raised and the variable gets a default FTEvent.
				if("ft.var".equals(key)) {
					FTEquationAbstract ftEquation = _linkHandler.getSubTree();
					if(ftEquation!=null) {
						FTLink ftLink = new FTLink().setSubTree(ftEquation.getCopy());
						if(_linkHandler.getGeneric()!=null) ftLink.setGeneric(_linkHandler.getGeneric());
						_lastVariable.setLink(ftLink);
					}
					else {
						warning(new SAXParseException(ResMsgArbor.msgFormat("FT_READ_ERR_LINK_CONVERT", _lastVariable.getName()), getLocator()));
						_lastVariable.setEvent(new FTEvent());
					}
					String label = _linkHandler.getLabel();
					if(label!=null) _lastVariable.setLabel(label);
				}
				else
					_LOG.warning("Erreur interne à la fermeture de l'élément '"+key+"'");

				// Clearing the handler hands routing back to this class's own state machine.
				_linkHandler = null;
			}
		}
		else if(_configHandler!=null) {
			boolean result = _configHandler.endAction(key, attrs, txt);
			if(result) {
				FTConfig config = _configHandler.getConfig();
				String name = config.getName();
				// A duplicate name is reported through error; if that returns, the later
				// configuration replaces the earlier.
				if(_configs.get(name)!=null)
					error(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_FT_NAME_ALREADY", name), getLocator()));
				_configs.put(name, config);
				_configHandler = null;
			}
		}
		// sinon c'est la fin d'un élément du FTC
		else if(_state==State.VARS && "ft.variables".equals(key))
			_state = State.ROOT;
		else if(_state==State.EQUS && "ft.equations".equals(key))
			_state = State.ROOT;
		else if(_state==State.CFGS && "ft.configs".equals(key))
			_state = State.ROOT;
		else if(_state==State.PARAMS && "ft.compute".equals(key))
			_state = State.ROOT;
		else if(_state==State.VAR) {
			if("label".equals(key))
				_lastVariable.setLabel(txt);
			else if("ft.var".equals(key))
				_state = State.VARS;
		}
		return "cec.faulttree".equals(key);
	}

	/**
	 * Forwards to the event handler and, once it reports ft.var closed, attaches its event and
	 * label, each only if non-null, to the last variable. Returns false because a variable's end
	 * is never the document's end.
	 */
	protected boolean endEvent(String key, Map<String, String> attrs, String txt) throws SAXException {
		boolean result = _eventHandler.endAction(key, attrs, txt);
		if(result) {
			if("ft.var".equals(key)) {
				FTEvent event = _eventHandler.getEvent();
				if(event!=null) _lastVariable.setEvent(event);
				String label = _eventHandler.getLabel();
				if(label!=null) _lastVariable.setLabel(label);
			}
			else
				_LOG.warning("Erreur interne à la fermeture de l'élément '"+key+"'");

			_eventHandler = null;
		}
		return false;
	}

	/**
	 * Reads one ft.var: id, name, optional export name, flags and probability, where NaN means
	 * none is set. Duplicate ids or names are reported through error. isLink takes precedence over
	 * isLeaf: the rest of the element goes to a new link or event handler started with this same
	 * element. Other variables switch to VAR to await a label and a later ft.equ.
	 */
	private void readVar(String key, Map<String, String> attrs) throws SAXException {
		FTVariable var = null;
		long id = readID(key, "id", attrs);
		String name = readName(key, "name", attrs);
		String export = attrs.get("export");
		boolean isRoot = readBoolean(key, "isRoot", attrs, true, false);
		boolean isLeaf = readBoolean(key, "isLeaf", attrs, true, false);
		boolean isLink = readBoolean(key, "isLink", attrs, true, false);
		boolean isGeneric = readBoolean(key, "isGeneric", attrs, true, false);
		double proba = readDouble(key, "pr", attrs, true, Double.NaN);
		var = _idVariables.get(id);
		if(var!=null)
			error(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_FT_ID_ALREADY", id), getLocator()));
		var = _nameVariables.get(name);
		if(var!=null)
			error(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_FT_NAME_ALREADY", name), getLocator()));
		var = new FTVariable().setName(name);
		// Registered before child parsing starts, so later ft.equ elements can find it by id.
		_idVariables.put(id, var);
		_nameVariables.put(name, var);
		_lastVariable = var;
		if(!Double.isNaN(proba)) var.setProbability(proba);
		if(export!=null && !export.isEmpty()) var.setExportName(export);
		if(isGeneric)
			var.setGeneric(isGeneric);
		if(isRoot)
			var.setRoot(true);
		if(isLink) {
			_linkHandler = new FTLinkHandlerXml(getLogManager(), getLocator(), _daoFactory);
			_linkHandler.startAction(key, attrs, true);
		}
		else if(isLeaf) {
			_eventHandler = new FTEventHandlerXml(getLogManager(), getLocator(), _daoFactory);
			_eventHandler.startAction(key, attrs, true);
		}
		else
			_state = State.VAR;
	}

	/**
	 * Builds the definition of an already declared variable from ft.equ attributes: type, atLeast
	 * and children.
	 */
	private void readEqu(String key, Map<String, String> attrs) throws SAXException {
		FTVariable var = null;
		long id = readID(key, "id", attrs);
		var = _idVariables.get(id);
		if(var==null)
			error(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_FT_ID_UNKNOWN", id), getLocator()));
		FTDefinition.Type type = null;
		String attr = attrs.get("type");
		if(attr!=null && !attr.isEmpty()) {
			// The type text is upper-cased before lookup, so "kofn" resolves to KOFN; an unknown
			// value warns and falls back to OR.
			type = valueOfEnum(FTDefinition.Type.class, attr.toUpperCase());
			if(type==null) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "type", attr), getLocator()));
				type = FTDefinition.Type.OR;
			}
		}
		else
			error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "type"), getLocator()));
		// Read only for KOFN; an unparsable value warns and keeps 1.
		int atLeast = 1;
		if(type==FTDefinition.Type.KOFN) {
			attr = attrs.get("atLeast");
			if(attr!=null && !attr.isEmpty()) {
				try {
					atLeast = Integer.parseInt(attr);
				}
				catch(NumberFormatException nfe) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "atLeast", attr), getLocator()));
				}
			}
			else
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "atLeast"), getLocator()));
		}
		List<FTVariable> args = new ArrayList<>(16);
		attr = attrs.get("children");
		// Comma-separated ids, e.g. "3,7" yields the variables with ids 3 and 7 in that order;
		// StringTokenizer skips empty tokens, so "3,,7" gives the same two.
		if(attr!=null && !attr.isEmpty()) {
			StringTokenizer st = new StringTokenizer(attr, ",");
			while(st.hasMoreTokens()) {
				String tok = st.nextToken();
				if(!DBFactory.verifyInteger(tok))
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "children", attr), getLocator()));
				long childId = Long.parseLong(tok);
				FTVariable arg = _idVariables.get(childId);
				if(arg==null)
					error(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_FT_ID_UNKNOWN", childId), getLocator()));
				args.add(arg);
			}
		}
		else
			error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "children"), getLocator()));
		// The definition is set only when the child count fits the type's bounds and, for KOFN, 1
		// <= atLeast <= count; otherwise only a warning is raised. E.g. KOFN with atLeast 3 and
		// children "1,2" warns.
		int nbrArg = args.size();
		if(nbrArg<type.getMinArg() || nbrArg>type.getMaxArg())
			warning(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_DAG_NBRARG_DEF", var.getName(), nbrArg), getLocator()));
		else if(type==FTDefinition.Type.KOFN && (atLeast<1 || atLeast>nbrArg))
			warning(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_DAG_NBRARG_DEF", var.getName(), nbrArg), getLocator()));
		else {
			FTDefinition ftDefinition = new FTDefinition(type, args);
			if(type==FTDefinition.Type.KOFN) ftDefinition.setAtLeast(atLeast);
			if(readBoolean(key, "isGSR", attrs, true, false)) ftDefinition.setGSR(true);
			var.setDefinition(ftDefinition);
		}
	}
}
