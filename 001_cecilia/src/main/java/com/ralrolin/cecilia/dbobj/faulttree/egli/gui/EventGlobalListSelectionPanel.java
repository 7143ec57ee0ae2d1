/*
 * Shows a chosen set of database folders in a table and lets the user drop rows, add folders and
 * save or load the set as XML under the cecilia.EGL tag. _listDBFolder holds the full selection
 * while the table model may show only a filtered view of it. Ticking the ignore checkbox calls
 * updateTableModel, which swaps the model between the full list and one folder per parent, the
 * child whose "version.release" name sorts highest among those selected. The nested dialog wraps
 * the panel and hands back whatever the model currently shows.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.JPanelTableFolder;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTPanelTableFolder;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class EventGlobalListSelectionPanel extends FTPanelTableFolder {
    
    private List<DBFolder>      _listDBFolder;
    private JCheckBox           _ctrlIgnoreReference;
    private static final String TAG_CECILIA_EGL = "cecilia.EGL";
    
    /**
     * initialise runs before getModel is used so the inherited _model is in place; the fire call
     * then makes the table show the given folders.
     */
    public EventGlobalListSelectionPanel(CAppl cAppl, JDialog dlg, List<DBFolder> folders) {
        super(cAppl, dlg);
        _listDBFolder = folders;
        initialise();
        getModel().setFolders(folders);
        getModel().fireTableDataChanged();
    }
    
    private JPanelTableFolder.DBFolderModel getModel() {
        return (JPanelTableFolder.DBFolderModel)_model;
    }

    @Override
    public void deleteRows() {
        // Selected indices are view rows, so each is mapped to a model row before lookup; this
        // keeps the right folders when the table is sorted.
        int[] selectedRows = _table.getSelectedRows();
        if (selectedRows != null && selectedRows.length!=0) {
            List<DBFolder> foldersToRemove = new ArrayList<DBFolder>();
            for (int i = 0; i < selectedRows.length; i++) {
                foldersToRemove.add(getModel().getItem(_table.convertRowIndexToModel(selectedRows[i])));
            }
            // Removing from both the model list and _listDBFolder keeps the full list and the
            // shown list in step, whichever of them the model holds.
            getModel().getFolders().removeAll(foldersToRemove);
            _listDBFolder.removeAll(foldersToRemove);
            getModel().fireTableDataChanged();
        }
    }
    
    /**
     * Returns what the table shows, so with the checkbox ticked this is the filtered list rather
     * than all of _listDBFolder.
     */
    public List<DBFolder> getSelectedFolders() {
        return getModel().getFolders();
    }
    
    @Override
    protected JPanel createBottomPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // The checkbox field is assigned only here, so updateTableModel, doSaveOther and
        // doLoadOther depend on this panel having been built.
        _ctrlIgnoreReference = new JCheckBox(ResMsgObj.getString("EGL_MSG_IGNORE_OLD"));
        _ctrlIgnoreReference.addActionListener(e -> updateTableModel());
        panel.add(_ctrlIgnoreReference, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        return panel;
    }

    protected void updateTableModel() {
        if(_ctrlIgnoreReference.isSelected()) {
            List<DBFolder> folders = getLastUpdatedFolders(_listDBFolder);
            getModel().setFolders(folders);
        } else {
            getModel().setFolders(_listDBFolder);
        }
        getModel().fireTableDataChanged();
    }

    // keeps, for each parent, only the selected child with the highest "version.release" name
    private List<DBFolder> getLastUpdatedFolders(List<DBFolder> folders) {
        // Parents go in a LinkedHashSet so each is handled once, in first-seen order; folders
        // without a parent are dropped from the result.
        List<DBFolder> filteredFolders = new ArrayList<>();
        Set<DBFolder> parents = new LinkedHashSet<>();
        for (DBFolder folder : folders) {
            DBFolder parent = folder.getParent();
            if(parent!=null) parents.add(parent);
        }

        for (DBFolder parent : parents) {
            // Sorting a copy leaves the parent's own child list in its order.
            List<DBFolder> children = new ArrayList<DBFolder>(parent.getChildren());
            // Names are split at the first '.' and compared as numbers, highest first: "2.0",
            // "1.10", "1.2" come out in that order, so "1.10" ranks above "1.2" although it is
            // smaller as text.
            Collections.sort(children, (dbf1,dbf2) -> {
                String nameDBF1 = dbf1.getName();
                String nameDBF2 = dbf2.getName();
                int versionDBF1 = Integer.parseInt(nameDBF1.substring(0, nameDBF1.indexOf('.')));
                int releaseDBF1 = Integer.parseInt(nameDBF1.substring(nameDBF1.indexOf('.') + 1, nameDBF1.length()));
                int versionDBF2 = Integer.parseInt(nameDBF2.substring(0, nameDBF2.indexOf('.')));
                int releaseDBF2 = Integer.parseInt(nameDBF2.substring(nameDBF2.indexOf('.') + 1, nameDBF2.length()));
                if(versionDBF1==versionDBF2) {
                    return releaseDBF1 > releaseDBF2 ? -1 : 1;
                } else {
                    return versionDBF1 > versionDBF2 ? -1 : 1;
                }
            });
            // The first child in that order that is also selected is kept; with children 2.0,
            // 1.10, 1.2 and only 1.2 and 1.10 selected, 1.10 is kept.
            for (int i = 0; i < children.size(); i++) {
                if(folders.contains(children.get(i))) {
                    filteredFolders.add(children.get(i));
                    break;
                }
            }
        }
        return filteredFolders;
    }

    public static class EventGlobalListSelectionDlg extends JDialogCecilia { 
        
        private EventGlobalListSelectionPanel _panel;
        
        /**
         * The dialog is not modal (false), and pack runs last so its size fits the panel and
         * buttons.
         */
        public EventGlobalListSelectionDlg(Window owner, CAppl appl, List<DBFolder> selFolders) {
            super(owner, ResMsgObj.getString("EGL_TITLE"), false);
            setIconImage(ResIcoArbor.getImageIcon("EVENT_GLOBAL_LIST").getImage());
            getContentPane().setLayout(new BorderLayout());
            
            _panel = new EventGlobalListSelectionPanel(appl, this, selFolders);
            
            getContentPane().add(_panel, BorderLayout.CENTER);
            getContentPane().add(createButPanel(), BorderLayout.SOUTH);
            
            final CeciliaGUI gui = (CeciliaGUI)appl.getTopWindow();
            setLocation (gui.getDesktop().getDesktop().getDesktopManager().initLocation(this));
            
            pack();
        }
        
        public List<DBFolder> getSelectedFolders() {
            return _panel.getSelectedFolders();
        }
        
        @Override
        protected boolean verifyParameters() {
            // Any selection, including an empty one, is accepted.
            return true;
        }
        
    }

    @Override
    protected void addToBatch(DBFolder node) {
        // Duplicates are skipped in both lists; no change event is fired here, so the table shows
        // the node only after a refresh such as updateModel.
        if(!_listDBFolder.contains(node)) {
            _listDBFolder.add(node);
        }
        if(!getModel().getFolders().contains(node)) {
            getModel().getFolders().add(node);
        }
    };
    
    @Override
    protected void updateModel() {
        updateTableModel();
    }

    @Override
    public void save(File output) {
        // The full _listDBFolder is written, not the filtered view, so reloading restores every
        // folder.
        doSave(output, TAG_CECILIA_EGL, _listDBFolder);
    }
    
    @Override
    protected void doSaveOther(Writer writer, String increment) throws IOException {
        // Ignore reference parameter
        writer.append(increment).append("<ignorePastResults value=\"");
        // Writes, for example, <ignorePastResults value="true"/>, which doLoadOther reads back.
        writer.append(String.valueOf(_ctrlIgnoreReference.isSelected()));
        writer.append("\"/>\n");
    }

    @Override
    public void load(File input) {
        // Both lists are emptied first so loaded folders replace the old set instead of adding to
        // it.
        _listDBFolder.clear();
        getModel().getFolders().clear();
        doLoad(input, TAG_CECILIA_EGL);
        // Rebuilds the view from the loaded folders and the checkbox state doLoadOther may have
        // set.
        updateTableModel();
    }

    @Override
    protected void doLoadFolder(DBFolder dbFolder, Element elem) {
        this._listDBFolder.add(dbFolder);
    }
    
    @Override
    protected void doLoadOther(Element elem) {
        // Other tags are ignored; a missing or non-"true" value unticks the checkbox.
        if(elem.getTagName().equals("ignorePastResults")) {
            String ignorePastResults = elem.getAttribute("value");
            this._ctrlIgnoreReference.setSelected(Boolean.parseBoolean(ignorePastResults));
        }
    }
}
