/*
 * Reads the fault-tree parts of an event from SAX elements and holds them in handler fields until
 * the event is configured. createEvent builds an FTEvent and keeps it for getEvent.
 * startInternalAction parses state, style, importance factors and a CCF model into the fields, and
 * passes any other key to the base handler. configureEvent then copies those fields onto the
 * event, so the parsed values reach the event only when it runs.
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
 * Specific parsing for fault tree events, including CCF and fault tree style.
 */
public class FTEventHandlerXml extends EventHandlerXml implements FTXmlConstant
{
	/**
	 * Set by createEvent and null before it, so getEvent returns null until the base handler has
	 * created the event.
	 */
	FTEvent _ftEvent = null;

	/** The FT state of the event. */
	FTEvent.State	_ftState	= FTEvent.State.DEFAULT;

	/** The FT style of the event. */
	FTEvent.Style	_ftStyle	= FTEvent.Style.BASIC;

	/** The CCF model of the event. */
	CCF		_dbCcf		= null;

	/** The Importance Factor values of the event. */
	Map<FTEvent.IF, Double>		_mapImpFactors	= new HashMap<FTEvent.IF, Double>();
	

	/**
	 * Basic constructor.
	 * 
	 * @param manager
	 * @param locator
	 * @param daoFactory
	 */
	public FTEventHandlerXml( DBLogs.DBLogsManager manager,
			Locator locator,
			CECFactory daoFactory )
	{
		super(manager, locator, daoFactory);
	}

	/**
	 * @return the event
	 */
	public FTEvent getEvent()
	{
		return _ftEvent;
	}
	
	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return _label;
	}

	@Override
	protected FTEvent createEvent()
	{
		_ftEvent = new FTEvent();
		return _ftEvent;
	}

	@Override
	protected void configureEvent( Event evt )
	{
		super.configureEvent(evt);
		// An event that is not an FTEvent keeps only the base configuration, and the fault-tree
		// fields are ignored.
		if ( evt instanceof FTEvent == false ) {
			return;
		}
		FTEvent ftEvt = (FTEvent) evt;
		ftEvt.setState(_ftState);
		ftEvt.setStyle(_ftStyle);
		// With no CCF parsed, the event's CCF is left untouched rather than cleared.
		if ( _dbCcf != null ) {
			ftEvt.setCCF(_dbCcf);
		}
		// The map holds one value per factor type, so a type repeated in the XML keeps only its
		// last value.
		for (Map.Entry<FTEvent.IF, Double> entry : _mapImpFactors.entrySet()) {
			ftEvt.addIF(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected boolean startInternalAction( String key, Map<String, String> attrs )
			throws SAXException
	{
		if ( "ft.state".equals(key) ) {
			FTEvent.State state = null;
			String attr = readAttr(key, "value", attrs);
			if ( attr != null ) {
				// The value is upper-cased to match the constant names, e.g. "true" becomes TRUE.
				// An unknown value gives a warning and keeps the previous state, which starts as
				// DEFAULT.
				state = valueOfEnum(FTEvent.State.class, attr.toUpperCase());
				if ( state == null ) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
						key, "value", attr), getLocator()));
				}
			}
			if ( state != null ) {
				_ftState = state;
			}
		} else if ( "ft.style".equals(key) ) {
			FTEvent.Style style = null;
			String attr = readAttr(key, "value", attrs);
			if ( attr != null ) {
				style = valueOfEnum(FTEvent.Style.class, attr.toUpperCase());
				if ( style == null ) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
							key, "value", attr), getLocator()));
				}
			}
			if ( style != null ) {
				_ftStyle = style;
			}
		} else if ( "ft.impfactor".equals(key) ) {
			FTEvent.IF type = null;
			String attr = readAttr(key, "type", attrs);
			if ( attr != null ) {
				// "cpr" is mapped to the mixed-case constant CPr, because upper-casing it would
				// give "CPR". Every other type is upper-cased.
				type = valueOfEnum(FTEvent.IF.class, ("cpr".equals(attr) ? "CPr" : attr.toUpperCase()));
				if ( type == null ) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",
							key, "type", attr), getLocator()));
				}
			}
			// A missing value gives NaN. The value is read even when the type was not recognized,
			// but it is then dropped.
			double value = readDouble(key, "value", attrs, false, Double.NaN);
			if ( type != null ) {
				_mapImpFactors.put(type, value);
			}
		} else if ( "ft.ccf".equals(key) ) {
			DBFolder dbFolder = readDBFolder(
				key, attrs, _daoFactory.createFolderDAO(),
				DBFolder.Family.CCF_MODEL.getRootName(), false
				);
			// A folder from another family gives a warning and is discarded, so no CCF is set from
			// it.
			if ( (dbFolder != null) && (dbFolder.getFamily() != DBFolder.Family.CCF_MODEL) ) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
						dbFolder.getRefPath(),
						DBFolder.Family.CCF_MODEL),
						getLocator()));
				// To not be added to event.
				dbFolder = null;
			}
			if ( dbFolder != null ) {
				DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
				if ( dbWrap == null ) {
					warning(new SAXParseException(ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ",
							dbFolder.getRefPath()),
							getLocator()));
				} else {
					_dbCcf = (CCF) dbWrap;
				}
			}
		} else {
			// Keys not handled here are passed to the base event handler, and its result is
			// returned.
			return	super.startInternalAction(key, attrs);
		}
		return true;
	}

}
