package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PanelSelectProcess is a panel which can be use to choose the PluginProcess to
 * use in the Process part of an application.<br>
 * The class is matching the PluginMProcess and the PluginManager.<br>
 * The usage of this class should be as following :
 * 
 * <pre>
 *    // create the panel with its label
 *    PanelSelectProcess panel = new PanelSelectProcess(true);
 * 
 *    // link the panel and the plugin
 *    panel.setPlugable(plugable);
 * 
 *    // initialise availlable plugin
 *    panel.setFilter(filter);
 * 
 *    // set a value as select value
 *    panel.setSelectProcessFromKey(valueKey);
 *    
 *    ...
 *    // simple access to the current selected process
 *    PluginMProcess processSelected = panel.getSelectProcess(); 
 * </pre>
 */

public class PanelSelectProcess extends JPanel {

    boolean _withLabel;

    // used for initialise the list
    List<PluginMProcess> _listAll;
    String _filter;
    List<PluginMProcess> _listFilter;

    // end of used for initialise the list

    static PluginMProcess __noneProcess = new PluginMProcess() {

        @Override
        public Object changeParameters(PluginManager parent, Object parameters) {
            return null;
        }

        @Override
        public Object getDefaultParameters(PluginManager plugable) {
            return null;
        }

        @Override
        public IOParameters getIOParameters() {
            return null;
        }

        @Override
        public boolean withParameters() {
            return false;
        }

        @Override
        public boolean withOption(Plugable plugable) {
            return false;
        }

        @Override
        public PlugPanel displayOption(Plugable launcher) {
            return null;
        }

        @Override
        public void refreshOptions(Plugable launcher) {
        }

        @Override
        public boolean validOptions(Plugable launcher) {
            return false;
        }

        @Override
        public Icon getIcon(String key) {
            return null;
        }

        @Override
        public String getInfo(String key) {
            if (key.equals("plugin.name")) {
                return ResPlug.getString("PROCESS_NONE");
            }
            else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
                return ResPlug.getString("PROCESS_NONE_REMARK");
            }
            else if (key.equals("type")) {
                return "PlugProcess";
            }
            else if (key.equals("plugin.key")) {
                // Key written by doSave when nothing is chosen; it matches no key in _listAll, so
                // doLoad leaves the selection as it was.
                return PanelSelectProcess.class.getName() + ".None";
            }
            else if (key.equals("plugin.version")) {
                return "1.01";
            }

            // default
            return null;
        }

        @Override
        public boolean withCriterium(String criterium) {
            // Accepts any filter, but setFilter never runs it, so it is not added twice.
            return true;
        }

        @Override
        public String toString() {
            return ResPlug.getString("PROCESS_NONE");
        }

        @Override
        public String writeCommand(Plugable launcher, String fileini, String filespec) {
            return null;
        }

