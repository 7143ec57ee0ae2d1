/*
 * Node of a large Boolean equation graph. It holds a name, a scratch flag for algorithms, the
 * nodes it depends on, bit marks, and optional sorted attributes, which printLeaf writes out as
 * text statements.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EquBoolBigNode implements EquBoolNode
{
	private String 		_name		;	// Nom du noeud
	int					_flag		;	// Use by algorithms
	
	Collection<EquBoolBigNode> _depends;	// dépendances
	/**
	 * The bits 0x4, 0x8, 0x10 and 0x20 are independent, so a node can be both root and gate. Here
	 * marks are only set, never cleared.
	 */
	short				_mark		;	// For mark nodes
	
	// Des marques
	private static final short MASK_RIGHT	= 0x4	;	// Node is in a definition right
	
	private static final short MASK_ROOT	= 0x8	;
	private static final short MASK_LEAF	= 0x10	;
	private static final short MASK_GATE	= 0x20	;

	/**
	 * Null until the first addAttribute, so getAttributes can return null.
	 */
	private Map<String, String>			_attributes;

	/**
	 * Leaves the name null.
	 */
	public	EquBoolBigNode() {}

	public	EquBoolBigNode(String name)
	{
		_name = name;
		_attributes = null;
		_flag = 0;
	}
	
	public String getName()						{ return _name; }
	
	/** Call only if isLeaf : Return VAR */
	public EquBoolNode.Type getType()
	{
		// Returns VAR whatever the marks are.
		return EquBoolNode.Type.VAR;
	}

	///// By algorithm
	public int getFlag()					{ return _flag;	}
	public void setFlag(int v)				{ _flag = v;	}
	
	///// For dependencies below this element
	public void setDepends(Collection<EquBoolBigNode> v)	{ _depends = v; }
	public Collection<EquBoolBigNode> getDepends()			{ return _depends; }
	
	/**
	 * Always null; dependencies are reached through getDepends instead.
	 */
	public List<? extends EquBoolNode> getChildren()	{ return null;	}
	
	/** Mark during visits */
	boolean	isRight()
	{
		return (_mark & MASK_RIGHT) > 0;
	}
	
	/** Positionne le marqueur */
	void	setRight()
	{
		_mark |= MASK_RIGHT;
	}
	
	/** Teste le marqueur */
	public boolean isRoot()
	{
		return (_mark & MASK_ROOT) > 0;
	}
	
	/** Positionne le marqueur */
	void	setRoot()
	{
		_mark |= MASK_ROOT;
	}
	
	/** Teste le marqueur */
	public boolean isLeaf()
	{
		return (_mark & MASK_LEAF) > 0;
	}
	
	/** Positionne le marqueur */
	void	setLeaf()
	{
		_mark |= MASK_LEAF;
	}
	
	/** Teste le marqueur */
	boolean isGate()
	{
		return (_mark & MASK_GATE) > 0;
	}
	
	/** Positionne le marqueur */
	void	setGate()
	{
		_mark |= MASK_GATE;
	}
	
	public Map<String, String> getAttributes()
	{
		return _attributes;
	}
	
	void addAttribute(String attr, String val)
	{
		if (_attributes == null)
			_attributes = new TreeMap<String, String>();
		_attributes.put(attr, val);
	}
	
	public String getAttribute(String nameAttr)
	{
		if (_attributes == null) return null;
		return _attributes.get(nameAttr);
	}
	
	public void printLeaf(Appendable out, boolean bigtree) throws IOException
	{
		boolean write = false;
		if (_attributes != null)
		{
			for (Map.Entry<String, String> attr : _attributes.entrySet())
			{
				String key = attr.getKey();
				// Keys starting with '#' are internal; only "#Law" is printed, as "law e1
				// <value>;". Any other '#' key is skipped.
				if (key.startsWith("#"))
				{
					if (key.equals("#Law"))
					{
						out.append("law ");
						out.append(getName());
						out.append(" ");
						out.append(attr.getValue());
						out.append(";\n");
						write = true;
					}
				}
				else
				{
					// Key "color" with value "red" on node e1 gives: attribute set color e1 "red"
					// ;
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
        if (!write && bigtree)
        {
        	out.append("/* leaf : ");
        	out.append(getName());
            out.append(" */\n");
        }
	}
}
