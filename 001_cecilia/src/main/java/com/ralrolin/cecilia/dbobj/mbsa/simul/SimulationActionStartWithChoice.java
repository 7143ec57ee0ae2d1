/*
 * Offers a popup menu of every stepper plugin registered under "PluginStepper" and starts a
 * simulation with the one the user picks. The menu is rebuilt on each use, and the stepper in use
 * is shown ticked. The action is enabled only while a model is loaded and no simulation stepper
 * exists. Its popup opens under the button given through setAssociatedButton, so that must be set
 * before the action fires.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Action starting simulation by choosing stepper in a menu
 */
public class SimulationActionStartWithChoice extends SimulationAction {
	CentralizedStepper _centralized;

    private JPopupMenu _popupMenu = new JPopupMenu();
    private AbstractButton _associatedButton = null;

	/**
	 * Has no label, only an icon, as it serves as a small drop-down arrow beside another button.
	 */
	SimulationActionStartWithChoice (CentralizedStepper owner) {
		super("");
		_centralized = owner;
		this.setIcon(ResIcoSimul.getImageIcon("SELECT_CHOICE"));
	}

    public void setAssociatedButton(AbstractButton associatedButton) {
        _associatedButton = associatedButton;
    }

    public void actionPerformed(ActionEvent e) {
        // Clears the previous items so the menu reflects the plugins registered at this moment.
        _popupMenu.removeAll();
        List plugins = _centralized.getPlugable().getPlugins("PluginStepper");
        // With no stepper plugin registered, an error is shown and no menu opens.
        if (plugins.size() == 0) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_centralized.getPlugable().getWindow()), ResMsgSimul.getString("ERR_NO_STEPPER"), ResMsgSimul.getString("MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        PluginMStepper current = _centralized.getPluginStepper();
        Iterator iterator = plugins.iterator();
        while (iterator.hasNext()) {
            // The plugin list holds keys, which are resolved to the plugin objects here.
            String key = (String) iterator.next();
            final PluginMStepper pluginStepper = (PluginMStepper) _centralized.getPlugable().getPlugin(key);
            String name = pluginStepper.getInfo("plugin.name");
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name);
            Icon icon = pluginStepper.getIcon("plugin.default");
            if (icon != null) menuItem.setIcon(icon);
            menuItem.setSelected(current == pluginStepper);
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Choosing an item switches the stepper and then starts the simulation at
                    // once.
                    _centralized.setPluginStepper(pluginStepper);
                    _centralized.startSimulation();
                }
            });
            // Each item is inserted at the top, so the menu lists plugins in reverse of the
            // registry order.
            _popupMenu.add(menuItem, 0);
        }
        // Opens directly beneath the associated button.
        _popupMenu.show(_associatedButton, 0, _associatedButton.getHeight());
    }

	public void altaModelChanged (ViewStepper acastep) {
		setEnabled(_centralized.getSimStepper() == null && _centralized.getModel()!=null);
	}
	
	public AbstractButton createButton (CeciliaAction.BorderStyle borderStyle) {
		JButton but = new JButton(this);
		but.setMargin(new Insets(1, 1, 0, 1));
		// Gives a narrow arrow-sized button.
		but.setPreferredSize(new Dimension(15,17));
		but.setFocusPainted(false);
		// The button starts disabled on its own, whatever the action's state.
		but.setEnabled(false);
		return but;
	}

}
