/*
 * Converts text to and from XML-escaped form. toXML swaps each special character for its entity,
 * and fromXML turns only those five entities back, copying anything else as written.
 */
package com.ralrolin.cecilia.lib.distrib.xmlutility;

/**
 * Escapes the five XML special characters of a text and reverses it. A null text stays null.
 */
public class XMLEscape {

	public static String toXML(String st) {
		if (st == null)
			return null;
		// The 16 extra characters leave room for a few escapes, each of which adds three to five
		// characters.
		StringBuffer sb = new StringBuffer(st.length() + 16);
		for (int i = 0; i < st.length(); i++) {
			char c = st.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String fromXML(String st) {
		if (st == null)
			return null;
		StringBuffer sb = new StringBuffer(st.length());
		int i = 0;
		while (i < st.length()) {
			char c = st.charAt(i);
			if (c == '&') {
				int end = st.indexOf(';', i);
				// With no ';' after the '&' or an unknown entity name, the '&' is copied as a
				// plain character and scanning goes on, so "a&b" and "&copy;" stay unchanged.
				if (end > i) {
					String ent = st.substring(i + 1, end);
					String rep = null;
					if (ent.equals("amp")) rep = "&";
					else if (ent.equals("lt")) rep = "<";
					else if (ent.equals("gt")) rep = ">";
					else if (ent.equals("quot")) rep = "\"";
					else if (ent.equals("apos")) rep = "'";
					if (rep != null) {
						sb.append(rep);
						// Scanning resumes after the ';', so "&amp;lt;" gives "&lt;" and not "<".
						i = end + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
