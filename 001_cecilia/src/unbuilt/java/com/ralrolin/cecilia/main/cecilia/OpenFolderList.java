/*
 * Keeps the open business folders, one OpenFolder per DBFolder in opening order, along with which
 * one is selected. Registered listeners are told of insertions, removals, refreshes and selections
 * through OpenFoldersEvent. Adding marks the DBFolder as edited, and removing clears that mark and
 * closes the folder's frames. Listeners run synchronously, in registration order, on the calling
 * thread. setSelectedFolder fires no event.
 */
package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.db.DBFolder;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

public class OpenFolderList {

    /** Journal. */
    private static Logger _LOG = Logger.getLogger(OpenFolderList.class.getPackage().getName());

    /** Liste des ouvertures d'objets metier. */
    Map<DBFolder, OpenFolder> _mapOpenFolders;

    /** Objet metier selectionne. */
    OpenFolder _selectedFolder;

    /** Evenement de sur la liste.*/
    static public enum OpenFoldersAction { INSERT, REMOVE, REFRESH, SELECT };

    /**
     * Insertion order of the LinkedHashMap is the order getOpenFolders returns.
     */
    public OpenFolderList() {
        _mapOpenFolders = new LinkedHashMap<DBFolder, OpenFolder>();
        _selectedFolder = null;
    }

    /** @return Liste des objets en cours pour affichage dans des listes a selection. */
    public Collection<OpenFolder> getOpenFolders() {
        return _mapOpenFolders.values();
    }

    /** Definition de l'objet metier selectionne.*/
    public void setSelectedFolder(OpenFolder oFolder, boolean bChangeMasterFrame) {

        // Selecting the current folder again, or null twice, returns at once, so its frame is not
        // brought forward a second time.
        if (_selectedFolder == oFolder) {
            return;
        }

        _selectedFolder = oFolder;

        if (_selectedFolder == null) {
            return;
        }

        // With bChangeMasterFrame false the folder is recorded as selected, but no frame is
        // touched.
        if (!bChangeMasterFrame) {
            return;
        }

        // getMasterFrame returns the first visible frame among the registered master, the access's
        // master and the listed frames. Null means none is visible, and nothing more is done.
        JInternalFrame iframe = _selectedFolder.getMasterFrame();
        if (iframe == null) {
            return;
        }

        try {
            // A veto is only logged at INFO, and the folder stays selected even though its frame
            // is not.
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
            _LOG.log(Level.INFO, "Impossible de selectionner la master frame de l'objet metier : " + oFolder.getDBFolder().getRefPath(), e);
        }
    }

    /** @return Objet metier selectionne. */
    public OpenFolder getSelectedFolder() {
        return _selectedFolder;
    }

    /** Ajout d'un objet metier a la liste des objets en cours. */
    public void addOpenFolder(OpenFolder oFolder) {
        // remise a jour de la liste
        DBFolder dbFolder = oFolder.getDBFolder();

        // The map is keyed by DBFolder, so adding another OpenFolder for the same DBFolder
        // replaces the stored one but keeps its place in the order. INSERT still fires.
        _mapOpenFolders.put(dbFolder, oFolder);
        dbFolder.setEdited(true);
        fireChanged(new OpenFoldersEvent(oFolder, OpenFoldersAction.INSERT));
    }

    /** Suppression d'un objet metier la liste des objets en cours. */
    public void removeOpenFolder(DBFolder dbFolder) {
        // The edited flag is cleared even when the DBFolder was never in the map.
        dbFolder.setEdited(false);
        OpenFolder oFolder = _mapOpenFolders.remove(dbFolder);
        if (oFolder != null) {
            // REMOVE fires before the frames are closed, so listeners still see the frames open.
            fireChanged(new OpenFoldersEvent(oFolder, OpenFoldersAction.REMOVE));
            for (JInternalFrame frame : oFolder.getFrames()) {
                if (!frame.isClosed()) {
                    try {
                        frame.setClosed(true);
                    } catch (PropertyVetoException execp) {
                        _LOG.log(Level.WARNING, "JInternalFrame not be closed for DBFolder: " + dbFolder.getRefPath() + " - " + frame.getTitle(), execp);
                    }
                }
            }
        }

        // When the list becomes empty, a SELECT event with a null folder is fired. This also
        // happens when an unknown DBFolder is removed from an empty list.
        if (_mapOpenFolders.isEmpty()) {
            fireChanged(new OpenFoldersEvent(null, OpenFoldersAction.SELECT));
        }
    }

    /** Notification de selection du document. */
    public void selectOpenFolder(DBFolder dbFolder, Object source) {
        // A DBFolder that is not open is ignored with no event. The source is attached to the
        // event for listeners to inspect.
        OpenFolder oFolder = getOpenFolder(dbFolder);
        if (oFolder != null) {
            fireChanged(new OpenFoldersEvent(oFolder, OpenFoldersAction.SELECT).setSource(source));
        }
    }

    /** Notification de rafraichissement.*/
    public void refreshOpenFolder(DBFolder dbFolder, Object source) {
        OpenFolder oFolder = getOpenFolder(dbFolder);
        if (oFolder != null) {
            fireChanged(new OpenFoldersEvent(oFolder, OpenFoldersAction.REFRESH).setSource(source));
        }
    }

    ArrayList<OpenFoldersListener> _listeners = new ArrayList<OpenFoldersListener>();
    public void addOpenFoldersListener(OpenFoldersListener listener) {
        // A listener already registered is not added again, so it gets each event once.
        if (! _listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }
    public void removeOpenFoldersListener(OpenFoldersListener listener) {
        _listeners.remove(listener);
    }
    protected void fireChanged(OpenFoldersEvent event) {
        for (int i = 0; i < _listeners.size(); i++) {
            _listeners.get(i).listChanged(event);
        }
    }
    static public interface OpenFoldersListener {
        public abstract void listChanged(OpenFoldersEvent event);
    }
    /**
     * _source stays null unless setSource is called. setSource returns the event so it can be
     * chained at construction, as in selectOpenFolder.
     */
    static public class OpenFoldersEvent {
        OpenFolder _folder;
        OpenFoldersAction _action;
        Object _source;
        public OpenFoldersEvent(OpenFolder oFolder, OpenFoldersAction action) {
            _folder = oFolder;
            _action = action;
        }
        public OpenFoldersEvent setSource(Object source) {
            _source = source;
            return this;
        }
        public Object getSource() { return _source; }
        public OpenFolder getFolder() { return _folder; }
        public OpenFoldersAction getAction() { return _action; }
    }

    /** @return the OpenFolder for the DBFolder, null if not found */
    public OpenFolder getOpenFolder(DBFolder dbFolder) {
        return _mapOpenFolders.get(dbFolder);
    }
}
