/*
 * Builds the modal dialog that picks the folder and name under which a new wrap is created,
 * optionally offering creation of a version instead. The constructor builds the folder-selection
 * panel through an overridable factory and, in version mode, a version properties panel; make()
 * must then be called to assemble the layout before showing. In version mode two radio buttons
 * switch a card layout between the version panel and a name-plus-tree panel, and isVersionCreation
 * routes getNewName, getSelectFolder and verifyParameters to one side or the other.
 * verifyParameters stops at the first failed check, showing an error message and returning false.
 */
package com.ralrolin.cecilia.dbobj.wrap.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * 
 * Cette classe est chargée de gérer la boite de dialogue qui permet de créer un nouveau wrappage
 * 
 */

public class DBWrapSaveAsDlg extends JDialogCecilia {
	protected DBFolder.Family _dbFamily;
	protected PlugableAppl _application;

	/**
	 * Set at construction but cleared by setSelectFolder when the user lacks write access; only if
	 * setSelectFolder runs before make does that change which layout make builds.
	 */
	private boolean _withVersion;

	DBFolderPanelSelect _ctrlSelect;
	DBFolderPropertiesPanel _ctrlVersion;
	JTextField _ctrlName;
	/**
	 * Copied into the name field once by createNamePanel, so setNewName must be called before make
	 * to have any effect.
	 */
	String _name;
	/**
	 * Both radio buttons stay null unless the version card layout is built, which
	 * isVersionCreation guards against.
	 */
	JRadioButton _versRB;
	JRadioButton _modelRB;

	public DBWrapSaveAsDlg(Window owner, PlugableAppl appl, DBFolder.Family	dbFamily, boolean withVersion) {
		super(owner);
		_application = appl;
		_dbFamily    = dbFamily;
		_withVersion = withVersion;
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are set and may rely only on _application and _dbFamily, assigned just above.
		_ctrlSelect = createPanelSelect();
		if (_withVersion) {
			_ctrlVersion = createVersionPanel();
			// The version panel is reduced here by hiding its access and comment sections.
			_ctrlVersion.setWithAccess(false);
			_ctrlVersion.setWithComment(false);
		}
	}

	protected DBFolder.Family getDBFamily() {
		return _dbFamily;
	}

	protected DBFolderPanelSelect createPanelSelect() {
		// The filter accepts every folder, so the tree shows the whole family unfiltered.
		return new DBFolderPanelSelectFilter(_application, _dbFamily) {
			@Override
			protected boolean selectThisFolder(DBFolder dbFolder) {
				return true;
			}};
	}

	public DBFolderPanelSelect getPanelSelect() {
		return _ctrlSelect;
	}

