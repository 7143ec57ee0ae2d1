/*
 * Wraps another Writer and forwards every Writer method to it unchanged, keeping no state but the
 * delegate. It adds toXML, a static escaper, and appendEscape and writeEscape, which escape a
 * string through toXML and then write the result to the delegate.
 */
package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Writer;

public class XMLWriter  extends Writer {

	/**
	 * Receives every forwarded call and all output; set once in the constructor.
	 */
	Writer _delegate;
	public XMLWriter(Writer delegate) {
		_delegate = delegate;
	}

	/**
	 * Replaces the five XML special characters with entity references and copies every other char
	 * as is. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null st throws
	 * NullPointerException.
	 */
	public static String toXML(String st) {
	
		  StringBuilder xmlString = new StringBuilder("");
		  char curCar = ' ';
		  int nSize = st.length();
		  for(int i = 0; i < nSize; ++i) {
		      curCar = st.charAt(i);
			  switch(curCar) {
			  case '<':
				  xmlString.append("&lt;");
			    break;
			  case '>':
				  xmlString.append("&gt;");
			    break;
			  case '&':
				  xmlString.append("&amp;");
			    break;
			  case '"':
				  xmlString.append("&quot;");
			    break;
			  case '\'':
				  xmlString.append("&apos;");
			    break;
			  default:
			    xmlString.append(curCar);
			  }
		  }
		  return xmlString.toString();
	}
	
	/**
	 * Returns this wrapper, not the delegate, so a chain such as appendEscape(a).appendEscape(b)
	 * keeps escaping; a null str throws NullPointerException from toXML.
	 */
	public XMLWriter appendEscape(String str) throws IOException {
		_delegate.write(toXML(str));
		return this;
	}
	
	public void writeEscape(String str) throws IOException {
		_delegate.write(toXML(str));
	}
	
	/**
	 * Returns whatever the delegate returns, so a chain begun with append continues on the
	 * delegate and no longer passes through this wrapper.
	 */
	@Override
	public Writer append(char c) throws IOException {
		return _delegate.append(c);
	}

	@Override
	public Writer append(CharSequence csq, int start, int end)
			throws IOException {
		return _delegate.append(csq, start, end);
	}

	@Override
	public Writer append(CharSequence csq) throws IOException {
		return _delegate.append(csq);
	}

	@Override
	public void close() throws IOException {
		_delegate.close();
	}

	@Override
	public void flush() throws IOException {
		_delegate.flush();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		_delegate.write(cbuf, off, len);
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		_delegate.write(cbuf);
	}

	@Override
	public void write(int c) throws IOException {
		_delegate.write(c);
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		_delegate.write(str, off, len);
	}

	@Override
	public void write(String str) throws IOException {
		_delegate.write(str);
	}

}
