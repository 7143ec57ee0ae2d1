/*
 * Extends ActionControl with channels for user messages and the engine's output and error text.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;

public interface EngineControl extends ActionControl {

	void appendUserMsg(String			msg);
	void appendOut(   String			str);
	void appendErr(   String			str);

}