        @Override
        public String writeDefine(Plugable launcher) {
            return null;
        }
    };

    /**
     * To construct a panel for selecting a PluginProcess.
     */
    public PanelSelectProcess(boolean withLabel) {
        // initialise the panel
        super(new GridBagLayout());
        // save value
        _withLabel = withLabel;
        // create component
        initialise();

    }

    /**
     * To give the plugable in order to make its own list.
     * 
     * @param plugable the used plugable
     */
    public void setPlugable(PluginManager plugable) {
        // get a list of all local plugin in the plugable
        List<String> keyProcesss = plugable.getPlugins("PlugProcess");
        // Keys that have no plugin, or whose plugin is not a PluginMProcess, are skipped, so the
        // list can be shorter than the key list.
        this._listAll = new ArrayList<PluginMProcess>(keyProcesss.size());
        // load all plugin
        for (String key : keyProcesss) {
            PluginModel plugin = plugable.getPlugin(key);
            // store into the right list : filter
            if (plugin != null && plugin instanceof PluginMProcess) {
                _listAll.add((PluginMProcess) plugin);
            }
        }
    }

    /**
     * To change the filter and add select the right value.
     * 
     * @param filter the new filter
     */
    public void setFilter(String filter) {
        // The filter must not be null, and setPlugable must have run first, because _listAll is
        // read without a check; the same filter twice does nothing.
        if (filter.equals(this._filter)) {
            return;
        }
        this._filter = filter;

        // create list
        _listFilter = new ArrayList<PluginMProcess>();
        // add none use
        _listFilter.add(__noneProcess);

        // load all others
        for (PluginMProcess plugin : _listAll) {
            if (plugin.withCriterium(_filter)) {
                _listFilter.add(plugin);
            }
        }

        // get the old selected value
        Object selectItem = null;
        if (_ctrlList != null) {
            selectItem = _ctrlList.getSelectedItem();
        }

        // update the list and selection
        _modelList.setList(_listFilter);
        // Reset to "none" first, so a selection missing from the new list never stays chosen.
        _ctrlList.setSelectedItem(__noneProcess);

        // set old selection if valid
        if (selectItem != null && _listFilter.contains(selectItem)) {
            _ctrlList.setSelectedItem(selectItem);
        }

        // update enable state
        _ctrlList.setEnabled(_listFilter.size() > 1);
        _lblList.setEnabled(_listFilter.size() > 1);
    }

    /**
     * To get the selected process if exist.
     * 
     * @return the process, null if none is choose
     */
    public PluginMProcess getSelectProcess() {

        if (_ctrlList == null)
        {
            return null;
        }

        Object selectItem = _ctrlList.getSelectedItem();

        if (selectItem == null)
        {
            return null;
        }

        if (selectItem == __noneProcess)
        {
            return null;
        }

        if (selectItem instanceof PluginMProcess)
        {
            return (PluginMProcess) selectItem;
        }
        return null;
    }

    /**
     * To set the selected process. This process should already be part of the
     * list.
     * 
     * @param select the selected process
     * @return true if succeed, false if fail to set process
     */
    public boolean setSelectProcess(PluginMProcess select) {
        // check if plugable is initialised
        if ((_ctrlList == null) || (_listFilter == null)) {
            // not able to set the select, plugab is not set
            return false;
        }

        // check if select is in the filter list (otherwise the select process
        // will not display and event possible error)
        if ((select != null) && !_listFilter.contains(select)) {
            // process is not availlable...
            return false;
        }

        // now we know it's valid
        _ctrlList.setSelectedItem(select);

        // return of unique call
        return true;
    }

    /**
     * Selects the process whose plugin.key matches, or "none" when the key is null; an unknown key
     * also selects "none" but returns false.
     */
    public boolean setSelectProcessFromKey(String select) {
        // check if plugab is initialised
        if ((_ctrlList == null) || (_listFilter == null)) {
            // not able to set the select, plugable is not set
            return false;
        }

        if (select == null) {
            // set the none use
            _ctrlList.setSelectedItem(__noneProcess);
            return true;
        }

        // here select is not null
        // search into the select process
        for (int i = _listFilter.size() - 1; i >= 0; i--) {
            PluginMProcess plugin = _listFilter.get(i);
            if (select.equals(plugin.getInfo("plugin.key"))) {
                _ctrlList.setSelectedItem(plugin);
                return true;
            }
        }

        // not found => set to non use
        _ctrlList.setSelectedItem(__noneProcess);

        // end of select could not be set
        return false;
    }

    public Component getLabel() {
        return _lblList;
    }

    // ----------------------------------------------------------------
    // Create and manage the HMI
    // ----------------------------------------------------------------

    JLabel _lblList = new JLabel(ResPlug.getString("PROCESS_NAME"));

    /** The list component. */
    JComboBox _ctrlList;

    /** The list model. */
    ArrayListModel<PluginMProcess> _modelList;

    private static final String POSTP_ELEM = "post-processor";

    private static final String TYPE_ATTR = "type";

    /**
     * To create and set all component on the panel.
     */
    private void initialise() {
        int row = 0;

        // 1st row->label / list
        if (_withLabel) {
            add(_lblList, new GridBagConstraints(row++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0,
                    0));
        }
        _modelList = new ArrayListModel<PluginMProcess>();
        if (this._listFilter != null) {
            _modelList.setList(this._listFilter);
        }
        _ctrlList = new JComboBox(_modelList);
        add(_ctrlList, new GridBagConstraints(row++, 0, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                0));

        // create renderer
        _ctrlList.setRenderer(new DefaultListCellRenderer() {

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
             *      java.lang.Object, int, boolean, boolean)
             */
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the plugin description as an HTML tooltip; a blank description clears the
                // tooltip.
                Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // default value for tooltips
                String info = null;
                // check object is in list
                if (index >= 0 && index < list.getModel().getSize()) {
                    // get the object
                    Object current = list.getModel().getElementAt(index);
                    // get information
                    if (current instanceof PluginModel) {
                        PluginModel plugin = (PluginModel) current;
                        info = plugin.getInfo("plugin.description");
                    }
                }
                if (info != null && info.trim().length() == 0) {
                    info = null;
                }
                if (info != null) {
                    StringBuffer sb = new StringBuffer(128);
                    sb.append("<html>").append(info).append("</html>");
                    info = sb.toString();
                    info = info.replaceAll("\n", "<br>");
                    info = info.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
                    // Line breaks become br tags and tabs become four spaces before ordinary
                    // spaces are changed, so the spacing is kept. The tags themselves hold no
                    // spaces, so nothing in them is changed.
                    info = info.replaceAll(" ", "&nbsp;");
                }
                list.setToolTipText(info);

                return result;
            }
        });
    }

    /**
     * To save the selection.
     * 
     * @param out the output buffer
     * @throws IOException of anything occurs
     */
    public void doSave(IndentWriter out) throws IOException {
        out.write("<"); //$NON-NLS-1$
        out.write(POSTP_ELEM);
        out.write(" "); //$NON-NLS-1$
        out.write(TYPE_ATTR);
        out.write("=\""); //$NON-NLS-1$
        // Needs a selected item: with none this throws. The key is written with no XML escaping.
        out.write(((PluginMProcess) _ctrlList.getSelectedItem()).getInfo("plugin.key"));
        out.write("\"/>\n"); //$NON-NLS-1$
    }

    /**
     * To load saved selection
     * 
     * @param root the root in the xml document
     */
    public void doLoad(Element root) {
        // get all postp
        if (_listAll == null || _listAll.isEmpty())
        {
            return;
        }

        // Only the first post-processor element is used. It is matched against the whole _listAll,
        // not the filtered list, so the item chosen may be absent from the combo's list.
        NodeList nodes = root.getElementsByTagName(POSTP_ELEM);
        // get the first only
        Node postPNode = (nodes == null) ? null : nodes.item(0);

        // check if found
        if (postPNode == null) {
            return;
        }
        // get the type
        Node postPType = postPNode.getAttributes().getNamedItem(TYPE_ATTR);
        // Takes the attribute's text through its first child, so an attribute with no text child
        // throws here.
        String valueType = (postPType == null) ? null : postPType.getFirstChild().getNodeValue();
        // check if set
        if (valueType == null)
        {
            return;
        }

        // get to right node
        for (PluginMProcess plug : _listAll) {
            if (valueType.equals(plug.getInfo("plugin.key"))) {
                _ctrlList.setSelectedItem(plug);
                return;
            }
        }

    }

}
