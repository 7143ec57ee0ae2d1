/*
 * Reads a log XML stream into a DBLogs collection: startAction checks that an opening element is
 * the root and, when an entry element closes, validates its attributes into the fields below, and
 * endAction then uses those fields with the element text to add one log. Because endAction reads
 * the fields that startAction filled, startAction must run before endAction for the same closing
 * entry element. A parsing failure raises a SAXParseException, so there is no partial recovery.
 * The collection is created once per handler and returned by getLogs.
 */
package com.ralrolin.cecilia.dbobj.general.log.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Date;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Parser XML des log.
 *
 */
public class DBLogsHandlerXml extends SAXExtendedHandler implements DBObjectXmlConstant {

    /** Intitule de l'element racine. */
    public static final String ELT_CEC_LOGS = "cec.logs";

    /** Intitule d'un log */
    public static final String ELT_CEC_LOG = "cec.log";

    /** Attribut 'create' des balises de log. */
    public static final String ATT_CREATE = "create";

    /** Attribut 'user' des balises de log. */
    public static final String ATT_USER = "user";

    /** Attribut 'level' des balises de log. */
    public static final String ATT_LEVEL = "level";

    /** Attribut 'modify' des balises de log. */
    public static final String ATT_MODIFY = "modify";

    /** Attribut 'private' des balises de log. */
    public static final String ATT_PRIVATE = "private";

    /** Les logs. */
    DBLogs _logs;

    /**
     * A null locator leaves the locator inherited from the base handler in place.
     */
    public DBLogsHandlerXml(Locator locator) {
        _logs = new DBLogs();
        if (locator != null) {
            setLocator(locator);
        }
    }

    /**
     * Recuperation des logs.
     *
     * @return les log lus
     */
    public DBLogs getLogs() {
        // Returns the same instance that endAction fills, so the caller should read it once
        // parsing is over.
        return _logs;
    }

    // Attribut des logs lus
    /** Attribut. */
    long _create = -1;
    /** Attribut. */
    String _user = null;
    /** Attribut. */
    DBLogs.DBLevel _level = null;
    /** Attribut. */
    long _modify = -1;
    /** Attribut. */
    boolean _private = false;

    @Override
    public void startAction(final String key, final Map<String, String> attrs, final boolean startAction)
            throws SAXParseException {
        // Every opening element goes through this check, so any opening element other than
        // 'cec.logs' is rejected.
        if (startAction) { // Debut avec balise de type ouvrante
            if (!ELT_CEC_LOGS.equals(key)) { // Verifier l'intitule
                throw new SAXParseException("La balise de démarrage doit être 'cec.logs'", getLocator());
            }
        }
        else { // Fin avec balise de type fermante
            if (ELT_CEC_LOG.equals(key)) {
                // Reinialiser le stockage des derniers logs lus
                _create = -1;
                _user = null;
                _level = null;
                _modify = -1;
                _private = false;

                // Verifier la presence de l'attribut obligatoire
                String create = attrs.get(ATT_CREATE);
                if (create == null || create.isEmpty()) {
                    throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_CREATE + "'", getLocator());
                }
                try {
                    // A non-numeric value leaves _create at -1, so the check below reports it with
                    // the original text.
                    _create = Long.parseLong(create);
                } catch (NumberFormatException nfe) {
                    // Valeur non numerique : signalee ci-dessous
                }
                // Zero passes this check, but endAction adds a log only when the creation time is
                // strictly positive.
                if (_create < 0) {
                    throw new SAXParseException("L'élément '" + key + "' a un attribut '" + ATT_CREATE + "' non conforme: " + create,
                                                getLocator());
                }

                // Verifier la presence de l'attribut obligatoire
                String user = attrs.get(ATT_USER);
                if (user == null || user.isEmpty()) {
                    throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_USER + "'", getLocator());
                }
                _user = user;

                // Verifier la presence de l'attribut obligatoire
                String level = attrs.get(ATT_LEVEL);
                if (level == null || level.isEmpty()) {
                    throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_LEVEL + "'", getLocator());
                }
                // The level is upper-cased first, so 'error' and 'Error' give the same constant; a
                // null result is rejected below.
                _level = valueOfEnum(DBLogs.DBLevel.class, level.toUpperCase());
                if (_level == null) {
                    throw new SAXParseException("L'élément '" + key + "' a un attribut '" + ATT_LEVEL + "' non conforme: " + level,
                                                getLocator());
                }

                // Lire l'attribut optionnel
                String modify = attrs.get(ATT_MODIFY);
                // When absent or empty, _modify stays at -1 and endAction sets no modification
                // date.
                if (modify != null && !modify.isEmpty()) {
                    try {
                        _modify = Long.parseLong(modify);
                    } catch (NumberFormatException nfe) {
                        // Valeur non numerique : signalee ci-dessous
                    }
                    if (_modify < 0) {
                        throw new SAXParseException("L'élément '" + key + "' a un attribut '" + ATT_MODIFY + "' non conforme: " + modify,
                                                    getLocator());
                    }
                }

                // Lire l'attribut optionnel
                String hlog = attrs.get(ATT_PRIVATE);
                // Only 'true' or 'false', in any case, are accepted; when absent, the entry stays
                // public.
                if (hlog != null && !hlog.isEmpty()) {
                    if (hlog.equalsIgnoreCase("true")) {
                        _private = true;
                    }
                    else if (hlog.equalsIgnoreCase("false")) {
                        _private = false;
                    }
                    else {
                        throw new SAXParseException("L'élément '" + key + "' a un attribut '" + ATT_PRIVATE + "' non conforme: " + hlog,
                                                    getLocator());
                    }
                }
            }
        }
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String str) throws SAXParseException {
        if (ELT_CEC_LOG.equals(key)) {
            if (str == null) {
                throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'élément textuel", getLocator());
            }
            // Trailing spaces are removed two at a time, so "abc   " (three spaces) becomes "abc "
            // and a single trailing space is kept.
            if (str.endsWith("  ")) {
                // Retirer les paires d'espaces en fin de texte
                StringBuilder buffer = new StringBuilder(str);
                int len = buffer.length();
                // The len > 2 bound keeps at least two characters, so a text of four spaces ends
                // as two spaces and is not rejected below.
                while (len > 2 && buffer.charAt(len - 1) == ' ' && buffer.charAt(len - 2) == ' ') {
                    buffer.deleteCharAt(len - 1);
                    buffer.deleteCharAt(len - 2);
                    len = len - 2;
                }
                str = buffer.toString();
            }
            if (str.length() == 0) {
                throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'élément textuel", getLocator());
            }
            // These fields were set by startAction for this element; if any is missing or create
            // is 0, the text is dropped silently.
            if (_create > 0 && _user != null && _level != null) {
                DBLogs.Log log = _logs.addLog(new Date(_create), _user, _level, str);
                // A modify value of 0 is accepted by startAction but sets no modification date
                // here.
                if (_modify > 0) {
                    log.setModif(new Date(_modify));
                }
                log.setPrivate(_private);
            }
        }

        // Returns true only when the root element closes.
        return ELT_CEC_LOGS.equals(key);
    }

}
