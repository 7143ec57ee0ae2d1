package com.ralrolin.cecilia.lib.util.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtilities {


	/** Return the string with protected CR in Eurexis format "\n"  will be replace by two characters "\", "n"
	 * @param str string to protect
	 * @return string with protected CR */
	public static String escapeCR(String str) {

		// A null input gives an empty string rather than an exception.
		if (str == null) return "";

		char[] charArray = str.toCharArray();
		StringBuilder buf = new StringBuilder(str.length() + 64);

		for (int i = 0; i < charArray.length; i++) {
			// The backslash is doubled so that an escaped "\n" is not confused with a literal
			// backslash followed by 'n'.
			if (charArray[i] == '\n')
				buf.append('\\').append('n');
			else if (charArray[i] == '\\')
				buf.append('\\').append('\\');
			else
				buf.append(charArray[i]);
		}
		return buf.toString();
	}


	/** Convert string to simple HTML string.
	 * Character CR will be replace by a <br> tag
	 * @param str String to convert
	 * @return converted String */
	public static String convertToHTML(String str) {
		if (str == null) return "";

		char[] charArray = str.toCharArray();
		StringBuilder buf = new StringBuilder(str.length() + 64);
		// The text is wrapped in html tags, but '<' and '&' are not escaped.
		buf.append("<html>");
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] == '\n')
				buf.append("<br>");
			else
				buf.append(charArray[i]);
		}
		buf.append("</html>");
		return buf.toString();
	}

	/** Concatenate an array of string to be optimal */
	public static String STR(String... strs) {
		if (strs.length == 0) return "";
		if (strs.length == 1) return strs[0];

		int length = 10;
		// The extra 10 is only slack; a null element throws NullPointerException here.
		for (int i=strs.length-1; i>=0; i--) length+=strs[i].length();

		StringBuilder sb = new StringBuilder(length);
		for (int i=0; i<strs.length; i++) sb.append(strs[i]);

		return sb.toString();
	}

	/** Convert String to a byte array. Each couple of character in the string is converted into a bin value.
	 * Only hexadecimal strings are supported
	 * @param hexa: length of the string must be a multiple of 2 (number of byte needed to convert the string)
	 * @return The resulting byte array - null if the string length cannot be represented in byte array (odd string) */
	public static byte[] convertHexaStringToByte(String hexa){

		if ( hexa.length() %2 != 0) return null;

		byte[] result = new byte[hexa.length()/2];
		for ( int i= 0; i< hexa.length()/2; i++)
			result[i] = (byte)Integer.parseInt(hexa.substring(i*2,i*2+2), 16);

		return result;
	}

	/** Convert a byte array into a hexadecimal string, two characters per byte */
	public static String convertByteToHexaString(byte[] code) {
		StringBuilder sb = new StringBuilder(code.length*2);
		for (int i=0; i<code.length; i++) {
			// Negative bytes expand to eight hex digits, for example -1 gives "ffffffff", and only
			// the last two are kept.
			String hexa = Integer.toHexString(code[i]);
			if (hexa.length()>2) hexa = hexa.substring(hexa.length()-2);
			else if (hexa.length()==1) sb.append("0");
			sb.append(hexa);
		}
		return sb.toString();
	}

	/** class to split the search string information */
	public static class SearchString {
		private String _value;
		private boolean _before;
		private boolean _after;

		public SearchString(String value, boolean before, boolean after) {
			_value = new String(value);
			_before = before;
			_after = after;
		}
		public String getValue() { return _value; }
		public boolean isStringBefore() { return _before; }
		public boolean isStringAfter() { return _after; }
	}

	/** Build the SearchString table.
   	 * One integer for the number of search sub-information
   	 * and the search string information with has one character to know if
   	 * - the first character must be at the beginning of the event
   	 * - the last character must be the ending of the event
   	 * - the search string itself
   	 * This will define if we have to search at beginning, at end, or isolated the search string information.
   	 * @param searchString search string to analyze
   	 * @return the vector that will contain all strings searched*/
	public static Vector<SearchString> buildTabSearchString(String searchString) {
		Vector<SearchString> listSearchString = new Vector<>();
		char[] searchBuffer = searchString.toCharArray();

		boolean before = false;// by default, we have to search on the the entire event name
		boolean after = false;

		String searchSubString = new String("");
		for (int i = 0; i < searchBuffer.length; i++) {
			// The flags are: before means a '*' came earlier, after means a '*' follows. A segment
			// that does not start with '*' is anchored at the beginning of the name.
			if (searchBuffer[i] == '*') {
				if (before == false) {
					if (!searchSubString.equals("")) { // Securisation
						after = true;
						listSearchString.add(
								new SearchString(searchSubString, before, after));
						searchSubString = new String("");
						after = false;
					}
					before = true;
				} else { // if Before is true, it is defined as a "*xxx" so this "*" means the search string ends
					         // and we have to ignore all this event. Securisation*
					if (!searchSubString.equals("")) {
						after = true;
						listSearchString.add(
								new SearchString(searchSubString, before, after));
						searchSubString = new String("");
						after = false;
					}
				}
			} else { // it is not a '*'. Add character to string search.
				// Consecutive '*' characters create no empty segments, so "a**b" behaves like
				// "a*b".
				searchSubString = new String(searchSubString + searchBuffer[i]);// Securisation
			}
		}
		if (! searchSubString.equals("")) { // we finish at the ending of the string to search and not with a '*'
			listSearchString.add(
					new SearchString(searchSubString, before, after));
			searchSubString = new String("");
		} else if (listSearchString.size() == 0) {// it is only a '*'. All is authorized.
			listSearchString.add(
					new SearchString("", true, false));
		}
		return listSearchString;
	}

	/** Compare the tabBuffer to determine if the complex filter is validate.
    *	The general principle is as follow :
    *
    * If the search string is composed with one substring :
    *      - if this substring is not the bare char '*', and if the substring found in the event name is
    *            - still exist at the leading of the event name (function beginsWith) but not finishing the name (search only a prefix)
    *       	- or its equal to the whole event name
    *      it is not consider as a search event (filtered OR).
    *
    * If the search string is composed with multiple substring as follow (the string is a . to avoid interpreting . as a
    * regular expression when it is a single substring to search) :
    * .a.b.
    * .*a.b.
    * a.*b.
    * .a.b.*
    * a.b.
    * .a.b.*
    *
    * In these cases, we have to search the first a substring a the leading of the event name (no search prefix for the a)
    * A limitation exist : if we have XaaZ at the leading, we cannot process this case as the filter .a.b. is acceptable with
    * this name.
    * For the b, the more at the right and before the last a, is acceptable.
    * After the b, the first substring must be at the ending of the name name or at the next * if *a* is not the last substring.
    * This algorithm will handled all of them. Note : this algorithm also accept null size of the character at the ending of
    * the a and the b, so ".*a***b*."=="*ab*"=="*a*b*".
   	 * @param eventName
   	 * @param tabSearchString list of all search substring
   	 * @return true if the event name is accepted with the filter. False else*/
	static public boolean isASearchEvent(String eventName, List<SearchString> tabSearchString) {
		// The working name is shortened after each segment matches, so later segments search only
		// the remaining text.
		String localEventName = new String(eventName);

		boolean before = false;
		for (SearchString searchString : tabSearchString) {
			// A segment that is empty and preceded by '*' matches any remaining text.
			if ((searchString.getValue().equals(""))&&(searchString.isStringBefore())) { return true; }
			int position;

			if (searchString.isStringAfter()) { // the searched substring must be at the beginning of the event name
				// A segment followed by '*' takes its first occurrence, keeping as much text as
				// possible for later segments.
				position = localEventName.indexOf(searchString.getValue());
				if (position == -1) return false;
				// The punctual case is that we cannot do a search at the leading only event if we are the first substring to search and we must be at the end of localEventName
				if ((searchString.isStringBefore() == false)
						&& ((before == true) || (position != 0))) return false;
			}
			else { // no search at the ending event name
				// The final segment with no trailing '*' takes its last occurrence and must end
				// the name.
				position = localEventName.lastIndexOf(searchString.getValue());
				if (position == -1) {
					return false;
				}
				if ((searchString.isStringBefore() == false)
						&& ((before == true) || (position != 0))) return false;
				// So we are the last searched sub-object and none "*" has been put at the end of the searched string
				// We have to ensure that our string is finishing the localEventName
				if (position+searchString.getValue().length() < localEventName.length()) return false;
			}

			localEventName = localEventName.substring(position+searchString.getValue().length());
			before = true;
		}
		return true;
	}

	/**	split input string into several maximum width bound iot string
	 * @param msg string to be split
	 * @param maxCar maximum width
	 * @return the list of strings composing msg */
	public static List<String> splitWordsLimitedWidth(String msg, int maxCar) {
		ArrayList<String> result = new ArrayList<>();

		int len = 0;
		StringBuilder buffer = new StringBuilder();

		// With returnDelims true, each single space or newline comes back as its own token.
		StringTokenizer st = new StringTokenizer(msg, " \n", true);
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();

			// A newline always closes the current line, even an empty one.
			if (tok.contains("\n")) {
				result.add(buffer.toString());
				// Reset
				buffer = new StringBuilder();
				len = 0;
				continue;
			}

			int tokLen = tok.length();
			if (len == 0) { // first
				// A word longer than maxCar gets its own line and is never cut.
				if (tokLen > maxCar) result.add(tok);
				else {
					buffer.append(tok);
					len += tokLen;
				}
			} else if (tokLen + len <= maxCar) { // other in same line
				buffer.append(tok);
				len += tokLen;
			} else { // other in next line
				// push current and ignore separator but one word
				result.add(buffer.toString());
				// Reset
				buffer = new StringBuilder();
				len = 0;
				// A space that would overflow the line is dropped rather than carried over to the
				// next line.
				if (tok.contains(" ")) continue;
				if (tokLen > maxCar) result.add(tok);
				else {
					buffer.append(tok);
					len += tokLen;
				}
			}
		}

		// A trailing empty line is not added, except when a newline produced it.
		if (len > 0) result.add(buffer.toString()); // force push last

		return result;
	}

	//** Conversion table */
	static private Map<String,String> __XMLCodeToChar = new HashMap<>();
	// Definitions of all conversion.
	static {
		__XMLCodeToChar.put("quot", "\"");
		__XMLCodeToChar.put("amp", "&");
		__XMLCodeToChar.put("apos", "'");
		__XMLCodeToChar.put("lt", "<");
		__XMLCodeToChar.put("gt", ">");
	}
	//** Pattern to check for all XML entities */
	static private Pattern __XMLCode = Pattern.compile("&(quot|amp|apos|lt|gt);");
	/** Convert a XML string with XML code into a string with UTF8 characters
	 * @param txt text to convert
	 * @return the converted text */
	static public String convertFromXML(String txt) {
		StringBuilder buffer = new StringBuilder(txt.length());

		Matcher matcher = __XMLCode.matcher(txt);
		int pos = 0;
		// Only the five named entities are decoded; numeric references stay as they are.
		while (matcher.find(pos)) {
			int start = matcher.start();
			if (start>pos) buffer.append(txt.substring(pos, start));

			// The group can only be one of the map keys, so get never returns null.
			buffer.append(__XMLCodeToChar.get(matcher.group(1)));

			pos = matcher.end();
		}
		if (pos<txt.length()) buffer.append(txt.substring(pos));

		return buffer.toString();
	}
	/** Convert a string into XML format  with XML code
	 * @param txt text to convert
	 * @return the converted text */
	static public String convertToXML(String txt) {
		int len = txt.length();
		StringBuilder buffer = new StringBuilder(len+32);

		for (int i=0; i<len; i++) {
			switch(txt.charAt(i)) {
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '&': buffer.append("&amp;"); break;
			case '"': buffer.append("&quot;"); break;
			case '\'': buffer.append("&apos;"); break;
			default: buffer.append(txt.charAt(i)); break;
			}
		}
		return buffer.toString();
	}
}
