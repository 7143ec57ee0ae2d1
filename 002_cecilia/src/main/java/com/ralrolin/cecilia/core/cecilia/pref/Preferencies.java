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

/**
 * pour gerer les options d'une application
 */
public class Preferencies implements TreeModel {
    private static Logger _LOG = Logger.getLogger(Preferencies.class.getPackage().getName());

    /** cle des preferences globales */
    public static final String KEY_ROOT = "<root>";

    /** l'ensemble de tous les items */
    Map<String, Item> _items;
    /** la racine des options */
    Item _root;

    /**
     * les options
     */
    public static class Item {
        /** la cle de cette option */
        String _key;
        /** la cle de l'option qui possede cette option */
        String _ownerKey;
        /** label */
        String _label;
        /** titre */
        String _title;
        /** description */
        String _description;
        /** icone */
        Icon _icon;
        /** plugin qui affiche les options de cette "preference" */
        PluginWithOptions _plug;
        /** panel qui affiche les preferences */
        PlugPanel _panel;

        /** les options enfants */
        ArrayList<Item> _children = new ArrayList<Item>();

        /** construction d'un item de preference a partir d'un plugin */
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
                owner = Preferencies.KEY_ROOT;
            // An owner key is always set, falling back to KEY_ROOT, so computeItems can place the
            // item under a parent.
            setOwner(owner);
        }

        /** definition de la cle de l'option parente */
        public void setOwner(String owner) {
            _ownerKey = owner;
        }

        /** @return la cle de l'option parente */
        public String getOwner() {
            return _ownerKey;
        }

        /** @return la cle de l'option */
        public String getKey() {
            return _key;
        }

        /** @return le label de l'option */
        public String getLabel() {
            return _label;
        }

        /** @return le titre de l'option */
        public String getTitle() {
            return _title;
        }

        /** @return la description de l'option */
        public String getDescription() {
            return _description;
        }

        /** @return l'icone de l'option */
        public Icon getIcon() {
            return _icon;
        }

        /**
         * @param launcher à partir duquel les preferences seront affichées
         * @return panel des preferences cree par le plugin
         */
        public PlugPanel getPanel(Plugable launcher) {
            // The panel is built once, on the first call. Later calls only refresh the options and
            // then return that same panel.
            if (_panel == null)
                return _panel = _plug.displayOption(launcher);
            _plug.refreshOptions(launcher);
            return _panel;
        }

        /** @return true si cet item a deja un panel associe */
        public boolean withPanel() {
            return _panel != null;
        }

