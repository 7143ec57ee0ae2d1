/*
 * Supplies the History tab, whose panel shows a TableModelHistory table, previous and next
 * stepping buttons, and a label naming the system's initial configuration. Both the panel and the
 * table model listen to the stepper. The panel reacts only to model changes, by refreshing the
 * label. The table model is primed once with the current simulation stepper, so it shows data
 * before any event arrives.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;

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

public class TabHistory extends TabInfo {

    public String getCode() {
        return "History";
    }

    public String getTitle() {
        return ResMsgSimul.getString("PAN_TITLE_HISTORY");
    }

    /**
     * The panel is registered only after construction, so its label follows later model changes;
     * config and prefix are ignored.
     */
    public Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix) {
        Content c = new Content(stepper);
        stepper.addAltaListener(c);
        return c;
    }

    /**
     * Implementing TabInfoAccessor lets the owner map this panel back to its TabHistory.
     */
    class Content extends JPanel implements TabInfoAccessor, ViewListener {

        String _initialConfiguration = null;
        JLabel _initialConfigurationLabel;
        CentralizedStepper _stepper;

        public Content(CentralizedStepper stepper) {
            super(new BorderLayout());
            _stepper = stepper;


            TableModelHistory model = new TableModelHistory();
            JTable table = new JTable(model);
            model.connectTable(table);

            TableColumnModel tabColModel = table.getColumnModel();
            // Widths are read per model column and applied at the same table column index, which
            // matches while columns are still in model order, as they are right after creation.
            for (int i = 0; i < model.getColumnCount(); i++) {
                tabColModel.getColumn(i).setPreferredWidth(model.getColumnWidth(i));
            }

            add(new JScrollPane(table), BorderLayout.CENTER);

            Box box = Box.createHorizontalBox();
            box.add(Box.createGlue());
            // Each button takes its behaviour from a stepper action; clearing the text afterwards
            // leaves only the action's icon, if any.
            JButton prev = new JButton(stepper.createAction(2));
            prev.setBorder(null);
            prev.setText(null);
            box.add(prev);
            box.add(Box.createHorizontalStrut(10));
            JButton next = new JButton(stepper.createAction(3));
            next.setBorder(null);
            next.setText(null);
            box.add(next);
            box.add(Box.createHorizontalStrut(10));

            add(box, BorderLayout.NORTH);

            JPanel south = new JPanel();
            // The "???" placeholder stands until a configuration name is known.
            _initialConfigurationLabel = new JLabel(ResMsgSimul.msgFormat("PAN_INIT_CONF", "???"));
            String configName = null;
            AltaSystem stepperModel = stepper.getModel();
            if (stepperModel != null) {
                AltaConfig config = stepperModel.getInitialConfiguration();
                if (config != null) {
                    configName = config.getName();
                }
            }
            setInitialConfiguration(configName);
            south.add(_initialConfigurationLabel);
            add(south, BorderLayout.SOUTH);

            // Calling altaModelChanged directly fills the table now instead of waiting for the
            // next stepper event.
            stepper.addAltaListener(model);
            model.altaModelChanged(stepper.getSimStepper());
        }

        public TabInfo getTabInfo() {
            return TabHistory.this;
        }

        /**
         * The name is read from the stepper's current AltaSystem; viewStepper only gates the
         * refresh, and a null one resets the label to the placeholder.
         */
        public void altaModelChanged(ViewStepper viewStepper) {
            String initConfig = null;
            if (viewStepper != null) {
                AltaSystem stepperModel = _stepper.getModel();
                if (stepperModel != null) {
                    AltaConfig cfg = stepperModel.getInitialConfiguration();
                    if (cfg != null) {
                        initConfig = cfg.getName();
                    }
                }
            }
            setInitialConfiguration(initConfig);
        }

        /**
         * Stepping events carry nothing the label needs, so these callbacks do nothing.
         */
        public void altaOtherUpdate(int type, Object data) {
        }

        public void altaTransitionUpdate(ViewTransition tr) {
        }

        public void altaStateUpdate(ViewVariable state) {
        }

        public void altaFlowUpdate(ViewVariable flow) {
        }

        /**
         * A null name shows the placeholder; the label check covers calls made before the label
         * exists.
         */
        public void setInitialConfiguration(String initialConfiguration) {
            _initialConfiguration = initialConfiguration;
            if (_initialConfigurationLabel != null) {
                if (initialConfiguration == null) {
                    _initialConfigurationLabel.setText(ResMsgSimul.msgFormat("PAN_INIT_CONF", "???"));
                } else {
                    _initialConfigurationLabel.setText(ResMsgSimul.msgFormat("PAN_INIT_CONF", initialConfiguration));
                }
            }
        }
    }
}
