/*
 * Moves the selected, unlocked graphs of every sheet by a fixed X/Y offset as an undoable command.
 * firstDo flags each movable non-link graph with FLAG_MOVE, then sorts links by whether their two
 * end graphics carry that flag: a selected link whose ends both move travels with them, while any
 * other link with a moving end only has its control points rebuilt. redo and undo share makeDo
 * with opposite offsets, and the command enters the history only when some graph moves.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Deplacement
 */
public class OCmdMove extends OCCmd {
    /**
     * Graphs that makeDo translates: selected unlocked non-links, plus selected unlocked links
     * whose two ends both move.
     */
    List<AlgaGraph> _graphs;
    /**
     * Links that are not translated but have at least one moving end, so only their control points
     * are recomputed.
     */
    List<AlgaGraph> _links;
    /**
     * Moved ports whose automatic-position flag makeDo toggles on every call.
     */
    List<AlgaPort>  _ports;
    int             _deltaX;
    int             _deltaY;
    
    /**
     * Bit given to each graph chosen to move; the link pass tests it on both end graphics.
     */
    protected static final int FLAG_MOVE   = 0x00000002;
    
    /**
     * Constructeur
     * @param c    contexte
     * @param podx delta en X
     * @param pody delta en Y
     */
    public OCmdMove(AltaContentEditPanel c,int podx,int pody){
        super(c.getAppl(),c);
        _deltaX = podx;
        _deltaY = pody;
        _graphs = new ArrayList<>(32);
        _links  = new ArrayList<>(32);
        _ports  = new ArrayList<>(8);
    }

    @Override
    protected void firstDo() {
        List<AlgaSheet> sheets = getContent().getSheets();
        int idx;
        
        // Resets every graph's flag first, so the link pass sees only the flags set by this
        // command.
        for(idx=sheets.size()-1;idx>=0;idx--){
            AlgaSheet sheet = sheets.get(idx);
            for(AlgaGraph grf : sheet.getGraphs()){
                grf.setFlag(0);
            }
        }
        
        // Recherche des elements a deplacer
        List<AlgaSheet> visibles = sheets;
        for(idx=sheets.size()-1;idx>=0;idx--){
            AlgaSheet sheet = sheets.get(idx);
            for(AlgaGraph grf : sheet.getGraphs()){
                if (grf.isSelected() && !grf.isLocked()){
                    // Links are left for the second pass because whether they move depends on
                    // their ends, which are known only once this pass has flagged every movable
                    // graph.
                    if (!(grf instanceof AlgaLink)){
                        grf.setFlag(FLAG_MOVE);
                        _graphs.add(grf);
                        if (grf instanceof AlgaPort){
                            if (((AlgaPort)grf).isAutomaticPosition()){
                                _ports.add((AlgaPort)grf);
                            }
                        }
                    }
                }
            }
        }
        // Recherche des liens a deplacer
        for(idx=visibles.size()-1;idx>=0;idx--){
            AlgaSheet sheet = sheets.get(idx);
            for(AlgaGraph grf : sheet.getGraphs()){
                if (grf instanceof AlgaLink) {
                    AlgaWithPorts src = ((AlgaLink)grf).getLogical().getFromGraphic();
                    AlgaWithPorts tgt = ((AlgaLink)grf).getLogical().getToGraphic();
                    // A link lacking either end graphic is neither moved nor recomputed.
                    if (src != null && tgt != null){
                        boolean srcMove = (src.getFlag() & FLAG_MOVE) != 0;
                        boolean tgtMove = (tgt.getFlag() & FLAG_MOVE) != 0;
                        if (grf.isSelected() && !grf.isLocked() && srcMove && tgtMove){
                            grf.setFlag(FLAG_MOVE);
                            _graphs.add(grf);
                        } else if (srcMove || tgtMove){
                            _links.add(grf);
                        }
                    }
                }
            }
        }
        
        // With no graph to move, nothing is applied and no history entry is added.
        if (_graphs.size() > 0){
            redo();
            getPanel().addHisto(this);
        }
    }

    @Override
    public void redo() {
        makeDo(_deltaX,_deltaY);
    }

    @Override
    public void undo() {
        // Undo replays makeDo with negated offsets: a move of (10,-5) is undone by translating by
        // (-10,5).
        makeDo(-_deltaX,-_deltaY);
    }
    
    /**
     * Effectue le deplacement
     * @param deltaX delta en X
     * @param deltaY delta en Y
     */
    private void makeDo(int deltaX,int deltaY){
        // On bascule l'information si le point est automatique
        int idx;
        // Toggling instead of setting keeps redo and undo symmetric, since two calls restore the
        // original flag.
        for(idx=_ports.size()-1;idx>=0;idx--){
            AlgaPort port = _ports.get(idx);
            port.setAutomaticPosition(!port.isAutomaticPosition());
        }
        
        // On deplace les graphiques
        for(idx=_graphs.size()-1;idx>=0;idx--){
            AlgaGraph grf = _graphs.get(idx);
            grf.translate(deltaX,deltaY);
        }
        
        // On recalcule les points de controle des graphiques deplaces
        for(idx=_graphs.size()-1;idx>=0;idx--){
            AlgaGraph grf = _graphs.get(idx);
            grf.computeControlPoints();
        }
        // On modifie les liens relatifs a l'attachement du lien
        for(idx=_links.size()-1;idx>=0;idx--){
            AlgaGraph grf = _links.get(idx);
            grf.computeControlPoints();
        }
        
        // On indique que le graph est modifie
        getNode().setModified(true);
        getPanel().refreshScroll(false);
        
        // On rafraichit l'affichage
        getPanel().doRefreshActions();
    }
}
