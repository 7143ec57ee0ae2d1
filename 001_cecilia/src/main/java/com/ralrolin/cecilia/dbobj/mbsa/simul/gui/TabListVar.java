/*
 * Supplies a variable-list tab for flows or states, chosen by the type string given at
 * construction. It shows a TableModelVariable fed by the stepper, wrapped in a SortFilterModel for
 * header sorting, with a value renderer on the second column.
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

public class TabListVar extends TabInfo {

    /**
     * FLOW selects flows; any other type string, STATE included, gives the states title and model.
     */
    public static final String STATE = "State";
    public static final String FLOW = "Flow";

    String _type;
    String _code;

    /**
     * The code is returned unchanged by getCode; type must be non-null because getTitle and the
     * panel call equals on it.
     */
    public TabListVar(String code, String type){
        _code = code;
        _type = type;
    }

    public String getCode() {
        return _code;
    }

    public String getTitle() {
        if (_type.equals(FLOW))
            return ResMsgSimul.getString("PAN_TITLE_FLOWS");
        else
            return ResMsgSimul.getString("PAN_TITLE_STATES");
    }

    public Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix) {
        return new Content(stepper);
    }

    class Content extends JPanel implements TabInfoAccessor  {

        public Content(CentralizedStepper stepper) {
            super(new BorderLayout());

            // 1 selects flow variables, 2 state variables
            TableModelVariable model = new TableModelVariable(_type.equals(FLOW) ? 1 : 2);
            // Priming before wrapping lets SortFilterModel size its rows from a filled model.
            stepper.addAltaListener(model);
            model.altaModelChanged(stepper.getSimStepper());
            SortFilterModel sortModel = new SortFilterModel(model);
            JTable table = new JTable(sortModel);
            sortModel.connectTable(table);

            TableColumnModel tabColModel = table.getColumnModel();
            for (int i = 0; i < model.getColumnCount(); i++) {
                tabColModel.getColumn(i).setPreferredWidth(model.getColumnWidth(i));
            }
            // Index 1 is the second column, so the model needs at least two columns, or getColumn
            // throws.
            tabColModel.getColumn(1).setCellRenderer(new TableRendererVarValue());
            add(new JScrollPane(table), BorderLayout.CENTER);
        }

        public TabInfo getTabInfo() {
            return TabListVar.this;
        }
    }
}
