/*
 * Collects the key and value attributes of each preference element inside cec.prefs into an
 * insertion-ordered map, read by the caller through getPrefs. Returning true at the end of
 * cec.prefs marks the collection as complete.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBPreferenceHandlerXml extends SAXWrapHandler implements DBFolderXmlConstant {

    public DBPreferenceHandlerXml(DBLogs.DBLogsManager logMng, Locator locator) {
        super(logMng, locator);
    }

    /**
     * LinkedHashMap keeps the document order; a repeated key takes the later value but keeps the
     * position of its first occurrence.
     */
    Map<String, String> _preferences = new LinkedHashMap<String, String>();

    public Map<String, String> getPrefs() {
        return _preferences;
    }

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean primary) throws SAXException {
        if (primary) {
            if (!"cec.prefs".equals(key)) {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", "cec.prefs"), getLocator()));
            }

        } else {
            if ("preference".equals(key)) {
                //  <preference key="" value=""/>                        
                String prefKey = readName(key, "key", attrs);
                // The value is read directly from the attributes, so an empty string is stored as
                // is, while a missing value is reported.
                String prefVal = attrs.get("value");
                if (prefVal == null) {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key,
                            "value"), getLocator()));

                }
                _preferences.put(prefKey, prefVal);

            } else {
                errorElementUnknown(key);
            }
        }
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {

        // Only the closing cec.prefs returns true; each preference element ends with false.
        if ("cec.prefs".equals(key)) {
            // final element

            return true;
        }

        return false;
    }
}
