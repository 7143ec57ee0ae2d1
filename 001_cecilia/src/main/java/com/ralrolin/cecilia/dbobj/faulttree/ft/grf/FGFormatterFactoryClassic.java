/*
 * Picks one of two formatter instances shared by every node: the event formatter for leaves, the
 * gate formatter otherwise.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater.FGFormatterClassicEvent;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater.FGFormatterClassicGate;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

/**
 * "classic" custom formatter for "FGVariable"
 */
class FGFormatterFactoryClassic extends FGFormatterFactory {

	FGFormatter _leafFormatter  = new FGFormatterClassicEvent();
	FGFormatter _otherFormatter = new FGFormatterClassicGate();
	
	@Override
	public FGFormatter getFormater(FGVariable fgVar) {
		FTVariableAbstract ftVar = fgVar.getVar();
		// A defined variable gets the gate formatter even when linked, since this test comes
		// first.
		if (ftVar.getDefinition() != null) return _otherFormatter;
		// a linked variable is drawn as a leaf only at the top
		if (ftVar.getLink() != null) { 
			if (fgVar.getParent() == null) return _leafFormatter;
			return _otherFormatter;
		}
		
		FTEvent ftEvent = fgVar.getVar().getEvent();
		// Otherwise only an event whose style is not UNLINK draws as a leaf; a variable without an
		// event gets the gate formatter.
		if ((ftEvent != null) && (ftEvent.getStyle() != FTEvent.Style.UNLINK)) return _leafFormatter;
		return _otherFormatter;
	}
}
