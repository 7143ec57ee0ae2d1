/*
 * SAX handler for one alta.event element, driven by a parent DBAltaDefaultHandlerXml that it calls
 * back to read the event name. The name is read as a path or as a plain name, depending on
 * setNameCanBePath, which must be set before the element is parsed. createEvent keeps the event it
 * builds, so getEvent can return it once the element has ended.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.event.io.EventHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaDefaultHandlerXml;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DBAltaEventHandlerXml extends EventHandlerXml implements DBObjectXmlConstant {

	/** L'évènement ajouté si réussi. */
	protected AltaEvent _altaEvent = null;
	/**
	 * When true, readName goes through the delegate's readAltaPath instead of readAltaName; it is
	 * false by default.
	 */
	boolean _nameCanBePath = false;
	
	/** Handler de dispaching général. */
	protected DBAltaDefaultHandlerXml _delegate;

	
    public DBAltaEventHandlerXml(
    	DBLogs.DBLogsManager logMng,
    	Locator locator,
    	CECFactory cecFactory,
    	DBAltaDefaultHandlerXml delegate
    ) {
        super(logMng, locator, cecFactory);
        
        _delegate = delegate;
    }
    
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DBAltaEventHandlerXml setNameCanBePath(boolean bCanBe) {
    	_nameCanBePath = bCanBe;
    	
    	return this;
    }
    
	/**
	 * Null until createEvent has run.
	 */
	public AltaEvent getEvent() {
		return _altaEvent;
	}
    
	@Override
	protected String readName(String eltName, Map<String, String> attrs) throws SAXException {
		if (_nameCanBePath) {
			return _delegate.readAltaPath(eltName, attrs);
		}
		return _delegate.readAltaName(eltName, attrs);
	}
	
	@Override
    protected AltaEvent createEvent() {
        // The assignment records the event for getEvent as well as returning it.
        return _altaEvent = new AltaEvent(getName());
    }
    
	@Override
    protected void configureEvent(Event evt) {
    	// The label applies only to AltaEvent instances and only when one was read;
    	// super.configureEvent runs in every case.
    	if(_label!=null && evt instanceof AltaEvent) {
    		((AltaEvent)evt).setLabel(_label);
    	}
		super.configureEvent(evt);
	}
}
