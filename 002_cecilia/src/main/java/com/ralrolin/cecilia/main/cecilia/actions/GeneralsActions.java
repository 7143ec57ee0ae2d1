/*
 * Builds the application's menu and toolbar actions and registers each one in a DeclareActions
 * object under a string key such as "PRINT" or "UNDO". The constructor stores the application
 * object and main window in two fields, and make() then runs five builder methods in a fixed
 * order: file, edit, global, help, zoom. Many entries are DelegateAction objects that are given
 * only a label, an icon and a shortcut here. The others are anonymous CeciliaAction subclasses
 * whose actionPerformed reads the shared _appl and _gui fields at click time, so both must be set
 * before make() is called. Every key is registered once per make() call, so the builder order
 * never makes one entry replace another.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.core.cecilia.dbgui.DAOTools;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.pluginmanager.PluginManager;
import com.ralrolin.cecilia.core.pluginmanager.PluginManagerPanel;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.SplashScreenGui;
import com.ralrolin.cecilia.crc.client.historical.HistoricalRequestTableDlg;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.io.ExportChooseDialog;
import com.ralrolin.cecilia.io.imports.CmdImportPrepareARBOR51;
import com.ralrolin.cecilia.io.imports.CmdImportPrepareFtp;
import com.ralrolin.cecilia.io.imports.CmdImportPrepareOcas51;
import com.ralrolin.cecilia.io.imports.CmdImportPrepareXML6;
import com.ralrolin.cecilia.io.imports.DAOToolsWithDependencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;

/**
 * The class is used to group all declaration of menu and toolbars actions.
 */
public class GeneralsActions {
    /** The CECILIA static parent object. */
    CeciliaAppl _appl;
    /** The CECILIA main GUI. */
    CeciliaGUI _gui;
    
    /**
     * Constructor.
     */
    public GeneralsActions(CeciliaAppl appl, CeciliaGUI gui) {
        // The anonymous actions read these outer fields when they run, not when they are built, so
        // later changes to _appl or _gui are seen by actions already registered.
        _appl = appl;
        _gui = gui;
    }

    /**
     * Builds the actions and stores them in the declaration object.
     * @param actions The declaration object where the actions should be inserted.
     */
    public void make(DeclareActions actions) {
        // Each call creates fresh action objects for every key; a second call on the same
        // DeclareActions passes new instances for keys already present.
        makeFileActions(actions);
        makeEditActions(actions);
        makeGlobalActions(actions);
        makeHelpActions(actions);
        makeZoomActions(actions);
    }
    
