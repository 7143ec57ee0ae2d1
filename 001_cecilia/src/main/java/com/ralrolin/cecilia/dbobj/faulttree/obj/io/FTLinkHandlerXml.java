/*
 * SAX handler that reads one ft.link element into a target equation, an optional generic string
 * and an optional label. The link's folder is looked up under the project root and kept only if it
 * is a PROJECT folder with family flag 2, 3 or 5. The factory then turns it into a wrap that
 * becomes the target; each rejected case raises a warning and leaves the target unset. The label
 * text is taken when its element closes, and callers read all three results through the getters.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTXmlConstant;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Lecture d'un lien ft.link (attribut addIfGeneric) vers un arbre ou un DSF,
 * avec son label éventuel.
 */

public class FTLinkHandlerXml extends SAXWrapHandler implements FTXmlConstant
{
	protected CECFactory _daoFactory;
 	FTEquationAbstract		_subTree	=	null;
	String					_label		=	null;
	String					_generic	=	null;
    
    public FTLinkHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory daoFactory)
	{	super(manager, locator); 	_daoFactory	= daoFactory;   }
//-----------------------------------------------------------------------------
	public FTEquationAbstract getSubTree()
    { return _subTree; }
    
    public String getLabel() 
	{ return _label; }

	public String getGeneric() 
	{ return _generic; }
	
	/**
	 * Key of the element that opened this handler, recorded when the flag is true; endAction
	 * compares closing keys against it.
	 */
	protected String _startEltKey = null;

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction)  
		throws SAXException 
    {
		// With the flag set, only the key is recorded. Otherwise the key is dispatched: ft.link
		// resolves the target, label waits for its closing tag, and any other key is reported as
		// unknown.
		if (startAction) {
            _startEltKey = key;
        }   
		else if ("ft.link".equals(key)) 
		{
			// Stays null when the attribute is absent.
			_generic = attrs.get("addIfGeneric"); // récupération du Generic
			
			DBFolder dbFolder = readDBFolder(key, attrs, _daoFactory.createFolderDAO(), 
							DBFolder.Family.PROJECT.getRootName(), false);
        	// A folder outside PROJECT, or a project folder whose flag is not 2, 3 or 5, is
        	// dropped with a warning.
        	if (dbFolder != null)
				if (dbFolder.getFamily() != DBFolder.Family.PROJECT) {
                   warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY",
                	        dbFolder.getRefPath(), DBFolder.Family.PROJECT), getLocator()));
                    dbFolder = null;
                }
				 else {
					// seuls les drapeaux de famille 2, 3 et 5 sont acceptés
					if ((dbFolder.getFamilyFlag() != 2 )
					 && (dbFolder.getFamilyFlag() != 3 )
					 && (dbFolder.getFamilyFlag() != 5 ))
						{
                		warning( new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY_FLAG",
									dbFolder.getRefPath(), "DSF|TREE" ), getLocator()));
						dbFolder = null;
						}
					}
			if (dbFolder != null) {
				DBWrap	dbWrap = _daoFactory.findOrCreateWrap (dbFolder);
				// When the folder has no wrap, a warning is issued and the assignment below sets
				// _subTree to null.
				if (dbWrap == null){
						warning( new SAXParseException(ResMsgArbor.msgFormat("MSG_ERR_XML_TREE", 
																	dbFolder.getRefPath()), getLocator()));
					}
				_subTree =(FTEquationAbstract) dbWrap;
				}
		} 
		else if ("label".equals(key)) 
        { } // lu dans endAction
        else
            errorElementUnknown(key);

	}
	@Override
    public boolean endAction(String key, Map<String, String> attrs, String txt)
    	throws SAXException 
	{
		// label stores its text and returns false; any other key returns true only when it matches
		// the recorded opening key.
		if ("label".equals(key)) {
			_label = txt;
			return false;
		}
		return _startEltKey.equals(key);
	}
}
