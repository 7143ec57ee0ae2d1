package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.plugin.PlugableModel;
import com.ralrolin.cecilia.core.plugin.PluginMCompiler;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.pluginmanager.PluginManager;
import com.ralrolin.cecilia.core.pluginmanager.PluginManagerPanel;
import com.ralrolin.cecilia.core.taskmanager.TaskMng;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.main.cecilia.gui.CPlugPanel;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * CeciliaPlugable: plugable implementation of the Cecilia application.
 */
public class CeciliaPlugable implements ExtendedPlugable {

    /** Log. */
    private static Logger _LOG = Logger.getLogger(CeciliaPlugable.class.getPackage().getName()); // com.ralrolin.cecilia.main.cecilia
    
    /**
     * Application.
     */
    CeciliaAppl _appl;
    
    /**
     * GUI.
     */
    CeciliaGUI _gui;
    
    /**
     * Task manager.
     */
    TaskMng _taskManager;
    
    /**
     * Panel for task manager.
     */
    CPlugPanel _taskPanel;
    
    /**
     * Plugin manager.
     */
    PluginManager _pluginManager;
    
    /**
     * Plugin options table: (key, value).
     */
    Map<String,String> _pluginOptions = new HashMap<>();
    
    /**
     * Panel for plugin manager.
     */
    PluginManagerPanel _pluginManagerPanel;
    
    /**
     * Plugable for compilation mode.
     */
    PluginMCompiler _currentPluginCompiler = null;
    
    /**
     * Batch Controler.
     */
    CeciliaBatchTreeCtrl _batchCtrl;

    /**
     * Create a new plugable.
     * @param appl Application.
     * @param gui GUI.
     */
    public CeciliaPlugable (CeciliaAppl appl, CeciliaGUI gui) {
        _appl = appl;
        _gui = gui;
        // The managers receive this instance during construction, before the constructor has
        // finished.
        _taskManager = new TaskMng(this);
        _pluginManager = new PluginManager (this);
        _batchCtrl = new CeciliaBatchTreeCtrl (appl);
    }

    /**
     * Get the current application.
     */
    public CeciliaAppl getApplication () {
        return _appl;
    }
    
    /**
     * Allow to load plugin manager data.
     * @param input Stream used.
     * @param directory Directory.
     * @return Returns {@code true} if success, otherwise {@code false}.
     */
    public boolean loadPluginManager (final InputStream input, final String directory) {
        try {
            // A false result from loadPlugins is returned without logging; only an IOException is
            // logged.
            if (_pluginManager.loadPlugins (input, directory) == false) {
                return false;
            }
            _LOG.finest ("PluginManager - Nbr of Jar: " + _pluginManager.getJars().size());
            _LOG.finest ("PluginManager - Nbr of PluginAction: " + _pluginManager.getPlugins("PluginAction").size());
        } catch (IOException e) {
            _LOG.log(Level.INFO, "Error during load plugin configuration", e);
            return false;
        }
        return true;
    }
    
    /**
     * Allow to attach plugin manager components.
     * @return Returns {@code true} if success, otherwise {@code false}.
     */
    public boolean attachPluginManager () {
        try {
            _pluginManagerPanel = new PluginManagerPanel(_pluginManager, this);
            _pluginManagerPanel.attachComponents();
            return true;
        } catch (IOException e) {
            // The panel is reset to null so getPluginManagerPanel never returns a half-attached
            // panel.
            _pluginManagerPanel = null;
            _LOG.log(Level.INFO, "Error during attach plugin component", e);
        }
        return false;
    }

    /**
     * Allow to reset Plugin Manager panel table options.
     * @param pluginFile Saving plugin file, may be null.
     */
    public void resetPluginManager (File pluginFile) {
        // The manager is cleared and given a new panel, but attachComponents is not called here as
        // it is in attachPluginManager.
        _pluginManager.clear ();
        _pluginManagerPanel = new PluginManagerPanel (_pluginManager, this);
        if (pluginFile != null) {
            // Keep a backup copy of the previous plugin file
            if (pluginFile.exists()) {
                try {
                    FileUtility.copyFile(pluginFile, new File(pluginFile.getAbsolutePath()+"~"));
                } catch (IOException e) {
                    _LOG.log (Level.WARNING, "La copie de sauvegarde du precedent fichier de plugin n'a pas fonctionne", e);
                }
            }
            _pluginManager.write ();
        }
    }
    
