package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.view.TreeModelNode;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * Panneau contenant un arbre de noeud.
 *
 */
public class TabTree extends TabInfo {

    /** Code du panneau */
    String _code;

    /** titre du panneau */
    String _title;

    /** type de noeud affiché */
    Class _type;

    /** vrai si les transitions sélectionnés uniquement */
    boolean _select;

    /**
     * Constructeur.
     * @param code le code du panneau.
     * @param title le titre du panneau.
     * @param type le type de noeud.
     * @param select true si les transitions sélectionnés uniquement.
     */
    public TabTree(String code, String title, Class type, boolean select) {
        _code = code;
        _title = title;
        _type = type;
        _select = select;
    }

    /** (re)défini */
    public String getCode() {
        return _code;
    }

    /** (re)défini */
    public String getTitle() {
        return _title;
    }

    /**
     * Génère le panneau.
     * @param stepper le pas-a-pas utilisé.
     * @param config non utilisé.
     * @param prefix non utilisé.
     * @return le composant créé.
     */
    public Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix) {
        return new Content(stepper);
    }

    /** panneau principal */
    class Content extends JPanel implements TabInfoAccessor {

        /**
         * Constructeur.
         * @param stepper le pas-à-pas utilisé.
         */
        public Content(CentralizedStepper stepper) {
            super(new BorderLayout());

            // The node type and the selection flag given to the constructor decide what the tree
            // shows; each call builds a new model.
            TreeModelNode model = new TreeModelNode(_type, _select);
            JTree tree = new JTree(model);
            add(new JScrollPane(tree), BorderLayout.CENTER);
            // The tree is connected after it is inside its scroll pane.
            model.connectTree(tree);

            //----- Register
            stepper.addAltaListener(model);
            // A first explicit load, because a model already present when the listener is added
            // gives no change event.
            model.altaModelChanged(stepper.getSimStepper());
        }

        /** Retourne l'information associé au panneau. */
        public TabInfo getTabInfo() {
            return TabTree.this;
        }
    }
}
