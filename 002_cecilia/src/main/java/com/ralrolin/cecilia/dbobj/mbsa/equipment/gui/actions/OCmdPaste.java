/*
 * Pastes the local clipboard's sub equipments, links and graphics into the current equipment as
 * one undoable command. prepareDo does all the work that can fail. It reads the clipboard and
 * copies subs and links through one CopyUtility that records each original-to-copy pair. It gives
 * clashing sub names a numbered suffix, copies, shifts and computes the graphics, and enforces the
 * demo limit. firstDo then calls redo and records the command. redo adds the prepared objects,
 * selects the graphics and scrolls to them; undo removes them again.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboard;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboardTransferable;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/** Paste the clipboard content into the current equipment */
public class OCmdPaste extends OCCmd {

    /** Logger */
    private static Logger _LOG = Logger.getLogger(OCmdPaste.class.getPackage().getName());

    /** List of AltaSub added */
    ArrayList<AltaSub> _lstSub;

    /** List of AltaLink added */
    List<AltaLink> _lstLink;

    /** Map of graph added by sheet */
    Map<AlgaSheet, ArrayList<AlgaGraph>> _mapGraph;


    // ==================================================================================

    public OCmdPaste(CeciliaAppl appl, AltaContentEditPanel c) {
        super(appl, c);
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected boolean prepareDo() {
        // Get transferable
        Transferable transferable = getAppl().getLocalClipboard(false).getContents(this);

        // An empty clipboard, or one without the equipment data flavor, makes the command do
        // nothing.
        if (transferable == null)
            return false;

        if (!transferable.isDataFlavorSupported(AltaClipboardTransferable.DB_FLAVOR))
            return false;

        AltaClipboard altaClipboard = null;
        try {
            // Any failure while reading the data is logged as a warning and aborts the paste.
            altaClipboard = (AltaClipboard) transferable.getTransferData(AltaClipboardTransferable.DB_FLAVOR);
        } catch (Exception e) {
            _LOG.log(Level.WARNING, "Probleme avec le presse-papier", e);
            return false;
        }

        // Get an instance list of sub equipment of the source
        int nbrSubAdd = 0;
        CopyUtility util = new CopyUtility.Default();
        Set<String> addedNames = new HashSet<>();
        List<AltaSub> willRenameSubs = new ArrayList<>();

        // Create all equipment
        _lstSub = new ArrayList<>(altaClipboard.getSubs().size());
        for (AltaSub sub : altaClipboard.getSubs()) {
            if (util.selectForCopy(sub)) {
                AltaSub cpy = sub.getCopy(util);
                // The copy is registered against its source in util, the same instance later
                // handed to the link and content copies.
                util.setRef(sub, cpy);
                _lstSub.add(cpy);
                nbrSubAdd++;

                String name = cpy.getName();
                // Names already used in the target equipment are queued for renaming; other copies
                // keep their name, which is reserved in addedNames so renamed subs cannot take it.
                if (getNode().getSub(name) == null) {
                    // Unique name
                    addedNames.add(name);
                } else {
                    // Same name
                    willRenameSubs.add(cpy);
                }
            }
        }

        // Rename
        for (AltaSub sub : willRenameSubs) {
            String originName = sub.getName();
            int length = -1;
            // Strip the trailing digits
            while ((length = originName.length()) > 0 && Character.isDigit(originName.charAt(length - 1))) {
                originName = originName.substring(0, length - 1);
            }

            // If the originName is empty because all is number then regain the initial name
            if (originName.isEmpty()) {
                // A name made only of digits, such as "123", would strip to nothing, so the full
                // name becomes the base, giving "123_1" with separator "_".
                originName = sub.getName();
            }

            // Without the display preferences the separator stays empty, so endsWith below is true
            // but cuts nothing, and "Pump3" is retried as "Pump1", "Pump2" and so on.
            String separator = "";
            PluginWithOptions opts = getAppl().getPreferencies().getOptions(AltaContentDisplayPreferencies.PREF_KEY);
            if (opts != null && opts instanceof AltaContentDisplayPreferencies pref) {
                separator = pref.getSeparator();
            }

            // If the origin name ends with the separator then regain the name without separator
            if (originName.endsWith(separator)) {
                originName = originName.substring(0, originName.length() - separator.length());
            }

            // Indexes are tried from 1 upward; a candidate is rejected if the equipment already
            // has it or an earlier copy in this paste took it, so "Pump_1" becomes "Pump_2" when
            // "Pump_1" exists.
            int i = 1;
            while (true) {
                String currentName = originName + separator + i;
                if (getNode().getSub(currentName) != null) {
                    // Name already used in the equipment, try the next index
                    i++;
                    continue;
                }
                if (addedNames.contains(currentName)) {
                    i++;
                    continue;
                }
                sub.setName(currentName);
                // Reserving the chosen name keeps two clashing copies from receiving the same
                // suffix.
                addedNames.add(currentName);
                break;
            }
        }

        // Create all links
        _lstLink = new ArrayList<>(altaClipboard.getLinks().size());
        for (AltaLink link : altaClipboard.getLinks()) {
            if (util.selectForCopy(link)) {
                AltaLink cpy = link.getCopy(util);
                util.setRef(link, cpy);
                _lstLink.add(cpy);
            }
        }

        // Create new graph
        AlgaContent content = altaClipboard.getContent().getCopy(true, util);

        // Sheet receiving the pasted graphics
        AlgaSheet currentSheet = getNode().getContent().getCurrentSheet();

        // To associate graphics       
        ArrayList<AlgaGraph> graphs = new ArrayList<>();

        List<AlgaSheet> sheets = content.getSheets();
        // Graphics of all clipboard sheets, taken from the last sheet to the first, are merged
        // into one list that is later placed entirely on the current sheet.
        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            graphs.addAll(sheet.getGraphs());
        }

        // The same offset is applied on both axes to every pasted graphic, and any lock copied
        // from the source is cleared.
        int delta = altaClipboard.getTranslate(getNode());

        // -----------------------------------------------------------------------------

        for (AlgaGraph graph : graphs) {
            graph.translate(delta, delta);
            graph.setLocked(false);
        }

        // Compute points of non-link graphics first
        for (AlgaGraph graph : graphs) {
            // Links are skipped here and handled in a second pass, so every other pasted graphic
            // already has its control points when a link's are computed.
            if (graph instanceof AlgaLink)
                continue;
            graph.computeControlPoints();
        }

        // Compute link's points
        for (AlgaGraph graph : graphs) {
            if (graph instanceof AlgaLink) {
                graph.computeControlPoints();
            }
        }

        // -----------------------------------------------------------------------------

        // Demo limitation
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            // The limit counts the subs already in the equipment plus the copies from this paste;
            // exceeding it shows an error and returns false before _mapGraph is set, so nothing is
            // added.
            if (getNode().getSubs().size() + nbrSubAdd > DemoLimits.Limit.EQUIPMENT_SUBS.getLimit()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),
                        ResMsgOcas.getString("DEMO_EQUIPMENT_SUBS"),
                        JOptionCecilia.getTopTitleOf(getPanel()),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        _mapGraph = new HashMap<>();
        // A single entry, keyed by the sheet that was current during prepareDo, so redo and undo
        // work on that sheet even if another becomes current later.
        _mapGraph.put(currentSheet, graphs);
        return true;
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected void firstDo() {

        // Execute the command:
        redo();
        // Relies on _lstSub, _lstLink and _mapGraph, which only a successful prepareDo fills.
        getPanel().addHisto(this);
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void redo() {
        // The same copied objects are re-added on each redo, so undo followed by redo restores
        // identical instances.
        for (AltaSub sub : _lstSub) {
            getNode().addSub(sub);
        }

        for (AltaLink lnk : _lstLink) {
            getNode().addLink(lnk);
        }

        // Put the graphics in view
        Rectangle rectToVisible = null;

        getContent().changeSelectGraphs(null, false);

        for (Map.Entry<AlgaSheet, ArrayList<AlgaGraph>> entry : _mapGraph.entrySet()) {
            AlgaSheet sheet = entry.getKey();

            for (AlgaGraph grf : entry.getValue()) {
                sheet.add(grf, Integer.MAX_VALUE);
                grf.setSelected(true);
                // rectToVisible grows to the union of the select bounds of all pasted graphics.
                if (rectToVisible == null) {
                    rectToVisible = grf.getSelectBounds();
                } else {
                    rectToVisible = rectToVisible.union(grf.getSelectBounds());
                }
            }
        }
        getPanel().refreshScroll(false);

        // Scroll to the pasted graphics, taking the zoom into account
        if (rectToVisible != null) {
            double zoom = getView().getZoom();

            // Bounds are in unzoomed drawing units while the view scrolls in zoomed pixels: at
            // zoom 1.5 a rectangle at (100,50) sized 40x20 becomes (150,75) sized 60x30, each
            // value rounded.
            Rectangle rectZoomIncluded =
                new Rectangle((int) Math.round(rectToVisible.getX() * zoom),
                        (int) Math.round(rectToVisible.getY() * zoom),
                        (int) Math.round(rectToVisible.getWidth() * zoom),
                        (int) Math.round(rectToVisible.getHeight() * zoom));
            rectToVisible = rectZoomIncluded;

            getView().scrollRectToVisible(rectToVisible);
        }

        refreshAll();

        // Dependency times and the structure-changed flag are updated only when subs were pasted;
        // a paste of links or graphics alone skips this.
        if (!_lstSub.isEmpty()) {
            getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
            getNode().setChangeInternalStructure(true);
        }
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void undo() {
        for (Map.Entry<AlgaSheet, ArrayList<AlgaGraph>> entry : _mapGraph.entrySet()) {
            AlgaSheet sheet = entry.getKey();

            for (AlgaGraph grf : entry.getValue()) {
                // Graphics come off their sheet first, then links, then subs, the reverse of the
                // order in which redo adds them.
                sheet.remove(grf);
            }
        }

        // Remove links
        for (AltaLink lnk : _lstLink) {
            getNode().delLink(lnk);
        }
        // Remove sub equipments
        for (AltaSub sub : _lstSub) {
            getNode().delSub(sub);
        }

        getPanel().refreshScroll(false);
        refreshAll();

        if (!_lstSub.isEmpty()) {
            getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
            getNode().setChangeInternalStructure(true);
        }
    }
}
