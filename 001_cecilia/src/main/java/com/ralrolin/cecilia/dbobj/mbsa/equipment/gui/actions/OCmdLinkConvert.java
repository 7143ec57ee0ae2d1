/*
 * Turns the selected links into text in the node's code and then deletes them. prepareDo scans the
 * visible sheets from last to first and keeps each selected, unlocked AlgaLink, with its sheet in
 * the parallel list at the same index. firstDo writes one line per link, removes the link from its
 * sheet and from the node, and stores the new code. The command cannot be undone: undo and redo
 * throw.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Commande : transformer en code les liens selectionnes.<br>
 * Attention pas de undo().<br>
 */
public class OCmdLinkConvert extends OCCmd
{
    /**
     * Parallel lists: the sheet at index i holds the link at index i, and firstDo removes each
     * link through that pairing.
     */
    List<AlgaLink> _links = new ArrayList<AlgaLink>(16);
    List<AlgaSheet> _sheets = new ArrayList<AlgaSheet>(16);

    /**
     * @param content la vue
     */
    public OCmdLinkConvert(final AltaContentEditPanel content)
    {
        super(content.getAppl(), content);
    }

    /**
     * Selectionner les liens.
     * @return true si des actions
     */
    @Override
    protected boolean prepareDo()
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
                _links.add((AlgaLink) graph);
                _sheets.add(sheet);
            }
        }

        return _links.size() > 0;
    }

    /**
     * Ecrire les liens selectionnes dans le code, puis les supprimer.
     */
    @Override
    protected void firstDo()
    {
        if (_links.size() == 0) return;

        // ajouter au code
        StringBuilder out = new StringBuilder(1024);
        out.append(getNode().getCode());
        // Empty code starts with the assert header. Otherwise a newline is added if needed, so the
        // first appended line never joins the last existing one.
        if (out.length() == 0) out.append(" assert\n");
        else if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') out.append("\n");
        // Each link gives a line made of two spaces, the link's "to" side, " = ", its "from" side
        // and " ;".
        for (int i = _links.size() - 1; i >= 0; i--)
        {
            AlgaLink grf = _links.get(i);
            AltaLink log = grf.getLogical();
            try
            {
                log.appendTo(out.append("  "));
                log.appendFrom(out.append(" = ")).append(" ;\n");
            }
            catch (IOException e)
            {
                // ne peut pas arriver
            }

            // The graphic is removed from its own sheet and the logical link from the node, so
            // both go away together.
            _sheets.get(i).remove(grf);
            getNode().delLink(log);
        }
        getNode().setCode(out.toString());

        ((AltaContentEditPanel) getPanel()).clearHisto();
        refreshAll();
    }

    /**
     * Non realisable.
     */
    @Override
    public void undo()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Non realisable.
     */
    @Override
    public void redo()
    {
        throw new UnsupportedOperationException();
    }

}
