/*
 * Builds a tab that shows the transitions waiting in the stepper's scheduler as a table, with
 * three stepper action buttons above it and labels for the current time and cycle below it. A
 * TableModelSheduler feeds the table, and the Content panel feeds the labels. Both are registered
 * as listeners on the same CentralizedStepper, so stepper events refresh the rows and the labels
 * separately. Each is filled once from stepper.getSimStepper() at construction, because
 * registering alone gives no initial content.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Panneau permettant de gérer les évènement différés.
 *
 */
public class TabSheduler extends TabInfo {

    /** (re)défini */
    public String getCode() {
        return "Sheduler";
    }

    /** (re)défini */
    public String getTitle() {
        return ResMsgSimul.getString("PAN_TITLE_SHEDULER");
    }

    /**
     * Génère le panneau.
     * @param stepper le pas-a-pas utilisé.
     * @param config non utilisé.
     * @param prefix non utilisé.
     * @return le composant créé.
     */
    public Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix) {
        // The panel is registered only after it is built, so the first label values come from the
        // explicit altaModelChanged call inside the constructor, not from an event.
        Content c = new Content(stepper);
        stepper.addAltaListener(c);
        return c;
    }

    /** panneau principal */
    class Content extends JPanel implements TabInfoAccessor, ViewListener {

        /** temps courant */
        JLabel _currentDelay;

        /** cycle courant */
        JLabel _currentLoop;

        /**
         * Constructeur.
         * @param stepper le pas-à-pas utilisé.
         */
        public Content(CentralizedStepper stepper) {
            super(new BorderLayout());
            TableModelSheduler model = new TableModelSheduler();
            JTable table = new JTable(model);
            model.connectTable(table);
            TableColumnModel tabColModel = table.getColumnModel();
            // Preferred widths are taken from the model, one for each column index, so the header
            // layout follows the widths declared by TableModelTransition.
            for(int i=0; i<model.getColumnCount(); i++)
                tabColModel.getColumn(i).setPreferredWidth(model.getColumnWidth(i));
            // String columns get the TableRendererTrInfo look, and Double columns (the time
            // column) get the delay renderer, which leaves negative or non-numeric values blank;
            // false is passed as displayChanged to both.
            table.setDefaultRenderer(String.class, new TableRendererTrInfo(false));
            table.setDefaultRenderer(Double.class, new TableRendererTrDelay(false));
            add(new JScrollPane(table), BorderLayout.CENTER);

            Box box = Box.createHorizontalBox();
            box.add(Box.createGlue());
            // Actions are obtained from the stepper by code. The button text is cleared and the
            // border removed, so each one shows as a compact control; the buttons are 10 pixels
            // apart and pushed to the right by the leading glue.
            JButton prev = new JButton(stepper.createAction(2));
            prev.setBorder(null);
            prev.setText(null);
            box.add(prev);
            box.add(Box.createHorizontalStrut(10));
            JButton forw = new JButton(stepper.createAction(3));
            forw.setBorder(null);
            forw.setText(null);
            box.add(forw);
            box.add(Box.createHorizontalStrut(10));
            JButton next = new JButton(stepper.createAction(4));
            next.setBorder(null);
            next.setText(null);
            box.add(next);
            box.add(Box.createHorizontalStrut(10));
            add(box, BorderLayout.NORTH);

            JPanel south = new JPanel();
            // Both labels start with a "???" placeholder, which the initial altaModelChanged call
            // at the end of the constructor replaces when a stepper view exists.
            _currentDelay = new JLabel(ResMsgCore.msgFormat("PAN_STEP_TIME", "???"));
            south.add(_currentDelay);
            _currentLoop = new JLabel(ResMsgCore.msgFormat("PAN_STEP_CYCLE", "???"));
            south.add(_currentLoop);
            add(south, BorderLayout.SOUTH);

            //----- Register
            stepper.addAltaListener(model);

            //----- Initialisation
            model.altaModelChanged(stepper.getSimStepper());
            altaModelChanged(stepper.getSimStepper());
        }

        /** Retourne l'information associé au panneau. */
        public TabInfo getTabInfo() {
            return TabSheduler.this;
        }

        /** (re)défini */
        public void altaModelChanged(ViewStepper acastep) {
            // A null view (no model loaded) restores the placeholder text, so values from a
            // previous model are not left on screen.
            if(acastep==null) {
                _currentLoop.setText(ResMsgCore.msgFormat("PAN_STEP_CYCLE", "???"));
                _currentDelay.setText(ResMsgCore.msgFormat("PAN_STEP_TIME", "???"));
            } else {
                _currentLoop.setText(acastep.getCurrentLoop());
                _currentDelay.setText(acastep.getCurrentTime());
            }
        }

        /** (re)défini : 2 met à jour le cycle, 1 met à jour le temps. */
        public void altaOtherUpdate(int type, Object obj) {
            // Type 2 carries the cycle and type 1 the time, each shown through toString(); every
            // other event type is ignored by this panel.
            if(type==2)
                _currentLoop.setText(obj.toString());
            else if(type==1)
                _currentDelay.setText(obj.toString());
        }

        /** (re)défini */
        public void altaTransitionUpdate(ViewTransition transition) {}

        /** (re)défini */
        public void altaStateUpdate(ViewVariable state) {}

        /** (re)défini */
        public void altaFlowUpdate(ViewVariable flow) {}
    }
}
