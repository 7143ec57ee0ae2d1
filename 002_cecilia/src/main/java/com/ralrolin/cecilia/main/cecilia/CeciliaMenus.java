package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResIcoSimul;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Creation des menus de l'application.
 */
public class CeciliaMenus  {
    /**
     * Menu builder: every entry and submenu is registered under a unique name so it can be looked
     * up later; read-only mode hides creating and editing entries.
     */
    private static Logger _LOG = Logger.getLogger(CeciliaMenus.class.getPackage().getName());

    // Attributs ------------------------------------------------------------------------------
    /** Liste des actions disponibles dans frame principale */
    DeclareActions _actions;
    /** Liste des menus */
    Map<String,JMenu> _menus;
    /** Liste des menuItem/button */
    Map<String,JMenuItem> _menuItems;
    /** Si 'true', mode Debug pour la creation des menus */
    boolean _bDebug;
    /** Si 'true', mode Read-Only */
    boolean _bReader;

    // Initialisations ------------------------------------------------------------------------

    /**
     * Constructeur.
     * @param actions  Actions auxquels menus sont lies
     * @param bDebug  Si true, outils de debug visibles
     * @param bReader   Mode lecture seule (par de creation ni de modification) si valeur true
     */
    public CeciliaMenus(DeclareActions actions, boolean bDebug, boolean bReader) {
        _actions = actions;
        // Linked maps keep the registration order, which matches the on-screen order of the menus.
        _menus = new LinkedHashMap<String,JMenu>();
        _menuItems = new LinkedHashMap<String,JMenuItem>();
        _bDebug = bDebug;
        _bReader = bReader;
    }

    /**
     * Ajoute une entree de menu a un menu.
     * @param menu  Menu de reception
     * @param keyAction  Identificateur de l'action
     * @param name  Nom attribue au menu
     */
    private void addItem(JMenu menu, String keyAction, String name) {
        CeciliaAction action = _actions.getAction(keyAction);
        // An unknown action key is logged and skipped, so the menu is still built without that
        // entry.
        if (action == null) {
            _LOG.warning("Action inconnue pour la creation d'un menu : "+keyAction);
        } else {
            JMenuItem item = action.createMenuItem();
            menu.add(item);
            // The item name is the lookup key, separate from the action key; an item can be found
            // by this name later.
            item.setName(name);
            putItem(name, item);
        }
    }

    /**
     * Enregistre l'item de menu.
     * @param name  Clef d'acces au menu item
     * @param item  Menu item a enregistrer
     */
    private void putItem(String name, JMenuItem item) {
        // On a duplicate name the newer item replaces the older one in the map; only a warning is
        // logged, and both stay in the menu.
        if (_menuItems.put(name, item) != null) {
            _LOG.warning("Nom d'une action deja affecte : "+name);
        }
    }

    /**
     * Ajoute un sous-menu a un menu.
     * @param menu  Menu parent
     * @param subMenu  Sous-menu a enregistrer
     * @param name  Clef d'acces au menu
     */
    private void addMenu(JMenu menu, JMenu subMenu, String name) {
        menu.add(subMenu);
        subMenu.setName(name);
        putMenu(name, subMenu);
    }

    /**
     * Ajoute un menu a la barre de menu.
     * @param menu  Barre de menu
     * @param subMenu  Menu a enregistrer
     * @param name  Clef d'acces au menu
     */
    private void addMenu(JMenuBar menu, JMenu subMenu, String name) {
        menu.add(subMenu);
        subMenu.setName(name);
        putMenu(name, subMenu);
    }

    /**
     * Enregistre menu.
     * @param name  Clef d'acces au menu
     * @param item  Menu a enregistrer
     */
    private void putMenu(String name, JMenu item) {
        // Same rule as for items: a duplicate name overwrites the lookup entry and logs a warning.
        if (_menus.put(name, item) != null) {
            _LOG.warning("Nom d'un menu deja affecte : "+name);
        }
    }

    /**
     * Recuperation d'un menu via son nom.
     * @param key  Cle d'acces au menu
     */
    public JMenu getMenu(String key) {
        // Returns null for a name never registered.
        return _menus.get(key);
    }

    // Creation barre de menu -----------------------------------------------------------------------------------------------

    /**
     * Creation de la barre de menu.
     * @return  Barre de menu
     */
    public JMenuBar createBar() {
        JMenuBar bar = new JMenuBar();
        // Order of these calls is the left-to-right order of the bar; the names given are the keys
        // for getMenu.
        addMenu(bar, createMenuFile(), "File");
        addMenu(bar, createMenuLibrary(), "Library");
        addMenu(bar, createMenuEdition(), "Edition");
        addMenu(bar, createMenuMBSA(), "MBSA");
        addMenu(bar, createMenuFaultTree(), "FaultTree");
        addMenu(bar, createMenuTools(), "Tools");
        addMenu(bar, createMenuHelp(), "Help");
        return bar;
    }

