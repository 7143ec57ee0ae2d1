package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Container;
import java.awt.EventQueue;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Commande de renommage d'un objet dossier quelconque (non systéme).
 */
public class DBFolderCmdRename extends CCmd {
	/** Partie logiciel d'affichage de traces. */
	private static Logger _LOG = Logger.getLogger(DBFolderCmdRename.class.getPackage().getName());

	/** Application principale. */
	protected CAppl _application;
	/** Controleur du tree. */
	protected DBFolderTreeEditable _ctrlTree;
	/** Dossier à renommer. */
	protected DBFolder _dbFolder;
	/** Nouveau nom. */
	protected String _newName;
	
	/**
	 * Constructeur par défaut.
	 * @param appl Application principale.
	 * @param ctrlTree Controleur du tree.
	 */
	public DBFolderCmdRename(CAppl appl, DBFolderTreeEditable ctrlTree) {
		super(appl, ctrlTree);
		_application = appl;
		_ctrlTree = ctrlTree;
	}

	/**
	 * Affectation du dossier à éditer.
	 * @param dbFolder Dossier à éditer.
	 * @return this.
	 */
	public DBFolderCmdRename setDBFolder(DBFolder dbFolder) {
		_dbFolder = dbFolder;
		return this;
	}

	/**
	 * Retourne si ce dossier (node) peut être renommé.
	 * Un dossier ne peut être renommer que lorsqu'il n'est ni dans une phase d'edition, ni verrouillé
	 * ni gelé. De plus il ne peux pas être system.
	 * Une version ne peut être renommée que pour les familles BTP_APPLICATION, BTP_AUTHOR et
	 * BTP_SUBSTANTIATION. Les autres versions ne peuvent changer de nom.
	 * @param dbFolder Objet node.
	 * @return True renommage autorisé.
	 */
	public static boolean canRenameFolder(DBFolder dbFolder) {
		// A null folder simply cannot be renamed.
		if (dbFolder == null)
			return false;
		if (dbFolder.isEdited())
			return false;
		if (dbFolder.isReadOnly())
			return false;
		if (dbFolder.isLocked())
			return false;
		if (dbFolder.isFreeze())
			return false;
		if (dbFolder.isSystem())
			return false;
		// A model cannot be renamed while any of its versions is edited, locked or frozen; its
		// children must already be loaded.
		if (dbFolder.isModel()) {
			for (DBFolder dbChild : dbFolder.getChildren()){
				if (dbChild.isEdited())
					return false;
				if (dbChild.isLocked())
					return false;
				if (dbChild.isFreeze())
					return false;
			}
		}
		if (dbFolder.isVersion()) {
			// Only versions of the three BTP families may be renamed; all other families keep
			// their version names.
			switch (dbFolder.getFamily()) {
			case BTP_APPLICATION:
			case BTP_AUTHOR:
			case BTP_SUBSTANTIATION:
				break;
			default:
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean prepareDo() {
		// Tester si on peut renommer.
		if (!canRenameFolder(_dbFolder)) {
			_LOG.finer("Tentative de renommage sur un dossier qui ne le permet pas : "
					+ (_dbFolder == null ? null : _dbFolder.getRefPath()));
			return false;
		}
		
		Container owner = javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, _ctrlTree);
		String oldName = _dbFolder.getName();
		_newName = oldName;
		boolean valide = false;
		// The prompt repeats until the user cancels, gives an empty or unchanged name, or gives a
		// valid unused name. Each retry starts from the last entry.
		for (;;) {
			_newName = (String)JOptionPane.showInputDialog(owner,
					ResMsgVoc.getString("VOC_RENAME_NEW_NAME_DLG"),
					ResMsgVoc.getString("VOC_RENAME"),
					JOptionPane.QUESTION_MESSAGE, null, null, _newName);
			if (_newName == null || _newName.isEmpty() || _newName.equals(oldName))
				break;
			if (!DBFactory.verifyName(_newName, _dbFolder))
				JOptionPane.showMessageDialog(owner, ResMsgObj.getString("MSG_ERR_VERIFY_NAME"),
						ResMsgVoc.getString("VOC_RENAME"), JOptionPane.ERROR_MESSAGE);
			else if (_newName.equalsIgnoreCase(oldName)){
				valide = true;
				break;
			} else if (_dbFolder.getParent().findChild(_newName) == null) {
				valide = true;
				break;
			} else
				JOptionPane.showMessageDialog(owner, ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", _newName),
						ResMsgVoc.getString("VOC_RENAME"), JOptionPane.ERROR_MESSAGE);
		}
		if (!valide)
			return false;

		return true;
	}
	
	@Override
	protected void firstDo() {
		String oldName = _dbFolder.getName();
		boolean update = false;
		// The name is set before the update and restored if it fails or throws, so the tree never
		// shows a name that was not saved.
		try {
			_dbFolder.setName(_newName);
			update = updateDBFolder(_dbFolder);
		} finally {
			if (!update)
				_dbFolder.setName(oldName);
		}
	}

	/**
	 * Mise a jour dans la BdD du dossier.
	 * @param modify Objet à mettre a jour.
	 */
	protected boolean updateDBFolder(DBFolder modify) {
		boolean update = false;
		update = _application.getDAOFactory().createFolderDAO().update(modify);
		if (!update) {
			_LOG.warning("Erreur lors de la mise a jour dans la BdD du dossier : " + modify.toString());
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTree),
					ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"), _application.getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} else {
			_dbFolder.setMustBeUpdated(true);
			_application.refreshDAOFolder(true);
			//  Prend en compte la modification dans l'arbre.
			EventQueue.invokeLater(new DBFolderSelectUtility(_ctrlTree, _dbFolder));
		}
		return update;
	}
}
