package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Commande : create a new group of graphicals.<br>
 * Il trasforme les graphiques selectionnes en groupe
 * Gere le undo() et redo(). <br>
 */
public class OCmdGroupAssociate extends OCCmd
{
    /** groupe cree. */
    AlgaGroup _group;

    /** feuille courante. */
    AlgaSheet _currentSheet;

    /** liste des transformation pour chaque feuille de la vue. */
    List<AlgaSheetTransform> _sheetsTransfom = new ArrayList<AlgaSheetTransform>();

    /**
     * create.
     * @param content la vue
     */
    public OCmdGroupAssociate(final AltaContentEditPanel content)
    {
        super(content.getAppl(), content);
    }

    /**
     * contient les graphiques transformes dans une feuille.
     */
    class AlgaSheetTransform
    {
        /**
         * Sheet whose graphics are moved into the group; the indexes below are positions in this
         * sheet's list.
         */
        AlgaSheet _sheet; // la feuille
        List<AlgaGraph> _graphs; // graphiques pour le groupe
        List<Integer> _graphsIndexes; // positions des graphiques dans la liste principale

        /**
         * Creation, initialise uniquement la feuille.
         * @param sheet la feuille
         */
        public AlgaSheetTransform(final AlgaSheet sheet)
        {
            _sheet = sheet;
            int nbrGraph = _sheet.getGraphs().size();
            // Capacity is at least 16 so small sheets do not trigger early regrowth.
            if (nbrGraph < 16)
            {
                nbrGraph = 16;
            }
            _graphs = new ArrayList<AlgaGraph>(nbrGraph);
        }

        /**
         * Ajouter un graphique.
         * @param graph le graphique
         */
        public void addGraph(final AlgaGraph graph)
        {
            _graphs.add(graph);
        }

        /**
         * Retourne les graphiques de la transformation.
         * @return les graphiques
         */
        public List<AlgaGraph> getGraphs()
        {
            return _graphs;
        }

        /**
         * Effacer les graphiques, et les memorise.
         */
        public void redo()
        {
            if (_graphs.isEmpty()) return;
            // Indexes are recorded at removal time; each one is the position after the previous
            // graphics of this sheet were already removed.
            _graphsIndexes = new ArrayList<Integer>(_graphs.size() + 1);
            for (int i = 0; i < _graphs.size(); i++)
            {
                // Removal in list order means each stored index is only valid if the same earlier
                // removals have happened, which is why undo reinserts in reverse order.
                int index = _sheet.remove(_graphs.get(i));
                _graphsIndexes.add(index);
            }
        }

        /**
         * le sequence inverse des effacement, permet de revenir au graphe initial.
         */
        public void undo()
        {
            if (_graphs.isEmpty()) return;
            // Reverse order replays the removals backwards, so every graphic returns to the exact
            // index it was taken from.
            for (int i = _graphs.size() - 1; i >= 0; i--)
            {
                _sheet.add(_graphs.get(i), _graphsIndexes.get(i));
            }
        }
    }

    /**
     * Selectionner les graphiques.
     * @return true si une action peut etre faite
     */
    @Override
    protected boolean prepareDo()
    {
        // Every sheet is scanned, not only visible ones, so selected graphics on hidden sheets are
        // also grouped.
        List<AlgaSheet> sheets = getContent().getSheets();
        _currentSheet = getContent().getCurrentSheet();

        // scan sheets (in reverse mode)
        for (int i = sheets.size() - 1; i >= 0; i--)
        {
            AlgaSheet sheet = sheets.get(i);
            AlgaSheetTransform transform = null;
            for (AlgaGraph graph : sheet.getGraphs())
            {
                if (!graph.isSelected()) continue;
                if (graph.isLocked()) continue;
                if (!graph.isVisio()) continue;
                // A transform is only created for sheets that hold at least one eligible graphic,
                // so an empty list means nothing to group.
                if (transform == null) transform = createTransform(sheet);
                transform.addGraph(graph);
            }
        }

        if (_sheetsTransfom.size() == 0) return false;

        // create the group with sub-graphicals
        _group = new AlgaGroup();

        // The group's children are in transform order, which is the reverse sheet order of the
        // scan.
        ArrayList<AlgaGraph> subgrfs = new ArrayList<AlgaGraph>(16);
        for (int i = 0; i < _sheetsTransfom.size(); i++)
        {
            subgrfs.addAll(_sheetsTransfom.get(i).getGraphs());
        }
        _group.setGraphs(subgrfs);
        _group.setSelected(true);

        // Control points are computed once here from the children, before the group is placed on a
        // sheet.
        _group.computeControlPoints();
        return true;
    }

    private AlgaSheetTransform createTransform(final AlgaSheet sheet)
    {
        AlgaSheetTransform result = new AlgaSheetTransform(sheet);
        _sheetsTransfom.add(result);
        return result;
    }

    /**
     * lenceur de la commande (avec mise dans histo pour "Control Z").
     */
    @Override
    protected void firstDo()
    {
        if (_sheetsTransfom.size() > 0)
        {
            // Only records the command in the history when there is something to group.
            redo();
            getPanel().addHisto(this);
        }
    }

    /**
     * faire la commande.
     */
    @Override
    public void redo()
    {
        // enleve de la feuille
        for (int i = _sheetsTransfom.size() - 1; i >= 0; i--)
        {
            _sheetsTransfom.get(i).redo();
        }
        // ajoute le groupe dans la feuille courante
        _currentSheet.add(_group, Integer.MAX_VALUE);
        // deselectionner
        for (AlgaGraph grf : _group.getGraphs())
        {
            grf.setSelected(false);
        }
        refreshAll();
    }

    /**
     * defaire la commande.
     */
    @Override
    public void undo()
    {
        // enleve le groupe dans la feuille courante
        _currentSheet.remove(_group);
        // selectionner
        for (AlgaGraph grf : _group.getGraphs())
        {
            grf.setSelected(true);
        }
        // remet les graphiques dans leur feuille d'origine
        for (int i = 0; i < _sheetsTransfom.size(); i++)
        {
            _sheetsTransfom.get(i).undo();
        }
        refreshAll();
    }

}
