/*
 * Reads the legacy XML description of average attribute drivers and turns it into
 * AverageAttributeDriver objects. The stream entry point parses the input into a DOM and passes
 * the root to the Node entry point. That method walks the root's driver elements. For each one,
 * loadAttributeDriveFromXML resolves the attribute through loadAttribute, then builds one
 * criterion per item child through loadCriteriumFromXML, which may resolve a parameter through
 * loadParameter. Lookups that cannot be resolved are reported to the shared log manager as
 * warnings and return null. A wrong element name, or an exception during parameter lookup, raises
 * SAXException.
 */
package com.ralrolin.cecilia.dbobj.project.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** read the averages definition on raw fashion */
public class AverageAttributeHandlerRaw implements DBProjectXmlConstants {
	/**
	 * Used only to report unsupported parser features and unexpected exceptions in the stream
	 * loader; resolution problems go to _logMng instead.
	 */
	private static Logger _LOG = Logger.getLogger(AverageAttributeHandlerRaw.class.getPackage().getName());

	/** factory object */
	CECFactory _cecFactory;

	/** log manager (interface between user and middle process) */
	DBLogs.DBLogsManager _logMng;

	/**
	 * Both collaborators are required by the loaders: the factory supplies the DAOs and wraps, and
	 * the log manager receives every resolution warning.
	 */
	public AverageAttributeHandlerRaw(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		_cecFactory = cecFactory;
		_logMng = logMng;
	}

	/** type of IO operation */
	public static enum IOType {
		/**
		 * Only EXTERN changes behaviour in loadFromXML: it accepts a root of any name, while DB
		 * and INTERN require the root to be named ELT_OLD_AVERAGES.
		 */
		DB, EXTERN, INTERN;
	}

	/** read the attribute by given key
	 * 
	 * @param attrPath sequence of name's folder from database root
	 * @param attrID old unique identifier (special migration ID)
	 * @return the attribute founds 
	 */
	protected DBAttrib loadAttribute(String attrPath, String attrID) {
		// Stays -1 when the ID is empty, is not an integer, is itself -1, or has no migration
		// mapping; in each case findFolder receives -1 together with the path.
		long idFolder = -1;
		if (attrID.length() != 0) {
			try {
				// For example, "42" is looked up in the attribute migration table, while "4x2"
				// throws NumberFormatException, which is logged, and idFolder stays -1.
				int idOldObj = Integer.parseInt(attrID);
				if (idOldObj != -1) {
					idFolder = _cecFactory.createUtilityDAO().convertMigrationIDAttributeToIDFolder(idOldObj);
					if (idFolder == -1) {
						// specific case : the migration ID ... is an old unknown object
						// so, don't known the folder ID ! and we don't take the name
						// in the PATH (is unique ?)
						_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", idOldObj));
					}
				}
			} catch (NumberFormatException e) {
				_logMng.addLog(DBLogs.DBLevel.WARNING, "Syntax of attribute ID not valid: " + attrID);
			}
		}

		DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(idFolder, attrPath, "ATTRIBUTES");
		if (dbFolder == null) {
			_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN", attrPath));
		} else {
			DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
			// The cast requires the wrap of an ATTRIBUTES folder to be a DBAttrib; any other wrap
			// type throws ClassCastException here.
			if (dbWrap != null) return (DBAttrib) dbWrap;
			_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ", attrPath));
		}
		// Null covers both an unknown folder and a folder whose wrap could not be built; each case
		// has already logged its own warning.
		return null;
	}

