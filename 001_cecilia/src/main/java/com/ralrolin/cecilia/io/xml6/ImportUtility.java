/*
 * Imports an export document from a stream. readXml parses it with a SAX parser that loads no
 * external entities or DTDs and drives a DBRootHandlerXml, which attaches folders and stores
 * preferences through the DAO factory. Messages go to one DBLogs instance, which is kept across
 * calls and returned by getLogs.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

public class ImportUtility  {

    DAOFactory _daoFactory;

    DBLogs _logs;

    DBLogs.DBLogsManager _logsManager;

    public ImportUtility(DAOFactory daoFactory) {
        _daoFactory = daoFactory;
        _logs = new DBLogs();
        _logsManager = new DBLogs.DefaultManager("admin", _logs);

    }

    public DBLogs getLogs() {
        return _logs;
    }

    /**
     * Analyse le document XML à partir du flux.
     */
    public void readXml(InputStream input, boolean reader) throws IOException {


        // The reader flag is forwarded to the root handler, where it filters the imported
        // preferences.
        DBRootHandlerXml xmlHandler = new DBRootHandlerXml(_logsManager, _daoFactory, reader);

        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // no external entities or DTDs are resolved from imported files
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            SAXParser parseur = fabrique.newSAXParser();

            parseur.parse(input, xmlHandler);

            return;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n");
            Locator loc = xmlHandler.getLocator();
            if (loc != null) {
                sb.append("in [line = ");
                sb.append(loc.getLineNumber());
                sb.append("] [col = ");
                sb.append(loc.getColumnNumber());
                sb.append("]\n");
            }
            sb.append(e.getMessage());

            throw new IOException(sb.toString(), e);
        }
    }

}