    /**
     * Get the plugin manager panel.
     * @return Returns the plugin manager panel.
     * @see #attachPluginManager()
     */
    public PluginManagerPanel getPluginManagerPanel () {
        return _pluginManagerPanel;
    }
    
/////////////////////////////////////////////////////////////////////////
    
//Extended Plugable
/////////////////////////////////////////////////////////////////////////
    
    /**
     * Allow to get information.
     * @param key Information key.
     */
    @Override
    public String getInfo (final String key) {
        if (key.equals ("type")) {
            return "Module";
        }
        if (key.equals ("licence")) {
            return "Cecilia".toUpperCase ();
        }
        if (key.equals ("plugin.name")) {
            return "Cecilia";
        }
        if (key.equals ("plugin.version")) {
            return "6.3";
        }
        String property = null;
        // Only "plugable.path" maps to a system property; other unknown keys return null.
        if (key.equals ("plugable.path")) {
            property = "cecilia.home";
        }
        if (property != null) {
            return getPropertyPath (property);
        }
        return null;
    }

    /**
     * Allow to get a value from a property key. Get the property and check if it is a actual directory.
     * Otherwise, return a default path '.'.
     * @param property Key of properties.
     * @return Returns the correct path or default path.
     */
    protected String getPropertyPath (final String property) {
        if (property != null) {
            String path = System.getProperty (property);
            if (path == null) {
                _LOG.info ("Property '" + property + "' is not defined - Use default path.");
                path = ".";
            }
            final File file = new File (path);
            // A property that is set but not a directory is logged and replaced by ".", so callers
            // always get some path.
            if (file.isDirectory ()) {
                return file.getAbsolutePath ();
            }
            _LOG.severe ("Property '" + property + "' does not define path directory");
        }
        return ".";
    }
    
    /**
     * Working part of getDatum().
     */
    private InfoDatum doGetDatum (final JInternalFrame iframe, final String key) {
        // The lookup runs inside a CThread bound to the frame; the result is returned only when
        // realiseDo reports success, otherwise null.
        class CThreadGetDatum extends CThread {
            InfoDatum _result = null;
            public CThreadGetDatum () {
                super (iframe);
            }
            @Override
            protected void firstDo () {
                if (iframe != null && iframe instanceof PlugableModel) {
                    _result = ((PlugableModel)iframe).getDatum (key);
                }
            }
        }
        final CThreadGetDatum thread = new CThreadGetDatum ();
        if (thread.realiseDo () == true) {
            return thread._result;
        }
        return null;
    }
    
    /**
     * InfoDatum mecanism: asks the batch controller, then the selected frame, then the selected folder.
     */
    @Override
    public InfoDatum getDatum (final String key) {
        _LOG.finest ("Call CeciliaPlugable::getDatum(" + key + ", ...)");
        
        // Test if is a complex name
        if (key.startsWith ("<?xml")) {
            final InfoDatum result = _batchCtrl.getDatum (key);
            if (result != null) {
                return result;
            }
        }
        
        // Look if it asks on selected frame
        JInternalFrame iframe = _gui.getDesktop().getDesktop ().getSelectedFrame ();
        if (iframe != null && iframe instanceof PlugableModel) {
            // A selected frame that is a PlugableModel answers alone; its null result is returned
            // without falling back to the selected folder.
            return doGetDatum (iframe, key);
        }
        
        // Look if it asks on selected folder
        final OpenFolder currentFolder = _appl.getOpenFolders().getSelectedFolder ();
        if (currentFolder != null) {
            iframe = currentFolder.getAccess().getMasterFrame ();
            if (iframe != null && iframe instanceof PlugableModel) {
                return doGetDatum (iframe, key);
            }
        }
        
        return null;
    }

