/*
 * SAX handler that reads one cec.component element into component data: size, name position,
 * border and auto-move flags, icon, simulation icons, flows, states, events, operator references
 * and code. startAction routes each element. The root's attributes go to readAttributesComponent,
 * and states, flows and operator references go into name-keyed maps through a chain of start
 * methods. An alta.event opens a DBAltaEventHandlerXml, which receives every following start and
 * end until its endAction returns true. A duplicate name raises a warning, and the later entry
 * replaces the earlier one.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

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
 * Lecture du contenu XML d'un composant.
 * 
 */
public class DBComponentHandlerXml extends DBAltaNodeHandlerXml implements DBNodeHandlerXml {

    /** LOGGER */
    private static Logger _LOG = Logger.getLogger(DBComponentHandlerXml.class.getPackage().getName());
    
    
	public static final String ELT_CEC_COMPONENT = "cec.component";
	
	public static final String ELT_ALTA_ICON = "alta.icon";

	public static final String ELT_ALTA_SIMUL = "alta.simul";
	
	public static final String ATT_AUTO_MOVE = "auto-move";
	
	public static final String ATT_BORDER = "border";
	
	/**
	 * Width and height stay 0 until the root element is read; a negative or non-integer value
	 * falls back to 10.
	 */
	int _width;
	int _height;
	/**
	 * Both flags stay false unless the matching attribute is present with a valid value.
	 */
	boolean _drawBorder;
	boolean _autoMovePort;
	NamePosition _textPosition;
	DBIcon _dbIcon;
	List<DBIcon> _lstSimuls;
	protected Map<String,AltaFlow> _mapFlows;
	protected Map<String,AltaState> _mapStates;
	protected Map<String,AltaEvent> _mapEvents;
	protected Map<String,AltaOperatorRef> _mapOperators;
	protected String _code;

    
    public DBComponentHandlerXml(
    	DBLogs.DBLogsManager logMng,
    	Locator locator,
    	CECFactory cecFactory 
    ) {
    	super(logMng, locator, cecFactory);
    	
    	// LinkedHashMaps keep document order, so the collection getters return values in the order
    	// the names were first read; a replaced duplicate keeps its first position.
    	_mapFlows = new LinkedHashMap<>();
    	_mapStates = new LinkedHashMap<>();
    	_mapEvents = new LinkedHashMap<>();
    	_mapOperators = new LinkedHashMap<>();
    	
		_lstSimuls = new ArrayList<>();
    }
    
    public int getWidth() {
		return _width;
	}
    
    public int getHeight() {
		return _height;
	}
    
    public NamePosition getNamePosition() {
		return _textPosition;
	}
    
    public boolean getDrawBorder() {
		return _drawBorder;
	}
    
    public boolean getAutoMovePort() {
		return _autoMovePort;
	}
    
    public DBIcon getIcon() {
    	return _dbIcon;
    }
    
    public Collection<DBIcon> getSimuls() {
    	// The internal list itself is returned, not a copy.
    	return _lstSimuls;
    }
    
    @Override
    public Collection<AltaFlow> getFlows() {
    	return _mapFlows.values();
    }
    
    public Collection<AltaState> getStates() {
    	return _mapStates.values();
    }
    
    public Collection<AltaEvent> getEvents() {
    	return _mapEvents.values();
    }
    
    @Override
    public Collection<AltaOperatorRef> getOperators() {
    	return _mapOperators.values();
    }
    
    @Override
    public String getCode() {
    	return _code;
    }

    @Override
    public SAXExtendedHandler getSAXHandler() {
    	return this;
    }
    
    public AltaFlow getFlow(String name) {
    	return _mapFlows.get(name);
    }
    
    /** Handler actif pour un évènement. */
    protected DBAltaEventHandlerXml _eventHandler = null;
    
	/**
	 * While an event handler is open, it receives every start with startAction false, so elements
	 * inside an event never reach the checks below.
	 */
	@Override
    public void startAction(
    	String key, 
    	Map<String,String> attrs,
    	boolean startAction
	) throws SAXException {
		
		// Avec dispatcher à un sous-élément
		if (_eventHandler != null) {
			_eventHandler.startAction(key, attrs, false);
		}
		else if (startAction) {
			// A wrong root name is reported through error, yet its attributes are still read;
			// whether parsing stops depends on error.
			if (!ELT_CEC_COMPONENT.equals(key)) {
				error(new SAXParseException(
					ResMsgCore.msgFormat(
						"MSG_ERR_DBMOD_XML_START",
						ELT_CEC_COMPONENT
					), 
					getLocator()
				));
			}
			
			readAttributesComponent(key, attrs);
		}
		else if ("alta.state".equals(key)) {
	        final AltaState state = readState(key, attrs);
	        // A null state from readState is skipped without a message.
	        if (state != null) {
	        	String name = state.getName();
	        	if (_mapStates.containsKey(name)) {
	        		warning(new SAXParseException(
	    				ResMsgOcas.msgFormat(
	    					"MSG_XML_COMPONENT_STATE_ALREADY", 
	    					name
	    				), 
	    				getLocator()
	    			));
	        	}
	        	
	        	// A duplicate name has already been warned about, and put replaces the earlier
	        	// state.
	        	_mapStates.put(name, state);
	        }
		}
		else if ("alta.event".equals(key)) {
			// Créé le sous-lecteur d'évènement
			_eventHandler = new DBAltaEventHandlerXml(getLogManager(), getLocator(), _cecFactory, this);
			_eventHandler.startAction(key, attrs, true);
		}
		else {
			startComponentAction(key, attrs, startAction);
		}
	}
	
