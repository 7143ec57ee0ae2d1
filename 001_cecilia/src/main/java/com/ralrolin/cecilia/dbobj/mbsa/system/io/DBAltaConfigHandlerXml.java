/*
 * Reads one alta.config XML element and its nested alta.init entries into an AltaConfig. A parent
 * handler first calls startAction with startAction true for the opening element, which records the
 * name and starts a fresh map of initial values. Later calls with false add each alta.init
 * path/value pair or accept a label element. endAction stores the label text, and on the closing
 * alta.config element it builds the AltaConfig and returns true so the parent can collect it
 * through getConfig.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaDefaultHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gestion du fichier de configuration du système sous format XMl
 */
public class DBAltaConfigHandlerXml extends DBAltaDefaultHandlerXml implements DBObjectXmlConstant
{
    private static Logger _LOG = Logger.getLogger(DBAltaConfigHandlerXml.class.getPackage().getName());

    /** XMl: marqueur d'une valeur initiale */
    public static final String ELT_ALTA_INIT   = "alta.init";
    /** XMl: marqueur d'une configuration */
    public static final String ELT_ALTA_CONFIG = "alta.config";

    /**
     * Stays null until endAction sees the closing alta.config element, so getConfig returns null
     * before then.
     */
    AltaConfig _altaConfig = null;
    /**
     * Empty rather than null, so a config without a label element gets an empty label from
     * createConfig.
     */
    String _label = "";
    String _name  = null;
    /**
     * Created by the opening call, so alta.init elements must follow it; the LinkedHashMap keeps
     * the init entries in file order.
     */
    Map<String, String> _inits = null;

    protected DBAltaConfigHandlerXml(DBLogs.DBLogsManager manager, Locator locator)
    {
        super(manager, locator);
    }

    /**
     * Recuperation de la configuration apres lecture
     * @return Configuration lue
     */
    public AltaConfig getConfig()
    {
        return _altaConfig;
    }

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException
    {
        // True only for the element that opened this handler, which must be alta.config or an
        // error is reported.
        if (startAction)
        {
            if (!ELT_ALTA_CONFIG.equals(key))
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_ALTA_CONFIG), getLocator()));
            _name = readName(key, "name", attrs);
            _inits = new LinkedHashMap<String, String>();
        }
        else
            if (ELT_ALTA_INIT.equals(key))
            {
                String path = readAltaPath(key, attrs);

                String value = attrs.get("value");
                if ((value == null) || value.isEmpty())
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "value"), getLocator()));

                // A repeated path keeps the last value, and the warning is logged only when the
                // value differs: a=1 then a=2 warns and stores 2, while a=1 twice stays silent.
                String oldValue = _inits.put(path, value);
                if ((oldValue != null) && !oldValue.equals(value))
                    _LOG.warning("La configuration initiale '" + _name + "' avait deja la valeur '" + oldValue
                            + "' pour la variable '" + path + "'");
            }
            else
                if (!"label".equals(key))
                    errorElementUnknown(key);
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXParseException
    {
        // Returns false for label so that the parent keeps routing the following elements to this
        // handler.
        if ("label".equals(key))
        {
            _label = txt;
            return false;
        }
        // Returning true tells the parent that this handler's own element is closed and the result
        // is ready.
        boolean result = ELT_ALTA_CONFIG.equals(key);
        if (result)
            _altaConfig = createConfig();
        return result;
    }

    /**
     * Hands the collected name, label and init map to the config through chained setters.
     */
    protected AltaConfig createConfig()
    {
        return new AltaConfig().setName(_name)
                .setLabel(_label)
                .setStates(_inits);
    }
}
