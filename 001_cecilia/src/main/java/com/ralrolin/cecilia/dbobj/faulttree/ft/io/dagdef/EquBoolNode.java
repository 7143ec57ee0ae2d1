/*
 * Defines the read-only view of a node in a Boolean formula graph: its name, its operator kind
 * from Type, its child nodes, string attributes looked up by keys such as the ATTR_ constants,
 * root and leaf tests, and an integer flag the caller can read and set.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.List;
import java.util.Map;

public interface EquBoolNode {

    static enum Type { TRUE, FALSE, VAR, AND, OR, XOR, IFF, IMPLY, IMPLIED, ITE, KOfN, CARD, EXISTS, FORALL, COF, NOT };
    
    public static final String ATTR_ATLEAST = "#AtLeast";
    public static final String ATTR_ATMOST = "#AtMost";    
    public static final String ATTR_LAW = "#Law" ;
    
    public String getName();
    public Type getType();

    public boolean isRoot();
    public boolean isLeaf();
    
    public List<? extends EquBoolNode> getChildren();
    
    public String getAttribute(String attrName);
    public Map<String, String> getAttributes();
    
    public int getFlag();
    public void setFlag(int value); 
}
