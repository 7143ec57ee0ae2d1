package com.ralrolin.cecilia.dbobj.wrap.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.awt.Window;

/**
 * 
 * Cette classe est un objet graphique destiner à retourner la situation d'un wrapper à
 * l'utilisateur. Cette boite de dialogue est utilisée pour sélectionner l'endroit ou va être
 * redonner au Wrapper sur la base. Cette fonction est équivalente à faire une copie
 * 
 */

public class DBWrapSaveAsDlgWithVirtual extends DBWrapSaveAsDlg {


	/**
	 * Version mode is always requested here; setSelectFolder can still switch it off when the user
	 * lacks WRITE access.
	 */
	public DBWrapSaveAsDlgWithVirtual(Window owner, PlugableAppl appl, DBFolder.Family dbFamily) {
		super(owner, appl, dbFamily, true);
	}

	@Override
	protected DBFolderPanelSelect createPanelSelect() {
		return new DBFolderPanelSelectFilter(_application, getDBFamily()) {
			@Override
			protected DBFolderTreeModel createTreeModel(PlugableAppl appl, DBFolder.Family dbFamily) {
				// The tree lists virtual folders for the family. The model key is
				// "Select-Virtual-" followed by the family, for example "Select-Virtual-" +
				// family.
				DAOFactory daoFactory = appl.getDAOFactory();
				return new DBFolderVirtualTreeModel(daoFactory.createFolderDAO(), daoFactory.createUserDAO(),
						appl.getDBUser(), DBWrapSaveAsDlgWithVirtual.this.getDBFamily(), "Select-Virtual-" + DBWrapSaveAsDlgWithVirtual.this.getDBFamily());
			}

			@Override
			protected void make() {
				super.make();
				// The virtual renderer is set after super.make(), so it replaces the one installed
				// there.
				getCtrlTree().setCellRenderer(new DBFolderVirtualTreeRenderer());
			}

			@Override
			protected boolean selectThisFolder(DBFolder dbFolder) {
				return true;
			}};
	}
}
