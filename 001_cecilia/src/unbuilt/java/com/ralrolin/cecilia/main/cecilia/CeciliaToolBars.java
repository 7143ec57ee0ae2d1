/*
 * Builds the main window's toolbars from actions looked up by key in a DeclareActions registry.
 * createBar is the single entry point: it takes the container to fill, builds each bar in a fixed
 * order, adds it to the container and records it under a name in an insertion-ordered map, then
 * lets go of the container. The reader flag leaves out the buttons that change a document and
 * drops the design, alignment and link bars entirely. The zoom combo box is not an action, so it
 * is kept in a separate component map that callers reach through getComponent. Action keys missing
 * from the registry are logged and skipped instead of failing the build.
 */
package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.mbsa.simul.SimulationActionStartWithChoice;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;

import java.awt.Container;
import java.awt.Insets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Gestionnaire de toolbar.<br>
 * <br>
 * Association des toolbars aux actions. <br>
 */
public class CeciliaToolBars {

    /** Journal.*/
    private static Logger _LOG = Logger.getLogger(CeciliaToolBars.class.getPackage().getName());

    /** Actions de la fenetre. */
    DeclareActions _actions;

    /** Container contenant la toolbar. */
    Container _container;

    /** Map de toolbar, gerees par le gestionnaire. <BR>
     *  Cle : nom de la toolbar, Valeur : JToolBar */
    Map<String, JToolBar> _toolbars;

    /** Map de composants supplementaires de la toolbar. <BR>
     *  Cle : nom du composant, Valeur : JComponent */
    Map<String, JComponent> _components;

    /** environnement de lecture uniquement. */
    boolean _bReader;

    /** Constructeur.
     * @param actions Actions a assigner a la toolbar.
     * @param reader environnement de lecture uniquement
     */
    public CeciliaToolBars(DeclareActions actions, boolean reader) {
        // The container is not taken here. It is only held while createBar runs.
        _actions = actions;
        // LinkedHashMap keeps the bars in creation order, so getToolbarsKey lists them in the
        // order createBar added them.
        _toolbars = new LinkedHashMap<String, JToolBar>();
        _components = new LinkedHashMap<String, JComponent>();
        // The reader flag is fixed for the life of the object and is read by createBar and by each
        // bar builder.
        _bReader = reader;
    }

    /** @return les cles des toolbar, voir _toolbars. */
    public Collection<String> getToolbarsKey() { return _toolbars.keySet(); }

    /** @return la toolbar identifiee par la cle, voir _toolbars. */
    public JToolBar getToolBar(String key) { return _toolbars.get(key); }

    /** @return le composant identifie par la cle, voir _components. */
    public JComponent getComponent(String key) { return _components.get(key); }

    /** Ajout d'une action a une toolbar.
     * @param bar Toolbar
     * @param keyAction Cle de l'action a ajouter.
     * @param noChangeMarge On ne change pas la marge par defaut du bouton. */
    private AbstractButton addItem(JToolBar bar, String keyAction, boolean noChangeMarge) {
        // An unknown key is logged and gives null without touching the bar. Callers that keep the
        // returned button must expect null.
        CeciliaAction action = _actions.getAction(keyAction);
        if (action == null) {
            _LOG.warning("Action inconnue pour la creation d'un bouton : " + keyAction);
            return null;
        }
        // Each call creates a new button from the shared action, so the same action can back
        // buttons on several bars.
        AbstractButton item = action.createButton(CeciliaAction.BorderStyle.NORMAL);
        // Buttons get a 1-pixel margin on every side unless noChangeMarge is true. The simulation
        // bar passes true and keeps the look-and-feel default margin.
        if (!noChangeMarge) {
            item.setMargin(new Insets(1,1,1,1));
        }
        bar.add(item);
        return item;
    }

    /** Ajout d'une Toolbar.
     * @param bar Toolbar
     * @param name Nom de l'identifiant associee a la toolbar. */
    private void addToolBar(JToolBar bar, String name) {
        // Only valid while createBar is running, because _container is set only there and cleared
        // in its finally block.
        _container.add(bar);
        putBar(name, bar);
    }

    /** Ajout d'une Bar a la map, controle si le nom est deja utilise.
     * @param item toolbar
     * @param name nom de la barre. */
    private void putBar(String name, JToolBar item) {
        // Map.put returns the bar previously stored under the name. A non-null result means the
        // name was taken: it is logged, the map keeps the new bar, and the old bar stays in the
        // container because addToolBar already added both.
        if (_toolbars.put(name, item) != null) {
            _LOG.warning("Nom d'une barre d'outil deja affecte : " + name);
        }
    }

