/*
 * A Swing panel shows comparison results as a tree grouped by category, with a filter combo above
 * it and two read-only HTML panes below. setComparisons stores a DBComparaisons and builds the
 * tree with constructConflictTreeModel, which keeps only the results that match the current
 * ComparisonType; choosing another filter rebuilds the model from the stored comparison. Selecting
 * a node fills the left pane with the detail for side 0 and the right pane with side 1.
 * ConflictTreeRenderer colors leaves and category folders using the same ComparisonType
 * classification. The private constructor is used by the nested frame and dialog classes, which
 * also set the window title.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public  class DBComparaisonsPanel extends JPanel {
	/**
	 * Kept so that the filter combo can rebuild the tree; it stays null until setComparisons is
	 * called.
	 */
	private DBComparaisons _compare;
	private JTree _tree;
	private JPanel _wrapDetailPanel1;
	private JPanel _wrapDetailPanel2;
	/**
	 * ALL is the combo's first item, so the first tree built matches the combo's initial
	 * selection.
	 */
	private ComparisonType _displayMode = ComparisonType.ALL;

	private DBComparaisonsPanel(){
		super(new GridBagLayout());
		make();
	}

	public void setComparisons(DBComparaisons compare, String nameWrap1, String nameWrap2){
		_wrapDetailPanel1.setBorder(BorderFactory.createTitledBorder(nameWrap1));
		_wrapDetailPanel2.setBorder(BorderFactory.createTitledBorder(nameWrap2));
		_compare = compare;
		_tree.setModel(constructConflictTreeModel(_compare, _displayMode));
		// Row 1 is the first node below the root. Selecting it fires the selection listener, which
		// fills the detail panes.
		if(_tree.getRowCount()>0){
			_tree.setSelectionRow(1);
		}else{
			_tree.setSelectionRow(0);
		}
	}

	private void make(){
		final JComboBox<ComparisonType> filterCB = new JComboBox<>(ComparisonType.values());
		filterCB.setRenderer(new DefaultListCellRenderer(){
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isObjSelected, boolean cellHasFocus){
				super.getListCellRendererComponent(list, value, index, isObjSelected, cellHasFocus);
				// Each filter appears with its localized label and in its own color.
				if(!(value instanceof ComparisonType mode)){
					return this;
				}
				setText(mode.getDisplayRessource());
				setForeground(mode.getColor());
				return this;
			}
		});
		_tree = new JTree(new DefaultTreeModel(null));
		_tree.setCellRenderer(new ConflictTreeRenderer());
		// Single selection lets the listener read exactly one node through
		// getLastSelectedPathComponent.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		_wrapDetailPanel1 = new JPanel(new BorderLayout());
		_wrapDetailPanel1.setPreferredSize(new Dimension(100, 250));
		final JTextPane wrapDetail1 = new JTextPane();
		wrapDetail1.setContentType("text/html");
		wrapDetail1.setEditable(false);
		_wrapDetailPanel1.add(new JScrollPane(wrapDetail1));

		_wrapDetailPanel2 = new JPanel(new BorderLayout());
		_wrapDetailPanel2.setPreferredSize(new Dimension(100, 250));
		final JTextPane wrapDetail2 = new JTextPane();
		wrapDetail2.setContentType("text/html");
		wrapDetail2.setEditable(false);
		_wrapDetailPanel2.add(new JScrollPane(wrapDetail2));

		_tree.addTreeSelectionListener(e -> {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
			setDiffsOnTextArea(node, wrapDetail1, wrapDetail2);
		});

		filterCB.addActionListener(e -> {
			final ComparisonType selectedMode = (ComparisonType)filterCB.getSelectedItem();
			// Selecting the current filter again leaves the tree and its selection unchanged.
			if(_displayMode == selectedMode){
				return;
			}
			_displayMode = selectedMode;
			// Both panes are cleared because the new model replaces the nodes whose details they
			// were showing.
			wrapDetail1.setText("");
			wrapDetail2.setText("");
			_tree.setModel(constructConflictTreeModel(_compare, _displayMode));
		});

		final JPanel wrapsPanel = new JPanel(new java.awt.GridLayout(1,2));
		wrapsPanel.add(_wrapDetailPanel1);
		wrapsPanel.add(_wrapDetailPanel2);

		final JScrollPane jsPane = new JScrollPane(_tree);
		jsPane.setPreferredSize(new Dimension(600, 150));
		final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jsPane, wrapsPanel);
		// The tree gets 60% of any extra height when the split pane grows.
		pane.setResizeWeight(0.6);

		int y = 0;
		// y++ puts the combo in row 0 and the split pane in row 1. Only the split pane has
		// vertical weight, so it takes all of the vertical stretch.
		add(filterCB, new GridBagConstraints(0, y++, 1, 1, 100. ,0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		add(pane, new GridBagConstraints(0, y++, 1, 1, 100.0, 100., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
	}

	private void setDiffsOnTextArea(DefaultMutableTreeNode node, JTextPane wrapDetail1, JTextPane wrapDetail2){
		CompareResult result = null;
		// A null node, or a category folder whose user object is a String, leaves result null,
		// which blanks both panes.
		if(node != null){
			final Object userObj = node.getUserObject();
			if(userObj instanceof CompareResult){
				result = (CompareResult) userObj;
			}
		}
		String txt1 = "";
		if(result != null){
			// Index 0 feeds the left pane and index 1 the right pane, matching nameWrap1 and
			// nameWrap2 in the borders.
			txt1 = result.getResultDetailledForText(0);
		}
		wrapDetail1.setText(txt1);

		String txt2 = "";
		if(result != null){
			txt2 = result.getResultDetailledForText(1);
		}
		wrapDetail2.setText(txt2);
	}

	public static final  DefaultTreeModel constructConflictTreeModel(DBComparaisons comparaisons, ComparisonType displayMode){
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode(ResMsgVoc.getString("VOC_COMPARISON"));
		final Map<String, DefaultMutableTreeNode> intermediatesNodes = new HashMap<>();

		for(int i=0; i<comparaisons.getNbrConflicts(); i++){
			final CompareResult rslt = comparaisons.getConflictAt(i);
			final String category = rslt.getCategory();
			final boolean withDiff = rslt.withDiff();
			boolean included = false;
			switch(displayMode){
				case ALL:
					included = true;
					break;
				case DIFFERENCE:
					included = withDiff;
					break;
				case IDENTICAL:
					included = !withDiff;
					break;
				case ONLY_LEFT:
					// These tests mirror getComparisonType. ONLY_LEFT is a difference where side 1
					// lacks the object, and ONLY_RIGHT is one where side 0 lacks it.
					included = withDiff && !rslt.isObjectPresent(1);
					break;
				case ONLY_RIGHT:
					included = withDiff && !rslt.isObjectPresent(0);
					break;
				default:
					break;
			}
			if(!included){
				continue;
			}

			final DefaultMutableTreeNode parent;
			// Results without a category go straight under the root. The others share one folder
			// per category string, and that folder is created the first time its category is seen.
			if(category == null){
				parent = root;
			} else if(!intermediatesNodes.containsKey(category)){
				parent = new DefaultMutableTreeNode(category);
				intermediatesNodes.put(category, parent);
			} else{
				parent = intermediatesNodes.get(category);
			}
			final DefaultMutableTreeNode node = new DefaultMutableTreeNode(rslt);
			parent.add(node);
			node.setParent(parent);
		}
		// Folders are attached only after all results, so uncategorized leaves come before the
		// folders. The order of the folders follows HashMap iteration, which is unspecified.
		for(DefaultMutableTreeNode node : intermediatesNodes.values()){
			root.add(node);
			node.setParent(root);
		}
		return new DefaultTreeModel(root);
	}

	private enum ComparisonType{
		/**
		 * The priorities are ALL 0, IDENTICAL 1, ONLY_LEFT and ONLY_RIGHT 2, and DIFFERENCE 3; the
		 * renderer uses them to pick a folder's color.
		 */
		ALL("DLG_COMPARISONS_DISPLAY_ALL",Color.BLACK, 0),
		DIFFERENCE("DLG_COMPARISONS_DISPLAY_ONLY_ERRORS", Color.RED, PRIO_MAX),
		IDENTICAL("DLG_COMPARISONS_DISPLAY_ONLY_IDENTICAL", Color.GREEN, PRIO_IDENTICAL),
		ONLY_LEFT("DLG_COMPARISONS_DISPLAY_ONLY_LEFT", Color.BLUE, PRIO_MISSING_OTHER),
		ONLY_RIGHT("DLG_COMPARISONS_DISPLAY_ONLY_RIGHT", Color.GRAY, PRIO_MISSING_OTHER);

		private final String _ress;
		private Color _color;
		private final int _prio;

		ComparisonType(String keyRess, Color color, int prio){
			// The label is looked up once, when the enum is initialized.
			_ress = ResMsgObj.getString(keyRess);
			_color = color;
			_prio = prio;
		}

		public String getDisplayRessource(){
			return _ress;
		}

		public Color getColor(){
			return _color;
		}

		public int getPrio(){
			return _prio;
		}

		/**
		 * A missing side is checked before a plain difference. A differing result that lacks side
		 * 1 is ONLY_LEFT and one that lacks side 0 is ONLY_RIGHT; other differing results are
		 * DIFFERENCE, and results with no difference are IDENTICAL.
		 */
		public static ComparisonType getComparisonType(final CompareResult result){
			final boolean withDiff = result.withDiff();
			if(withDiff && !result.isObjectPresent(1)){
				return ONLY_LEFT;
			}
			if(withDiff && !result.isObjectPresent(0)){
				return ONLY_RIGHT;
			}
			return withDiff ? DIFFERENCE : IDENTICAL;
		}
	}

	//Prioritaire à afficher sur le parent
	public static int PRIO_MAX = 3;
	/**
	 * Each level is one below the previous one, which gives 3, 2 and 1.
	 */
	public static int PRIO_MISSING_OTHER = PRIO_MAX-1;
	public static int PRIO_IDENTICAL = PRIO_MISSING_OTHER-1;


	private static final class ConflictTreeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if(value == null){
				return this;
			}
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// The root shows its label without an icon.
			if(node.isRoot()){
				setIcon(null);
				return this;
			}
			final Object userObj = node.getUserObject();
			if(userObj instanceof String){
				// Couleur du dossier selon le type prioritaire de ses enfants
				ComparisonType typeFolder = ComparisonType.IDENTICAL;
				// The loop stops at the first DIFFERENCE child. Otherwise the folder takes the
				// type of the last child it examined, unless both missing-side types appear one
				// after the other.
				for(int i=0; i<node.getChildCount(); i++){
					final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
					// Folders only ever receive CompareResult leaves in
					// constructConflictTreeModel, so this cast holds for trees built there.
					final CompareResult rsltChild = (CompareResult) child.getUserObject();
					final ComparisonType type = ComparisonType.getComparisonType(rsltChild);
					if(type.getPrio() == PRIO_MAX){
						typeFolder = type;
						break;
					}
					if(type.getPrio() == PRIO_MISSING_OTHER){
						// An ONLY_LEFT child right after an ONLY_RIGHT one, or the reverse, means
						// objects are missing on both sides, and the folder is shown as
						// DIFFERENCE.
						if(typeFolder.getPrio() == PRIO_MISSING_OTHER && type != typeFolder){
							typeFolder = ComparisonType.DIFFERENCE;
							break;
						} else{
							typeFolder = type;
						}
					} else{
						typeFolder = type;
					}
				}
				setForeground(typeFolder.getColor());
				return this;
			} else if(userObj instanceof CompareResult){
				final CompareResult result = (CompareResult) userObj;
				// Leaves show the result's name instead of the node's default text, with no icon.
				setText(result.getName());
				setIcon(null);
				setForeground(ComparisonType.getComparisonType(result).getColor());
			}
			return this;
		}
	}

	public static class DBComparaisonsFrame extends CInternalFrame {
		private DBComparaisonsPanel _panel;
		public DBComparaisonsFrame(){
			super(ResIcoCore.getImageIcon("COMPARISON_FRAME"), "");
			setFrameIcon(ResIcoCore.getImageIcon("COMPARISON_FRAME"));

			_panel = new DBComparaisonsPanel();

			setLayout(new BorderLayout());
			add(_panel, BorderLayout.CENTER);
			pack();
		}

		public void setComparisons(DBComparaisons compare, String nameWrap1, String nameWrap2){
			// The title is set before the panel is loaded, so the frame and the dialog show the
			// same title.
			setTitle(DBComparaisonsPanel.getTitle(nameWrap1, nameWrap2));
			_panel.setComparisons(compare, nameWrap1, nameWrap2);
		}
	}

	public static class DBComparaisonsDlg extends JDialogCecilia {
		private DBComparaisonsPanel _panel;

		public DBComparaisonsDlg(final Window window){
			super(window, true);
			setIconImage(ResIcoCore.getImageIcon("COMPARISON_FRAME").getImage());

			_panel = new DBComparaisonsPanel();
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(_panel, BorderLayout.CENTER);
			getContentPane().add(createButPanelClose(), BorderLayout.SOUTH);
			init();
			pack();
			setLocationRelativeTo(window);
		}
		
		public void setComparisons(DBComparaisons compare, String nameWrap1, String nameWrap2){
			// Same steps as in the frame, so both wrappers show the same title and content.
			setTitle(DBComparaisonsPanel.getTitle(nameWrap1, nameWrap2));
			_panel.setComparisons(compare, nameWrap1, nameWrap2);
		}
	}
	
	protected static String getTitle(String nameWrap1, String nameWrap2){
		final StringBuilder sb = new StringBuilder();
		// The title is the localized comparison label, a dash and both names; the names "A" and
		// "B" give the label followed by " - A/B".
		sb.append(ResMsgVoc.getString("VOC_COMPARISON"));
		sb.append(" - ");
		sb.append(nameWrap1);
		sb.append("/");
		sb.append(nameWrap2);
		return sb.toString();
	}
}