    /**
     * Privee, simplifie juste l'ecriture de CeciliaPlugable::setDatum().
     */
    private boolean doSetDatumOnFrame (final JInternalFrame iframe, final InfoDatum idatum, final Plugable srcPlugable) {
        if (iframe == null) {  // bcp n'ont pas de Frame
            return false;
        }
        if ((iframe instanceof DBInternalFrame) == false ) {
            return false;
        }
        final long idFrame = ((DBInternalFrame)iframe).getDBFolder().getID ();
        // A datum goes only to the frame whose database folder ID equals the model UID, so a
        // selected frame of another folder is skipped and the search moves on.
        if (idatum.getModel().getUID() != idFrame) {
            return false;
        }
        if ((iframe instanceof PlugableModel) == false) {
            return false;
        }
        ((PlugableModel)iframe).setDatum (idatum, srcPlugable);
        return true;
    }
    
    /**
     * InfoDatum mecanism.
     */
    @Override
    public void setDatum (final InfoDatum idatum, final Plugable srcPlugable) {
        _LOG.finest ("Call CeciliaPlugable::setDatum(" + idatum + ", ...)");
        
        // Test if is a complex name
        if (idatum.getKey().startsWith("<?xml")) {
            if (_batchCtrl.setDatum (idatum)) {
                return;
            }
        }
        
        // Look if it asks on selected frame
        JInternalFrame iframe = _gui.getDesktop().getDesktop ().getSelectedFrame ();
        if (doSetDatumOnFrame (iframe, idatum, srcPlugable) == true) {
            return;
        }
        
        // Look if it asks on selected folder
        final OpenFolder currentFolder = _appl.getOpenFolders().getSelectedFolder ();
        if (currentFolder != null) {
            iframe = currentFolder.getAccess().getMasterFrame ();
            if (doSetDatumOnFrame (iframe, idatum, srcPlugable) == true) {
                return;
            }
        }
        
        // Look on every frame
        for (OpenFolder currentFolder1: _appl.getOpenFolders().getOpenFolders()) {
            iframe = currentFolder1.getAccess().getMasterFrame ();
            if (doSetDatumOnFrame (iframe, idatum, srcPlugable) == true) {
                return;
            }
        }
    }
    
    /**
     * Privee, simplifie juste l'ecriture de CeciliaPlugable::getModel().
     */
    private IModel doGetModel (final JInternalFrame iframe, final String key) {
        class CThreadGetModel extends CThread {
            IModel _result = null;
            public CThreadGetModel () {
                super (iframe);
            }
            @Override
            protected void firstDo () {
                if (iframe != null && iframe instanceof PlugModel) {
                    _result = ((PlugModel)iframe).getModel (key);
                }
            }
        }
        final CThreadGetModel thread = new CThreadGetModel ();
        if (thread.realiseDo () == true) {
            return thread._result;
        }
        return null;
    }
    
    /**
     * Model mecanism: asks the selected frame, then the selected folder.
     */
    @Override
    public IModel getModel (final String key) {
        _LOG.finest ("Call CeciliaPlugable::getModel(" + key + ")");
        
        // Look if it asks on selected frame
        JInternalFrame iframe = _gui.getDesktop().getDesktop ().getSelectedFrame ();
        // As in getDatum, a selected PlugModel frame ends the search even when it yields null.
        if (iframe != null && iframe instanceof PlugModel) {
            return doGetModel (iframe, key);
        }
        
        // Look if it asks on selected folder
        final OpenFolder currentFolder = _appl.getOpenFolders().getSelectedFolder ();
        if (currentFolder != null) {
            iframe = currentFolder.getAccess().getMasterFrame ();
            if (iframe != null && iframe instanceof PlugModel) {
                return doGetModel (iframe, key);
            }
        }
        
        return null;
    }
    
    /**
     * Get the keys of options.
     * @return Returns a direct link to keys of options.
     */
    public Set<String> getKeyOptions () {
        return _pluginOptions.keySet();
    }
    
