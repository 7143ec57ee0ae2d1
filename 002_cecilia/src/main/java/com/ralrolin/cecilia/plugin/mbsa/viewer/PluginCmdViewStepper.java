/*
 * A plugin action that creates a stepper from the launcher, shows it in a PanelStepperViewer and
 * adds that panel to the launcher under the stepper's UID. If the stepper cannot be created the
 * session ends silently, and if opening it throws a StepperException an error box is shown and no
 * panel is added.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Plugin pour afficher les donnees d'un debugger.
 */
public class PluginCmdViewStepper extends AbstractPluginWithStepper implements PluginMAction {

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugInfo#getInfo(java.lang.String)
     */
    @Override
    public String getInfo(String key) {
        // Name and description come from ResViewer; unknown keys go to the superclass.
        if (key.equals("plugin.name")) {
            return ResViewer.getString("PLUGIN_VIEW_NAME");
        } else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return ResViewer.getString("PLUGIN_VIEW_REMARK");
        } else if (key.equals("type")) {
            return "PluginAction";
        }
        return super.getInfo(key);
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugInfo#getIcon(java.lang.String)
     */
    @Override
    public Icon getIcon(String key) {
        if (key.equals("plugin.default")) {
            return ResIcoAbstract.getIconRes(getClass().getResource("A4-06.svg"));
        }

        return super.getIcon(key);
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.Plugin#createSession(com.ralrolin.cecilia.core.plugin.Plugable,
     * java.lang.Object)
     */
    @Override
    public void createSession(Plugable launcher, Object params) {
        Stepper stepper = createStepper(launcher, params);
        if (stepper == null) {
            return;
        }

        try {
            // The panel opens the stepper in its constructor, so a StepperException here means no
            // panel was built.
            PanelStepperViewer panel = new PanelStepperViewer(stepper);
            launcher.addPanel(panel, stepper.getUID());
        } catch (StepperException e) {
            JOptionPane.showMessageDialog( //
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), //
                    ResViewer.getString("ERR_STEPPER_EXC") + "\n" + e.getMessage(), //
                    getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
