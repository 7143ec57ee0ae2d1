/*
 * Reads a model-law event from SAX callbacks: the root element must be cec.event, and its
 * application, author and subtantiation children are each read as a DBFolder and kept only when
 * their family matches. A law child hands every following event to a nested LawHandlerXml until
 * that handler reports its element closed, and then the resulting Law is taken from it. When the
 * root closes without a law, a warning is raised and a law made by createLaw(-1) is used instead.
 * The getters are meant to be read after parsing ends, and any field whose element was missing or
 * rejected stays null.
 */
package com.ralrolin.cecilia.dbobj.modellaw.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.io.LawHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBModelLawHandlerXml extends SAXWrapHandler implements DBModelLawXmlConstants {
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	CECFactory _cecFactory;
	/**
	 * The three folders stay null until their element is read, and they are reset to null when the
	 * folder read has the wrong family.
	 */
	DBFolder _dbApplication;
	DBFolder _dbAuthor;
	DBFolder _dbSubstantiation;
	Law _law;

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public DBModelLawHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory) {
		super(logMng, locator);
		_cecFactory = cecFactory;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public DBFolder getApplication() {
		return _dbApplication;
	}

	public DBFolder getAuthor() {
		return _dbAuthor;
	}

	public DBFolder getSubstantiation() {
		return _dbSubstantiation;
	}

	public Law getLaw() {
		return _law;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	LawHandlerXml _lawHandler = null;

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
		// The flag is true only for the document root, and any root name other than cec.event is
		// reported through error().
		if (startAction) {
			if (!ELT_CEC_EVENT.equals(key))
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_EVENT), getLocator()));
		} else {
			// While a law handler is active, every start event goes to it, including the law's own
			// nested elements, so none of them reach the branches below.
			if (_lawHandler != null)
				_lawHandler.startAction(key, attrs, false);
			else if (ELT_APPLICATION.equals(key)) {
				// A folder of another family is rejected with a warning and cleared, so
				// getApplication() then returns null rather than a folder of the wrong kind.
				_dbApplication = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "BTP_APPLICATIONS", false);
				if (_dbApplication != null && _dbApplication.getFamily() != DBFolder.Family.BTP_APPLICATION) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_APPLICATION, DBFolder.Family.BTP_APPLICATION), getLocator()));
					_dbApplication = null;
				}
			} else if (ELT_AUTHOR.equals(key)) {
				// This uses the same family check as for the application, this time against
				// BTP_AUTHOR.
				_dbAuthor = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "BTP_AUTHORS", false);
				if (_dbAuthor != null && _dbAuthor.getFamily() != DBFolder.Family.BTP_AUTHOR) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_AUTHOR, DBFolder.Family.BTP_AUTHOR), getLocator()));
					_dbAuthor = null;
				}
			} else if (ELT_SUBSTANTIATION.equals(key)) {
				// This uses the same family check again, against BTP_SUBSTANTIATION, and only for
				// the element spelled as in ELT_SUBSTANTIATION.
				_dbSubstantiation = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "BTP_SUBSTANTIATIONS", false);
				if (_dbSubstantiation != null && _dbSubstantiation.getFamily() != DBFolder.Family.BTP_SUBSTANTIATION) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_SUBSTANTIATION, DBFolder.Family.BTP_SUBSTANTIATION), getLocator()));
					_dbSubstantiation = null;
				}
			} else if (ELT_LAW.equals(key)) {
				// The anonymous subclass only overrides getOwnerObject to give the VOC_FRB label.
				// Calling startAction with true next makes the law element act as the nested
				// handler's root.
				_lawHandler = new LawHandlerXml(getLogManager(), getLocator(), _cecFactory, _cecFactory.getLawManager()) {
					@Override
					protected String getOwnerObject() {
						return ResMsgVoc.getString("VOC_FRB");
					}
				};
				_lawHandler.startAction(key, attrs, true);
			}
			// Erreur d'element inconnu
			else {
				errorElementUnknown(key);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
		// A true result means the delegated element has closed. The law is kept only when that
		// element is law itself, and the handler is dropped so later events come back here.
		if (_lawHandler != null) {
			boolean result = _lawHandler.endAction(name, attrs, txt);
			if (result) {
				if (ELT_LAW.equals(name))
					_law = _lawHandler.getLaw();
				_lawHandler = null;
			}
			// This returns false because the outer document is not finished while a law is being
			// read.
			return false;
		}
		// Only the closing of cec.event ends the document.
		boolean result = ELT_CEC_EVENT.equals(name);
		// This fallback makes getLaw() non-null once the root has closed, even when the document
		// had no law element.
		if (result && _law == null) {
			warning(new SAXParseException(ResMsgObj.getString("MSG_ERR_DBMOD_LAW_NO_DISTRIB"), getLocator()));
			_law = _cecFactory.getLawManager().createLaw(-1);
		}
		return result;
	}
}
