package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Writer;

/**
 * A basic writer to write indent and some more specific stuffs.
 */
public class IndentWriter {
	
	/** Writer to use to write */
	private Writer _write;
	
	/** Base indentation to consider */
	private String _indent;
	
	/** Current indentation */
	private int _cpt;
		
	/** New line, for indentation management */
	private boolean _newLine;

	/**
	 * Constructor
	 * 
	 * @param write Output writer to use
	 * @param base Base string indentation to consider
	 */
	public IndentWriter(Writer write, String base) {
		_write = write;
		_indent = base;
		_cpt = 0;
		_newLine = false;
	}

	/**
	 * Write indent string to stream if necessary
	 * 
	 * @param indent, write if true
	 * 
	 * @throws IOException 
	 */
	private void writeIndent(boolean indent) throws IOException {
		if (indent == false) return;
		// The base string is written once per indent level.
		for (int i=0; i < _cpt; i++) {
			_write.write(_indent);
		}
	}
	
	/**
	 * Write text convert to XML format respecting basic XML character escape format.
	 * 
	 * @param text
	 * @throws IOException 
	 */
	public void writeEscapeXML(String text) throws IOException {
		this.writeEscapeXML(text, true);
	}
	
	/**
	 * Write text convert to XML format respecting basic XML character escape format.
	 * 
	 * @param text
	 * @throws IOException 
	 */
	public void writeEscapeXML(String text, boolean indent) throws IOException {
		if (text == null) {
			text="&lt;null&gt;";
			this.write(text, indent);
		} else {
			StringBuffer sb = new StringBuffer(text.length()+5);
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				switch (ch) {
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '\"': sb.append("&quot;"); break;
					case '\'': sb.append("&apos;"); break;
					default: sb.append(ch); break;
				}
			}
			this.write(sb.toString(), indent);
		}
	}

	
	/**
	 * Write String add to stream.
	 * 
	 * @param add
	 * @throws IOException 
	 */
	public void write(String add) throws IOException {
		this.write(add, true);
	}
	
	/**
	 * Write String add to stream.
	 * 
	 * @param add
	 * @throws IOException 
	 */
	public void write(String add, boolean indent) throws IOException {
		if (_exportString) {
			int quotePos = add.indexOf('"');
			if (quotePos != -1) {
				// Each quote is escaped as \" before newlines are processed.
				StringBuffer sb = new StringBuffer((add.length()+10)*125/100); // allocate 125% of string
				while (quotePos != -1) {
					sb.append(add.substring(0, quotePos));
					sb.append("\\\"");
					add = add.substring(quotePos+1);
					quotePos = add.indexOf('"');
				}
				sb.append(add);
				add = sb.toString();
			}
		}
		if (_newLine) {
			this.writeIndent(indent);
		}
		int newlinePos = add.indexOf("\n");
		while (newlinePos != -1) {
			_write.write(add.substring(0,newlinePos+1));
			// A trailing newline defers the indentation to the next write or to close.
			if (newlinePos == add.length()-1) {
				// Set to true to detect newline in the next write()
				_newLine = true;
				return;
			}
			this.writeIndent(indent);
			add = add.substring(newlinePos+1);
			newlinePos = add.indexOf("\n");
		}
		// The newline flag is cleared because the text ends mid-line.
		_newLine = false;
		_write.write(add);
	}

	public void addIndent(int mod) {
		_cpt += mod;
		// The level is checked only when assertions are enabled. A negative level then writes no
		// indentation.
		assert(_cpt >= 0);
	}
	
	private boolean _exportString	= false;
	
	/**
	 * Export a string is replace '"' characters by '\"'.
	 * 
	 * @param val true if string have to be exported.
	 */
	public void exportString(boolean val) {
		_exportString = val;
	}
	
	/**
	 * Method to close the stream.
	 * If a new line is pending, write the indentation.
	 * 
	 * @param writer True, close the writer, False only flush
	 * @throws IOException
	 */
	public void close(boolean writer) throws IOException {
		if (_newLine) {
			// Pending indentation is written even though no text follows it.
			this.writeIndent(true);
		}
		_newLine = false;
		if (writer) {
			_write.close();			
		} else {
			_write.flush();
		}
	}
	
	/**
	 * Write attributes and value in a XML file, escape value for "&", "<", ">", '"'.<br>
	 * Surround value with '"' and add " " after.
	 * <code>
	 * attr="+value   </code>
	 * 
	 * @param attr Attribute to write
	 * @param val Attribute value to write and escape
	 */
	public void writeAttrWithValue(String attr, String val) throws IOException {
		if (attr == null || attr.isEmpty() || val == null) {
			throw new IOException("writeAttrWithValue() called with null elements");
		}
		this.write(attr);
		this.write("=\"");
		// Double quotes are escaped in the value so they cannot close the attribute.
		this.write(val.replace("&", "&amp;").replace("<", "&lt;").replace(">","&gt;").replace("\"", "&quot;"));
		// Space at the end to correctly separate attributes
		this.write("\" ");
	}
}
