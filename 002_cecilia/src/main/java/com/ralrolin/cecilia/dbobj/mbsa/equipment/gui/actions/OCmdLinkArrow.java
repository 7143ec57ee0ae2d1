package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Command that switches arrow drawing for the selected links. Each stored link is flipped, so one
 * method serves as do, undo and redo.
 */
public class OCmdLinkArrow extends OCCmd
  {
    boolean                _arrow;                                // true = drawn with arrows / else without
    List<AlgaLink>         _graphs;                               // graphs to modify

    /**
     *    Constructor
     *    
     */
    public OCmdLinkArrow(CeciliaAppl appl, AltaContentEditPanel c, boolean arrow)
      { super(appl, c);
        _arrow = arrow;
        _graphs = new ArrayList<AlgaLink>(32);
      } // end constructor
    /**
     *    allows to perform the first do - initialisation of command    
     *    adds command to history if do was appliable
     */
    @Override
    protected void firstDo()
      {
        List<AlgaSheet> sheets = getContent().getSheets();          // all sheets of content
        for (int i = sheets.size() - 1; i >= 0; i--)                // for all sheets (reverse order)
          { AlgaSheet sheet = sheets.get(i);                        // sel sheet
            if (sheet.isVisible())                                  // if visible
              {                                                     // for all graphs of sheet
                for (AlgaGraph graph : sheet.getGraphs())           // for all graphs
                  {
                     // Only links whose state differs from the target are kept; flipping them
                     // reaches _arrow, and flipping again restores them exactly.
                     if (  graph.isSelected()                     &&
                          !graph.isLocked()                       &&
                            graph instanceof AlgaLink link        &&
                            link.isDrawArrow() != _arrow)         // if arrow state differs
                                  _graphs.add(link);              // add graph
                  } // for all graphs of sheet
              } // if sheet visible
          } // for all sheets
        
        // Nothing is recorded when no link needs to change.
        if (_graphs.size() > 0)                                     // any graph selected ?
          {                                                         // done once to pass in opposite 
            // The first do is just one flip of the stored links.
            undo();                                                 // => same method undo / redo
            getPanel().addHisto(this);                              // add to histo
          } // if any graph selected
      } // end firstDo
    
    /**
     *    allows to perform the undo.
     */@Override
    public void undo()
      {
        for (int i = _graphs.size() - 1; i >= 0; i--)               // proceed all selected graphics 
          {
            AlgaLink graph = _graphs.get(i);
            // A toggle rather than a set, so calling it twice returns every link to its original
            // state.
            graph.setDrawArrow(!graph.isDrawArrow());               // inverse state
          } // for all seleted links
        refreshAll();                                               // repaint
      } // end undo
    /**
     *    allows to perform the do    
     */
    @Override
    public void redo()
      { undo(); } // end redo
  } // end class OCmdLinkArrow
