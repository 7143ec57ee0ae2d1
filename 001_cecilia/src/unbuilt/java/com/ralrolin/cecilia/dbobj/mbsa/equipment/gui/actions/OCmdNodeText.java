/*
 * Sets the name position of the selected, unlocked graphs with ports on visible sheets, as an
 * undoable command. firstDo collects those graphs with their current positions; redo gives all of
 * them the one new position, and undo restores each graph's own saved position. Control points are
 * recomputed after every change.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Changement de la position du nom
 */
public class OCmdNodeText extends OCCmd {
    // On memorise les elements
    NamePosition         _position;
    /**
     * _graphs and _oldPositions are parallel lists: the position at an index belongs to the graph
     * at the same index.
     */
    List<AlgaWithPorts>  _graphs;
    List<NamePosition>   _oldPositions;
    
    /**
     * Constructeur
     * @param appl     le contexte general
     * @param c        Le contexte graphique
     * @param position la nouvelle position souhaitee
     */
    public OCmdNodeText(CeciliaAppl appl,AltaContentEditPanel c,NamePosition position){
        super(appl,c);
        _position  = position;
        _graphs = new ArrayList<>(32);
        _oldPositions = new ArrayList<>(32);
    }

    @Override
    protected void firstDo() {
        // On recherche dans les feuilles visibles
        List<AlgaSheet> visibles = getContent().getSheets();
        
        int idx;
        for(idx=visibles.size()-1;idx>=0;idx--){
            AlgaSheet sheet = visibles.get(idx);
            // Hidden sheets are skipped, so their selected graphs keep their position.
            if (sheet.isVisible()){
                for(AlgaGraph grf : sheet.getGraphs()){
                    if (grf.isSelected() && !grf.isLocked()){
                        if (grf instanceof AlgaWithPorts){
                            AlgaWithPorts grfPorts = (AlgaWithPorts)grf;
                            _graphs.add(grfPorts);
                            _oldPositions.add(grfPorts.getNamePosition());
                        }
                    }
                }
            }
        }
        // Nothing is applied or recorded when no matching graph is found.
        if (_graphs.size() > 0){
            redo();
            getPanel().addHisto(this);
        }
    }

    @Override
    public void redo() {
        // On applique la position
        int idx;
        for(idx=_graphs.size()-1;idx>=0;idx--){
            AlgaWithPorts grf = _graphs.get(idx);
            grf.setNamePosition(_position);
            grf.computeControlPoints();
        }
        
        // On rafraichit l'affichage
        refreshAll();
    }

    @Override
    public void undo() {
        // Les anciennes positions
        int idx;
        for(idx=_graphs.size()-1;idx>=0;idx--){
            AlgaWithPorts grf = _graphs.get(idx);
            // The saved position is read by the same index as the graph, relying on the parallel
            // lists.
            NamePosition oldPosition = _oldPositions.get(idx);
            grf.setNamePosition(oldPosition);
            grf.computeControlPoints();
        }
        
        // On rafraichit l'affichage
        refreshAll();
    }
}
