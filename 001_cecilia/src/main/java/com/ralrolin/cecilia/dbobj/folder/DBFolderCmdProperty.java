package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.faulttree.egli.EGLICmdGenerate;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Objet permettant d'executer la commande de propriétés ou de création d'un nouveau dossier.
 */
public class DBFolderCmdProperty extends CCmd {
	/** Partie logiciel d'affichage de traces. */
	private static Logger _LOG = Logger.getLogger(DBFolderCmdProperty.class.getPackage().getName());

	/** Application principale. */
	protected CAppl _application;
	/** Controleur du tree. */
	protected DBFolderTreeEditable _ctrlTree;
	/** Dossier à éditer/créer. */
	protected DBFolder _dbFolder;
	/** Utilisateur connecté. */
	protected DBUser _dbUser;
	/** Indique qu'il faut editer ou créer. */
	protected boolean _bEditProperties;
	/** Panneau de gestion des propriétés. */
	DBFolderPropertiesPanel _panel;
	
	/**
	 * Constructeur par défaut.
	 * @param appl Application principale.
	 * @param ctrlTree Controleur du tree.
	 * @param edit Indique qu'il faut editer ou créer.
	 */
	public DBFolderCmdProperty(CAppl appl, DBFolderTreeEditable ctrlTree, boolean edit) {
		super(appl, ctrlTree);
		_application = appl;
		_ctrlTree = ctrlTree;
		_bEditProperties = edit;
	}

	/**
	 * Indique qu'il faut editer des propriétés ou créer un nouveau dossier.
	 * @return True si edition de propriété sinon création de dossier.
	 */
	public boolean isEditProperties() {
		return _bEditProperties;
	}

	/**
	 * Affectation du dossier à éditer.
	 * @param dbFolder Dossier à éditer.
	 * @return this.
	 */
	public DBFolderCmdProperty setDBFolder(DBFolder dbFolder) {
		_dbFolder = dbFolder;
		if (_dbFolder.getChildren() == null)
			_application.getDAOFactory().createFolderDAO().findChildren(_dbFolder);
		if (_dbFolder.getAccesses() == null)
			_application.getDAOFactory().createFolderDAO().findAccesses(_dbFolder);
		// Only in edit mode is the folder marked stale and the folder cache refreshed, so the
		// properties dialog shows current database state rather than a cached copy.
		if (_bEditProperties) {
			_dbFolder.setMustBeUpdated(true);
			_application.refreshDAOFolder(true);
		}
		return this;
	}

	/**
	 * Affectation de l'utilisateur connecté (en cours).
	 * @param dbUser Utilisateur connecté.
	 * @return this.
	 */
	public DBFolderCmdProperty setDBUser(DBUser dbUser) {
		_dbUser = dbUser;
		return this;
	}

	@Override
	protected boolean prepareDo() {
		Window winOwner = SwingUtilities.getWindowAncestor(_ctrlTree);
		_panel = constructDialog();
		if (_panel == null)
			return false;
		// Modal dialog: setVisible blocks until it closes, so getResult reflects the user's choice
		// when prepareDo returns.
		JDialogCecilia dlg = new JDialogCecilia(winOwner, _panel.getTitle(), true) {
			/** A redéfinir obligatoirement. */
			@Override
			protected boolean verifyParameters() {
				return _panel.verifyParameters();
			}

			/** Visibilité du dialogue et attente de la fermeture. */
			@Override
			public void setVisible(boolean b) {
				// Boite de l'ensemble.
				Container dlgContent = this.getContentPane();
				dlgContent.setLayout(new BorderLayout());
				// Process le panneau.
				_panel.doCreate();
				// Ajout du panneau GUI dans la boite centrale.
				dlgContent.add(_panel, BorderLayout.CENTER);
				// Ajout des boutons.
				if (_panel.isReadOnly() && _panel.isAccessReadOnly())
					dlgContent.add(createButPanelClose(false), BorderLayout.SOUTH);
				else
					dlgContent.add(createButPanel(), BorderLayout.SOUTH);

				pack();
				// The panel is built and packed inside setVisible so its final size is known
				// before centring on the top container.
				this.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
				super.setVisible(b);
			}
		};

		ImageIcon icon = DBFolderResources.getIcon(_panel.getDBFolder(), false, false, false, false);
		dlg.setIconImage(icon.getImage());

		// Affiche le dialogue et attendre sa fermeture.
		dlg.setVisible(true);

		return dlg.getResult();
	}
	
