/*
 * Holds the application's option plugins keyed by plugin.key and exposes them as a Swing TreeModel
 * whose nodes are Item objects. addOptions registers plugins, and computeItems then rebuilds each
 * node's children from the owner key that each plugin reports. computeItems must therefore run
 * before the tree shows new entries, and it sends tree listeners one structure change from the
 * root. A synthetic root category, kept outside the map, collects the items whose owner is
 * missing. A separate listener list and a counter tell clients when preferences change through
 * incRefresh.
 */
package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class Preferencies implements TreeModel {

    private static Logger _LOG = Logger.getLogger(Preferencies.class
            .getPackage().getName());

    /**
     * Owner key for items without plugin.key.path; getItem maps it to _root, not to an entry of
     * the map.
     */
    public static final String KEY_ROOT = "<root>";

    /**
     * Tree node wrapping one plugin, with its texts read once at construction and a child list
     * rebuilt by computeItems.
     */
    public static class Item {

        String _key;

        String _ownerKey;

        String _label;

        String _title;

        String _description;

        Icon _icon;

        PluginWithOptions _plug;

        PlugPanel _panel;

        /**
         * Filled only by computeItems, which clears it first.
         */
        ArrayList<Item> _children = new ArrayList<Item>();

        /**
         * The title falls back to the label and the owner falls back to KEY_ROOT, so an item has
         * an owner key when it is built.
         */
        Item(PluginWithOptions plug) {
            _key = plug.getInfo("plugin.key");
            _label = plug.getInfo("plugin.name");
            _title = plug.getInfo("plugin.title");
            if (_title == null)
                _title = _label;
            _description = plug.getInfo("plugin.description");
            _icon = plug.getIcon("plugin.default");
            _plug = plug;
            _panel = null;
            String owner = plug.getInfo("plugin.key.path");
            if (owner == null)
                owner = KEY_ROOT;
            setOwner(owner);
        }

        public void setOwner(String owner) {
            _ownerKey = owner;
        }

        public String getOwner() {
            return _ownerKey;
        }

        public String getKey() {
            return _key;
        }

        public String getLabel() {
            return _label;
        }

        public String getTitle() {
            return _title;
        }

        public String getDescription() {
            return _description;
        }

        public Icon getIcon() {
            return _icon;
        }

        /**
         * The first call builds the panel through displayOption and caches it; later calls reuse
         * it after refreshOptions, so the plugin only updates the existing panel.
         */
        public PlugPanel getPanel(Plugable launcher) {
            if (_panel == null) {
                return _panel = _plug.displayOption(launcher);
            }
            _plug.refreshOptions(launcher);
            return _panel;
        }

        /**
         * True once getPanel has built a non-null panel.
         */
        public boolean withPanel() {
            return _panel != null;
        }

        public PluginWithOptions getPlug() {
            return _plug;
        }

    }

    public Preferencies() {
        // The root is a category plugin with KEY_ROOT as its key and no owner; it is never put in
        // _items.
        _root = new Item(new PlugOptCategorie(KEY_ROOT, null,
                ResMsgVoc.getString("VOC_PREFERENCES"),
                ResMsgVoc.getString("VOC_PREFERENCES"),
                ResMsgCore.getString("PREFS_MAIN_LEGEND")));
        // LinkedHashMap keeps insertion order, and computeItems adds children in that order.
        _items = new LinkedHashMap<String, Item>();
    }

    Map<String, Item> _items;

    Item _root;

    public Item addOptions(PluginWithOptions plugOptions) {
        // A plugin without options is still added; only a log line records it.
        if (!plugOptions.withOption(null)) {
            _LOG.info("Ajout de preference avec un plug sans option : "
                    + plugOptions.getInfo("plugin.name"));
        }
        String key = plugOptions.getInfo("plugin.key");
        Item newItem = _items.get(key);
        // Adding the same plugin object twice returns the existing item; a different plugin with
        // the same key replaces it, and its cached panel is lost.
        if (newItem != null) {
            if (newItem.getPlug() == plugOptions)
                return newItem;
            _LOG.info("Preferences ecrasees pour la cle : "
                    + key
                    + " (par le plugin "
                    + plugOptions.getInfo("plugin.name")
                    + ")");
        }
        newItem = new Item(plugOptions);
        _items.put(key, newItem);
        return newItem;
    }

    public void removeItem(Item item) {
        // Removes by key only; the item stays in its owner's children until computeItems runs
        // again.
        _items.remove(item.getKey());
    }

    public Item getItem(String key) {
        if (KEY_ROOT.equals(key))
            return _root;
        return _items.get(key);
    }

    /**
     * Returns null for an unknown key, while KEY_ROOT gives the root category plugin.
     */
    public PluginWithOptions getOptions(String key) {
        Item item = getItem(key);
        if (item != null)
            return item._plug;
        return null;
    }

    public void computeItems(Plugable plugable) {
        // Children are cleared on every node before relinking, so repeated calls add no
        // duplicates.
        _root._children.clear();
        for (Item item : _items.values()) {
            item._children.clear();
        }
        for (Item item : _items.values()) {
            // Options are refreshed for every item, including those skipped afterwards.
            item.getPlug().refreshOptions(plugable);
            if (item.getOwner() == null)
                continue;
            // In reader mode, plugins flagged invisible for readers are left out of the tree.
            if (plugable.getAppl() != null && plugable.getAppl().isReader()) {
                if (item.getPlug().isInvisibleIfReader()) {
                    continue;
                }
            }
            Item owner = getItem(item.getOwner());
            // An owner key that matches no registered item attaches the item to the root instead
            // of dropping it.
            if (owner == null) {
                _LOG.info("L'option parente (" + item.getOwner()
                        + ") n'existe pas pour le plugin (" + item._key + ")");
                owner = _root;// on bricole !!
            }
            owner._children.add(item);
        }
        // A single event from the root covers the whole tree, since links may have changed
        // anywhere.
        if (_treeListener.size() > 0) {
            TreeModelEvent evt = new TreeModelEvent(this, new TreePath(_root));
            for (TreeModelListener treeModelListener : _treeListener) {
                treeModelListener.treeStructureChanged(evt);
            }
        }
    }

    public Collection<Item> getAllItems() {
        return _items.values();
    }

    /**
     * Category node with no real options: it shows only a wrapped, read-only legend holding the
     * description and answers the plugin.* info keys from its fields.
     */
    static class PlugOptCategorie extends JPanel implements PluginWithOptions,
            PlugPanel {

        String _key;

        String _label;

        String _title;

        String _description;

        String _ownerKey;

        private JTextArea _legend = new JTextArea("");

        PlugOptCategorie(String key, String ownerKey, String label,
                String title, String description) {
            super(new GridBagLayout());
            _key = key;
            _ownerKey = ownerKey;
            _label = label;
            _title = title;
            _description = description;
            _legend.setText(_description);
            _legend.setLineWrap(true);
            _legend.setWrapStyleWord(true);
            _legend.setEditable(false);
            _legend.setOpaque(false);
            add(_legend, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 30, 10), 0, 0));
        }

        public String getInfo(String key) {
            if ("plugin.key".equals(key))
                return _key;
            if ("plugin.key.path".equals(key))
                return _ownerKey;
            if ("plugin.name".equals(key))
                return _label;
            if ("plugin.title".equals(key))
                return _title;
            if ("plugin.description".equals(key))
                return _description;

            // Any other key gives null.
            return null;
        }

        public Icon getIcon(String key) {
            return null;
        }

        public boolean withOption(Plugable plugable) {
            return true;
        }

        public void trash() {
        }

        public PlugPanel displayOption(Plugable launcher) {
            return this;
        }

        public Component getPanel() {
            return this;
        }

        public void refreshOptions(Plugable launcher) {
        }

        public boolean validOptions(Plugable launcher) {
            return true;
        }

    }

    /**
     * Builds grouping nodes for callers to register with addOptions, with ownerKey as their parent
     * key.
     */
    public PluginWithOptions createPLugCategorie(String key, String ownerKey,
            String label, String title, String description) {
        return new PlugOptCategorie(key, ownerKey, label, title, description);
    }

    public Item getRoot() {
        return _root;
    }

    /**
     * Every node passed in must be an Item; any other object causes a ClassCastException.
     */
    private ArrayList<Item> getChildrenOf(Object parent) {
        return ((Item) parent)._children;
    }

    public int getChildCount(Object parent) {
        return getChildrenOf(parent).size();
    }

    public Object getChild(Object parent, int index) {
        return getChildrenOf(parent).get(index);
    }

    public boolean isLeaf(Object node) {
        return getChildrenOf(node).isEmpty();
    }

    /**
     * Edits coming from the tree are ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        return getChildrenOf(parent).indexOf(child);
    }

    ArrayList<TreeModelListener> _treeListener = new ArrayList<TreeModelListener>();

    public void addTreeModelListener(TreeModelListener l) {
        // A listener that is already registered is not added twice.
        if (_treeListener.contains(l))
            return;
        _treeListener.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        _treeListener.remove(l);
    }

    public interface PreferenciesListener {
        public void changePreferencies(Preferencies prefs);
    };

    ArrayList<PreferenciesListener> _prefListener = new ArrayList<PreferenciesListener>();

    public void addPreferenciesListener(PreferenciesListener l) {
        if (_prefListener.contains(l))
            return;
        _prefListener.add(l);
        // A new listener is told at once, so it can set itself up from the current preferences.
        l.changePreferencies(this);
    }

    public void removePreferenciesListener(PreferenciesListener l) {
        _prefListener.remove(l);
    }

    /**
     * Counter raised by incRefresh; clients can compare values from getRefresh to notice a change.
     */
    private long _refreshCode = 0;

    public long getRefresh() {
        return _refreshCode;
    }

    /**
     * Listeners are called in registration order on the calling thread.
     */
    public void incRefresh() {
        ++_refreshCode;
        for (PreferenciesListener preferenciesListener : _prefListener) {
            preferenciesListener.changePreferencies(this);
        }
    }
}
