/*
 * Supplies the transition-list tab: a TableModelTransitionStepper fed by the stepper and wrapped
 * in a SortFilterModel, so header double-clicks sort it, with dedicated renderers for String and
 * Double columns.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class TabListTrans extends TabInfo {

    public String getCode() {
        return "ListTrans";
    }

    public String getTitle() {
        return ResMsgSimul.getString("PAN_TITLE_TRANSS");
    }

    public Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix) {
        return new Content(stepper);
    }

    class Content extends JPanel implements TabInfoAccessor {

        public Content(CentralizedStepper stepper) {
            super(new BorderLayout());

            // The model is registered and primed before wrapping, so SortFilterModel builds its
            // rows from a filled model.
            TableModelTransitionStepper model = new TableModelTransitionStepper();
            stepper.addAltaListener(model);
            model.altaModelChanged(stepper.getSimStepper());
            SortFilterModel sortModel = new SortFilterModel(model);
            JTable table = new JTable(sortModel);
            sortModel.connectTable(table);
            table.setDefaultRenderer(String.class, new TableRendererTrInfo());
            // Renderers are chosen by column class, which SortFilterModel passes through from the
            // wrapped model.
            table.setDefaultRenderer(Double.class, new TableRendererTrDelay());

            TableColumnModel tabColModel = table.getColumnModel();
            // Widths come from the wrapped model; its column indices equal the sort model's
            // because SortFilterModel passes columns through unchanged.
            for (int i = 0; i < model.getColumnCount(); i++) {
                tabColModel.getColumn(i).setPreferredWidth(model.getColumnWidth(i));
            }

            add(new JScrollPane(table), BorderLayout.CENTER);

            // The wrapped model is connected after the sort model has installed its header
            // listener and renderer.
            model.connectTable(table);
        }

        public TabInfo getTabInfo() {
            return TabListTrans.this;
        }
    }
}