	@Override
	protected void firstDo() {
		// In create mode the branch depends on the parent kept in _dbFolder: family target creates
		// a sub-family, a folder or system parent creates a model, a model parent creates a
		// version.
		if (!isEditProperties()) {
			if (_panel.isFamilyTarget()) {
				createFamilyFolder(_panel);
			} else if (_dbFolder.isFolder() || _dbFolder.isSystem()) {
				createModelFolder(_panel);
			} else if (_dbFolder.isModel()) {
				createVersionFolder(_panel);
			}
		} else {
			// Editing a model goes through the same path as editing a family, since
			// updateModelFolder delegates to updateFamilyFolder.
			if (_panel.isFamilyTarget()) {
				updateFamilyFolder(_panel);
			} else {
				updateModelFolder(_panel);
			}
		}
	}

	/**
	 * Création de l'objet DBFolder dans la BdD.
	 * @param create Objet à sauvegarder.
	 */
	protected DBFolder createDBFolder(DBFolder create) {
		DBFolder result = _application.getDAOFactory().createFolderDAO().create(create);
		// A null result from the DAO means creation failed; the error is logged and shown, and
		// null is returned so callers skip post-creation work.
		if (result == null) {
			_LOG.warning("Erreur lors de la création dans la BdD du dossier : " + create.toString());
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTree),
					ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"), _application.getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} else {
			result.setMustBeUpdated(true);
			_application.refreshDAOFolder(true);
			//  Prend en compte la création dans l'arbre.
			SwingUtilities.invokeLater(new DBFolderSelectUtility(_ctrlTree, result));
		}
		return result;
	}

	/**
	 * Création d'une famille dans la BdD.
	 * @param dlg Panneau de création.
	 */
	protected void createFamilyFolder(DBFolderPropertiesPanel dlg) {
		DBFolder create = dlg.getDBFolder();
		createDBFolder(create);
	}

	/**
	 * Création d'un modèle dans la BdD.
	 * @param dlg Panneau de création.
	 */
	protected void createModelFolder(DBFolderPropertiesPanel dlg) {
		DBFolder dbFolderModel = dlg.getDBFolder();
		// A new model is always created with a first version named "1" holding a fresh object,
		// attached as its only child so both are saved in one create call.
		DBFolder dbFolderVersion = new DBFolder(dbFolderModel, _dbUser);
		dbFolderVersion.setName("1");
		dbFolderVersion.setDescription(dbFolderModel.getDescription());
		dbFolderVersion.setFlags(DBFolder.createFlagsVersion(
				dbFolderModel.getFamily(), (short)0, (short)0));
		dbFolderVersion.setObject(createObject(dbFolderVersion));
		dbFolderModel.setChildren(Collections.singletonList(dbFolderVersion));
		createDBFolder(dbFolderModel);
	}

	/**
	 * Creation d'un objet associé à un dossier modèle version.
	 * Lui associe les propriétés natives.
	 * @param dbFolderVersion Dossier associé à l'objet à créer.
	 * @return Objet créé.
	 */
	protected DBObject createObject(DBFolder dbFolderVersion) {
		DBObject dbObject = new DBObject();
		// The object is attached to the version here and again by the caller; both calls set the
		// same instance.
		dbFolderVersion.setObject(dbObject);
		{
			// Construction des propriétés natives.
			DBObjProperty dbProperty = new DBObjProperty()
					.setName("object.release").setType("Long").setValue("0");
			dbObject.addProperty(dbProperty);
			dbProperty = new DBObjProperty()
					.setName("object.creator").setType("String").setValue(getAppl().getDBUser().getLogin());
			dbObject.addProperty(dbProperty);
		}
		return dbObject;
	}

	/**
	 * Création d'un dossier modèle version.
	 * @param dlg Panneau de création.
	 */
	protected void createVersionFolder(DBFolderPropertiesPanel dlg) {
		DBFolder resVersion = dlg.getDBFolder();
		DBFolder refVersion = dlg.getRefVersion();
		// The new version starts as a copy of the reference version's object; the creator is then
		// forced to the owner of the new version, replacing the value set during duplication.
		DBObject resObject = duplicateDBObject(refVersion.getObject());
		{
			// Forçage des propriétés natives.
			DBObjProperty dbProperty = new DBObjProperty()
					.setName("object.creator").setType("String").setValue(resVersion.getUserOwner().getLogin());
			resObject.addProperty(dbProperty);
		}
		resVersion.setObject(resObject);
		// Incorpore les relations.
		
		{
			// Relations whose source is the reference version are recreated with the new version
			// as source, keeping the same destinations and relation types. With none, the
			// relations of the new version are left unset.
			Collection<DBRelation> srcRelations = _application.getDAOFactory().createRelationDAO().getDestinationRelations(refVersion);
			if (srcRelations.size() > 0) {
				List<DBRelation> dstRelations = new ArrayList<DBRelation>(srcRelations.size());
				for (DBRelation srcRelation : srcRelations) {
					DBRelation dstRelation = new DBRelation(resVersion, srcRelation.getTypeSource(), srcRelation.getDestination(), srcRelation.getTypeDestination());
					dstRelations.add(dstRelation);
				}
				resVersion.setRelations(dstRelations);
			}
		}
		resVersion = createDBFolder(resVersion);
		// Voir si un processus après création doit être exécuté (génération EGL).
		if (resVersion != null && resVersion.getFamily() == DBFolder.Family.PROJECT) {
			DAOFactory daoFactory = _application.getDAOFactory();
			if (daoFactory instanceof CECFactory) {
				// Drapeaux de famille nécessitant une génération EGL.
				switch (resVersion.getFamilyFlag()) {
				case 2:
				case 3:
				case 5:
					if (!EGLICmdGenerate.GenerateEGLI((CECFactory)daoFactory, resVersion)) {
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTree),
								ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"), 
								_application.getTitle(), JOptionPane.WARNING_MESSAGE);
					}
					break;
				}
			}
		}
	}

	/**
	 * Duplication d'un modèle dans un autre objet.
	 * @param ref Référence au modèle utilisé pour créer l'objet cible (destination).
	 * @return Objet créé.
	 */
	protected DBObject duplicateDBObject(DBObject ref) {
		DBObject dstObject = new DBObject();
		// Flags are copied from the reference except bit 2, which is cleared on the copy.
		dstObject.setFlags(ref.getFlags());
		dstObject.unsetBinFlag(2);
		for (DBObjProperty refProp : ref.getProperties()) {
			DBObjProperty dstObjProp = new DBObjProperty(refProp);
			// Properties and models get ID -1 so they are saved as new rows instead of overwriting
			// the reference rows.
			dstObjProp.setID(-1L);
			dstObject.addProperty(dstObjProp);
		}
		// The creator is reset to the current user and the release to "0", added if the reference
		// object lacked them.
		DBObjProperty dbProperty = dstObject.getProperty("object.creator");
		if (dbProperty != null)
			dbProperty.setValue(getAppl().getDBUser().getLogin());
		else {
			dbProperty = new DBObjProperty()
					.setName("object.creator").setType("String").setValue(getAppl().getDBUser().getLogin());
			dstObject.addProperty(dbProperty);
		}
		DBObjProperty dbProperty1 = dstObject.getProperty("object.release");
		if (dbProperty1 != null)
			dbProperty1.setValue("0");
		else {
			dbProperty1 = new DBObjProperty()
					.setName("object.release").setType("Long").setValue("0");
			dstObject.addProperty(dbProperty1);
		}
		for (DBObjModel refModel : ref.getModels()) {
			DBObjModel dstObjMod = new DBObjModel(refModel);
			dstObjMod.setID(-1L);
			// The binary content of each model is read from the reference model so it can be
			// written out with the copy.
			dstObjMod.setStreamToSave(_application.getDAOFactory().createObjModelDAO().getBinaryStream(refModel));
			dstObject.addModel(dstObjMod);
		}
		return dstObject;
	}

	/**
	 * Mise a jour de l'objet DBFolder dans la BdD.
	 * @param modify Objet à mettre a jour.
	 */
	protected boolean updateDBFolder(DBFolder modify) {
		boolean update = false;
		update = _application.getDAOFactory().createFolderDAO().update(modify);
		if (!update) {
			_LOG.warning("Erreur lors de la création dans la BdD du dossier : " + modify.toString());
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTree),
					ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"), _application.getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} else {
			// On success the command's own _dbFolder is refreshed and reselected, not the
			// argument; callers pass _dbFolder itself.
			_dbFolder.setMustBeUpdated(true);
			_application.refreshDAOFolder(true);
			//  Prend en compte la modification dans l'arbre.
			EventQueue.invokeLater(new DBFolderSelectUtility(_ctrlTree, _dbFolder));
		}
		return update;
	}

	/**
	 * Mise à jour d'une famille.
	 * @param dlg Panneau d'edition.
	 */
	protected void updateFamilyFolder(DBFolderPropertiesPanel dlg) {
		DBFolder modify = dlg.getDBFolder();
		// A snapshot taken before copying the panel values lets the in-memory folder be restored
		// if the update fails or throws.
		DBFolder cancel = new DBFolder(_dbFolder);
		boolean update = false;
		try {
			// For a frozen object, automatic update of the object and its dependents is turned off
			// for this single update.
			if (_dbFolder.getObject() != null && _dbFolder.getObject().isFreeze())
				_application.getDAOFactory().createFolderDAO().setAutoUpdateObject(false).setAutoUpdateDepenties(false);
			_dbFolder.copyFrom(modify);
			update = updateDBFolder(_dbFolder);
		} finally {
			// Auto-update is switched back on in every case, even when it was not turned off, so
			// the shared folder DAO is never left disabled.
			_application.getDAOFactory().createFolderDAO().setAutoUpdateObject(true).setAutoUpdateDepenties(true);
			if (!update)
				_dbFolder.copyFrom(cancel);
		}
	}

	/**
	 * Mise à jour dans la BdD d'un modèle.
	 * @param dlg Panneau de model.
	 */
	protected void updateModelFolder(DBFolderPropertiesPanel dlg) {
		updateFamilyFolder(dlg);
	}

	/* ============================================================================================================= */

	/**
	 * Construction fonctionnelle du panneau de gestion des propriétés et arrivée.
	 * @return Instance du panneau créé (null arret).
	 */
	protected DBFolderPropertiesPanel constructDialog() {
		DBFolderPropertiesPanel dlg = new DBFolderPropertiesPanel();
		// Returning null tells prepareDo to stop without showing the dialog.
		if (!configurePanel(dlg))
			return null;
		return dlg;
	}
	
	/**
	 * Configure la boite de dialogue par rapport à la destination à créer.
	 * @param panel Panneau a initialiser.
	 * @return True ok continuer, sinon arrêter.
	 */
	protected boolean configurePanel(DBFolderPropertiesPanel panel) {
		{
			Preferencies prefs = _application.getPreferencies();
			if (prefs != null) {
				PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
				// The date format is applied only when the preferences and the general text
				// options are present.
				if (opts != null && opts instanceof GeneralTextPreferencies)
					panel.setDateFormat(((GeneralTextPreferencies)opts).getDateFormat());
			}
		}
		panel.setDAOFactory(_application.getDAOFactory());
		panel.setUserIsAdmin(_dbUser.isAdmin());
		panel.setEditProperties(isEditProperties());
		if (!isEditProperties()) {
			DBFolder create = new DBFolder(_dbFolder, _dbUser);
			panel.setFolder(create);
			DBFolder.Family familyFolder = _dbFolder.getFamily();
			short familyFlagFolder = _dbFolder.getFamilyFlag();
			int depth = _dbFolder.getDepthUntilSystem();
			// While the parent is shallower than the family's folder depth, the new item is
			// another family level; at or beyond that depth it is a model or a version. Example:
			// depth 0 with a folder depth of 2 creates a family, depth 1 a sub-family.
			boolean createFamily = (depth < familyFolder.getDepthFolder());
			panel.setFamilyTarget(createFamily);
			if (createFamily) {
				// Création d'une nouvelle famille.
				panel.setVisiblePath((depth > 0));
				panel.setQuestion(DBFolderResources.getTypeFolder(familyFolder, depth));
				if (depth == 0)
					panel.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_FAMILY"));
				else
					panel.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_SUBFAMILY"));
				create.setFlags(DBFolder.createFlagsFolder(familyFolder, familyFlagFolder, (short)0));
				
			} else if (verifyCreateNewModel()) {
				// Création d'un nouveau modèle dans la base.
				if (_dbFolder.isFolder()) {
					// Le dossier parent est une famille, créer un modèle.
					panel.setQuestion(DBFolderResources.getTypeModel(familyFolder, _dbFolder.getFamilyFlag()));
					panel.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_MODEL"));
					create.setFlags(DBFolder.createFlagsModel(familyFolder, familyFlagFolder, (short)0));
					
				} else if (_dbFolder.isModel()) {
					// Le dossier parent est un modèle, créer une version.
					List<DBFolder> refChildren = getUnlockChildren(SwingUtilities.getWindowAncestor(panel));
					// With no eligible reference version, the user has already been told, and
					// creation stops.
					if (refChildren.isEmpty())
						return false;
					panel.setQuestion(DBFolderResources.getTypeVersion(familyFolder));
					panel.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_VERSION"));
					create.setFlags(DBFolder.createFlagsVersion(familyFolder, familyFlagFolder, (short)0));
					panel.setVersionsReferencies(refChildren, _dbFolder.getChildren());
				}
			} else {
				// Ne pas continuer le process.
				return false;
			}

		} else {
			// Edition des propriétés générales du modèle.
			panel.setReadOnly(propertiesHasReadOnly());
			panel.setAccessReadOnly(accessHasReadOnly());
			int depth = _dbFolder.getDepthUntilSystem();
			// The panel edits a copy, so cancelling the dialog leaves _dbFolder unchanged.
			DBFolder dbFolder = new DBFolder(_dbFolder);
			panel.setWithDepends(dbFolder.getObject() != null);
			panel.setFolder(dbFolder);
			// In edit mode the path is shown only from depth 2 on, one level deeper than in create
			// mode.
			panel.setVisiblePath((depth > 1));
			panel.setQuestion(ResMsgVoc.getString("VOC_NAME"));
			panel.setTitle(ResMsgVoc.getString("VOC_PROPERTIES")
					+ " - " + DBFolderResources.getTypeName(_dbFolder));
			panel.setNameEditable(!nameHasReadOnly());
		}
		
		return true;
	}

	/**
	 * Vérification que l'on peut créer un nouveau modèle.
	 * Par exemple si on atteind la taille de la limite du comptage du mode demonstration alors on ne peut pa continuer à créer.
	 * @return True on peut continuer a créer.
	 */
	protected boolean verifyCreateNewModel() {
		// In DEMO mode the DAO factory is cast to DemoLimitedFactory, which must hold for that
		// version type.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO
				&& !((DemoLimitedFactory)_application.getDAOFactory()).verifyCreateNewModel(_dbFolder)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
					ResMsgCore.getString("DEMO_ERROR_CREATE"), _application.getTitle(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Pour un dossier modèle on veut pouvoir construire des versions référencées
	 * mais dans la liste de version référencée il ne faut pas celles qui sont en cours d'édition
	 * ou verrouillées (sauf si elles sont gelées).
	 * @param win Fenetre affectée aux boites de dialogues.
	 * @return Liste des versions à referencer.
	 */
	protected List<DBFolder> getUnlockChildren(Window win) {
		// A copy is filtered so the children of the folder are not changed. Frozen versions are
		// kept even if edited or locked.
		List<DBFolder> children = new ArrayList<DBFolder>(_dbFolder.getChildren());
		for (Iterator<DBFolder> iterChild = children.iterator(); iterChild.hasNext(); ) {
			DBFolder dbVersion = iterChild.next();
			if (!dbVersion.isFreeze()
			    && (dbVersion.isEdited() || dbVersion.isLocked()))
				iterChild.remove();
		}
		if (children.isEmpty()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(win),
					ResMsgObj.getString("MSG_ERR_VERIFY_VERSION_REF"),
					ResMsgObj.getString("TITLE_GEN_CREATE_VERSION"),
					JOptionPane.ERROR_MESSAGE);
		}
		return children;
	}
	
	/**
	 * Un dossier n'a que la permission de lecture.
	 *  - application en lecture seule.
	 *  - user not have permission.
	 *  - version en édition, verrouillée ou gelée.
	 * @return True
	 */
	protected boolean propertiesHasReadOnly() {
		// Application en lecture seule.
		if (_application.isReader())
			return true;
		// Pas de droit pour cet utilisateur.
		if (_dbFolder.getAccessRight(_dbUser) != DBAccess.Right.WRITE)
			return true;
		// Only versions are affected by their own edit, lock and freeze state; freeze blocks
		// properties but not access rights.
		if (_dbFolder.isVersion()) {
			// Version déjà verrouillée.
			if (_dbFolder.isEdited())
				return true;
			if (_dbFolder.isLocked())
				return true;
			// Version gelée.
			if (_dbFolder.isFreeze())
				return true;
		}
		return false;
	}

	/**
	 * Les permissions d'un dossier n'ont que la permission de lecture.
	 *  - application en lecture seule.
	 *  - user not have permission.
	 *  - version en édition ou verrouillée.
	 * @return True
	 */
	protected boolean accessHasReadOnly() {
		// Application en lecture seule.
		if (_application.isReader())
			return true;
		// Pas de droit pour cet utilisateur.
		if (_dbFolder.getAccessRight(_dbUser) != DBAccess.Right.WRITE)
			return true;
		if (_dbFolder.isVersion()) {
			// Version déjà verrouillée.
			if (_dbFolder.isEdited())
				return true;
			if (_dbFolder.isLocked())
				return true;
		}
		return false;
	}

	/**
	 * Un nom d'un dossier n'a que la permission de lecture.
	 * On ne peut renommer un objet que si il est en dehors de la phase de frozen (gelée).
	 * @return True
	 */
	protected boolean nameHasReadOnly() {
		// Une version possède un nom de modèle qu'on ne peut pas éditer.
		if (_dbFolder.isVersion())
			return true;
		// A model name is locked as soon as any of its versions is edited, locked or frozen.
		if (_dbFolder.isModel()) {
			// Si l'une des versions du modèle est en édition, verrouillée ou gelée, alors on ne peut pas
			// le modifier.
			for (DBFolder dbChild : _dbFolder.getChildren()) {
				if (dbChild.isEdited())
					return true;
				if (dbChild.isLocked())
					return true;
				if (dbChild.isFreeze())
					return true;
			}
		}
		return false;
	}
}
