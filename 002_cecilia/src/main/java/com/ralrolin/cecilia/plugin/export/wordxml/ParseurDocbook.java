package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.ResMsgVoc;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * this class extends ParseurWord and is specific to DocBook parsing
 */
public class ParseurDocbook extends ParseurWord
{
	
	/**
	 * Maximum image size per page format, with P for portrait and L for landscape. These are in
	 * the same units as the DrawImgXml width and height that formatImage compares against.
	 */
	public static final int _A4P_MAX_WIDTH=500;
	public static final int _A4P_MAX_HEIGHT=700;
	public static final int _A4L_MAX_WIDTH=700;
	public static final int _A4L_MAX_HEIGHT=450;
	
	public static final int _A3P_MAX_WIDTH=700;
	public static final int _A3P_MAX_HEIGHT=1000;
	public static final int _A3L_MAX_WIDTH=1000;
	public static final int _A3L_MAX_HEIGHT=700;
	
	public static final int _LETTERP_MAX_WIDTH=510;
	public static final int _LETTERP_MAX_HEIGHT=660;
	public static final int _LETTERL_MAX_WIDTH=660;
	public static final int _LETTERL_MAX_HEIGHT=660;
	
	public static final int _B5P_MAX_WIDTH=430;
	public static final int _B5P_MAX_HEIGHT=610;
	public static final int _B5L_MAX_WIDTH=610;
	public static final int _B5L_MAX_HEIGHT=430;
	
	public static final int _B4P_MAX_WIDTH=610;
	public static final int _B4P_MAX_HEIGHT=860;
	public static final int _B4L_MAX_WIDTH=860;
	public static final int _B4L_MAX_HEIGHT=860;
	
	
	
	public static final boolean PUCE=true;
	public static final boolean NO_PUCE=false;
	
	private static Logger _LOG = Logger.getLogger(ParseurDocbook.class.getPackage().getName());

	
	/**
	 * main entry point for parsing process
	 * write records to output file
	 * @param document is the DOM document 
	 * @return nothing
	 */
	@Override
	public void parseXml(Document document) throws IOException
	{
		Node node;
		// The last child of the document is taken as the root element. Only its direct children
		// are dispatched; any other element name is ignored.
		Node noeud_courant = document.getLastChild();

		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);

