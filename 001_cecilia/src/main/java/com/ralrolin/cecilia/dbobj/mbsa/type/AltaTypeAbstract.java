/*
 * Base class for types whose label and abstract are simply their definition string, with a shared
 * way of writing a flow declaration line.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;

import java.io.IOException;

public abstract class AltaTypeAbstract implements AltaType {

	protected AltaTypeAbstract() {
	}

	@Override
	public String toLabel() {
		return this.getValue();
	}

	@Override
	public void writeAltaRicaFlow(Appendable os, String label, AltaFlow.Orientation o, boolean expandIPort)
			throws IOException {
		// Writes the label, type and optional orientation; for label x with the bool type and no
		// orientation the output is "  x : bool;\n".
		os.append("  ").append(label).append(" : ")
		.append(this.getValue());
		if (o != null)
			os.append(" : ").append(o.toAltarica());
		os.append(";\n");
	}
	
	@Override
	public String getAbstract() {
		return this.getValue();
	}
}
