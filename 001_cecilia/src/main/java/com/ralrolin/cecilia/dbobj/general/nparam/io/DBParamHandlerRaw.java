package com.ralrolin.cecilia.dbobj.general.nparam.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.io.SAXLogHandler;

import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads a parameter whose root element holds a numeric type attribute and the value as raw text
 * parsed by LawParser.
 */
public class DBParamHandlerRaw extends SAXLogHandler implements DBParamHandler {


    /** Le logger */
    private static Logger _LOG = Logger.getLogger(DBParamHandlerRaw.class
            .getPackage().getName());

    /** Indique si la balise racine a ete traitee. */
    boolean _bXMLRoot = false;

    /** Le type du parametre. */
    TypeParam _type;

    /** La valeur du parametre. */
    Param _value;
    
    /** La fabrique de la base */
    CECFactory _cecFactory;

    /**
     * Constructeur avec le gestionnaire de logs.
     * 
     * @param logMng
     *            le gestionnaire de logs.
     * @param cecFactory
     *            la fabrique de la base.
     */
    public DBParamHandlerRaw(DBLogs.DBLogsManager logMng, CECFactory cecFactory) {
        super(logMng);
        _cecFactory = cecFactory;
    }

    /**
     * @return the type of the parameter.
     */
    @Override
    public TypeParam getParamType() {
        return _type;
    }

    /**
     * @return the value of the parameter.
     */
    @Override
    public Param getParamValue() {
        return _value;
    }

    /**
     * Manage the start element.
     * 
     * @param key
     *            the element qualified name.
     * @param attrs
     *            the element attributes.
     */
    @Override
    public void startAction(String key, Map<String, String> attrs,
            boolean startAction) throws SAXException {
        // Si la balise racine est attendue.
        if (!_bXMLRoot && key.equals(ELT_CEC_PARAM)) {
            // Lecture du type.
            String type = attrs.get("type");
            if (type == null || type.isEmpty()) {
                error(new SAXParseException(ResMsgCore.msgFormat(
                        "MSG_ERR_DBMOD_XML_ATTR_NO", ELT_CEC_PARAM, "type"), getLocator()));
            } else {
                try {
                    // A type that is not a number leaves _type null, and the null check below then
                    // reports it as a format error.
                    _type = TypeParam.getType(Integer.parseInt(type));
                } catch (NumberFormatException nfE) {
                }
                if (_type == null) {
                    error(new SAXParseException(ResMsgCore.msgFormat(
                            "MSG_ERR_DBMOD_XML_ATTR_FORMAT", ELT_CEC_PARAM, "type"),
                            getLocator()));
                }
            }

            // The root is marked as seen even when the type is invalid, so a second root element
            // is reported as unknown.
            _bXMLRoot = true;
        } else {
            errorElementUnknown(key);
        }
    }

    /**
     * Manage the end element.
     * 
     * @param key
     *            the element qualified name.
     * @param txt
     *            the characters read if it's the end of root element.
     * @return always false.
     */
    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt)
            throws SAXException {
        if (_bXMLRoot && key.equals(ELT_CEC_PARAM)) {
            // Si le type est nul.
            if (_type == null) {
                // Reached only if error() did not stop the parse on a missing or bad type.
                throw new NullPointerException();
            }

            LawParser lawParser = new LawParser(_cecFactory.getLawManager(), null);
            // The text is trimmed before parsing, so whitespace around the value is ignored.
            _value = lawParser.parseParam(txt.trim());
            // Si la formule n'a pas pu etre lue.
            if (_value == null) {
                    String firstMsg = null;
                    if (lawParser.withError()) {
                        for (String msg : lawParser.getErrors()) {
                            // Only the first parser error goes into the reported message; every
                            // error is logged at FINER.
                            if (firstMsg == null) {
                                firstMsg = msg;
                            }
                            _LOG.finer(msg);
                        }
                    }
                    error(new SAXParseException(ResMsgCore.msgFormat(
                            "MSG_ERR_DBMOD_EVENT_RAW_PARAM", txt, firstMsg != null ? firstMsg
                                    : "Unknown error"), getLocator()));
            }
            // This only runs if error() throws; otherwise a null _value fails here.
            _value.setType(_type);
            
            // Resetting the flag lets a later root element be accepted again.
            _bXMLRoot = false;
        }
        return false;
    }

}
