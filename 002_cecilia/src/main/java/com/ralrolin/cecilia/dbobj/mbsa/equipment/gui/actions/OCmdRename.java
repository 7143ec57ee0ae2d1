/*
 * Renames a sub equipment chosen through its graphic node, as an undoable command. The old name is
 * captured at construction. prepareDo asks the user for a new name until it is valid or the dialog
 * is abandoned, then collects every link graphic attached to the node. redo and undo both go
 * through rename, which changes the sub's name, re-adds it to the equipment and recomputes the
 * collected links.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/** Rename a sub equipment */
public class OCmdRename extends OCCmd {

    /** Old name */
    String _oldName;

    /** New name */
    String _newName;

    /** Logical equipment to rename */
    AltaSub _subLogical;

    /** graphic equipment to rename */
    AlgaNode _subGraphical;

    /** List of links to recompute */
    List<AlgaLink> _links;


    public OCmdRename(CeciliaAppl appl, AltaContentEditPanel c, AlgaNode node) {
        super(appl, c);
        _subGraphical = node;
        _subLogical = node.getLogical();
        // _oldName is taken here, so undo restores the name the sub had when the command was
        // created.
        _oldName = _subLogical.getName();
        _links = new ArrayList<>(32);
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected boolean prepareDo() {
        // Get new name

        String newName = _oldName;
        // valide stays false when the user cancels, clears the field or keeps the old name, and
        // prepareDo then returns false so nothing is renamed or recorded.
        boolean valide = false;

        while (true) {
            // After a rejected name the dialog reopens prefilled with what the user typed, not the
            // old name.
            newName = (String) JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(getSource()),
                    ResMsgVoc.getString("VOC_RENAME_NEW_NAME_DLG"),
                    ResMsgVoc.getString("VOC_RENAME"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    newName);

            // If cancelled, empty or unchanged, stop
            if (newName == null || newName.isEmpty() || newName.equals(_oldName))
                break;

            // Validate the name
            String msgErr = UtilOcas.validateNameAltaRica(newName, getNode());
            // validateNameAltaRica returns null for an acceptable name; any other value is an
            // error message shown before asking again.
            if (msgErr == null) {
                // Name is ok
                valide = true;
                break;
            }

            // Display error message
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(getSource()),
                    msgErr,
                    ResMsgVoc.getString("VOC_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // If name is not valid then exit
        if (!valide)
            return false;

        /// ----- Scanning links

        List<AlgaSheet> sheets = getContent().getSheets();

        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            for (AlgaGraph grf : sheet.getGraphs()) {
                // Links are matched by identity on either end, on every sheet including hidden
                // ones.
                if (!(grf instanceof AlgaLink) || (((AlgaLink) grf).getLogical().getFromGraphic() != _subGraphical
                        && ((AlgaLink) grf).getLogical().getToGraphic() != _subGraphical)) {
                    continue;
                }
                AlgaLink gLink = (AlgaLink) grf;
                _links.add(gLink);
            }
        }

        _newName = newName;

        return true;
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected void firstDo() {
        redo();
        getPanel().addHisto(this);
    }

    // ----------------------------------------------------------------------------------

    private void rename(String name) {
        // Apply the changement
        getNode().delSub(_subLogical);
        // The sub is deleted from the equipment before its name changes and added back after, so
        // the equipment holds it under the new name; getSub in the paste command looks subs up by
        // name.
        _subLogical.setName(name);
        getNode().addSub(_subLogical);

        // Rercompute the link's titles
        for (int i = _links.size() - 1; i >= 0; i--) {
            AlgaLink link = _links.get(i);
            // Each collected link's control points are rebuilt after the name change.
            link.computeControlPoints();
        }
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void redo() {
        rename(_newName);

        // Refresh
        refreshAll();
        // Both redo and undo mark the equipment's internal structure as changed, since either one
        // alters a sub name.
        getNode().setChangeInternalStructure(true);
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void undo() {
        rename(_oldName);

        // Refresh
        refreshAll();
        getNode().setChangeInternalStructure(true);
    }
}
