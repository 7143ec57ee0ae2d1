/*
 * Describes one debug-panel tab: subclasses give a code, a title and a factory for the tab's
 * component. createAction wraps that factory in a Swing action that opens and selects a new tab in
 * an AltaTabDebugPanel.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class TabInfo {
    
    public abstract String getCode();

    /**
     * By default there is no state to save.
     */
    public void saveInfo(Map<String, String> saveMap, String prefix) {
    };

    public abstract String getTitle();

    public Icon getIcon() {
        return null;
    }

    public String getToolTip() {
        return "";
    }

    public abstract Component createComponent(CentralizedStepper stepper, Map<String, String> config, String prefix);


    /**
     * Each trigger builds a fresh component with null config and prefix, so repeated use opens
     * another tab. An icon is attached only when non-null and a tooltip only when non-empty, so
     * the default empty tooltip sets none.
     */
    public Action createAction(final AltaTabDebugPanel owner, final CentralizedStepper stepper) {
        AbstractAction result =  new AbstractAction(getTitle()) {
            public void actionPerformed(ActionEvent e) {
                Component c = createComponent(stepper, null, null);
                owner.addTab(TabInfo.this, c);                
                owner._tab.setSelectedComponent(c);
            }
        };
        Icon icon = getIcon();
        if (icon != null) {
            result.putValue(Action.SMALL_ICON, icon);
        }
        String tooltip = getToolTip();
        if (tooltip != null && tooltip.length() > 0) {
            result.putValue(Action.SHORT_DESCRIPTION, tooltip);
        }
        return result;
    }
}
