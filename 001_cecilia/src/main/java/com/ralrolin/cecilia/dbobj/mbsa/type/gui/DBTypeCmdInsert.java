/*
 * Creates a new type model from the tree. configurePanel labels the properties dialog for an
 * enumeration or a record, and createModelFolder then builds the model with a single version
 * folder and stores it through createDBFolder. createObject gives that version a DBEnum or
 * DBRecord wrapper. The family flag passed to the constructor drives all three steps and the
 * demo-mode check in verifyCreateNewModel.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.util.Collections;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Gere la creation d'un type (enumeration ou record).
 */
public class DBTypeCmdInsert extends DBFolderCmdProperty {
	/** Marque du type de familly (enum, record) */
	short _familyFlag;

	public DBTypeCmdInsert(CAppl appl, DBFolderTreeEditable ctrlTree, short familyFlag ) {
		super(appl, ctrlTree, false);
		_familyFlag = familyFlag;
	}

	/**
	 * Configure le dialogue de saisie des proprietes d'un DBFolder
	 * @param dlg
	 * @return false si la configuration a echoue.
	 */
	@Override
	protected boolean configurePanel(final DBFolderPropertiesPanel dlg) {
		if( !super.configurePanel(dlg)) return false;
		// When only editing properties, the flags and labels are left as they are; for a new
		// model, the flags are rebuilt from the folder's family and the stored family flag.
		if( !isEditProperties() ) {
			DBFolder dbFolderModel = dlg.getDBFolder();
			dbFolderModel.setFlags(DBFolder.createFlagsModel( dbFolderModel.getFamily(), _familyFlag, (short) 0 ));
			// A flag of 1 gets the enumeration question and title, and 2 gets the record ones; any
			// other value keeps what the superclass set.
			switch( _familyFlag ) {
			case 1: 
				dlg.setQuestion(ResMsgVoc.getString( "VOC_ENUM" ));
				dlg.setTitle( ResMsgObj.getString("TITLE_GEN_CREATE_ENUM" )); 
				break;
			case 2 : 
				dlg.setQuestion(ResMsgVoc.getString( "VOC_RECORD" ));
				dlg.setTitle( ResMsgObj.getString("TITLE_GEN_CREATE_RECORD" ));
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void createModelFolder(final DBFolderPropertiesPanel dlg ) {
		final DBFolder dbModel = dlg.getDBFolder();
		/*
		 * Cree la version
		 */
		final DBFolder dbFolderVersion = new DBFolder(dbModel, _dbUser );
		// The model starts with exactly one version, named "1", which copies the model's
		// description and carries version flags for the same family and family flag.
		dbFolderVersion.setName("1");
		dbFolderVersion.setDescription(dbModel.getDescription());
		dbFolderVersion.setFlags(DBFolder.createFlagsVersion(
				dbModel.getFamily(), _familyFlag, (short) 0 ));
		dbFolderVersion.setObject( createObject(dbFolderVersion) );
		dbModel.setChildren( Collections.singletonList(dbFolderVersion) );

		createDBFolder( dbModel );
	}

	@Override
	protected DBObject createObject(final DBFolder dbFolderVersion) {
		final DBObject dbObject = super.createObject(dbFolderVersion);
		DBType dbType = null;
		// Only the enumeration flag yields a DBEnum; every other flag value yields a DBRecord.
		if( dbFolderVersion.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM ) {
			dbType = new DBEnum(dbFolderVersion);
		} else {
			dbType = new DBRecord(dbFolderVersion);
		}
		// The new type gets a private INIT log saying it is not initialized yet. The log is added
		// before configureModels is called on the object.
		dbType.getLogs().addLog(new Date(), getAppl().getDBUser().getLogin()
				, DBLogs.DBLevel.INIT, ResMsgObj.getString( "MSG_ERR_OBJ_NOT_INITIALIZED" ))
		.setPrivate(true);
		dbType.configureModels(dbObject);
		return dbObject;
	}

	/**
	 * Test de l'autorisation de la creation.
	 * Si on est en mode demonstrateur, la creation peut etre limitee.
	 */
	@Override
	protected boolean verifyCreateNewModel() {
		// Outside the demo version, creation is always allowed. In demo mode, a folder built from
		// the current one and carrying the family flag is checked by the DAO factory, which must
		// be a DemoLimitedFactory for the cast to succeed. A refusal shows an error dialog and
		// returns false.
		if( ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO ) {
			DBFolder dbFolder = new DBFolder(_dbFolder);
			dbFolder.setFamilyFlag( _familyFlag );
			if( !((DemoLimitedFactory)_application.getDAOFactory()).verifyCreateNewModel(dbFolder)) {
				JOptionPane.showMessageDialog(
						JOptionCecilia.getTopContainerOf(getSource()), 
						ResMsgCore.getString("DEMO_ERROR_CREATE"),
						_application.getTitle(), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		return true;
	}
}
