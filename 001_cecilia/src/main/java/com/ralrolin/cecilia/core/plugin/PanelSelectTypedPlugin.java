package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel list to select a Plugin of a specific type, display it and modify its parameters.
 *
 */
public abstract class PanelSelectTypedPlugin extends JPanel {

    // --------------------------------------------------------------
    // LiteralsConstants
    // --------------------------------------------------------------

    /** The title of the box. */
    protected static final int LABEL_TITLE = 1;

    /** The Label of the list. */
    protected static final int LABEL_LIST = 2;

    /** The Label of the key. */
    protected static final int LABEL_KEY = 3;

    /** The Label of the description. */
    protected static final int LABEL_DESC = 4;

    /** The Label of the parameters button. */
    protected static final int LABEL_PARAM = 5;
    
    /** The label text use when not type one registered (should not occurs). */
    protected static final int LABEL_ERROR_NOTYPE = 6;

    // --------------------------------------------------------------
    // Manage the component
    // --------------------------------------------------------------

    class LstModel extends AbstractListModel {
        
         /**
          * One row of the list: the display name is shown, and the key, description and editable
          * parameters sit beside it.
          */
         class PlugInfo {
             PluginModel _plug;
            String _name;
            String _key;
            String _desc;
            Object _params;
            
            public PlugInfo(PluginModel plug, String name, String key, Object params) {
                _plug = plug;
                _name = name;
                _key  = key;
                _params = params;
                _desc = plug.getInfo("plugin.description");
            }
        }

        ArrayList<PlugInfo> _lst = new ArrayList<PlugInfo>();

        @Override
        public int getSize() {
            return _lst.size();
        }

        @Override
        public Object getElementAt(int idx) {
            return _lst.get(idx)._name;
        }
        
        public String getKeyAt(int idx) {
            return _lst.get(idx)._key;
        }
        
        public String getDescAt(int idx) {
            return _lst.get(idx)._desc;
        }
        
        public Object getParamAt(int idx) {
            return _lst.get(idx)._params;
        }
        
        public void setParamAt(int idx, Object params) {
             _lst.get(idx)._params = params;
        }
        
        public PluginModel getPlugAt(int idx) {
            return _lst.get(idx)._plug;
        }

        public void add(PluginModel plug, String name, String key, Object params) {
            int idx = getSize();
            _lst.add(new PlugInfo(plug, name, key, params));
            // Observers are told after the add, with the index of the new last row.
            fireIntervalAdded(this, idx, idx);
        }
        
        public void clear() {
            int idx = getSize();
            // With an empty list there is nothing to report, and an event for the range 0 to -1
            // would be invalid.
            if (idx == 0) {
                return;
            }
            _lst.clear();
            fireIntervalRemoved(this, 0, idx - 1);
        }
    }

    /** The current launcher. */
    PluginManager _launcher;
    
    /** The list of plugin. */
    LstModel _modeTrlLst;

    /** List of plugins. */
    JList _ctrlTrLst;

    /** The key use to identify the selected plugin. */
    JTextField _ctrlTrKey;

    /** The description of the selected plugin. */
    JTextArea _ctrlTrInfo;

    /** Param button to complete the parameters. */
    JButton _ctrlTrParams;

    // --------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------

