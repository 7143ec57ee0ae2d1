/*
 * Contract for a variable type: its definition string, default value, indexed enumeration of its
 * values where finite, membership test, equivalence, copying and writing a flow declaration.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;

import java.io.IOException;

public interface AltaType {
	
	String getValue();
	
	String toLabel();

	String getDefaultValue();

	int getValueCount();

	String getValueAt(int index);

	boolean valueExist(String value);

	int getValueIndex(Object value);

	boolean equivalents(AltaType other);

	AltaType getCopy();
	
	void writeAltaRicaFlow(Appendable os, String label, AltaFlow.Orientation o, boolean expandIPort) throws IOException ;

	String getAbstract();
}
