/*
 * Draws a simulation graph and shows live variable values as HTML tooltips for whatever lies under
 * the mouse. Each mouse move is divided by the zoom to get model coordinates. defineSimulTootip
 * then finds the node, flow, link or port at that point and builds the tooltip from context
 * variables looked up by path. While the mouse is inside the view, the shared Swing ToolTipManager
 * delays are swapped for this view's configured delays and put back on exit, with
 * _ttipChangeActive keeping the save and restore paired. Popup requests from mouse triggers and
 * from the context-menu key are forwarded to the owning panel.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.ToolTipManager;

public class AltaSimulView extends AltaContentView {

    /**
     * Owning panel, which receives every popup request made by this view.
     */
    AltaSimulPanel _panel;

    /**
     * True between a mouseEntered and the next mouseExited while the shared manager holds this
     * view's delays. It stops a second enter from saving the view's own delays as the values to
     * restore.
     */
    private boolean _ttipChangeActive;
    /**
     * Delays this view applies while hovered, resolved once in the constructor.
     */
    private int _ttipViewInitialDelay;
    private int _ttipViewDismissDelay;
    private int _ttipViewReshowDelay;
    /**
     * Shared manager delays captured on enter and restored on exit.
     */
    private int _ttipSaveInitialDelay;
    private int _ttipSaveDismissDelay;
    private int _ttipSaveReshowDelay;
    /**
     * Default initial delay in milliseconds. A negative value, whether default or from the
     * property, means the shared manager's delay at construction time is kept.
     */
    public static final int PROP_DEF_MBSA_SIMUL_TTIP_INITIAL = 500;
    public static final String PROP_MBSA_SIMUL_TTIP_INITIAL = "cecilia.mbsa.simul.TTipInitialDelay";
    /**
     * A default of -1 makes the dismiss delay follow the shared manager unless the property sets a
     * non-negative value.
     */
    public static final int PROP_DEF_MBSA_SIMUL_TTIP_DISMISS = -1;
    public static final String PROP_MBSA_SIMUL_TTIP_DISMISS = "cecilia.mbsa.simul.TTipDismissDelay";
    public static final int PROP_DEF_MBSA_SIMUL_TTIP_RESHOW = -1;
    public static final String PROP_MBSA_SIMUL_TTIP_RESHOW = "cecilia.mbsa.simul.TTipReshowDelay";
    
    /**
     * Field-count threshold: records with fewer fields are listed in one column, larger ones are
     * laid out as a multi-column table.
     */
    public static final int PROP_DEF_MBSA_SIMUL_RECORD_FIELD_TTIP = 40;
    public static final String PROP_MBSA_SIMUL_RECORD_FIELD_TTIP = "cecilia.mbsa.simul.MaxFieldForTooltip";
    
    
    public AltaSimulView(AlgaContext context, AltaSimulPanel panel) {
        super(context);
        _panel = panel;

        ToolTipManager tooltipMng = ToolTipManager.sharedInstance();

        // Integer.getInteger reads a system property and returns the default when the property is
        // unset or not a valid integer.
        _ttipViewInitialDelay = Integer.getInteger(PROP_MBSA_SIMUL_TTIP_INITIAL, PROP_DEF_MBSA_SIMUL_TTIP_INITIAL);
        if (_ttipViewInitialDelay < 0) {
            _ttipViewInitialDelay = tooltipMng.getInitialDelay();
        }

        _ttipViewDismissDelay = Integer.getInteger(PROP_MBSA_SIMUL_TTIP_DISMISS, PROP_DEF_MBSA_SIMUL_TTIP_DISMISS);
        if (_ttipViewDismissDelay < 0) {
            _ttipViewDismissDelay = tooltipMng.getDismissDelay();
        }

        _ttipViewReshowDelay = Integer.getInteger(PROP_MBSA_SIMUL_TTIP_RESHOW, PROP_DEF_MBSA_SIMUL_TTIP_RESHOW);
        if (_ttipViewReshowDelay < 0) {
            _ttipViewReshowDelay = tooltipMng.getReshowDelay();
        }

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Event coordinates are in screen pixels and the hit tests work in model
                // coordinates, so they are divided by the zoom; for example x=300 at zoom 1.5
                // gives 200.
                int x = (int) (e.getX() / getZoom());
                int y = (int) (e.getY() / getZoom());
                defineSimulTootip(x, y);
            }
        });

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events carries it.
                if (evt.isPopupTrigger()) {
                    _panel.displayPopup(evt);
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    _panel.displayPopup(evt);
                }
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                // Saves the current shared delays before installing this view's own, so a later
                // exit can restore them.
                if (!_ttipChangeActive) {
                    ToolTipManager tooltipMng = ToolTipManager.sharedInstance();
    
                    _ttipSaveInitialDelay = tooltipMng.getInitialDelay();
                    tooltipMng.setInitialDelay(_ttipViewInitialDelay);
    
                    _ttipSaveReshowDelay = tooltipMng.getReshowDelay();
                    tooltipMng.setReshowDelay(_ttipViewReshowDelay);
    
                    _ttipSaveDismissDelay = tooltipMng.getDismissDelay();
                    tooltipMng.setDismissDelay(_ttipViewDismissDelay);
                    _ttipChangeActive = true;
                }
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                // Restores only if an enter actually swapped the delays.
                if (_ttipChangeActive) {
                    ToolTipManager tooltipMng = ToolTipManager.sharedInstance();
                    tooltipMng.setInitialDelay(_ttipSaveInitialDelay);
                    tooltipMng.setReshowDelay(_ttipSaveReshowDelay);
                    tooltipMng.setDismissDelay(_ttipSaveDismissDelay);
                    _ttipChangeActive = false;
                }
            }

        });
        
        addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyReleased(KeyEvent evt) {
                // The context-menu key without Alt opens the popup through a synthetic release
                // event that has its popup-trigger flag set. The event is placed 100 px left of
                // and 200 px above the view centre; an 800x600 view gives (300, 100).
                if (evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && !evt.isAltDown()) {
                    int x = getWidth()/2 - 100;
                    int y = getHeight()/2 - 200;
                    _panel.displayPopup(new MouseEvent(AltaSimulView.this, MouseEvent.MOUSE_RELEASED, new Date().getTime(), evt.getModifiersEx(), x, y, 1, true));
                }
                
            }
        });
    }

    /**
     * The tooltip text is the instance prefix followed by the element path, plus values from
     * context variables. When nothing is under the point, the builder stays empty and the tooltip
     * is cleared.
     */
    protected void defineSimulTootip(int x, int y) {
        AlgaGraph grf = getContent().getGraphAtPoint(x, y, getContext().getLinkDisplay());
        StringBuilder sb = new StringBuilder();
        if (grf != null) {

            if (grf instanceof AlgaNode) {
                AlgaNode node = (AlgaNode) grf;
                // Within a node, a flow at the point takes priority over listing the node's
                // states.
                AltaFlow flow = node.getFlowAt(x, y);
                if (flow != null) {
                    StringBuilder path = new StringBuilder();
                    // The variable key is "node.flow" without the instance prefix; the prefix is
                    // added only to the displayed title.
                    path.append(node.getLogical().getName()).append(".").append(flow.getName());

                    sb.append("<html><b>");
                    sb.append(getContext().getInstance()).append(path.toString());
                    sb.append("</b>");
                    if (flow.isRecord()) {
                        DBRecord type = (DBRecord) flow.getType();
                        appendFlowRecordToTooltip(sb, path.toString(), type);
                    } else {
                        appendFlowValueToTooltip(sb, path.toString());
                    }

                    sb.append("</html>");
                } else {

                    String path = node.getLogical().getName();

                    sb.append("<html><b>");
                    sb.append(getContext().getInstance()).append(path);
                    sb.append("</b>");

                    // With no flow under the point, every state of the node is listed with the
                    // value of the variable "node.state", or "???" if the context has no such
                    // variable.
                    List<AltaState> states = node.getLogical().getNode().getStates();
                    if (!states.isEmpty()) {
                        sb.append("<br/><ul>");

                        for (int i = 0; i < states.size(); i++) {
                            AltaState state = states.get(i);
                            sb.append("<li>").append(state.getName()).append(" : ");
                            ViewVariable var = getContext().getVariable(path+"."+state.getName());
                            if (var != null) {
                                sb.append(var.getSValue());
                            } else {
                                sb.append("???");
                            }
                            sb.append("</li>");
                        }
                        sb.append("</ul>");
                    }
                    sb.append("</html>");

                }

            } else if (grf instanceof AlgaLink) {
                AlgaLink link = (AlgaLink) grf;

                sb.append("<html><b>");
                sb.append(link.getTooltip());
                sb.append("</b>");

                // The logical link writes its own path into the builder. An IOException is
                // swallowed, leaving whatever was appended before it.
                StringBuilder path = new StringBuilder();
                try {
                    link.getLogical().appendTo(path);
                } catch (IOException e) {
                }

                if (link.getLogical().isRecord()) {
                    // For a record link, the field list comes from the type of the link's target
                    // flow.
                    DBRecord type = (DBRecord) link.getLogical().getToFlow().getType();

                    appendFlowRecordToTooltip(sb, path.toString(), type);
                } else {
                    appendFlowValueToTooltip(sb, path.toString());
                }
                sb.append("</html>");

            } else if (grf instanceof AlgaPort) {

                // A port's lookup path is the bare flow name, with no node prefix.
                AltaFlow flow = ((AlgaPort) grf).getFlow();
                String path = flow.getName();

                sb.append("<html><b>");
                sb.append(getContext().getInstance()).append(path);
                sb.append("</b>");
                if (flow.isRecord()) {
                    DBRecord type = (DBRecord) flow.getType();
                    appendFlowRecordToTooltip(sb, path, type);
                } else {
                    appendFlowValueToTooltip(sb, path);
                }
                sb.append("</html>");

            }
        }
        // An empty builder means no known element was hit; a null tooltip text removes the
        // tooltip.
        if (sb.length() > 0) {
            setToolTipText(sb.toString());
        } else {
            setToolTipText(null);
        }

    }

    /**
     * Appends " : value" in italics, or "???" when the path has no variable.
     */
    private void appendFlowValueToTooltip(StringBuilder sb, String path) {
        sb.append(" : <i>");
        ViewVariable var = getContext().getVariable(path);
        if (var != null) {
            sb.append(var.getSValue());
        } else {
            sb.append("???");
        }
        sb.append("</i>");
    }

    /**
     * Record fields are looked up as "path^field". The limit is reread from the system property on
     * every call, so a change takes effect on the next tooltip.
     */
    private void appendFlowRecordToTooltip(StringBuilder sb, String path, DBRecord dbRecord) {
        int limit = Integer.getInteger(PROP_MBSA_SIMUL_RECORD_FIELD_TTIP, PROP_DEF_MBSA_SIMUL_RECORD_FIELD_TTIP);
        if (dbRecord.getValueCount() < limit) {
            sb.append("<br/><ul>");

            for (int i = 0; i < dbRecord.getValueCount(); i++) {
                DBRecordField field = dbRecord.getFieldAt(i);
                sb.append("<li>").append(field.getName()).append(" : ");
                ViewVariable var = getContext().getVariable(path+"^"+field.getName());
                if (var != null) {
                    sb.append(var.getSValue());
                } else {
                    sb.append("???");
                }
                sb.append("</li>");
            }
            sb.append("</ul>");

        } else {
            
            sb.append("<br/><table border=0 cellspacing=2 cellpadding=1> <tr>");
            
            int nbrValue = dbRecord.getValueCount();
            // One column per full block of limit fields plus one, and enough rows to cover every
            // field. With 100 fields and a limit of 40 this gives 3 columns of 34 rows (102
            // slots), and the idx check skips the 2 spare slots. Fields fill column by column.
            int nbrCol = nbrValue / limit + 1;
            int nbrRow = nbrValue / nbrCol + 1;
            
            int idx = 0;
            for (int col = 0; col < nbrCol; col++) {
                sb.append("<td><ul>");
                for (int row = 0; row < nbrRow; row++) {
                    
                    if (idx < nbrValue) {
                        DBRecordField field = dbRecord.getFieldAt(idx++);
                        sb.append("<li>").append(field.getName()).append(" : ");
                        ViewVariable var = getContext().getVariable(path+"^"+field.getName());
                        if (var != null) {
                            sb.append(var.getSValue());
                        } else {
                            sb.append("???");
                        }
                        sb.append("</li>");
                    }
                }
                sb.append("</ul></td>");
            }
            sb.append("</tr></table>");
        }
    }

    /**
     * The cast requires the context given to the constructor to be an AlgaSimulContext; anything
     * else throws ClassCastException here.
     */
    @Override
    public AlgaSimulContext getContext() {
        return (AlgaSimulContext) super.getContext();
    }

    /**
     * With a node selected, returns the instance prefix plus the node name. Otherwise returns the
     * instance with one trailing dot removed, so "sys.a." becomes "sys.a".
     */
    public String getSelectedComponentPath() {
        AlgaGraph graph = getContent().getSelectedGraph();
        if (graph != null && graph instanceof AlgaNode) {
            StringBuilder sb = new StringBuilder().append(getContext().getInstance());
            sb.append(((AlgaNode) graph).getLogical().getName());
            return sb.toString();
        }

        String result = getContext().getInstance();
        if (!result.isEmpty() && result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

}
