/*
 * Handles the SAX events of a system model file whose root element is cec.mbsa, extending the
 * equipment handler with configuration and colour sections. startAction forwards each element to
 * the active sub-handler, checking event, config, colour, sync and then content in that order.
 * With none active, it validates the root or opens a new sub-handler for alta.event, alta.config
 * or alta.colors, and leaves other elements to the equipment logic. endAction routes closing
 * elements the same way. When a config or colour sub-handler reports that its element has closed,
 * the result goes into _mapConfigs or _altaColor and the sub-handler field is cleared, so later
 * elements come back to this handler.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBAltaEventHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.io.DBEquipmentHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gestion du fichier de configuration du système sous format XMl
 */
public class DBSystemHandlerXml extends DBEquipmentHandlerXml
{
    private static Logger _LOG = Logger.getLogger(DBSystemHandlerXml.class.getPackage().getName());

    /** Etiquette générale du fichier XML */
    public static final String ELT_CEC_MODEL = "cec.mbsa";

    /**
     * Keyed by config name in insertion order; a later config with the same name replaces the
     * earlier one after a warning.
     */
    Map<String, AltaConfig> _mapConfigs;
    /** Description des couleurs */
    AltaColor _altaColor;

    public DBSystemHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory cecFactory)
    {
        super(manager, locator, cecFactory, ELT_CEC_MODEL);
        _mapConfigs = new LinkedHashMap<String, AltaConfig>();
    }

    /**
     * Recuperation de la liste des configurations apres lecture
     * @return Liste de configurations
     */
    public Collection<AltaConfig> getConfigs()
    {
        // Returns the map's values view, so the configs come back in the order they were read.
        return _mapConfigs.values();
    }

    /**
     * Recuperation de la liste des couleurs apres lecture
     * @return Liste de couleur
     */
    public AltaColor getColors()
    {
        // Null when the file has no alta.colors element; a second alta.colors element replaces the
        // first one's result.
        return _altaColor;
    }

    /**
     * Left empty, so no attributes are read from the root element in this file type.
     */
    @Override
    protected void readAttributesComponent(String key, Map<String, String> attrs) throws SAXParseException
    {
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    /**
     * Each is set when its element opens and cleared when that element closes; because startAction
     * forwards to an active sub-handler first, a new one cannot open while another is active.
     */
    DBAltaConfigHandlerXml _configHandler = null;
    DBAltaColorHandlerXml _colorHandler = null;

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException
    {
        // Nested elements are passed on with startAction false, so the sub-handlers treat them as
        // children rather than as their own opening element.
        if (_eventHandler != null)
            _eventHandler.startAction(key, attrs, false);
        else
            if (_configHandler != null)
                _configHandler.startAction(key, attrs, false);
            else
                if (_colorHandler != null)
                    _colorHandler.startAction(key, attrs, false);
                else
                    if (_syncHandler != null)
                        _syncHandler.startAction(key, attrs, false);
                    else
                        if (_contentHandler != null)
                            _contentHandler.startAction(key, attrs, false);
                        else
                            if (startAction)
                            {
                                // Only the first element arrives with startAction true, and it
                                // must equal the root tag given to the super constructor.
                                if (!_topElement.equals(key))
                                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START",
                                            _topElement), getLocator()));
                                readAttributesComponent(key, attrs);
                            }
                            else
                                if ("alta.event".equals(key))
                                {
                                    _eventHandler = new DBAltaEventHandlerXml(getLogManager(), getLocator(), _cecFactory,
                                        this);
                                    // Le lecteur tolere les chemins dans la description des evenements
                                    _eventHandler.setNameCanBePath(true);
                                    _eventHandler.startAction(key, attrs, true);
                                }
                                else
                                    if (DBAltaConfigHandlerXml.ELT_ALTA_CONFIG.equals(key))
                                    {
                                        _configHandler = new DBAltaConfigHandlerXml(getLogManager(), getLocator());
                                        // The opening element is passed on with true so that the
                                        // sub-handler validates it and sets up its own state.
                                        _configHandler.startAction(key, attrs, true);
                                    }
                                    else
                                        if (DBAltaColorHandlerXml.ELT_ALTA_COLORS.equals(key))
                                        {
                                            _colorHandler = new DBAltaColorHandlerXml(getLogManager(), getLocator(), _cecFactory);
                                            _colorHandler.startAction(key, attrs, true);
                                        }
                                        else
                                            startEquipmentAction(key, attrs, startAction);
    }

    @Override
    protected void startComponentAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException
    {
        // Component elements are handled by the node-level start logic in this file type.
        startNodeAction(key, attrs, startAction);
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException
    {
        // The event sub-handler takes priority for closing elements, through endEvent.
        if (_eventHandler != null)
            return endEvent(key, attrs, txt);
        if (_configHandler != null)
        {
            boolean result = _configHandler.endAction(key, attrs, txt);
            // True only when the sub-handler saw its own closing alta.config; nested closings
            // return false and leave it active.
            if (result)
            {
                if (DBAltaConfigHandlerXml.ELT_ALTA_CONFIG.equals(key))
                {
                    AltaConfig config = _configHandler.getConfig();
                    if (config != null)
                    {
                        String name = config.getName();
                        // A duplicate name only warns, and put then replaces the earlier entry:
                        // two configs named 'init' leave only the second.
                        if (_mapConfigs.containsKey(name))
                            warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_CONFIG_ALREADY",
                                    name), getLocator()));
                        _mapConfigs.put(name, config);
                    }
                }
                else
                    _LOG.severe("Erreur interne \u00e0 la fermeture de l'\u00e9l\u00e9ment '" + key + "'");
                // Cleared even on the internal-error path, so the following elements are handled
                // by this handler again.
                _configHandler = null;
            }

            // Returns false for every closing element taken by the config sub-handler, including
            // alta.config itself.
            return false;
        }
        if (_colorHandler != null)
        {
            boolean result = _colorHandler.endAction(key, attrs, txt);
            if (result)
            {
                if (DBAltaColorHandlerXml.ELT_ALTA_COLORS.equals(key))
                    _altaColor = _colorHandler.getColors();
                else
                    _LOG.severe("Erreur interne \u00e0 la fermeture de l'\u00e9l\u00e9ment '" + key + "'");
                _colorHandler = null;
            }

            return false;
        }
        // Reached only when no event, config or colour sub-handler is active.
        return super.endAction(key, attrs, txt);
    }
}
