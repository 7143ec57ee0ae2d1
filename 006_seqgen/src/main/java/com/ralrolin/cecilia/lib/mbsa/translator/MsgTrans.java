package com.ralrolin.cecilia.lib.mbsa.translator;

import java.util.logging.Logger;

/**
 * Logger of the translator library (lexer, readers, writers of models).
 */
public class MsgTrans {

	/** Logger of the package <code>com.ralrolin.cecilia.lib.mbsa.translator</code> */
	public static final Logger LOG = Logger.getLogger(MsgTrans.class.getPackage().getName());

	/**
	 * Holds only LOG, so no instance is made.
	 */
	private MsgTrans() {
	}
}