    /**
     * Allow to get an option.
     * @param key Key associated to the value.
     * @return Returns the associated option to the key.
     */
    @Override
    public String getOption (final String key) {
        Object res = null;
        if (key.equals("plugable.option.path")) {
            // The ".tmp" shadow written by setOption takes priority; only when it is absent does
            // the "cecilia.export.path" system property apply, and the stored option is consulted
            // only if that property is unset. With nothing set, the caller gets "".
            res = _pluginOptions.get(key+".tmp");
            if (res == null) {
                String path = System.getProperty ("cecilia.export.path");
                if (path == null) {
                    res = _pluginOptions.get (key);
                    if (res != null) {
                        path = res.toString();
                    }
                }
                if (path != null) {
                    return path;
                }
            }
        } else {
            res = _pluginOptions.get(key);
        }
        // Unknown keys yield an empty string, never null, so callers cannot tell a missing option
        // from an empty one.
        return (res == null? "": res.toString());
    }
    
    /**
     * Allow to set an option.
     * @param key Key associated to the value.
     * @param value Option's value.
     */
    @Override
    public void setOption (final String key, final String value) {
        if (key.equals("plugable.option.path")) {
            // Every set of the path also records a ".tmp" copy, which getOption reads first and
            // savePreferencies skips, so the value lasts for the session without being saved under
            // that name.
            _pluginOptions.put(key+".tmp", value);
        }
        _pluginOptions.put (key, value);
    }
    
    /**
     * Allow to add a plugin panel.
     * @param panel Panel to be added.
     * @param uid Unique Identifier of concerned model.
     * @return Returns {@code true} if success, otherwise {@code false}.
     */
    @Override
    public boolean addPanel (final PlugPanel panel, final long uid) {
        _LOG.finest ("Call CeciliaPlugable::addPanel(panel, model)");
        
        if (panel == null) {
            return false;
        }
        final CPlugPanel iFrame = new CPlugPanel (panel, this);

        boolean attached = false;
        // A uid of -1 means no owning folder; the panel is still shown, just not attached to any
        // folder.
        if (uid != -1) {
            // For each opened DB
            for (OpenFolder currentFolder: _appl.getOpenFolders().getOpenFolders()) {
                final DBFolder dbFolder = currentFolder.getDBFolder ();
                // Test if it is this DB
                if (dbFolder.getID () == uid) {
                    currentFolder.addFrame (iFrame);
                    iFrame.setDBFolder (dbFolder);
                    attached = true;
                    break;
                }
            }
            // An unknown uid is only logged; the panel is shown unattached and true is still
            // returned.
            if (attached == false) {
                _LOG.info ("PlugPanel with unrecognised UID: " + uid + " [title=" + panel.getInfo("ppanel.title") + "]");
            }
        }
        
        iFrame.showView (_gui.getDesktop());
        return true;
    }
    
    /**
     * Allow to display task manager plug panel. If the pane is not initialized, create it.
     * Then, display the panel. Otherwise, show the panel.
     */
    public void displayTaskManager () {
        // Init panel
        if (_taskPanel == null) {
            final PlugPanel pp = _taskManager.requestDisplay ();
            if (pp != null) {
                _taskPanel = new CPlugPanel (pp, this, true);
            }
        }
        // Display panel
        if (_taskPanel != null) {
            // A hidden panel is shown again on the desktop; a visible one is only brought to the
            // front.
            if (_taskPanel.isVisible() == false) {
                _taskPanel.showView(_gui.getDesktop());
            } else {
                _taskPanel.toFront ();
            }
        }
    }
    
    /**
     * Allow to add a task.
     * @param task Task to be added.
     * @param uid Unique Identifier used for searching a panel.
     * @return Returns {@code true} if added, otherwise {@code false}.
     */
    @Override
    public boolean addTask (final PlugTask task, final long uid) {
        _LOG.finest ("Call CeciliaPlugable::addTask(task, model)");
        if (task == null) {
            return false;
        }
        
        _taskManager.addTask (task, uid);
        displayTaskManager ();
        return true;
    }
    