	/**
	 * Handles component-level elements and passes any other element on to startNodeAction, so
	 * subclasses can override either level.
	 */
	protected void startComponentAction(
		String key, 
		Map<String,String> attrs,
		boolean startAction
	) throws SAXException {
		
		if (ELT_ALTA_ICON.equals(key)) {
			final DBIcon dbIcon = readIcon(key, attrs);
			if (dbIcon != null) {
				// A later alta.icon replaces the earlier one, while an unresolved icon leaves the
				// previous value in place.
				_dbIcon = dbIcon;
			}
		}
		else if (ELT_ALTA_SIMUL.equals(key)) {
			final DBIcon dbIcon = readIcon(key, attrs);
			if (dbIcon != null) {
				// Simulation icons accumulate in document order, and duplicates are kept.
				_lstSimuls.add(dbIcon);
			}
		}
		else if ("alta.flow".equals(key)) {
	        AltaFlow flow = readFlow(key, attrs);
	        if (flow != null) {
	        	String name = flow.getName();
	        	if (_mapFlows.containsKey(name)) {
	        		warning(new SAXParseException(
	    				ResMsgOcas.msgFormat(
	    					"MSG_XML_COMPONENT_FLOW_ALREADY", 
	    					name
	    				), 
	    				getLocator()
	    			));
	        	}
	        	
	        	_mapFlows.put(name, flow);
	        }
		}
		else {
			startNodeAction(key, attrs, startAction);
		}
	}
	
	protected void startNodeAction(
		String key, 
		Map<String,String> attrs,
		boolean startAction
	) throws SAXException {
		if ("alta.operator.ref".equals(key)) {
			final AltaOperatorRef operator = readOperatorRef(key, attrs);
			if (operator != null) {
				String name = operator.getName();
	        	if (_mapOperators.containsKey(name)) {
	        		warning(new SAXParseException(
	    				ResMsgOcas.msgFormat(
	    					"MSG_XML_COMPONENT_OPERATOR_ALREADY", 
	    					name
	    				), 
	    				getLocator()
	    			));
	        	}
	        	
	        	_mapOperators.put(name, operator);
			}
		}
		else if (!"alta.code".equals(key)) {
			errorElementUnknown(key);
		}
	}
	
	/**
	 * Cherche et retourne l'icône référencée par l'élément XML.
	 * 
	 * @return
	 * 		null si pas trouvé
	 * @throws SAXException 
	 */
	public DBIcon readIcon(String elt, Map<String, String> attrs) throws SAXException {
       
        // The folder is resolved from the element's attributes through a new folder DAO, and only
        // a found folder is turned into a wrapper.
        DBFolder dbFolder = readDBFolder(
    		elt, 
    		attrs, 
    		_cecFactory.createFolderDAO(),
    		"IMAGE_FAMILIES",
			true
		);
        if (dbFolder != null) {
        	DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
        	if (dbWrap != null) {
        		// The cast assumes that the wrapper of an image folder is a DBIcon; any other
        		// wrapper raises a ClassCastException.
        		return (DBIcon)dbWrap;
        	}
        	
        	// A found folder without a wrapper gives a warning naming its reference path; a
        	// missing folder returns null without a warning here.
        	warning(new SAXParseException(
				ResMsgOcas.msgFormat(
					"MSG_XML_ICON_READ", 
					dbFolder.getRefPath()
				), 
				getLocator()
			));
        }
        
        return null;
	}
	