    /**
     * Creation du menu 'File'.
     * @return  Menu
     */
    protected JMenu createMenuFile() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_FILE"));
        // In read-only mode File keeps only Close, page format and print entries, and Quit.
        if (!_bReader) {
            addMenu(menu, createMenuCreate(), "Create");
            menu.add(new JSeparator());
            addItem(menu, "SAVE", "Save");
        }
        addItem(menu, "CLOSE", "Close");
            
        menu.add(new JSeparator());
        if (!_bReader) {
            addItem(menu, "EXPORT", "Export");
            // The Import submenu is added with the name "Importer", so getMenu needs that key and
            // not "Import".
            JMenu submenu = new JMenu(ResMsgCecilia.getString("MENU_IMPORT")); 
            submenu.setIcon(ResIcoCore.getImageIcon("IE_IMPORT")); 
            addItem(submenu, "IMPORT_XML6", "Import XmlV6");
            submenu.add(new JSeparator());
            addItem(submenu, "IMPORT_ARBOR51", "Import Arbor51");
            addItem(submenu, "IMPORT_OCAS51", "Import Ocas51");
            submenu.add(new JSeparator());
            addItem(submenu, "IMPORT_DAGDEF", "Import DAG");
            addItem(submenu, "IMPORT_ARB", "Import ARB");
            submenu.add(new JSeparator());
            addItem(submenu, "IMPORT_CAFTA", "Import CAFTA");
            addItem(submenu, "IMPORT_FTPLUS", "Import FTP");
            addMenu(menu, submenu, "Importer");
            menu.add(new JSeparator());
        }
        addItem(menu, "PAGE_FORMAT", "PageFormat");
        addItem(menu, "PRINT_PREVIEW", "Preview");
        addItem(menu, "PRINT", "Print");

