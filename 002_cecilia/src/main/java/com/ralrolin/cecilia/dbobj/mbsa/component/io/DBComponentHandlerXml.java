/*
 * Builds a component description from a SAX stream rooted at cec.component. The root element's
 * attributes give the size, name position, auto-move and border settings. Nested elements add
 * states, flows, events, operator references, icon and simul renderers, and the code text, with
 * each named item kept in a name-keyed map in file order. startAction dispatches in layers: an
 * open event sub-handler first, then the root, states and events, then startComponentAction (icon,
 * simul, flow), then startNodeAction (operator reference, code), and otherwise an unknown-element
 * error. While an alta.event is open, both opening and closing callbacks go to a
 * DBAltaEventHandlerXml until endEvent stores its event and drops it.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.awt.Color;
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
 * Gestionnaire de balises XML d'un composant.
 */
public class DBComponentHandlerXml extends DBAltaNodeHandlerXml implements DBNodeHandlerXml {
	/**
	 * Used only by endEvent, to log a close that the event sub-handler finished on a key other
	 * than alta.event.
	 */
	private static Logger _LOG = Logger.getLogger(DBComponentHandlerXml.class.getPackage().getName());

	// ================================ RAPPELS XML ================================
	public static final String ELT_CEC_COMPONENT  = "cec.component"; 	// Rappel XML non localisé : <cec.component>
	public static final String ELT_ALTA_ICON	  = "alta.icon";			// Rappel XML non localisé : <alta.icon>
	public static final String ELT_ALTA_SIMUL	  = "alta.simul";			// Rappel XML non localisé : <alta.simul>
	public static final String ATT_AUTO_MOVE      = "auto-move"; 	// Rappel XML non localisé : auto-move
	public static final String ATT_BORDER         = "border"; 		// Rappel XML non localisé : border
	public static final String ATT_FILLING        = "filling"; 		// Rappel XML non localisé : filling

	// ================================ VARIABLES ================================
	int _width;
	int _height;
	/**
	 * Stays null when the root has no non-empty border attribute; getIconRenderer forces a black
	 * draw colour only when this is true.
	 */
	Boolean _drawBorder = null;
	/**
	 * Left false unless the root carries a non-empty auto-move attribute.
	 */
	boolean _autoMovePort;
	NamePosition _textPosition;

	/** Renderer d'icône par d&eacute;faut */
	DBIconRenderer _dbIconRenderer;
	/** Liste des renderers de simul */
	List<DBIconRenderer> _lstSimuls;

	/** Table des flux du composant */
	protected Map<String,AltaFlow> _mapFlows;
	/** Table des &eacute;tats du composant */
	protected Map<String,AltaState> _mapStates;
	/** Table des &eacute;v&egrave;nements du composant */
	protected Map<String,AltaEvent> _mapEvents;
	/** Table des op&eacute;rateurs du composant */
	protected Map<String,AltaOperatorRef> _mapOperators;

	/** Code du composant */
	protected String _code;