    /** Creation des toolbars.
     * @param container Container contenant les toolbar. Dans
     *                  un layout. */
    public void createBar(Container container) {
        // The container is held only for this call. The finally block clears it even if a builder
        // throws. Calling createBar a second time rebuilds every bar under the same names, so each
        // putBar logs a duplicate and the container gets a second set.
        _container = container;
        try {
            // The order of these calls sets both the order of the bars in the container and the
            // key order from getToolbarsKey.
            addToolBar(createBarFile(), "Standard toolbar");
            addToolBar(createBarEdit(), "Edition toolbar");
            addToolBar(createBarZoom(), "Navigate toolbar");
            addToolBar(createBarSimul(), "Simulation toolbar");
            // In reader mode only the first four bars are built, and the design, alignment and
            // link bars are left out.
            if (!_bReader) {
                addToolBar(createBarDesign(), "Design toolbar");
                addToolBar(createBarAlign(),  "Alignment toolbar");
                addToolBar(createBarLink(),   "Link toolbar");
            }
        } finally {
            _container = null;
        }
    }

    //=========================================================================
    //
    //     Toolbar fichier
    //
    //=========================================================================
    protected JToolBar createBarFile() {
        // The bar title comes from the localized resource, while the map key is the fixed name
        // passed in createBar.
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_STANDARD"));
        addItem(bar, "CLOSE",    false);
        // SAVE is skipped in reader mode, so a reader gets CLOSE and PRINT only.
        if (!_bReader) {
            addItem(bar, "SAVE",  false);
        }
        addItem(bar, "PRINT",     false);
        return bar;
    }

    //=========================================================================
    //
    //   Toolbar Edition
    //
    //=========================================================================
    protected JToolBar createBarEdit() {
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_EDITION"));
        // In reader mode this bar keeps only COPY and SEARCH. CUT, PASTE, UNDO and REDO are
        // skipped.
        if (!_bReader) {
            addItem(bar, "CUT",          false);
        }
        addItem(bar, "COPY",         false);
        if (!_bReader) {
            addItem(bar, "PASTE",        false);
        }
        addItem(bar, "SEARCH",       false);
        if (!_bReader) {
            addItem(bar, "UNDO",         false);
            addItem(bar, "REDO",         false);
        }
        return bar;
    }

    //=========================================================================
    //
    //    Toolbar Navigation
    //
    //=========================================================================
    protected JToolBar createBarZoom() {
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_NAVIGATE"));
        addItem(bar, "ZOOM_DEC",         false);
        addItem(bar, "ZOOM_INC",         false);
        // The zoom box sits between ZOOM_INC and OCAS_UP. It is stored under ZOOM_EDITOR so it can
        // be fetched later, and a rebuild replaces it in the map without any duplicate warning.
        JComponent ctrlZoom = createCtrlZoom();
        bar.add(ctrlZoom);
        _components.put("ZOOM_EDITOR", ctrlZoom);
        addItem(bar, "OCAS_UP",          false);
        addItem(bar, "OCAS_DOWN",        false);
        addItem(bar, "OCAS_DOWN_OTHER",  false);
        return bar;
    }

    /** Creation du controleur de zoom. */
    protected JComponent createCtrlZoom() {
        // The list holds eighteen preset levels, from 20% to 400%, as plain strings with a percent
        // sign. Anyone reading the selection has to parse that text.
        JComboBox _zoomCombo = new JComboBox();
        _zoomCombo.setToolTipText(ResMsgCecilia.getString("VIEW_ZOOM_DEFINE"));
        // Ajout des pourcentages
        _zoomCombo.addItem("20%");
        _zoomCombo.addItem("30%");
        _zoomCombo.addItem("40%");
        _zoomCombo.addItem("50%");
        _zoomCombo.addItem("60%");
        _zoomCombo.addItem("70%");
        _zoomCombo.addItem("80%");
        _zoomCombo.addItem("90%");
        _zoomCombo.addItem("100%");
        _zoomCombo.addItem("125%");
        _zoomCombo.addItem("150%");
        _zoomCombo.addItem("175%");
        _zoomCombo.addItem("200%");
        _zoomCombo.addItem("225%");
        _zoomCombo.addItem("250%");
        _zoomCombo.addItem("300%");
        _zoomCombo.addItem("350%");
        _zoomCombo.addItem("400%");
        _zoomCombo.setSelectedItem("");
        // An editable box lets a user type a level that is not in the list, such as 110%.
        _zoomCombo.setEditable(true);
        // The box starts disabled, and nothing in this class enables it. That is left to whoever
        // fetches it through getComponent.
        _zoomCombo.setEnabled(false);
        return _zoomCombo;
    }

