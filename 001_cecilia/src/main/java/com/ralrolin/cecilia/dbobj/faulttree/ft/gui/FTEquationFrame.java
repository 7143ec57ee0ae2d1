/*
 * Internal frame that edits one fault tree equation through a tabbed view: a tree graph tab (built
 * only when the equation is not a big tree), an event list tab and a configuration tab. Each tab
 * is registered as a change listener on the shared equation, and the tab change listener passes
 * activation and deactivation to the selected panel. The frame also runs the manual instanciation
 * button and the logs button, saves through a background thread that also writes global events,
 * and attaches its undo/redo actions to the main window's UNDO and REDO actions only while it is
 * active. Through PlugableModel it exports the equation and serves "Tree.Compute." data. The
 * constructor builds actions before panels, and the listeners added on open or build are removed
 * when the frame is closed.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.taskmanager.TaskMng;
import com.ralrolin.cecilia.core.taskmanager.TaskState;
import com.ralrolin.cecilia.core.taskmanager.TaskThread;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.config.gui.FTConfigPanel;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.XPortCfgTree;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmd;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapThreadSave;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlgWithVirtual;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchDlg;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderCreateTreeVersionPanel;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Internal frame to defined tree equations.
 */
public class FTEquationFrame extends DBInternalFrame implements PlugableModel, Preferencies.PreferenciesListener {
    /** Logger */
    static Logger _LOG = Logger.getLogger(FTEquationFrame.class.getPackage().getName());

    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_TREE");
    }

    /**
     * @return attribute ftEquation
     */
    @Override
    public FTEquation getDBWrap() {
        return _ftEquation;
    }

    @Override
    protected CeciliaAppl getApplication() {
        return _application;
    }

    /**
     * Equation edited by this frame. All tab panels, listeners and actions read and change this
     * single instance.
     */
    FTEquation _ftEquation;
    CeciliaAppl _application;
    /** Util FTEquation to support PlugableModel */
    FTEquationDatumUtility _datumUtility;

    /**
     * Constructor
     * @param ftEquation equation to edit
     * @param appl CeciliaAppl
     */
    public FTEquationFrame(FTEquation ftEquation, CeciliaAppl appl) {
        // The frame is bound to the equation's database folder, which later supplies the ID,
        // family and path used by closing, tasks and save-as.
        super(ftEquation.getDBFolder());
        _ftEquation = ftEquation;
        _application = appl;
        // createActions sets _gui and the undo/redo actions before any panel exists; the actions
        // read _evtsPanel only when they fire, after makePanel has set it.
        createActions();
        makePanel();
        setFrameIcon(DBFolderResources.getFrameIcon(ftEquation.getDBFolder()));
        // pack lays out the children, then the size is replaced by half the screen, e.g. a
        // 1920x1080 screen gives a 960x540 frame.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(screenSize.width / 2, screenSize.height / 2);
        // The frame is built hidden; showing it is left to the caller.
        setVisible(false);
    }

    JTabbedPane _tabPane = new JTabbedPane();
    /**
     * Panel of the selected tab. It is set in makePanel and kept current by the tab change
     * listener; print, preview, getModel and activation all read it, so it is null-checked.
     */
    FTEditPanel _currentEditPanel = null;
    /** Edit Tree */
    FGContentPanel _treePanel;
    /** List events */
    FTVariableListPanel _evtsPanel;
    /** List configs */
    FTConfigPanel _cfgsPanel;
    /** Control to show/hide button */
    private JButton _ctrlInstanciate;

    private void makePanel() {
        if (!_ftEquation.isBigTree()) { // make TreePanel only for not BigTree
            _treePanel = new FGContentPanel(this);
            // The panel listens to definition changes before make() builds it; it listens to
            // selection changes only after it has been built.
            _ftEquation.addChangeListener(_treePanel);
            _tabPane.addTab(ResMsgVoc.getString("VOC_VIEW"), ResIcoArbor.getImageIcon("GRAPHE_PI"), _treePanel);
            _treePanel.make();
            _ftEquation.addChangeSelectionListener(_treePanel);
        }
        _evtsPanel = new FTVariableListPanel(this);
        _ftEquation.addChangeListener(_evtsPanel);
        _tabPane.addTab(ResMsgVoc.getString("VOC_EVENTS"), ResIcoArbor.getImageIcon("LIST_ITEM_PI"), _evtsPanel);
        _ftEquation.addChangeSelectionListener(_evtsPanel);
        _cfgsPanel = new FTConfigPanel(this);
        _ftEquation.addChangeListener(_cfgsPanel);
        _tabPane.addTab(ResMsgArbor.getString("CFG_DLG_TITLE"), _cfgsPanel);

        // The listener is added after all tabs exist, so the first automatic selection does not
        // reach it; the initial _currentEditPanel is set by hand below.
        _tabPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The previous panel is deactivated before the new one is activated, so two panels
                // never count as active together.
                if (_currentEditPanel != null) {
                    _currentEditPanel.toDoWhenDeActivated();
                }
                // The cast requires every tab component to be an FTEditPanel.
                _currentEditPanel = (FTEditPanel) _tabPane.getSelectedComponent();
                if (_currentEditPanel != null) {
                    _currentEditPanel.toDoWhenActivated();
                }
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        getContentPane().add(content);
        _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(_tabPane, BorderLayout.CENTER);
        // _ctrlInstanciate is created inside this call, so refreshCtrlInstanciate can only run
        // after it.
        content.add(createInstanceAndLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);
        // Matches the first tab added: the graph panel for a normal tree, the event list for a big
        // tree.
        if (!_ftEquation.isBigTree()) {
            _currentEditPanel = _treePanel;
        } else {
            _currentEditPanel = _evtsPanel;
        }
        refreshCtrlInstanciate();
    }

    /**
     * To force readOnly mode for reader and reader plugin for example
     * @return false for a reader application
     */
    @Override
    public boolean isEditable() {
        // Reader applications get false, which turns the save-and-close area into a close-only
        // panel.
        return !_application.isReader();
    }

    /**
     * Create panel with read close button when edit is not authorized
     * @return panel with SaveAndClose buttons
     */
    @Override
    protected Component createSaveAndClosePanel() {
        // The base panel is built first and kept only when editing is allowed; otherwise only the
        // close button is laid out.
        Component result = super.createSaveAndClosePanel();
        if (isEditable()) {
            return result;
        }
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.add(_ctrlClose,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Get content panel for tree (if a BigTree, content panel is null)
     * @return tree panel
     */
    public FGContentPanel getContentPanel() {
        return _treePanel;
    }

    /**
     * Get content current view (tree or list events and rules)
     * @return current view
     */
    public FTEditPanel getCurrentEditPanel() {
        return _currentEditPanel;
    }

    /** refresh visibility for button Instanciate */
    public void refreshCtrlInstanciate() {
        // Need Swing thread to run
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                _ctrlInstanciate.setVisible(_ftEquation.getManuelInstanciate());
            }
        });
    }

    /**
     * Refresh button logs
     */
    public void refreshCtrlLogs() {
        // The previous maximum level and count are captured so updateLogs can compare them with
        // the current working relations.
        DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
        int oldNbr = getLogs().getNbrLogs();
        updateLogs(_ftEquation.getWorkingRelations(), oldLevel, oldNbr);
    }

    /**
     * Create optinal instanciate button and logs button
     */
    protected Component createInstanceAndLogsButtonAt(Component panel) {
        // Instanciate
        _ctrlInstanciate = new JButton(ResMsgArbor.getString("FT_INSTANCIATE"));
        _ctrlInstanciate.setToolTipText(ResMsgArbor.getString("FT_INSTANCIATE_TT"));
        _ctrlInstanciate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If the flag was cleared elsewhere, the button only hides itself and does nothing
                // else.
                if (!_ftEquation.getManuelInstanciate()) {
                    _ctrlInstanciate.setVisible(false);
                    return;
                }
                // If instanciation fails, the instanciation logs are shown in a dialog and the
                // flag and button stay as they are so the user can retry. If it succeeds, the flag
                // is cleared and the button hidden.
                if (!_ftEquation.instanciate(true, getApplication().getDBUser())) {
                    // display error
                    DBLogsSimpleDlg logsDlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(_ctrlInstanciate));
                    logsDlg.setDBLogs(_ftEquation.getInstanciateLogs());
                    logsDlg.setVisible(true);
                } else {
                    _ftEquation.setManuelInstanciate(false); // reset
                    _ctrlInstanciate.setVisible(false);
                }
            }
        });
        // logs
        JPanel panelLog = new JPanel(new GridBagLayout());
        // Column 0 holds the given panel and takes all extra width (weightx 1.0); the instanciate
        // and logs buttons sit at its right in columns 1 and 2.
        panelLog.add(panel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        panelLog.add(_ctrlInstanciate,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));
        panelLog.add(getLogs().getButLogs(),
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));
        return panelLog;
    }

    @Override
    protected boolean withUpdateEdit() {
        return true;
    }

    @Override
    protected void updateEdit() {
        // Criticity choices in the configuration panel are refreshed before the equation is
        // updated.
        _cfgsPanel.addValuesInCtrlCriticity();
        // Log state is taken before the update so updateLogs can tell what the update added.
        DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
        int oldNbr = getLogs().getNbrLogs();
        // Messages produced during the update are recorded into the equation's own logs under the
        // current user's login.
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(), _ftEquation.getLogs());
        // A failed update sets manual instanciation so the Instanciate button appears; a
        // successful one clears it and recomputes which nodes are locked.
        if (!_ftEquation.update(getApplication(), logMng)) {
            DBLogsSimpleDlg logsDlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(_ctrlInstanciate));
            logsDlg.setDBLogs(_ftEquation.getInstanciateLogs());
            logsDlg.setVisible(true);
            _ftEquation.setManuelInstanciate(true);
        } else {
            _ftEquation.setManuelInstanciate(false);
            // update information of node->statusLocked
            _ftEquation.defineLockedVariables();
        }
        // Change model
        _ftEquation.fireChangeDefinitions(null, this);
        // Runs after the definition change event, so the button reflects the flag set just above.
        refreshCtrlInstanciate();
        updateLogs(_ftEquation.getWorkingRelations(), oldLevel, oldNbr);
    }

    /**
     * Is frame is modified ?
     */
    @Override
    public boolean isModified() {
        // The frame counts as modified if either its own flag or the equation's flag is set.
        if (super.isModified()) {
            return true;
        }
        if (_ftEquation.isModified()) {
            return true;
        }
        return false;
    }

    /**
     * Set frame modified
     * @param value status to set
     */
    @Override
    public void setModified(boolean value) {
        // Both flags are set together so isModified and the equation stay in agreement.
        super.setModified(value);
        _ftEquation.setModified(value);
    }

    @Override
    public boolean toDoWhenClosing() {
        // Closing proceeds only if the base checks, the running-task check and verifyClose all
        // pass, in that order; any false keeps the frame open.
        if (!super.toDoWhenClosing()) {
            return false;
        }
        if (!verifyTasks()) {
            return false;
        }
        if (!verifyClose()) {
            return false;
        }
        // The folder is closed in a background thread tied to the close button.
        new DBFolderThreadClose(getDBFolder(), getApplication(), _ctrlClose).realiseDo();
        return true;
    }

    /**
     * Verify that opened tasks of DBObject can be closed or not
     * @return true if tasks can be stopped
     */
    private boolean verifyTasks() {
        // With no task manager, no task list, or an empty task list, there is nothing to stop and
        // closing may proceed.
        TaskMng taskMng = getApplication().getPlugable().getTaskManager();
        if (taskMng == null) {
            return true;
        }
        List<TaskThread> currentThreads = taskMng.getTasks(getDBFolder().getID());
        if (currentThreads == null) {
            return true;
        }
        if (currentThreads.isEmpty()) {
            return true;
        }
        // Finished tasks are dropped; the user is asked only when at least one task is still
        // running.
        List<TaskThread> threads = new ArrayList<TaskThread>(currentThreads.size());
        for (TaskThread taskThread : currentThreads) {
            if (taskThread.state() == TaskState.FINISH) {
                continue;
            }
            threads.add(taskThread);
        }
        if (threads.isEmpty()) {
            return true;
        }
        // display message box
        Object[] options = { ResMsgVoc.getString("VOC_YES"),
                ResMsgVoc.getString("VOC_NO"),
                ResMsgVoc.getString("VOC_CANCEL") };
        // Yes, No and Cancel map in order to YES_OPTION, NO_OPTION and CANCEL_OPTION because the
        // options array follows YES_NO_CANCEL_OPTION.
        int reponse = JOptionPane.showOptionDialog(JOptionCecilia.getTopContainerOf(this),
                ResMsgArbor.msgFormat("MSG_ANSWER_STOP_TASK", getDBFolder().getRefPath()),
                ResMsgVoc.getString("VOC_MESSAGE"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        // switch answer
        switch (reponse) {
        // Yes asks each unfinished task to stop and refreshes its entry in the task manager, then
        // closing continues.
        case (JOptionPane.YES_OPTION): {
            for (TaskThread taskThread : threads) {
                taskThread.requestStop();
                taskMng.refreshTask(taskThread);
            }
        }
            break;
        // Only Cancel blocks closing.
        case (JOptionPane.CANCEL_OPTION):
            return false;
        // No lets the frame close while its tasks keep running. Dismissing the dialog returns
        // CLOSED_OPTION, which also reaches default and allows closing.
        case (JOptionPane.NO_OPTION):
        default:
            break;
        }
        return true;
    }

    @Override
    public void toDoWhenBeOpened() {
        super.toDoWhenBeOpened();
        _application.getPreferencies().addPreferenciesListener(this);
    }

    @Override
    public void changePreferencies(Preferencies prefs) {
        _evtsPanel.changePreferencies(prefs);
        // The graph panel exists only for normal trees.
        if (!_ftEquation.isBigTree()) {
            _treePanel.changePreferencies(prefs);
        }
    }

    @Override
    public void toDoWhenBeClosed() {
        _application.getPreferencies().removePreferenciesListener(this);
        _ftEquation.removeChangeListener(_cfgsPanel);
        _ftEquation.removeChangeListener(_evtsPanel);
        if (!_ftEquation.isBigTree()) {
            _ftEquation.removeChangeListener(_treePanel);
        }
        // Computed information cached on the equation is dropped before the base closing steps
        // run.
        _ftEquation.clearInfoComputes();
        super.toDoWhenBeClosed();
    }

    /**
     * Description of object store in frame
     * @return description
     */
    @Override
    protected String getDescription() {
        return "";
    }

    /**
     * Save DB object
     */
    @Override
    public boolean save() {
        // In read-only mode nothing is written and false is returned.
        if (isReadOnly()) {
            return false;
        }
        return doSave();
    }

    @Override
    protected boolean doSave() {
        // The null folder argument saves the equation in its current folder.
        DBWrapThreadSave thSave = new DBWrapThreadSave(_ftEquation, null/* to folder */, _application, _ctrlSave) {
            /**
             * Set the modification flags
             * @param value true if modified
             */
            @Override
            protected void setModif(boolean value) {
                // The save thread's modification flag goes through the frame so both the frame
                // flag and the equation flag change together.
                FTEquationFrame.this.setModified(value);
            }

            @Override
            protected boolean writeToDAO() {
                // Global events are written only after the base write succeeds, and the insertAll
                // result becomes the result of the whole write.
                if (!super.writeToDAO()) {
                    return false;
                }
                // write global events
                Collection<DBGlobEvent> events = _ftEquation.createGlobalEvents(_ftEquation.getDBFolder());
                return FTEquationFrame.this.getApplication().getDAOFactory().createGlobEventDAO()
                        .insertAll(FTEquationFrame.this.getDBFolder(), events);
            }
        };
        return doSave(thSave);
    }

    /**
     * Create dialog to save as
     * @return dialog
     */
    @Override
    protected DBWrapSaveAsDlg saveAsPrepareDialog() {
        // The save-as dialog uses a tree version panel for version creation.
        return new DBWrapSaveAsDlgWithVirtual(JOptionCecilia.getWindowOf(this),
                getApplication(), getDBFolder().getFamily()) {
            @Override
            protected DBFolderPropertiesPanel createVersionPanel() {
                return new ProjectFolderCreateTreeVersionPanel();
            }
        };
    }

    /**
     * Prepare folder to do a save as
     * @param dlg dialog
     * @return array of folders corresponding to selection
     */
    @Override
    protected DBFolder[] saveAsPrepareFolders(DBWrapSaveAsDlg dlg) {
        // When no version is being created, a new model folder is made under the selected folder
        // with the new name, version "1.0", the current family and family flag, and read-only
        // value 0.
        if (!dlg.isVersionCreation()) { // elsewhere model creation
            return DBFactory.createModel(dlg.getSelectFolder(), getApplication().getDBUser(), dlg.getNewName(), "1.0",
                    getDBFolder().getFamily(), getDBFolder().getFamilyFlag(),
                    (short) 0 /* readOnly */);
        }
        return super.saveAsPrepareFolders(dlg);
    }

    @Override
    public boolean print() {
        // Printing and preview go to the selected tab's panel and fall back to the base frame only
        // when no panel is current.
        if (_currentEditPanel != null) {
            return _currentEditPanel.print();
        }
        return super.print();
    }

    @Override
    public boolean preview() {
        if (_currentEditPanel != null) {
            return _currentEditPanel.preview();
        }
        return super.preview();
    }

    // //////////////////////////////////////////////////////////////////
    // Action management
    // /////////////////////////////////////////////////////////////////
    CeciliaGUI _gui;
    /**
     * Local actions that are plugged into the main window's UNDO/REDO delegates while this frame
     * is active.
     */
    AbstractAction _actionUndo;
    AbstractAction _actionRedo;

    protected void createActions() {
        _gui = _application.getTopWindow();
        /** Background thread undoing the last command */
        class UndoThread extends CThread {
            public UndoThread(Component c) {
                super(c);
            }

            /**
             * Undo runs only when the equation's manager has something to undo. Afterwards, both
             * global actions are re-enabled from the new undo and redo state.
             */
            @Override
            protected void firstDo() {
                UndoManager undoMng = _ftEquation.getUndoManager();
                if (undoMng.undoable()) {
                    undoMng.undo();
                    // The full manager trace is built only when FINEST logging is on, to avoid
                    // building a large string otherwise.
                    if (_LOG.isLoggable(Level.FINEST)) {
                        StringBuilder buffer = new StringBuilder(2048);
                        buffer.append("After UndoManager::undo\n");
                        undoMng.debugTrace(buffer);
                        _LOG.finest(buffer.toString());
                    }
                    _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
                    _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
                }
            }
        }
        /** Background thread redoing the last undone command */
        class RedoThread extends CThread {
            public RedoThread(Component c) {
                super(c);
            }

            /**
             * Mirrors UndoThread but replays the last undone command.
             */
            @Override
            protected void firstDo() {
                UndoManager undoMng = _ftEquation.getUndoManager();
                if (undoMng.redoable()) {
                    undoMng.redo();
                    if (_LOG.isLoggable(Level.FINEST)) {
                        StringBuilder buffer = new StringBuilder(2048);
                        buffer.append("After UndoManager::redo\n");
                        undoMng.debugTrace(buffer);
                        _LOG.finest(buffer.toString());
                    }
                    _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
                    _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
                }
            }
        }
        _actionUndo = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The thread is attached to the event list panel, which exists by the time the
                // action can fire.
                CThread thread = new UndoThread(_evtsPanel);
                thread.realiseDo();
            }
        };
        _actionRedo = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CThread thread = new RedoThread(_evtsPanel);
                thread.realiseDo();
            }
        };
    }

    /**
     * Clear undo/redo manager histo for displayed frame
     */
    public void clearHisto() {
        // Emptying the history also disables both global actions, since undoable and redoable then
        // report the emptied state.
        UndoManager undoMng = _ftEquation.getUndoManager();
        undoMng.clear();
        _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
        _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
    }

    /**
     * Add a Cmd into undo/redo manager for displayed frame
     */
    public void addHisto(FTCmd cmd) {
        // Each edit command is recorded in the equation's manager, and the enabled state of UNDO
        // and REDO is recomputed after it.
        UndoManager undoMng = _ftEquation.getUndoManager();
        undoMng.addCmd(cmd);
        if (_LOG.isLoggable(Level.FINEST)) {
            StringBuilder buffer = new StringBuilder(2048);
            buffer.append("After UndoManager::addCmd\n");
            undoMng.debugTrace(buffer);
            _LOG.finest(buffer.toString());
        }
        _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
        _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
    }

    @Override
    protected void toDoWhenDeActivated() {
        // The local actions are detached before both global actions are disabled, so another
        // frame's delegates are not triggered from this one.
        _gui.getDelegateAction("UNDO").delDelegate(_actionUndo).setEnabled(false);
        _gui.getDelegateAction("REDO").delDelegate(_actionRedo).setEnabled(false);
        _gui.setEnabledAction("SEARCH", false);
        ((SearchAction) _gui.getAction("SEARCH")).saveContextDlg(_application, this, SearchDlg.SearchType.EVENTS, getDBWrap().getRefPath());
        if (_currentEditPanel != null) {
            _currentEditPanel.toDoWhenDeActivated();
        }
        super.toDoWhenDeActivated();
    }

    @Override
    protected void toDoWhenActivated() {
        // The selected panel is activated first; the undo/redo delegates are then attached with
        // enablement taken from this equation's own manager.
        if (_currentEditPanel != null) {
            _currentEditPanel.toDoWhenActivated();
        }
        UndoManager undoMng = _ftEquation.getUndoManager();
        _gui.getDelegateAction("UNDO").addDelegate(_actionUndo).setEnabled(undoMng.undoable());
        _gui.getDelegateAction("REDO").addDelegate(_actionRedo).setEnabled(undoMng.redoable());
        _gui.setEnabledAction("SEARCH", true);
        ((SearchAction) _gui.getAction("SEARCH")).updateContextDlg(_application, this, SearchDlg.SearchType.EVENTS, getDBWrap().getRefPath());
        super.toDoWhenActivated();
    }

    /**
     * Get action undo
     * @return action
     */
    public AbstractAction getActionUndo() {
        return _actionUndo;
    }

    /**
     * Get action Redo
     * @return action
     */
    public AbstractAction getActionRedo() {
        return _actionRedo;
    }

    // (begin) implements PlugableModel
    // ///////////////////////////////////////////////

    @Override
    public IModel getModel(String key) {
        // The configuration tab offers no export model for any key.
        if (_currentEditPanel instanceof FTConfigPanel) {
            return null; // exportation non disponible pour les configurations
        }
        if (key.equals("aralia.file")) {
            File fileDag = null;
            try {
                // The equation is written to a temporary .dag file that is deleted on JVM exit.
                fileDag = File.createTempFile("TreeEquation", ".dag");
                fileDag.deleteOnExit();
                Writer writerDag = null;
                try {
                    writerDag = new BufferedWriter(new FileWriter(fileDag));
                    // The flags are set to 1 before writeEqu so the written equation uses that
                    // mode; the returned model carries the top event name and the folder ID.
                    _ftEquation.setFlags(1); /* for Aralia */
                    _ftEquation.writeEqu(writerDag);
                    return new IModel.DefaultModel(key, fileDag,
                            _ftEquation.getTopEvent().getName() /* for Aralia */,
                            getDBFolder().getID());

                } finally {
                    // The finally block closes the writer before the returned model reaches the
                    // caller, so the file is fully flushed.
                    if (writerDag != null) {
                        writerDag.close();
                    }
                }
            } catch (IOException ioe) {
                // On an I/O error the partial temporary file is deleted and null is returned.
                if (fileDag != null) {
                    fileDag.delete();
                }
            }
            return null;
        }
        // Any other key is an export only when it maps to a file chooser type; unknown keys end in
        // null.
        JChooserFileUtility.Type type = ExpBookUtility.convertModelKey(key);
        if (type != null) {
            // The default name is built as parent(name) plus a tab suffix, e.g. parent "Proj",
            // folder "T1" and the graph tab give "Proj(T1).tree". Only the parent name is passed
            // through protectFilename.
            StringBuilder defaultName = new StringBuilder();
            defaultName.append(FileUtility.protectFilename(_ftEquation.getDBFolder().getParent().getName()));
            defaultName.append("(").append(_ftEquation.getDBFolder().getName()).append(")");
            String optKey = (_currentEditPanel instanceof FGContentPanel) ? ".tree" : ".list";
            defaultName.append(optKey);
            File file = ExpBookUtility.selectFile(type, getApplication().getPlugable(), //
                    this, _ftEquation.getDBFolder(), //
                    optKey, defaultName.toString());
            if (file != null) {
                // The graph tab exports only the tree view; the event list tab exports only the
                // event list.
                XPortCfgTree.TypeExport config = (_currentEditPanel instanceof FGContentPanel)
                        ? XPortCfgTree.TypeExport.ONLY_TREE_VIEW
                        : XPortCfgTree.TypeExport.ONLY_LIST_EVENTS;
                return _ftEquation.exportDocbookModel(key, getApplication(), config, file, null, -1);
            }
        }
        return null;
    }

    @Override
    public TreeInfoCompute getDatum(String key) {
        // Only keys starting with "Tree.Compute." are served; all others return null.
        if (!key.startsWith("Tree.Compute.")) {
            return null;
        }
        // While manual instanciation is pending, the computation is refused with an error dialog
        // and null is returned.
        if (_ftEquation.getManuelInstanciate()) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgArbor.getString("FT_INSTANCIATE_ERROR_COMPUTE"),
                    JOptionCecilia.getTopTitleOf(this), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The datum helper is created on first use and then shared by getDatum and setDatum.
        if (_datumUtility == null) {
            synchronized (this) {
                _datumUtility = new FTEquationDatumUtility(_ftEquation, this, _application);
            }
        }
        return _datumUtility.getDatum(key);
    }

    @Override
    public void setDatum(InfoDatum idatum, Plugable srcPlugable) {
        // A datum whose model UID is not this equation's reference ID is logged at info level and
        // ignored.
        if (idatum.getModel().getUID() != _ftEquation.getRefID()) {
            _LOG.info("setDatum(...) with bad ID for equation '" + _ftEquation.getRefPath() + "'");
            return;
        }
        // Keys outside "Tree.Compute." are ignored, so no default value is stored for them.
        if (!idatum.getKey().startsWith("Tree.Compute.")) {
            return; // no set default value
        }
        if (_datumUtility == null) {
            synchronized (this) {
                _datumUtility = new FTEquationDatumUtility(_ftEquation, this, _application);
            }
        }
        _datumUtility.setDatum(idatum);
    }

    @Override
    public String getInfo(String key) {
        // Information requests go straight to the application's plugable.
        return getApplication().getPlugable().getInfo(key);
    }

    // //////////////////////////////////////////////
    // (end) implements PlugableModel
}