    /**
     * Action available within the file menu.
     * @param actions The declaration object where the actions should be inserted.
     */
    private void makeFileActions(DeclareActions actions) {
        // CLOSE gets no actionPerformed body in this class; it is set up only with a label, an
        // icon and the ctrl W shortcut.
        actions.putAction("CLOSE", new DelegateAction(ResMsgVoc.getString("VOC_CLOSE")).setIcon(ResIcoCore.getImageIcon("BUT_CLOSE")).setKey(KeyStroke.getKeyStroke("ctrl W")));
        actions.putAction("PRINT", new CeciliaAction(ResMsgVoc.getString("VOC_PRINT")) {
            // Picks the frame to print in two steps. It prefers the selected internal frame, but
            // if that is not a CInternalFrame (a null selection also fails instanceof), it falls
            // back to the master frame of the selected open folder. With a navigation window
            // selected and folder F open, F's master frame is printed. With no folder selected, or
            // a master frame that is not a CInternalFrame, nothing happens.
            public void actionPerformed(ActionEvent e) {
                // Try to get the selected window: 
                JInternalFrame iframe = _gui.getDesktop().getDesktop().getSelectedFrame();
                // If the window is a navigation window: 
                if (iframe instanceof CInternalFrame == false) {
                    // Get the selected folder: 
                    OpenFolder folder = _appl.getOpenFolders().getSelectedFolder();
                    if (folder == null) return;
                    // Get this folder's master frame: 
                    iframe = folder.getMasterFrame();
                }
                // If the frame does support the print feature: 
                if (iframe instanceof CInternalFrame) {
                    ((CInternalFrame)iframe).print();
                }
            }
        }.setIcon(ResIcoCore.getImageIcon("BUT_PRINT")).setKey(KeyStroke.getKeyStroke("ctrl P")));
        // Uses the same frame-selection steps as PRINT but calls preview(); a change to one
        // selection rule should be copied to the other.
        actions.putAction("PRINT_PREVIEW", new CeciliaAction(ResMsgVoc.getString("VOC_PREVIEW")) {
            public void actionPerformed(ActionEvent e) {
                // Try to get the selected window: 
                JInternalFrame iframe = _gui.getDesktop().getDesktop().getSelectedFrame();
                // If the window is a navigation window: 
                if (iframe instanceof CInternalFrame == false) {
                    // Get the selected folder: 
                    OpenFolder folder = _appl.getOpenFolders().getSelectedFolder();
                    if (folder == null) return;
                    // Get this folder's master frame: 
                    iframe = folder.getMasterFrame();
                }
                // If the frame does support the print feature: 
                if (iframe instanceof CInternalFrame) {
                    ((CInternalFrame)iframe).preview();
                }
            }
        }.setIcon(ResIcoCore.getImageIcon("BUT_PREVIEW")).setKey(KeyStroke.getKeyStroke("ctrl shift P")));
        actions.putAction("PAGE_FORMAT", new CeciliaAction(ResIcoCore.getImageIcon("VIDE_PI"), ResMsgCecilia.getString("PRINT_PAGE_SETUP")) {
            public void actionPerformed(ActionEvent e) {
                // Shows the platform page-setup dialog, starting from the application's stored
                // PageFormat.
                PrinterJob job = PrinterJob.getPrinterJob();
                PageFormat format = _appl.getPageFormat();
                // On cancel, the Java print API returns the format that was passed in, so the
                // stored format is set again unchanged; on accept it returns a new format holding
                // the user's choices.
                format = job.pageDialog(format);
                if (format != null) {
                    _appl.setPageFormat(format);
                }
            }
        });
        actions.putAction("SAVE", new DelegateAction(ResMsgVoc.getString("VOC_SAVE")).setIcon(ResIcoCore.getImageIcon("BUT_SAVE")).setKey(KeyStroke.getKeyStroke("ctrl S")));
        // The export dialog opens only when the main window has a project-family folder tree;
        // otherwise the click does nothing.
        actions.putAction("EXPORT", new CeciliaAction(ResIcoCore.getImageIcon("IE_EXPORT"), ResMsgVoc.getString("VOC_EXPORT")) {
            public void actionPerformed(ActionEvent e) {
                // Get the project tree: 
                DBFolderTreeActivable projectTree = _gui.getFolders().getTree(DBFolder.Family.PROJECT);
                if (projectTree == null) return;
                // Display the dialog: 
                ExportChooseDialog dlg = new ExportChooseDialog(_appl);
                dlg.setVisible(true);
            }
        });
        actions.putAction("EXPORT_ADD", new CeciliaAction(ResMsgCecilia.getString("MENU_ADD_TO_EXPORT")) {
            public void actionPerformed(ActionEvent e) {
              
            }
        });
        // Each click builds a new import command from the application and window and runs it with
        // realiseDo(), so no command state carries over between imports.
        actions.putAction("IMPORT_XML6", new CeciliaAction(ResMsgCecilia.getString("MENU_IMPORT_XML6")) {
            public void actionPerformed(ActionEvent e) {
               CmdImportPrepareXML6 cmd= new CmdImportPrepareXML6(_appl,_gui);
               cmd.realiseDo();
            }
        });
        
        // Same one-command-per-click pattern as the XML6 import, using the ARBOR51 preparation
        // command.
        actions.putAction("IMPORT_ARBOR51", new CeciliaAction(ResMsgCecilia.getString("MENU_IMPORT_ARBOR51")) {
            public void actionPerformed(ActionEvent e) {
               CmdImportPrepareARBOR51 cmd= new CmdImportPrepareARBOR51(_appl,_gui);
               cmd.realiseDo();
            }
        });

        // Same one-command-per-click pattern, using the Ocas51 preparation command.
        actions.putAction("IMPORT_OCAS51", new CeciliaAction(ResMsgCecilia.getString("MENU_IMPORT_OCAS51")) {
            public void actionPerformed(ActionEvent e) {
               CmdImportPrepareOcas51 cmd= new CmdImportPrepareOcas51(_appl,_gui);
               cmd.realiseDo();
            }
        });
        
        
        
        // These two import entries, like IMPORT_CAFTA below, are given only a label here.
        actions.putAction("IMPORT_DAGDEF", new DelegateAction(ResMsgCecilia.getString("MENU_IMPORT_DAG")));
        actions.putAction("IMPORT_ARB", new DelegateAction(ResMsgCecilia.getString("MENU_IMPORT_ARB")));
        
        // Same one-command-per-click pattern as the other imports, using the FTP preparation
        // command.
        actions.putAction("IMPORT_FTPLUS", new CeciliaAction( ResMsgCecilia.getString("MENU_IMPORT_FTP")) {
            public void actionPerformed(ActionEvent e) {
               CmdImportPrepareFtp cmd= new CmdImportPrepareFtp(_appl,_gui);
               cmd.realiseDo();
            }
        });
        
        actions.putAction("IMPORT_CAFTA", new DelegateAction(ResMsgCecilia.getString("MENU_IMPORT_CAFTA")));
        // Quitting goes through the main window's confirmQuitAndClose, and the action carries the
        // ctrl Q shortcut.
        actions.putAction("QUIT", new CeciliaAction(ResIcoCore.getImageIcon("BUT_QUIT"), ResMsgVoc.getString("VOC_QUIT")) {
            public void actionPerformed(ActionEvent e) {
                _gui.confirmQuitAndClose();
            }
        }.setKey(KeyStroke.getKeyStroke("ctrl Q")));
    }

