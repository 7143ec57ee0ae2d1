package com.ralrolin.cecilia.dbobj.general.log.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Date;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handler pour les objets de log sérialisés en XML
 *
 */
public class DBLogsHandlerXml extends SAXExtendedHandler implements DBObjectXmlConstant
{
	/**  les éléments spécifiques pour les logs */
	
	public static final String ELT_CEC_LOGS = "cec.logs";
	/** Elément pour un log */
	public static final String ELT_CEC_LOG = "cec.log";
	
	/** Les attributs */
	
	/** Attribut 'create' d'un log (format Long de la date) (obligatoire)*/
	public static final String ATT_CREATE = "create";
	/** Attribut 'user' d'un log (utilisateur) (obligatoire)*/
	public static final String ATT_USER = "user";
	/** Attribut 'level' d'un log ('DBLevel') (obligatoire)*/
	public static final String ATT_LEVEL = "level";
	/** Attribut 'modify' d'un log (format Long de la date) (facultatif)*/
	public static final String ATT_MODIFY = "modify";
	/** Attribut 'private' d'un log ('true', 'false') (Défaut: false, facultatif)*/
	public static final String ATT_PRIVATE = "private";

	/** Les logs en cours de traitement */
	DBLogs _logs;

	/**
	 * Préparer 
	 * @param locator localisateur SAX (peut être null)
	 */
	public DBLogsHandlerXml(Locator locator) 
	{
		_logs = new DBLogs();
		if  (locator != null) {
			setLocator(locator);
		} 
	}

	/**
	 * Les logs en cours de traitement 
	 * @return Les logs en cours de traitement
	 */
	public DBLogs getLogs() 
	{
		return _logs;
	}

	/** Date de création (-1: erreur)*/
	long _create = -1;
	/** Utilisateur */
	String _user = null;
	/** Niveau */
	DBLogs.DBLevel _level = null;
	/** Date de modification (-1: erreur ou absent)*/
	long _modify = -1;
	/** Privé */
	boolean _private = false;

	/**
	 * La balise commence
	 * @param key nom de la balise (En minuscule)
	 * @param attrs attributs de la balise (Noms en minuscule, 'key' et 'value')
	 * @param isStart true balise de début 'xx' ou autre 'xx/'
	 * @throws SAXParseException anomalie SAX
	 */
	@Override
	public void startAction(
			String key, 
			Map<String, String> attrs, 
			boolean isStart) 
					throws SAXParseException 
	{
		// The opening tag must be the root 'cec.logs'; every other element is handled as a closed
		// tag.
		if (isStart) {
			if (!ELT_CEC_LOGS.equals(key)) {
				throw new SAXParseException("La balise de démarrage doit être '" + ELT_CEC_LOGS + "'", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return;
		}

		// Une balise de log ?
		if (ELT_CEC_LOG.equals(key)) {

			// Réinitialisation
			_create = -1;
			// Every field is cleared first so that an optional attribute absent on this log never
			// inherits the value of the previous log.
			_user = null;
			_level = null;
			_modify = -1;
			_private = false;

			// 'create'
			String value = attrs.get(ATT_CREATE);
			if ((value == null) || value.isEmpty()) {
				throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_CREATE + "'", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			try {
				// A non-numeric value leaves _create at -1, so the range check below rejects it
				// along with negative numbers; "0" passes here.
				_create = Long.parseLong(value);
			} catch (NumberFormatException ignored) {}
			if (_create < 0) {
				throw new SAXParseException(
						"L'élément '" +key + "' a un attribut '" + ATT_CREATE + "' non conforme: " + value, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						getLocator());
			}

			// 'user'
			value = attrs.get(ATT_USER);
			if ((value == null) || value.isEmpty()) {
				throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_USER + "'", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			_user = value;

			// 'level'
			value = attrs.get(ATT_LEVEL);
			if ((value == null) || value.isEmpty()) {
				throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'attribut '" + ATT_LEVEL + "'", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Matching is case-insensitive because the value is upper-cased before the lookup; a
			// null result means no constant of that name.
			_level = valueOfEnum(DBLogs.DBLevel.class, value.toUpperCase());
			if (_level == null) {
				throw new SAXParseException(
						"L'élément '" +key + "' a un attribut '" + ATT_LEVEL + "' non conforme: " + value, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						getLocator());
			}

			// 'modify'
			value = attrs.get(ATT_MODIFY);
			if ((value != null) && !value.isEmpty()) {
				try {
					// Parsed only when present, so an absent 'modify' stays -1 and no modification
					// date is set; a non-numeric value also leaves -1 and is rejected below.
					_modify = Long.parseLong(value);
				} catch (NumberFormatException ignored) {}
				if (_modify < 0) {
					throw new SAXParseException(
							"L'élément '" +key + "' a un attribut '" + ATT_MODIFY + "' non conforme: " + value, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							getLocator());
				}
			}

			// 'private'
			value = attrs.get(ATT_PRIVATE);
			if ((value != null) && !value.isEmpty()) {
				// Only "true" or "false" in any case is accepted; anything else is a parse error
				// rather than a silent false.
				if (value.equalsIgnoreCase(Boolean.toString(true))) {
					_private = true;
				} else if (value.equalsIgnoreCase(Boolean.toString(false))) {
					_private = false;
				} else {
					throw new SAXParseException(
							"L'élément '" +key + "' a un attribut '" + ATT_PRIVATE + "' non conforme: " + value, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							getLocator());
				}
			}
		}
	}

	/**
	 * Balise terminée
	 * @param key nom de la balise (En minuscule)
	 * @param attrs attributs de la balise (Noms en minuscule, 'key' et 'value')
	 * @param txt Le texte entre la balise de départ et la balise de fin (Il peut y avoir des codes CDATA)
	 * @return true si fin de la balise attendue
	 * @throws SAXParseException Exception de format SAX
	 */
	@Override
	public boolean endAction(
			String key, 
			Map<String, String> attrs, 
			String txt) 
					throws SAXParseException 
	{
		if (ELT_CEC_LOG.equals(key)) {

			if (txt == null) {
				throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'élément textuel", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Suppression des paires de blancs terminaux
			if (txt.endsWith("  ")) { //$NON-NLS-1$
				StringBuilder buffer = new StringBuilder(txt);
				int len = buffer.length();
				// Trailing spaces are removed two at a time, so an odd run keeps one space, e.g.
				// "abc   " (3 spaces) becomes "abc ". The len > 2 bound always keeps at least two
				// characters, so a text of only spaces never becomes empty here.
				while ((len > 2) 
						&& (buffer.charAt(len - 1) == ' ')
						&& (buffer.charAt(len - 2) == ' ')) {
					buffer.deleteCharAt(len - 1);
					buffer.deleteCharAt(len - 2);
					len -= 2;
				}

				txt = buffer.toString();
			}

			// Vide?
			if (txt.length() == 0) {
				throw new SAXParseException("La balise '" + ELT_CEC_LOG + "' n'a pas d'élément textuel", getLocator()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Cohérence
			if ( (_create > 0)
					&& (_user != null)
					&& (_level != null)) {

				// Ajouter
				DBLogs.Log log = _logs.addLog(
						new Date(_create),
						_user,
						_level,
						txt);

				// Date modification
				if (_modify > 0) {
					log.setModif(new Date(_modify));
				}

				// Privé
				log.setPrivate(_private);
			}
		}

		// Returning true only for 'cec.logs' signals that the root element, and so the whole list,
		// is finished.
		return (ELT_CEC_LOGS.equals(key));
	}

}
