/*
 * Reads a synchronization event from XML through SAX callbacks. The event's opening element
 * supplies its name and type, nested alta.event elements supply the names of the synchronized
 * events, and any other element goes to the inherited event handling. createEvent later builds the
 * event from the parsed name and type, and configureEvent attaches the collected names. Both rely
 * on startAction having run first.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBAltaEventHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaDefaultHandlerXml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handler to read XML file to read Synchronization event. 
 */
public class DBAltaSynchroHandlerXml extends DBAltaEventHandlerXml
{
    /**
     * Set from the type attribute of the opening element and read by createEvent.
     */
    AltaSynchro.Type _type;
    /**
     * The list keeps event names in document order, and the set only rejects duplicates. For
     * example, names a, b, a give the list [a, b].
     */
    List<String> _lstEvents = new ArrayList<String>();
    Set<String>  _setEvents = new HashSet<String>();

    public DBAltaSynchroHandlerXml(DBLogs.DBLogsManager manager
                                   ,Locator             locator
                                   ,CECFactory          daoFactory
                                   ,DBAltaDefaultHandlerXml delegate
                                 )
    {
        super( manager, locator, daoFactory, delegate);
    }

    @Override
    public AltaSynchro getEvent(){
        return (AltaSynchro)_altaEvent;
    }

    /**
     * While a child handler is active, every element is forwarded to it; otherwise startAction
     * true marks this event's own opening element.
     */
    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction)
        throws SAXException
    {
        if( _childHandler != null)
            _childHandler.startAction(key, attrs, startAction);
        else
        if( startAction){
            _startEltKey = key;
            _name = _delegate.readAltaName(key, attrs);
            String attr = attrs.get("type");
            if( attr == null || attr.isEmpty()){
                error( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "type"), getLocator()));
            }
            // Upper-casing makes the match case-insensitive, so "ccf" is accepted, while an
            // unknown value such as "xyz" draws a warning and falls back to CCF.
            AltaSynchro.Type type = valueOfEnum(AltaSynchro.Type.class, attr.toUpperCase());
            if( type == null){
                warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "type", attr), getLocator()));
                type = AltaSynchro.Type.CCF;
            }
            _type = type;
        } else
        if( "alta.event".equals(key)){
            String name = attrs.get("name");
            if( name == null || name.isEmpty()){
                error( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "name"), getLocator()));
            }
            if( ! _setEvents.contains( name)){
                _setEvents.add( name);
                _lstEvents.add( name);
            }
        } else super.startAction(key, attrs, false); // Refer to DBAltaEventHandlerXml
    }

    @Override
    protected AltaEvent createEvent(){
        // Also stores the new event in _altaEvent, which getEvent casts back to AltaSynchro.
        return _altaEvent = new AltaSynchro( getName()).setType( _type);
    }
    
    @Override
    protected void configureEvent(Event evt){
        AltaSynchro asyn = (AltaSynchro)evt;
        // The collected names are attached before the inherited configuration runs.
        asyn.setEvents( _lstEvents);
        super.configureEvent( evt);
    }
}
