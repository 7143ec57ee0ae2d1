/*
 * SAX handler for a cec.project document. It collects average attribute drivers keyed by attribute
 * and criticity criteria keyed by name, both in insertion order. SAXWrapHandler delivers
 * startAction and endAction events. A start event with startAction true checks the root, and the
 * _bReadAverage and _bReadCriticity flags track which section is open. Each average item creates a
 * nested DBProjectAACHandlerXML, which receives every start and end event until it reports the end
 * of the item. endAction then builds an AverageAttributeCriterion from the item's choice, op and
 * data attributes, the open attribute, and the delay parameter the child captured.
 */
package com.ralrolin.cecilia.dbobj.project.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * parseur XML defini sous le schema suivant : cec.project + cec.params.averages + cec.params.average.compute cec.params.average.compute.item * cec.params.criticities.compute cec.params.criticities.compute.item *
 */
public class DBProjectHandlerXml extends SAXWrapHandler implements DBProjectXmlConstants {
	/** factory object */
	CECFactory _cecFactory;

	/** list des averages compute */
	Map<DBAttrib, AverageAttributeDriver> _avgAttributeDrivers;
	/**
	 * Keyed by criticity name; a later item with the same name replaces the earlier one and logs a
	 * warning.
	 */
	Map<String, CriticityCriterion> _criticityCriterium;

	boolean _bReadAverage;
	/**
	 * Set only while an average element is open and its folder resolved to a DBAttrib; items are
	 * ignored while it is null.
	 */
	DBAttrib _currentAttribute;
	List<AverageAttributeCriterion> _currentCriteriums;

	/**
	 * Non-null only between the start and the end of an average item; while it is set, every event
	 * goes to it first.
	 */
	DBProjectAACHandlerXML _childAAC;
	boolean _bReadCriticity;

	/** result
	 * 
	 * @return the average attribute drivers read
	 */
	public Collection<AverageAttributeDriver> getAAD() {
		// Both getters return live value views of LinkedHashMaps, in first-insertion order of the
		// keys.
		return _avgAttributeDrivers.values();
	}

	public Collection<CriticityCriterion> getCC() {
		return _criticityCriterium.values();
	}

