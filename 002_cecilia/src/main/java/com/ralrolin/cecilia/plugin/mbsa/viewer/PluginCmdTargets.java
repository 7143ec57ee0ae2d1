/*
 * A plugin action that lets the user edit a list of calculation targets for a stepper built from
 * the launcher. createSession creates the stepper, wraps it in a ViewStepper and opens it,
 * reporting a StepperException in an error box. It then shows the full tree with domains, fills a
 * default TargetModel, runs the modal DlgTargetsSelection on it and closes the view stepper
 * afterwards.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Plugin pour editer une liste de cibles de calcul.
 */
public class PluginCmdTargets extends AbstractPluginWithStepper implements PluginMAction {

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.PlugInfo#getInfo(java.lang.String)
     */
    @Override
    public String getInfo(String key) {
        // The name and description are fixed text rather than resource strings; unknown keys go to
        // the superclass.
        if (key.equals("plugin.name")) {
            return "Editeur de cibles de calcul";
        } else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return "Permet d'editer une liste de cible (flux, valeur, fichier) pour effectuer un traitement";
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
            return ResIcoAbstract.getIconRes(getClass().getResource("A4-05.svg"));
        }

        return super.getIcon(key);
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.Plugin#createSession(com.ralrolin.cecilia.core.plugin.Plugable,
     * java.lang.Object)
     */
    @Override
    public void createSession(Plugable launcher, Object params) {
        // A null stepper means none could be created and the session ends silently.
        Stepper stepper = createStepper(launcher, params);
        if (stepper == null) {
            return;
        }

        ViewStepper viewStepper = new ViewStepper();

        try {
            viewStepper.open(stepper);
        } catch (StepperException e) {
            // The error box shows the resource message and the exception text, titled with this
            // plugin's name.
            JOptionPane.showMessageDialog( //
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), //
                    ResViewer.getString("ERR_STEPPER_EXC") + "\n" + e.getMessage(), //
                    getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);

            return;    // Vue impossible !
        }
        // Affichage de l'arbre complet.
        viewStepper.getRoot().setWithDomain(true);

        // The default targets are defined from the launcher and the opened view stepper.
        TargetModel defTgt = new TargetModel();
        defTgt.defineDefault(launcher, viewStepper, null);

        DlgTargetsSelection dlg = new DlgTargetsSelection(launcher.getWindow());
        dlg.create(defTgt);
        // Database output is enabled only when the launcher has an application that is not a
        // reader.
        dlg.enableDbOutput(launcher.getAppl() != null && !launcher.getAppl().isReader());
        dlg.doModal(launcher);

        // The view stepper is closed once doModal returns.
        viewStepper.close();
    }
}
