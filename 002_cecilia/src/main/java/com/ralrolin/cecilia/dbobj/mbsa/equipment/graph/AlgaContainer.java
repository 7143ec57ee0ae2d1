/*
 * Keeps an ordered list of child graphics, draws it, and passes moves, relation collection and
 * database updates down to each child. Each insert through setGraphs, add or a deep copy sets the
 * child's parent to this container, and each removal clears it. Painting order depends on the link
 * display mode in the context. Nested containers are handled by recursion in addRelation and by
 * each child's own methods elsewhere.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * This abstract class is the root class of a graphic object container
 */
public abstract class AlgaContainer extends AlgaGraph {

    /**
     * Order matters: it is the drawing order in RELATIVE mode and the index space used by add,
     * remove and indexOf.
     */
    ArrayList<AlgaGraph> _graphs = new ArrayList<AlgaGraph>();

    /**
     * Returns the live list, so changes made through it skip the parent bookkeeping done by add
     * and remove.
     */
    public Collection<AlgaGraph> getGraphs() {
        return _graphs;
    }

    /**
     * Copies the given collection so later changes to the caller's collection do not reach this
     * container, then points every child at this parent.
     */
    public void setGraphs(Collection<AlgaGraph> graphs) {
        this._graphs = new ArrayList<AlgaGraph>(graphs);
        for (int i = _graphs.size() - 1; i >= 0; i--) {
            _graphs.get(i).setParent(this);
        }
    }

    public int indexOf(AlgaGraph grf) {
        return _graphs.indexOf(grf);
    }

    public String getTooltip(AltaEquipment owner, int x, int y) {
        return "";
    }

    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        if (grfsrc instanceof AlgaContainer) {
            AlgaContainer src = (AlgaContainer) grfsrc;
            // A deep copy keeps only the children accepted by the copy utility and makes each
            // copy's parent this container. A shallow copy shares the same child objects and does
            // not reset their parent.
            if (withDepth) {
                this._graphs = new ArrayList<AlgaGraph>(src.getGraphs().size());
                AlgaGraph cpy;
                for (AlgaGraph grf : src.getGraphs()) {
                    if (util.selectForCopy(grf)) {
                        cpy = grf.getCopy(withDepth, util);
                        this._graphs.add(cpy);
                        cpy.setParent(this);
                    }
                }
            } else {
                this._graphs = new ArrayList<AlgaGraph>(src.getGraphs());
            }
        }
    }

    @Override
    public void paint(Graphics2D g, AlgaContext context) {
        final int nbrGrf = _graphs.size();
        // FG draws non-links first so links land on top, BG draws links first so other shapes
        // cover them, and RELATIVE keeps plain list order.
        switch (context.getLinkDisplay()) {
            case FG:
                AlgaGraph graph;
                for (int i = 0; i < nbrGrf; i++) {
                    graph = _graphs.get(i);
                    if (!graph.isLink()) {
                        graph.paint(g, context);
                    }
                }
                for (int i = 0; i < nbrGrf; i++) {
                    graph = _graphs.get(i);
                    if (graph.isLink()) {
                        graph.paint(g, context);
                    }
                }
                break;
            case BG:
                for (int i = 0; i < nbrGrf; i++) {
                    graph = _graphs.get(i);
                    if (graph.isLink()) {
                        graph.paint(g, context);
                    }
                }
                for (int i = 0; i < nbrGrf; i++) {
                    graph = _graphs.get(i);
                    if (!graph.isLink()) {
                        graph.paint(g, context);
                    }
                }
                break;
            case RELATIVE:
                for (int i = 0; i < nbrGrf; i++) {
                    _graphs.get(i).paint(g, context);
                }
                break;
        }
    }

    public void add(AlgaGraph graph, int idx) {
        // Integer.MAX_VALUE appends and any negative index inserts at the front. Any other index
        // must be at most the list size: with 3 children, index 5 makes ArrayList throw
        // IndexOutOfBoundsException before the parent is set.
        if (idx == Integer.MAX_VALUE) {
            _graphs.add(graph);
        } else if (idx < 0) {
            _graphs.add(0, graph);
        } else {
            _graphs.add(idx, graph);
        }
        graph.setParent(this);
    }

    /**
     * Returns the index the graphic had, or -1 when it was not a child, in which case nothing
     * changes.
     */
    public int remove(AlgaGraph graph) {
        int idx = _graphs.indexOf(graph);
        if (idx >= 0) {
            _graphs.remove(idx).setParent(null);
        }
        return idx;
    }

    public void translate(int deltaX, int deltaY) {
        for (int i = _graphs.size() - 1; i >= 0; i--) {
            _graphs.get(i).translate(deltaX, deltaY);
        }
    }

    public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
        AlgaGraph grf;
        for (int i = _graphs.size() - 1; i >= 0; i--) {
            grf = _graphs.get(i);
            // The two type checks are independent, so a graphic matching both would be recursed
            // into and also add its image relation.
            if (grf instanceof AlgaContainer) {
                ((AlgaContainer) grf).addRelation(dbSrcFolder, typeSrcRelation, relations);
            }
            if (grf instanceof AlgaImage) {
                DBFolder dbImgFolder = ((AlgaImage) grf).getDBIcon().getDBFolder();
                // Each image child adds a relation of type OA_IMAG from the source folder to the
                // folder of that image's icon.
                relations.add(new DBRelation(dbSrcFolder, typeSrcRelation, dbImgFolder, "OA_IMAG"));
            }
        }
    }

    public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
        boolean result = true;
        // Walking backwards lets a failed child be removed by index without shifting the entries
        // still to visit. Every child is updated even after a failure, and the result is false if
        // any failed.
        for (int i = _graphs.size() - 1; i >= 0; i--) {
            AlgaGraph grf = _graphs.get(i);
            if (!grf.update(daoFactory, logMng)) {
                _graphs.remove(i).setParent(null);
                result = false;
            }
        }
        return result;
    }
}
