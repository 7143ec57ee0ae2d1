/*
 * Lists the kinds of parsed node that xmlTrace labels; ENDSTREAM ends its reading loop.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

public enum xmlTypeNode {

	START,
	STOP,
	TEXT,
	COMMENT,
	PROCESS,
	OTHER,
	ENDSTREAM;
}