	// ================================ CONSTRUCTEURS ================================
	public DBComponentHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory cecFactory) {
		super(manager, locator, cecFactory);

		// LinkedHashMap keeps declaration order for the collection getters; a duplicate name
		// replaces the earlier value but keeps the earlier position.
		_mapFlows = new LinkedHashMap<String,AltaFlow>();
		_mapStates = new LinkedHashMap<String,AltaState>();
		_mapEvents = new LinkedHashMap<String,AltaEvent>();
		_mapOperators= new LinkedHashMap<String,AltaOperatorRef>();

		_lstSimuls = new ArrayList<DBIconRenderer>();
	}

	// ================================ ACCESSEURS ================================
	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public NamePosition getNamePosition() {
		return _textPosition;
	}

	public boolean getAutoMovePort() {
		return _autoMovePort;
	}

	public Collection<DBIconRenderer> getSimuls() {
		return _lstSimuls;
	}

	public DBIconRenderer getIconRenderer(){
	    // Creates the default renderer lazily when no alta.icon element was read. Every call then
	    // forces the draw, fill and icon overload flags true, so a renderer read from alta.icon
	    // loses any false flags it was read with.
	    if (_dbIconRenderer == null) _dbIconRenderer = new DBIconRenderer(true);
	    // Example: border="true" on the root gives a black draw colour; an absent or false border
	    // leaves the renderer's own colour.
	    if(_drawBorder!=null && _drawBorder) _dbIconRenderer.setColorDraw(Color.black);
        _dbIconRenderer.setColorDrawOverload(true);
        _dbIconRenderer.setColorFillOverload(true);
        _dbIconRenderer.setDBIconOverload(true);
        return _dbIconRenderer;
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

	// ================================ FONCTIONS ================================
	/** Gestionnaire d'ouverture d'&eacute;l&eacute;ment (ce gestionnaire doit &ecirc;tre appel&eacute; pour
	 *  le premier &eacute;venement d'ouverture en lui). */
	protected DBAltaEventHandlerXml _eventHandler = null;
	/**
	 * While _eventHandler is non-null, an alta.event is open and every element opened inside it
	 * belongs to that sub-handler rather than to this component.
	 */
	@Override
	public void startAction(String key, Map<String, String> attrs, boolean firstStart) throws SAXException {
		if (_eventHandler != null) {
			// Nested openings are forwarded with firstStart false, so alta.state or alta.flow
			// inside an event never reach the maps here.
			_eventHandler.startAction(key, attrs, false);
		} else if (firstStart) {
			// On teste si la première action est bien celle du composant
			if (! (ELT_CEC_COMPONENT.equals(key)) ) {
				// The first opened element must be the cec.component root; its attributes are read
				// on the next line.
				error( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_COMPONENT), getLocator()) );
			}
			// On lit les attributs du composant
			readAttributesComponent(key, attrs);
		}
		else if ("alta.state".equals(key)) {
			AltaState state = readState(key, attrs);

			if (state != null) {
				String name = state.getName();

				// A duplicate state name only warns; the later state replaces the earlier one in
				// the map.
				if (_mapStates.containsKey(name)) {
					warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_STATE_ALREADY", name), getLocator()) );
				}

				_mapStates.put(name, state);
			}
		}
		else if ("alta.event".equals(key)) {
			// A fresh sub-handler is created for each event, with this handler passed in, and its
			// first call gets firstStart true.
			_eventHandler = new DBAltaEventHandlerXml(getLogManager(), getLocator(), _cecFactory, this);
			_eventHandler.startAction(key, attrs, true);
		}
		else {
			// Keys not handled at this level fall through to component-specific and then
			// node-level handling.
			startComponentAction(key, attrs, firstStart);
		}
	}

	/** Gestionnaire d'ouverture d'&eacute;l&eacute;ment de composant. */
	protected void startComponentAction(String key, Map<String, String> attrs, boolean firstStart) throws SAXException {
		if (ELT_ALTA_ICON.equals(key)) {
			DBIconRenderer dbIcon = readIconRenderer(key, attrs);
			// A null renderer, which readIconRenderer returns only in backward-compatible mode
			// without an icon, keeps the previous default renderer.
			if (dbIcon != null) _dbIconRenderer = dbIcon;
		}
		else if (ELT_ALTA_SIMUL.equals(key)) {
			DBIconRenderer dbIcon = readIconRenderer(key, attrs);
			// Each simul element appends a renderer, so several simuls are kept in document order.
			if (dbIcon != null) _lstSimuls.add(dbIcon);
		}
		else if ("alta.flow".equals(key)) {
			AltaFlow flow = readFlow(key, attrs);

			if (flow != null) {
				String name = flow.getName();

				if (_mapFlows.containsKey(name)) {
					// Same rule as for states: warn on a repeated name, and the last flow read
					// wins.
					warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_FLOW_ALREADY", name), getLocator()) );
				}

				_mapFlows.put(name, flow);
			}
		}
		else {
			startNodeAction(key, attrs, firstStart);
		}
	}

	/** Gestionnaire d'ouverture d'&eacute;l&eacute;ment de noeud. */
	protected void startNodeAction(String key, Map<String, String> attrs, boolean firstStart) throws SAXException {
		if ("alta.operator.ref".equals(key)) {
			AltaOperatorRef operator = readOperatorRef(key, attrs);

			if (operator != null) {
				String name = operator.getName();

				if (_mapOperators.containsKey(name)) {
					// A repeated operator name warns, and the later reference replaces the earlier
					// one.
					warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_OPERATOR_ALREADY", name), getLocator()) );
				}

				_mapOperators.put(name, operator);
			}
		}
		else if ("alta.code".equals(key)) {
			// On ne fait rien...
		}
		else {
			// Any key not matched at the three dispatch levels is reported as an unknown element.
			errorElementUnknown(key);
		}
	}

	/** Lecture d'une ic&ocirc;ne au format XML localis&eacute;. */
	public DBIcon readIcon(String key, Map<String, String> attrs) throws SAXException {
		// Returns null when no folder is resolved from the attributes.
		DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "IMAGE_FAMILIES", true);

		if (dbFolder != null) {
			DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);

			if (dbWrap == null) {
				// A folder that yields no wrap only warns, and the null wrap is then returned as a
				// null icon.
				warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_ICON_READ", dbFolder.getRefPath()), getLocator()) );
			}

			return (DBIcon) dbWrap;
		}

		return null;
	}

	/** Lecture d'un renderer d'ic&ocirc;ne au format XML localis&eacute;. */
    public DBIconRenderer readIconRenderer(String key, Map<String, String> attrs) throws SAXException {
        DBIconRenderer result = new DBIconRenderer();
        
        //DBICON
        String refPath = attrs.get("refPath");
        //NULL      : on ne remplace pas l'icône par défaut
        //VIDE      : on remplace l'icône par défaut par RIEN
        //VALUE     : on remplace l'icône par défaut
        if (refPath == null)
            result.setDBIconOverload(false).setDBIcon(null);
        else if (refPath.isEmpty())
            result.setDBIconOverload(true).setDBIcon(null);
        else {
            // When no folder is resolved, neither the icon nor its overload flag is set on the new
            // renderer.
            DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "IMAGE_FAMILIES", true);
            if (dbFolder != null) {            
                DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
                if (dbWrap == null)
                    warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_ICON_READ", dbFolder.getRefPath()), getLocator()) );
                result.setDBIconOverload(true).setDBIcon((DBIcon) dbWrap);
            }
        }
        
        //COULEUR BORDURE
        if(Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) {
            if(result.getDBIcon()==null) return null;
            result.setColorDrawOverload(false).setColorDraw(null);
            result.setColorFillOverload(false).setColorFill(null);
        }
        else {
            // On an icon element, border is a colour string, unlike the true/false border
            // attribute of the root.
            String sColorDraw = attrs.get(ATT_BORDER);
            if (sColorDraw == null)
                result.setColorDrawOverload(false).setColorDraw(null);
            else {
                // The overload flag is set before parsing, so an unreadable colour still counts as
                // overloaded but leaves the colour the renderer was constructed with.
                result.setColorDrawOverload(true);
                try {
                    result.setColorDraw(DBObjectXmlUtility.readColor(sColorDraw,true));
                }
                catch (Throwable th) {
                    warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_BORDER, sColorDraw), getLocator()) );
                }
            }
        
            //COULEUR REMPLISSAGE
            String sColorFill = attrs.get(ATT_FILLING);
            if (sColorFill == null)
                result.setColorFillOverload(false).setColorFill(null);
            else {
                // Same pattern as the border: a present filling attribute marks the fill as
                // overloaded even if its colour fails to parse.
                result.setColorFillOverload(true);
                try {
                    result.setColorFill(DBObjectXmlUtility.readColor(sColorFill,true));
                }
                catch (Throwable th) {
                    warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_FILLING, sColorFill), getLocator()) );
                }
            }
        }
        
        return result;
    }

	/** Lecture de l'&eacute;lement principal au format XML localis&eacute;. */
	protected void readAttributesComponent(String key, Map<String, String> attrs) throws SAXException {
		String attr;

		// Largeur du composant
		attr = attrs.get("width");

		// A missing width reports an error. parseInt(null) then throws NumberFormatException,
		// which is caught, so width stays -1 and falls back below.
		if ((attr == null) || attr.isEmpty()) {
			error( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "width"), getLocator()) );
		}

		int width = -1;
		
		try {
			width = Integer.parseInt(attr);
		}
		catch (NumberFormatException error) {
		}
		
		// Example: width="abc" or width="-5" both warn and become 10; width="0" is kept as 0.
		if (width < 0) {
			warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "width", attr), getLocator()) );

			width = 10;
		}

		_width = width;

		// Hauteur du composant
		attr = attrs.get("height");

		// Height follows the same rules as width: missing reports an error, and a negative or
		// unparsable value warns and becomes 10.
		if ((attr == null) || attr.isEmpty()) {
			error( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "height"), getLocator()) );
		}

		int height = -1;
		
		try {
			height = Integer.parseInt(attr);
		}
		catch (NumberFormatException error) {
		}

		if (height < 0) {
			warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "height", attr), getLocator()) );

			height = 10;
		}

		_height = height;

		// Position du nom
		NamePosition position;
		attr = attrs.get("text.position");

		// An absent text.position silently means TOP. A value that fromXML cannot map gives null,
		// which warns below and also falls back to TOP.
		if (attr == null) {
			position = NamePosition.TOP;
		}
		else {
			position = NamePosition.fromXML(attr);
		}

		if (position == null) {
			warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "text.position", attr), getLocator()) );

			position = NamePosition.TOP;
		}

		_textPosition = position;

		// Déplacement automatique des ports
		attr = attrs.get(ATT_AUTO_MOVE);

		// Example: auto-move="TRUE" gives true, because the comparison ignores case; "yes" warns
		// and gives false. An absent or empty value leaves the field untouched.
		if ( (attr != null) && !attr.isEmpty() ) {
			boolean bValue = false;

			if (attr.equalsIgnoreCase("true")) {
				bValue = true;
			}
			else if (attr.equalsIgnoreCase("false")) {
				bValue = false;
			}
			else {
				warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_AUTO_MOVE, attr), getLocator()) );

				bValue = false;
			}

			_autoMovePort = bValue;
		}

		// Border
        attr = attrs.get(ATT_BORDER);

        // Same parsing as auto-move, but the result is stored as a Boolean so that an absent
        // attribute stays distinguishable as null.
        if ( (attr != null) && !attr.isEmpty() ) {
            boolean bValue = false;

            if (attr.equalsIgnoreCase("true")) {
                bValue = true;
            }
            else if (attr.equalsIgnoreCase("false")) {
                bValue = false;
            }
            else {
                warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, ATT_BORDER, attr), getLocator()) );

                bValue = false;
            }

            _drawBorder = bValue;
        }
	}

	/** Gestionnaire de fermeture d'&eacute;l&eacute;ment (ce gestionnaire doit &ecirc;tre appel&eacute; pour
	 *  le premier &eacute;venement de fermeture en lui). */
	@Override
	public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
		// While an event is open, every close is delegated and this method returns false, so the
		// component cannot be reported closed from inside an event.
		if (_eventHandler != null) {
			return endEvent(key, attrs, txt);
		}
		else if ("alta.code".equals(key)) {
			// The collected text of alta.code becomes the component code; a later alta.code close
			// would overwrite it.
			_code = txt;
		}

		// Returns true only when cec.component itself closes, which tells the caller the component
		// is complete.
		return ELT_CEC_COMPONENT.equals(key);
	}

	/** Gestionnaire de fermeture d'&eacute;v&egrave;nement. */
	protected boolean endEvent(String key, Map<String, String> attrs, String txt) throws SAXException {
		// The sub-handler returns true when it closes its outermost element, which is expected to
		// be alta.event.
		boolean result = _eventHandler.endAction(key, attrs, txt);

		if (result) {
			if ("alta.event".equals(key)) {
				AltaEvent event = _eventHandler.getEvent(); 

				if (event != null) {
					String name = event.getName();

					// Duplicate event names warn, and the later event replaces the earlier one in
					// the map.
					if (_mapEvents.containsKey(name)) {
						warning( new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_EVENT_ALREADY", name), getLocator()) );
					}

					_mapEvents.put(name, event);
				}
			} 
			else {
				_LOG.warning("Erreur interne à la fermeture de l'élément '" + key + "'");
			}

			// The sub-handler is dropped even after the internal-error path, so later elements are
			// dispatched by this handler again.
			_eventHandler = null;
		}

		// Closing an event never ends the component, so this always returns false.
		return false;
	}

}
