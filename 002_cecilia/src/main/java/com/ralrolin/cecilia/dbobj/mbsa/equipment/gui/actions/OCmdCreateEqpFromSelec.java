/*
 * Moves the selected nodes, their internal links and the selected shapes of an equipment diagram
 * into a new, saved equipment, then replaces them in the source with one sub-equipment node wired
 * to the outside. prepareDo gathers the selection, splits links into internal ones (both ends
 * selected) and boundary ones (one end selected), checks that all of it lies on one sheet and asks
 * for a folder and a name. firstDo builds and persists the new equipment with one port per exposed
 * flow and prepares the replacement links. redo and undo then swap the selection and the sub node
 * on the shared source sheet, using the fields those two steps fill.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilterFlags;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action creating a new equipment from the selected items of an Equipment component.
 */
public class OCmdCreateEqpFromSelec extends OCCmd {
    /**
     * Folder picked in the chooser dialog, under which the new equipment model is created.
     */
    private DBFolder _dbFolderSystem;
    private String _nameEqp;
    /**
     * Equipment built in firstDo from the copied selection.
     */
    private AltaEquipment _eqp;
    /**
     * Node pointing at the new equipment; redo puts it in place of the selection and undo takes it
     * out.
     */
    private AltaSub _subEqp;
    /**
     * Source links with exactly one end on a selected node; redo removes them and undo restores
     * them.
     */
    private Collection<AlgaLink> _linksToDelete;
    /**
     * Replacement links from the outside ends to the sub node's flows, built once in firstDo and
     * re-added on each redo.
     */
    private Collection<AlgaLink> _linksToAdd;
    /**
     * Source sheet that holds all selected items, found in prepareDo and edited by redo and undo.
     */
    private AlgaSheet _sheet;
    private Collection<AlgaGraph> _graphSelectedFromSrc;
    private Collection<AlgaNode> _nodes;
    /**
     * Source links whose two ends are both selected nodes; they are copied into the new equipment.
     */
    private Collection<AlgaLink> _links;
    /**
     * Selected groups, forms, lines and polygons, copied without ports or links.
     */
    private Collection<AlgaGraph> _forms;
    /**
     * Link display preference read once at construction, so later preference changes do not affect
     * this command.
     */
    private AltaContentDisplayPreferencies.LinkDisplay _linkDisplay;
    
    /**
     * Build command.
     * @param appl application.
     * @param c AltaContentPanel.
     */
    public OCmdCreateEqpFromSelec (CeciliaAppl appl, AltaContentPanel c) {
        super (appl, c);
        // Captured here because firstDo and redo both place links by this value.
        this._linkDisplay = getView().getContext().getLinkDisplay();
    }

