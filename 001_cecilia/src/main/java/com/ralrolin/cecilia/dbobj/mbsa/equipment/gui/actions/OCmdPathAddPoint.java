/*
 * Inserts a point into an AlgaPoints path at a fixed index as an undoable command. Redo inserts a
 * new Pt built from the stored coordinates. Undo removes whatever point sits at that index, so
 * commands must be undone in reverse order. Both then recompute control points and refresh.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

public class OCmdPathAddPoint extends OCCmd{

	AlgaPoints	_graphic;
	int			_index;
	int			_x;
	int			_y;

	public OCmdPathAddPoint(AltaContentEditPanel c, AlgaPoints graphic, int x, int y, int index) {
		super(c.getAppl(), c);
		_graphic = graphic;
		_x = x;
		_y = y;
		_index = index;
	}

	@Override
	protected void firstDo() {
		redo();
		getPanel().addHisto(this);
	}

	@Override
	public void redo() {
		_graphic.insertPoint(new Pt(_x, _y), _index);
		_graphic.computeControlPoints();
		refreshAll();
	}

	@Override
	public void undo() {
		_graphic.removePoint(_index);
		_graphic.computeControlPoints();
		refreshAll();
	}
}
