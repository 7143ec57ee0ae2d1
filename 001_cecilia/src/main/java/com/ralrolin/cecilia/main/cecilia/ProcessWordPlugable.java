/*
 * Wraps one export file, one page format and one document id so plugins can run against them
 * through the ExtendedPlugable interface without a full application behind it. Only getPageFormat
 * and getModel hand out that stored state. Every other method returns null or false or does
 * nothing, so a plugin sees no menus, toolbars, options, plugins, preferences, window or
 * application. The three fields are set by the constructor, and no method here changes them.
 */
package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Application de traitement sur un process word, via les plugins.<br>
 * Cette classe est une definition particuliere d'une classe plugable
 * par les plugins.<br>
 * <br>
 */
public class ProcessWordPlugable
    implements ExtendedPlugable {

    /** Source fichier. */
    File _exportFile;

    /** Format de page. */
    PageFormat _pageFormat;

    /** Identifiant du document. */
    long _uid;

    /**
     * Any argument may be null. The values are stored as given and only read back by getPageFormat
     * and getModel.
     */
    public ProcessWordPlugable(File exportFile, PageFormat pageFormat, long uid) {
        _exportFile = exportFile;
        _pageFormat = pageFormat;
        _uid = uid;
    }

    /**
     * The key is ignored, so every key gets the same page format passed to the constructor.
     */
    @Override
    public PageFormat getPageFormat(String key) {
        return _pageFormat;
    }

    /**
     * Builds a new DefaultModel on each call from the requested key, the export file and the
     * document id. Two calls never return the same instance.
     */
    @Override
    public IModel getModel(String key) {
        return new IModel.DefaultModel(key, _exportFile, "??", _uid);
    }

    @Override
    public InfoDatum getDatum(String key) {
        return null;
    }

    @Override
    public void setDatum(InfoDatum istepper, Plugable srcPlugable) {
    }

    @Override
    public JMenuBar getJMenuBar() {
        return null;
    }

    @Override
    public JToolBar getToolbar(String name) {
        return null;
    }

    @Override
    public List getToolbars() {
        return null;
    }

    @Override
    public void pluginChange() {
    }


    @Override
    public String getOption(String key) {
        return null;
    }

    @Override
    public void setOption(String key, String value) {
    }

    @Override
    public String getInfo(String key) {
        return null;
    }

    @Override
    public PluginModel getPlugin(String pluginKey) {
        return null;
    }

    @Override
    public List getPlugins(String typeKey) {
        return null;
    }

    @Override
    public Window getWindow() {
        return null;
    }

    @Override
    public PluginWithOptions getPreferencies(String key) {
        return null;
    }

    @Override
    public void putPreferencies(PluginWithOptions prefs) {
    }

    /**
     * Every panel is refused with false, whatever uid is given. addTask below does the same for
     * tasks.
     */
    @Override
    public boolean addPanel(PlugPanel panel, long uid) {
        return false;
    }

    @Override
    public boolean addTask(PlugTask task, long uid) {
        return false;
    }

    @Override
    public void refreshMenubarAndToolbars() {
    }

    @Override
    public PlugableAppl getAppl() {
        return null;
    }
}