	/**
	 * Mirrors loadAttribute, but uses the parameter migration table and the LAW_PARAMETERS
	 * category, and casts the wrap to DBParam; its unknown-folder warning quotes the resolved
	 * folder id and the raw ID rather than the path.
	 */
	protected DBParam loadParameter(String attrPath, String attrID) throws SQLException {
		long idFolder = -1;
		if (attrID.length() != 0) {
			try {
				int idOldObj = Integer.parseInt(attrID);
				if (idOldObj != -1) {
					idFolder = _cecFactory.createUtilityDAO().convertMigrationIDParamToIDFolder(idOldObj);
					if (idFolder == -1) {
						_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", idOldObj));
					}
				}
			} catch (NumberFormatException e) {
				_logMng.addLog(DBLogs.DBLevel.WARNING, "Syntax of parameter ID not valid: " + attrID);
			}
		}
		DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(idFolder, attrPath, "LAW_PARAMETERS");
		if (dbFolder == null) {
			_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgCore.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_KEY_FOLDER", idFolder, attrID));
		} else {
			DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
			if (dbWrap != null) return (DBParam) dbWrap;
			_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ", attrPath));
		}
		return null;
	}

	/** load the criterium from XML
	 * 
	 * @param xmlElt support XML
	 * @param attr defined attribute
	 * @return this criterium
	 * @throws SAXException if error read / collection
	 */
	public AverageAttributeCriterion loadCriteriumFromXML(Element xmlElt, DBAttrib attr) throws SAXException {
		if (!xmlElt.getNodeName().equals(ELT_OLD_AVERAGE_ITEM)) throw new SAXException("An element <" + ELT_OLD_AVERAGE_ITEM + "> must be here !");
		AttrCriterion criterion = null;
		AverageAttributeCriterion.ProbabilityChoice choice = null;
		DBParam parameter = null;

		String attrOp = xmlElt.getAttribute(ATT_OLD_OP);
		String attrData = xmlElt.getAttribute(ATT_OLD_DATA);
		// Enum.valueOf is case-sensitive, so the OP attribute must spell an AttrCriterion.Operator
		// constant exactly.
		AttrCriterion.Operator op = AttrCriterion.Operator.valueOf(attrOp);
		if (op == null) throw new SAXException("Value of attribute '" + ATT_OLD_OP + "' unknown : " + attrOp + " !");
		criterion = new AttrCriterion(attr, op, attrData);

		String attrChoice = xmlElt.getAttribute(ATT_OLD_CHOICE);
		// CHOICE must likewise be the exact name of a ProbabilityChoice constant.
		choice = AverageAttributeCriterion.ProbabilityChoice.valueOf(attrChoice);
		if (choice == null) throw new SAXException("Value of attribute '" + ATT_OLD_CHOICE + "' unknown : " + attrChoice + " !");
		String attrPath = xmlElt.getAttribute(ATT_OLD_PATH_PARAM);

		// A parameter is looked up only when PARAMETER_PATH is non-empty; any exception from the
		// lookup, including SQLException, is wrapped in a SAXException.
		if (attrPath.length() > 0) {
			String attrID = xmlElt.getAttribute(ATT_OLD_ID_PARAM);
			try {
				parameter = loadParameter(attrPath, attrID);
			} catch (Exception e) {
				throw new SAXException("Read parameter exception", e);
			}
		}
		// DEF discards any parameter, even one just loaded, so such a criterion always gets a null
		// ParamRef.
		if (choice == AverageAttributeCriterion.ProbabilityChoice.DEF) parameter = null;

		ParamRef paramRef = null;
		if (parameter != null) paramRef = new ParamRef(parameter.getType(), parameter.getDBFolder());

		return new AverageAttributeCriterion(criterion, choice, paramRef);
	}

