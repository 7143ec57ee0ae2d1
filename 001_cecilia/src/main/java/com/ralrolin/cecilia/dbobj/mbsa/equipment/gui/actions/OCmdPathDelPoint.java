/*
 * Deletes the point at a given index from an AlgaPoints path as an undoable command. Redo keeps
 * the Pt returned by removePoint so that undo can reinsert that same object at the same index.
 * Undo therefore needs redo to have run first. Both then recompute control points and refresh.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

public class OCmdPathDelPoint extends OCCmd{

	AlgaPoints	_graphic;
	int			_index;
	Pt			_delPt;

	public OCmdPathDelPoint(AltaContentEditPanel c, AlgaPoints graphic, int index) {
		super(c.getAppl(), c);
		_graphic = graphic;
		_index = index;
	}

	@Override
	protected void firstDo() {
		redo();
		getPanel().addHisto(this);
	}

	@Override
	public void redo() {
		_delPt = _graphic.removePoint(_index);
		_graphic.computeControlPoints();
		refreshAll();
	}

	@Override
	public void undo() {
		_graphic.insertPoint(_delPt, _index);
		_graphic.computeControlPoints();
		refreshAll();
	}
}