    /**
     * Allow to get the task manager.
     * @return Returns the task manager.
     */
    public TaskMng getTaskManager () {
        return _taskManager;
    }
    
    /**
     * Allow to get the current window.
     * @return Returns the current window used by module to display something.
     */
    @Override
    public java.awt.Window getWindow () {
        return _gui;
    }

    /**
     * Get plugins from a typename.
     * @param tName Typename.
     * @return Returns a List({@link PluginModel}).
     */
    @Override
    public java.util.List getPlugins (String tName) {
        return _pluginManager.getPlugins(tName);
    }
    
    /**
     * Get plugins from typename and subtypename.
     * @param tName Typename.
     * @param stName Subtypename.
     * @return Returns a List({@link PluginModel}).
     */
    public java.util.List getPlugins (String tName, String stName) {
        return _pluginManager.getPlugins(tName, stName);
    }
    
    /**
     * Get a plugin from a key.
     * @param key Plugin's key.
     * @return Returns a {@link PluginModel}.
     */
    @Override
    public com.ralrolin.cecilia.core.plugin.PluginModel getPlugin (String key) {
        return _pluginManager.getPlugin(key);
    }
    
    /**
     * Allow to get preferencies.
     * @param key Key of the preferencies.
     * @return Returns a {@link PluginWithOptions}.
     */
    @Override
    public PluginWithOptions getPreferencies (final String key) {
        return _appl.getPreferencies().getOptions (key);
    }
    
    /**
     * Put a preferencies in the application settings.
     * @param prefs Preferencies put.
     */
    @Override
    public void putPreferencies (final PluginWithOptions prefs) {
        _appl.getPreferencies().addOptions (prefs);
    }
    
    /**
     * Allow to get a copy of the toolbars collection.
     * @return Returns a List({@link String}) with toolbars.
     */
    @Override
    @SuppressWarnings(value={"unchecked"})
    public java.util.List getToolbars () {
        // A copy is returned so callers cannot alter the GUI's toolbar key collection.
        return new ArrayList<String> (_gui.getToolbars().getToolbarsKey());
    }
    
    /**
     * Get the toolbar associated to a key.
     * @param key Toolbar's key.
     * @return Returns a {@link JToolBar} associated to the key.
     */
    @Override
    public JToolBar getToolbar (String key) {
        return _gui.getToolbars().getToolBar (key);
    }
    
    /**
     * Allow to get the deleguator Menu Bar.
     * @return Returns the deleguator Menu Bar {@link JMenuBar}.
     */
    @Override
    public JMenuBar getJMenuBar () {
        return _gui.getJMenuBar();
    }
    
    /**
     * Allow to refresh the menu bar and toolbars.
     */
    @Override
    public void refreshMenubarAndToolbars () {
        _gui.refreshMenubarAndToolbars ();
    }
    
    /**
     * Called when plugins change: refreshes the menu bar and toolbars.
     */
    @Override
    public void pluginChange () {
        refreshMenubarAndToolbars ();
    }
    
    /**
     * Get the current page format used.
     * @param flags Unused.
     * @return Returns {@link PageFormat}.
     */
    @Override
    public PageFormat getPageFormat (final String flags) {
        return getApplication().getPageFormat ();
    }
    
    /**
     * Preference keys that are never saved.
     */
    private static Set<String> __maskSavePreferencies = new HashSet<>(Arrays.asList("", "plugable.option.path"));
    
