package com.ralrolin.cecilia.dbobj.faulttree.dsf.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.io.FTEventHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads the XML written by DSFEquation.toXML: a cec.dsf element holding the event elements
 * (ft.state, ft.style, ft.impfactor, ft.ccf, frb, law, inspected, inflight, attributes) and an
 * optional dsf.link to the folder of the following tree.
 */
public class DSFHandlerXml extends FTEventHandlerXml
{
	public static final String ELT_CEC_DSF = "cec.dsf";
	public static final String ELT_DSF_LINK = "dsf.link";

	/** The following tree, or null */
	FTEquationAbstract _subTree = null;

	public DSFHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory daoFactory)
	{
		super(manager, locator, daoFactory);
	}

	/**
	 * @return the tree that follows the DSF, or null when there is no (readable) link
	 */
	public FTEquationAbstract getSubTree()
	{
		return _subTree;
	}

	/** The cec.dsf element has no name: the DSF event is named after its folder */
	@Override
	protected String readName(String key, Map<String, String> attrs) throws SAXException
	{
		if (!ELT_CEC_DSF.equals(key))
			error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_DSF), getLocator()));
		return attrs.get("name");
	}

	@Override
	protected boolean startInternalAction(String key, Map<String, String> attrs) throws SAXException
	{
		// Only dsf.link is handled here; every other element of cec.dsf goes to the event handler.
		if (!ELT_DSF_LINK.equals(key))
			return super.startInternalAction(key, attrs);

		// The folder is looked up under the project root. A null result leaves _subTree unchanged,
		// with no warning from this method.
		DBFolder dbFolder = readDBFolder(key, attrs, _daoFactory.createFolderDAO(),
				DBFolder.Family.PROJECT.getRootName(), false);
		if (dbFolder != null)
		{
			if (dbFolder.getFamily() != DBFolder.Family.PROJECT)
			{
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
						dbFolder.getRefPath(), DBFolder.Family.PROJECT), getLocator()));
				// Clearing the folder skips the wrap lookup below, so a link of the wrong family
				// is only a warning and the subtree stays as it was.
				dbFolder = null;
			}
			// Same folders as a ft.link: trees (2, 5) and DSF (3)
			else if ((dbFolder.getFamilyFlag() != 2) && (dbFolder.getFamilyFlag() != 3) && (dbFolder.getFamilyFlag() != 5))
			{
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY_FLAG",
						dbFolder.getRefPath(), "DSF|TREE"), getLocator()));
				dbFolder = null;
			}
		}
		if (dbFolder != null)
		{
			DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
			// The wrap of the folder may be of another kind. Only an FTEquationAbstract becomes
			// the subtree; anything else is reported as a warning.
			if (dbWrap instanceof FTEquationAbstract)
				_subTree = (FTEquationAbstract) dbWrap;
			else
				warning(new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_TREE", dbFolder.getRefPath()), getLocator()));
		}
		// The link counts as handled in every case, even when nothing could be linked.
		return true;
	}
}
