package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Commande : Changing type of link arrow.<br>
 * Gere le undo() et redo(). <br>
 */
public class OCmdLinkArrow extends OCCmd
{
    /** deux etats possible. */
    boolean _arrow;

    /** liste des liens. */
    List<AlgaLink> _graphs;

    /**
     * Creation.
     * @param appl l'application
     * @param c la vue
     * @param withArrow l'etat des fleches
     */
    public OCmdLinkArrow(final CeciliaAppl appl, final AltaContentEditPanel c, final boolean withArrow)
    {
        super(appl, c);
        _arrow = withArrow;
        _graphs = new ArrayList<AlgaLink>(32);
    }

    /**
     * lenceur de la commande (avec mise dans histo pour "Control Z").
     */
    @Override
    protected void firstDo()
    {
        List<AlgaSheet> sheets = getContent().getSheets();

        // scan sheets (in reverse mode)
        for (int i = sheets.size() - 1; i >= 0; i--)
        {
            AlgaSheet sheet = sheets.get(i);
            if (!sheet.isVisible()) continue;
            for (AlgaGraph graph : sheet.getGraphs())
            {
                if (!graph.isSelected()) continue;
                if (graph.isLocked()) continue;
                if (!(graph instanceof AlgaLink)) continue;
                AlgaLink link = (AlgaLink) graph;
                // Links already in the requested state are skipped, so toggling the rest brings
                // all to _arrow.
                if (link.isDrawArrow() == _arrow) continue;
                _graphs.add(link);
            }
        }

        if (_graphs.size() > 0)
        {
            // Since every recorded link differs from the target, a toggle applies the change; undo
            // and redo are the same inversion.
            undo();
            getPanel().addHisto(this);
        }
    }

    /**
     * inverser la fleche des liens.
     */
    @Override
    public void undo()
    {
        // Each call flips every recorded link, so undo and redo alternate between the two states.
        for (int i = _graphs.size() - 1; i >= 0; i--)
        {
            AlgaLink graph = _graphs.get(i);
            graph.setDrawArrow(!graph.isDrawArrow());
        }
        refreshAll();
    }

    /**
     * faire la commande.
     */
    @Override
    public void redo()
    {
        undo();
    }

}
