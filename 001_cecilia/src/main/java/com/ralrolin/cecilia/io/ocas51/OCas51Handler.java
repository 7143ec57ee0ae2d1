/*
 * Drives the OCAS 5.1 XML import. Each top-level tag in HANDLER_TAG_LIST gets a dedicated handler,
 * which receives every start and end event until its endAction returns true. In LINKING mode only
 * equipment families are entered. Services shared by the handlers live here: the factory, linker,
 * law parser, login, date and tag counter. Parsing stops at the closing EXPORT tag.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.LawParserOcas51;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Handler principal d'import XML du format OCAS5.1
 *
 */
public class OCas51Handler extends SAXExtendedHandler implements OCas51Constant {

	/**
	 * The package name as a file path with the platform separator, used to shorten log paths under
	 * test.
	 */
	private static String PACKAGE_PATH = OCas51Handler.class.getPackage().getName().replace('.', File.separatorChar);

	public enum Mode {
		INSTANCIATION, LINKING
	}

	/**
	 * Factory CECILIA
	 */
	private final CECFactory _cecFactory;
	/**
	 * Linker
	 */
	private final OCas51Linker _linker;
	/**
	 * File
	 */
	private final File _file;
	/**
	 * Login de l'importateur
	 */
	private String _login;
	/**
	 * Compteur pour les tags
	 */
	private int _cpt;
	/**
	 * Date (fixe en mode test)
	 */
	private Date _currentDate = new Date((Boolean.getBoolean(PROP_JUNIT_OCAS51)) ? 1472594500000L
			: System.currentTimeMillis());
	private LawParser _lawParser;
	private Mode _currentMode;
	private AbstractOcas51Handler _currentHandler;

	public OCas51Handler(File file, CAppl appl) {
		this(file, appl, appl.getDBUser().getLogin());
	}

	public OCas51Handler(File file, CAppl appl, String login) {
		_file = file;
		// A DEMO build imports through a limited factory. Both factories are built over the XML
		// import DAO factory.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			_cecFactory = new DemoLimitedFactory(appl, new DAOImportXmlFactory());
		} else {
			_cecFactory = new CeciliaFactory(appl, new DAOImportXmlFactory());
		}
		// The counter starts at 1. If nothing has incremented it by the closing EXPORT tag,
		// endAction reads 1 and rejects the export as empty.
		_cpt = 1;
		_linker = new OCas51Linker(this);
		_login = login;

		_lawParser = new LawParserOcas51(_cecFactory.getLawManager(), _cecFactory);
	}

	public final void setCurrentMode(Mode currentMode) {
		_currentMode = currentMode;
	}

	public final Mode getCurrentMode() {
		return _currentMode;
	}

	public final CECFactory getCECFactory() {
		return _cecFactory;
	}

	public final String getLogin() {
		return _login;
	}

	public final Date getCurrentDate() {
		return _currentDate;
	}

	public final String getFilePath() {
		return _file.getAbsolutePath();
	}

	public final LawParser getLawParser() {
		return _lawParser;
	}

	protected String getFilePathForLog() {
		String filePath = getFilePath();
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// For example, a path ending in com/ralrolin/cecilia/io/ocas51/a.xml is cut down to that
		// part, with slashes as separators.
		if (Boolean.getBoolean(PROP_JUNIT_OCAS51)) {
			int pos = filePath.indexOf(PACKAGE_PATH);
			if (pos >= 0) {
				// Si le fichier d'origine se trouve dans le même projet, on
				// supprime le préfixe
				filePath = filePath.substring(pos);
			}
			// On remplace les backslash par des slash sous windows
			filePath = filePath.replace('\\', '/');
		}
		return filePath;
	}

	/**
	 * Set once operators have been linked, so linking runs a single time, at the first
	 * COMPONENT_FAMILY start tag.
	 */
	private boolean _linkedOP = false;

	@Override
	public void startAction(String name, Map<String, String> attributesMap, boolean hasContent) throws SAXException {
		if (!_linkedOP && name.equals(TAG_COMPONENTFAMILY)) {
			getLinker().linkElements(OCas51Linker.TypeObject.OPERATOR);
			_linkedOP = true;
		}
		if (_currentHandler != null) {
			// hasContent is not forwarded; the handlers always receive true.
			_currentHandler.startAction(name, attributesMap, true);
		} else if (HANDLER_TAG_LIST.contains(name) && canGoIntoTag(name)) {
			_currentHandler = getHandler(name);
			if (_currentHandler != null) {
				_currentHandler.startAction(name, attributesMap, true);
			}
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attributesMap, String txt) throws SAXException {
		// The active handler sees the end tag first. The EXPORT check runs only when no handler
		// reports completion.
		if (_currentHandler != null && _currentHandler.endAction(name, attributesMap, txt)) {
			// sort du tag en cours de traitement
			_currentHandler = null;
		} else if (TAG_EXPORT.equals(name)) {
			if (getCptAndIncrement() == 1) {
				throw new SAXException(ResMsgOcas51.getString("MSG_ERROR_EMPTY_EXPORT")); //$NON-NLS-1$
			}
			// structure ok, on stoppe l'analyse
			return true;
		}
		return false;
	}

	/**
	 * Retourne la valeur du compteur puis l'incrémente
	 */
	public int getCptAndIncrement() {
		return _cpt++;
	}

	/**
	 * Retourne le linker
	 */
	public OCas51Linker getLinker() {
		return _linker;
	}

	/**
	 * Crée le handler correspondant au tag
	 */
	public AbstractOcas51Handler getHandler(String tag) {
		AbstractOcas51Handler res = null;
		switch (tag) {
		case TAG_COMPONENTFAMILY:
			res = new OCas51ComponentHandler(this, getCECFactory());
			break;
		case TAG_DEFINEATTRIBUTE:
			res = new OCas51AttributeHandler(this, getCECFactory());
			break;
		case TAG_DEFINEPARAMETER:
			res = new OCas51ParameterHandler(this, getCECFactory());
			break;
		case TAG_EQUIPMENTFAMILY:
			res = new OCas51EquipmentHandler(this, getCECFactory());
			break;
		case TAG_OPERATORFAMILY:
			res = new OCas51OperatorHandler(this, getCECFactory());
			break;
		case TAG_PROJECT:
			res = new OCas51ProjectHandler(this, getCECFactory());
			break;
		case TAG_TYPEFAMILY:
			res = new OCas51TypeHandler(this, getCECFactory());
			break;
		default:
			// Every tag in HANDLER_TAG_LIST has a case, so only other callers reach this branch.
			// With assertions off it returns null.
			assert false : "Tag inconnu ne se trouvant pas dans la DTD :" + tag; //$NON-NLS-1$
		}
		return res;
	}

	public final boolean canGoIntoTag(String name) {
		if (getCurrentMode() == Mode.LINKING) {
			// In linking mode only equipment families are entered; every other family tag is
			// skipped.
			return name.equals(TAG_EQUIPMENTFAMILY);
		}
		return true;
	}

}
