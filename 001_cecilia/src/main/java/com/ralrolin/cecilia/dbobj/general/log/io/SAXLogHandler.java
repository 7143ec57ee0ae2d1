package com.ralrolin.cecilia.dbobj.general.log.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.logging.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gestionnaire SAX avec log.
 *
 *
 * <dt><b>Erreurs traitees par le log</b>
 * <dd><code>MSG_ERR_DBMOD_XML_ELEMENT_UNKNOWN</code> si un element non connu
 * est rencontrer lors de la lecture d'un flux XML
 */
public abstract class SAXLogHandler extends SAXExtendedHandler {

    /** Logger Java. */
    private static Logger _LOG = Logger.getLogger(SAXLogHandler.class.getPackage().getName());

    /** Les logs pour l'import. */
    DBLogs.DBLogsManager _logManager;

    /**
     * Constructeur avec log.
     *
     * @param logManager le log des importations
     */
    public SAXLogHandler(DBLogs.DBLogsManager logManager) {
        _logManager = logManager;
    }

    /**
     * Acces au gestionnaire de log.
     *
     * @return le gestionnaire
     */
    protected DBLogs.DBLogsManager getLogManager() {
        return _logManager;
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        // The error is recorded before being rethrown, so parsing always stops after an error,
        // with or without a log manager.
        if (_logManager != null) { // Enregistrement dans log
            _logManager.addLog(DBLogs.DBLevel.ERROR, exception.getMessage(), false);
        }
        throw exception;
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // A warning never stops parsing; it goes to the import log when one exists, otherwise to
        // the Java logger.
        if (_logManager != null) { // Enregistrement dans log
            _logManager.addLog(DBLogs.DBLevel.WARNING, exception.getMessage(), false);
        }
        else { // Trace dans le log Java
            _LOG.warning(exception.getMessage());
        }
    }

    /**
     * Operation lors de la rencontre d'un element inconnu.
     *
     * @param key la clef de l'element inconnu
     */
    protected void errorElementUnknown(String key) throws SAXException {
        // The message holds the unknown key and the concrete handler class, and goes through
        // error(), so it is logged and then thrown.
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ELEMENT_UNKNOWN", key, getClass().getName()), getLocator()));
    }

}