			if (node.getNodeName().equals("article") == true)
					writeChapter(node, true);
			else if (node.getNodeName().equals("chapter") == true)
				writeChapter(node, false);
			else if (node.getNodeName().equals("section") == true)
					writeSection(node, 1);
			else if (node.getNodeName().equals("info") == true)
				this.writeInfoArticle(node);
			else if (node.getNodeName().equals("sect1") == true)
				writeSection(node, 1);
			else if (node.getNodeName().equals("title") == true)
				writeWithStyle("Titre", node.getTextContent());
		}
	}
	
	
	/**
	 * write a chapter part
	 * @param node is the DOM node pointing to the chapter part
	 * @param article a boolean value indicating if node is related 
	 * to article or chapter DOM nodes 
	 * @return nothing
	 */
	public void writeChapter(Node noeud_courant, boolean article) throws IOException
	{
		Node node;
		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			if(ResWordXml.LOG.isLoggable(Level.FINEST)) 
				ResWordXml.LOG.finest("chapter children nodes "+ node.getNodeName());

			if (node.getNodeName().equals("title") == true)
				writeWithStyle("Titre1", node.getTextContent());
			else if (node.getNodeName().equals("section") == true)
				writeSection(node, 1);
			else if (node.getNodeName().equals("sect1") == true)
				writeSection(node, 1);
			else if (node.getNodeName().equals("sect2") == true)
				writeSection(node, 2);
			else if (node.getNodeName().equals("sect3") == true)
				writeSection(node, 3);
			else if (node.getNodeName().equals("sect4") == true)
				writeSection(node, 4);
			else if (node.getNodeName().equals("sect5") == true)
				writeSection(node, 5);
			else if (node.getNodeName().equals("para") == true)
				writePara(node, true);
			else if (node.getNodeName().equals("simpara") == true)
				writePara(node, true);
			else if (node.getNodeName().equals("informaltable") == true)
				parseInformaltable(node);
			else if (node.getNodeName().equals("info") == true)
			{// only for an article
				// An info element is written only for an article. In a chapter it is skipped.
				if(article)
					this.writeInfoArticle(node);
			}
		}
	}

	/**
	 * @param node DocBook info article Node
	 * @throws IOException
	 */
	private void writeInfoArticle(Node node) throws IOException
	{
		Node child_node;
		for (int i=0; i < node.getChildNodes().getLength() ; i++)
		{
			child_node = node.getChildNodes().item(i);
			if (child_node.getNodeName().equals("title") == true)
			{
				writeWithStyle("Titre", child_node.getTextContent());
			}
			else if (child_node.getNodeName().equals("subtitle") == true)
			{
				writeWithStyle("Sous-titre", child_node.getTextContent());
			}
			else if (child_node.getNodeName().equals("author") == true)
			{
				Node anode = child_node.getFirstChild();
				if (anode != null && anode.getNodeName().equals("personname") == true)
					writeTexteNormal(ResMsgVoc.getString("VOC_AUTHOR")+": "+ anode.getTextContent());
			}
			else if (child_node.getNodeName().equals("date") == true)
			{
				writeTexteNormal(ResMsgVoc.getString("VOC_DATE")+": "+ child_node.getTextContent());
			}
			else if (child_node.getNodeName().equals("para") == true)
			{
				writePara(child_node, false);
			}
			else if (child_node.getNodeName().equals("simpara") == true)
			{
				writePara(child_node, false);
			}
		}		
	}
	
	/**
	 * write a section part
	 * @param node is the DOM node pointing to the section part
	 * @param level a integer value indicating the sub-title rank
	 * @return nothing
	 */
	public void writeSection (Node noeud_courant, int level) throws IOException
	{
		Node node;
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);

			if (node.getNodeName().equals("title") == true)
				writeWithStyle("Titre"+level, node.getTextContent());
			else if (node.getNodeName().equals("para") == true)
			{
				writePara(node,(level>=1 || level<=3));
			}
			else if (node.getNodeName().equals("simpara") == true)
			{
				writePara(node,(level>=1 || level<=3));
			}
			else if (node.getNodeName().equals("programlisting") == true)
				parseProgramlisting(node);
			else if (node.getNodeName().equals("section") == true)
				writeSection(node, level+1);
			else if (node.getNodeName().equals("sect1") == true)
				writeSection(node, 1);
			else if (node.getNodeName().equals("sect2") == true)
				writeSection(node, 2);
			else if (node.getNodeName().equals("sect3") == true)
				writeSection(node, 3);
			else if (node.getNodeName().equals("sect4") == true)
				writeSection(node, 4);
			else if (node.getNodeName().equals("sect5") == true)
				writeSection(node, 5);
			else if (node.getNodeName().equals("itemizedlist") == true)
				writeList(node);
			else if (node.getNodeName().equals("informaltable") == true)
				parseInformaltable(node);
		}
	}
	
	
	/**
	 * write a list of items DocBook doesn't categorize lists in type
	 * this will avoid to create list template on word
	 * all lists will be on the same shape with a bullet point 
	 * @param node  is the parent node of list items (listtiem parent)
	 * @return nothing
	 */
	public void writeList (Node noeud_courant) throws IOException
	{	
		
		Node node;
		
		
		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			if (node.getNodeName().equals("listitem") == true)
			{
								
				writeListItem(node);
			}
		}
	}
	
	
	/**
	 * write a list of items DocBook doesn't categorize lists in type
	 * this will avoid to create list template on word
	 * All list will be the same shape with a bullet 
	 * @param node is list item node (listitem parent)
	 * @return nithing
	 */
	public void writeListItem (Node noeud_courant) throws IOException
	{
		Node node;
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			// Text directly inside a listitem becomes a bullet unless it is whitespace only. This
			// skips the indentation text nodes between elements.
			if (node.getNodeType() == Node.TEXT_NODE) {
				String txt = node.getTextContent();
				if (!txt.trim().isEmpty()) {
					writePuce1(txt,"");
				}
			} 
			else if (node.getNodeName().equals("para") ||(node.getNodeName().equals("simpara") == true)) {
				writePara(node, true);
			}
		}
		
	}
	
		
	/**
	 * write a paragraph part content
	 * @param node is a paragraph node 
	 * @param puce is a boolean value indicating if the paragraph is an item part or not
	 * @return nothing
	 */
	public void writePara (Node noeud_courant, boolean puce) throws IOException
	{
		Node node;
		boolean first=true;

		// A para with exactly one child is handled as plain text or a single emphasis. Mixed
		// content goes through the loop below, child by child.
		if (noeud_courant.getChildNodes().getLength() == 1) {
 			node = noeud_courant.getChildNodes().item(0);

			if (node.getNodeName().equals("emphasis") == true) {
				parseEmphasis(node);
			} 
			else {
				if (puce == true) {
					String textIn = node.getNodeValue();
					
					if(!textIn.trim().isEmpty())
					{
						// The label ends one character before the colon and the text starts right
						// after it. Example: "Name : value" gives the label "Name" and the text "
						// value". An empty text becomes a single space so that writePuce1 still
						// receives something to write after the label.
						if (textIn.indexOf(":") != -1) {
							
							String label = textIn.substring(0, textIn.indexOf(":")-1);
							String text = textIn.substring(textIn.indexOf(":")+1, textIn.length());	
							
							if (!label.trim().isEmpty() || !text.trim().isEmpty())
							{
								if (text.isEmpty())
									text=" ";
								writePuce1(label, text);
							}
						} else {
							writePuce1(textIn, "");
						}
					} 
				} else {
					writeTexteCorps(noeud_courant.getTextContent(), "");
				}
			}
		}
		else {
			for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
			{
				node = noeud_courant.getChildNodes().item(i);
	
	
				if (node.getNodeName().equals("informaltable") == true)
					parseInformaltable(node);
				else if (node.getNodeName().equals("mediaobject") == true)
					parseMediaobject(node, false);
				else if (node.getNodeName().equals("sect1") == true)
					writeSection(node, 1);
				else if (node.getNodeName().equals("sect2") == true)
					writeSection(node, 2);
				else if (node.getNodeName().equals("sect3") == true)
					writeSection(node, 3);
				else if (node.getNodeName().equals("sect4") == true)
					writeSection(node, 4);
				else if (node.getNodeName().equals("sect5") == true)
					writeSection(node, 5);
				else if ((node.getNodeName().equals("para") == true) || (node.getNodeName().equals("simpara") == true))
					writePara(node,false);
				else if (node.getNodeName().equals("programlisting") == true) {
					// Only the first programlisting in a paragraph writes the text just before it
					// as a bullet label, split at the colon in the same way as above. Later
					// listings are written without a label.
					Node brother=(i > 0) ? noeud_courant.getChildNodes().item(i-1) : null;
					if (first && brother != null && brother.getTextContent().indexOf(":") > 0)
						writePuce1(brother.getTextContent().substring(0, brother.getTextContent().indexOf(":")-1), brother.getTextContent().substring(brother.getTextContent().indexOf(":")+1, brother.getTextContent().length()));	
					first=false;
					parseProgramlisting(node);
				}
				else if (node.getNodeName().equals("emphasis") == true)
					parseEmphasis(node);
				else if (puce == true)
				{
					String textIn = node.getNodeValue();
					
					if(textIn != null && !textIn.trim().isEmpty())
					{
						if (textIn.indexOf(":") != -1)
						{
							
							String label = textIn.substring(0, textIn.indexOf(":")-1);
							String text = textIn.substring(textIn.indexOf(":")+1, textIn.length());	
							
							if (!label.trim().isEmpty() || !text.trim().isEmpty())
							{
								if (text.isEmpty())
									text=" ";
								writePuce1(label, text);
							}
						}
						else
							writePuce1(textIn, "");
					}
				}
			}
		}
	}

	
	/**
	 * write an emphasis block
	 * write an emphasis block => call writeTexteCorps to do it
	 * add font style bold or italic or underline
	 * @param node is the node containing the content to be customized
	 * @return nothing
	 */
	public void parseEmphasis(Node noeud_courant) throws IOException
	{
		String att = "";
		NamedNodeMap attributs = noeud_courant.getAttributes();
		// When no role attribute is present, the emphasis is written as italic.
		if (attributs.getNamedItem("role") != null) {
			att = attributs.getNamedItem("role").getNodeValue();
		} else {
			if(ResWordXml.LOG.isLoggable(Level.FINEST)) 
				ResWordXml.LOG.finest("WordWML - parseEmphasis : attribut 'role' is null => italic");
			att="italic";
		}		
		writeTexteCorps(noeud_courant.getTextContent(), att);
	}

	
	/**
	 * write a program listing block
	 * @param node is the program listing node
	 * @return = nothing
	 */
	public void parseProgramlisting(Node noeud_courant) throws IOException
	{
		// A program listing is written as a one-cell table shaded F0F0F0. A failed row write is
		// only logged, and the table is still closed.
		String alg = "left";
		String color = "F0F0F0";
		
		writeArrayBegin();
		try {
			_outputFile.write("<w:tr>");
			drawCell(alg, color, noeud_courant.getTextContent(), false, false, false, false, null);
			_outputFile.write("</w:tr>\n");	
		} catch (IOException e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - parseProgramlisting", e);
		}
		writeArrayEnd();
	}
	
	
	/**
	 * write an informal table
	 * @param node is the informaltable node
	 * @return nothing
	 */
	public void parseInformaltable(Node noeud_courant) throws IOException
	{
		Node node;
		int nbCol = 0;
		
		this.writeArrayBegin();		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);

			if (node.getNodeName().equals("tgroup") == true)
			{
				NamedNodeMap attributs = node.getAttributes();
				// nbCol keeps the value from a previous tgroup when a later one has no cols
				// attribute. When no tgroup has one, it stays 0 and no borders are created. A
				// non-numeric cols value throws NumberFormatException.
				if (attributs.getNamedItem("cols") != null)
					nbCol = Integer.parseInt(attributs.getNamedItem("cols").getNodeValue());
				parseTgroup(node, nbCol);	
			}
		}

		writeArrayEnd();
	}
	
	
	/**
	 * write a group of columns to the output file
	 * @param node is a tgroup parent node (a DOM node)
	 * @param nbCol the column number
	 * @return nothing
	 */
	public void parseTgroup(Node noeud_courant, int nbCol) 
	{
		Node node;
		Vector<ColSpec> columsSpec = new Vector<ColSpec>();
		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			if (node.getNodeName().equals("colspec") == true)
			{
				ColSpec	colSpec = new ColSpec();
				
				NamedNodeMap attributs = node.getAttributes();
				if (attributs.getNamedItem("colnum") != null)
					colSpec._colNum = Integer.parseInt(attributs.getNamedItem("colnum").getNodeValue());
				
				if (attributs.getNamedItem("colwidth") != null)
					colSpec.parseWidth(attributs.getNamedItem("colwidth").getNodeValue());
				
				if (attributs.getNamedItem("colname") != null)
					colSpec._colName = attributs.getNamedItem("colname").getNodeValue();
				// Colspecs are collected only up to the point where thead is reached, so a thead
				// only sees the colspecs declared before it. The tbody does not receive them at
				// all.
				columsSpec.addElement(colSpec);
			}
			else if (node.getNodeName().equals("thead") == true)
			{
				parseThead(node, nbCol, columsSpec);
			}
			else if (node.getNodeName().equals("tbody") == true)
			{
				parseTbody(node, nbCol);
			}
		}
	}

	
	/**
	 * write a set of rows that compose a table header
	 * @param node is the thead node
	 * @param nbCol column number
	 * @return nothing
	 */
	public void parseThead(Node noeud_courant, int nbCol, Vector<ColSpec> columnsSpec) 
	{
		Node node;
		Vector<Border> borders = new Vector<Border>();
		// This loop runs at most once. It only builds the colspec dump when FINEST logging is
		// enabled, and breaks out otherwise.
		for(;;) {
			if(!ResWordXml.LOG.isLoggable(Level.FINEST)) {
				break;
			}
			StringBuffer buffer = new StringBuffer(); 
			for (ColSpec c : columnsSpec) {
				buffer.append(c.toString()+ "\n");
			}
			ResWordXml.LOG.finest(buffer.toString());
			break;
		}
		for (int i = 0; i < nbCol; i++)
			borders.add(new Border());
		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			if (node.getNodeName().equals("row") == true)
				parseRow(node, nbCol, true, borders);
		}
	}
	

	/**
	 * write table rows
	 * the goal of this function is to know if a cell spans over several lines
	 * @param noeud_courant the DOM node body part, row...
	 * @param nbCol the column number
	 * @param bold
	 * @param borders the vector containing information about borders used in this table 
	 * @return nothing
	 */
	public void parseRow(Node noeud_courant, int nbCol, boolean bold, Vector<Border> borders) 
	{
		Node node;
		Vector<Entry> entries = new Vector<Entry>();
		int nbEntry = 0;
		
		try
		{
			_outputFile.write("<w:tr>");
			for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
			{
				node = noeud_courant.getChildNodes().item(i);
			
				if (node.getNodeName().equals("entry") == true)
				{
					entries.add(new Entry(node, nbCol, bold));
					Entry e = entries.get(entries.size() - 1);
					// A spanning entry claims the first free border at or after its own position.
					// Its counter is set to morerows+1 because the loop below decrements it once
					// in this same row. Example: morerows=2 gives 3, which becomes 2 after this
					// row, so the span covers two more rows.
					if (e._morerows != 0) {
						for (int bCt = nbEntry; bCt < borders.size(); bCt ++) {
							Border b = borders.elementAt(bCt);
							if (b._moreRows == 0) {
								b._bottom = "nil";
								b._top = "single";
								b._moreRows = e._morerows + 1;
								b._newEntry = true;
								break;
							}
						}
					}
					nbEntry++;
				}
			}
			
			if (entries.isEmpty() == false)
			{ 
				// Rows under an open span have fewer entry elements than columns. A blank
				// placeholder is inserted at each spanned column so that entry i still lines up
				// with border i. The column that opened its span in this row is skipped, because
				// its real entry is already present.
				if (entries.size() != borders.size())
					for (int i = 0; i < borders.size(); i++)
						if (borders.elementAt(i)._moreRows != 0) {
							if (borders.elementAt(i)._newEntry  == false) {
							Entry e = new Entry();
							e._morerows = 1;
							entries.add(i, e);
							} else
								borders.elementAt(i)._newEntry = false;
						}

				// Each row consumes one step of every open span. A spanned cell has no top border,
				// and the bottom border is restored only on the row where the counter reaches 0,
				// which closes the merged cell.
				for (int i = 0; i < borders.size(); i++){
					borders.elementAt(i)._newEntry = false;
					if (borders.elementAt(i)._moreRows != 0) {
						Border b = borders.elementAt(i);
						b._top = "nil";
						b._moreRows--;
						if (b._moreRows == 0)
							b._bottom = "single";
					}
				}
					
				// This relies on entries and borders having the same length. A row with more
				// entries than declared columns makes elementAt throw.
				for (int i = 0; i < entries.size(); i++) {
					entries.elementAt(i)._border = borders.elementAt(i);
					parseEntry(entries.elementAt(i));
				}
			}
			
			_outputFile.write("</w:tr>\n");	
		} catch (IOException e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - writeRows", e);
		}
	}


	/**
	 * A null node (a span placeholder) and an empty entry both produce a blank cell. A single
	 * child is written as plain text. With several children, mediaobject and itemizedlist are
	 * emitted, and the list gets its own w:tc wrapper; without either, the text is written as one
	 * cell.
	 */
	public void parseEntry(Entry e) throws IOException {

		if (e._node == null)
			drawCell(e._alg, "", "", e._bold, false, false,false, e._border);
		else
		{
			if (e._node.getChildNodes().getLength() == 0) 
				drawCell(e._alg, "", "", e._bold, false, false,false, e._border);
			else if (e._node.getChildNodes().getLength() == 1) 
				drawCell(e._alg, "", e._node.getTextContent(), e._bold, false, false,false, e._border);
			else 
			{
				boolean cellWritten = false;
				for (int i=0; i < e._node.getChildNodes().getLength() ; i++)
				{
					Node node = e._node.getChildNodes().item(i);
					cellWritten |= node.getNodeName().equals("mediaobject") || node.getNodeName().equals("itemizedlist");

					if (node.getNodeName().equals("mediaobject") == true) 
						parseMediaobject(node, true);
					else if (node.getNodeName().equals("itemizedlist") == true) {
						try {
							_outputFile.write("<w:tc>");
							writeList(node);
							_outputFile.write("</w:tc>");
						} catch(IOException ioe)
						{
							ResWordXml.LOG.log(Level.WARNING, "WordWML - parseEntry", ioe);
						}
					}
				}
				if (!cellWritten)
					drawCell(e._alg, "", e._node.getTextContent().trim(), e._bold, false, false,false, e._border);
			}
		}
	}
	
	
	/**
	 * write the table body
	 * @param node is the body DOM node
	 * @param nbCol the column number
	 * @return nothing
	 */
	public void parseTbody(Node noeud_courant, int nbCol)
	{
		Node node;
		Vector<Border> borders = new Vector<Border>();
		
		for (int i = 0; i < nbCol; i++)
			borders.add(new Border());
		
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node = noeud_courant.getChildNodes().item(i);
			
			if (node.getNodeName().equals("row") == true)
				parseRow(node, nbCol, false, borders);
		}
	}

	
	/**
	 * write a mediaObject block
	 * the first imageobject is used, unless a later one has the EMF format
	 * @param node is the mediaObject node
	 * @param inCell = TRUE if the mediaobject is inside an entry - FALSE otherwise
	 * @return nothing
	 */
	public void parseMediaobject(Node noeud_courant, boolean inCell)
	{
		Node node;
		Node selectNode = null;
		String textObject = null;
		
		// The first imageobject is kept unless a later one declares the EMF format. In that case
		// the last EMF one found wins.
		for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
		{
			node=noeud_courant.getChildNodes().item(i);
			if (node.getNodeName().equals("imageobject") == true) {
				if (selectNode == null) {
					selectNode = node;
				} else {
					String format = readFormatImagedata(node);
					if ("EMF".equals(format)) {
						selectNode = node;
					}
				}
			} else if (node.getNodeName().equals("textobject") == true) {
				textObject = readTextobject(node);
			}

		}

		// Outside a cell, the image is drawn as a new section. Inside a cell, it is drawn into the
		// cell.
		if ( textObject != null && !inCell ) {
			parseImagedata(selectNode, false);
		}
		else {
			parseImagedata(selectNode, inCell);		
		}

	}


	/**
	 * @param node imageobject node
	 * @return format value
	 */
	private String readFormatImagedata(Node node) {
		Node child_node;
		for (int i=0; i < node.getChildNodes().getLength() ; i++) {
			child_node = node.getChildNodes().item(i);
			if (child_node.getNodeName().equals("imagedata") == true) {
				NamedNodeMap attributs = child_node.getAttributes();
				Node format = attributs.getNamedItem("format");
				if (format != null) {
					return format.getNodeValue();
				}
			}
		}
		return null;
	}


	/**
	 * Only the text of direct para children is collected. An empty textobject returns an empty
	 * string, not null.
	 */
	private String readTextobject(Node node) {
		Node child_node;
		StringBuffer sb = new StringBuffer(1024);
		
		for (int i=0; i < node.getChildNodes().getLength() ; i++)
		{
			child_node = node.getChildNodes().item(i);

			if (child_node.getNodeName().equals("para") == true)
				sb.append(child_node.getTextContent());
		}
		
		return sb.toString();
	}
	
	
	/**
	 * write an imageData block
	 * write imageData block => add a picture (call drawPicture)
	 * @param node is the imageobject node
	 * @return nothing
	 */
	public void parseImagedata(Node noeud_courant, boolean inCell)
	{
		Node node;

		DrawImgXml img = new DrawImgXml();
		try
		{
			for (int i=0; i < noeud_courant.getChildNodes().getLength() ; i++)
			{
				node=noeud_courant.getChildNodes().item(i);
				if (node.getNodeName().equals("imagedata") == true) {

					NamedNodeMap attributs = node.getAttributes();

					// The fileref is reduced to its bare file name after both slash kinds are
					// normalised. The image is therefore always looked up directly in
					// _filePathImage, whatever directory the DocBook file names.
					if (attributs.getNamedItem("fileref") != null) {
						String imgName = attributs.getNamedItem("fileref").getNodeValue();
						imgName = imgName.replace("/", File.separator);
						imgName = imgName.replace("\\", File.separator);
						imgName = imgName.substring(imgName.lastIndexOf(File.separator)+1, imgName.length());
						img.setUrl(imgName);
						img.setDirFile(_filePathImage.getPath() + File.separator);
						if (!inCell)
							img._newSection = true;

						boolean bDefineSize = false;
						if (attributs.getNamedItem("format") != null)
							img.setFormat(attributs.getNamedItem("format").getNodeValue());	
						// An explicit size is used only when both width and depth are present, end
						// in "px" and parse as non-negative integers. Otherwise the size is read
						// from the image file. A NumberFormatException just falls through to that
						// path.
						try {
							Node nodeWidth = attributs.getNamedItem("width");
							if(nodeWidth != null) {
								String stringWidth = nodeWidth.getNodeValue();
								if(stringWidth.length() != 0 && stringWidth.endsWith("px") == true) {
									int width = Integer.parseInt(stringWidth.substring(0,(stringWidth.length() - 2)));
									if(width >= 0) {

										Node nodeDepth = attributs.getNamedItem("depth");
										if(nodeDepth != null) {
											String stringDepth = nodeDepth.getNodeValue();
											if(stringDepth.length() != 0 && stringDepth.endsWith("px") == true) {
												int depth = Integer.parseInt(stringDepth.substring(0,(stringDepth.length() - 2)));
												if(depth >= 0) {
													img.setWidth(width);
													img.setHeight(depth);
													bDefineSize = true;
												}
											}
										}
									}
								}
							}
						} catch(NumberFormatException nfe) {
							nfe.printStackTrace();
						}
						// no size given in pixels: read it from the image file
						if(bDefineSize == false) {
							try {
								// ImageIcon reports -1 for both dimensions when the file cannot be
								// loaded, and that value then flows into scaling.
								ImageIcon imgIcone = new ImageIcon(img.getDirFile()+img.getUrl());
								img.setWidth(imgIcone.getIconWidth());
								img.setHeight(imgIcone.getIconHeight());
								bDefineSize = true;
							} catch(Exception e) {
								e.printStackTrace();
							}
						}

						if (bDefineSize) {
							// Scale is a percentage applied before fitting to the page. Example:
							// scale=50 turns 800x600 into 400x300. A missing, non-numeric or
							// non-positive scale leaves the size as it is.
							Node nodeScale = attributs.getNamedItem("scale");
							if(nodeScale != null) {
								String stringScale = nodeScale.getNodeValue();
								int scale = -1;
								try {
									scale = Integer.parseInt(stringScale);
								} catch(Exception e) {
									;
								}
								if(scale > 0) {
									img.setWidth((img.getWidth() * scale)/100);
									img.setHeight((img.getHeight() * scale)/100);
								}
							}

							// Images in a table cell are fitted into a 20x40 box, centred, and
							// wrapped in their own fixed-width w:tc.
							if (inCell) {
								img.setAlg("center");
								formatImage(img, 20 ,40 );
								_outputFile.write("<w:tc><w:tcPr><w:tcW w:w=\"9216\" w:type=\"dxa\"/></w:tcPr>");
							} else {
								// Resize the image to fit page
								if(_pageFormat.equals("A4")){
									if (_pageOrientation==1)
										formatImage(img, _A4P_MAX_WIDTH ,_A4P_MAX_HEIGHT );
									else if (_pageOrientation==0)
										formatImage(img, _A4L_MAX_WIDTH ,_A4L_MAX_HEIGHT );
								}else if(_pageFormat.equals("A3")){
									if (_pageOrientation==1)
										formatImage(img, _A3P_MAX_WIDTH ,_A3P_MAX_HEIGHT );
									else if (_pageOrientation==0)
										formatImage(img, _A3L_MAX_WIDTH ,_A3L_MAX_HEIGHT );
								}else if(_pageFormat.equals("B5")){
									if (_pageOrientation==1)
										formatImage(img, _B5P_MAX_WIDTH ,_B5P_MAX_HEIGHT );
									else if (_pageOrientation==0)
										formatImage(img, _B5L_MAX_WIDTH ,_B5L_MAX_HEIGHT );
								}else if(_pageFormat.equals("B4")){
									if (_pageOrientation==1)
										formatImage(img, _B4P_MAX_WIDTH ,_B4P_MAX_HEIGHT );
									else if (_pageOrientation==0)
										formatImage(img, _B4L_MAX_WIDTH ,_B4L_MAX_HEIGHT );
								}else if(_pageFormat.equals("LETTER")){
									if (_pageOrientation==1)
										formatImage(img, _LETTERP_MAX_WIDTH ,_LETTERP_MAX_HEIGHT );
									else if (_pageOrientation==0)
										formatImage(img, _LETTERL_MAX_WIDTH ,_LETTERL_MAX_HEIGHT );
								}
							} 
							// _indPict is incremented for every picture drawn, so each picture
							// gets its own index within the document.
							drawPicture(img.getDirFile(), img, _indPict++, inCell);

							if (inCell)
								_outputFile.write("</w:tc>");
						}
					}
				}
			}
		}
		catch (IOException e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - parseImagedata", e);
		}
	}

	
	
	/**
	 * compute an image resizing  regarding the maximum size possible
	 * @param img is the img to resize
	 * @return nothing
	 */
	public void formatImage(DrawImgXml img, int maxWidth, int maxHeight){
		double pwidth=100, pheight=100;
		int width = img.getWidth();
		int height = img.getHeight();

		_LOG.finest("Beg: w="+img.getWidth()+", h="+img.getHeight());
		_LOG.finest("Max: w="+maxWidth+", h="+maxHeight);

		// Percentages are computed only for a side that exceeds its limit, so an image that
		// already fits is never enlarged.
		if(width>maxWidth)
			pwidth=(double)((width-maxWidth)*100)/width;
		if(height>maxHeight)
			pheight=(double)((height-maxHeight)*100)/height;
		
		// Reduction must be the same in width and height to keep initial proportions (e.g. square edges)
		if(pwidth!=100){
			if(pheight!=100){
				if(pwidth>=pheight){
					img.setWidth((int) (width - ((width * pwidth) / 100)));
					img.setHeight((int) (height - ((height * pwidth) / 100)));
				}else{
					img.setWidth((int) (width - ((width * pheight) / 100)));
					img.setHeight((int) (height - ((height * pheight) / 100)));
				}
			}else{
				img.setWidth((int) (width - ((width * pwidth) / 100)));
				img.setHeight((int) (height - ((height * pwidth) / 100)));
			}
		}else{
			if(pheight!=100){
				img.setWidth((int) (width - ((width * pheight) / 100)));
				img.setHeight((int) (height - ((height * pheight) / 100)));
			}
		}	
		_LOG.finest("End: w="+img.getWidth()+", h="+img.getHeight());
	}
}
