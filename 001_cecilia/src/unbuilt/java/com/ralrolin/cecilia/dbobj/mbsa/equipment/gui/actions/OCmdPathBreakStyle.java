/*
 * Gives one style to every selected point of the selected, unlocked paths on visible sheets, as an
 * undoable command. prepareDo collects each point whose style differs from the target into
 * _points. It also stores that point's current style at the same position in _styles. Undo
 * restores each point's own style by matching index, and redo sets the target style on all
 * collected points.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OCmdPathBreakStyle extends OCCmd{

	Pt.Style _style;
	List<AlgaPoints> _graphs;
	List<Pt> _points;
	List<Pt.Style> _styles;

	public OCmdPathBreakStyle(AltaContentEditPanel c, Pt.Style style) {
		super(c.getAppl(), c);
		_style = style;
		_graphs = new ArrayList<AlgaPoints>(8);
		_points = new ArrayList<Pt>(16);
		_styles = new ArrayList<Pt.Style>(16);
	}

	@Override
	protected boolean prepareDo() {
		List<AlgaSheet> sheets = getContent().getSheets();
		for(int i = sheets.size()-1; i>=0; i--) {
			AlgaSheet sheet =sheets.get(i);
			if(sheet.isVisible())
				for(AlgaGraph graph : sheet.getGraphs())
					if(graph.isSelected() && !graph.isLocked() && graph instanceof AlgaPoints) {
						final AlgaPoints path = (AlgaPoints)graph;
						boolean addPoint = false;
						Iterator<Pt> iterPt = path.iteratePoint();
						while(iterPt.hasNext()){
							Pt pt =iterPt.next();
							if(pt.isSelected() && !pt.getStyle().equals(_style)) {
								addPoint = true;
								_points.add(pt);
								_styles.add(pt.getStyle());
							}
						}
						// A path is recorded only if at least one of its points changes. firstDo
						// checks _graphs, but redo and undo work from _points alone.
						if(addPoint)
							_graphs.add(path);
					}
		}

		// Returns false when nothing would change, e.g. when every selected point already has
		// _style.
		return _points.size()>0;
	}

	@Override
	protected void firstDo() {
		if(_graphs.size()>0) {
			redo();
			getPanel().addHisto(this);
		}
	}

	@Override
	public void undo() {
		for(int i = _points.size()-1; i>=0; i--)
			_points.get(i).setStyle(_styles.get(i));
		refreshAll();
	}

	@Override
	public void redo() {
		for(int i = _points.size()-1; i>=0; i--)
			_points.get(i).setStyle(_style);
		refreshAll();
	}
}