    //=========================================================================
    //
    //    Toolbar de navigation simulation
    //
    //=========================================================================
    protected JToolBar createBarSimul() {
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_SIMUL"));
        AbstractButton butAssociated;
        // The start button is kept so the choice action can be linked to it. If SIMUL_GO_START is
        // unknown, this holds null, and null is what gets linked.
        butAssociated = addItem(bar, "SIMUL_GO_START",   true);
        // SIMUL_GO_CHOICE is built by hand instead of through addItem because its action must be
        // cast to SimulationActionStartWithChoice and given the start button. Like the other
        // simulation buttons, it keeps the default margin.
        CeciliaAction action = _actions.getAction("SIMUL_GO_CHOICE");
        if (action == null) {
            _LOG.warning("Action inconnue pour la creation d'un bouton : SIMUL_GO_CHOICE");
        } else {
            AbstractButton item = action.createButton(CeciliaAction.BorderStyle.NORMAL);
            ((SimulationActionStartWithChoice) action).setAssociatedButton(butAssociated);
            bar.add(item);
        }
        addItem(bar, "SIMUL_GO_INIT",    true);
        addItem(bar, "SIMUL_GO_BACK",    true);
        addItem(bar, "SIMUL_GO_FORW",    true);
        addItem(bar, "SIMUL_GO_NEXT",    true);
        addItem(bar, "SIMUL_GO_STOP",    true);
        addItem(bar, "SIMUL_GO_SAVE",    true);
        addItem(bar, "SIMUL_GO_EVENT",   true);
        addItem(bar, "SIMUL_GO_STATE",   true);
        // Boolean.getBoolean reads a JVM system property, so SIMUL_GO_INFO appears only when it
        // runs with -Dcecilia.core.debug=true. Any other value, or no property at all, leaves it
        // out.
        if (Boolean.getBoolean("cecilia.core.debug")) {
            addItem(bar, "SIMUL_GO_INFO",    true);
        }
        addItem(bar, "SIMUL_GO_DEBUG",   true);
        return bar;
    }

    //=========================================================================
    //
    //    Toolbar de design de la page
    //
    //=========================================================================
    protected JToolBar createBarDesign() {
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_FORM"));
        addItem(bar, "OCAS_VIEW_LOCK_LOCK",  false);
        addItem(bar, "OCAS_VIEW_LOCK_UNLOCK",  false);
        // The separators split the bar into lock, mirror and order groups.
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_MIRROR_VERTICAL",   false);
        addItem(bar, "OCAS_VIEW_MIRROR_HORIZONTAL",   false);
        addItem(bar, "OCAS_VIEW_MIRROR_ROTATE",   false);
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_ORDER_FIRST",   false);
        addItem(bar, "OCAS_VIEW_ORDER_LAST",    false);
        return bar;
    }

    //=========================================================================
    //
    //    Toolbar d'alignement
    //
    //=========================================================================
    protected JToolBar createBarAlign() {
        // The separators split the buttons into left/vertical/right, center alone, and
        // top/horizontal/bottom.
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_ALIGN"));
        addItem(bar, "OCAS_VIEW_ALIGN_LEFT",      false);
        addItem(bar, "OCAS_VIEW_ALIGN_VERTICAL",  false);
        addItem(bar, "OCAS_VIEW_ALIGN_RIGHT",     false);
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_ALIGN_CENTER",    false);
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_ALIGN_TOP",        false);
        addItem(bar, "OCAS_VIEW_ALIGN_HORIZONTAL", false);
        addItem(bar, "OCAS_VIEW_ALIGN_BOTTOM",     false);
        return bar;
    }

    //=========================================================================
    //
    //    Toolbar de lien
    //
    //=========================================================================
    protected JToolBar createBarLink() {
        JToolBar bar = new JToolBar(ResMsgCecilia.getString("OPT_TOOLBAR_LINK"));
        addItem(bar, "OCAS_VIEW_LINK_DIRECT",        false);
        addItem(bar, "OCAS_VIEW_LINK_HORIZONTAL",    false);
        addItem(bar, "OCAS_VIEW_LINK_VERTICAL",      false);
        addItem(bar, "OCAS_VIEW_LINK_BOTTOM_RIGHT",  false);
        addItem(bar, "OCAS_VIEW_LINK_BOTTOM_LEFT",   false);
        addItem(bar, "OCAS_VIEW_LINK_TOP_RIGHT",     false);
        addItem(bar, "OCAS_VIEW_LINK_TOP_LEFT",      false);
        // The separators set the seven link-shape buttons apart from the arrow pair and the
        // body-style pair.
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_LINK_ARROW_DEL",     false);
        addItem(bar, "OCAS_VIEW_LINK_ARROW_ADD",     false);
        bar.add(new JToolBar.Separator());
        addItem(bar, "OCAS_VIEW_LINK_BODY_FILL",     false);
        addItem(bar, "OCAS_VIEW_LINK_BODY_PIPE",     false);
        return bar;
    }
}
