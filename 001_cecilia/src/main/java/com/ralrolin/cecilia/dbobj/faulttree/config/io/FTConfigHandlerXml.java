/*
 * Builds an FTConfig from XML elements delivered by the SAX wrapper: startAction reacts to each
 * opening tag and endAction to each closing one. The element carrying an id must be "ft.cfg" and
 * creates the configuration, so it has to open before any "ft.cfg.dsf", "ft.cfg.ccf" or "label"
 * child, which all write into that shared object. Each child resolves a database folder, checks
 * its family and its wrap, then adds a DSF or CCF item. Closing "ft.cfg" sorts the items.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTXmlConstant;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class FTConfigHandlerXml extends SAXWrapHandler implements FTXmlConstant
{
	protected CECFactory _daoFactory;

	/**
	 * Stays null until an "ft.cfg" element with an id has been started.
	 */
	FTConfig _ftConfig;  // Eventuelle configuration d'un arbre de defaillances que l'on charge d'un XML

	public FTConfigHandlerXml(DBLogs.DBLogsManager logs, Locator locator, CECFactory cecFactory){
		super(logs, locator);
		_daoFactory = cecFactory;
	}

	public FTConfig getConfig() { return _ftConfig; }
	
	@Override
	public void startAction(String qName, Map<String, String>atts, boolean withId) throws SAXException
	{
		if( withId ) { // Gestion d'une configuration de calcul
			if( ! "ft.cfg".equals(qName) ) error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", "ft.cfg"), getLocator()));

			String name = readName(qName, "name", atts);
			_ftConfig = new FTConfig().setName(name);
			
			boolean isCriticityCompute = readBoolean(qName, "criticity.compute", atts, true, false);
			_ftConfig.setCritCompute( isCriticityCompute );

		} else if("ft.cfg.dsf".equals(qName)) { // Gestion des rappels de DSF

			// Only "event" (recall only) and "tree" (whole tree) are recognised; any other type
			// value gives a warning and keeps the default true.
			boolean isFRB = true;
			String type = atts.get("type");
			if( type == null || type.isEmpty() )
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", qName, "type"), getLocator()));
			if( type.equals("event") ) isFRB = true;
			else if( type.equals("tree") ) isFRB = false;
			else warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName, "type", type), getLocator()));
			
			// The folder is looked up under the project root; a folder of another family, or a
			// project folder whose flag is not the DSF flag, is dropped with a warning.
			DBFolder dbFolder = readDBFolder(qName, atts, _daoFactory.createFolderDAO(), DBFolder.Family.PROJECT.getRootName(), true); 
			if( dbFolder != null ){
				if( dbFolder.getFamily() != DBFolder.Family.PROJECT ){
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbFolder.getRefPath(), DBFolder.Family.PROJECT), getLocator()));
					dbFolder = null;
				} else if( dbFolder.getFamilyFlag() != DBFolder.FFLAG_PROJECT_DSF ){
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY_FLAG", dbFolder.getRefPath(), "DSF"), getLocator()));
					dbFolder = null;
				}
			}
			if( dbFolder != null ){
				// Verification de la presence d'un objet Wrap associe au dossier
				DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
				if( dbWrap == null ){
					warning(new SAXParseException(ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", dbFolder.getRefPath()), getLocator()));
				} else {
					// The wrap found for a DSF project folder is used as a DSFEquation to reach
					// its subtree.
					DSFEquation dbDSF = (DSFEquation) dbWrap; // On recupère l'objet wrappé
					FTConfig.DSFConfigItem configItem = new FTConfig.DSFConfigItem(dbFolder);
					// Without a subtree the item is forced to recall only, whatever the type
					// attribute said.
					if( dbDSF.getSubTree() == null ) { // Cela peut arriver si l'arbre a ete supprime
						configItem.setOnlyFRB(true);
					} else {
						configItem.setFRB(isFRB);
					}
					_ftConfig.addDSFItem(configItem);
				}
			}
		
		} else if( "ft.cfg.ccf".equals(qName) ) { // Gestion des rappels de groupe CCF

			// As for DSF items, only "true" or "false" are accepted; anything else warns and
			// leaves the group selected.
			boolean isSelected = true;
			String value = atts.get("value");
			if( value == null || value.isEmpty() )
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", qName, "value"), getLocator()));
			if( value.equals("true") ) isSelected = true;
			else if( value.equals("false") ) isSelected = false;
			else warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName, "value", value), getLocator()));
			
			DBFolder dbFolder = readDBFolder(qName, atts, _daoFactory.createFolderDAO(), DBFolder.Family.CCF_MODEL.getRootName(), true); 
			if( dbFolder != null ){
				// A folder outside the CCF model family only warns, and no item is added.
				if( dbFolder.getFamily() != DBFolder.Family.CCF_MODEL ){
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbFolder.getRefPath(), DBFolder.Family.CCF_MODEL), getLocator()));
				} else if( dbFolder != null ){
					// Verification de la presence d'un objet Wrap associe au dossier
					DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
					if( dbWrap == null ){
						warning(new SAXParseException(ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", dbFolder.getRefPath()), getLocator()));
					}
					// Unlike the DSF branch, the CCF item is still added when no wrap was found,
					// after the warning.
					_ftConfig.addCCFItem( new FTConfig.CCFConfigItem(dbFolder).setSelected(isSelected));
				}
			}
					
		} else if(!"label".equals(qName)) {
			errorElementUnknown(qName);
		}
	}

	@Override
	public boolean endAction(String qName, Map<String, String>atts, String returnValue) throws SAXException {
		if("label".equals(qName)) {
			// returnValue carries the label text, which replaces any earlier label.
			_ftConfig.setLabel(returnValue);

		} else if("ft.cfg".equals(qName)) {  // Fin de configuration
			_ftConfig.sortConfigs();
			// True is returned only for the closing "ft.cfg", marking the configuration as
			// complete; every other element returns false.
			return true;
		}
		return false;
	}


}
