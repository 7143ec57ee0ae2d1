package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilterFlags;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;

import java.awt.Window;

/**
 * A specific SaveAs dialog for sub-Tree :
 * 
 * <ul>
 * <li>Apply a Filter on the folder Tree
 * <li>Change the Title dialog to correspond  at sub-tree title
 * </ul>
 */
public class SubTreeDlgChooser extends DBWrapSaveAsDlg {

	/**
	 * The constructor.
	 * 
	 * @param owner
	 *            the parent
	 * @param application
	 *            the application
	 */
	public SubTreeDlgChooser(Window owner, PlugableAppl application) {
		// Folder Project Only
		super(owner, application, DBFolder.Family.PROJECT, false);
		// The title is set before make(owner) builds the dialog content.
		setTitle(ResMsgArbor.getString("TITLE_MOVE_SUBTREE"));
		// and make
		make(owner);
	}

	/**
	 * Creates the panel select dialog for sub-tree.
	 * 
	 * @return the DB folder panel select
	 */
	@Override
	protected DBFolderPanelSelect createPanelSelect() {
		// Both the panel and its tree model are restricted to PROJECT folders, matching the family
		// passed to the superclass.
		DBFolderPanelSelectFilterFlags ctrlSelect = new DBFolderPanelSelectFilterFlags(_application, DBFolder.Family.PROJECT) {
			@Override
			protected DBFolderTreeModel createTreeModel(PlugableAppl appl, DBFolder.Family dbFamily) {
				DAOFactory daoFactory = appl.getDAOFactory();
				return new DBFolderVirtualTreeModel(daoFactory.createFolderDAO(), daoFactory.createUserDAO(), appl.getDBUser(), DBFolder.Family.PROJECT,
					"Select-SubTree") {
					/**
					 * Ask if the folder is acceptable.
					 * 
					 * @param dbFolder
					 *            the DB folder
					 * @return true if accepted, otherwise false.
					 */
					@Override
					public boolean acceptFolder(DBFolder dbFolder) {
						// Which folders appear in the virtual tree is decided by selectFolder.
						return selectFolder(dbFolder);
					}
				};
			}

			/**
			 * The result of make the control. (specific for sub-tree)
			 */
			@Override
			protected void make() {
				super.make();
				// Set after super.make(), so this renderer is the one left on the tree.
				getCtrlTree().setCellRenderer(new DBFolderVirtualTreeRenderer());
			}
		};
		// filter flag for the folder tree
		ctrlSelect.addFlag((short) 2);

		return ctrlSelect;
	}
}
