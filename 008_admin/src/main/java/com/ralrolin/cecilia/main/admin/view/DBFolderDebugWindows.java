package com.ralrolin.cecilia.main.admin.view;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Window showing all the folders of the database as a tree (from the root folder, every family),
 * with the debug and dependency commands of the tree.
 */
public class DBFolderDebugWindows extends JDialog {

	CAppl _application;
	DBFolderTreeModel _model;
	DBFolderTree _tree;

	DBFolderDebugWindows(Window owner, CAppl application) {
		// Modeless, so the administration window stays usable while the tree is open.
		super(owner, ResMsgAdmin.getString("ACTION_TREE_VIEW_MENU") + " - " + application.getTitle(),
				ModalityType.MODELESS);
		_application = application;
		// windowClosed is sent only once the dialog is disposed. Disposing on close is what lets
		// the listener below drop the model.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		DAOFactory daoFactory = application.getDAOFactory();
		// The same root object is given to the model and to the first expansion.
		DBFolder root = daoFactory.createFolderDAO().getRootID("ROOT");
		_model = new DBFolderTreeModel(daoFactory.createFolderDAO(), daoFactory.createUserDAO(),
				application.getDBUser(), null, "AdminDebug");
		_model.setWithNodeFile(false);
		_model.setFolderRoot(root);
		// Registered here and removed only in windowClosed. Every window opened adds one listener
		// until it is closed.
		_application.addFolderUpdateListener(_model);

		_tree = new DBFolderTree(application, _model, true);
		// The tree starts at ROOT itself, so the root folder shows as a node.
		_tree.setRootVisible(true);
		_tree.doExpand(Collections.singletonList(root), 0);

		JScrollPane scroll = new JScrollPane(_tree);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(scroll, BorderLayout.CENTER);

		// The model leaves the folder updates of the application with the window
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				_application.removeFolderUpdateListener(_model);
			}
		});
		setSize(500, 600);
		setLocationRelativeTo(owner);
	}

	/**
	 * Builds and shows the tree window of all the folders.
	 */
	public static DBFolderDebugWindows createAndDisplay(Window owner, CAppl application) {
		DBFolderDebugWindows win = new DBFolderDebugWindows(owner, application);
		win.setVisible(true);
		return win;
	}
}
