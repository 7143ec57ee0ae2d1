/*
 * Changes where the name label sits on each selected, unlocked graphic with ports on visible
 * sheets, as an undoable command. firstDo gathers these graphics and their current label positions
 * into two parallel lists. It then applies the new position through redo and records itself in the
 * panel history. undo walks the same lists to put each old position back.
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

public class OCmdNodeText extends OCCmd {
    /** New position of nodes label */
    NamePosition _position;

    /** Graphic blocks whith ports selected */
    List<AlgaWithPorts> _graphs;

    /** Previous list of position */
    List<NamePosition> _oldPositions;

    public OCmdNodeText(CeciliaAppl appl, AltaContentEditPanel c, NamePosition position) {
        super(appl, c);
        _position = position;
        // Both lists start with room for 32 entries and grow as needed; they are filled only once,
        // in firstDo.
        _graphs = new ArrayList<>(32);
        _oldPositions = new ArrayList<>(32);
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected void firstDo() {

        List<AlgaSheet> sheets = getContent().getSheets();

        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            if (!sheet.isVisible())
                continue;
            for (AlgaGraph graph : sheet.getGraphs()) {
                // Unselected or locked graphics are left untouched, and hidden sheets were skipped
                // above, so only visible selected graphics change.
                if (!graph.isSelected() || graph.isLocked())
                    continue;
                if (!(graph instanceof AlgaWithPorts grfPorts))
                    continue;
                _graphs.add(grfPorts);
                // Entry i of _oldPositions is the position graph i had before the change; undo
                // relies on this pairing.
                _oldPositions.add(grfPorts.getNamePosition());
            }
        }

        // Execute the command:
        if (_graphs.size() > 0) {
            // With no matching graphic nothing is applied and the command stays out of the
            // history.
            redo();
            getPanel().addHisto(this);
        }
    }

    // ----------------------------------------------------------------------------------

    /** Re-do the command. These command can redone or undone. Must be overloaded */
    @Override
    public void redo() {

        for (int i = _graphs.size() - 1; i >= 0; i--) {
            AlgaWithPorts graph = _graphs.get(i);
            graph.setNamePosition(_position);
            // Control points are recomputed after each position change so the graphic's geometry
            // follows the new label placement.
            graph.computeControlPoints();
        }

        refreshAll();
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void undo() {
        for (int i = _graphs.size() - 1; i >= 0; i--) {
            AlgaWithPorts graph = _graphs.get(i);
            NamePosition oldPosition = _oldPositions.get(i);
            graph.setNamePosition(oldPosition);
            graph.computeControlPoints();
        }

        refreshAll();
    }
}
