/*
 * Reads one SYSTEM element inside a project. IDENTIFICATION finds, reuses or creates the system
 * folder under the project folder. DSF, FMEA and TREE elements each start a sub-handler built on
 * that folder, so IDENTIFICATION has to come first. While a sub-handler is set, every start event
 * is passed to it; sub-handlers are checked in the order tree, DSF, FMEA. A sub-handler is dropped
 * once its endAction returns true, and the SYSTEM end tag returns true to the parent.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXActionHandler;

import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This class is responsible of reading a system entry.
 */
public class SA51SystemHandler
	extends AbstractSA51Handler 
	implements SAXActionHandler, SA51Constant
{

	private String _systemName;
	private DBFolder _systemFolder;
	private DBFolder _projectFolder;
	private SA51TreeHandler _treeHandler;
	private SA51DSFHandler _dsfHandler;
	private SA51FMEAHandler _fmeaHandler;
	
	/**
	 * When true, the system's creation and update dates are also copied onto the project folder.
	 */
	boolean _autoGenerateProject = false;
		
	public SA51SystemHandler(DBFolder root, SA51Handler handler)
	{
		super(handler);
		_projectFolder = root;
		// This check runs only when the JVM has assertions enabled.
		assert(_projectFolder!=null && _projectFolder.getParent()!= null && _projectFolder.getParent().getName().equals("PROJECTS"));
	}

	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException 
	{
		if (_treeHandler!=null)
		{
			_treeHandler.startAction(name, attrs, false);
		} else if (_dsfHandler!=null)
		{
			_dsfHandler.startAction(name, attrs, false);
		} else if(_fmeaHandler!=null)
		{
			_fmeaHandler.startAction(name, attrs, false);
		} else if ("IDENTIFICATION".equals(name))
		{
			_systemName = getValidName(getAttribute(attrs, "NAME"), DBFolder.Family.PROJECT, name, "NAME");
			Date dateCreation = SA51Utils.convertDate(getAttribute(attrs, "CREATION_DATE"));
			Date dateUpdate = SA51Utils.convertDate(getAttribute(attrs, "UPDATE_DATE"));
			_systemFolder = _projectFolder.findChild(_systemName);
			if (_autoGenerateProject)
			{
				_projectFolder.setDateCreate(dateCreation);
				_projectFolder.setDateModify(dateUpdate);
			}
			String commentSys = getValidDesc(getAttribute(attrs, "COMMENT"));
			// This follows the same three cases as the project folder. A new folder takes the
			// comment as it is, while a reused folder with user flag 1 replaces its description
			// only when the comment is non-empty.
			if (_systemFolder==null)
				_systemFolder = createNewFolder(_systemName, DBFolder.createFlagsFolder(DBFolder.Family.PROJECT,(short)0,(short)0), dateCreation, dateUpdate, commentSys , _projectFolder);
			else if (_systemFolder.getUserFlag()==1)
			{
				_systemFolder.setUserFlag((short)0);
				_systemFolder.setDateCreate(dateCreation);
				_systemFolder.setDateModify(dateUpdate);
				if (commentSys!=null&&!commentSys.isEmpty())
					_systemFolder.setDescription(commentSys);
			}
			else
			{
				_systemFolder.setDateCreate(dateCreation);
				_systemFolder.setDateModify(dateUpdate);
			}
		} else if ("DSF".equals(name))
		{
			_dsfHandler = new SA51DSFHandler(_systemFolder, getHandler());
			_dsfHandler.startAction(name, attrs, true);
		} else if ("FMEA".equals(name))
		{
			_fmeaHandler = new SA51FMEAHandler(getHandler(), _systemFolder);
			_fmeaHandler.startAction(name, attrs, true);
		} else if ("TREE".equals(name))
		{
			_treeHandler = new SA51TreeHandler(_systemFolder, getHandler());
			_treeHandler.startAction(name, attrs, true);
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException 
	{
		// A sub-handler's end is tried before the SYSTEM test. A false result falls through to the
		// next handler and then to the SYSTEM check.
		if (_treeHandler!=null&&_treeHandler.endAction(name, attrs, txt))
		{
			_treeHandler = null;
		} else if (_dsfHandler!=null&&_dsfHandler.endAction(name, attrs, txt))
		{
			_dsfHandler = null;
		} else if (_fmeaHandler!=null&&_fmeaHandler.endAction(name, attrs, txt))
		{
			_fmeaHandler = null;
		} else if ("SYSTEM".equals(name))
		{
			return true;
		}
		return false;
	}


}
