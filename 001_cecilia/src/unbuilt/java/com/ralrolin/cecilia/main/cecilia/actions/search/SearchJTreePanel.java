package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Abstract class for create a JTree panel for the search action
 * @see SearchPanel
 */
@SuppressWarnings("serial")
public abstract class SearchJTreePanel extends SearchPanel {

	/* Body */
	// JTree
	protected JTree _treeElements;
	

	/**
	 * Constructor
	 * @param dlg Dialog
	 * @param type Type
	 */
	public SearchJTreePanel(SearchDlg dlg, SearchDlg.SearchType type) {
		super(dlg, type);
	}
	
	
	@Override
	protected JComponent createComponentForResult() {
		
		// creates the tree and its model
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null);
		// The root holds no user object, so the renderer shows it with the frame icon and no
		// bracketed text.
		_treeElements = new JTree(rootNode);
		_treeElements.setRootVisible(true);
		_treeElements.expandRow(0);
		
		// A second model over the same root replaces the tree's own model below, so clearSelection
		// can cast the model to DefaultTreeModel.
		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(rootNode);
        _treeElements.setCellRenderer(new DefaultTreeCellRenderer() {
        	@Override
			public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {   
        		
        		// The superclass call sets colours, selection and default icon; the branches below
        		// only override icon and text.
        		JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                if (value instanceof DefaultMutableTreeNode ) {
                	DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                	Object obj = node.getUserObject();
                	if(obj instanceof DBFolder) {
						DBFolder folder = (DBFolder)node.getUserObject();
						Icon icon = DBFolderResources.getIcon(folder, true, true, false, false);
						label.setIcon(icon);
                		// Folders show their reference path rather than a plain name.
                		label.setText(folder.getRefPath());
                	
                	}else if(obj instanceof AltaSub) {
                		AltaSub sub = (AltaSub) obj;
                		// Equipment nodes and other sub nodes get different folder icons.
                		Icon icon = sub.getNode() instanceof AltaEquipment ? ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_"): ResIcoCore.getImageIcon("FOLDER_COMPONENT_");
                		label.setIcon(icon);
                		label.setText(sub.getName());         		
                	}else {
                		// sets the icon of the node
                        if(getFrame()!= null)
                        	setIcon(getFrame().getFrameIcon());
                        else
                        	setIcon(null);
                        // sets the label of the node
                        if(obj != null)
                        	label.setText("["+obj.toString()+"]");
                	}
                } else if (value instanceof FTVariableAbstract) {
                    // sets the label of the node
                    FTVariableAbstract ftVarAbs = (FTVariableAbstract) value;
                    // Only the text changes here; the icon stays as the superclass set it.
                    label.setText(ftVarAbs.getName());
                } else {
                    // sets the icon of the node
                    if(getFrame()!= null)
                    	setIcon(getFrame().getFrameIcon());
                    else
                    	setIcon(null);
                }
                
                return label;
            }
        });
		
		// Must follow the renderer and precede the listener so the tree shows this model from its
		// first paint.
		_treeElements.setModel(defaultTreeModel);
		// if a path is selected, this will expand the path to the selected element
		_treeElements.setExpandsSelectedPaths(true);
		_treeElements.addTreeSelectionListener(e ->
			{
				// gets the selected value
				JTree tree = (JTree) e.getSource();
				// Null when the selection is cleared, for instance after the model is replaced.
				DefaultMutableTreeNode  node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node == null) return;
				// launchs the function
				selectionTreeValueChanged(node);
			});
		// Rows are sized to the shared icon size so the icons set by the renderer are not clipped.
		_treeElements.setRowHeight(ResIcoAbstract.getIconSize());
		
		JScrollPane scrollPaneList = new JScrollPane(_treeElements);
        scrollPaneList.setPreferredSize(new Dimension(400, 300));
        
        return scrollPaneList;
	}
	
	
	@Override
	protected JComponent getComponentForResult() {
		return _treeElements;
	}
	
	
	/**
	 * Allow the childs to implement a strategy when the selection change
	 * @param node Node
	 */
	protected abstract void selectionTreeValueChanged(DefaultMutableTreeNode node);
	
	
	/**
	 * Returns the element that has the same user object.
	 * @param setTree The set
	 * @param element User object
	 * @return Found element, otherwise <code>null</code>
	 */
	protected final DefaultMutableTreeNode getElementInSet(Set<DefaultMutableTreeNode> setTree, Object element) {
		for (DefaultMutableTreeNode node : setTree) {
			Object obj = node.getUserObject();
			// Every node in the set must hold a non-null user object, or this throws; the first
			// match wins.
			if (obj.equals(element))
				return node;
		}

		return null;
	}
	
	/**
	 * Clear all the tree, so all nodes.
	 */
	protected final void clearSelection() {
		// Keeps the root and drops its children; nodeStructureChanged makes the tree redraw the
		// emptied structure.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)_treeElements.getModel().getRoot();
		root.removeAllChildren();
		((DefaultTreeModel)_treeElements.getModel()).nodeStructureChanged(root);
	}
	
	/**
	 * The context must hold a DefaultTreeModel and a TreePath, or the casts throw. The model goes
	 * in before the selection, so the path resolves against the restored nodes.
	 */
	@Override
	protected void doUpdateData(SearchAction.SearchContext context) {
		// Restores model
		_treeElements.setModel((DefaultTreeModel) context.getData());
		
		// Restore selection
		_treeElements.setSelectionPath((TreePath)  context.getSelectedData());
		
		_treeElements.revalidate();
		_treeElements.repaint();
	}
	
	
	@Override
	public void resetContext() {
		// A fresh empty model, so no node from the previous search stays shown.
		_treeElements.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(null)));
	}
	
	
	@Override
	public void exit() {
		super.exit();
		// Runs after the superclass has blanked the model label.
		resetContext();
	}
	
	
	@Override
	public void updateEnabled(boolean selectable) {
		super.updateEnabled(selectable);
		// A grey background marks the tree as disabled, since the tree itself stays enabled.
		_treeElements.setBackground(selectable ? Color.WHITE : new Color(230, 230, 230));
	}
}
