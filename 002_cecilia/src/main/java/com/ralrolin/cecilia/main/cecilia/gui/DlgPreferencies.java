/*
 * A modal dialog that shows the application's Preferencies as a tree on the left and, on the
 * right, the title and panel of the selected item. Selecting a node calls displayItem, which swaps
 * the right-hand page. Each time the dialog opens, setVisible recomputes the items from the GUI's
 * plugable, expands the tree and shows a page. On OK, validDialog runs verifyParameters first. If
 * every page accepts, it hides the dialog, calls incRefresh and saves; if a page refuses, that
 * page is selected and the dialog stays open.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialogue des preferences de Cecilia : l'arbre des options (Preferencies) a gauche, le panneau de
 * l'option choisie a droite. [OK] valide toutes les pages ouvertes, previent les ecouteurs des
 * preferences et les enregistre pour l'utilisateur.
 */
public class DlgPreferencies extends JDialogCecilia {

	private static final long serialVersionUID = 1L;

	private static Logger _LOG = Logger.getLogger(DlgPreferencies.class.getPackage().getName());

	CeciliaGUI _gui;
	CeciliaAppl _application;

	JTree _ctrlTree;
	JPanel _ctrlPanel = new JPanel(new BorderLayout());
	JLabel _ctrlTitle = new JLabel();

	public DlgPreferencies(CeciliaGUI owner, CeciliaAppl appl) {
		super(owner, ResMsgVoc.getString("VOC_PREFERENCES"), true);
		_gui = owner;
		_application = appl;
		make();
	}

	private Preferencies getPreferencies() {
		return _application.getPreferencies();
	}

	private void make() {
		// The Preferencies object is the tree model itself, so every node is a Preferencies.Item;
		// the selection listener and findPath rely on this when they cast path components.
		_ctrlTree = new JTree(getPreferencies());
		_ctrlTree.setRootVisible(true);
		_ctrlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The text comes from getLabel instead of toString, and the default icon is kept when the
		// item has none.
		_ctrlTree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				if (value instanceof Preferencies.Item) {
					Preferencies.Item item = (Preferencies.Item) value;
					setText(item.getLabel());
					if (item.getIcon() != null)
						setIcon(item.getIcon());
				}
				return this;
			}
		});
		_ctrlTree.addTreeSelectionListener(e -> {
			// The new lead path is null when the selection is cleared; the right side then keeps
			// showing the last page.
			TreePath path = e.getNewLeadSelectionPath();
			if (path != null)
				displayItem((Preferencies.Item) path.getLastPathComponent());
		});

		_ctrlTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel right = new JPanel(new BorderLayout());
		right.add(_ctrlTitle, BorderLayout.NORTH);
		right.add(new JScrollPane(_ctrlPanel), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_ctrlTree), right);
		split.setDividerLocation(220);

		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(900, 600));
		pack();
	}

	/** Affiche la page de l'option. */
	private void displayItem(Preferencies.Item item) {
		// The old page is removed first so only one page is ever shown. revalidate and repaint are
		// needed because the content changes while the dialog is already on screen.
		_ctrlPanel.removeAll();
		_ctrlTitle.setText(item.getTitle());
		// When the item has no panel, only the title changes and the area stays empty.
		PlugPanel panel = item.getPanel(_gui.getPlugable());
		if (panel != null && panel.getPanel() != null)
			_ctrlPanel.add(panel.getPanel(), BorderLayout.CENTER);
		_ctrlPanel.revalidate();
		_ctrlPanel.repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		// The items are recomputed only when a hidden dialog becomes visible, so calling
		// setVisible(true) again while open keeps the current tree.
		if (visible && !isVisible()) {
			// Les options dependent du mode (lecteur...) et des plugins charges
			getPreferencies().computeItems(_gui.getPlugable());
			// getRowCount grows as rows expand, so this loop also reaches children that appear
			// during the loop.
			for (int i = 0; i < _ctrlTree.getRowCount(); i++)
				_ctrlTree.expandRow(i);
			// Selecting row 0 fires the listener, which shows the page. Re-selecting the same path
			// would fire nothing, so an existing selection is redisplayed directly to rebuild its
			// page after computeItems.
			if (_ctrlTree.getSelectionPath() == null)
				_ctrlTree.setSelectionRow(0);
			else
				displayItem((Preferencies.Item) _ctrlTree.getSelectionPath().getLastPathComponent());
			setLocationRelativeTo(_gui);
		}
		super.setVisible(visible);
	}

	/**
	 * Relit les options (apres un chargement des preferences) : les pages deja construites se
	 * rafraichissent depuis les nouvelles valeurs et les ecouteurs des preferences sont prevenus.
	 */
	public void refreshPanels() {
		getPreferencies().computeItems(_gui.getPlugable());
		getPreferencies().incRefresh();
	}

	/** Valide les pages ouvertes ; la premiere page refusee est affichee. */
	@Override
	protected boolean verifyParameters() {
		// The loop iterates over a copy of the items list.
		List<Preferencies.Item> items = new ArrayList<Preferencies.Item>(getPreferencies().getAllItems());
		for (Preferencies.Item item : items) {
			if (!item.withPanel())
				continue;
			if (!item.getPlug().validOptions(_gui.getPlugable())) {
				// Setting the path fires the selection listener, which shows the refused page to
				// the user.
				_ctrlTree.setSelectionPath(findPath(item));
				return false;
			}
		}
		return true;
	}

	private TreePath findPath(Preferencies.Item item) {
		// Builds the path from the item up to the root by prepending each owner. For example, C
		// owned by B, and B owned by the root, gives [root, B, C]. An owner that getItem cannot
		// find jumps straight to the root.
		List<Object> path = new ArrayList<Object>();
		Preferencies prefs = getPreferencies();
		Preferencies.Item current = item;
		while (current != null) {
			path.add(0, current);
			if (current == prefs.getRoot())
				break;
			Preferencies.Item owner = prefs.getItem(current.getOwner());
			current = owner == null ? prefs.getRoot() : owner;
		}
		return new TreePath(path.toArray());
	}

	@Override
	protected void validDialog() {
		if (!verifyParameters())
			return;
		// _result is set before hiding, and the listeners are refreshed before saving, so a failed
		// save still leaves the new values in use. The failure is logged and reported under the
		// dialog's title.
		_result = true;
		setVisible(false);
		getPreferencies().incRefresh();
		if (!_application.savePreferencies()) {
			_LOG.warning("Les preferences n'ont pas pu etre enregistrees");
			JOptionPane.showMessageDialog(_gui, ResMsgVoc.getString("VOC_ERROR"), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
