/*
 * Reorders the selected, unlocked graphs of each sheet to one end of that sheet's graph list, as
 * an undoable command. prepareDo builds one AlgaSheetTransform per sheet holding such graphs. Its
 * redo takes them out, recording their indexes, and rebuilds the list with them in front of or
 * behind the rest; its undo returns each graph to its recorded index.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdOrder extends OCCmd {
    List<AlgaSheetTransform> _sheetsTransfom;
    /**
     * Chooses the end: Type.LAST puts the selected graphs at the head of the list, any other type
     * at its tail.
     */
    Type _type;
    
    public enum Type { FIRST, LAST }
    
    class AlgaSheetTransform {
        AlgaSheet _sheet;
        List<AlgaGraph> _graphs;
        /**
         * Indexes returned by remove during redo and read by undo; null until redo has run.
         */
        List<Integer>   _graphsIndexes;
        
        public AlgaSheetTransform(AlgaSheet sheet){
            _sheet = sheet;
            int nbrGraph = _sheet.getGraphs().size();
            if (nbrGraph < 16){ nbrGraph = 16; }
            _graphs= new ArrayList<>(nbrGraph);
        }
        
        public void addGraph(AlgaGraph graph){
            _graphs.add(graph);
        }
        
        public void redo(){
            if (_graphs.isEmpty()){ return; }
            _graphsIndexes = new ArrayList<>(_graphs.size()+1);
            for(int i=0; i<_graphs.size(); i++){
                int index = _sheet.remove(_graphs.get(i));
                _graphsIndexes.add(index);
            }
            // After the removals above, others holds only the unselected graphs.
            Collection<AlgaGraph> others = _sheet.getGraphs();
            ArrayList<AlgaGraph> result = new ArrayList<>(_graphs.size()+others.size());
            if (_type == Type.LAST){
                result.addAll(_graphs);
                result.addAll(others);
            } else {
                result.addAll(others);
                result.addAll(_graphs);
            }
            _sheet.setGraphs(result);
        }
        
        public void undo(){
            if (_graphs.isEmpty()){ return; }
            // The graphs are first taken out of their reordered places, then reinserted from last
            // to first so each recorded index matches the list as it was when that graph was
            // removed.
            for(int i=_graphs.size()-1; i>=0; i--){
                _sheet.remove(_graphs.get(i));
            }
            for(int i=_graphs.size()-1; i>=0; i--){
                _sheet.add(_graphs.get(i),_graphsIndexes.get(i));
            }
        }
    }
    
    /**
     * Constructeur
     * @param appl     le contexte general
     * @param c        Le contexte graphique
     * @param type     le type d'ordonnancement
     */
    public OCmdOrder(CeciliaAppl appl,AltaContentEditPanel c,Type type){
        super(appl,c);
        _type = type;
        _sheetsTransfom = new ArrayList<>(8);
    }

    @Override
    protected boolean prepareDo() {
        List<AlgaSheet> sheets = getContent().getSheets();
        
        // Every sheet is scanned, visible or not; a sheet without a selected, unlocked graph gets
        // no transform.
        for(int i=sheets.size()-1; i>=0; i--){
            AlgaSheet sheet = sheets.get(i);
            AlgaSheetTransform transform = null;
            for(AlgaGraph graph : sheet.getGraphs()){
                if (graph.isSelected() && !graph.isLocked()){
                    if (transform == null){
                        transform = createTransform(sheet);
                    }
                    transform.addGraph(graph);
                }
            }
        }
        // False when no graph is both selected and unlocked.
        return _sheetsTransfom.size() > 0;
    }
    
    private AlgaSheetTransform createTransform(AlgaSheet sheet){
        AlgaSheetTransform result = new AlgaSheetTransform(sheet);
        _sheetsTransfom.add(result);
        return result;
    }
    
    @Override
    protected void firstDo() {
        if (_sheetsTransfom.size() > 0){
            redo();
            getPanel().addHisto(this);
        }
    }
    
    @Override
    public void redo() {
        for(int i=_sheetsTransfom.size()-1; i>=0; i--){
            _sheetsTransfom.get(i).redo();
        }
        refreshAll();
    }

    @Override
    public void undo() {
        for(int i=0; i<_sheetsTransfom.size(); i++){
            _sheetsTransfom.get(i).undo();
        }
        refreshAll();
    }
}
