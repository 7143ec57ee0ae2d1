/*
 * Base for SAX handlers that read names from XML attributes through the inherited readName and
 * check them with DBFactory.verifyNameAltarica. A failed check is reported through error as a
 * SAXParseException at the current locator position, and the name read is returned as well.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class DBAltaDefaultHandlerXml extends SAXWrapHandler implements DBObjectXmlConstant {

	protected DBAltaDefaultHandlerXml(DBLogs.DBLogsManager manager, Locator locator) {
		super(manager, locator);
	}

	/**
	 * Lecture d'un nom - verifier le nom
	 */
	public String readAltaName(String key, Map<String, String> attrs) throws SAXException {
		// lecture du nom
		String name = readName(key, "name", attrs);
		
		// verification du format
		if (!DBFactory.verifyNameAltarica(name))
        	error(new SAXParseException(ResMsgCore
                    .msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "name", name),
                        getLocator()));

		return name;
	}

        /**
         * Lecture d'un chemin pointe - chaque element est verifie
         */
        public String readAltaPath(String key, Map<String, String> attrs) throws SAXException {
            // The name is trimmed and the trimmed value is returned. A leading or trailing dot is
            // an error before any segment is checked; otherwise each dot-separated segment must
            // pass verifyNameAltarica, stopping at the first failure. Example: "a.b" passes when
            // both segments do, "a." fails.
            String name = readName(key, "name", attrs);

            name = name.trim();
            boolean error = false;
            if (name.startsWith(".") || name.endsWith("."))
                error = true;
            if (!error) {
                StringTokenizer st = new StringTokenizer(name, ".");
                while (st.hasMoreTokens() && !error) {
                    String element = st.nextToken();
                    if (!DBFactory.verifyNameAltarica(element))
                        error = true;
                }
            }

            if (error)
                    error(new SAXParseException(ResMsgCore
                    .msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "name", name),
                        getLocator()));
            return name;
        }

}