	public void make(Window owner) {
		// A double left click accepts the dialog directly, but only on a selected folder that is
		// neither a version nor a model; other clicks fall through to normal tree selection.
		_ctrlSelect.getCtrlTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2)
					return;
				if (!SwingUtilities.isLeftMouseButton(e))
					return;
				DBFolder dbFolder = _ctrlSelect.getSelectFolder(false);
				if (dbFolder == null)
					return;
				if (dbFolder.isVersion())
					return;
				if (dbFolder.isModel())
					return;
				validDialog();
			}});
		_ctrlSelect.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel mainPanel;
		if (_withVersion) {
			// The version panel builds its components here, before createCardLayout adds it as a
			// card.
			_ctrlVersion.doCreate();
			mainPanel = createCardLayout();
		} else {
			mainPanel = new JPanel(new BorderLayout());
			mainPanel.add(createNamePanel(), BorderLayout.NORTH);
			mainPanel.add(_ctrlSelect, BorderLayout.CENTER);
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		init();
		pack();
		// The fixed 375 by 450 size replaces the size computed by pack.
		setSize(375, 450);
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		setModal(true);
	}

	protected DBFolderPropertiesPanel createVersionPanel() {
		return new DBFolderPropertiesPanel() {
			@Override
			protected boolean verifyTargetVersion() {
				return true;
			}};
	}

	public DBFolderPropertiesPanel getVersionPanel() {
		return _ctrlVersion;
	}

	private Component createNamePanel() {
		_ctrlName = new JTextField(20);

		JPanel result = new JPanel(new GridBagLayout());
		result.add(new JLabel(ResMsgVoc.getString("VOC_NAME")),
			new GridBagConstraints(0, 0, 1, 1, 0.33, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		result.add(_ctrlName, 
			new GridBagConstraints(1, 0, 1, 1, 0.66, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		_ctrlName.setText(_name);

		return result;
	}

	@Override
	protected boolean verifyParameters() {
		// On vérifie le mode de création.
		//
		if (_withVersion) {
			// With the version card chosen, validation is delegated entirely to the version panel
			// and the name field and tree are not checked.
			if (_versRB.isSelected()) {
				return getVersionPanel().verifyParameters();
			}
		}

		String txt = _ctrlName.getText().trim();
		if (txt.isEmpty()) {
			_ctrlName.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName), ResMsgCore.getString("MSG_ERR_TEXT_EMPTY"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (DBFactory.verifyName(txt) != 0) {
			_ctrlName.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName), ResMsgObj.getString("MSG_ERR_VERIFY_NAME"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Outside version creation this maps a selected model to its parent and rejects nodes not
		// at depth 3, so such selections end up in the folder-selection error below.
		DBFolder dbFolder = getSelectFolder();
		if (dbFolder == null) {
			_ctrlSelect.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSelect), ResMsgObj.getString("MSG_FOLDER_SELECT_SYSTEM"),
				getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Creating in the target folder requires the WRITE right for the current user; any other
		// right is refused with the folder's reference path in the message.
		if (_application.getDAOFactory().createFolderDAO().getAccessRight(dbFolder, _application.getDBUser()) != DBAccess.Right.WRITE) {
			_ctrlSelect.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSelect), ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_WRITE", dbFolder.getRefPath()),
				getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A child with the same trimmed name already in the target folder blocks creation.
		if (dbFolder.findChild(txt) != null) {
			_ctrlSelect.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSelect), ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", txt),
				getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public void setNewName(String value) {
		_name = value;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		if (_withVersion)
			_ctrlVersion.setTitle(title);
	}

	public String getNewName() {
		// In version creation the name comes from the folder object held by the version panel, not
		// from the text field.
		if (isVersionCreation()) {
			return _ctrlVersion.getDBFolder().getName();
		}
		return _ctrlName.getText().trim();
	}

	public void setSelectFolder(DBFolder dbFolder) {
		_ctrlSelect.setSelectFolder(dbFolder);
		// Without write access version mode is dropped and the version panel receives no folder.
		if (_application.getDAOFactory().createFolderDAO().getAccessRight(dbFolder, _application.getDBUser()) != DBAccess.Right.WRITE) {
			_withVersion = false;
		} else if (_withVersion) {
		    // A folder built from the selected one and the current user is handed to the version
		    // panel as its starting point.
		    DBFolder folder = new DBFolder(dbFolder, _application.getDBUser());
		    _ctrlVersion.setFolder(folder);
		}
	}

	public DBFolder getSelectFolder() {
		if (isVersionCreation())
			return _ctrlVersion.getDBFolder();

		TreePath path = _ctrlSelect.getCtrlTree().getSelectionPath();
		if (path == null)
			return null;

		DBFolderTreeNode selectNode = (DBFolderTreeNode)path.getLastPathComponent();
		if (selectNode == null)
			return null;

		DBFolder select = selectNode.getDBFolder();
		if (select == null)
			return null;
		// Picking a model targets its containing folder, so a model node and its parent give the
		// same result.
		if (select.isModel())
			return select.getParent();

		// Dans tous les autres cas la sélection doit être au niveau 3 de l'arborescence.
		//
		if (select.getDepthUntilRoot() != 3)
			return null;
		return select;
	}

	@Override
	public void dispose() {
		// The selection panel is disposed before the window itself.
		_ctrlSelect.dispose();
		super.dispose();
	}

	private JPanel createCardLayout() {
		JPanel btnPanel = new JPanel(new GridBagLayout());
		_versRB = new JRadioButton(ResMsgObj.getString("TITLE_GEN_CREATE_VERSION"));
		_modelRB = new JRadioButton(ResMsgObj.getString("TITLE_GEN_CREATE_MODEL"));
		ButtonGroup grp = new ButtonGroup();
		grp.add(_versRB);
		grp.add(_modelRB);
		btnPanel.add(_versRB,
			new GridBagConstraints(0, 0, 1, 1, 100, 20, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		btnPanel.add(_modelRB,
			new GridBagConstraints(1, 0, 1, 1, 100, 20, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		CardLayout cardLayout = new CardLayout();
		JPanel cardPanel = new JPanel(cardLayout);

		JPanel modelPanel = new JPanel(new GridBagLayout());

		modelPanel.add(createNamePanel(),
			new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		modelPanel.add(_ctrlSelect,
			new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// Keys linking each radio button to its card in the card layout.
		String vers = "vers";
		String model = "model";

		// The version card is added first, so CardLayout shows it initially, matching the radio
		// button selected at the end.
		cardPanel.add(_ctrlVersion, vers);
		cardPanel.add(modelPanel, model);

		_versRB.addActionListener(e -> cardLayout.show(cardPanel, vers));
		_modelRB.addActionListener(e -> cardLayout.show(cardPanel, model));

		cardPanel.setBorder(BorderFactory.createEtchedBorder());

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(btnPanel,
			new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(cardPanel,
			new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

		// setSelected does not fire the action listener; the initial card is right only because
		// the version card was added first.
		_versRB.setSelected(true);
		return mainPanel;
	}

	public final boolean isVersionCreation() {
		// False whenever the radio buttons were never created, that is without version mode or
		// before make has run.
		return _versRB != null && _versRB.isSelected();
	}
}
