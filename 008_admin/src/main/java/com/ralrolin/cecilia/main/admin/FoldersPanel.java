/*
 * Builds an admin panel that shows a folder tree table under a given root folder, with a toolbar
 * and a right-click menu for editing access rights, refreshing, opening a tree-view window,
 * unfreezing, debugging and listing folder dependencies. The constructor caches the DAOs and the
 * logged-in user, then create() builds the actions first, because the toolbar and popup menu add
 * those action objects. It then builds the tree, wires its listeners, selects the first row and
 * sets the initial control states. Every selection change triggers refreshCtrl later on the event
 * queue, which enables actions from the selection count, system nodes and the selected folder's
 * state. Access editing runs from the selection through actionEditFolders and editAccessFolders
 * into a modal dialog, then applies the changes, reports failures and refreshes the application's
 * folder cache.
 */
package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.access.AccessRightEditDlg;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTable;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTableModel;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDepend;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBObjectDlgDebug;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdFreeze;
import com.ralrolin.cecilia.main.admin.view.DBFolderDebugWindows;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FoldersPanel extends JPanel
{
	CAppl _application;
	DAOFactory _daoFactory;
	DAOFolder _daoFolder;

	IUser _userLogin;

	/**
	 * Root folder handed to the tree model; the table shows the folders beneath it.
	 */
	DBFolder _rootItem;

	FolderTreeTableModel _treeFolderModel;

	FolderTreeTable _ctrlTreeFolder;

	CeciliaAction _ctrlEdit;
	CeciliaAction _ctrlView;
	CeciliaAction _ctrlRefresh;
	CeciliaAction _ctrlUnfreeze;
	CeciliaAction _ctrlUnfreezeSelection;
	CeciliaAction _ctrlDebug;
	CeciliaAction _ctrlDependDown;
	CeciliaAction _ctrlDependUp;

	JPopupMenu _popupList;

	/**
	 * The fields are set before create() runs, because building the tree and the menu reads the
	 * DAO, the root folder and the application's user.
	 */
	public FoldersPanel(CAppl application,DBFolder rootItem)
	{
		super(new BorderLayout());
		_application = application;
		_daoFactory=_application.getDAOFactory();
		_daoFolder = _daoFactory.createFolderDAO();
		_rootItem = rootItem;
		_userLogin = _application.getDBUser();

		create();
	}

	/**
	 * Creation des actions basiques
	 */
	protected void createActions()
	{
		// Each action is an anonymous CeciliaAction that delegates to a method of this panel;
		// refreshCtrl later overrides every enabled state set here.
		_ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"),ResMsgVoc.getString("VOC_EDIT"),ResMsgCore.getString("ACTION_EDIT_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionEditFolders();
			}
		};

		_ctrlView = new CeciliaAction(ResIcoAdmin.getImageIcon("BUT_TREE"),ResMsgAdmin.getString("ACTION_TREE_VIEW_MENU"),ResMsgAdmin.getString("ACTION_TREE_VIEW_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DBFolderDebugWindows.createAndDisplay(_application.getTopWindow(),_application);
			}
		};

		_ctrlRefresh = new CeciliaAction(ResIcoCore.getImageIcon("BUT_REFRESH"),ResMsgVoc.getString("VOC_REFRESH"),ResMsgObj.getString("ACTION_REFRESH_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doRefresh();
			}
		};

		// Both unfreeze actions share doUnfreezeAction and differ only in the flag passed to the
		// command as onSelection.
		_ctrlUnfreeze = new CeciliaAction(null,ResMsgVoc.getString("VOC_UNFREEZE"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doUnfreezeAction(false);
			}
		};
		_ctrlUnfreeze.setEnabled(false);

		_ctrlUnfreezeSelection = new CeciliaAction(null,ResMsgVoc.getString("VOC_UNFREEZE_SELECTION"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doUnfreezeAction(true);
			}
		};
		_ctrlUnfreezeSelection.setEnabled(false);

		// Debug and both dependency actions act only when getSelectedFolderTreeNode finds exactly
		// one non-system folder; otherwise they do nothing.
		_ctrlDebug = new CeciliaAction("Debug")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DBFolderTreeNode selectFolder = getSelectedFolderTreeNode();
				if (selectFolder == null)
					return;
				DBFolder folder = selectFolder.getSource();
				doDebug(folder);
			}
		}.setDesc("Affiche une fenêtre d'affichage d'information sur l'élément courant");
		_ctrlDebug.setEnabled(false);

		_ctrlDependDown = new CeciliaAction("Depend (Descendants)")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DBFolderTreeNode selectFolder = getSelectedFolderTreeNode();
				if (selectFolder == null)
					return;
				DBFolder folder = selectFolder.getSource();
				doDependDescendants(folder);
			}
		}.setDesc("Affiche la liste tous les dossiers dependants (Descendants)");
		_ctrlDependDown.setEnabled(false);

		_ctrlDependUp = new CeciliaAction("Depend (Ancestors)")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DBFolderTreeNode selectFolder = getSelectedFolderTreeNode();
				if (selectFolder == null)
					return;
				DBFolder folder = selectFolder.getSource();
				doDependAncestors(folder);
			}
		}.setDesc("Affiche la liste tous les dossiers qui dépendent de la sélection (Ancêtres)");
		_ctrlDependUp.setEnabled(false);
	}

	/**
	 * Collects the selected non-system folders and runs a freeze command on them; with no usable
	 * selection, no command is built.
	 */
	private void doUnfreezeAction(boolean onSelection)
	{
		List<DBFolderTreeNode> listNodes = getListSelectedFolderTreeNode();
		if (listNodes.isEmpty())
			return;

		List<DBFolder> list = listNodes.stream().map(DBFolderTreeNode::getDBFolder).collect(Collectors.toList());
		final DBFolderCmdFreeze cmd = new DBFolderCmdFreeze(_application, this, list, _application.getDBUser(), false);
		cmd.setOnSelection(onSelection);
		cmd.realiseDo();
	}

	/**
	 * Cration du menu des commandes relatives aux donnees.
	 */
	protected JPopupMenu createMenuActions(JPopupMenu popupList)
	{
		// Unfreeze, debug and dependency entries are added only for a master admin, although
		// refreshCtrl still toggles their enabled state for any user.
		popupList.add(_ctrlEdit);
		popupList.addSeparator();

		popupList.add(_ctrlRefresh);
		popupList.addSeparator();
		popupList.add(_ctrlView);

		if (_application.getDBUser().isMasterAdmin())
		{
			popupList.add(_ctrlUnfreeze);
			popupList.add(_ctrlUnfreezeSelection);
			popupList.addSeparator();

			popupList.add(_ctrlDebug);
			popupList.add(_ctrlDependDown);
			popupList.add(_ctrlDependUp);
		}
		return popupList;
	}

	/**
	 * The glue between the two groups pushes the edit button to the far end of the toolbar, away
	 * from view and refresh.
	 */
	protected void createBoxActions(Container toolbar)
	{
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlView.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlRefresh.createButton(CeciliaAction.BorderStyle.LIGHT));

		toolbar.add(Box.createGlue());

		toolbar.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
	}

	/**
	 * The model is registered as a folder update listener of the application, so folder changes
	 * signalled there reach the tree.
	 */
	private void createTreeFolder()
	{
		_treeFolderModel = new FolderTreeTableModel(_daoFolder, _rootItem);
		_treeFolderModel.setDebugMode(_application.isDebugMode());
		_application.addFolderUpdateListener(_treeFolderModel);

		_ctrlTreeFolder = new FolderTreeTable(_treeFolderModel);
		_ctrlTreeFolder.setPreferredScrollableViewportSize(new Dimension(300, 400));

		_ctrlTreeFolder.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// The refresh is queued for a later event-queue turn, so refreshCtrl reads the
				// selection after the current selection event has finished dispatching.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run()
					{
						refreshCtrl();
					}
				});
			}
		});

	}

	private void create()
	{
		// Actions must exist before the toolbar and popup are filled, and the tree must exist
		// before listeners and the scroll pane are attached to it.
		createActions();

		JToolBar toolbar = new JToolBar();
		toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		createBoxActions(toolbar);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.NORTH);

		_popupList = new JPopupMenu();
		_popupList = createMenuActions(_popupList);

		createTreeFolder();

		// ecouteurs
		_ctrlTreeFolder.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a middle click opens the access editor for the current selection; other
				// buttons fall through to default handling.
				if (!SwingUtilities.isMiddleMouseButton(e))
					return;
				actionEditFolders();
				e.consume();
			}
		});

		// Lets a right click on the table show the popup menu set on the enclosing scroll pane.
		_ctrlTreeFolder.setInheritsPopupMenu(true);

		JScrollPane scrollTable = new JScrollPane(_ctrlTreeFolder);
		scrollTable.setComponentPopupMenu(_popupList);
		scrollTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(scrollTable, BorderLayout.CENTER);

		// Selects the first row when there is one. refreshCtrl is also called directly so the
		// controls hold correct states before the queued refresh from the listener runs.
		if (_ctrlTreeFolder.getModel().getRowCount() > 0)
			_ctrlTreeFolder.setRowSelectionInterval(0, 0);

		refreshCtrl();
	}

	/**
	 * Mise a jour de l'etat des controles
	 */
	protected void refreshCtrl()
	{
		// Edit is enabled only when the panel is enabled, at least one row is selected and none of
		// the selected rows is a system node. For example, with rows 2 and 5 selected and row 5 a
		// system node, the loop stops at row 5 and edit is disabled.
		boolean isEnabled = this.isEnabled();

		int selRowCount = _ctrlTreeFolder.getSelectedRowCount();
		if (!isEnabled || selRowCount <= 0)
		{
			_ctrlEdit.setEnabled(false);
		}
		else
		{
			boolean editEnabled = true;
			int[] rows = _ctrlTreeFolder.getSelectedRows();
			for (int i = 0; editEnabled && i < rows.length; i++)
			{
				DBFolderTreeNode nodeFolder = _ctrlTreeFolder.getObjectAtRow(rows[i]);
				if (nodeFolder.isSystem()) editEnabled = false;
			}
			_ctrlEdit.setEnabled(editEnabled);
		}

		// Debug and dependency actions need a single non-system selected folder with a non-null
		// object. Unfreeze starts as the panel's enabled state and is narrowed to isFreeze() only
		// in that single-folder case. So three selected rows on an enabled panel leave unfreeze
		// enabled and debug disabled.
		boolean enabledDebug = false;
		boolean enabledUnfreeze = isEnabled;
		if (isEnabled && selRowCount == 1)
		{
			DBFolderTreeNode selectFolder = getSelectedFolderTreeNode();
			if (selectFolder != null)
			{
				DBFolder dbFolder = selectFolder.getSource();
				if (dbFolder.getObject() != null)
				{
					enabledDebug = true;
					enabledUnfreeze = dbFolder.isFreeze();
				}
			}
		}

		_ctrlDebug.setEnabled(enabledDebug);
		_ctrlDependDown.setEnabled(enabledDebug);
		_ctrlDependUp.setEnabled(enabledDebug);

		_ctrlUnfreeze.setEnabled(enabledUnfreeze);
		_ctrlUnfreezeSelection.setEnabled(enabledUnfreeze);

		_ctrlView.setEnabled(isEnabled);

		_ctrlRefresh.setEnabled(isEnabled);
	}

	/**
	 * System rows are skipped silently; if every selected row is a system node, no dialog opens.
	 */
	private void actionEditFolders()
	{
		if (_ctrlTreeFolder.getSelectedRowCount() <= 0)
			return;
		List<DBFolder> selectFolders = new ArrayList<DBFolder>();
		int[] rows = _ctrlTreeFolder.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
		{
			DBFolderTreeNode nodeFolder = _ctrlTreeFolder.getObjectAtRow(rows[i]);
			if (!nodeFolder.isSystem()) selectFolders.add(nodeFolder.getDBFolder());
		}

		if (selectFolders.size() > 0)
		{
			editAccessFolders(selectFolders);
		}
	}

	protected void editAccessFolders(List<DBFolder> folders)
	{
		if (folders.size() == 0)
			return;

		// Folders whose access list is still null have it loaded through the DAO, so each folder
		// carries its accesses before it is handed to the dialog.
		for (DBFolder dbFolder : folders)
		{
			if (dbFolder.getAccesses() == null)
				_daoFolder.findAccesses(dbFolder);

		}

		AccessRightEditDlg dlg = new AccessRightEditDlg(SwingUtilities.getWindowAncestor(this));
		// All users and groups are read again each time the dialog opens.
		dlg.setUsersAndGroups(_daoFactory.createUserDAO().findAll(), _daoFactory.createGroupDAO().findAll());
		dlg.setFolders(folders);
		dlg.makeAndDisplay();

		if (dlg.getResult())
		{
			// run() is called directly, so the changes execute on the current thread, and the
			// error set and change flag read below are complete.
			DBFolderRunChangeAccess thread = new DBFolderRunChangeAccess(_daoFolder, _userLogin);
			thread.prepareThread(folders, dlg);
			thread.run();
			// Affichage du rapport
			Set<DBFolder> foldersWithError = thread.getFoldersWithError();
			// The message lists the failing folders through the set's string form.
			if (foldersWithError.size() > 0)
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTreeFolder),
						ResMsgAdmin.msgFormat("MSG_FOL_BAD_UPDATE_ACCESS_RIGHTS", foldersWithError.toString()), _application.getTitle(),
						JOptionPane.ERROR_MESSAGE);
			}

			// The folder cache is reloaded with true only when at least one folder changed;
			// doRefresh passes false.
			if (thread.hasChangedFolder())
			{
				_application.refreshDAOFolder(true);
			}
		} // if (dlg.getResult())
	}

	/**
	 * Never returns null. The list is empty when nothing is selected or when every selected row is
	 * a system node.
	 */
	private List<DBFolderTreeNode> getListSelectedFolderTreeNode()
	{
		List<DBFolderTreeNode> nodes = new ArrayList<>();
		if (_ctrlTreeFolder.getSelectedRow() == -1)
			return nodes;

		for (int row : _ctrlTreeFolder.getSelectedRows())
		{
			DBFolderTreeNode selectFolder = _ctrlTreeFolder.getObjectAtRow(row);
			if (!selectFolder.isSystem())
				nodes.add(selectFolder);
		}
		return nodes;
	}

	/**
	 * Returns null unless exactly one row is selected and that row is not a system node.
	 */
	private DBFolderTreeNode getSelectedFolderTreeNode()
	{
		if (_ctrlTreeFolder.getSelectedRowCount() != 1)
			return null;

		int row = _ctrlTreeFolder.getSelectedRow();
		if (row == -1)
			return null;

		DBFolderTreeNode selectFolder = _ctrlTreeFolder.getObjectAtRow(row);
		if (selectFolder.isSystem())
			return null;

		return selectFolder;
	}

	public void doRefresh()
	{
		// il faut recharger la cache
		_application.refreshDAOFolder(false);
		// The model refresh follows the cache reload so the tree is rebuilt from the reloaded
		// data.
		_treeFolderModel.refreshAll();
	}

	/**
	 * Returns without a window when the folder has no object; otherwise the modal dialog blocks
	 * until the user closes it.
	 */
	public void doDebug(DBFolder folder)
	{
		if (folder.getObject() == null)
			return;

		DBObjectDlgDebug dlg = new DBObjectDlgDebug(SwingUtilities.getWindowAncestor(this));
		dlg.setTitle("Debug - " + _application.getTitle());
		dlg.setDAOFactory(_application.getDAOFactory());
		dlg.setSelect(folder);

		dlg.setModal(true);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		dlg.setVisible(true);
	}

	public void doDependDescendants(DBFolder folder)
	{
		if (folder.getObject() == null)
			return;

		// The generator is prepared with the folder as both of its first two arguments; a false
		// result aborts without opening a dialog.
		GenerateDepFolders generate = new GenerateDepFolders(_application.getDAOFactory());
		if (!generate.prepare(folder, folder, null))
			return;

		DBFolderDlgDepend dlg = new DBFolderDlgDepend(SwingUtilities.getWindowAncestor(this), _application.getDAOFactory());
		dlg.setTitle("Descendants - " + _application.getTitle());
		dlg.setSelect(folder, generate.getDepends(true), _application.getDBUser());

		dlg.setModal(true);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		dlg.setVisible(true);
	}

	/**
	 * Works like doDependDescendants, but walks in the UP direction and passes the application's
	 * debug mode on to the dialog.
	 */
	public void doDependAncestors(DBFolder folder)
	{
		if (folder.getObject() == null)
			return;

		GenerateDepFolders generate = new GenerateDepFolders(_application.getDAOFactory());
		generate.setDirection(Generate.Direction.UP);
		if (!generate.prepare(folder, folder, null))
			return;

		DBFolderDlgDepend dlg = new DBFolderDlgDepend(SwingUtilities.getWindowAncestor(this), _application.getDAOFactory());
		if (_application.isDebugMode()) dlg.setDebugMode(true);
		dlg.setTitle("Ancestors - " + _application.getTitle());
		dlg.setSelect(folder, generate.getDepends(true), _application.getDBUser());

		dlg.setModal(true);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		dlg.setVisible(true);
	}

}
