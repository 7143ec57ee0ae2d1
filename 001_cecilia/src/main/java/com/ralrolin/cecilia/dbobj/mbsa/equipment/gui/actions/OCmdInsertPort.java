package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaFlowPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

/**
 * A command to insert a port.
 */
public class OCmdInsertPort extends OCCmd
{
    /**
     * Flow inserted at position _idx of the node's flow list.
     */
    AltaFlow _flow;
    int _idx;
    /**
     * Stays null for a local flow, which has no graphical port; redo and undo test it.
     */
    AlgaPort _subGraphical;
    AlgaSheet _subSheet;
    AltaFlowPanel _flowPanel;

    /**
     * Creation.
     * @param appl l'application
     * @param contentPanel la feuille
     * @param flowPanel le panneau
     * @param flow le flux
     * @param idx la position dans la liste
     */
    public OCmdInsertPort(final CeciliaAppl appl, final AltaContentEditPanel contentPanel, final AltaFlowPanel flowPanel, final AltaFlow flow, final int idx)
    {
        super(appl, contentPanel);
        setSource(flowPanel);
        _flowPanel = flowPanel;
        _flow = flow;
        _idx = idx;
    }

    /**
     * lenceur de la commande (avec mise dans histo pour "Control Z").
     */
    @Override
    protected void firstDo()
    {
        getNode().getFlows().add(_idx, _flow);

        // un flux local n'a pas de port graphique
        if (_flow.getOrientation() != AltaFlow.Orientation.LOCAL)
        {
            _subGraphical = getNode().createPort(_flow);
            _subGraphical.computeControlPoints();
            _subSheet = getNode().getContent().getCurrentSheet();
            // Integer.MAX_VALUE is passed as the index, so the port is placed at the end of the
            // current sheet.
            _subSheet.add(_subGraphical, Integer.MAX_VALUE);
        }
        _flowPanel.refreshTable();
        refreshAll();
        getPanel().addHisto(this);
    }

    /**
     * faire la commande.
     */
    @Override
    public void redo()
    {
        getNode().getFlows().add(_idx, _flow);

        if (_subGraphical != null)
        {
            // The port object created in firstDo is reattached instead of a new one, so the same
            // instance moves between undo and redo.
            getNode().addPort(_subGraphical);

            _subSheet.add(_subGraphical, Integer.MAX_VALUE);
        }

        _flowPanel.refreshTable();
        refreshAll();
    }

    /**
     * defaire la commande.
     */
    @Override
    public void undo()
    {
        if (_subGraphical != null)
        {
            _subSheet.remove(_subGraphical);
            getNode().deletePort(_flow);
        }
        // Removes by position, so the flow list must be in the same state as just after the
        // insertion.
        getNode().getFlows().remove(_idx);

        _flowPanel.refreshTable();
        refreshAll();
    }

}