	protected void readAttributesComponent(String key, Map<String, String> attrs) throws SAXException {
		// A missing width reports an error, then parseInt fails and the width falls back to 10
		// with a warning. For example, "abc" or "-5" both give 10, while "0" is kept.
		String attr = attrs.get("width");
		if ((attr == null) || attr.isEmpty()) {
			error(new SAXParseException(
				ResMsgCore.msgFormat(
					"MSG_ERR_DBMOD_XML_ATTR_NO",
					key,
					"width"
				), 
				getLocator()
			));
		}
    	
		int width = -1;
		try {
			width = Integer.parseInt(attr);
		}
		catch (NumberFormatException e) {
		}
		if (width < 0) {
			warning(new SAXParseException(
				ResMsgCore.msgFormat(
					"MSG_ERR_DBMOD_XML_ATTR_FORMAT",
					key,
					"width",
					attr
				), 
				getLocator()
			));
			
			width = 10;
		}
		_width = width;
		
		// Height follows the same rules as width.
		attr = attrs.get("height");
		if ((attr == null) || attr.isEmpty()) {
			error(new SAXParseException(
				ResMsgCore.msgFormat(
					"MSG_ERR_DBMOD_XML_ATTR_NO",
					key,
					"height"
				), 
				getLocator()
			));
		}
    	
		int height = -1;
		try {
			height = Integer.parseInt(attr);
		}
		catch (NumberFormatException e) {
		}
		if (height < 0) {
			warning(new SAXParseException(
				ResMsgCore.msgFormat(
					"MSG_ERR_DBMOD_XML_ATTR_FORMAT",
					key,
					"height",
					attr
				), 
				getLocator()
			));
			
			height = 10;
		}
		_height = height;

		attr = attrs.get("text.position");
		NamePosition position;
		// An absent text.position silently gives TOP, while an unknown value such as "Top" or ""
		// warns and also gives TOP.
		if (attr == null) {
			position = NamePosition.TOP;
		}
		else {
			position = NamePosition.fromXML(attr);
		}
		if (position == null) {
			warning(new SAXParseException(
				ResMsgCore.msgFormat(
					"MSG_ERR_DBMOD_XML_ATTR_FORMAT",
					key,
					"text.position",
					attr
				), 
				getLocator()
			));
			
			position = NamePosition.TOP;
		}
		_textPosition = position;

		attr = attrs.get(ATT_AUTO_MOVE);
		// Only "true" or "false" are accepted, in any case; other text warns and sets false, and
		// an absent or empty attribute leaves the field unchanged.
		if ((attr != null) && !attr.isEmpty()) {
			boolean bValue = false;
			if (attr.equalsIgnoreCase("true")) {
				bValue = true;
			} else if (attr.equalsIgnoreCase("false")) {
				bValue = false;
			} else {
				warning(new SAXParseException(
					ResMsgCore.msgFormat(
						"MSG_ERR_DBMOD_XML_ATTR_FORMAT",
						key,
						ATT_AUTO_MOVE,
						attr
					),
					getLocator()
				));

				bValue = false;
			}
			_autoMovePort = bValue;
		}

		// The border attribute follows the same rules as auto-move.
		attr = attrs.get(ATT_BORDER);
		if ((attr != null) && !attr.isEmpty()) {
			boolean bValue = false;
			if (attr.equalsIgnoreCase("true")) {
				bValue = true;
			} else if (attr.equalsIgnoreCase("false")) {
				bValue = false;
			} else {
				warning(new SAXParseException(
					ResMsgCore.msgFormat(
						"MSG_ERR_DBMOD_XML_ATTR_FORMAT",
						key,
						ATT_BORDER,
						attr
					),
					getLocator()
				));

				bValue = false;
			}
			_drawBorder = bValue;
		}
	}

	/**
	 * Returns true only when cec.component closes, which marks the end of this handler's element;
	 * while an event is open, every end goes to endEvent instead.
	 */
	@Override
    public boolean endAction(
    	String key, 
    	Map<String,String> attrs,
    	String txt
	) throws SAXException {
		
		if (_eventHandler != null) {
			return endEvent(key, attrs, txt);
		}
		else if ("alta.code".equals(key)) {
			// The element text is stored as given when alta.code closes.
			_code = txt;
		}
		
		return ELT_CEC_COMPONENT.equals(key);
	}
	
	protected boolean endEvent(
    	String key, 
    	Map<String,String> attrs,
    	String txt
	) throws SAXException {
		
		// A true result from the event handler marks the end of its own element; only then is the
		// event stored and the handler dropped.
		boolean result = _eventHandler.endAction(key, attrs, txt);
		if (result) {
			if ("alta.event".equals(key)) {
				final AltaEvent event = _eventHandler.getEvent();
		        if (event != null) {
		        	String name = event.getName();
		        	if (_mapEvents.containsKey(name)) {
		        		warning(new SAXParseException(
		    				ResMsgOcas.msgFormat(
		    					"MSG_XML_COMPONENT_EVENT_ALREADY", 
		    					name
		    				), 
		    				getLocator()
		    			));
		        	}
		        	
		        	_mapEvents.put(name, event);
		        }
		    }
			else {
				// If the handler ends on an element other than alta.event, only a log warning is
				// written and no event is stored.
				_LOG.warning("Erreur interne à la fermeture de l'élément '" + key + "'");
			}
			
			// Clearing the handler sends later elements back to this handler's own routing.
			_eventHandler = null;
		}
		
		// Always false, so parsing of the enclosing component goes on.
		return false;
	}
}
