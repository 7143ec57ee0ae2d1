package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Modele of tree which displays structure of <code>AltaEquipment</code>.
 */
public class AltaEquipmentTreeModel
    extends DefaultTreeModel
{
    /**
     * Construct empty model.
     */
    public AltaEquipmentTreeModel()
    {
        // The root holds an equipment built with null, so the tree shows a root with no children
        // from the first paint on.
        this(new AltaEquipment(null));
    }

    /**
     * Construct model with Altarica structure.
     * 
     * @param eqpRoot root node of altarica structure.
     */
    public AltaEquipmentTreeModel(AltaEquipment eqpRoot)
    {
        super(new DefaultMutableTreeNode(eqpRoot));
        // The node hierarchy is built once here, and filter flags changed later take effect only
        // when setRoot rebuilds the tree.
        instanciateNode((DefaultMutableTreeNode)root);
    }
    
    /**
     * Overload to create tree structure.
     */
    @Override
    public void setRoot(TreeNode newRoot)
    {
        // Children are detached from the old root before anything else, so a rejected newRoot
        // still leaves the tree empty, with no model event fired.
        getRoot().removeAllChildren();
        
        if (!(newRoot instanceof DefaultMutableTreeNode))
            return;
        
        super.setRoot((DefaultMutableTreeNode)newRoot);
        instanciateNode((DefaultMutableTreeNode)newRoot);
        // A structure change is fired because the whole subtree was rebuilt after super.setRoot
        // already notified listeners.
        nodeStructureChanged(newRoot);
    }

    /**
     * Convert all Altarica structure to tree nodes.
     * 
     * @param parent root node
     */
    private void instanciateNode(DefaultMutableTreeNode parent)
    {
        Object obj = parent.getUserObject();
        // Only equipments and subs expand, and events, flows, states, operators and synchros
        // become leaf nodes.
        if (isLeafEqp(obj))
            return;
        int nbr = getChildCountEqp(obj);
        for (int i = 0; i < nbr; i++)
        {
            Object child = getChildEqp(obj, i);
            
            // With empty subs hidden, tree node indices no longer match getChildEqp indices, so
            // lookups must go by user object rather than by position.
            if (_withoutEmptySub && isNodeEmpty(child))
                continue;
            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
            parent.add(node);
            
            // Depth-first recursion, so a cycle among subs would recurse until the stack
            // overflows.
            instanciateNode(node);
        }
        
    }
    
    //=========================================================================
    // user interface
    //=========================================================================
    
    /**
     * Set the root equipment.
     * 
     * @param eqpRoot root equipment.
     */
    public void setRoot(AltaEquipment eqpRoot)
    {
        setRoot(eqpRoot, false);
    }

    /**
     * Set the root equipment.
     * 
     * @param eqpRoot root equipment.
     * @param force   force to rebuild tree model even if <code>eqpRoot</code> is already used as model's root
     */
    public void setRoot(AltaEquipment eqpRoot, boolean force)
    {
        // Reference comparison, so an equal but distinct equipment still triggers a rebuild.
        if ((getRoot().getUserObject() == eqpRoot) && !force)
            return;
        setRoot(new DefaultMutableTreeNode(eqpRoot));
    }

    /**
     * Return the root node.
     * 
     * @return root of tree
     */
    @Override
    public DefaultMutableTreeNode getRoot()
    {
        return (DefaultMutableTreeNode)super.getRoot();
    }

    //=========================================================================
    // Tree structure
    //=========================================================================
    
    public enum VisibleField
    {
        ALL,
        EVENTS,
        VARS,
        FLOWS,
        STATES,
        OPERATORS
    }
    
    VisibleField _filter = VisibleField.ALL;

    /**
     * Specify what field should be used in model structure.
     * 
     * @param filter flag containing tree structure profile.
     */
    public void setFilter(VisibleField filter)
    {
        _filter = filter;
    }

    boolean _onlySub = false;
    
    /**
     * Specify if the root's own fields should be hidden, showing only its subnodes.
     * 
     * @param onlySub true to hide the fields of the root node
     */
    public void setOnlySub(boolean onlySub)
    {
        _onlySub = onlySub;
    }
    
    boolean _withoutEmptySub = false;
    
    /**
     * Specify if empty subnodes should be hidden.
     * 
     * @param value true if empty subnodes should be hidden, false otherwise
     */
    public void setWithoutEmptySub(boolean value)
    {
        _withoutEmptySub = value;
    }
    
    private AltaComponent getNodeEqp(Object parent)
    {
        if (parent instanceof AltaEquipment)
            return (AltaEquipment)parent;
        if (parent instanceof AltaSub)
            return ((AltaSub)parent).getNode();

        return null;
    }

    private boolean withField(VisibleField field, AltaComponent node)
    {
        // With onlySub set, every field of the root is hidden, and only the root's subs and
        // nothing else appear at the top level.
        if (_onlySub && node == getRoot().getUserObject())
            return false;
        
        // The filter is a profile, not a single type: VARS also shows FLOWS and STATES, while ALL
        // shows everything.
        if (field == _filter)
            return true;
        
        switch (field)
        {
            case EVENTS:
            case OPERATORS:
            case VARS:
                return _filter == VisibleField.ALL;
            case FLOWS:
            case STATES:
                return _filter == VisibleField.ALL || _filter == VisibleField.VARS;
            default:
        }
        // ALL never reaches here as a field argument, and any unlisted field is hidden.
        return false;
    }

    /**
     * Return true if the node and its subnodes have no filled fields.
     * 
     * @param current node to test
     * @return true if node is empty, false otherwise
     */
    private boolean isNodeEmpty(Object current)
    {
        // Anything that is neither a component nor a sub counts as non-empty, so leaf fields are
        // never pruned.
        AltaComponent node = null;
        if (current instanceof AltaComponent)
            node = (AltaComponent)current;
        else if (current instanceof AltaSub)
            node = ((AltaSub)current).getNode();
        else
            return false;
        
        
        if (withField(VisibleField.EVENTS, node) && !node.getEvents().isEmpty())
            return false;
        if (withField(VisibleField.FLOWS, node) && !node.getFlows().isEmpty())
            return false;
        if (withField(VisibleField.STATES, node) && !node.getStates().isEmpty())
            return false;
        if (withField(VisibleField.OPERATORS, node) && !node.getUsedOperator().isEmpty())
            return false;
        
        // Flows are checked but synchros only count under the EVENTS visibility, matching how
        // getChildEqp lists them.
        if (node instanceof AltaEquipment)
        {
            AltaEquipment equip = (AltaEquipment)node;
            
            if (withField(VisibleField.EVENTS, node) && !equip.getSynchros().isEmpty())
                return false;

            for (AltaSub sub : equip.getSubs())
            {
                if (!isNodeEmpty(sub))
                    return false;
            }
        }
        return true;
    }

    /**
     * Return how many children has a node in tree structure.
     * 
     * @param parent parent node
     * @return number of child
     */
    public int getChildCountEqp(Object parent)
    {
        // The count must add sections in the same order and under the same conditions as
        // getChildEqp, or indices map to the wrong objects.
        int nbr = 0;
        
        AltaComponent node = getNodeEqp(parent);
        if (node != null)
        {
            if (node instanceof AltaEquipment)
            {
                AltaEquipment equip = (AltaEquipment)node;
                nbr += equip.getSubs().size();
                if (withField(VisibleField.EVENTS, node))
                    nbr += equip.getSynchros().size();
            }
            
            if (withField(VisibleField.EVENTS, node))
                nbr += node.getEvents().size();
            if (withField(VisibleField.FLOWS, node))
                nbr += node.getFlows().size();
            if (withField(VisibleField.STATES, node))
                nbr += node.getStates().size();
            if (withField(VisibleField.OPERATORS, node))
                nbr += node.getUsedOperator().size();
        }
        return nbr;
    }
    
    /**
     * Return true if the node is a tree leaf.
     * 
     * @param child node
     * @return true is node has no child in tree structure
     */
    public boolean isLeafEqp(Object child)
    {
        AltaComponent node = getNodeEqp(child);
        return (node == null);
    }

    /**
     * Return the child node for a given node at a given index.
     * 
     * @param parent parent node
     * @param index index of child, lower than <code>getChildCountEqp(parent)</code>.
     * @return child node
     */
    public Object getChildEqp(Object parent, int index)
    {
        // Children are laid out in a fixed order: subs, synchros, events, flows, states,
        // operators. For example, with 2 subs, 1 synchro and 3 events, index 4 is events.get(1).
        int size = 0;
        AltaComponent node = getNodeEqp(parent);
        if (node != null)
        {
            if (node instanceof AltaEquipment)
            {
                AltaEquipment equip = (AltaEquipment)node;
                size = equip.getSubs().size();
                if (index < size)
                    return equip.getListSubs().get(index);
                index -= size;
                
                if (withField(VisibleField.EVENTS, node))
                {
                    size = equip.getSynchros().size();
                    if (index < size)
                        return equip.getSynchros().get(index);
                    index -= size;
                }
            }
            
            if (withField(VisibleField.EVENTS, node))
            {
                size = node.getEvents().size();
                if (index < size)
                    return node.getEvents().get(index);
                index -= size;
            }

            if (withField(VisibleField.FLOWS, node))
            {
                size = node.getFlows().size();
                if (index < size)
                    return node.getFlows().get(index);
                index -= size;
            }

            if (withField(VisibleField.STATES, node))
            {
                size = node.getStates().size();
                if (index < size)
                    return node.getStates().get(index);
                index -= size;
            }
            
            if (withField(VisibleField.OPERATORS, node))
            {
                size = node.getUsedOperator().size();
                if (index < size)
                    return node.getUsedOperator().get(index);
                index -= size;
            }
        }
        // An index past the last visible child returns null instead of throwing.
        return null;
    }
    
    /**
     * Find the tree path corresponding to a given full path name.
     * 
     * @param path full path name of object to find
     * @return tree path corresponding to <code>path</code> or null
     */
    public TreePath constructTreePath(String path)
    {
        // A path is dot-separated: sub names walk down through equipments, and the first token
        // that is not a sub is taken as a field and ends the walk.
        DefaultMutableTreeNode last = getRoot();
        TreePath treepath = new TreePath(last);
        
        BasicLexer lexer = new BasicLexer(path);
        String tok = lexer.readNextIdentify(true);
        
        boolean stop = false;
        while (!stop && tok != null && tok.length() > 0)
        {
            Object value, obj = getNodeEqp(last.getUserObject());
            if (obj instanceof AltaEquipment)
            {
                value = ((AltaEquipment)obj).getSub(tok);
                if (value == null)
                {
                    obj = ((AltaComponent)obj).getFieldWithName(tok);
                    stop = true;
                }
                else
                    obj = value;
            }
            else
            {
                obj = ((AltaComponent)obj).getFieldWithName(tok);
                stop = true;
            }
                
            // An unknown name, or a field of a non-equipment, returns null for the whole path.
            if (obj == null)
                return null;
            
            DefaultMutableTreeNode child = null;

            for (int i=0; i < last.getChildCount(); i++)
            {
                DefaultMutableTreeNode tmpChild = (DefaultMutableTreeNode)last.getChildAt(i);
                // Identity match against the built tree nodes, so objects pruned as empty or
                // filtered out give null.
                if (tmpChild.getUserObject() == obj)
                {
                    child = tmpChild;
                    break;
                }
            }
            
            if (child == null)
                return null;
            
            last = child;
            treepath = treepath.pathByAddingChild(last);
            
            // Any character other than a dot after a token ends parsing, and the remaining text is
            // ignored.
            if (lexer.readChar() == '.')
                tok = lexer.readNextIdentify(true);
            else
                stop = true;
        }
        
        return treepath;
    }
    
    private void constructPath(TreePath current, StringBuilder builder)
    {
        // Recursion first prepends the ancestors, so names come out root first.
        TreePath parent = current.getParentPath();
        if (parent != null)
            constructPath(parent, builder);
        
        // The root's equipment adds no name, so the dot goes in only once something has been
        // written; path output for a root-level child starts without a leading dot.
        if (builder.length() > 0)
            builder.append(".");

        Object obj = current.getLastPathComponent();
        if (obj instanceof DefaultMutableTreeNode)
            obj = ((DefaultMutableTreeNode)obj).getUserObject();
        
        // Subs are checked before ObjectWithName so the instance name is used, not the name of the
        // node it wraps.
        if (obj instanceof  AltaSub)
            builder.append(((AltaSub)obj).getName());
        else
        if (obj instanceof ObjectWithName)
            builder.append(((ObjectWithName)obj).getName());
    }

    /**
     * Construct full Altarica path for a particular tree path.
     * 
     * @param treepath tree path
     * @return full path corresponding to <code>treepath</code>
     */
    public String constructPath(TreePath treepath)
    {
        StringBuilder sb = new StringBuilder();
        constructPath(treepath, sb);
        return sb.toString();
    }
}
