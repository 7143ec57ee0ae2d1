package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;

/**
 * Tracks one opened business object together with its access frame, an optional master frame and
 * the view frames opened on it.
 */
public class OpenFolder {

    /** Reference a l'objet metier.*/
    DBFolder _dbFolder;

    /** Acces a l'objet metier, null a la creation. */
    DBInternalFrame _folderAccess;

    /** Frame principale. */
    JInternalFrame _masterFrame;

    /** Liste des frames ouvertes qui correspondent aux vues. */
    List<JInternalFrame> _frames;

    /**
     * The access is null until setAccess is called; getMasterFrame requires it to be set once the
     * master frame is missing or hidden.
     */
    public OpenFolder(DBFolder dbFolder) {
        _dbFolder = dbFolder;
        _folderAccess = null;
        _frames = new ArrayList<JInternalFrame>();
    }

    public DBFolder getDBFolder() { return _dbFolder; }

    public DBInternalFrame getAccess() { return _folderAccess; }
    public OpenFolder setAccess(DBInternalFrame access) {
        _folderAccess = access;
        return this;
    }

    /** Ajout d'une jInternalFrame a la  liste. */
    public void addFrame(JInternalFrame iframe) { _frames.add(iframe); }

    /** Suppression d'une jInternalFrame a la  liste. */
    public void removeFrame(JInternalFrame iframe) { _frames.remove(iframe); }

    /** @return Liste des fenetres associees a cet objet metier. */
    public List<JInternalFrame> getFrames() { return _frames; }

    /** @return The master JInternalFrame. in return order: where the masterFrame is set, the default frame on the access, any panel.
     *  Null if no visible frame is found. */
    public JInternalFrame getMasterFrame() {
        // Lookup order: the registered master frame, then the access's master frame, then the
        // first visible view frame; only a visible frame is ever returned.
        JInternalFrame result;
        result = _masterFrame;
        if ((result != null) && result.isVisible()) {
            return result;
        }
        // Throws NullPointerException if setAccess was never called and no visible master frame is
        // registered.
        result = getAccess().getMasterFrame();
        if ( (result != null) && result.isVisible()) {
            return result;
        }
        for (int i = 0; i < _frames.size(); i++) {
            result = _frames.get(i);
            if ( (result != null) && result.isVisible()) {
                return result;
            }
        }
        return null;
    }

    /** Register the frame that have the master rule. */
    public void setMasterFrame(JInternalFrame masterFrame) {
        _masterFrame = masterFrame;
    }
}
