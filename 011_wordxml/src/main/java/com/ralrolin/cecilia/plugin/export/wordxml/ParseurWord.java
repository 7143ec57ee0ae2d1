package com.ralrolin.cecilia.plugin.export.wordxml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Writer of an MS Word 2003 XML (WordML) document. A subclass reads its input format in
 * {@link #parseXml(Document)} and calls the write methods, which put paragraphs, bullets,
 * tables and pictures into {@link #_outputFile}. Styles used: Titre, Titre1..Titre5,
 * Sous-titre, Normal, Corpsdetexte, Puce1.
 */
public abstract class ParseurWord
{
	/** Optional file of the data directory copied as the document start, up to &lt;w:body&gt;. */
	public static final String HEADER_FILE = "header.xml";

	/** Output document. */
	protected Writer _outputFile = null;

	/** Page format: A4, A3, B4, B5 or LETTER. */
	public String _pageFormat = "A4";

	/** Page orientation: 1 portrait, 0 landscape (as java.awt.print.PageFormat). */
	public int _pageOrientation = 1;

	/** Directory of the pictures that the input names. */
	protected File _filePathImage = null;

	/** Index of the next picture, unique within the document. */
	protected int _indPict = 1;

	/**
	 * Reads the input document and writes the Word document.
	 * @param dataDir directory of the conversion data (optional header)
	 * @param inputFile input XML file
	 * @param outputFile Word XML file written
	 * @param imageDir directory of the pictures
	 */
	public void buildXml(File dataDir, File inputFile, File outputFile, File imageDir)
	{
		// Reset on every call, so picture indexes start again at 1 in each document.
		_filePathImage = imageDir;
		_indPict = 1;
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Element names stay as written, prefixes included.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// The DocBook DTD named in the DOCTYPE is neither fetched nor read.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// External entities are not expanded either; a factory that rejects one of these
			// features throws, the catch below logs it and no output is written.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputFile);
		} catch (Exception e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - buildXml: parse " + inputFile, e);
			// Returns before the writer is opened, so an existing output file is left unchanged
			// when the input cannot be parsed.
			return;
		}

		try {
			_outputFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8));
			writeHeader(dataDir);
			parseXml(document);
			// Order matters: writeHeader ends inside the opened body, parseXml writes the body
			// content, writeFooter closes the body and the document.
			writeFooter();
		} catch (IOException e) {
			// An IOException part way through leaves a partial file; the writer is still closed
			// below.
			ResWordXml.LOG.log(Level.WARNING, "WordWML - buildXml: write " + outputFile, e);
		} finally {
			if (_outputFile != null) {
				try {
					_outputFile.close();
				} catch (IOException e) {
					ResWordXml.LOG.log(Level.INFO, "WordWML - IOException during close file", e);
				}
				// Cleared after each document; the write methods need a new buildXml call to have
				// an output.
				_outputFile = null;
			}
		}
	}

	/**
	 * Converts the parsed input document.
	 * @param document the DOM of the input
	 */
	public abstract void parseXml(Document document) throws IOException;

	/** Writes the document start, from the data directory when it holds a header file. */
	protected void writeHeader(File dataDir) throws IOException
	{
		// A null data directory, or one without header.xml, gives the built-in start.
		File header = (dataDir == null) ? null : new File(dataDir, HEADER_FILE);
		if (header != null && header.isFile()) {
			// Copied as is; it must end with an opened <w:body>, since writeFooter only closes the
			// body and the document.
			_outputFile.write(new String(Files.readAllBytes(header.toPath()), StandardCharsets.UTF_8));
			return;
		}
		_outputFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		_outputFile.write("<?mso-application progid=\"Word.Document\"?>\n");
		_outputFile.write("<w:wordDocument xmlns:w=\"http://schemas.microsoft.com/office/word/2003/wordml\""
				+ " xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
				+ " xml:space=\"preserve\">\n");
		_outputFile.write("<w:styles>\n");
		// Sizes are in half-points: 20 is 10 pt, 36 is 18 pt.
		writeStyle("Normal", "Normal", null, 20, false, true);
		writeStyle("Titre", "Title", null, 36, true, false);
		writeStyle("Sous-titre", "Subtitle", null, 28, false, false);
		for (int i = 1; i <= 5; i++)
			writeStyle("Titre" + i, "heading " + i, "<w:outlineLvl w:val=\"" + (i - 1) + "\"/>", 34 - 3 * i, true, false);
		writeStyle("Corpsdetexte", "Body Text", null, 20, false, false);
		writeStyle("Puce1", "List Bullet", "<w:listPr><w:ilvl w:val=\"0\"/></w:listPr><w:ind w:left=\"360\" w:hanging=\"360\"/>", 20, false, false);
		_outputFile.write("</w:styles>\n");
		_outputFile.write("<w:body>\n");
	}

	private void writeStyle(String id, String name, String pPr, int size, boolean bold, boolean isDefault) throws IOException
	{
		// Only Normal is the default; every other style is based on it.
		_outputFile.write("<w:style w:type=\"paragraph\" w:styleId=\"" + id + "\"" + (isDefault ? " w:default=\"on\"" : "") + ">");
		_outputFile.write("<w:name w:val=\"" + name + "\"/>");
		if (!isDefault)
			_outputFile.write("<w:basedOn w:val=\"Normal\"/>");
		if (pPr != null)
			_outputFile.write("<w:pPr>" + pPr + "</w:pPr>");
		_outputFile.write("<w:rPr>" + (bold ? "<w:b/>" : "") + "<w:sz w:val=\"" + size + "\"/></w:rPr>");
		_outputFile.write("</w:style>\n");
	}

	/** Writes the page setup of the document and closes it. */
	protected void writeFooter() throws IOException
	{
		// page sizes in twentieths of a point, portrait
		int w = 11906, h = 16838;
		// Any other format, null included, keeps the A4 size.
		if ("A3".equals(_pageFormat)) { w = 16838; h = 23811; }
		else if ("B4".equals(_pageFormat)) { w = 14570; h = 20636; }
		else if ("B5".equals(_pageFormat)) { w = 10318; h = 14570; }
		else if ("LETTER".equals(_pageFormat)) { w = 12240; h = 15840; }
		_outputFile.write("<w:sectPr>");
		// Landscape swaps the sides: A4 becomes 16838 wide and 11906 high. Any orientation other
		// than 0 is portrait.
		if (_pageOrientation == 0)
			_outputFile.write("<w:pgSz w:w=\"" + h + "\" w:h=\"" + w + "\" w:orient=\"landscape\"/>");
		else
			_outputFile.write("<w:pgSz w:w=\"" + w + "\" w:h=\"" + h + "\"/>");
		// Margins of 1417 twentieths of a point, 70.85 pt, on every side.
		_outputFile.write("<w:pgMar w:top=\"1417\" w:right=\"1417\" w:bottom=\"1417\" w:left=\"1417\" w:header=\"708\" w:footer=\"708\" w:gutter=\"0\"/>");
		_outputFile.write("</w:sectPr>\n");
		_outputFile.write("</w:body>\n</w:wordDocument>\n");
	}

	/** Escapes the XML special characters of a text. */
	protected static String escape(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Apostrophes stay as they are; every attribute written in this class is in double
			// quotes.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Writes a text run; line breaks of the text become Word line breaks. */
	protected void writeRun(String rPr, String text) throws IOException
	{
		_outputFile.write("<w:r>");
		// An empty property string, as runProperties gives for an unknown role, writes no <w:rPr>.
		if (rPr != null && !rPr.isEmpty())
			_outputFile.write("<w:rPr>" + rPr + "</w:rPr>");
		// The -1 limit keeps trailing empty lines: "a\n" gives "a", a <w:br/> and an empty <w:t>.
		// Null text gives one empty <w:t>.
		String[] lines = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				_outputFile.write("<w:br/>");
			_outputFile.write("<w:t>" + escape(lines[i]) + "</w:t>");
		}
		_outputFile.write("</w:r>");
	}

	/** Run properties of an emphasis role: bold, italic or underline. */
	protected static String runProperties(String att)
	{
		if (att == null || att.isEmpty())
			return "";
		if (att.equals("bold") || att.equals("strong"))
			return "<w:b/>";
		if (att.equals("italic"))
			return "<w:i/>";
		if (att.equals("underline"))
			return "<w:u w:val=\"single\"/>";
		return "";
	}

	/**
	 * Writes a paragraph of the given style.
	 * @param style the paragraph style (e.g. Titre1)
	 * @param text the text
	 */
	public void writeWithStyle(String style, String text) throws IOException
	{
		_outputFile.write("<w:p><w:pPr><w:pStyle w:val=\"" + escape(style) + "\"/></w:pPr>");
		// The text is trimmed here, unlike the body text and the text after a bullet label.
		writeRun(null, text == null ? "" : text.trim());
		_outputFile.write("</w:p>\n");
	}

	/** Writes a paragraph of the Normal style. */
	public void writeTexteNormal(String text) throws IOException
	{
		writeWithStyle("Normal", text);
	}

	/**
	 * Writes a body text paragraph.
	 * @param text the text
	 * @param att the emphasis role (bold, italic, underline) or ""
	 */
	public void writeTexteCorps(String text, String att) throws IOException
	{
		_outputFile.write("<w:p><w:pPr><w:pStyle w:val=\"Corpsdetexte\"/></w:pPr>");
		writeRun(runProperties(att), text);
		_outputFile.write("</w:p>\n");
	}

	/**
	 * Writes a bullet: a label in bold followed by its text.
	 * @param label the label (written as is when the text is empty)
	 * @param text the text after the label, or ""
	 */
	public void writePuce1(String label, String text) throws IOException
	{
		_outputFile.write("<w:p><w:pPr><w:pStyle w:val=\"Puce1\"/></w:pPr>");
		// The label must not be null; only the label is trimmed, the text after it is written as
		// given.
		if (text == null || text.isEmpty()) {
			writeRun(null, label.trim());
		} else {
			// e.g. label "Cause" and text "pump" give a bold "Cause :" run followed by a "pump"
			// run.
			writeRun("<w:b/>", label.trim() + " :");
			writeRun(null, text);
		}
		_outputFile.write("</w:p>\n");
	}

	/** Opens a table with single borders. */
	public void writeArrayBegin() throws IOException
	{
		_outputFile.write("<w:tbl><w:tblPr><w:tblW w:w=\"0\" w:type=\"auto\"/>");
		_outputFile.write("<w:tblCellMar><w:left w:w=\"70\" w:type=\"dxa\"/><w:right w:w=\"70\" w:type=\"dxa\"/></w:tblCellMar>");
		_outputFile.write("</w:tblPr>\n");
	}

	/** Closes a table; an empty paragraph follows it, as Word requires. */
	public void writeArrayEnd() throws IOException
	{
		_outputFile.write("</w:tbl>\n<w:p/>\n");
	}

	/**
	 * Writes a table cell.
	 * @param alg alignment (left, center, right)
	 * @param color shading colour (hexadecimal RGB) or ""
	 * @param text the text of the cell
	 * @param bold bold text
	 * @param italic italic text
	 * @param underline underlined text
	 * @param strike struck text
	 * @param border borders of the cell, or null for single borders
	 */
	public void drawCell(String alg, String color, String text, boolean bold, boolean italic,
			boolean underline, boolean strike, Border border) throws IOException
	{
		_outputFile.write("<w:tc><w:tcPr>");
		// Border values are written into w:val as given; null gives single borders on all four
		// sides.
		if (border != null) {
			_outputFile.write("<w:tcBorders>");
			_outputFile.write("<w:top w:val=\"" + border._top + "\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
			_outputFile.write("<w:left w:val=\"" + border._left + "\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
			_outputFile.write("<w:bottom w:val=\"" + border._bottom + "\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
			_outputFile.write("<w:right w:val=\"" + border._right + "\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
			_outputFile.write("</w:tcBorders>");
		} else {
			_outputFile.write("<w:tcBorders><w:top w:val=\"single\" w:sz=\"4\"/><w:left w:val=\"single\" w:sz=\"4\"/>"
					+ "<w:bottom w:val=\"single\" w:sz=\"4\"/><w:right w:val=\"single\" w:sz=\"4\"/></w:tcBorders>");
		}
		// A null or empty colour leaves the cell unshaded.
		if (color != null && !color.isEmpty())
			_outputFile.write("<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"" + escape(color) + "\"/>");
		_outputFile.write("</w:tcPr><w:p><w:pPr>");
		if (alg != null && !alg.isEmpty())
			_outputFile.write("<w:jc w:val=\"" + escape(alg) + "\"/>");
		_outputFile.write("</w:pPr>");
		// The flags combine, e.g. bold and italic give <w:b/><w:i/>.
		StringBuilder rPr = new StringBuilder();
		if (bold) rPr.append("<w:b/>");
		if (italic) rPr.append("<w:i/>");
		if (underline) rPr.append("<w:u w:val=\"single\"/>");
		if (strike) rPr.append("<w:strike/>");
		writeRun(rPr.toString(), text);
		_outputFile.write("</w:p></w:tc>");
	}

	/**
	 * Writes a picture embedded in the document.
	 * @param dir directory of the picture file
	 * @param img picture (file name, size in points, alignment)
	 * @param index index of the picture in the document
	 * @param inCell true when the picture is inside a table cell
	 */
	public void drawPicture(String dir, DrawImgXml img, int index, boolean inCell) throws IOException
	{
		File file = new File(dir, img.getUrl());
		byte[] data;
		try (InputStream in = new FileInputStream(file)) {
			data = in.readAllBytes();
		} catch (IOException e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - drawPicture: " + file, e);
			// A picture that cannot be read is logged and skipped; nothing is written for it.
			return;
		}
		String name = img.getUrl();
		int dot = name.lastIndexOf('.');
		// The extension comes from the file name, or from the picture format when the name has
		// none: "pump.PNG" gives "png".
		String ext = (dot == -1) ? img._format.toLowerCase() : name.substring(dot + 1).toLowerCase();
		String ref = "wordml://" + String.format("%08d", index) + "." + ext;

		_outputFile.write("<w:p>");
		String alg = img.getAlg();
		if (alg != null && !alg.isEmpty())
			_outputFile.write("<w:pPr><w:jc w:val=\"" + escape(alg) + "\"/></w:pPr>");
		_outputFile.write("<w:r><w:pict>");
		_outputFile.write("<w:binData w:name=\"" + ref + "\">");
		// The MIME encoder breaks the Base64 text into lines of 76 characters.
		_outputFile.write(Base64.getMimeEncoder().encodeToString(data));
		_outputFile.write("</w:binData>");
		// Width and height are in points.
		_outputFile.write("<v:shape id=\"_x0000_i" + index + "\" type=\"#_x0000_t75\" style=\"width:" + img.getWidth()
				+ "pt;height:" + img.getHeight() + "pt\">");
		_outputFile.write("<v:imagedata src=\"" + ref + "\" o:title=\"" + escape(name) + "\"/>");
		_outputFile.write("</v:shape></w:pict></w:r></w:p>\n");
	}
}
