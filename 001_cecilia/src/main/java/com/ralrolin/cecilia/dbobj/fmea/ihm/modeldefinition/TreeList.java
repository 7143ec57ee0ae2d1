/*
 * Builds a forest of tree nodes that shows how entity definitions chain through relations, with
 * each root an entity that no other tracked entity leads to. Roots sit in a map ordered by entity
 * name, and searches walk the roots in that order, matching tree nodes to entities by identity.
 * When a relation is added, the related entity's subtree is deep-copied under every node of the
 * first entity, and its root is dropped once it hangs below another tree. When a relation is
 * removed, that child is cut from each node of the entity and the related subtree becomes its own
 * root again. The main method shows the trees built from growing prefixes of a sample list in
 * Swing frames, then one tree after a removal.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeList {
    /**
     * Keys compare by name only, so two definitions with the same name share one root slot and put
     * replaces the earlier tree; iteration runs in ascending name order.
     */
    Map<FmeaEntityDefinition, DefaultMutableTreeNode> roots = new TreeMap<FmeaEntityDefinition, DefaultMutableTreeNode>(new Comparator<FmeaEntityDefinition>() {
        public int compare(FmeaEntityDefinition o1, FmeaEntityDefinition o2) {
            return o1.getName().compareTo(o2.getName());
        }
    });

    /**
     * Adds a childless root, replacing any root whose entity has the same name.
     */
    public void addEntity(FmeaEntityDefinition entity) {
        DefaultMutableTreeNode entityNode = new DefaultMutableTreeNode(entity);
        roots.put(entity, entityNode);
    }

    public void removeEntity(FmeaEntityDefinition entity) {
        roots.remove(entity);
    }

    /**
     * Both lookups cover every tree, and each stops at the first match on a path, so nodes nested
     * under a matching node are not counted.
     */
    public void addRelation(FmeaEntityDefinition entity, FmeaEntityDefinition relatedEntity) {
        Vector<DefaultMutableTreeNode> entityNodes = getNodes(entity);
        Vector<DefaultMutableTreeNode> relatedEntityNodes = getNodes(relatedEntity);
        // if structure is empty -> initialize
        if (roots.isEmpty()) {
            addFreeRelation(entity, relatedEntity);
            return;
        }
        // if neither nodes belong to the structure -> initialize
        if (entityNodes.isEmpty() && relatedEntityNodes.isEmpty()) {
            addFreeRelation(entity, relatedEntity);
            return;
        }
        // if the entity node only belongs to the structure -> add a new node with related entity to the entity below the entity node
        if (!entityNodes.isEmpty() && relatedEntityNodes.isEmpty()) {
            // The new related node is copied once per occurrence, so every place where the entity
            // appears gets its own child.
            DefaultMutableTreeNode relatedEntityNode = new DefaultMutableTreeNode(relatedEntity);
            addRelation(entityNodes, relatedEntityNode);
            return;
        }
        // if the related entity node only belongs to the structure -> move it below a new root for the entity
        if (entityNodes.isEmpty() && !relatedEntityNodes.isEmpty()) {
            // Copies the first found subtree of the related entity under a new root; the remove
            // affects something only if the related entity was itself a root.
            addFreeRelation(entity, relatedEntityNodes.get(0));
            roots.remove(relatedEntity);
            return;
        }
        if (!entityNodes.isEmpty() && !relatedEntityNodes.isEmpty()) {
            DefaultMutableTreeNode relatedRoot = roots.get(relatedEntity);
            // With relations e1 to e2, e3 to e4 and e5 to e4 present, adding e2 to e3 finds no e2
            // inside e3's tree (0 below 1 occurrence), so e3 to e4 is copied under e2 and root e3
            // is dropped, leaving e5 to e4 and e1 to e2 to e3 to e4.
            boolean entityOutside = relatedRoot == null || getNodes(entity, relatedRoot).size() < entityNodes.size();
            addRelation(entityNodes, relatedEntityNodes);
            // If the entity occurs only inside the related entity's own tree, that root is kept,
            // so the tree stays reachable from a root.
            if (entityOutside) roots.remove(relatedEntity);
            return;
        }
    }

    public void removeRelation(FmeaEntityDefinition entity, FmeaEntityDefinition relatedEntity) {
        // Uses the first occurrence in name order of the roots, copied before any child is
        // removed, as the structure the related entity keeps as a new root; if the entity is
        // absent, nothing changes.
        DefaultMutableTreeNode firstNode = getFirstNode(relatedEntity);
        if (firstNode == null) return;
        // save related structure
        DefaultMutableTreeNode relatedEntityNodeCopy = getCopy(firstNode);

        Vector<DefaultMutableTreeNode> entityNodes = getNodes(entity);

        for (Iterator<DefaultMutableTreeNode> itrNodes = entityNodes.iterator(); itrNodes.hasNext();) {
            DefaultMutableTreeNode parent = itrNodes.next();
            DefaultMutableTreeNode child = null;
            for (int i = 0; i < parent.getChildCount(); i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
                // Only the first matching child per parent is removed, compared by identity.
                if (node.getUserObject() == relatedEntity) {
                    child = node;
                    break;
                }
            }
            if (child != null) parent.remove(child);
        }

        // Replaces any root with the same name; after the sample relations, removing e2 to e3
        // gives roots e3 to e4, e5 to e4 and e1 to e2.
        roots.put(relatedEntity, relatedEntityNodeCopy);
    }

    private DefaultMutableTreeNode getFirstNode(FmeaEntityDefinition entity) {
        for (Iterator<DefaultMutableTreeNode> itrRoots = roots.values().iterator(); itrRoots.hasNext();) {
            DefaultMutableTreeNode node = itrRoots.next();
            DefaultMutableTreeNode relatedEntityNode = getFirstNode(entity, node);
            if (relatedEntityNode != null) return relatedEntityNode;
        }
        return null;
    }

    /**
     * Depth-first and pre-order, so the first match found is the shallowest on the leftmost
     * branch.
     */
    private DefaultMutableTreeNode getFirstNode(FmeaEntityDefinition entity, DefaultMutableTreeNode node) {
        if (node.getUserObject() == entity) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            DefaultMutableTreeNode entityNode = getFirstNode(entity, child);
            if (entityNode != null) return entityNode;
        }
        return null;
    }

    /**
     * Only the first related node's subtree is copied; other occurrences are assumed to hold the
     * same structure.
     */
    private void addRelation(Vector entityNodes, Vector relatedEntityNodes) {
        DefaultMutableTreeNode relatedEntityNode = (DefaultMutableTreeNode) relatedEntityNodes.get(0);
        addRelation(entityNodes, relatedEntityNode);
    }

    private void addRelation(Vector entityNodes, DefaultMutableTreeNode relatedEntityNode) {
        for (Iterator<DefaultMutableTreeNode> itrNodes = entityNodes.iterator(); itrNodes.hasNext();) {
            DefaultMutableTreeNode node = itrNodes.next();
            // Each target gets its own deep copy, because a tree node can have only one parent.
            node.add(getCopy(relatedEntityNode));
        }
    }

    private void addFreeRelation(FmeaEntityDefinition entity, FmeaEntityDefinition relatedEntity) {
        DefaultMutableTreeNode entityNode = new DefaultMutableTreeNode(entity);
        DefaultMutableTreeNode relatedEntityNode = new DefaultMutableTreeNode(relatedEntity);
        entityNode.add(relatedEntityNode);
        roots.put(entity, entityNode);
    }

    /**
     * The copy leaves the given node in its current tree.
     */
    private void addFreeRelation(FmeaEntityDefinition entity, DefaultMutableTreeNode relatedEntityNode) {
        DefaultMutableTreeNode entityNode = new DefaultMutableTreeNode(entity);
        entityNode.add(getCopy(relatedEntityNode));
        roots.put(entity, entityNode);
    }

    /**
     * Clone of a DefaultMutableTreeNode keeps the user object but not the parent or children, so
     * children are copied recursively, giving a deep copy that shares entity objects.
     */
    private DefaultMutableTreeNode getCopy(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode copy = (DefaultMutableTreeNode) node.clone();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childCopy = getCopy((DefaultMutableTreeNode) node.getChildAt(i));
            copy.add(childCopy);
        }
        return copy;
    }

    private Vector<DefaultMutableTreeNode> getNodes(FmeaEntityDefinition entity) {
        Vector<DefaultMutableTreeNode> v = new Vector<DefaultMutableTreeNode>();
        for (Iterator<DefaultMutableTreeNode> itrRoots = roots.values().iterator(); itrRoots.hasNext();) {
            Vector nodes = getNodes(entity, itrRoots.next());
            v.addAll(nodes);
        }
        return v;
    }

    /**
     * Returns the highest matching nodes only; a matching node's children are not searched.
     */
    private Vector<DefaultMutableTreeNode> getNodes(FmeaEntityDefinition entity, DefaultMutableTreeNode node) {
        Vector<DefaultMutableTreeNode> v = new Vector<DefaultMutableTreeNode>();
        if (node.getUserObject() == entity) {
            v.add(node);
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                Vector nodes = getNodes(entity, child);
                v.addAll(nodes);
            }
        }
        return v;
    }

    /**
     * Iterates the live root nodes in name order.
     */
    public Iterator getRoots() {
        return roots.values().iterator();
    }

    public void expandAllNodes(JTree tree) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        expandAllNodes(tree, root);
    }

    /**
     * The model cast works for a JTree built from a TreeNode, which gets a DefaultTreeModel; each
     * child is expanded before its own children, depth first.
     */
    private void expandAllNodes(JTree tree, TreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            tree.expandPath(new TreePath(model.getPathToRoot(child)));
            expandAllNodes(tree, child);
        }
    }

    /**
     * Names start with letters in a different order from the keys (z, d, a, c, b), so root
     * ordering by name can be seen.
     */
    public static void main(String[] args) {
        Vector<Vector<FmeaEntityDefinition>> table = new Vector<Vector<FmeaEntityDefinition>>();
        FmeaEntityDefinition e1 = new FmeaEntityDefinition("e1");
        e1.setName("z_name_" + e1.getKey());
        FmeaEntityDefinition e2 = new FmeaEntityDefinition("e2");
        e2.setName("d_name_" + e2.getKey());
        FmeaEntityDefinition e3 = new FmeaEntityDefinition("e3");
        e3.setName("a_name_" + e3.getKey());
        FmeaEntityDefinition e4 = new FmeaEntityDefinition("e4");
        e4.setName("c_name_" + e4.getKey());
        FmeaEntityDefinition e5 = new FmeaEntityDefinition("e5");
        e5.setName("b_name_" + e5.getKey());
        FmeaEntityDefinition[][] tbl = {{e1, e2}, {e3, e4}, {e5, e4}, {e2, e3}};
        for (int i = 0; i < tbl.length; i++) {
            Vector<FmeaEntityDefinition> v = new Vector<FmeaEntityDefinition>();
            v.add(tbl[i][0]);
            v.add(tbl[i][1]);
            table.add(v);
        }
        int i;
        // Frame i shows the first i plus 1 relations; frames are 200 pixels wide in rows of 7, so
        // frame 3 sits at x 600, y 0.
        for (i = 0; i < table.size(); i++) {
            TreeList lst = new TreeList();
            for (int j = 0; j <= i; j++) {
                Vector<FmeaEntityDefinition> v = table.get(j);
                lst.addRelation(v.get(0), v.get(1));
            }
            Iterator itr = lst.getRoots();
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
            while (itr.hasNext()) {
                root.add((DefaultMutableTreeNode) itr.next());
            }
            JTree tree = new JTree(root);
            lst.expandAllNodes(tree);
            JFrame frame = new JFrame("Tree");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(new JScrollPane(tree));
            frame.setSize(200, 500);
            frame.setLocation(200 * (i % 7), 500 * (i / 7));
            frame.setVisible(true);
        }
        // After the loop i equals 4, so all four relations are added, and this fifth frame lands
        // at x 800, y 0.
        TreeList lst = new TreeList();
        for (int j = 0; j < i; j++) {
            Vector<FmeaEntityDefinition> v = table.get(j);
            lst.addRelation(v.get(0), v.get(1));
        }
        // Shows the effect of cutting e2 to e3, whose subtree turns back into its own root.
        lst.removeRelation(e2,e3);
        Iterator itr = lst.getRoots();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
        while (itr.hasNext()) {
            root.add((DefaultMutableTreeNode) itr.next());
        }
        JTree tree = new JTree(root);
        lst.expandAllNodes(tree);
        JFrame frame = new JFrame("Tree");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new JScrollPane(tree));
        frame.setSize(200, 500);
        frame.setLocation(200 * (i % 7), 500 * (i / 7));
        frame.setVisible(true);
    }
}
