package com.ralrolin.cecilia.dbobj.mbsa.operator.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML handler used to load an Operator.
 * 
 */
public class DBOperHandlerXml extends DBAltaNodeHandlerXml implements
		DBNodeHandlerXml {
	
	/** {@value} */
	public static final String ELT_CEC_OPERATOR = "cec.operator";

	/** Type de l'operateur pour la simulation */
	AltaType _type;
	/** Map des flux de l'operateur */
	Map<String, AltaFlow> _mapFlows;
	/** Map des operateurs references par l'operateur, vide pour un operateur elementaire */
	Map<String, AltaOperatorRef> _mapOperators;
	/** Code, pour un operateur elementaire */
	String _code;

	/**
	 * Constructor
	 * 
	 * @param manager : manager, utilise pour les messages d'erreur, <code>null</code> possible
	 * @param locator : locator, <code>null</code> pour ne pas locator les messages d'erreur
	 * @param caches : caches
	 */
	public DBOperHandlerXml(DBLogs.DBLogsManager manager , Locator locator , CECFactory caches ) {
		// The locator is set again only when given, so a null locator leaves error messages
		// without a position.
		super( manager , locator , caches );
		if (locator != null) {
			setLocator( locator );
		}
		// Insertion order is kept so flows and referenced operators come back in file order.
		_mapFlows = new LinkedHashMap<>();
		_mapOperators = new LinkedHashMap<>();
	}

	public AltaType getType() {
		return _type;
	}

	@Override
	public Collection<AltaFlow> getFlows() {
		return _mapFlows.values();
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
	
	@Override
	public void startAction( String key , Map<String, String> attrs , boolean startAction ) throws SAXException {
		// The first element must be the operator root; any other name is reported, but its type is
		// still read from it.
		if (startAction) {
			if (!ELT_CEC_OPERATOR.equals( key )) {
				error( new SAXParseException( ResMsgCore.msgFormat( "MSG_ERR_DBMOD_XML_START", ELT_CEC_OPERATOR )//$NON-NLS-1$
							, getLocator() ) );
			}
			_type = readType( key , attrs );
		} else {
			if ("alta.flow".equals( key )) {
				AltaFlow operande = readFlow( key , attrs );
				if (operande != null) {
					String name = operande.getName();
					// A repeated flow name only warns; the later flow replaces the earlier one in
					// the map.
					if (_mapFlows.containsKey( name )) {
						warning( new SAXParseException( ResMsgOcas.msgFormat( "MSG_XML_COMPONENT_FLOW_ALREADY" , name )//$NON-NLS-1$
							, getLocator() ) );
					}
					_mapFlows.put( name , operande );
				}
			} else if ("alta.operator.ref".equals( key )) {
				AltaOperatorRef operator = readOperatorRef( key , attrs );
				if (operator != null) {
					String name = operator.getName();
					// A repeated operator reference name only warns; the later reference replaces
					// the earlier one.
					if (_mapOperators.containsKey( name )) {
						warning( new SAXParseException( ResMsgOcas.msgFormat( "MSG_XML_COMPONENT_OPERATOR_ALREADY" , name )//$NON-NLS-1$
							, getLocator() ) );
					}
					_mapOperators.put( name , operator );
				}
			} else if ("alta.code".equals( key )) {
				// The code text is taken when the element ends, in endAction.
				; // on ne lit pas le code a ce stade
			} else {
				// Any other nested element is reported as unknown.
				errorElementUnknown( key );
			}
		}
	}

	@Override
	public boolean endAction( String key , Map<String, String> attrs , String txt ) throws SAXParseException {
		// Returns true only on the closing operator element, which ends the load.
		boolean exit = false;
		if ("alta.code".equals( key )) {
			_code = txt;
		} else if (ELT_CEC_OPERATOR.equals( key )) {
			exit = true;
		}
		return exit;
	}
	
}