     /**
     * To create the panel.
     *
     */
    public PanelSelectTypedPlugin() {
        // initialise the panel
        super(new GridBagLayout());
        // set the border
        this.setBorder(BorderFactory.createTitledBorder(getLabel(LABEL_TITLE)));

        // create all component
        // left part component
        add(new JLabel(getLabel(LABEL_LIST)), new GridBagConstraints(0, 0, 1, 1, 0, 100, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel(getLabel(LABEL_KEY)), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel(getLabel(LABEL_DESC)), new GridBagConstraints(0, 2, 1, 1, 0, 100, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // right part component
        _modeTrlLst = new LstModel();
        _ctrlTrLst = new JList(_modeTrlLst);
        _ctrlTrKey = new JTextField(30);
        _ctrlTrKey.setEditable(false);
        _ctrlTrInfo = new JTextArea(5, 20);
        _ctrlTrInfo.setEditable(false);
        _ctrlTrInfo.setEnabled(false);
        _ctrlTrInfo.setLineWrap(true);

        // right is selectable
        _ctrlTrLst.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int idx = _ctrlTrLst.getSelectedIndex();
                if (idx >= 0) {
                    _ctrlTrInfo.setText(_modeTrlLst.getDescAt(idx));
                    _ctrlTrKey.setText(_modeTrlLst.getKeyAt(idx));
                    // The parameters button is enabled only when the selected plugin has
                    // parameters.
                    _ctrlTrParams.setEnabled(_modeTrlLst.getPlugAt(idx).withParameters());
                } else {
                    _ctrlTrInfo.setText("");
                    _ctrlTrKey.setText("");
                    _ctrlTrParams.setEnabled(false);
                }
                // Moves the caret back to the top, so a long description shows from its start.
                _ctrlTrInfo.setCaretPosition(0);
            }
        });

        add(new JScrollPane(_ctrlTrLst), new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlTrKey, new GridBagConstraints(1, 1, 1, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JScrollPane(_ctrlTrInfo), new GridBagConstraints(1, 2, 1, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // parameters component button to open the parameter dialog
        _ctrlTrParams = new JButton(getLabel(LABEL_PARAM));
        add(_ctrlTrParams, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        _ctrlTrParams.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // get index
                int idx = _ctrlTrLst.getSelectedIndex();
                if (idx < 0) {
                    return;
                }
                // get the plugin
                PluginModel plug = _modeTrlLst.getPlugAt(idx);

                // check if is a plugin without parameters
                if (!plug.withParameters()) {
                    // error cannot change parameters whithout param
                    LogUtility.logStackTrace(LogUtility.getLog(PanelSelectTypedPlugin.class), Level.INFO, "Idx no correct : PluginModel without params");
                    return;
                }
                // invoke the compatible result
                _modeTrlLst.setParamAt(idx, plug.changeParameters(_launcher, _modeTrlLst.getParamAt(idx)));
            }
        });
        // Disabled until a row is selected. The selection listener is added before this button
        // exists, so no selection may happen before this point.
        _ctrlTrParams.setEnabled(false);
    }

    // --------------------------------------------------------------
    // Abstract interface
    // --------------------------------------------------------------

    /**
     * To get the literals to use as strings.
     *
     * @param type the type/noun of the string to get
     * @return the String to display
     */
    protected abstract String getLabel(int type);

    // --------------------------------------------------------------
    // Interface
    // --------------------------------------------------------------

    /**
     * To refresh the list of all plugin to display.
     *
     * @param launcher the launcher to retrieve plugin from
     * @param type the type of plugin to display
     * @param subType the subType of plugin to display (can be null)
     * @param currentKey the current selected key (can be null)
     * @param currentParam the current selected Params (can be null). This parameter should be null is currentKey is null
     * @return true if succeed
     *
     */
    public boolean refreshList(PluginManager launcher, String type, String subType, String currentKey, Object currentParam) {
        // save launcher
        _launcher = launcher;

        // get the list
        List plugins = launcher.getPlugins(type);

        _modeTrlLst.clear();

        // Stays -1 when currentKey is null or not listed, and selecting -1 leaves nothing
        // selected.
        int idx = -1;

        // store all value key/name
        Iterator i = plugins.iterator();
        int cpt = 0;
        while (i.hasNext()) {
            // get the key
            String key = (String) i.next();
            // get the plugin
            PluginModel plug = launcher.getPlugin(key);

            // if subType, it should be compatible with
            if (subType != null) {
                // get the subtype of the plugin
                String stype = plug.getInfo("sub-type");

                // With a subtype filter, plugins with no sub-type are skipped. cpt is not
                // increased for skipped plugins, so it stays equal to the row index.
                if ((stype == null) || !stype.equals(subType)) {
                    // subtype not defined or different
                    continue;
                }
            }

            // get the name of plugin
            String name = plug.getInfo("plugin.name");
            if (name == null) {
                // A fallback name, for example "PlugProcess : myKey".
                name = type + " : " + key;
            }

            // get the default paramet if it is possible
            Object param = null;
            if (plug.withParameters()) {
                param = plug.getDefaultParameters(launcher);
            }

            // check if this is the current and store information
            if (key.equals(currentKey)) {
                idx = cpt;
                // used for initialise parameter
                if (currentParam != null) {
                    // A given currentParam replaces the defaults only for the current key.
                    param = currentParam;
                }
            }
            _modeTrlLst.add(plug, name, key, param);
            // increase the couter
            cpt++;
        }

        // check number of plug
        if (_modeTrlLst.getSize() == 0) {
            // not possible to select a process if none is find
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), getLabel(LABEL_ERROR_NOTYPE));

            // no element available
            return false;
        }

        // select the one which is selected
        _ctrlTrLst.setSelectedIndex(idx);
        return true;
    }

    /**
     * To get the key representative of the selected element.
     *
     * @return the key
     */
    public String getSelKey() {
        return _ctrlTrKey.getText();
    }

    /**
     * To get the params representative of the selected element.
     *
     * @return the params
     */
    public Object getSelParams() {
        // get the index and params
        int idx = _ctrlTrLst.getSelectedIndex();
        // If nothing is selected, the index is -1 and there are no params.
        if (idx < 0) {
            return null;
        }
        return _modeTrlLst.getParamAt(idx);
    }

}