    /**
     * Action available within the help menu.
     * @param actions The declaration object where the actions should be inserted.
     */
    private void makeHelpActions(DeclareActions actions) {
        actions.putAction("ABOUT", new CeciliaAction(ResMsgCecilia.getString("ACTION_ABOUT_MENU")) {
            public void actionPerformed(ActionEvent e) {
                SplashScreenGui win = new SplashScreenGui(_gui, 3000L) {
                    protected ImageIcon getImageIcon() {
                        return _appl.getSplashIcon();
                    }
                    protected String getCopyright() {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date());
                        return "Copyright \u00a9 1984-"+calendar.get(GregorianCalendar.YEAR)+
                            " ACME AEROSPACE. All Rights Reserved.";
                    }
                    // The version label comes from ConfigManager, so the About window and any
                    // other ConfigManager reader show the same text.
                    protected String getVersion() {
                        return ConfigManager.getVersionLabel();
                    }
                };
                win.setVisible(true);
            }
        });
        actions.putAction("HELP", new CeciliaAction(ResMsgCecilia.getString("MENU_HELP")) {
            public void actionPerformed(ActionEvent e) {
            }
        });
        actions.putAction("REFRESH", new CeciliaAction(ResIcoCore.getImageIcon("BUT_REFRESH"), ResMsgVoc.getString("VOC_REFRESH"), ResMsgObj.getString("ACTION_REFRESH_TTIP")) {
            public void actionPerformed(ActionEvent e) {
            }
        });
        actions.putAction("DB_VERIFY", new CeciliaAction(ResMsgCecilia.getString("MENU_DB_VERIFICATION")) {
            public void actionPerformed(ActionEvent e) {
                // The verification work is placed in firstDo() of a CThread owned by the main
                // window, and realiseDo() below starts it.
                CThread th = new CThread(_gui) {
                    protected void firstDo() {
                        // Make verifications: 
                        DAOTools daoTools = new DAOToolsWithDependencies(_appl.getDAOFactory());
                        // A true result means no errors and shows an information message; any
                        // other result opens the error table below.
                        if (daoTools.verify() == true) {
                            JOptionPane.showMessageDialog(_gui, ResMsgCecilia.getString("MENU_DB_VERIFICATION_NO_ERROR"), ResMsgVoc.getString("VOC_VERIFICATION")+" - "+_gui.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        }
                        else {
                            // The subclass overrides only the renderer for the source column,
                            // using a FolderRenderer that shows the full path so each error can be
                            // traced to its folder.
                            DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(_gui) {
                                protected TableCellRenderer getSourceRenderer() {
                                    return new FolderRenderer().setDisplayPath(true);
                                }
                            };
                            dlg.setTitle(ResMsgVoc.getString("VOC_ERROR")+" - "+ResMsgVoc.getString("VOC_VERIFICATION")+" - "+_gui.getTitle());
                            dlg.setErrors(daoTools.getErrors());
                            // Because the dialog is modal, setVisible(true) blocks until the user
                            // closes the error list.
                            dlg.setModal(true);
                            dlg.setLocationRelativeTo(_gui);
                            dlg.setVisible(true);
                        }
                    }
                };
                th.realiseDo();
            }
        }.setDesc(ResMsgCecilia.getString("MENU_DB_VERIFICATION_TOOLTIP")));
        // Both window-layout actions go through the desktop manager of the main desktop: one
        // stacks the internal frames in cascade, the other tiles them.
        actions.putAction("REORGANIZE_CASCADE", new CeciliaAction(ResMsgCecilia.getString("MENU_CASCADE")) {
            public void actionPerformed(ActionEvent e) {
                _gui.getDesktop().getDesktop().getDesktopManager().reorganizeWindowsCascade();
            }
        });
        actions.putAction("REORGANIZE_MOSAICs", new CeciliaAction(ResMsgCecilia.getString("MENU_MOSAIC")) {
            public void actionPerformed(ActionEvent e) {
                _gui.getDesktop().getDesktop().getDesktopManager().reorganizeWindowsMosaic();
            }
        });
    }
    