        /** acces au plug dont cette option depend */
        public PluginWithOptions getPlug() {
            return _plug;
        }
    }

    /**
     * construction d'un objet vierge
     */
    public Preferencies() {
        // The root is not stored in _items, so getItem handles KEY_ROOT separately and getAllItems
        // never returns the root.
        _root = new Item(new PlugOptCategorie(KEY_ROOT, null, ResMsgVoc.getString("VOC_PREFERENCES"), ResMsgVoc
                .getString("VOC_PREFERENCES"), ResMsgCore.getString("PREFS_MAIN_LEGEND")));
        _items = new LinkedHashMap<String, Item>();
    }

    /**
     * @param plugOptions un plugin qui propose des options
     */
    public Item addOptions(PluginWithOptions plugOptions) {
        // Passing null as the launcher only checks for options in general. A plugin without
        // options is still added; it is only logged.
        if (!plugOptions.withOption(null))
            _LOG.info("Ajout de preference avec un plug sans option : " + plugOptions.getInfo("plugin.name"));

        String key = plugOptions.getInfo("plugin.key");
        Item newItem = _items.get(key);
        // Adding the same plugin again returns the item already there. A different plugin with the
        // same key replaces it, keeping its place in the LinkedHashMap order.
        if (newItem != null) {
            if (newItem.getPlug() == plugOptions)
                return newItem;
            _LOG.info("Preferences ecrasees pour la cle : " + key + " (par le plugin "
                + plugOptions.getInfo("plugin.name") + ")");
        }
        newItem = new Item(plugOptions);
        _items.put(key, newItem);
        return newItem;
    }

    /**
     * suppression d'un item
     */
    public void removeItem(Item item) {
        // The item is only taken out of the map. It stays in its parent's children until
        // computeItems runs again.
        _items.remove(item.getKey());
    }

    /**
     * @return l'item concerne par la cle
     */
    public Item getItem(String key) {
        if (KEY_ROOT.equals(key))
            return _root;
        return _items.get(key);
    }

    /**
     * @return le plugin option concerne par la cle
     */
    public PluginWithOptions getOptions(String key) {
        Item item = getItem(key);
        if (item != null)
            return item._plug;
        return null;
    }

    /**
     * calcul les items en fonction si l'utilisateur est en mode lecteur ou non
     * 
     * @param plugable lanceur de l'application
     */
    public void computeItems(Plugable plugable) {
        // suppression de tous les items existants
        _root._children.clear();
        for (Item item : _items.values()) {
            item._children.clear();
        }

        // Recherche les items
        for (Item item : _items.values()) {
            // Options are refreshed for every item, including items that end up hidden in reader
            // mode.
            item.getPlug().refreshOptions(plugable);
            if (item.getOwner() == null)
                continue; // normalement jamais
            if (plugable.getAppl() != null && plugable.getAppl().isReader()) {
                // In reader mode, items marked invisible are left out of the tree, along with
                // their own children.
                if (item.getPlug().isInvisibleIfReader())
                    continue;
            }
            Item owner = getItem(item.getOwner());
            // An item whose owner key is unknown is placed under the root, so it stays visible.
            if (owner == null) {
                _LOG.info("L'option parente (" + item.getOwner() + ") n'existe pas pour le plugin (" + item._key + ")");
                owner = _root;
            }
            owner._children.add(item);
        }
        // signal pour actualiser l'arbre
        if (_treeListener.size() > 0) {
            // A single structure-changed event from the root tells the tree to reload everything.
            TreeModelEvent evt = new TreeModelEvent(this, new TreePath(_root));
            for (TreeModelListener treeModelListener : _treeListener) {
                treeModelListener.treeStructureChanged(evt);
            }
        }
    }

    /**
     * @return la liste de tous les items
     */
    public Collection<Item> getAllItems() {
        return _items.values();
    }

    /**
     * plugin servant de categorie d'options
     */
    static class PlugOptCategorie extends JPanel implements PluginWithOptions, PlugPanel {
        String _key;
        String _label;
        String _title;
        String _description;
        String _ownerKey;
        private JTextArea _legend = new JTextArea("");

        /**
         * constructeur d'un plugin quasi vide pour servir de categorie
         */
        PlugOptCategorie(String key, String ownerKey, String label, String title, String description) {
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
            add(_legend, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 30, 10), 0, 0));
        }

        /** {@inheritDoc} */
        @Override
        public String getInfo(String key) {
            // Only these five keys are answered. Any other key gives null, which Item treats as a
            // missing title or a root owner.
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
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public Icon getIcon(String key) {
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public boolean withOption(Plugable launcher) {
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public PlugPanel displayOption(Plugable launcher) {
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public Component getPanel() {
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public void refreshOptions(Plugable launcher) {
        }

        /** {@inheritDoc} */
        @Override
        public boolean validOptions(Plugable launcher) {
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public void trash() {

        }
    }

    /** objet qui doit etre prevenu des changement de l'arbre des préférences */
    public interface PreferenciesListener {

        /**
         * cet appel est fait apres chaque changement de preferences
         * 
         * @param preferencies les nouvelles préférences
         */
        public void changePreferencies(Preferencies preferencies);
    }

    /** permet de créer un plug contenant une catégorie d'option */
    public PluginWithOptions createPLugCategorie(String key, String ownerKey, String label, String title,
        String description) {
        return new PlugOptCategorie(key, ownerKey, label, title, description);
    }

    //
    // Interface TreeModel
    //

    /** {@inheritDoc} */
    @Override
    public Item getRoot() {
        return _root;
    }

    /**
     * @param parent un noeud de l'arbre
     * @return les enfants du noeud
     */
    private ArrayList<Item> getChildrenOf(Object parent) {
        // Every node must be an Item, or this cast throws ClassCastException.
        return ((Item) parent)._children;
    }

    /** {@inheritDoc} */
    @Override
    public int getChildCount(Object parent) {
        return getChildrenOf(parent).size();
    }

    /** {@inheritDoc} */
    @Override
    public Object getChild(Object parent, int index) {
        return getChildrenOf(parent).get(index);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLeaf(Object node) {
        return getChildrenOf(node).isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /** {@inheritDoc} */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // This returns -1 when the child is not under the given parent.
        return getChildrenOf(parent).indexOf(child);
    }

    /** les prevenus des changement de l'arbre des preferences */
    ArrayList<TreeModelListener> _treeListener = new ArrayList<TreeModelListener>();

    /** {@inheritDoc} */
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // A listener is added only once, so it never gets the same event twice.
        if (_treeListener.contains(l))
            return;
        _treeListener.add(l);
    }

    /** {@inheritDoc} */
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        _treeListener.remove(l);
    }

    /** les prevenus des changement de preference */
    ArrayList<PreferenciesListener> _prefListener = new ArrayList<PreferenciesListener>();

    /**
     * @param l nouvel objet qui veut etre prevenu des preferences affichées
     */
    public void addPreferenciesListener(PreferenciesListener l) {
        if (_prefListener.contains(l))
            return;
        _prefListener.add(l);
        // A new listener is called right away with the current preferences, before any incRefresh.
        l.changePreferencies(this);
    }

    /**
     * @param l objet à supprimer
     */
    public void removePreferenciesListener(PreferenciesListener l) {
        _prefListener.remove(l);
    }

    /** compteur des rafraichissements des preferences */
    private long _refreshCode = 0;

    /** @return le code de rafraichissement */
    public long getRefresh() {
        return _refreshCode;
    }

    /** incrementation du refresh */
    public void incRefresh() {
        // The counter goes up before the listeners are called, so they read the new value through
        // getRefresh.
        _refreshCode++;
        for (PreferenciesListener preferenciesListener : _prefListener) {
            preferenciesListener.changePreferencies(this);
        }
    }
}