        menu.add(new JSeparator());
        addItem(menu, "QUIT", "Quit");
        return menu;
    }

    /**
     * Creation du sous menu 'Create'.
     * @return  Menu
     */
    protected JMenu createMenuCreate() {
        JMenu menu = new JMenu(ResMsgCecilia.getString("MENU_CREATE")); 
        addItem(menu, "PROJECT_CREATE_PROJECT", "CreateProjet");
        menu.add(new JSeparator());
        addItem(menu, "PROJECT_CREATE_MODEL", "CreateMBSA");
        addItem(menu, "PROJECT_CREATE_TREE", "CreateTree");
        addItem(menu, "PROJECT_CREATE_DSF", "CreateDSF");
        addItem(menu, "PROJECT_CREATE_FMEA", "CreateFMEA");
        return menu;
    }

    /**
     * Creation du menu 'Library' (lie au plugin 'Folders').
     * @return  Menu
     */
    protected JMenu createMenuLibrary() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_BIBLIO"));
        if (!_bReader) {
            addItem(menu, "FOLDER_CREATE_ROOT", "CreateRoot");
            menu.add(new JSeparator());
            addItem(menu, "FOLDER_CREATE", "AddFolder");
            addItem(menu, "FOLDER_DELETE", "DelFolder");
            addItem(menu, "FOLDER_RENAME", "RenameFolder");
        }
        addItem(menu, "FOLDER_EDIT", "EditFolder");
        addItem(menu, "PROPERTY", "Property");
        if (!_bReader) {
            addItem(menu, "FREEZE", "Freeze");
            menu.add(new JSeparator());
            addItem(menu, "FOLDER_CUT", "CutFolder");
            addItem(menu, "FOLDER_COPY", "CopyFolder");
            addItem(menu, "FOLDER_PASTE", "PasteFolder");
        }

        menu.add(new JSeparator());
        addItem(menu, "ICON_LIBRARY", "ImagLibrary");
        addItem(menu, "FOLDER_SEARCH", "Research");
        return menu;
    }

    /**
     * Creation du menu 'Edition'.
     * @return  Menu
     */
    protected JMenu createMenuEdition() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_EDIT"));
        if (!_bReader) {
            addItem(menu, "UNDO", "Undo");
            addItem(menu, "REDO", "Redo");
            addItem(menu, "DELETE", "Del");
            menu.add(new JSeparator());
            addItem(menu, "CUT", "Cut");
        }
        addItem(menu, "COPY", "Copy");
        if (!_bReader) {
            addItem(menu, "PASTE", "Paste");
            menu.add(new JSeparator());
        }
        addItem(menu, "SEARCH", "Find");
        menu.add(new JSeparator());
        addItem(menu, "SELECTALL", "SelectAll");
        return menu;
    }

    /**
     * Creation du sous menu 'Simulation'.
     * @return  Menu
     */
    protected JMenu createMenuSimulation() {
        JMenu menu = new JMenu(ResMsgCecilia.getString("MENU_SIMUL")); 
        menu.setIcon(ResIcoSimul.getImageIcon("SIMULATION"));
        addItem(menu, "SIMUL_GO_START", "SimStart");
        addItem(menu, "SIMUL_GO_INIT", "SimInit");
        addItem(menu, "SIMUL_GO_BACK", "SimBack");
        addItem(menu, "SIMUL_GO_FORW", "SimForw");
        addItem(menu, "SIMUL_GO_NEXT", "SimNext");
        addItem(menu, "SIMUL_GO_STOP", "SimStop");
        addItem(menu, "SIMUL_GO_SAVE", "SimSave");
        addItem(menu, "SIMUL_GO_EVENT", "SimEvent");
        addItem(menu, "SIMUL_GO_STATE", "SimState");
        // The info entry appears only when the JVM runs with the cecilia.core.debug property set
        // to true, independent of the debug flag passed to the constructor.
        if (Boolean.getBoolean("cecilia.core.debug"))
            addItem(menu, "SIMUL_GO_INFO", "SimInfo");
        addItem(menu, "SIMUL_GO_DEBUG", "SimDebug");
        // The simulation submenu starts disabled; something else must enable it when a simulation
        // is available.
        menu.setEnabled(false);
        return menu;
    }

    /**
     * Creation du menu 'MBSA'.
     * @return  Menu
     */
    protected JMenu createMenuMBSA() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_MBSA"));
        addMenu(menu, createMenuSimulation(), "Simulation");
        return menu;
    }

    /**
     * Creation du menu 'FaultTree'.
     * @return  Menu
     */
    protected JMenu createMenuFaultTree() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_ARBOR"));
        addItem(menu, "CRITICITY_GLOBAL_LIST", "CritGlobalList");
        // The EGL submenu generates data, so read-only mode leaves it out.
        if (!_bReader)
            addMenu(menu, createMenuArborEGL(), "EGL");
        return menu;
    }

    /**
     * Menu lie a la liste globale des evenements.
     * @return  Menu
     */
    protected JMenu createMenuArborEGL() {
        JMenu menu = new JMenu(ResMsgObj.getString("EGL_TITLE")); 
        menu.setIcon(ResIcoArbor.getImageIcon("EVENT_GLOBAL_LIST"));
        addItem(menu, "EGL_GENERATE", "EGLGenerate");
        addItem(menu, "EGL_REGENERATE", "EGLGenerateAll");
        menu.add(new JSeparator());
        addItem(menu, "EGL_EXTRACT", "EGLExtract");
        
        return menu;
    }

    

    /**
     * Creation du menu 'Tools'.
     * @return  Menu
     */
    protected JMenu createMenuTools() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_TOOLS"));
        // Plugin manager: shown when editing is allowed or in debug mode, so a read-only debug
        // session still sees it.
        if (!_bReader || _bDebug) {
            addItem(menu, "PLUGIN_MANAGER", "PluginsManager");
        }
        addItem(menu, "TASK_MANAGER", "TasksManager");
        // Distribution manager needs both editing and debug mode.
        if (!_bReader && _bDebug)
            addItem(menu, "DISTRIB_MANAGER", "DistribManager");
        menu.add(new JSeparator());
        addItem(menu, "PREFERENCIES", "Perferencies");
        return menu;
    }

    /**
     * Creation du menu 'Help'.
     * @return  Menu
     */
    protected JMenu createMenuHelp() {
        JMenu menu = new JMenu(ResMsgVoc.getString("VOC_HELP"));
        addItem(menu, "ABOUT", "About");
        menu.add(new JSeparator());
        if (!_bReader)
            addItem(menu, "DB_VERIFY", "DBVerification");
        // The reorganise submenu is added directly, not through addMenu, so it is not registered
        // and getMenu cannot find it; its items are registered.
        JMenu reorganizeMenu = new JMenu(ResMsgCecilia.getString("MENU_REORGANIZE"));
        reorganizeMenu.setToolTipText(ResMsgCecilia.getString("MENU_REORGANIZE_TOOLTIP"));
        addItem(reorganizeMenu, "REORGANIZE_CASCADE", "Cascade");
        addItem(reorganizeMenu, "REORGANIZE_MOSAICs", "Mosaic");
        menu.add(reorganizeMenu);
        return menu;
    }
    
}