    /**
     * Global action within the cecilia's menu which have no parent.
     * @param actions The declaration object where the actions should be inserted.
     */
    private void makeGlobalActions(DeclareActions actions) {
        // Opening the preferences is handed to the main window.
        actions.putAction("PREFERENCIES", new CeciliaAction(ResIcoCore.getImageIcon("PREF_OPTIONS"), ResMsgCecilia.getString("MENU_PREFERENCE")) {
            public void actionPerformed(ActionEvent e) {
                _gui.displayPreferencies();
            }
        });
        // Opening the icon library is handed to the main window.
        actions.putAction("ICON_LIBRARY", new CeciliaAction(ResIcoCore.getImageIcon("FOLDER_IMAG"), ResMsgCecilia.getString("MENU_IMAGE")) {
            public void actionPerformed(ActionEvent e) {
                _gui.displayIconManager();
            }
        });
        // The plugin manager opens only when a panel exists and the plugin file can be written.
        actions.putAction("PLUGIN_MANAGER", new CeciliaAction(ResIcoCore.getImageIcon("PLUGIN_MANAGER"), ResMsgCecilia.getString("MENU_PLUGIN_MANAGER")) {
            public void actionPerformed(ActionEvent e) {
                // Get the current plugin manager panel: 
                PluginManagerPanel plugMngPanel = _gui.getPlugable().getPluginManagerPanel();
                if (plugMngPanel == null) return;
                // Check that the plugin file is writable: 
                File file = new File(PluginManager.PLUGIN_PATH, PluginManager.PLUGIN_FILE);
                if (file.canWrite() == false) {
                    // Display an error
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_gui), ResMsgCecilia.getString("PLUGIN_ERROR_WRITE"), ResMsgCecilia.getString("PLUGIN_MANAGER"), JOptionPane.ERROR_MESSAGE);
                }
                else {
                    // Build the dialog: 
                    plugMngPanel.updateItemTree();
                    // The true argument makes the dialog modal, so setVisible(true) blocks and
                    // buildPluginPreferencies() below runs only after the user closes the dialog.
                    JDialogCecilia dialog = new JDialogCecilia(_gui, ResMsgCecilia.getString("PLUGIN_MANAGER"), true);
                    dialog.getContentPane().add(plugMngPanel);
                    // Disposing on close frees the dialog's window resources; each click builds a
                    // new dialog around the panel taken from the main window.
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.pack();
                    dialog.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_gui));
                    dialog.setVisible(true);
                    // Build preferencies: 
                    _gui.buildPluginPreferencies();
                }
            }
        });
        // The task manager is shown through the main window's plugin support, and its icon is set
        // after construction.
        actions.putAction("TASK_MANAGER", new CeciliaAction(ResMsgCecilia.getString("MENU_TASK_MANAGER")) {
            public void actionPerformed(ActionEvent e) {
                _gui.getPlugable().displayTaskManager();
            }
        }.setIcon(ResIcoCore.getImageIcon("TASK_ICON")));
        // DISTRIB_MANAGER is registered in both branches with the same icon and label, so any
        // lookup of the key finds an entry. Only non-READER versions attach behavior to it.
        if (ConfigManager.getVersion() != ConfigManager.TypeVersion.READER) {
            actions.putAction("DISTRIB_MANAGER", new CeciliaAction(ResIcoCore.getImageIcon("VIDE_PI"), ResMsgCecilia.getString("MENU_DISTRIB")) {
                public void actionPerformed(ActionEvent e) {
                    // Get the table dialog: 
                    JDialog dlg = HistoricalRequestTableDlg.getInstance(_appl);
                    // Show it: 
                    if (dlg.isVisible() == true) dlg.requestFocus();
                    else dlg.setVisible(true);
                }
            });
        }
        else {
            // In READER versions the entry is present but does nothing when triggered.
            actions.putAction("DISTRIB_MANAGER", new CeciliaAction(ResIcoCore.getImageIcon("VIDE_PI"), ResMsgCecilia.getString("MENU_DISTRIB")) {
                public void actionPerformed(ActionEvent e) {
                    // Nothing
                }
            });
        }
    }
    
    /**
     * Actions related to undo/redo and edition.
     * @param actions The declaration object where the actions should be inserted.
     */
    private void makeEditActions(DeclareActions actions) {
        // Undo and redo are label, icon and shortcut only here; redo uses ctrl shift Z rather than
        // a separate letter.
        actions.putAction("UNDO", new DelegateAction(ResMsgVoc.getString("VOC_UNDO")).setIcon(ResIcoCore.getImageIcon("BUT_UNDO")).setKey(KeyStroke.getKeyStroke("ctrl Z")));
        actions.putAction("REDO", new DelegateAction(ResMsgVoc.getString("VOC_REDO")).setIcon(ResIcoCore.getImageIcon("BUT_REDO")).setKey(KeyStroke.getKeyStroke("ctrl shift Z")));
        // DELETE is bound to the bare Delete key and has no icon, unlike the other edit entries.
        actions.putAction("DELETE", new DelegateAction(ResMsgVoc.getString("VOC_DELETE")).setKey(KeyStroke.getKeyStroke("DELETE")));
        actions.putAction("SELECTALL", new DelegateAction(ResMsgCecilia.getString("MENU_SELECT_ALL")).setIcon(ResIcoCore.getImageIcon("BUT_SELECT_ALL")).setKey(KeyStroke.getKeyStroke("ctrl A")));
        actions.putAction("PROPERTY", new DelegateAction(ResMsgVoc.getString("VOC_PROPERTIES")).setKey(KeyStroke.getKeyStroke("ctrl I")));
        actions.putAction("CUT", new DelegateAction(ResMsgVoc.getString("VOC_CUT")).setIcon(ResIcoCore.getImageIcon("BUT_CUT")).setKey(KeyStroke.getKeyStroke("ctrl X")));
        actions.putAction("COPY", new DelegateAction(ResMsgVoc.getString("VOC_COPY")).setIcon(ResIcoCore.getImageIcon("BUT_COPY")).setKey(KeyStroke.getKeyStroke("ctrl C")));
        actions.putAction("PASTE", new DelegateAction(ResMsgVoc.getString("VOC_PASTE")).setIcon(ResIcoCore.getImageIcon("BUT_PASTE")).setKey(KeyStroke.getKeyStroke("ctrl V")));
        // SEARCH is the only edit entry built from its own class; it receives the application
        // object, a label, an icon, a tooltip text, the value 0 and the ctrl F shortcut.
        actions.putAction("SEARCH", new SearchAction(_appl, ResMsgVoc.getString("VOC_SEARCH"), ResIcoCore.getImageIcon("BUT_SEARCH"), ResMsgCecilia.getString("GUI_SEARCH_MODEL_OR_COMPONENT"), 0, KeyStroke.getKeyStroke("ctrl F")));
        // FREEZE gets an icon but no keyboard shortcut.
        actions.putAction("FREEZE", new DelegateAction(ResMsgVoc.getString("VOC_FREEZE")).setIcon(ResIcoCore.getImageIcon("BUT_FREEZE")));
    }
    
    /**
     * Zoom in/out and navigation actions on the active view.
     * @param actions The declaration object where the actions should be inserted.
     */
    private void makeZoomActions(DeclareActions actions) {
        // The zoom and up/down navigation entries use the icon-and-label DelegateAction
        // constructor and carry no shortcuts; the zoom labels come from the Ocas message bundle
        // and the navigation labels from the application bundle.
        actions.putAction("ZOOM_DEC", new DelegateAction(ResIcoCore.getImageIcon("BUT_ZOOM_MINUS"), ResMsgOcas.getString("VIEW_ZOOM_OUT")));
        actions.putAction("ZOOM_INC", new DelegateAction(ResIcoCore.getImageIcon("BUT_ZOOM_PLUS"), ResMsgOcas.getString("VIEW_ZOOM_IN")));
        actions.putAction("OCAS_DOWN", new DelegateAction(ResIcoCore.getImageIcon("BUT_DISPLAY_DOWN"), ResMsgCecilia.getString("MENU_DOWN")));
        actions.putAction("OCAS_DOWN_OTHER", new DelegateAction(ResIcoCore.getImageIcon("BUT_DISPLAY_ELSEWHERE"), ResMsgCecilia.getString("MENU_DOWN_IN_OTHER_VIEW")));
        actions.putAction("OCAS_UP", new DelegateAction(ResIcoCore.getImageIcon("BUT_DISPLAY_UP"), ResMsgCecilia.getString("MENU_UP")));
    }
}
