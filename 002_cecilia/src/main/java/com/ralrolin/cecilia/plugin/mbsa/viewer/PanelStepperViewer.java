/*
 * Shows the content of a ViewStepper as a tree, with a combo box that limits which kind of node is
 * listed and a check box that turns domain display on or off. The constructor creates the
 * ViewStepper, builds the controls with initialize, which registers the tree model as the
 * stepper's listener, and only then opens the given Stepper. trash closes the stepper and drops
 * it. The two listeners change the shared tree model directly.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewFlow;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewState;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.cecilia.stepper.view.TreeRenderedNode;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/** Panel pour afficher un stepper
 * Ce panel utilise le stepper de visualisation defini par ViewStepper.
 * Il comporte une arbre dynamique.
 */
public class PanelStepperViewer extends JPanel implements PlugPanel {

    /** Control du panel.
     */
    private JTree _ctrlTree;

    /** Modele de l'arbre.
     */
    private ViewTreeModelNode _docTree;

    /** Le filtre de type affiche.
     */
    private JComboBox _ctrlType;
    /** Le domaine affiche.
     */
    private JCheckBox _ctrlDom;

    /** Le debugger.
     */
    private ViewStepper _stepper;

    /** Constructeur.
     * @param stepper Le stepper a ouvrir
     * @throws StepperException si une erreur d'ouverture du stepper
     */
    public PanelStepperViewer(Stepper stepper) throws StepperException {
        super(new BorderLayout());

        _stepper = new ViewStepper();
        initialize();
        // A StepperException from open reaches the caller, so no panel is returned.
        _stepper.open(stepper);
    }

    /* (non-Javadoc)
     * Methode destructeur. Appele par le systeme de destruction des panels.
     * Elle doit liberer les ressources utilise par le panel. Elle ne supprime pas le panel.
     */
    @Override
    public void trash() {
        // After trash, _stepper is null and the panel must not be used with the stepper again.
        _stepper.close();
        _stepper = null;

        System.gc();
    }

    /** La fenetre englobante du panel.
     */
    private JFrame _owner = null;
    
    /** Accesseur sur la fenetre englobante, recherchee au premier appel.
     * @return The owner frame.
     */
    protected JFrame getOwner() {
        // The frame is searched on each call until one is found and is then cached; the result
        // stays null while the panel is not inside a JFrame, and the cast fails if the ancestor is
        // not a JFrame.
        if (_owner == null) {
            _owner = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
        }
        return _owner;
    }

    /**
     * A combo box entry that shows the localized text for its key. The listener matches entries by
     * identity against the shared constants.
     */
    static class ItemFilter {
        ItemFilter(String key) {
            _key = key;
        }

        @Override
        public String toString() {
            return ResViewer.getString(_key);
        }

        String _key;
    }
    
    final protected static ItemFilter FILTER_ALL = new ItemFilter("PAN_STEP_FILTER_ALL");

    final protected static ItemFilter FILTER_TR = new ItemFilter("PAN_STEP_FILTER_TR");

    final protected static ItemFilter FILTER_VAR = new ItemFilter("PAN_STEP_FILTER_VAR");

    final protected static ItemFilter FILTER_FL = new ItemFilter("PAN_STEP_FILTER_FL");

    final protected static ItemFilter FILTER_ST = new ItemFilter("PAN_STEP_FILTER_ST");

    /** Initialise les controles.
     */
    protected void initialize() {
        setLayout(new BorderLayout());

        // Document
        _docTree = new ViewTreeModelNode();
        // The model is attached before the constructor calls open, so it is already listening when
        // the stepper is opened.
        _stepper.addAltaListener(_docTree);

        // Controles
        _ctrlTree = new JTree(_docTree);

        TreeRenderedNode rendered;
        rendered = new TreeRenderedNode();
        _ctrlTree.setCellRenderer(rendered);

        _ctrlTree.setRowHeight(ResIcoAbstract.getIconSize()); // Permet de generer des Row par des icones.
        add(new JScrollPane(_ctrlTree), BorderLayout.CENTER);


        JPanel north = new JPanel();

        JLabel lbl = new JLabel(ResViewer.getString("PAN_STEP_FILTER"));
        north.add(lbl);
        _ctrlType = new JComboBox();
        _ctrlType.addItem(FILTER_ALL);
        _ctrlType.addItem(FILTER_TR);
        _ctrlType.addItem(FILTER_VAR);
        _ctrlType.addItem(FILTER_FL);
        _ctrlType.addItem(FILTER_ST);

        _ctrlType.setEditable(false);
        _ctrlType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each entry maps to one view class used as the tree filter; FILTER_ALL uses the
                // common type ViewData.
                ItemFilter sel = (ItemFilter) _ctrlType.getSelectedItem();

                if (sel == FILTER_ALL) {
                    _docTree.setType(ViewData.class);
                } else if (sel == FILTER_TR) {
                    _docTree.setType(ViewTransition.class);
                } else if (sel == FILTER_VAR) {
                    _docTree.setType(ViewVariable.class);
                } else if (sel == FILTER_FL) {
                    _docTree.setType(ViewFlow.class);
                } else if (sel == FILTER_ST) {
                    _docTree.setType(ViewState.class);
                }
            }
        });

        north.add(_ctrlType);
        
        _ctrlDom = new JCheckBox(ResViewer.getString("PAN_STEP_DOMAIN"));
        // The box starts with the root's domain setting only when a root exists; otherwise it
        // stays unchecked.
        if (_docTree.getViewRoot() != null) {
            _ctrlDom.setSelected(_docTree.getViewRoot().withDomain());
        }
        _ctrlDom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing happens without a root. Otherwise the domain flag is changed on the root
                // and a structure change is fired so the tree is rebuilt with or without domains.
                if (_docTree.getViewRoot() == null) {
                    return;
                }
                _docTree.getViewRoot().setWithDomain(_ctrlDom.isSelected());
                _docTree.fireStructureChanged();
            }
        });
        north.add(_ctrlDom);

        add(north, BorderLayout.NORTH);
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugPanel#getPanel()
     */
    @Override
    public Component getPanel() {
        return this;
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugInfo#getInfo(java.lang.String)
     */
    @Override
    public String getInfo(String key) {
        // Sizes are returned as text, 400 wide and 600 high; any other key gives null.
        if (key.equals("ppanel.title")) {
            return ResViewer.getString("PAN_STEP_TITLE");
        } else if (key.equals("ppanel.default.width")) {
            return "400";
        } else if (key.equals("ppanel.default.height")) {
            return "600";
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugPanel#getIcon(java.lang.String)
     */
    @Override
    public Icon getIcon(String key) {
        // Only the key ppanel.icon has an icon; other keys give null.
        if (key.equals("ppanel.icon")) {
            return ResIcoAbstract.getIconRes(getClass().getResource("A4-06.svg"));
        }
        return null;
    }
}
