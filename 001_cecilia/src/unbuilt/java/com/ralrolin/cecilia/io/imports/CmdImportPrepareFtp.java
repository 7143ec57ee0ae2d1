/*
 * Imports a .mdb file through FtpHandler, optionally attaching the result under a system folder of
 * an existing project. prepareDo runs the inherited preparation, then gathers the system folders
 * of every project: with one it is used directly, and with several the user picks one in
 * DlgChooseRootImport, preselected from the project tree selection when that fits. The chosen
 * folder is rebuilt into a detached two-level tree stored in _systemRoot, which readFile passes to
 * the handler.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.io.ftp10.FtpHandler;
import com.ralrolin.cecilia.io.imports.gui.DlgChooseRootImport;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

public class CmdImportPrepareFtp extends AbstractCmdImportPrepare {
	/**
	 * Null when no project has system folders; otherwise set by each prepareDo run before readFile
	 * uses it.
	 */
	private DBFolder _systemRoot;

	/**
	 * Constructeur standard.
	 * 
	 * @param appl
	 * @param owner
	 */
	public CmdImportPrepareFtp( CeciliaAppl appl, JFrame owner ) {
		super( appl, owner );
	}

	@Override
	protected DAOFactory readFile( File p_file ) {
		FtpHandler handler = new FtpHandler( getAppl(), p_file, _systemRoot );
		boolean withoutError = handler.readFile();

		// A false result from the handler's readFile yields null, so nothing is imported.
		return withoutError ? handler.getFactory() : null;
	}

	@Override
	protected FileFilterExtention createFileFilter() {
		return new FileFilterExtention( ResMsgCore.getString( "FILE_TYPE_MDB" ), ".mdb" );
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString( "MENU_IMPORT_FTP" );
	}

	@Override
	protected boolean prepareDo() {
		if ( !super.prepareDo() ) {
			return false;
		}

		List<DBFolder> systemFolder = checkForSystems();
		DBFolder root = null;
		if ( ( systemFolder != null ) && !systemFolder.isEmpty() ) {
			if ( systemFolder.size() == 1 ) {
				root = systemFolder.get( 0 );
			}
			else {
				DlgChooseRootImport dlg = new DlgChooseRootImport( getAppl(), ParserTypeProject.TypeOfImport.TREE );
				CFoldersPanel foldersGUI = getAppl().getTopWindow().getFolders();
				DBFolderTreeActivable folderGUI = foldersGUI.getSelectedTree();
				// A preselection is offered only when exactly one node of the project tree is
				// selected, with a family flag of 0 or 2; a model node is replaced by its parent,
				// which must be writable and sit at the depth its family expects.
				if ( ( folderGUI != null ) && ( folderGUI == foldersGUI.getTree( DBFolder.Family.PROJECT ) ) ) {
					if ( folderGUI.getSelectionCount() == 1 ) {
						Object lastPath = folderGUI.getSelectionPath().getLastPathComponent();
						if ( ( lastPath != null ) && ( lastPath instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode ) ) {
							DBFolderVirtualTreeModel.DBFolderVirtualTreeNode selectNode = (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) lastPath;
							if ( ( selectNode.getFamilyFlag() == 2 ) || ( selectNode.getFamilyFlag() == 0 ) ) {
								DBFolder folder = selectNode.getSource();
								if ( folder.isModel() ) {
									folder = folder.getParent();
								}
								if ( !folder.isReadOnly() && ( folder.getDepthUntilSystem() == folder.getFamily().getDepthFolder() ) ) {
									dlg.setSelectedDBFolder( folder );
								}
							}
						}
					}
				}
				dlg.openWindow( getAppl().getTopWindow() );
				// Cancelling the chooser aborts the whole import.
				if ( !dlg.getResult() ) {
					return false;
				}
				root = dlg.getSelectedDBFolder();
			}
		}
		else {
			_systemRoot = null;
		}

		// New DBFolder objects built from the chosen folder and its parent form a two-level tree:
		// the child has no children, the parent has only that child and no parent, both get user
		// flag 1, and IDs become -1000 minus the original, so 42 becomes -1042.
		if ( root != null ) {
			root = new DBFolder( root );
			DBFolder folderParent = new DBFolder( root.getParent() );
			root.setChildren( null ).setParent( folderParent ).setUserFlag( (short) 1 );
			root.setID( -1000 - root.getID() );
			folderParent.setChildren( new ArrayList<DBFolder>( Arrays.asList( root ) ) ).setParent( null ).setUserFlag( (short) 1 );
			folderParent.setID( -1000 - folderParent.getID() );
			_systemRoot = root;
		}
		return true;
	}

	/**
	 * Recupere les dossiers systemes de tous les projets. Si un systeme est vide, le DBFolder existe sans ses
	 * enfants!
	 * 
	 * @return la liste des dossiers systemes, <code>null</code> s'il n'y a aucun projet
	 */
	private List<DBFolder> checkForSystems() {
		// Returns the children of every project under the PROJECTS root, loading them through the
		// DAO whenever getChildren returns null; the list can be empty when projects exist without
		// children, while null means no projects at all, and prepareDo treats both the same way.
		DAOFolder daoFolder = getAppl().getDAOFactory().createFolderDAO();
		DBFolder rootFolder = daoFolder.getRootID( "PROJECTS" );
		List<DBFolder> projectFolders = rootFolder.getChildren();
		if ( projectFolders == null ) {
			projectFolders = daoFolder.findChildren( rootFolder );
		}
		if ( !( ( projectFolders != null ) && !projectFolders.isEmpty() ) ) {
			return null;
		}
		List<DBFolder> systemFolders = new ArrayList<>();
		for ( DBFolder projectFolder : projectFolders ) {
			List<DBFolder> childrenFolder = projectFolder.getChildren();
			if ( childrenFolder == null ) {
				childrenFolder = daoFolder.findChildren( projectFolder );
			}
			if ( childrenFolder != null ) {
				systemFolders.addAll( childrenFolder );
			}
		}
		return systemFolders;
	}
}
