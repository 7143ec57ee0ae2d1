/*
 * Implements EquBoolNode as a mutable node of a Boolean formula graph, linked both ways through
 * separate parent and child lists that, like the attribute map, are created only on first use.
 * Structural tests such as root, leaf and gate are computed from those lists unless the node has
 * been switched to big mode, in which case they read bits stored in _mark by the matching setters.
 * printNode writes the formula rooted here as text by recursing through the children, and
 * printLeaf writes a leaf's attribute declarations. applyActionR walks the subgraph, calling
 * caller-supplied Function callbacks.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EquBoolStdNode implements EquBoolNode {
    
    /**
     * Single shared instances for the constants, which printNode prints as 1 and 0, so any parent,
     * child or attribute added to one of them is seen by every holder.
     */
    public static EquBoolStdNode __TRUE = new EquBoolStdNode(EquBoolNode.Type.TRUE, "true");
    public static EquBoolStdNode __FALSE = new EquBoolStdNode(EquBoolNode.Type.FALSE, "false");
    
    private String _name;
    private EquBoolNode.Type _type;
    /**
     * Free integer for callers, reached through getFlag and setFlag; nothing else in this class
     * reads it.
     */
    int _flag;      
    /**
     * Bit set holding the MASK_ flags. It starts at 0, so every node starts outside big mode.
     */
    short _mark;
    
    /**
     * When this bit is set, every is/set pair below stores and reads its own bit. When it is
     * clear, the setters do nothing and the tests derive their answer from the parent and child
     * lists.
     */
    private static final short MASK_BIG = (short)(1 << 7);
    private static final short MASK_USE = (short)1;
    private static final short MASK_LEFT = (short)(1 << 1);
    private static final short MASK_RIGHT = (short)(1 << 2);
    private static final short MASK_ROOT = (short)(1 << 3);
    private static final short MASK_LEAF = (short)(1 << 4);
    private static final short MASK_GATE = (short)(1 << 5);
    
    private Map<String,String> _attributes;
    private List<EquBoolStdNode> _parents;
    private List<EquBoolStdNode> _children;
    
    /**
     * Leaves the name and type null, and printNode switches on the type, so calling it on such a
     * node throws a NullPointerException.
     */
    public EquBoolStdNode() { }
    
    public EquBoolStdNode(EquBoolNode.Type type, String name) {
        _type = type;
        _name = name;
        _attributes = null;
        _parents = null;
        _children = null;
        _flag = 0;
    }
    
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    
    public EquBoolNode.Type getType() { return _type; }

    public int getFlag() { return _flag; }
    public void setFlag(int v) { _flag = v; }

    /**
     * Must be called before any setUsed, setLeft and similar call, since those setters are ignored
     * until this bit is set. Example: setBig then setLeaf gives _mark 128 + 16 = 144, and isLeaf
     * then returns true whatever the child list holds.
     */
    void setBig() { _mark |= MASK_BIG; }
    
    /**
     * Outside big mode, a node counts as used exactly when it has at least one parent.
     */
    boolean isUsed() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_USE) > 0; 
        return !isRoot();
    }
    void setUsed() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_USE;
    }
    
    /**
     * Outside big mode, left means the node has children and right (below) means it has parents.
     */
    boolean isLeft() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_LEFT) > 0;
        return getChildrenNumber() > 0;
    }
    void setLeft() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_LEFT;
    }

    boolean isRight() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_RIGHT) > 0; 
        return getParentsNumber() > 0;
    }
    void setRight() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_RIGHT;
    }

    /**
     * A missing list and an empty list both mean no parents.
     */
    public boolean isRoot() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_ROOT) > 0;
        if (_parents == null)
            return true;
        return _parents.isEmpty();
    }
    void setRoot() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_ROOT;
    }

    public boolean isLeaf() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_LEAF) > 0; 
        if (_children == null)
            return true;
        return _children.isEmpty();
    }
    void setLeaf() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_LEAF;
    }

    /**
     * Outside big mode, a gate is any node with both a parent and a child.
     */
    boolean isGate() { 
        if ( (_mark & MASK_BIG) > 0)
            return (_mark & MASK_GATE) > 0;
        return !isRoot() && !isLeaf();
    }
    void setGate() {
        if ( (_mark & MASK_BIG) > 0)
            _mark |= MASK_GATE; 
    }

    public Map<String,String> getAttributes() {
        return _attributes;
    }
    
    /**
     * TreeMap keeps keys sorted, which fixes the order in which printLeaf writes them; a repeated
     * key replaces its earlier value.
     */
    void addAttribute(String attr, String val) {
        if (_attributes == null)
            _attributes = new TreeMap<>();
        _attributes.put(attr, val);
    }   
    
    public String getAttribute(String nameAttr) {
        if (_attributes == null)
            return null;
        return _attributes.get(nameAttr);
    }

    public void addParent(EquBoolStdNode parent) {
        if (_parents == null) {
            _parents = new ArrayList();
        }
        _parents.add(parent);
    }
    
    /**
     * Creates the list if it is missing and returns the live list, so changes to it alter this
     * node.
     */
    public List<EquBoolStdNode> getParents() {
        if (_parents == null) {
            _parents = new ArrayList();
        }
        return _parents;
    }
    
    public List<String> getParentsNames() {
        if (_parents == null) {
            _parents = new ArrayList();
        }

        List<String> names = new ArrayList();
        for (EquBoolStdNode parent : _parents) {
            names.add(parent.getName());
        }
        return names;
    }    
    
    /**
     * Unlike the getters above, this does not allocate a list when none exists.
     */
    public int getParentsNumber() {
        if (_parents == null) {
            return 0;
        }
        return _parents.size();
    }

    public void addChild(EquBoolStdNode child) {
        if (_children == null) {
            _children = new ArrayList();
        }
        _children.add(child);
    }

    public List<EquBoolStdNode> getChildren() {

        if (_children == null) {
            _children = new ArrayList();
        }

        return _children;
    }

    public List<String> getChildrenNames() {

        if (_children == null) {
            _children = new ArrayList();
        }
        List<String> names = new ArrayList();
        for (EquBoolStdNode child : _children) {
            names.add(child.getName());
        }
        return names;
    }

    public int getChildrenNumber() {

        if (_children == null) {
            return 0;
        }
        return _children.size();
    }
    
    /**
     * Walks the attributes in sorted key order. Among keys starting with '#', only #Law is
     * written, as "law NAME VALUE;". Every other key K with value V gives a line such as:
     * attribute set K NAME "V" ;
     */
    public void printLeaf(Appendable out, boolean bigtree) throws IOException {
        boolean write = false;
        if (_attributes != null) {
            for(Map.Entry<String,String> attr : _attributes.entrySet()) {
                String key = attr.getKey();
                if (key.startsWith("#")) {
                    if (key.equals(EquBoolNode.ATTR_LAW)) {
                        out.append("law ");
                        out.append(getName());
                        out.append(" ");
                        out.append(attr.getValue());
                        out.append(";\n");
                        write = true;
                    }
                } else {
                    out.append("attribute set ");
                    out.append(key);
                    out.append(" ");
                    out.append(getName());
                    out.append(" \"");
                    out.append(attr.getValue());
                    out.append("\" ;\n");
                    write = true;
                }
            }
        }      
        // In a big tree, a leaf that produced no line still leaves a comment marker in the output.
        if (!write && bigtree) {
            out.append("/* leaf : ");
            out.append(getName());
            out.append(" */\n");
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try { printNode(sb);  } catch (IOException ioe) {}
        return sb.toString(); 
    }
    
    /**
     * Writes this node and, recursively, its children as an expression. Types that print their
     * children assume the child list exists, so a gate with no list throws a NullPointerException.
     */
    public void printNode(Appendable out) throws IOException {

        switch (_type) {
            case VAR:
                out.append(_name);
                break;
            case TRUE:
                out.append("1");
                break;
            case FALSE:
                out.append("0");
                break;
            case AND:
            case OR:
            case XOR:
            case IFF:
            case IMPLY:
            case IMPLIED:
                out.append("( ");
                for (Iterator<EquBoolStdNode> i = _children.iterator(); i.hasNext();) {
                    EquBoolStdNode node = i.next();
                    node.printNode(out);
                    if (i.hasNext()) {
                        // The node's name serves as the infix operator. Example: an AND node named
                        // "and" with VAR children a and b prints ( a and b ).
                        out.append(" " + _name + " ");
                    }
                }
                out.append(" )");
                break;
            case ITE:
                // Expects at least three children in the order condition, then, else; with fewer,
                // next() throws NoSuchElementException.
                Iterator<EquBoolStdNode> i = _children.iterator();
                out.append("( ");
                i.next().printNode(out); // COND
                out.append(" ? ");
                i.next().printNode(out); // THEN
                out.append(" : ");
                i.next().printNode(out); // ELSE
                out.append(" )");
                break;
            case KOfN:
                out.append("@(");
                // Example: #AtLeast "2" with children x, y and z prints @(2, [x, y, z] ). A
                // missing #AtLeast prints 0.
                String atLeast = getAttribute(EquBoolNode.ATTR_ATLEAST);
                if (atLeast == null ) {
                    out.append("0");
                } else {
                    out.append(atLeast);
                }
                out.append(", [");
                for (Iterator<EquBoolStdNode> j = _children.iterator(); j.hasNext();) {
                    EquBoolStdNode node = j.next();
                    node.printNode(out);
                    if (j.hasNext()) {
                        out.append(", ");
                    }
                }
                out.append("] )");
                break;
            case CARD:
                // Writes the #AtLeast bound and then the #AtMost bound, each printed as 0 when
                // missing.
                out.append("#(");
                String atLeast2 = getAttribute(EquBoolNode.ATTR_ATLEAST);
                if (atLeast2 == null ) {
                    out.append("0");
                } else {
                    out.append(atLeast2);
                }
                out.append(", ");
                String atMost2 = getAttribute(EquBoolNode.ATTR_ATMOST);
                if (atMost2 == null ) {
                    out.append("0");
                } else {
                    out.append(atMost2);
                }
                out.append(", [");
                for (Iterator<EquBoolStdNode> j = _children.iterator(); j.hasNext();) {
                    EquBoolStdNode node = j.next();
                    node.printNode(out);
                    if (j.hasNext()) {
                        out.append(", ");
                    }
                }
                out.append("] )");
                break;
            case EXISTS:
            case FORALL:
            case COF:
                out.append(_name);
                out.append(" ");
                int cpt = 1;
                int nbr = _children.size();
                for (Iterator<EquBoolStdNode> j = _children.iterator(); j.hasNext();) {
                    j.next().printNode(out);
                    out.append((cpt++) < (nbr - 1) ? ", " : " ");
                }
                break;
            case NOT:
                // Reuses the iterator variable declared in the ITE case and prints only the first
                // child, after a minus sign.
                i = _children.iterator();
                out.append("-");
                i.next().printNode(out);
                break;
        }
    }
    
    /**
     * Inner class, so each instance belongs to an enclosing node. Both callbacks return true by
     * default, and a false return ends the walk at the node where it happens.
     */
    public abstract class Function {
        public boolean stopRecurse = false;
        public boolean onGo(EquBoolStdNode node, Object userData) { return true; }
        public boolean onReturn(EquBoolStdNode node, Object userData) { return true; }
    }
    
    /**
     * Calls onGo before a node's children (pre-order) and onReturn after them (post-order), but
     * calls onReturn only for non-leaves. A node reached through several parents is visited once
     * per path. Child results are not checked, so a false inside one child's subtree does not stop
     * its siblings.
     */
    public boolean applyActionR(Function f, Object userData) {
         if (!f.onGo(this, userData)) return false;

         // onGo can set stopRecurse to skip this node's children and its onReturn. The flag is
         // cleared here so the skip applies to this node alone.
         if (f.stopRecurse) {
             f.stopRecurse = false;
             return true;
         }

         if (!this.isLeaf())  {
             for(Iterator<EquBoolStdNode> iterator = _children.iterator(); iterator.hasNext();) {
                 EquBoolStdNode child = iterator.next();
                 child.applyActionR(f, userData);
             }
             if (!f.onReturn(this, userData)) return false;
         }

         return true;
    }    
}
