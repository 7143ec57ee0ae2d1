/*
 * Wraps a DOM node with a column count and bold flag. The three-argument constructor parses the
 * node's attributes at once, and parse sets _alg to "left" first, so a missing align attribute
 * yields "left". The no-argument constructor skips parsing, leaving _node null and _alg empty.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Entry {

	public Node  _node = null;
	public int  _nbCol;
	public boolean _bold;

	public String  _alg = "";
	public int  _morerows = 0;

	public Border _border = null;

	public Entry() {
	}

	public Entry(Node node, int nbCol, boolean bold) {

		_node = node;
		_nbCol = nbCol;
		_bold = bold;


		parse();
	}

	/**
	 * Reads the align and morerows attributes independently. A non-numeric morerows throws
	 * NumberFormatException.
	 */
	private void parse() {
		_alg = "left";
		NamedNodeMap attributs = _node.getAttributes();
		if ( attributs.getNamedItem("align") != null )
			_alg = attributs.getNamedItem("align").getNodeValue();
		if ( attributs.getNamedItem("morerows") != null )
			_morerows = Integer.parseInt(attributs.getNamedItem("morerows").getNodeValue());
	}

	public String toString() {
		return "Entry -> "+ _alg +" "+ _bold +" "+ _morerows;
	}
}
