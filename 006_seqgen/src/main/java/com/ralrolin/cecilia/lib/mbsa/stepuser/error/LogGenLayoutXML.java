/*
 * Writes each displayed record as a record element holding a msg child, between a head and a tail
 * that open and close the loggen root element. The display switches come from the inherited
 * configure through isDisplayed. parseLogFile reverses the format. It maps type names back through
 * typeOf and rebuilds records as pre-formatted texts, so no message key is formatted again. A file
 * cut short is closed after its last full record and parsed a second time.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.error;

import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML layout of the {@link LogGenRecord}:
 * <pre>
 * &lt;loggen&gt;
 *   &lt;record type="error" key="KEY"&gt;&lt;msg&gt;text&lt;/msg&gt;&lt;/record&gt;
 * &lt;/loggen&gt;
 * </pre>
 * {@link #parseLogFile(File)} reads such a file back (the records of a remote generation).
 */
public class LogGenLayoutXML extends LogGenLayoutSimple {

	static final String DOC_ELEMENT = "loggen";

	/**
	 * Turns off external general and parameter entities, external DTD loading and XInclude for
	 * every parse of a log file.
	 */
	private static DocumentBuilderFactory newFactory() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		return dbf;
	}

	static String typeName(LogGenRecord.LogType type) {
		switch (type) {
		case RESULT: return "result";
		case WARN: return "warning";
		case ERR: return "error";
		case EXC: return "exception";
		default: return "info";
		}
	}

	/**
	 * Inverse of typeName. Any unknown or empty name, such as a missing type attribute, falls back
	 * to INFO.
	 */
	static LogGenRecord.LogType typeOf(String name) {
		if ("result".equals(name)) return LogGenRecord.LogType.RESULT;
		if ("warning".equals(name)) return LogGenRecord.LogType.WARN;
		if ("error".equals(name)) return LogGenRecord.LogType.ERR;
		if ("exception".equals(name)) return LogGenRecord.LogType.EXC;
		return LogGenRecord.LogType.INFO;
	}

	@Override
	public String format(Record rec) {
		if (!(rec instanceof LogGenRecord)) {
			throw new RuntimeException("Record unknow");
		}
		LogGenRecord record = (LogGenRecord) rec;
		if (!isDisplayed(record.getType())) return "";
		StringBuffer sb = new StringBuffer(128);
		sb.append("<record type=\"").append(typeName(record.getType())).append('"');
		// A null key writes no attribute. parseLogFile reads the empty attribute back as null.
		if (record.getKey() != null) {
			sb.append(" key=\"");
			escapeXML(sb, record.getKey());
			sb.append('"');
		}
		sb.append(">\n  <msg>");
		escapeXML(sb, record.getMessage());
		sb.append("</msg>\n</record>\n");
		return sb.toString();
	}

	@Override
	public String getHead(Destination destination) {
		StringBuffer sb = new StringBuffer(128);
		prepareHeadXML(sb, destination);
		sb.append('<').append(DOC_ELEMENT).append(">\n");
		return sb.toString();
	}

	@Override
	public String getTail(Destination destination) {
		return "</" + DOC_ELEMENT + ">\n";
	}

	/**
	 * Reads the records of a log file written with this layout. A file cut before its end (a
	 * process stopped while writing) gives the records read up to the cut.
	 * @param file log file
	 * @return records of the file
	 * @throws IOException the file can not be read
	 */
	public static List<LogGenRecord> parseLogFile(File file) throws IOException {
		List<LogGenRecord> result = new ArrayList<LogGenRecord>();
		// An empty file returns an empty list without parsing.
		if (file.length() == 0L) return result;
		Document doc;
		try {
			doc = newFactory().newDocumentBuilder().parse(file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			doc = null;
		}
		if (doc == null) {
			// unfinished document: close it and read again
			String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
			// Repair keeps the text up to the end of the last full record and appends the closing
			// root tag. For "...</record>\n<rec", the dangling "<rec" is dropped. With no complete
			// record, the result is an empty list.
			int end = text.lastIndexOf("</record>");
			if (end < 0) return result;
			text = text.substring(0, end + "</record>".length()) + "\n</" + DOC_ELEMENT + ">\n";
			try {
				doc = newFactory().newDocumentBuilder()
						.parse(new org.xml.sax.InputSource(new java.io.StringReader(text)));
			} catch (Exception e) {
				// A file that still fails after repair is reported as an IOException that keeps
				// the parser error as its cause.
				throw new IOException("Bad log file " + file + " : " + e.getMessage(), e);
			}
		}
		NodeList records = doc.getElementsByTagName("record");
		for (int i = 0; i < records.getLength(); i++) {
			Element elt = (Element) records.item(i);
			String key = elt.getAttribute("key");
			NodeList msgs = elt.getElementsByTagName("msg");
			// A record with no msg element gets an empty message.
			String msg = (msgs.getLength() > 0) ? msgs.item(0).getTextContent() : "";
			result.add(LogGenRecord.createText(typeOf(elt.getAttribute("type")),
					(key.length() == 0) ? null : key, msg));
		}
		return result;
	}
}
