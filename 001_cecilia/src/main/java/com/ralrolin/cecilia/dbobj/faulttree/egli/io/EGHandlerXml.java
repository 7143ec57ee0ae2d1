package com.ralrolin.cecilia.dbobj.faulttree.egli.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventExtract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.io.DBAttributesHandlerXml;
import com.ralrolin.cecilia.dbobj.general.event.io.ParamInspecFlightHandlerXml;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.io.LawHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Event Global List - Event Model XML<br>
 * <br>
 *
 */
public class EGHandlerXml extends        SAXWrapHandler
                          implements     EGLIXmlConstant
{

    private static Logger  _LOG = Logger.getLogger(EGHandlerXml.class.getPackage().getName());

    /** Factory of DAO */
    protected CECFactory   _daoFactory;

    /** Name by attribute of event node XML */
    String               _name = null;
    /** Label by 'label' node of event node XML */
    String               _label = null;
    /** Definition by 'ft.define' node of event node XML */
    String               _definition = null;

    /** Law by 'law' node of event node XML */
    Law _law= null;
    /** Inspected law by 'inspected' node of event node XML */
    Param _inspected= null;
    /** Law in inflight by 'inflight' node of event node XML */
    Param _inflight= null;
    /** Law Model (FRB) by 'frb' node of event node XML */
    DBFolder _dbModelLaw= null;
    /** Link subtree by 'ft.link' node of event node XML */
    DBFolder _dbSubTree= null;
    /** Attributes list by 'attributes' node of event node XML */
    Collection<DBAttrib.Value> _attributes= null;
    /** State by 'ft.state' node of event node XML */
    FTEvent.State _ftState= null;
    /** Style by 'ft.style' node of event node XML */
    FTEvent.Style   _ftStyle= null;
    /** CCF (FRB) by 'ft.ccf' node of event node XML */
    DBFolder _dbCcf= null;
    /** Name generic by 'addIfGeneric' attribute of node 'ft.link' */
    String _genericSuffix=null;
    /** Is a generic by 'isGeneric' attribute of event node XML */
    boolean _genericFlag=false;

    /**
     * @param logManager_p Log manager, null no loggers
     * @param locator_p Locator SAX or null
     * @param daoFactory_p Factory of DAO
     */
    public EGHandlerXml(DBLogs.DBLogsManager logManager_p, Locator locator_p, CECFactory daoFactory_p)
    {
        super(logManager_p, locator_p);
        _daoFactory= daoFactory_p;
    }


    /*--------------------------------------------------------------------------------------------*
     * Traitment of differents elements                                                           *
     *--------------------------------------------------------------------------------------------*/

    /**
     * Start element key of class
     */
    protected String _startEltKey=null;

    /**
     * Handlers child used
     */
    protected SAXExtendedHandler _childHandler= null;

    /**
     * Read name element XML linked by the attribute "name"
     *
     * @param eltKey_p Key element XML
     * @return Name of element, null else
     *
     * @throws SAXException Errors parsing or others...
     */
    protected String readName(String eltKey_p, Map<String, String> attsMap_p)
                     throws SAXException
    {
        return readName(eltKey_p, "name", attsMap_p);
    }

    /**
     * To get name of object use for loggers
     *
     * @return Name of object currently use
     */
    protected String getName(){ return _name; }
    /**
     * Obtient le nom formaté du dbobjet pour les support des messages de log.
     */
    private String getMsgName()
    {
        return new StringBuilder(256).append(ResMsgVoc.getString("VOC_EVENT")).append(" ").append(getName()).toString();
    }

    /**
     * Start an element XML
     *
     * @param eltKey_p Key element XML
     * @param attsMap_p Attributes map
     * @param isMain_p Is a main element, sub pattern sinon
     *
     * @throws SAXException Errors parsing or others...
     */
    @Override
    public void startAction(final String eltKey_p, final Map<String, String> attsMap_p, final boolean isMain_p)
                throws SAXException
    {
        // While a child handler is active every start event is forwarded to it, so nested elements
        // of law, inspected, inflight or attributes never reach this handler's own element checks.
        if (_childHandler!=null)
            _childHandler.startAction(eltKey_p, attsMap_p, isMain_p);
        else if (isMain_p)
        {
            // Remembered so that endAction can recognise the closing tag of the event element;
            // endAction dereferences it, so a main start must come before any non-delegated end.
            _startEltKey= eltKey_p;

            // The name is read only when the attribute is present, so an event element without one
            // keeps the previous value, null on a fresh handler.
            if (attsMap_p.get("name")!=null)
                _name= readName(eltKey_p, attsMap_p);

            // Absent attribute leaves the flag false; configureEvent only ever sets it to true,
            // never clears it.
            if (attsMap_p.get(ATT_GENERIC)!=null)
                _genericFlag= readBoolean(eltKey_p, ATT_GENERIC, attsMap_p, false, false);

        }
        else if (!startInternalAction(eltKey_p, attsMap_p))
            errorElementUnknown(eltKey_p);
    }

    /**
     * Start internal action of read XML (differents elements)
     *
     * @param eltKey_p Key element XML
     * @param attsMap_p Attributes map
     *
     * @throws SAXException Errors parsing or others...
     *
     * @return true action enregistre, false sinon
     */
    protected boolean startInternalAction(final String eltKey_p, final Map<String, String> attsMap_p)
                throws SAXException
    {
        String att=null;
        DBFolder dbf=null;

        // DB Model Law
        //-------------
        if ("frb".equals(eltKey_p))
        {
            // The folder is looked up under the law model root; a folder of another family is
            // reported as a warning and dropped, not an error.
            dbf= readDBFolder
                     (eltKey_p, attsMap_p,
                      _daoFactory.createFolderDAO(),
                      DBFolder.Family.BTP_MODEL.getRootName(),
                      false);
            if (
                 dbf!=null &&
                 dbf.getFamily()!=DBFolder.Family.BTP_MODEL
               )
            {
                warning
                    (new SAXParseException
                        (ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbf.getRefPath(), DBFolder.Family.BTP_MODEL),
                         getLocator()));
                // Clearing here keeps an earlier valid frb value, since the field is only assigned
                // when dbf survives.
                dbf= null;
            }

            if (dbf!=null)
                _dbModelLaw= dbf;
        }

        // DB sub tree link (FT.link)
        //---------------------------
        else if (ELT_FT_LINK.equals(eltKey_p))
        {
            // The suffix is read before the folder so it is kept even when the folder lookup fails
            // or is rejected.
            if (attsMap_p.get(ATT_ADD_GENERIC)!=null)
                _genericSuffix= readAttr(eltKey_p, ATT_ADD_GENERIC, attsMap_p);

            dbf= readDBFolder
                     (eltKey_p, attsMap_p,
                      _daoFactory.createFolderDAO(),
                      DBFolder.Family.PROJECT.getRootName(),
                      false);

            // Besides the project family, folders whose family flag is 2, 3 or 5 are also accepted
            // as link targets; any other flag is warned about and ignored.
            if (
                 dbf!=null &&
                 dbf.getFamily()!=DBFolder.Family.PROJECT &&
                 dbf.getFamilyFlag()!=2 &&
                 dbf.getFamilyFlag()!=5 &&
                 dbf.getFamilyFlag()!=3
               )
            {
                warning
                    (new SAXParseException
                        (ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbf.getRefPath(), DBFolder.Family.PROJECT),
                         getLocator()));
                dbf= null;
            }

            if (dbf!=null)
                _dbSubTree= dbf;
        }

        // Law (LAW)
        //----------
        else if ("law".equals(eltKey_p))
        {
             // The child handler now receives every start and end until it reports its own end;
             // its log messages name this event through getMsgName.
             _childHandler= new LawHandlerXml(getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager())
             {
                 /**
                  * Owner name used in log messages
                  */
                 @Override
                 protected String getOwnerObject()
                 {
                     return EGHandlerXml.this.getMsgName();
                 }
             };

             // The triggering element is replayed to the child as its main element so the child
             // records it as its own start key.
             _childHandler.startAction(eltKey_p, attsMap_p, true);
        }

        // Inspected law unitary  (INSPECTED)
        //-------------------------------------------
        else if ("inspected".equals(eltKey_p))
        {
             // Same handler type as inflight; endAction tells them apart by the closing element
             // key.
             _childHandler=
                 new ParamInspecFlightHandlerXml
                         (getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager())
                 {
                     /** Owner name used in log messages */
                     @Override
                     protected String getOwnerObject()
                     {
                         return EGHandlerXml.this.getMsgName();
                     }
                 };

             _childHandler.startAction(eltKey_p, attsMap_p, true);
        }

        // Law, tested in flight unitary (INFLIGHT)
        //-----------------------------------------
        else if ("inflight".equals(eltKey_p))
        {
             _childHandler=
                 new ParamInspecFlightHandlerXml
                         (getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager())
                 {
                     /** Owner name used in log messages */
                     @Override
                     protected String getOwnerObject()
                     {
                         return EGHandlerXml.this.getMsgName();
                     }
                 };

            _childHandler.startAction(eltKey_p, attsMap_p, true);
        }

        // Attributes (ATTRIBUTES)
        //------------------------
        else if ("attributes".equals(eltKey_p))
        {
            // The current event name is passed at creation, so attributes must follow the
            // name-bearing start element to be labelled with it.
            _childHandler=
                new DBAttributesHandlerXml(getLogManager(), getLocator(), _daoFactory, getName());
            _childHandler.startAction(eltKey_p, attsMap_p, true);
        }

        // State event (STATE)
        //--------------------
        else if (ELT_FT_STATE.equals(eltKey_p))
        {
            FTEvent.State ftstate= null;
            Object        obj=null;

            // An unknown value is upper-cased before enum lookup, so "normal" and "NORMAL" map
            // alike; an unmatched value warns and leaves any previous state.
            att=readAttr(eltKey_p, "value", attsMap_p);
            if (att!=null)
            {
                obj= valueOfEnum(FTEvent.State.class, att.toUpperCase());
                if (obj!=null)
                    ftstate= (FTEvent.State)obj;
                else
                    warning
                        (new SAXParseException
                            (ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey_p, "value", att),
                             getLocator()));
            }

            if (ftstate!=null)
                _ftState= ftstate;
        }

        // Style event (STYLE)
        //--------------------
        else if (ELT_FT_STYLE.equals(eltKey_p))
        {
            FTEvent.Style ftstyle= null;
            Object        obj=null;

            // Same lookup rules as the state element: case-insensitive match, warning on no match,
            // previous style kept.
            att=readAttr(eltKey_p, "value", attsMap_p);
            if (att!=null)
            {
                obj= valueOfEnum(FTEvent.Style.class, att.toUpperCase());
                if (obj!=null)
                    ftstyle= (FTEvent.Style)obj;
                else
                    warning
                        (new SAXParseException
                            (ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey_p, "value", att),
                             getLocator()));
            }

            if (ftstyle!=null)
                _ftStyle= ftstyle;
        }

        // Model CCF (ELT_FT_CCF)
        //-----------------------
        else if (ELT_FT_CCF.equals(eltKey_p))
        {
            // Only folders of the CCF model family are kept; others warn and are discarded.
            dbf= readDBFolder
                     (eltKey_p, attsMap_p,
                      _daoFactory.createFolderDAO(),
                      DBFolder.Family.CCF_MODEL.getRootName(),
                      false);
            if (
                 dbf!=null &&
                 dbf.getFamily()!=DBFolder.Family.CCF_MODEL
               )
            {
                warning
                    (new SAXParseException
                        (ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbf.getRefPath(), DBFolder.Family.CCF_MODEL),
                         getLocator()));
                dbf= null;
            }

            if (dbf!=null)
                _dbCcf= dbf;
        }

        // Optionnals elements : not processing
        //-------------------------------------
        else if ("label".equals(eltKey_p)) {}
        else if (ELT_FT_DEFINE.equals(eltKey_p)) {}

        // Element unknown (not continue)
        //-------------------------------
        else
           return false;

        // Returning true tells startAction the element is known; false makes it report an unknown
        // element.
        return true;
    }

    /**
     * End an element XML
     *
     * @param eltKey_p  Key element XML
     * @param eltAttsMap_p Elements point
     * @param txt_p Text associated to element
     *
     * @return true element terminates handled, false else
     *
     * @throws SAXException Errors parsing or others...
     */
    @Override
    public boolean endAction(final String eltKey_p, final Map<String, String> eltAttsMap_p, final String txt_p)
                throws SAXException
    {
         // The child decides when its own element ends; until then every end event returns false
         // so this event stays open.
         if (_childHandler!=null)
        {
            boolean internalEnd=_childHandler.endAction(eltKey_p, eltAttsMap_p, txt_p);

            // Saves element internal to current element
            if (internalEnd)
            {
                // The closing key matches the key that created the child, so the cast matches the
                // handler built in startInternalAction.
                if ("law".equals(eltKey_p))
                    _law= ((LawHandlerXml)_childHandler).getLaw();
                else if ("inspected".equals(eltKey_p))
                    _inspected= ((ParamInspecFlightHandlerXml)_childHandler).getParam();
                else if ("inflight".equals(eltKey_p))
                    _inflight= ((ParamInspecFlightHandlerXml)_childHandler).getParam();
                else if ("attributes".equals(eltKey_p))
                    _attributes=((DBAttributesHandlerXml)_childHandler).getAttributes();

                else
                    _LOG.severe("Erreur interne à la fermeture de l'élément '"+eltKey_p+"'");

                  // Dropping the child returns control of later elements to this handler.
                  _childHandler= null;
            }

            return false;
        }

        // Optionals elements
        //---------------------------
        else if ("label".equals(eltKey_p))
        {
            // Text of label and definition is captured on end because their start is a no-op in
            // startInternalAction.
            _label= txt_p;
            return false;
        }
        else if (ELT_FT_DEFINE.equals(eltKey_p))
        {
            _definition= txt_p;
            return false;
        }

        // Fin de l'élément courant
        //-------------------------
        return _startEltKey.equals(eltKey_p);
    }


    /*--------------------------------------------------------------------------------------------*
     * Gets                                                                                       *
     *--------------------------------------------------------------------------------------------*/

    /**
     * Configure event exact object associated 
     * 
     * @param evt_p Event to configure
     */
    public void configureEvent(FTGlobEventExtract evt_p)
    {
        // Empty label or definition text is treated as absent and leaves the event's current
        // values untouched.
        if (_label!=null && _label.length()>0)
            evt_p.setComment(_label);

        if (_definition!=null && _definition.length()>0)
            evt_p.setDefinition(_definition);

        //---------
        //-- Law
        //---------
        if (_law!=null)
            evt_p.setLaw(_law);
        // Every setter is skipped when nothing was read, so a partially described event keeps its
        // existing values for missing parts.
        if (_inspected!=null)
            evt_p.setInspected(_inspected);
        if (_inflight!=null)
            evt_p.setInflightTested(_inflight);
        if (_attributes!=null)
            evt_p.setAttributes(_attributes);
        if (_ftState!=null)
            evt_p.setState(_ftState);

        if (_ftStyle!=null)
            evt_p.setStyle(_ftStyle);

        //--------
        //-- FRB 
        //--------
        if (_dbSubTree!=null)
            evt_p.setSubTree(_dbSubTree);
        if (_dbModelLaw!=null)
            evt_p.setModelLaw(_dbModelLaw);

        if (_dbCcf!=null)
            evt_p.setCCF(_dbCcf);

        if (_genericFlag)
            evt_p.setGenericFlag(true);
        // An empty suffix attribute is ignored, the same as a missing one.
        if (_genericSuffix!=null && _genericSuffix.length()>0)
            evt_p.setGenericSuffix(_genericSuffix);
    }
}
