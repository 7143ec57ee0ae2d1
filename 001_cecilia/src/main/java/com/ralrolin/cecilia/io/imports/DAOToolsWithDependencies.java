/*
 * Extends the standard folder verification with a dependency check for imported object models. For
 * each XML or ZML model of a non-system folder, the IDs it references are collected, and each must
 * resolve to a folder through the same DAO factory.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dbgui.DAOTools;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Verify models in folder.
 */
public class DAOToolsWithDependencies extends DAOTools {

	/**
	 * Constructeur standard
	 *
	 * @param daoFactory
	 */
	public DAOToolsWithDependencies( DAOFactory daoFactory ) {
		super( daoFactory );
	}

	@Override
	protected boolean verifyFolder( DBFolder dbFolder ) {
		// System folders are accepted without any checks, including the inherited ones.
		if ( dbFolder.isSystem() ) {
			return true;
		}
		if ( !super.verifyFolder( dbFolder ) ) {
			return false;
		}
		DBObject importObj = dbFolder.getObject();
		if ( importObj != null ) {
			boolean result = true;
			for ( DBObjModel importObjMod : importObj.getModels() ) {
				String dbFormat = importObjMod.getFormat();
				if ( dbFormat.equals( "XML" ) || dbFormat.equals( "ZML" ) ) {
					// Verification des dependances
					Map<Long, String> relations = new LinkedHashMap<>(); // Key -> ID; Value -> ligne de la reference
					// A model whose references cannot be read only adds a warning and is skipped;
					// it does not make the folder fail.
					if ( !UtilityConvertID.findRefIDs( getDAOFactory().createObjModelDAO(), importObjMod, relations ) ) {
						appendWarning( dbFolder, ResMsgCore.msgFormat( "MSG_ERR_DAOTOOL_OBJ_MODEL_READ", importObjMod.getNature() ) );
						continue;
					}
					if ( !relations.isEmpty() ) {
						DAOFolder daoFolder = getDAOFactory().createFolderDAO();
						for ( Long refID : relations.keySet() ) {
							DBFolder dbRefFolder = daoFolder.find( refID );
							if ( dbRefFolder == null ) {
								String line = relations.get( refID );
								// A missing reference on a line with the <ft.cfg.dsf tag only
								// warns; any other missing one adds an error, and result stays
								// false once any appendError call returns false.
								if ( line.contains( "<ft.cfg.dsf " ) ) {
									appendWarning( dbFolder, ResMsgCore.msgFormat( "MSG_ERR_DAOTOOL_FOL_DEPENDENTY", refID ) );
								}
								else {
									result &= appendError( dbFolder, ResMsgCore.msgFormat( "MSG_ERR_DAOTOOL_FOL_DEPENDENTY", refID ) );
								}
							}
						}
					}
				}
			}
			return result;
		}
		return true;
	}

}