    /**
     * Obsolete preference keys met while loading: mapped to their new key,
     * or to an empty string when the preference is dropped.
     */
    private static Map<String,String> __renameLoadPreferencies = null;
    static {
        __renameLoadPreferencies = new HashMap<String,String>();
        __renameLoadPreferencies.put ("PluginActionSyntax",                  "");
        __renameLoadPreferencies.put ("PluginActionVerify",                  "");
        __renameLoadPreferencies.put ("com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconAndSizeDlg.com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconAndSizeDlg.KeyKeepProportion",   "com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconAndSizeDlg#KeyKeepProportion");
        __renameLoadPreferencies.put ("com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconAndSizeDlg.KeyKeepProportion",   "com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconAndSizeDlg#KeyKeepProportion");
        __renameLoadPreferencies.put ("PREF_AUTOMATIC_NUMEROTATION_SEPARATOR",   "com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies#AutomaticRenumerotationSeparator");
        __renameLoadPreferencies.put ("displayLinks",   "com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies#DisplayLinks");
        __renameLoadPreferencies.put ("com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig$AlwaysDisplayConfig",   "com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig#AlwaysDisplayConfig");
        __renameLoadPreferencies.put ("com.ralrolin.cecilia.lib.mbsa.Stepper$InstantaneousAuto",   "com.ralrolin.cecilia.lib.mbsa.Stepper#InstantaneousAuto");
        __renameLoadPreferencies.put ("com.ralrolin.cecilia.lib.mbsa.Stepper$InstantaneousLoop",   "com.ralrolin.cecilia.lib.mbsa.Stepper#InstantaneousLoop");
        // The empty key maps to empty, so a line whose key reads as "" is dropped rather than
        // stored.
        __renameLoadPreferencies.put ("",                    "");
    }
    
    /**
     * Save preferencies.
     * Temporary options (ending with ".tmp") and masked keys are not saved.
     */
    public void savePreferencies (final Appendable outData, final String indent) throws IOException {
        String endl = "\n";
        outData.append(indent).append("<").append("cec.prefs").append(">\n");
        final Collection keys = new TreeSet<String> (getKeyOptions());
        final Iterator i = keys.iterator ();
        while (i.hasNext ()) {
            final String key = (String)i.next ();
            // Keys are sorted through a TreeSet so the saved file has a stable order; ".tmp"
            // shadows and masked keys are left out.
            if (key.endsWith(".tmp") == true) {
                continue;
            }
            if (__maskSavePreferencies.contains(key) == true) {
                continue;
            }
            // The value is read back through getOption, so for the path key the ".tmp" or
            // system-property value would be used; that key is masked just above, though.
            final String value = getOption (key);
            outData.append(indent).append("  <").append("preference");
            // Only the value is escaped with toXML; the key is written raw between single quotes.
            outData.append(" key='" + key + "'");
            outData.append(" value='" + DefaultIOParameters.toXML (value) + "'");
            outData.append("/>" + endl);
        }
        outData.append(indent).append("</").append("cec.prefs").append(">" + endl);
    }
    
    /**
     * Load preferencies.
     * Obsolete preference keys are renamed or removed.
     */
    public void loadPreferencies (final Reader inData) throws IOException {
        BufferedReader reader = new BufferedReader(inData);
        String line;
        while ((line = reader.readLine()) != null) {
            // Parsing is line based: each preference must sit on one line containing "<preference"
            // with its key and value attributes.
            if (line.indexOf("<preference") != -1) {
                String key = CoreUtil.searchString (line, "key=");
                String value = CoreUtil.searchString (line, "value=");
                
                // A key mapped to an empty string is dropped; any other mapping replaces the key
                // before storing. Keys not in the table are stored as read.
                final String obsolete = __renameLoadPreferencies.get(key);
                if (obsolete != null) {
                    if (obsolete.isEmpty()) {
                        _LOG.finer("Obsolete preference - remove: " + key);
                        continue;
                    }
                    _LOG.finer("Obsolete preference - rename: " + key + " => " + obsolete);
                    key = obsolete;
                }
                
                // Going through setOption means a loaded "plugable.option.path" also fills its
                // ".tmp" shadow, so the loaded value wins over the export-path system property
                // until the shadow is cleared.
                setOption (key, DefaultIOParameters.fromXML(value));
            }
        }
    }
    
    /**
    * Clear preferencies.
    */
    public void clearPreferencies() {
        _pluginOptions.clear();
    }

    @Override
    public PlugableAppl getAppl() {
        return _appl;
    }
    
}