	/**
	 * Returns null, without reading the children, when the attribute named by ATTRIBUTE_PATH and
	 * ATTRIBUTE_ID cannot be resolved.
	 */
	public AverageAttributeDriver loadAttributeDriveFromXML(Element elt) throws SAXException {
		if (!elt.getNodeName().equals(ELT_OLD_AVERAGE)) throw new SAXException("An element <" + ELT_OLD_AVERAGE + "> must be here !");
		ArrayList<AverageAttributeCriterion> criteriums = new ArrayList<AverageAttributeCriterion>();

		DBAttrib dbAttrib = loadAttribute(elt.getAttribute(ATT_OLD_PATH_ATTR), elt.getAttribute(ATT_OLD_ID_ATTR));
		if (dbAttrib == null) return null;

		NodeList childs = elt.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node xmlChild = childs.item(i);
			String xmlChildName = xmlChild.getNodeName();

			// Only direct children named ELT_OLD_AVERAGE_ITEM are read; text, comment and other
			// element nodes do not match and are skipped, so the cast is only applied to element
			// nodes.
			if (xmlChildName.equals(ELT_OLD_AVERAGE_ITEM)) criteriums.add(loadCriteriumFromXML((Element) xmlChild, dbAttrib));
		}
		return new AverageAttributeDriver(dbAttrib, criteriums);
	}

	public Collection<AverageAttributeDriver> loadFromXML(Node parent, IOType type) throws SAXException {
		Collection<AverageAttributeDriver> result = new ArrayList<AverageAttributeDriver>();

		if ((type == IOType.EXTERN) || parent.getNodeName().equals(ELT_OLD_AVERAGES)) {
			// isRoot determined
			NodeList childs = parent.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node xmlChild = childs.item(i);
				String xmlChildName = xmlChild.getNodeName();

				// A null driver from an unresolved attribute is added as is, so the returned
				// collection can hold null entries.
				if (xmlChildName.equals(ELT_OLD_AVERAGE)) result.add(loadAttributeDriveFromXML((Element) xmlChild));
			}
			verifyLoad(result);
		} else
			throw new SAXException("Root document is not an element <" + ELT_OLD_AVERAGES + ">");
		return result;
	}

	private static void verifyLoad(Collection<AverageAttributeDriver> result) throws SAXException {
		// not necessary
	}

	/**
	 * Built on the first stream load and then reused by later calls on the same instance.
	 */
	private DocumentBuilderFactory _dbf = null;

	public Collection<AverageAttributeDriver> loadFromXML(InputStream inputStream, IOType type) throws SAXException, IOException {
		if (_dbf == null) {
			_dbf = DocumentBuilderFactory.newInstance();
			_dbf.setValidating(false);
			_dbf.setIgnoringComments(true);
			_dbf.setIgnoringElementContentWhitespace(true);
			_dbf.setCoalescing(false);
			_dbf.setExpandEntityReferences(true);
			// no external entities nor external DTD loading
			try {
				// Turns off external general entities, external parameter entities and external
				// DTD loading; a parser that rejects one of these features only logs a warning,
				// and loading continues.
				_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				_LOG.log(Level.WARNING, "XML parser feature not supported", pce);
			}
			// Stays outside the try so it is applied whether or not the features above were
			// accepted.
			_dbf.setXIncludeAware(false);
		}

		// SAXException and IOException pass through unchanged; any other exception, such as
		// ParserConfigurationException from newDocumentBuilder or an unchecked error while
		// building the drivers, is logged and rethrown as an IOException.
		try {
			// Using factory get an instance of document builder
			DocumentBuilder db = _dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			Document doc = db.parse(inputStream);
			Element root = doc.getDocumentElement();
			return loadFromXML(root, type);
		} catch (SAXException se) {
			//Exception standard de parse
			throw se;
		} catch (IOException ioe) {
			//Exception d'acces au document XML
			throw ioe;
		} catch (Exception e) {
			// Pas tres joli, mais c'est une méthode de dernier recours
			_LOG.log(Level.WARNING, "Exception during read file parameters", e);
			// The message takes the form "ClassName : message", with "<null>" when the exception
			// carries no message.
			StringBuffer sb = new StringBuffer(32);
			sb.append(e.getClass().getName()).append(" : ");
			String mess = e.getMessage();
			if (mess == null) sb.append("<null>");
			else
				sb.append(mess);
			throw new IOException(sb.toString());
		}
	}

}