    @Override
    protected boolean prepareDo () {
        // Reads the selection once; every later step works on these collections, not on the live
        // selection.
        this._graphSelectedFromSrc = getContent().getSelectedGraphs();
        this._nodes = this._graphSelectedFromSrc.stream()
            .filter ( e -> e instanceof AlgaNode)
            .map (e -> (AlgaNode)e)
            .collect (Collectors.toList());
        // Fills _links and _linksToDelete, which the rest of prepareDo and firstDo depend on.
        computeLinksFromGraphs (this._nodes);
        this._forms = getForms (this._graphSelectedFromSrc);
       
        // Logical subs of the selected nodes; each one touched by an internal link is removed
        // below, so what remains are nodes joined to no other selected node.
        Collection<AltaSub> copyNodes = new ArrayList<> (this._nodes)
            .stream()
            .map (AlgaNode::getLogical)
            .collect (Collectors.toList());
        for (final AlgaLink link : this._links) {
            final AltaLink tLink = link.getLogical();
            copyNodes.remove (tLink.getFromSub());
            copyNodes.remove (tLink.getToSub());
        }
        if (!copyNodes.isEmpty()) {
            final int res = JOptionPane.showConfirmDialog (getPanel(), ResMsgOcas.getString ("CMD_CREATE_EQP_WARNING_NOT_RELATED"),
                    ResMsgOcas.getString ("MENU_CREATE_EQP_FROM_SELECTION"),
                    JOptionPane.YES_NO_OPTION);
            // JOptionPane.OK_OPTION and YES_OPTION share the same value, so answering Yes
            // continues and No or closing the dialog cancels.
            if (res != JOptionPane.OK_OPTION) {
                return false;
            }
        }
        
        // Check same sheet for selected items
        this._sheet = null;
        boolean sameSheet = true;
        for (final AlgaNode node : this._nodes) {
            if (this._sheet == null) {
                this._sheet = (AlgaSheet) node.getParent();
            }
            else if (this._sheet != node.getParent()) {
                sameSheet = false;
            }
        }
        for (final AlgaGraph grf : this._forms) {
            final AlgaContainer parent = grf.getParent();
            if (parent instanceof AlgaSheet) {
                sameSheet &= this._sheet == parent;
            }
            else if (parent instanceof AlgaGroup) {
                sameSheet &= this._sheet == parent.getParent();
            }
        }
        if (!sameSheet) {
            JOptionPane.showMessageDialog (getPanel(), ResMsgOcas.getString ("CMD_CREATE_EQP_ERROR_NOT_SAME_SHEET"),
                    ResMsgOcas.getString ("MENU_CREATE_EQP_FROM_SELECTION"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The chooser is shared across commands; a false result (dialog cancelled) aborts before
        // anything is created.
        final EquipmentDlgChooser dlg = getDlgChooser (JOptionCecilia.getWindowOf (getSource()), getAppl());
        dlg.setVisible (true);
        if (!dlg.getResult())
            return false;
        this._dbFolderSystem = dlg.getSelectFolder();
        this._nameEqp = dlg.getNewName();
        // Final decision is left to the base command once the selection has been checked and the
        // target chosen.
        return super.prepareDo();
    }

    @Override
    protected void firstDo () {
        // Seek the bounds
        final Collection<AlgaGraph> graphs = new LinkedHashSet<>();
        graphs.addAll (this._nodes);
        graphs.addAll (this._links);
        final int[] computeBounds = computeBounds (graphs);
        // Create new equipment
        final DBFolder[] dbPrepare = DBFactory.createModel (this._dbFolderSystem,
                getAppl().getDBUser(),
                this._nameEqp,
                "1",
                DBFolder.Family.EQUIPMENT,
                (short) 0,
                (short) 0);
        this._eqp = new AltaEquipment (dbPrepare[1]);
        // Initialize Alga/Alta Objects
        final CopyUtility utility = new CopyUtility.Default();
        final AlgaSheet sheet = this._eqp.getContent().getSheets().get (0);
        // Shared insertion index across nodes, links, forms, ports and internal links, so items
        // are added in that order.
        int i = 0;
        final Map<AltaSub, AltaSub> oldSubToNewSub = new LinkedHashMap<>();
        for (final AlgaNode node : this._nodes) {
            final AltaSub sub = node.getLogical().getCopy(utility);
            final AlgaNode copy = node.getCopy (false, utility);
            // Shifts each copy so the selection's top-left corner lands at (75, 75); e.g. with
            // bounds minX 300, a node at x 340 moves to 115.
            updateXY (copy, -computeBounds[0] + 75, -computeBounds[1] + 75);
            sub.setGraphic (copy);
            sheet.add (copy, i++);
            this._eqp.addSub (sub);
            // Maps each source sub to its copy so getFlowsToCreate can key its result by the new
            // subs.
            oldSubToNewSub.put (node.getLogical(), sub);
        }
        final Collection<AlgaLink> newLinks = new HashSet<> ();
        for (final AlgaLink link : this._links) {
            final AltaLink tLink = link.getLogical().getCopy (utility);
            // Registers the source link against its copy in the utility before the graphic link is
            // copied with it.
            utility.setRef (link.getLogical(), tLink);
            final AlgaLink gLink = link.getCopy (true, utility);
            for (final Pt pt : gLink.getPoints()) {
                updateXY (pt, -computeBounds[0] + 75, -computeBounds[1] + 75);
            }
            gLink.computeControlPoints();
            final int linkIndex;
            // Background puts the link at index -1 and foreground at Integer.MAX_VALUE, the same
            // pair redo uses; otherwise links follow the shared index.
            if (this._linkDisplay == AltaContentDisplayPreferencies.LinkDisplay.BG) {
                linkIndex = -1;
            }
            else if (this._linkDisplay == AltaContentDisplayPreferencies.LinkDisplay.FG) {
                linkIndex = Integer.MAX_VALUE;
            }
            else {
                linkIndex = i;
                i++;
            }
            sheet.add (gLink, linkIndex);
            newLinks.add (gLink);
            this._eqp.addLink (tLink);
        }
        for (final AlgaGraph graph : this._forms) {
            boolean outOfBounds;
            final AlgaGraph copy = graph.getCopy (true, utility);
            // The first move applies the same 75-margin shift as the nodes; a form still left of
            // or above the margin is then pushed by 50 in both directions until it is clear, e.g.
            // x 30 becomes 80.
            outOfBounds = moveGraph (copy, -computeBounds[0] + 75, -computeBounds[1] + 75);
            while (outOfBounds) {
                outOfBounds = moveGraph (copy, 50, 50);
            }
            sheet.add (copy, i++);
        }
        // Size of the selection's bounding box, without the 75 margin; it sets where the right and
        // bottom edges of the new equipment lie for its flows.
        final int widthEqp = computeBounds[2] - computeBounds[0];
        this._eqp.setWidth (widthEqp);
        final int heightEqp = computeBounds[3] - computeBounds[1];
        this._eqp.setHeight (heightEqp);
        // Must run before the port loop, which reads the content width and height to place edge
        // ports 40 units inside them.
        this._eqp.getContent().computeSize (null);
        // For each new sub, the flows that must be exposed as ports of the new equipment.
        final Map<AltaSub, Set<AltaFlow>> flowsToCreate = getFlowsToCreate (oldSubToNewSub);
        final List<AltaFlow> newFlows = new ArrayList<>();
        final List<PortToSub> listPortToSub = new ArrayList<>();
        for (final Map.Entry<AltaSub, Set<AltaFlow>> entry : flowsToCreate.entrySet()) {
            final AltaSub sub = entry.getKey();
            final Set<AltaFlow> flows = entry.getValue();
            for (final AltaFlow flow : flows) {
                final StringBuilder sb = new StringBuilder();
                sb.append (flow.getName());
                sb.append ('_');
                sb.append (sub.getName());
                // The new equipment flow is named after the source flow and the sub, e.g. flow
                // "in" on sub "P1" gives "in_P1", with the same type and orientation.
                final AltaFlow newFlow = new AltaFlow (sb.toString(), flow.getType());
                newFlow.setOrientation (flow.getOrientation());
                final AlgaTransform transform = sub.getGraphic().getTransform();
                // Maps the flow's coordinates through the sub graphic's transform into that
                // graphic's local frame.
                final Pt pt = transform.convertPoint (flow.getX(), flow.getY(), sub.getGraphic().getW(), sub.getGraphic().getH());
                int xOnSub = pt.getX();
                int yOnSub = pt.getY();
                // A flow on the sub's left edge maps to the equipment's left edge, one on its
                // right edge to widthEqp, and any other is made relative to the bounding box by
                // removing the 75 margin; e.g. sub at x 175 and flow at x 10 gives 110.
                if (xOnSub == 0) {
                    xOnSub = 0;
                }
                else if (xOnSub == (transform.isRotate() ? sub.getNode().getHeight() : sub.getNode().getWidth())) {
                    xOnSub = widthEqp;
                }
                else {
                    xOnSub = sub.getGraphic().getX() - 75 + xOnSub;
                }
                if (yOnSub == 0) {
                    yOnSub = 0;
                }
                else if (yOnSub == (transform.isRotate() ? sub.getNode().getWidth() : sub.getNode().getHeight())) {
                    yOnSub = heightEqp;
                }
                else {
                    yOnSub = sub.getGraphic().getY() - 75 + yOnSub;
                }
                newFlow.setX (xOnSub);
                newFlow.setY (yOnSub);
                // The port's drawing position follows the same edge rule: 40 inside the left or
                // right edge, otherwise the flow's point on the copied sub in sheet coordinates.
                final AlgaPort port = this._eqp.createPort (newFlow);
                if (xOnSub == 0) {
                    port.setCX (40);
                }
                else if (xOnSub == widthEqp) {
                    port.setCX (this._eqp.getContent().getWidth() - 40);
                }
                else {
                    port.setCX (sub.getGraphic().getX() + pt.getX());
                }
                if (yOnSub == 0) {
                    port.setCY (40);
                }
                else if (yOnSub == heightEqp) {
                    port.setCY (this._eqp.getContent().getHeight() - 40);
                }
                else {
                    port.setCY (sub.getGraphic().getY() + pt.getY());
                }
                sheet.add (port, i++);
                // Keeps the new port, the copied sub and the source flow together for the internal
                // links and the replacement links below.
                listPortToSub.add (new PortToSub(port, sub, flow));
                newFlows.add (newFlow);
            }
        }
        // The equipment's flows are installed before the internal links are chosen from each
        // port's flow.
        this._eqp.setFlows (newFlows);
        for (final PortToSub portToSub : listPortToSub) {
            final AlgaPort port = portToSub.getPort();
            final AltaSub sub = portToSub.getSub();
            final AltaFlow flow = portToSub.getFlow();
            // Chooses the link joining the copied sub's flow to the matching port flow inside the
            // new equipment.
            final AltaLink link = OCmdLinkCreate.selectValidLink (getView(),
                    this._eqp,
                    sub,
                    flow,
                    null,
                    port.getFlow());
            final AlgaLink gLink = new AlgaLink().setLogical (link);
            this._eqp.addLink (link);
            gLink.computeControlPoints();
            sheet.add (gLink, i++);
        }
        // Runs after all subs, links and flows exist, on the object of the prepared folder.
        this._eqp.configureModels (dbPrepare[1].getObject());

        // Save and open equipment
        final DBFolder dbCreate = getAppl().getDAOFactory().createFolderDAO().create (dbPrepare[0]);
        if (dbCreate == null) {
            JOptionPane.showMessageDialog (
                    JOptionCecilia.getTopContainerOf (getSource()),
                    ResMsgObj.msgFormat ("MSG_FOL_ERR_CREATE"),
                    JOptionCecilia.getTopTitleOf (getSource()),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        dbCreate.setMustBeUpdated (true);
        getAppl().refreshDAOFolder (true);
        // Selects the new equipment in the folder tree after the current event has been handled.
        SwingUtilities.invokeLater (
                new DBFolderSelectUtility (getAppl().getTopWindow()
                        .getFolders().getTree (DBFolder.Family.EQUIPMENT), dbCreate));
        // Links to the new sub equipment, added again on each redo
        this._linksToAdd = new LinkedHashSet<>();
        // Create a sub equipment
        this._subEqp = new AltaSub (this._eqp, this._nameEqp);
        // The sub node takes the selection's top-left corner in source coordinates, so it appears
        // where the selection was.
        final AlgaNode eqpGNode = new AlgaNode().setLogical (this._subEqp);
        eqpGNode.setX (computeBounds[0]);
        eqpGNode.setY (computeBounds[1]);
        for (final PortToSub portToSub : listPortToSub) {
            final AltaFlow flowEqp = portToSub.getPort().getFlow();
            // Finds the source sub whose copy this port serves, by scanning the copy utility in
            // reverse.
            final AltaSub oldSub = getSubSrc ((CopyUtility.Default)utility, portToSub.getSub());
            final AltaFlow flowSub = portToSub.getFlow();
            // Each boundary link attached to that source sub and flow gets a replacement from the
            // other end to the sub node's matching flow; other ends and directions are kept.
            for (final AlgaLink link : this._linksToDelete) {
                final AltaLink tLink = link.getLogical();
                final AltaFlow fromFlow = tLink.getFromFlow();
                final AltaFlow toFlow = tLink.getToFlow();
                final AltaSub fromSub = tLink.getFromSub();
                final AltaSub toSub = tLink.getToSub();
                AltaLink newLink = null;
                if (fromSub == oldSub && fromFlow == flowSub)
                    newLink = OCmdLinkCreate.selectInitialValidLink (getView(), new HashSet<>(), this._subEqp, flowEqp, toSub, toFlow, false);
                else if (toSub == oldSub && toFlow == flowSub) {
                    newLink = OCmdLinkCreate.selectInitialValidLink (getView(), new HashSet<>(), fromSub, fromFlow, this._subEqp, flowEqp, false);
                }
                // No replacement is added when no valid link is found; the link's field choices
                // are carried over when set.
                if (newLink != null) {
                    if (tLink.getToField() != null)
                        newLink.setToField (tLink.getToField());
                    if (tLink.getFromField() != null)
                        newLink.setFromField (tLink.getFromField());
                    this._linksToAdd.add (new AlgaLink().setLogical (newLink));
                }
            }
        }
        // First use skips the database existence check, since the equipment was just saved; the
        // command then enters the undo history.
        redo (true);
        getPanel().addHisto (this);
    }

    @Override
    public void undo () {
        // Reverses redo: removes the replacement links and the sub node, then puts back the
        // selected nodes, both kinds of links and the forms.
        final AltaEquipment mainEquip = getNode();
        // Unset new Equipment
        for (final AlgaLink linkToAdd : this._linksToAdd) {
            mainEquip.delLink (linkToAdd.getLogical());
            this._sheet.remove (linkToAdd);
        }
        mainEquip.delSub (this._subEqp);
        this._sheet.remove (this._subEqp.getGraphic());
        // Reset selection
        for (final AlgaNode node : this._nodes) {
            mainEquip.addSub (node.getLogical());
            // Restored nodes and forms go to Integer.MAX_VALUE and links to -1, whatever their
            // earlier order.
            this._sheet.add (node, Integer.MAX_VALUE);
        }
        for (final AlgaLink link : this._links) {
            mainEquip.addLink (link.getLogical());
            this._sheet.add (link, -1);
        }
        for (final AlgaLink link : this._linksToDelete) {
            mainEquip.addLink (link.getLogical());
            this._sheet.add (link, -1);
        }
        for (final AlgaGraph form : this._forms) {
            this._sheet.add (form, Integer.MAX_VALUE);
        }
        // Refreshes the panel and marks the equipment as modified with its structure changed, as
        // redo does.
        getPanel().refreshContent();
        getNode().setModified (true);
        getNode().updateDependTimeUpdt (getAppl().getDAOFactory(), getNode().getWorkingRelations());
        getNode().setChangeInternalStructure (true);
    }

    @Override
    public void redo () {
        redo (false);
    }
    /**
     * Applies the replacement: removes selected links, boundary links, nodes and forms from the
     * source, then adds the sub node and its replacement links.
     */
    private void redo (boolean firstUse) {
        // Check if equipment still exists
        if (!firstUse) {
            // On later redos the new equipment's folder is looked up by ID; if it no longer exists
            // an error is shown, the undo history is cleared and nothing changes.
            final DBFolder folder = this._subEqp.getNode().getDBFolder();
            final DBFolder find = getAppl().getDAOFactory().createFolderDAO().find (folder.getID());
            if (find == null) {
                JOptionPane.showMessageDialog (getPanel(),
                        ResMsgOcas.msgFormat ("CMD_CREATE_EQP_ERROR_NOT_EXISTING", folder.getRefPath()),
                        ResMsgOcas.getString ("CMD_CREATE_EQP_TITLE_DLG"),
                        JOptionPane.ERROR_MESSAGE);
                getPanel().getAltaComponent().getUndoManager().clear();
                return;
            }
        }
        final AltaEquipment mainEquip = getNode();
        for (final AlgaLink link : this._links) {
            mainEquip.delLink (link.getLogical());
            this._sheet.remove (link);
        }
        for (final AlgaLink link : this._linksToDelete) {
            mainEquip.delLink (link.getLogical());
            this._sheet.remove (link);
        }
        for (final AlgaNode node : this._nodes) {
            mainEquip.delSub (node.getLogical());
            this._sheet.remove (node);
        }
        for (final AlgaGraph form : this._forms) {
            this._sheet.remove (form);
        }
        // Add new Equipment
        mainEquip.addSub (this._subEqp);
        this._sheet.add (this._subEqp.getGraphic(), Integer.MAX_VALUE);
        this._subEqp.getGraphic().computeControlPoints();
        for (final AlgaLink linkToAdd : this._linksToAdd) {
            mainEquip.addLink (linkToAdd.getLogical());
            // Replacement links follow the captured display choice: -1 for background and
            // Integer.MAX_VALUE otherwise.
            this._sheet.add (linkToAdd, this._linkDisplay == AltaContentDisplayPreferencies.LinkDisplay.BG ? -1 : Integer.MAX_VALUE);
            linkToAdd.computeControlPoints();
        }
        getPanel().refreshContent();
        getNode().setModified (true);
        getNode().updateDependTimeUpdt (getAppl().getDAOFactory(), getNode().getWorkingRelations());
        getNode().setChangeInternalStructure (true);
    }
    // Move the graph by the given offsets and tell if it lies inside the 75 margin
    private boolean moveGraph (final AlgaGraph copy, final int valX, final int valY) {
        boolean outOfBounds = false;
        if (copy instanceof AlgaGroup) {
            final AlgaGroup grp = (AlgaGroup) copy;
            for (final AlgaGraph subGraph : grp.getGraphs()) {
                outOfBounds |= moveGraph (subGraph, valX, valY);
            }
        }
        else if (copy instanceof AlgaPoints) {
            final AlgaPoints pts = (AlgaPoints) copy;
            final List<Pt> listPts = pts.getPoints();
            for (final Pt pt : listPts) {
                outOfBounds |= updateXY (pt, valX, valY);
            }
        }
        else if (copy instanceof AlgaDraw) {
            outOfBounds |= updateXY (copy, valX, valY);
        }
        copy.computeControlPoints();
        return outOfBounds;
    }
    
    /**
     * Moves the graph by the offsets and tells whether the new x or y is below the 75 margin, e.g.
     * x 40 moved by 20 gives 60 and true.
     */
    private boolean updateXY (final AlgaGraph copy, final int valX, final int valY) {
        final int newX = copy.getX() + valX;
        final int newY = copy.getY() + valY;
        copy.setX (newX);
        copy.setY (newY);
        return newX < 75 || newY < 75;
    }
    
    /**
     * Same as the graph form, for a single point of a line or polygon.
     */
    private boolean updateXY (final Pt pt, final int valX, final int valY) {
        final int newX = pt.getX() + valX;
        final int newY = pt.getY() + valY;
        pt.setX (newX);
        pt.setY (newY);
        return newX < 75 || newY < 75;
    }
    
    /**
     * Scans every link on every source sheet, not only the selected ones, and sorts it by how many
     * ends lie on selected nodes: two go to _links, one to _linksToDelete, none is ignored.
     */
    private void computeLinksFromGraphs (final Collection<AlgaNode> graphs) {
        this._links = new HashSet<>();
        this._linksToDelete = new HashSet<>();
        final Collection<AlgaLink> allLinks = new HashSet<> ();
        for (final AlgaSheet sheet : getContent().getSheets()) {
            allLinks.addAll (sheet.getGraphs().stream()
                                .filter (e -> e instanceof AlgaLink)
                                .map (e -> (AlgaLink)e)
                                .collect (Collectors.toList()));
        }
        for (final AlgaLink link : allLinks) {
            final AltaLink tLink = link.getLogical();
            final AltaSub fromSub = tLink.getFromSub();
            final AltaSub toSub = tLink.getToSub();
            // A link end without a sub is attached to a flow of the equipment itself, so its
            // graphic comes from the equipment; such an end never matches a selected node.
            final AlgaWithPorts fromGNode = fromSub == null ? getNode().getGraphic (tLink.getFromFlow()) : fromSub.getGraphic();
            final AlgaWithPorts toGNode = toSub == null ? getNode().getGraphic (tLink.getToFlow()) : (toSub.getGraphic());
            if (graphs.contains (fromGNode) && graphs.contains (toGNode)) {
                this._links.add (link);
                continue;
            }
            if (graphs.contains (fromGNode) || graphs.contains (toGNode)) {
                this._linksToDelete.add (link);
                continue;
            }
        }
    }
    
    /**
     * Keeps groups, forms, lines and polygons, the shapes copied as plain drawings.
     */
    private Collection<AlgaGraph> getForms (final Collection<AlgaGraph> graphs) {
        return graphs.stream()
            .filter (e -> e instanceof AlgaGroup ||
                    e instanceof AlgaForm ||
                    e instanceof AlgaLine ||
                    e instanceof AlgaPolygone)
            .collect (Collectors.toList());
    }

    /**
     * Ports are skipped; each other graph widens the box by its selection bounds. With no usable
     * graph the result keeps the extreme int values as min and max.
     */
    private int[] computeBounds (final Collection<AlgaGraph> graphSelectedFromSrc) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (final AlgaGraph grf : graphSelectedFromSrc) {
            if (grf instanceof AlgaPort)
                continue;
            final Rectangle r = grf.getSelectBounds();
            minX = (int) Math.min (r.getMinX(), minX);
            minY = (int) Math.min (r.getMinY(), minY);
            maxX = (int) Math.max (r.getMaxX(), maxX);
            maxY = (int) Math.max (r.getMaxY(), maxY);
        }
        return new int[] { minX, minY, maxX, maxY };
    }

    
    /**
     * Chooser shared by every instance of this command and built lazily under the lock object.
     */
    private static EquipmentDlgChooser _dbFTChooser = null;
    private static Object _LockerDlgChooser = new Object();
    /**
     * The first call's window becomes the dialog owner; later calls only place the shared dialog
     * relative to the given window.
     */
    EquipmentDlgChooser getDlgChooser (final Window win, final CeciliaAppl appl) {
        EquipmentDlgChooser dlg;
        if (_dbFTChooser == null) {
            dlg = null;
            synchronized (_LockerDlgChooser) {
                if (_dbFTChooser == null) {
                    dlg = new EquipmentDlgChooser (win, appl);
                    dlg.getPanelSelect().resetCache();
                }
                if (_dbFTChooser == null) {
                    _dbFTChooser = dlg;
                }
            }
        }
        _dbFTChooser.setLocationRelativeTo (win);
        return _dbFTChooser;
    }

    /**
     * Prompt dialog box for selection of a DBFolder (and optionally a DBUnit).
     */
    public static class EquipmentDlgChooser extends DBWrapSaveAsDlg {
        public EquipmentDlgChooser(final Window owner, final PlugableAppl appl) {
            super(owner, appl, DBFolder.Family.EQUIPMENT, false);
            setTitle(ResMsgOcas.getString("CMD_CREATE_EQP_TITLE_DLG"));
            setIconImage(ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_").getImage());
            make(owner);
        }

        @Override
        protected DBFolderPanelSelect createPanelSelect() {
            return new DBFolderPanelSelectFilterFlags(_application, DBFolder.Family.EQUIPMENT) {
                @Override
                protected DBFolderTreeModel createTreeModel(final PlugableAppl appl, final DBFolder.Family dbFamily) {
                    final DAOFactory daoFactory = appl.getDAOFactory();
                    return new DBFolderTreeModel(daoFactory.createFolderDAO(), daoFactory.createUserDAO(),
                            appl.getDBUser(), DBFolder.Family.EQUIPMENT, "Select-Equipment") {

                        @Override
                        public boolean acceptFolder(final DBFolder dbFolder) {
                            return selectFolder(dbFolder);
                        }
                    };
                }
            };
        }
    }
    /**
     * Reverse lookup in the copy utility: returns the original sub whose recorded copy is newSub,
     * or null if none is found.
     */
    private AltaSub getSubSrc (CopyUtility.Default utility, AltaSub newSub) {
        for (Map.Entry<Object,Object> entry : utility.entrySet()) {
            if (entry.getKey() instanceof AltaSub && entry.getValue() == newSub)
                return (AltaSub) entry.getKey();
        }
        return null;
    }
    /**
     * Starts an empty set for each new sub, then adds non-local flows used by boundary links and
     * every non-local flow of the sub's node that no internal link uses. E.g. a sub with flows a,
     * b, c, where a has an internal link and b a boundary link, gets b and c.
     */
    private Map<AltaSub, Set<AltaFlow>> getFlowsToCreate (Map<AltaSub, AltaSub> oldSubToNewSub) {
        final Map<AltaSub, Set<AltaFlow>> flowsToCreate = new LinkedHashMap<> ();
        final List<AltaSub> subs = this._nodes.stream().map (AlgaNode::getLogical).collect (Collectors.toList());
        for (final AltaSub sub : subs) {
            flowsToCreate.put (oldSubToNewSub.get (sub), new HashSet<> ());
        }
        for (final AlgaLink link : this._linksToDelete) {
            final AltaLink tLink = link.getLogical();
            final AltaSub fromSub = tLink.getFromSub();
            final AltaFlow fromFlow = tLink.getFromFlow();
            if (subs.contains (fromSub) && fromFlow.getOrientation() != AltaFlow.Orientation.LOCAL )
                flowsToCreate.get (oldSubToNewSub.get (fromSub)).add (fromFlow);
            final AltaSub toSub = tLink.getToSub();
            final AltaFlow toFlow = tLink.getToFlow();
            if (subs.contains (toSub) && toFlow.getOrientation() != AltaFlow.Orientation.LOCAL)
                flowsToCreate.get (oldSubToNewSub.get (toSub)).add (toFlow);
        }
        for (final AltaSub sub : subs) {
            Set<AltaFlow> flows = new HashSet<> (sub.getNode().getFlows());
            flows = flows
                    .stream()
                    .filter (e -> e.getOrientation() != AltaFlow.Orientation.LOCAL)
                    .collect (Collectors.toSet());
            for (final AlgaLink link : this._links) {
                final AltaLink tLink = link.getLogical();
                if (tLink.getToSub() == sub) {
                    flows.remove (tLink.getToFlow());
                }
                if (tLink.getFromSub() == sub) {
                    flows.remove (tLink.getFromFlow());
                }
            }
            flowsToCreate.get (oldSubToNewSub.get (sub)).addAll (flows);
        }
        return flowsToCreate;
    }
    /**
     * Keeps a created port, its copied sub and the source flow together between the port loop and
     * the later link steps.
     */
    private static class PortToSub {
        private AlgaPort _port;
        private AltaSub _sub;
        private AltaFlow _flow;
        public PortToSub (final AlgaPort port, final AltaSub sub, final AltaFlow flow) {
            this._port = port;
            this._sub = sub;
            this._flow = flow;
        }
        
        public AltaFlow getFlow () {
            return this._flow;
        }
        
        public AlgaPort getPort () {
            return this._port;
        }
        
        public AltaSub getSub () {
            return this._sub;
        }
    }
}
