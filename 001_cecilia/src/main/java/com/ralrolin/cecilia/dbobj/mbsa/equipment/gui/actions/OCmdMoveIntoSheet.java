/*
 * Moves the selected, unlocked graphs of all other sheets onto the sheet at a given index, as an
 * undoable command. prepareDo groups those graphs by source sheet, one AlgaSheetTransform per
 * sheet, and records the target's graph count. redo removes the graphs from their sheets and
 * appends them after the target's existing graphs. undo cuts the target back to the recorded count
 * and reinserts each graph in its source sheet at the index it was removed from.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Deplacement des graphiques selectionnes vers une feuille
 */
public class OCmdMoveIntoSheet extends OCCmd {
    int _idxSheet;
    AlgaSheet _currentSheet;
    /**
     * Target graph count before the move; undo keeps only this many leading graphs, so the
     * target's original graphs must still open its list when undo runs.
     */
    int       _sizeBefore;
    List<AlgaSheetTransform> _sheetsTransfom;
    
    /**
     * Classe pour deplacer les graphiques vers une feuille
     */
    class AlgaSheetTransform {
        AlgaSheet _sheet;
        List<AlgaGraph> _graphs;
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
        
        public List<AlgaGraph> getGraphs(){
            return _graphs;
        }
        
        /**
         * Removes the graphs in list order and stores the index each removal returns; from
         * [a,b,c,d], taking b then d stores 1 and 2 and leaves [a,c].
         */
        public void redo(){
            if (_graphs.isEmpty()){ return; }
            _graphsIndexes = new ArrayList<>(_graphs.size()+1);
            for(int i=0; i<_graphs.size(); i++){
                int index = _sheet.remove(_graphs.get(i));
                _graphsIndexes.add(index);
            }
        }
        
        public void undo(){
            if (_graphs.isEmpty()){ return; }
            // Reinsertion runs backwards so each stored index is valid again: d goes back at 2
            // giving [a,c,d], then b at 1 giving [a,b,c,d].
            for(int i=_graphs.size()-1; i>=0; i--){
                _sheet.add(_graphs.get(i),_graphsIndexes.get(i));
            }
        }
    }
    
    /**
     * Constructeur
     * @param c        contexte
     * @param idxSheet index de la feuille cible
     */
    public OCmdMoveIntoSheet(AltaContentEditPanel c,int idxSheet){
        super(c.getAppl(),c);
        _idxSheet = idxSheet;
        _sheetsTransfom = new ArrayList<>();
    }

	@Override
	protected boolean prepareDo() {
        List<AlgaSheet> sheets = getContent().getSheets();
        _currentSheet = sheets.get(_idxSheet);
        _sizeBefore   = _currentSheet.getGraphs().size();
        
        // The target sheet is skipped, and a transform is created only for a sheet with at least
        // one graph to move.
        for(int i=sheets.size()-1; i>=0; i--){
            if (i != _idxSheet){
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
        }
        // False when no other sheet holds a selected, unlocked graph.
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
        // The old size plus every moved count only sizes the new list.
        int size = _sizeBefore;
        for(int i=_sheetsTransfom.size()-1; i>=0; i--){
            _sheetsTransfom.get(i).redo();
            size += _sheetsTransfom.get(i).getGraphs().size();
        }
        ArrayList<AlgaGraph> result = new ArrayList<>(size);
        result.addAll(_currentSheet.getGraphs());
        // Moved graphs are appended in the order of _sheetsTransfom, which was filled from the
        // highest sheet index down.
        for(int i=0; i<_sheetsTransfom.size(); i++){
        	result.addAll(_sheetsTransfom.get(i).getGraphs());
        }
        _currentSheet.setGraphs(result);
        refreshAll();
    }

    @Override
    public void undo() {
        // On ne garde que les graphiques presents avant le deplacement
        ArrayList<AlgaGraph> result = new ArrayList<>(_sizeBefore);
        int i = _sizeBefore;
        for(AlgaGraph graph : _currentSheet.getGraphs()){
            // Stops after _sizeBefore graphs: with 3 graphs before the move and 5 now, the first 3
            // are kept.
            if (i-- <= 0){
                break;
            }
            result.add(graph);
        }
        _currentSheet.setGraphs(result);
        for(int j=0; j<_sheetsTransfom.size(); j++){
            _sheetsTransfom.get(j).undo();
        }
        refreshAll();
    }
}
