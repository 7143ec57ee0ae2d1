package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Commande : insert the content of a group in the sheet.<br>
 * Gere le undo() et redo(). <br>
 */
public class OCmdGroupDissociate extends OCCmd
{
    /** liste des groups selectionnes. */
    List<AlgaGroup> _groups = new ArrayList<AlgaGroup>(8);
    /** feuille des groups. */
    List<AlgaSheet> _sheets = new ArrayList<AlgaSheet>(8);
    /** positions pour reinsertion. */
    List<Integer> _indexs;

    /**
     * Creation.
     * @param content la vue
     */
    public OCmdGroupDissociate(final AltaContentEditPanel content)
    {
        // The application is taken from the content panel.
        super(content.getAppl(), content);
    }

    /**
     * Trouver les groups selectionnes.
     * @return vrai si au moins une operation est a faire
     */
    @Override
    protected boolean prepareDo()
    {
        List<AlgaSheet> sheets = getContent().getSheets();

        // scan sheets (in reverse mode)
        for (int i = sheets.size() - 1; i >= 0; i--)
        {
            AlgaSheet sheet = sheets.get(i);
            // Hidden sheets are skipped, so groups selected there are not split.
            if (!sheet.isVisible()) continue;
            for (AlgaGraph graph : sheet.getGraphs())
            {
                if (!graph.isSelected()) continue;
                if (graph.isLocked()) continue;
                if (!(graph instanceof AlgaGroup)) continue;
                _groups.add((AlgaGroup) graph);
                _sheets.add(sheet);
            }
        }

        return _groups.size() > 0;
    }

    /**
     * lenceur de la commande (avec mise dans histo pour "Control Z").
     */
    @Override
    protected void firstDo()
    {
        if (_groups.size() > 0)
        {
            redo();
            getPanel().addHisto(this);
        }
    }

    /**
     * Separer les groupes des sheets .
     */
    @Override
    public void redo()
    {
        _indexs = new ArrayList<Integer>(_groups.size());

        // Groups are handled from last to first; inserting at index 0 keeps _indexs aligned with
        // _groups despite the reverse walk.
        for (int i = _groups.size() - 1; i >= 0; i--)
        {
            AlgaGroup grp = _groups.get(i);
            AlgaSheet sheet = _sheets.get(i);

            // supprimer le groupe
            int idx = sheet.remove(grp);
            // garder la meme position que dans _groups
            _indexs.add(0, idx);

            // Children take the group's old slot in sequence: a group at index 3 with two children
            // puts them at 3 and 4.
            for (AlgaGraph grf : grp.getGraphs())
            {
                sheet.add(grf, idx++);
                grf.setSelected(true);
                grf.computeControlPoints();
            }

        }

        refreshAll();
    }

    /**
     * ajouter les groupes aux sheets d'origine.
     */
    @Override
    public void undo()
    {
        // Forward order mirrors the reverse order of redo, so each recorded index is valid again
        // when its group is reinserted.
        for (int i = 0; i < _groups.size(); i++)
        {
            AlgaGroup grp = _groups.get(i);
            AlgaSheet sheet = _sheets.get(i);
            int idx = _indexs.get(i);

            for (AlgaGraph grf : grp.getGraphs())
            {
                sheet.remove(grf);
                grf.setSelected(false);
            }

            sheet.add(grp, idx);
        }
        refreshAll();
    }

}
