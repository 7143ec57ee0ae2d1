package com.ralrolin.cecilia.lib.util.format;

/**
 * Class that can be converted into string, and then multiple format (HTML, ...)
 */
public interface Convertable {

	/**
	 * Convert the object into a string that can be used into a MEssage
	 */
	public default String convertToString() {
		return toString(); 
	}

	/**
	 * Convert the object into HTML string
	 */
	public default String convertToHTML() {
		String html = convertToString();
		// Only the five characters handled by HtmlConverter change, using its default tab
		// replacement.
		return new HtmlConverter().toHTML(html);
	}
}
