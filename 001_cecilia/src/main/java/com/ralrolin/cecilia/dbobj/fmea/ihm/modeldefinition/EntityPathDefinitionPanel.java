package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelationDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel which shows related entities in a tree.
 */
class EntityPathDefinitionPanel extends JPanel {

    /**
     * Does nothing on selection change; it exists so installListeners and uninstallListeners have
     * a fixed instance to add and remove.
     */
    private final TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
        }
    };

    private final MouseListener mouseListener = new MouseAdapter() {

        // A press on a node selects every node from the first level below the hidden root down to
        // it, and stores that chain as the model's entity path.
        @Override
        public void mousePressed(MouseEvent e) {
            JTree tree = (JTree) e.getSource();
            // The path is kept in _selectedPath even after the press; a press outside any node
            // leaves it null and changes nothing.
            _selectedPath = tree.getPathForLocation(e.getX(), e.getY());
            if (_selectedPath == null) return;
            List entityPath = new ArrayList();
            // Starts at 1 to skip the hidden "ROOT" node, so the stored path holds only entity
            // user objects, ordered from top to clicked node.
            for (int i = 1; i < _selectedPath.getPathCount(); i++) {
                // Select all nodes from tree root to the actually selected node
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) _selectedPath.getPathComponent(i);
                // Selections are added, not replaced, so the whole chain stays highlighted
                // together.
                tree.addSelectionPath(new TreePath(node.getPath()));
                entityPath.add(node.getUserObject());
            }
            // Writes through to the FMEA model directly and dereferences _fmea, so a press while
            // the owner holds no FMEA fails here.
            definitionPanel._fmea.getModel().setEntityPath(entityPath);
        }
    };

    private boolean _listenersInstalled = false;

    // Entity icon path
    private static String __entityPath = "entity.gif"; //$NON-NLS-1$

    private final FmeaModelDefinitionPanel definitionPanel;

    // List of Trees
    TreeList _treeList;

    // Current selected path
    TreePath _selectedPath = null;

    // JTree to display relations entities
    JTree _tree;

    // Scroll pane holding the tree
    private JScrollPane _scpane;

    /**
     * Constructor
     *
     * @param panel
     */
    public EntityPathDefinitionPanel(FmeaModelDefinitionPanel panel) {
        // Must run before updateTreeList, because that reads the owner's entity and relation
        // arrays through definitionPanel.
        super(new GridBagLayout());

        definitionPanel = panel;

        // Creates the TreeList
        updateTreeList();

        // Create the JTree from the treeList
        _tree = new JTree();
        // populateTree needs both _treeList and _tree, so it has to come after both are created.
        populateTree();

        // Add the tree to this panel
        _scpane = new JScrollPane(_tree);
        this.add(_scpane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));

        installListeners();
    }

    public void setPanelEnabled(boolean enabled) {

        if (enabled)
            installListeners();
        else
            uninstallListeners();
    }

    /**
     * Installs the listeners when this component is enabled.
     */
    private void installListeners() {

        // The flag keeps listeners from being registered twice; a second add would fire each event
        // twice and store the path twice.
        if (_listenersInstalled) return;
        _listenersInstalled = true;

        _tree.addTreeSelectionListener(treeSelectionListener);
        _tree.addMouseListener(mouseListener);
    }

    /**
     * Removes the listeners when this component is disabled.
     */
    private void uninstallListeners() {

        if (!_listenersInstalled) return;
        _listenersInstalled = false;

        _tree.removeTreeSelectionListener(treeSelectionListener);
        _tree.removeMouseListener(mouseListener);
    }

    // Update the content of the entity path panel
    public void updateContent() {
        // The tree list is rebuilt from the owner's arrays before the JTree is repopulated from
        // it.
        updateTreeList();
        updateTree();
    }

    /**
     * These four edit the current tree list in place and redraw, without rereading the owner's
     * data.
     */
    void addRelation(FmeaEntityDefinition entity, FmeaEntityDefinition relatedEntity) {
        _treeList.addRelation(entity, relatedEntity);
        updateTree();
    }

    void removeRelation(FmeaEntityDefinition entity, FmeaEntityDefinition relatedEntity) {
        _treeList.removeRelation(entity, relatedEntity);
        updateTree();
    }

    void addEntity(FmeaEntityDefinition entity) {
        _treeList.addEntity(entity);
        updateTree();
    }

    void removeEntity(FmeaEntityDefinition entity) {
        _treeList.removeEntity(entity);
        updateTree();
    }

    // Update the tree list
    private void updateTreeList() {

        // Only with exactly one entity is it inserted on its own; otherwise entities reach the
        // list only through relations.
        _treeList = new TreeList();

        // Insert root
        if (definitionPanel._entityData.length == 1) {
            FmeaEntityDefinition entityDef = (FmeaEntityDefinition) definitionPanel._entityData[0];
            _treeList.addEntity(entityDef);
        }

        // Insert nodes
        for (int i = 0; i < definitionPanel._relationData.length; i++) {
            FmeaRelationDefinition relationDef = (FmeaRelationDefinition) definitionPanel._relationData[i];
            // Relations hold entity references that are resolved through the model, so _fmea must
            // be set whenever relations exist.
            FmeaEntityDefinition entityDef1 = definitionPanel._fmea.getModel().getEntityDefinition(
                relationDef.getEntityDef1());
            FmeaEntityDefinition entityDef2 = definitionPanel._fmea.getModel().getEntityDefinition(
                relationDef.getEntityDef2());
            _treeList.addRelation(entityDef1, entityDef2);
        }
    }

    // Updates the displayed JTree
    private void updateTree() {
        populateTree();
    }

    // Populate JTree using the treelist
    private void populateTree() {

        // Build the tree root from the tree list
        Iterator itr = _treeList.getRoots();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT"); //$NON-NLS-1$
        while (itr.hasNext())
            root.add((DefaultMutableTreeNode) itr.next());

        // Set the data model for the tree
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        // Replacing the root drops the old nodes and expansion state, so expansion and selection
        // are redone below.
        model.setRoot(root);

        // Create tree icons
        Icon icon = new ImageIcon(this.getClass().getResource(__entityPath));
        // Get the default cell renderer
        DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) _tree.getCellRenderer();
        // Set tree icons
        cellRenderer.setClosedIcon(icon);
        cellRenderer.setOpenIcon(icon);
        cellRenderer.setLeafIcon(icon);

        // Hide the tree root
        _tree.setRootVisible(false);
        // Make visible the tree root children
        _tree.setShowsRootHandles(true);

        // Expand the tree
        expandAllNodes(_tree);

        // Walk through the entity path tree selection
        // Select the corresponding nodes in the model
        DefaultMutableTreeNode node = root;
        // Replays the stored entity path level by level; each entity must be a child of the node
        // matched at the previous level.
        for (int i = 0; i < definitionPanel._entityPathData.size(); i++) {
            FmeaEntityDefinition entityDef = (FmeaEntityDefinition) definitionPanel._entityPathData.get(i);

            // Get node which possess the good user object
            node = getChild(node, entityDef);

            // One missing level empties the owner's entity path list itself, which may be the
            // model's own list, and stops selecting.
            if (node == null) {
                // Clears the entity path
                definitionPanel._entityPathData.clear();
                break;
            }

            // Select the node in the tree
            _tree.addSelectionPath(new TreePath(node.getPath()));
        }
    }

    // Get tree node having the specified entity as user object
    private DefaultMutableTreeNode getChild(DefaultMutableTreeNode node, FmeaEntityDefinition entityDef) {

        // loop on nodes children . Get the child having the specified entityDef as user object
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            // Matches by identity, so the user object must be the same instance the model holds,
            // not an equal copy.
            if (child.getUserObject() == entityDef) return child;
        }
        return null;
    }

    // Expands all nodes of a tree
    public void expandAllNodes(JTree tree) {
        // Get the root node
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // Expand all nodes
        expandAllNodes(tree, root);
    }

    // Expands all nodes of a tree
    private void expandAllNodes(JTree tree, TreeNode node) {
        // Depth-first: each child is expanded before its descendants, so every level ends up
        // visible.
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            tree.expandPath(new TreePath(model.getPathToRoot(child)));
            expandAllNodes(tree, child);
        }
    }

}
