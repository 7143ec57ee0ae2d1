/*
 * SAX handler for a fault-tree event, built on the generic event handler. It adds the ft.state,
 * ft.style, ft.impfactor and ft.ccf elements. Each of these elements only updates a field of this
 * handler, and invalid values produce warnings and leave the earlier value in place. createEvent
 * makes the FTEvent and keeps it for getEvent, and configureEvent copies the gathered state,
 * style, importance factors and CCF model onto it. Keys this class does not recognise go to the
 * parent handler.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTXmlConstant;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.event.io.EventHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * DefaultHandler de lecture d'un événement de l'arbre de défaillance.
 *
 * Éléments spécifiques : ft.state, ft.style, ft.impfactor, ft.ccf
 */

public class FTEventHandlerXml extends EventHandlerXml implements FTXmlConstant 
{
	//-----------------------------------------------------------------------------
	FTEvent						_ftEvent;
	FTEvent.State				_ftState;
	FTEvent.Style				_ftStyle;
	CCF							_dbCcf;
	/**
	 * Holds one value per factor type; a repeated type overwrites the earlier value.
	 */
	Map<FTEvent.IF, Double>		_mapImpFactors;
//-----------------------------------------------------------------------------
	public FTEventHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory daoFactory) 
	{
		super(manager, locator, daoFactory);
		_ftEvent = null;
		// These defaults hold unless a valid ft.state or ft.style element replaces them.
		_ftState = FTEvent.State.DEFAULT;
		_ftStyle = FTEvent.Style.BASIC;
		_dbCcf = null;
		_mapImpFactors = new HashMap<FTEvent.IF, Double>();
	}
//-----------------------------------------------------------------------------
	public FTEvent getEvent() {
		return _ftEvent;
	}

    /**
     * Returns _label, a field inherited from EventHandlerXml.
     */
    public String getLabel() {
        return _label;
    }

    /**
     * Keeps the new event in _ftEvent so that getEvent returns it; before creation, getEvent
     * returns null.
     */
    @Override
	protected  FTEvent  createEvent() 
		{ return _ftEvent = new FTEvent(); }

	@Override
	protected void configureEvent(Event pjNode) {
		// The parent configuration runs first, and a non-FTEvent gets nothing more. State, style
		// and factors are copied as they stand when this runs, and the CCF only if one was read.
		super.configureEvent(pjNode);
		FTEvent pjNodeNew;
		if (!(pjNode instanceof FTEvent))
			return; // rien à configurer pour les autres événements
		pjNodeNew = (FTEvent)pjNode;
		pjNodeNew.setState(_ftState);
		pjNodeNew.setStyle(_ftStyle);
		if (_dbCcf != null)
			pjNodeNew.setCCF(_dbCcf);
		for (Map.Entry<FTEvent.IF, Double> entry : _mapImpFactors.entrySet())
			pjNodeNew.addIF(entry.getKey(), entry.getValue());

	}
	// Traite les éléments propres aux événements d'arbre
 	@Override
    protected boolean startInternalAction(String key, Map<String, String> attrs) 
			  throws SAXException 
	{
		// Each recognised element returns true; for other keys the parent handler's result is
		// returned.
		if ("ft.state".equals(key)) {
			FTEvent.State	ftState	=	null;
			String			attr	=	null;
			if ( (attr = readAttr(key, "value", attrs)) != null) {
				// The value is upper-cased before matching, so "abc" is looked up as "ABC". An
				// unmatched name gives a warning and keeps the earlier state.
				ftState = (FTEvent.State) valueOfEnum(FTEvent.State.class, attr.toUpperCase());
				if (ftState == null)
					warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", 
																	    key, "value", attr), 
												   getLocator()
													     ));
			}
			if (ftState != null)
				 _ftState  = ftState;
		}
		else if ("ft.style".equals(key)) {
			FTEvent.Style	ftStyle	=	null;
			String			attr	=	null;
			if ( (attr = readAttr(key, "value", attrs)) != null) {
				// Follows the same rule as ft.state: an unmatched style gives a warning and the
				// style stays unchanged.
				ftStyle = (FTEvent.Style) valueOfEnum(FTEvent.Style.class, attr.toUpperCase());
				if (ftStyle == null)
					warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", 
																	    key, "value", attr), 
												   getLocator()
													     ));
			}
			if (ftStyle != null)
				 _ftStyle  = ftStyle;
		}
		else if ("ft.impfactor".equals(key)) {
			FTEvent.IF	impFactor  =	null;
			String			attr   =	null;
			if ( (attr = readAttr(key,  "type", attrs)) != null) {
				// The type "cpr" maps to the mixed-case constant name CPr, and any other type is
				// upper-cased. An unknown type gives a warning and stores nothing.
				impFactor = (FTEvent.IF) valueOfEnum(FTEvent.IF.class, "cpr".equals(attr) ? "CPr" : attr.toUpperCase());
				if (impFactor == null)
					warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", 
																	    key, "type", attr), 
												   getLocator()
												   							));
			}
			// A missing value falls back to Double.NaN, which is then stored as the factor's
			// value.
			double	value	= readDouble(key, "value", attrs, false, Double.NaN);
			if (impFactor != null)
				_mapImpFactors.put(impFactor, value);
		}
		else if ("ft.ccf".equals(key)) {
			// Importe un Modèle CCF simple...
			DBFolder dbFolder = readDBFolder(key, attrs, _daoFactory.createFolderDAO(),
					DBFolder.Family.CCF_MODEL.getRootName(), false);
			// The folder is looked up under the CCF model root; a folder of another family is
			// dropped with a warning.
			if (dbFolder != null && dbFolder.getFamily() != DBFolder.Family.CCF_MODEL) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
						dbFolder.getRefPath(), DBFolder.Family.CCF_MODEL), getLocator()));
				dbFolder = null;
			}
			if (dbFolder != null) {
				DBWrap	dbWrap = null;
				dbWrap = _daoFactory.findOrCreateWrap (dbFolder);
				// With no wrap for the folder, a warning is issued and any CCF read earlier is
				// kept.
				if (dbWrap == null) {
					warning(new SAXParseException(ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", 
																	dbFolder.getRefPath()), getLocator()));
				}
				else {
					_dbCcf = (CCF) dbWrap;
				}
			}
		}
		else 
			return super.startInternalAction(key, attrs);
		return true;
	}
}
