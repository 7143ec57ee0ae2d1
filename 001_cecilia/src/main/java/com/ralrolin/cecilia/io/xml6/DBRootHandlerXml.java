/*
 * Dispatches the events of a cec.export document. The root element is only checked. A cec.folder
 * or cec.prefs child gets a new sub-handler, which then receives every start and end event,
 * including its own opening element as primary, until its endAction returns true. A finished
 * folder is attached under the root folder of its family. Finished preferences are written as one
 * XML text into the master user's Default preference, skipping filtered keys in reader mode.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBRootHandlerXml extends SAXWrapHandler implements DBFolderXmlConstant {

    protected DAOFactory _daoFactory;

    /** Mode de lecture */
    protected boolean _reader;

    /**
     * In reader mode, preferences whose keys start with a prefix in _readerFilterPrefsKey are not
     * saved.
     */
    public DBRootHandlerXml(DBLogs.DBLogsManager logMng, DAOFactory daoFactory, boolean reader) {
        super(logMng, null);
        _daoFactory = daoFactory;
        _reader = reader;
    }

    /**
     * At most one of these is non-null at a time: each is created only while both are null and is
     * cleared when its endAction returns true.
     */
    DBFolderHandlerXml _childHandler = null;
    DBPreferenceHandlerXml _preferenceHandler = null;

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean primary) throws SAXException {
        if (_childHandler != null) {
            _childHandler.startAction(key, attrs, primary);
        } else if (_preferenceHandler != null) {
            _preferenceHandler.startAction(key, attrs, primary);
        } else if (primary) {
            if (!"cec.export".equals(key)) {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", "cec.export"), getLocator()));
            }
        } else {
            if ("cec.folder".equals(key)) {
                // The opening element is passed on as primary so the sub-handler treats it as its
                // own root element.
                _childHandler = new DBFolderHandlerXml(getLogManager(), getLocator(), _daoFactory);
                _childHandler.startAction(key, attrs, true);
            } else if ("cec.prefs".equals(key)) {
                _preferenceHandler = new DBPreferenceHandlerXml(getLogManager(), getLocator());
                _preferenceHandler.startAction(key, attrs, true);
            } else {
                errorElementUnknown(key);
            }
        }
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {

        if (_childHandler != null) {
            // Events keep going to the folder handler until it reports its closing element. Only
            // then is its folder linked in both directions under the root folder found by the
            // family's root name; a null folder is not attached. The handler is then dropped so a
            // later sibling starts fresh.
            boolean result = _childHandler.endAction(key, attrs, txt);
            if (result) {
                DBFolder dbFolder = _childHandler.getDBFolder();
                if (dbFolder != null) {

                    DAOFolder daoFolder = _daoFactory.createFolderDAO();
                    DBFolder dbRoot = daoFolder.getRootID(dbFolder.getFamily().getRootName());
                    dbRoot.getChildren().add(dbFolder);
                    dbFolder.setParent(dbRoot);

                }
                _childHandler = null;
            }

            // Delegated events never end the export itself.
            return false;

        } 
        
        if (_preferenceHandler != null) {
            boolean result = _preferenceHandler.endAction(key, attrs, txt);
            if (result) {
                Map<String, String> prefs = _preferenceHandler.getPrefs();
                if (prefs != null && !prefs.isEmpty()) {

                    // An empty map writes nothing, leaving any stored Default preference as it
                    // was.
                    savePreference(prefs);
                }

                _preferenceHandler = null;
            }

            return false;
        }

        if ("cec.export".equals(key)) {
            return true;   // final element
        }

        return false;
    }

    /**
     * Builds the cec.prefs text and prepends the XML prolog; e.g. {a=1} gives a cec.prefs element
     * holding <preference key='a' value='1'/>. It then creates the master user's Default
     * preference or overwrites the existing one. A failed create or update is only logged as a
     * warning.
     */
    protected void savePreference(Map<String, String> prefs) {
        StringBuilder outData = new StringBuilder();

        outData.append("<").append("cec.prefs").append(">\n");
        for (Map.Entry<String, String> pref : prefs.entrySet()) {
            // If reader mode filters every key, an empty cec.prefs element is still stored.
            if (_reader && filterReader(pref.getKey())) { continue; }
            outData.append("  <").append("preference");
            outData.append(" key='" + DefaultIOParameters.toXML(pref.getKey()) + "'");
            outData.append(" value='" + DefaultIOParameters.toXML(pref.getValue()) + "'");
            outData.append("/>\n");
        }
        outData.append("</").append("cec.prefs").append(">\n");

        DBUser dbUser = _daoFactory.createUserDAO().getMasterUser();
        DBPreference dbPref = _daoFactory.createPreferenceDAO().find(dbUser, "Default");

        if (dbPref == null) {
            dbPref = new DBPreference().setUser(dbUser).setName("Default");
            dbPref.setValue("<?xml version='1.0'?>\n" + outData.toString());

            dbPref = _daoFactory.createPreferenceDAO().create(dbPref);
            if (dbPref == null) {
                Logger.getLogger(DBRootHandlerXml.class.getName()).warning("Probleme lors de la creation des preferences par defaut");
            }
        } else {
            dbPref.setValue("<?xml version='1.0'?>\n" + outData.toString());

            if (!_daoFactory.createPreferenceDAO().update(dbPref)) {
                Logger.getLogger(DBRootHandlerXml.class.getName()).warning("Probleme lors de la sauvegarde des preferences par defaut");
            }

        }
    }

    /**
     * Liste des préférences à ne pas importer en mode lecture
     */
    protected List<String> _readerFilterPrefsKey = Arrays.asList(new String[] {
            "com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdEngine",
            "com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGL"
    });

    /**
     * @return true si la préférence doit être filtré en mode lecture
     */
    private boolean filterReader(String key) {
        for (String filter : _readerFilterPrefsKey) {
            // Prefix match, so keys that extend a listed name are filtered too.
            if (key.startsWith(filter)) { return true; }
        }
        return false;
    }
}
