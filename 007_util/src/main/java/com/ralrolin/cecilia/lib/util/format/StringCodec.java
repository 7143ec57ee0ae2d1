package com.ralrolin.cecilia.lib.util.format;

import java.util.logging.Logger;

/** Codeur/Decodeur de String */
public class StringCodec {
	
	private static final Logger __logger = Logger.getLogger(StringCodec.class.getPackage().getName());
	
	/** Encode the string.
	    The current version handle the "\" and character '"' by add a '\' in front of them,
	    (ie. "a\b\"c\\d\"" ==> "a\\b\\\"c\\\\d\\\"")
	 * @param data String to encode
	 * @return String encoded */
	public static String encodeTxt(String data) {
		// The output is at most twice the input length, so the buffer may still grow.
		StringBuffer out = new StringBuffer(data.length()*3/2);
		encodeTxt(data, out);
		return out.toString();
	}
	/** Encode the string into the given buffer.
	    The current version handle the "\" and character '"' by add a '\' in front of them,
	     (ie. "a\b\"c\\d\"" ==> "a\\b\\\"c\\\\d\\\"")
	 * @param data Data to encode
	 * @param out encoded data */
	public static void encodeTxt(String data, StringBuffer out) {
		int start = 0;
		for (;;) {
			// search the 2 posible character that we want encode
			boolean apos = false; // is the car scan is the '"' character ?
			// Each pass escapes whichever of '"' or '\' comes first, then resumes scanning just
			// after it.
			int pos = data.indexOf('"', start);
			int posBack = data.indexOf('\\', start);

			if (pos >= 0) { // a '"' exist
				if ((posBack >= 0) && (posBack < pos)) // a '\' (before the '"')
					pos = posBack;
				else // no '\' or the '\' is after the '"'. so the first character found is '"'
					apos = true;
			} else { // no '"'.
				pos = posBack;
			}

			if (pos < 0) { // none of two characters is found.
				out.append(data.substring(start));
				return;
			}

			// add the character before the 1st char and then encode the character found
			out.append(data.substring(start, pos));
			// Writes the escape backslash followed by the character that was found.
			out.append(apos?"\\\"" : "\\\\");
			// ready for the next one
			start = pos+1;
		}
	}

	/** decode a string encoded by encodeTxt
	 * @param data String to decode
	 * @return String decode */
	public static String decodeTxt(String data) {
		StringBuffer sb = new StringBuffer(data.length()*3/2);
		char car = 0;
		int start = 0;
		for (;;) {
			// search "\"
			int pos = data.indexOf('\\', start);
			if (pos<0) break;

			sb.append(data.substring(start, pos));
			// A lone trailing backslash is kept as it is, since start still points at it.
			if (pos+1>=data.length()) {
				// '\' is at the end of the string
				start = pos;
				__logger.warning("Character escape at the end of data : "+data);
				break;
			}
			switch (data.charAt(pos+1)) {
			case '\\' : car = '\\'; break;
			case '"' : car = '"'; break;
			default: {
				// Unknwon character. Keep "\" character
				__logger.warning("Character escape invalid '"+data.substring(pos+1, pos+2)+"' from data : "+data);
				// An unknown escape keeps both characters, so decodeTxt does not exactly reverse
				// every input.
				sb.append(data.substring(pos, pos+2));
				start = pos+2;
				continue;
			}
			}
			sb.append(car);
			start = pos+2;
		}
		sb.append(data.substring(start));
		return sb.toString();
	}
}