	public DBProjectHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory) {
		super(logMng, locator);
		_cecFactory = cecFactory;
		_bReadCriticity = false;
		_bReadAverage = false;
		_currentAttribute = null;
		_currentCriteriums = null;

		_avgAttributeDrivers = new LinkedHashMap<DBAttrib, AverageAttributeDriver>();
		_criticityCriterium = new LinkedHashMap<String, CriticityCriterion>();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler#startAction(java.lang.String, java.util.Map, boolean)
	 */
	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
		if (startAction) {
			if (!ELT_CEC_PROJECT.equals(key)) error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_PROJECT), getLocator()));
		} else if (_childAAC != null) {
			_childAAC.startAction(key, attrs, startAction);
		} else if (ELT_CEC_AVERAGE.equals(key)) {
			DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "ATTRIBUTES", false);
			_bReadAverage = true;
			// Reset at each average start so that a failed lookup leaves it null, which makes the
			// items skip and the end skip storing.
			_currentAttribute = null;

			if (dbFolder != null) {
				if (dbFolder.getFamily() != DBFolder.Family.ATTRIBUTE)
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_CEC_AVERAGE, DBFolder.Family.ATTRIBUTE), getLocator()));
				else {
					DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
					if (dbWrap != null) {
						if (dbWrap instanceof DBAttrib)
							_currentAttribute = (DBAttrib) dbWrap;
						else
							warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_CEC_AVERAGE, DBFolder.Family.ATTRIBUTE), getLocator()));

						// une seule matrice des risques moyens par attribut
						if (_avgAttributeDrivers.get(_currentAttribute) != null) getLogManager().addLog(DBLogs.DBLevel.WARNING, "Il y a déjà une matrice des risques moyens avec cet attribut: " + _currentAttribute.getRefPath());
						// The list is created only when a wrap was found; if it stays null, the
						// end of the average stores nothing.
						_currentCriteriums = new ArrayList<AverageAttributeCriterion>();
					}
				}
			}
		} else if (ELT_CEC_AVERAGE_ITEM.equals(key)) {
			// a priori de niveau 3
			if (!_bReadAverage)
				errorElementUnknown(key);
			else if (_currentAttribute != null) {
				// The child is given the item's own start event with true, which its startAction
				// ignores; only the later nested events reach ParamHandlerXml.
				_childAAC = new DBProjectAACHandlerXML(getLogManager(), getLocator(), _cecFactory, _cecFactory.getLawManager().getParameterManager());
				_childAAC.startAction(key, attrs, true);
			}
		} else if (ELT_CEC_CRITICITIES.equals(key)) {
			_bReadCriticity = true;
		} else if (ELT_CEC_CRITICITIES_ITEM.equals(key)) {
			// a priori de niveau 3
			if (!_bReadCriticity)
				errorElementUnknown(key);
			else {
				String name = readName(key, "name", attrs);
				double proba = readDouble(key, ATT_PROBABILITY, attrs, false, 0);
				// The order here is read as a positive integer, unlike the raw text format, which
				// accepts a leading '-'.
				int order = readPositiveInteger(key, ATT_ORDER, attrs, false, 0);
				double latent = readDouble(key, ATT_LATENT, attrs, true, Double.NaN);
				double evident = readDouble(key, ATT_EVIDENT, attrs, true, Double.NaN);
				CriticityCriterion cc = new CriticityCriterion().setName(name);
				cc.setProbability(proba).setOrder(order).setLSREvident(evident).setLSRLatent(latent);
				// put returns the replaced criterion, which is how duplicates are detected.
				if (_criticityCriterium.put(name, cc) != null) {
					getLogManager().addLog(DBLogs.DBLevel.WARNING, "Il y a déjà une criticity de nom: " + name);
				}
			}
		} else
			errorElementUnknown(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler#endAction(java.lang.String, java.util.Map, java.lang.String)
	 */
	@Override
	public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
		// The child returns true only at the end of the item; the item's attributes then arrive in
		// attrs and are upper-cased before the enum lookup, so for example op="eq" and op="EQ"
		// both look up "EQ".
		if (_childAAC != null) {
			boolean result = _childAAC.endAction(key, attrs, txt);
			if (result) {
				AverageAttributeCriterion.ProbabilityChoice choice = null;
				String attr = attrs.get("choice");
				if (attr == null || attr.isEmpty()) {
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "choice"), getLocator()));
				}
				choice = valueOfEnum(AverageAttributeCriterion.ProbabilityChoice.class, attr.toUpperCase());
				if (choice == null) {
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "choice", attr), getLocator()));
				}
				AttrCriterion criterion = null;
				AttrCriterion.Operator op = null;
				String attr1 = attrs.get("op");
				if (attr1 == null || attr1.isEmpty()) {
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "op"), getLocator()));
				}
				op = valueOfEnum(AttrCriterion.Operator.class, attr1.toUpperCase());
				if (op == null) {
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "op", attr1), getLocator()));
				}
				String data = null;
				data = attrs.get("data");
				if (data == null || data.isEmpty()) {
					error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "data"), getLocator()));
				}
				criterion = new AttrCriterion(_currentAttribute, op, data);
				// _param is null when the item contained no parameter element.
				AverageAttributeCriterion aac = new AverageAttributeCriterion(criterion, choice, _childAAC._param);
				_currentCriteriums.add(aac);
				_childAAC = null;
			}
			// Returns false while the child is active, because no child end event closes the
			// project.
			return false;
		} else if (ELT_CEC_AVERAGE.equals(key)) {
			_bReadAverage = false;
			// Put only when the attribute was resolved; a second average for the same attribute
			// replaces the first.
			if (_currentAttribute != null && _currentCriteriums != null)
				_avgAttributeDrivers.put(_currentAttribute, new AverageAttributeDriver(_currentAttribute, _currentCriteriums));
			_currentAttribute = null;
			_currentCriteriums = null;
		} else if (ELT_CEC_CRITICITIES.equals(key)) {
			_bReadCriticity = false;
		}
		// True only at the end of cec.project, which tells the caller this handler has finished.
		return ELT_CEC_PROJECT.equals(key);
	}

	/** reads the delay parameter of an average compute item */
	class DBProjectAACHandlerXML extends ParamHandlerXml implements DBProjectXmlConstants {
		/**
		 * Filled by manageCreateParam when the nested parameter element ends; stays null if none
		 * was read.
		 */
		Param _param;

		protected DBProjectAACHandlerXML(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory, LawManager lawManager) {
			super(logMng, locator, cecFactory, lawManager);
		}

		@Override
		public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
			// Start events with startAction true are dropped so the item element itself is not
			// taken for a parameter root.
			if (!startAction) super.startAction(key, attrs, startAction);
		}

		@Override
		public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
			// Ends are delegated to the active parameter handler; when it completes,
			// manageChildEndAction runs before the child is cleared.
			if (_childHandler != null) {
				boolean result = _childHandler.endAction(key, attrs, txt);
				if (result) {
					manageChildEndAction(key);
					_childHandler = null;
				}
				return false;
			}
			// Returning true at the end of the item tells the outer endAction to build the
			// criterion.
			return (ELT_CEC_AVERAGE_ITEM.equals(key));
		}

		// ---------------------------------------------------------------------
		//  Implementation ...

		@Override
		protected TypeParam getCurrentType() {
			// Any parameter under an average item is read as a DELAY parameter.
			return TypeParam.DELAY;
		}

		@Override
		protected void manageCreateParam(Param param) {
			_param = param;
		}

		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml#createDefaultParam()
		 */
		@Override
		protected Param createDefaultParam() {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml#getOwnerObject()
		 */
		@Override
		protected String getOwnerObject() {
			// The outer handler creates this child only while _currentAttribute is non-null, so
			// the owner path can be read here.
			return DBProjectHandlerXml.this._currentAttribute.getRefPath();
		}

	}
}
