/*
 * Turns a folder tree into an editor by attaching Swing actions for adding, editing, deleting,
 * renaming, freezing, exporting, anonymizing and clipboard operations on DBFolder nodes.
 * createActions builds each CeciliaAction, stores most of them in _mapActions and binds several to
 * keys; refreshActions then enables or relabels them from the current selection, and
 * createMenuActions places them in the popup according to the reader and debug modes. Each action
 * reads the selection and calls a do* method, which usually builds a command object and runs it
 * with realiseDo. Copy and cut write text to the system clipboard and a DBFolderList to the
 * application's local clipboard, which canClipboardPaste reads back to decide whether paste is
 * allowed. Both refreshActions and createMenuActions read the action fields, so createActions must
 * have run before them.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNodeFile;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBObjectDlgDebug;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.io.xml6.CmdAnonymizeXML;
import com.ralrolin.cecilia.io.xml6.CmdExportXML6;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/* ******************************************************************************************************************
 * DBFolderTree est un arbre specialise. Il fournit des methodes implementant les actions travaillant sur
 * une arbre de donnees.
 */
public class DBFolderTreeEditable extends DBFolderTree
{   static Logger  _LOG = Logger.getLogger(DBFolderTreeEditable.class.getPackage().getName());

    /** Action "Add folder" */
    public static final String ACTION_ADD      = "ACTION_ADD";
    /** Action "Del folder" */
    public static final String ACTION_DEL      = "ACTION_DEL";
    /** Action "Edit folder" */
    public static final String ACTION_EDIT     = "ACTION_EDIT";
    /** Action "Prop folder" */
    public static final String ACTION_PROP     = "ACTION_PROP";
    /** Action "Rename folder" */
    public static final String ACTION_RENAME   = "ACTION_RENAME";
    /** Action "Copy" */
    public static final String ACTION_COPY     = "ACTION_COPY";
    /** Action "Cut" */
    public static final String ACTION_CUT      = "ACTION_CUT";
    /** Action "Paste" */
    public static final String ACTION_PASTE    = "ACTION_PASTE";
    /** Action "Freeze folder" */
    public static final String ACTION_FREEZE   = "ACTION_FREEZE";
    /** Action "Export folders" */
    public static final String ACTION_EXPORT   = "ACTION_EXPORT";
    /** Action "Anonymize folders" */
    public static final String ACTION_ANONYMIZE = "ACTION_ANONYMIZE";

    /** Action "Add folder" */
    protected CeciliaAction _ctrlAdd;
    /** Action "Delete folder" */
    protected CeciliaAction _ctrlDel;
    /** Action "Edit folder" */
    protected CeciliaAction _ctrlEdit;
    /** Action "Properties folder" */
    protected CeciliaAction _ctrlProp;
    /** Action "Rename folder" */
    protected CeciliaAction _ctrlRename;
    /** Action "Edit without cache" */
    protected CeciliaAction _ctrlEditWithoutCache;
    /** Action "Copy" */
    protected CeciliaAction _ctrlCopy;
    /** Action "Cut" */
    protected CeciliaAction _ctrlCut;
    /** Action "Paste" */
    protected CeciliaAction _ctrlPaste;
    /** Action "Freeze folder" */
    protected CeciliaAction _ctrlFreeze;
    /** Action "Export folders" */
    protected CeciliaAction _ctrlExport;
    /** Action "Anonymize folders" */
    protected CeciliaAction _ctrlAnonymize;
    /** Action "Add folder" */
    protected CeciliaAction _ctrlAddFolder;

    /** Cree un arbre avec un modele specifique. */
    public DBFolderTreeEditable (CAppl application, DBFolderTreeModel model, boolean init)
    {   super(application, model, false);
    
        // The superclass is always given false, so its constructor never starts initialization; it
        // only happens here when init is true, otherwise the caller must call initialize() before
        // using the tree.
        if (init)
        {   initialize();
        }
    }

    /**
     * The cast holds because the only constructor accepts a CAppl and passes it on as the
     * application.
     */
    @Override
    protected CAppl getAppl ()
    {   return (CAppl) super.getAppl();
    }

    @Override
    public DBFolderTree initialize ()
    {   super.initialize();
        
        // A tree action on a node opens the edit dialog directly when its folder is a version or
        // when Ctrl is held; for any other node the event is ignored here. The node's own
        // read-only flag is passed through unchanged.
        addDBTreeActionListener(new DBTreeActionListener()
        {   @Override
            public void actionPerformed (DBFolderTreeNode selectNode, MouseEvent e)
            {   DBFolder dbFolder = selectNode.getDBFolder();                
                if (dbFolder.isVersion() || e.isControlDown())
                {   doEdit(selectNode, selectNode.isReadOnly());
                }
            }
        });
        
        return this;
    }
    
    /* ************************************************************************
     * Creation des actions du menu sur l'arbre
     */
    @Override
    protected void createActions ()
    {   super.createActions();

        // Ajout d'un element
        _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"), ResMsgCore.getString("ACTION_ADD_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   DBFolderTreeNode selectNode = null;
                // The target depends on the selection count: exactly one selected node receives
                // the new element, none selected falls back to the model root, and two or more
                // leave selectNode null so nothing is added.
                if (getSelectionCount() == 1)
                {   selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                }
                else if (getSelectionCount() == 0)
                {   selectNode = _model.getRoot();
                    // A root of family APPLICATION cannot receive children through this action,
                    // which matches the same test in doInsert(DBFolder) and in refreshActions.
                    if (selectNode.getDBFolder().getFamily() == DBFolder.Family.APPLICATION)
                    {   selectNode = null;
                    }
                }

                // Read-only targets are refused here as well as by refreshActions, because the
                // Insert key binding can fire the action even when the menu entry looks disabled.
                if (selectNode != null && !selectNode.isReadOnly())
                {   doInsert(selectNode);
                }
                return;
            }
        };
        // Enabled at creation; refreshActions later decides the real state and may also swap the
        // label between "add" and "add file".
        _ctrlAdd.setEnabled(true);
        _mapActions.put(ACTION_ADD, _ctrlAdd);
        getActionMap().put("INSERT", _ctrlAdd);
        // The Insert key triggers this action only while the tree itself has focus (WHEN_FOCUSED).
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("INSERT"), "INSERT");

        // Unlike _ctrlAdd, this entry ignores the selection and always inserts under the model
        // root, unless that root is of family APPLICATION.
        _ctrlAddFolder = new CeciliaAction(ResIcoCore.getImageIcon("BUT_MAIN_FOLDER"), ResMsgCore.getString("MENU_ADD_FOLDER"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   DBFolderTreeNode selectNode = _model.getRoot();
                if (selectNode.getDBFolder().getFamily() != DBFolder.Family.APPLICATION)
                {   doInsert(selectNode);
                    // Focus is requested back on the tree once the insert command returns.
                    requestFocus();
                }
                return;
            }
        };
        _ctrlAddFolder.setEnabled(true);

        // Editer un element
        _ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT"), ResMsgCore.getString("ACTION_EDIT_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                // With several nodes selected, only the lead selection path is edited.
                DBFolderTreeNode selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                doEdit(selectNode, selectNode.isReadOnly());
            }
        };
        _ctrlEdit.setEnabled(false);
        _mapActions.put(ACTION_EDIT, _ctrlEdit);
        getActionMap().put("ENTER", _ctrlEdit);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"), "ENTER");
        // Debug-mode variant of edit: it first stores a null wrapper for the folder's object
        // through the object DAO, then opens the same edit dialog as _ctrlEdit.
        _ctrlEditWithoutCache = new CeciliaAction(ResMsgObj.getString("CMD_EDIT_WITHOUTCACHE"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                DBFolderTreeNode selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                // validEdit returns null when _ctrlEdit is disabled, when the node is an
                // associated file (which is then opened in the file editor instead), or when the
                // folder has no object; in every such case the DAO is left untouched.
                DBFolder folder = validEdit(selectNode, true);
                if (folder == null)
                {   return;
                }

                getAppl().getDAOFactory().createObjectDAO().putWrap(folder.getObject(), null);

                doEdit(selectNode, selectNode.isReadOnly());
            }
        };
        _ctrlEdit.setEnabled(false);
        
        // Supprimer un noeud
        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"), ResMsgCore.getString("ACTION_DEL_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getAppl().isReader())
                {   return;
                }
                // The reader check above also covers the Delete key binding, which stays active
                // even though createMenuActions hides this entry for readers.
                if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selPaths = getSelectionPaths();
                // The whole multi-selection is handed over; doDelete itself drops system folders.
                doDelete(selPaths);
            }
        };
        _ctrlDel.setEnabled(false);
        _mapActions.put(ACTION_DEL, _ctrlDel);
        getActionMap().put("DELETE", _ctrlDel);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");

        _ctrlProp = new CeciliaAction(ResMsgVoc.getString("VOC_PROPERTIES"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                DBFolderTreeNode selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                // Properties work on the node's source folder; doProperties returns without action
                // for system folders.
                final DBFolder folder = selectNode.getSource();
                doProperties(folder, selectNode.isReadOnly());
            }
        };
        _ctrlProp.setDesc(ResMsgObj.getString("ACTION_PROP_TTIP"));
        _ctrlProp.setEnabled(false);
        _mapActions.put(ACTION_PROP, _ctrlProp);

        // Renommer un noeud
        _ctrlRename = new CeciliaAction(ResMsgVoc.getString("VOC_RENAME"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                DBFolderTreeNode selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                // The read-only test is repeated here because the F2 binding can invoke the action
                // whatever state refreshActions gave it.
                if (selectNode.isReadOnly())
                {   return;
                }

                DBFolder folder = selectNode.getSource();
                doRename(folder);
            }
        };
        _ctrlRename.setEnabled(false);
        _mapActions.put(ACTION_RENAME, _ctrlRename);
        getActionMap().put("RENAME", _ctrlRename);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F2"), "RENAME");

        _ctrlCopy = new CeciliaAction(ResIcoCore.getImageIcon("BUT_COPY"), ResMsgVoc.getString("VOC_COPY"), ResMsgCore.getString("ACTION_COPY_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selectPaths = getSelectionPaths();
                // convertTreePathsToFolders drops file nodes and system folders, so an all-system
                // selection reaches doCopy as an empty list and nothing is copied.
                doCopy(false, convertTreePathsToFolders(selectPaths));
            }
        };
        _ctrlCopy.setEnabled(false);
        _mapActions.put(ACTION_COPY, _ctrlCopy);
        getActionMap().put("COPY", _ctrlCopy);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control C"), "COPY");

        _ctrlCut = new CeciliaAction(ResIcoCore.getImageIcon("BUT_CUT"), ResMsgVoc.getString("VOC_CUT"), ResMsgCore.getString("ACTION_CUT_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selectPaths = getSelectionPaths();
                // Same path as copy with the cut flag set; doCopy applies the extra cut rule about
                // system parents.
                doCopy(true, convertTreePathsToFolders(selectPaths));
            }
        };
        _ctrlCut.setEnabled(false);
        _mapActions.put(ACTION_CUT, _ctrlCut);
        getActionMap().put("CUT", _ctrlCut);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control X"), "CUT");

        _ctrlPaste = new CeciliaAction(ResIcoCore.getImageIcon("BUT_PASTE"), ResMsgVoc.getString("VOC_PASTE"), ResMsgCore.getString("ACTION_PASTE_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() > 1)
                {   return;
                }

                // Paste needs at most one target: more than one selected node does nothing, one
                // selected node is expanded first and receives the paste, and an empty selection
                // pastes into the root folder.
                if (getSelectionCount() == 1)
                {   expandPath(getSelectionPath());
                    DBFolderTreeNode selectNode = (DBFolderTreeNode) getSelectionPath().getLastPathComponent();
                    doPaste(selectNode.getSource());
                }
                else
                {   doPaste(getModel().getRoot().getDBFolder());
                }
            }
        };
        _ctrlPaste.setEnabled(false);
        _mapActions.put(ACTION_PASTE, _ctrlPaste);
        getActionMap().put("PASTE", _ctrlPaste);
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control V"), "PASTE");

        _ctrlFreeze = new CeciliaAction(ResIcoCore.getImageIcon("BUT_FREEZE"), ResMsgVoc.getString("VOC_FREEZE"), ResMsgObj.getString("ACTION_FREEZE_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selPaths = getSelectionPaths();
                // Freeze, export and anonymize all pass the full selection on; the do* methods
                // filter out file nodes and system folders.
                doFreeze(selPaths);
            }
        };
        _ctrlFreeze.setEnabled(false);
        _mapActions.put(ACTION_FREEZE, _ctrlFreeze);
        
        _ctrlExport = new CeciliaAction(ResIcoCore.getImageIcon("IE_EXPORT"), ResMsgVoc.getString("VOC_EXPORT"), ResMsgObj.getString("ACTION_EXPORT_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selPaths = getSelectionPaths();
                doExport(selPaths);
            }
        };
        _ctrlExport.setEnabled(false);
        _mapActions.put(ACTION_EXPORT, _ctrlExport);

        _ctrlAnonymize = new CeciliaAction(ResIcoCore.getImageIcon("IE_EXPORT"), ResMsgVoc.getString("VOC_ANONYMIZE"), ResMsgObj.getString("ACTION_ANONYMIZE_TTIP"))
        {   @Override
            public void actionPerformed (ActionEvent e)
            {   if (getSelectionCount() == 0)
                {   return;
                }

                TreePath[] selPaths = getSelectionPaths();
                doAnonymize(selPaths);
            }
        };
        _ctrlAnonymize.setEnabled(false);
        _mapActions.put(ACTION_ANONYMIZE, _ctrlAnonymize);
    }

    /** Familles des noeuds pour lesquels il est INTERDIT de couper l'element. */
    private static Collection<DBFolder.Family> NOCUT_FOR_FAMILIES = 
            Arrays.asList(DBFolder.Family.BTP_AUTHOR, DBFolder.Family.BTP_APPLICATION, DBFolder.Family.BTP_SUBSTANTIATION);

    /*
     * Rafraichit les actions en fonction du noeud selectionne.
     */
    @Override
    protected void refreshActions ()
    {   TreePath[] selPaths = getSelectionPaths();

        /* Reconstitue le tableau des TreePath en DBFolderTreeNode */
        DBFolderTreeNode[] selFolders = null;
        // JTree returns null rather than an empty array when nothing is selected, so selFolders
        // stays null and nbrSel becomes 0.
        if (selPaths != null)
        {   selFolders = new DBFolderTreeNode[selPaths.length];
            for (int i = 0; i < selPaths.length; i++)
            {   selFolders[i] = (DBFolderTreeNode) selPaths[i].getLastPathComponent();
            }
        }

        // Nombre d'elements selectionnes
        int nbrSel = (selFolders == null) ? 0 : selFolders.length;
        
        // The single-selection branch enables the actions that only make sense on one node; all of
        // them are disabled in the else branch.
        if (nbrSel == 1)
        {   DBFolder dbFolder = selFolders[0].getSource();
            // Children are fetched through the folder DAO when not yet loaded, so the checks below
            // see a folder with its children filled in.
            if (dbFolder.getChildren() == null)
            {   getAppl().getDAOFactory().createFolderDAO().findChildren(dbFolder);
            }

            // A node counts as read-only here if the node itself is read-only or the user is a
            // reader.
            boolean isReadOnly = selFolders[0].isReadOnly() || getAppl().isReader();

            // A version with an object turns Add into "add file", which is refused on file nodes.
            // Otherwise the label is reset and Add is refused on versions, so a version without an
            // object cannot add anything: isEnabledAddFile is false and !isVersion() is false too.
            if (isEnabledAddFile(dbFolder))
            {   _ctrlAdd.setName(ResMsgCore.getString("MENU_ADD_FILE"));
                _ctrlAdd.setEnabled(!isReadOnly && !(selFolders[0] instanceof DBFolderTreeNodeFile));
            }
            else
            {   _ctrlAdd.setName(ResMsgVoc.getString("VOC_ADD"));
                _ctrlAdd.setEnabled(!isReadOnly && !dbFolder.isVersion());
            }
            
            _ctrlEdit.setEnabled(isEnabledEdit(dbFolder));
            _ctrlEditWithoutCache.setEnabled(isEnabledEdit(dbFolder));
            _ctrlProp.setEnabled(!dbFolder.isSystem());
            _ctrlRename.setEnabled(DBFolderCmdRename.canRenameFolder(dbFolder));
            
            // The debug and dependency actions inherited from the parent tree need a stored object
            // behind the folder.
            _ctrlDebug.setEnabled(dbFolder.getObject() != null);
            _ctrlDependDown.setEnabled(dbFolder.getObject() != null);
            _ctrlDependUp.setEnabled(dbFolder.getObject() != null);
            
            // For one node, cut requires a writable, non-system, non-version folder outside
            // NOCUT_FOR_FAMILIES whose parent exists and is not a system folder.
            _ctrlCut.setEnabled(!dbFolder.isSystem()    && !dbFolder.isReadOnly()           && !dbFolder.isVersion() 
                                && !NOCUT_FOR_FAMILIES.contains(dbFolder.getFamily()) 
                                && dbFolder.getParent() != null && !dbFolder.getParent().isSystem());
        }
        else
        {   if (nbrSel == 0)
            {   _ctrlAdd.setEnabled(_model.getRoot().getDBFolder().getFamily() != DBFolder.Family.APPLICATION);
            }
            else
            {   _ctrlAdd.setEnabled(false);
            }
            _ctrlAdd.setName(ResMsgVoc.getString("VOC_ADD"));
            _ctrlEdit.setEnabled(false);
            _ctrlEditWithoutCache.setEnabled(false);
            _ctrlProp.setEnabled(false);
            _ctrlRename.setEnabled(false);
            _ctrlDebug.setEnabled(false);
            _ctrlDependDown.setEnabled(false);
            _ctrlDependUp.setEnabled(false);
            _ctrlCut.setEnabled(false);
        }
        
        // Add folder stays enabled in every case because its action checks the root by itself.
        _ctrlAddFolder.setEnabled(true);
        
        // Comparison needs exactly two nodes with the same family flag, and either both versions
        // with objects, or a first folder of family BTP_APPLICATION, BTP_AUTHOR or
        // BTP_SUBSTANTIATION. For example, two folders of family BTP_AUTHOR with equal flags can
        // be compared even without objects.
        if (nbrSel == 2)
        {   DBFolder folder1 = selFolders[0].getDBFolder();
            DBFolder folder2 = selFolders[1].getDBFolder();

            boolean sameFamilyFlag = folder1.getFamilyFlag() == folder2.getFamilyFlag();
            boolean bothVersions = (folder1.getObject() != null && folder2.getObject() != null 
                                    && folder1.isVersion() && folder2.isVersion());
            boolean folderWithProps = (folder1.getFamily() == DBFolder.Family.BTP_APPLICATION   
                                    || folder1.getFamily() == DBFolder.Family.BTP_AUTHOR 
                                    || folder1.getFamily() == DBFolder.Family.BTP_SUBSTANTIATION);
            boolean canBeCompared = sameFamilyFlag && (bothVersions || folderWithProps);
            _ctrlCompareObjects.setEnabled(canBeCompared);
        }
        else
        {   _ctrlCompareObjects.setEnabled(false);
        }
        
        // One pass gathers flags over the whole selection: any read-only or system node (or a
        // reader user), any non-system non-version folder, any system folder, and any version that
        // may still be frozen. The loop stops early once the read-only and non-version flags are
        // both true, because those two can no longer change.
        boolean oneIsReadOnly = getAppl().isReader();
        boolean oneIsNotVersion = false;
        boolean oneIsSystem = false;
        boolean oneIsNotFreeze = false;
        for (int i = 0; i < nbrSel; i++)
        {   oneIsReadOnly = oneIsReadOnly || selFolders[i].isReadOnly() || selFolders[i].getSource().isSystem();
            if (selFolders[i].getSource().isVersion())
            {   oneIsNotFreeze = oneIsNotFreeze || isEnabledFreeze(selFolders[i].getSource());
            }
            if (!selFolders[i].getSource().isSystem())
            {   oneIsNotVersion = oneIsNotVersion || !selFolders[i].getSource().isVersion();
            }
            else
            {   oneIsSystem = true;
            }
            if (oneIsReadOnly && oneIsNotVersion)
            {   break;
            }
        }
        // Delete needs at least one node and no read-only node, no system folder and no reader
        // user.
        _ctrlDel.setEnabled(!oneIsReadOnly && nbrSel > 0);
        // Freeze is enabled when some selected folder is a plain (non-version) folder, or when
        // everything is writable and at least one version is not yet frozen. For example, two
        // writable versions, one already frozen, still enable freeze.
        _ctrlFreeze.setEnabled(oneIsNotVersion || (!oneIsReadOnly && oneIsNotFreeze));
        _ctrlExport.setEnabled(nbrSel > 0);
        _ctrlAnonymize.setEnabled(nbrSel > 0);
        
        // Expand and collapse are disabled only when every selected node is a non-system version,
        // or when nothing is selected.
        _ctrlExpand.setEnabled(oneIsNotVersion | oneIsSystem);
        _ctrlCollapse.setEnabled(oneIsNotVersion | oneIsSystem);

        // Copy, cut and paste are decided again from the filtered folder list, so the single-node
        // cut state set above is replaced here in every case.
        ArrayList<DBFolder> dbSelects = (selPaths == null) ? null : convertTreePathsToFolders(selPaths);
        if (dbSelects == null || dbSelects.isEmpty())
        {   _ctrlCopy.setEnabled(false);
            _ctrlCut.setEnabled(false);
            // Without usable folders, the paste target is the root folder, the same target the
            // paste action uses when nothing is selected.
            _ctrlPaste.setEnabled(canClipboardPaste(getModel().getRoot().getDBFolder()));
        }
        else
        {   boolean canBeCopy = false;
            boolean canBeCut = true;

            // dbParent and dbFamily come from the first folder that has a parent. Each later
            // folder must share that parent and that family for the cut to stay allowed, and
            // dbParent is also the destination tested for paste.
            DBFolder dbParent = null;
            DBFolder.Family dbFamily = null;
            for (DBFolder dbFolder : dbSelects)
            {   if (dbParent == null)
                {   dbParent = dbFolder.getParent();
                    if (dbParent != null)
                    {   dbFamily = dbFolder.getFamily();
                    }
                }

                // Copy becomes possible as soon as one non-system folder is present. Cut needs
                // every folder to be writable, non-version, outside NOCUT_FOR_FAMILIES, and under
                // the same non-system parent with the same family.
                if (dbFolder == null)
                {   canBeCut = false;
                }
                else if (dbFolder.isSystem())
                {   canBeCut = false;
                }
                else
                {   canBeCopy = true;
                    if (dbFolder.isReadOnly() || dbFolder.isVersion())
                    {   canBeCut = false;
                    }
                    else if (NOCUT_FOR_FAMILIES.contains(dbFolder.getFamily()))
                    {   canBeCut = false;
                    }
                    else if (dbFolder.getParent() != null && !dbFolder.getParent().isSystem())
                    {   if (!dbParent.equals(dbFolder.getParent()))
                        {   canBeCut = false;
                        }
                        else if (!dbFamily.equals(dbFolder.getFamily()))
                        {   canBeCut = false;
                        }
                    }
                    else
                    {   canBeCut = false;
                    }
                }
            }
            
            _ctrlCopy.setEnabled(canBeCopy);
            _ctrlCut.setEnabled(canBeCut);
            _ctrlPaste.setEnabled(canClipboardPaste(dbParent));
        }

    }
    
    /**
     * Edit is offered only for folders that carry a stored object; this and the next two
     * predicates can be overridden to change enabling rules.
     */
    protected boolean isEnabledEdit (DBFolder dbFolder)
    {   return dbFolder.getObject() != null;
    }
    /**
     * A version may be frozen only while it is not yet frozen.
     */
    protected boolean isEnabledFreeze (DBFolder dbFolder)
    {   return !dbFolder.isFreeze();
    }
    /**
     * Files can be attached only to a version that has an object.
     */
    protected boolean isEnabledAddFile (DBFolder dbFolder)
    {   return dbFolder.isVersion() && dbFolder.getObject() != null;
    }

    /**
     * Ajoute les actions de base pour la gestion de l'arborescence<br>
     * Ajout a l'instant T de tous les menu, mais filtre en fonction du profile de l'utilisateur.
     */
    @Override
    protected JPopupMenu createMenuActions (JPopupMenu popupList)
    {   boolean isEditable = !getAppl().isReader(); 
        // Readers see a reduced menu of edit, properties, compare, expand, collapse and refresh.
        // The editing entries and freeze are added only for other users, and the debug entries
        // only in debug mode.
        if (isEditable)
        {   popupList.add(_ctrlAddFolder);
            popupList.addSeparator();
            popupList.add(_ctrlAdd);
        }
        popupList.add(_ctrlEdit);
        popupList.add(_ctrlProp);
        if (isEditable)
        {   popupList.add(_ctrlRename);
        }
        popupList.add(_ctrlCompareObjects);
        if (isEditable)
        {   popupList.add(_ctrlDel);
            popupList.addSeparator();
            popupList.add(_ctrlCopy);
            popupList.add(_ctrlCut);
            popupList.add(_ctrlPaste);
        }
        popupList.addSeparator();
        popupList.add(_ctrlExpand);
        popupList.add(_ctrlCollapse);
        popupList.add(_ctrlRefresh);
        if (isEditable)
        {   popupList.addSeparator();
            popupList.add(_ctrlExport);
            popupList.add(_ctrlAnonymize);
        }
        if (getAppl().isDebugMode())
        {   popupList.addSeparator();
            popupList.add(_ctrlEditWithoutCache);
            popupList.add(_ctrlDebug);
            popupList.add(_ctrlDependDown);
            popupList.add(_ctrlDependUp);
        }
        if (isEditable)
        {   popupList.addSeparator();
            popupList.add(_ctrlFreeze);
        }
        return popupList;
    }
    
    /* = CONTROLEUR ============================================================================================== */

    /** Convertit les TreePath de la selection en liste de dossiers (hors fichiers et dossiers systeme).
     * @param selPaths TreePath de la selection */
    protected ArrayList<DBFolder> convertTreePathsToFolders (TreePath[] selPaths)
    {   ArrayList<DBFolder> selFolders = new ArrayList<>();
        for (int i = 0; i < selPaths.length; i++)
        {   DBFolderTreeNode selectNode = (DBFolderTreeNode) selPaths[i].getLastPathComponent();
            if (!(selectNode instanceof DBFolderTreeNodeFile) 
                    && !selectNode.getSource().isSystem())
            {   selFolders.add(selectNode.getSource());
            }
        }
        return selFolders;
    }

    /* ************************************************************************************************************
     * Evenements */
    /**
     * Ajout d'un element sur l'arbre.<br>
     * @param selectNode Noeud en dessous duquel ajouter un element
     */
    protected void doInsert (DBFolderTreeNode selectNode)
    {   DBFolder folder = selectNode.getSource();

        // A version receives an associated file; any other folder receives a new child folder.
        if (folder.isVersion())
        {   // ajoute un fichier associe a la version
            doInsertFile(folder);
        }
        else
        {   // ajoute un dossier
            doInsert(folder);
        }
    }
    
    protected void doInsertFile (DBFolder folder)
    {   AssociatedFileCmdAdd cmd = new AssociatedFileCmdAdd(getAppl(), this);
        cmd.setDBFolder(folder);
        cmd.realiseDo();
    }
    
    /**
     * A parent of family APPLICATION is silently skipped, so callers do not need to check it
     * first.
     */
    protected void doInsert (DBFolder dbParent)
    {   DBFolder.Family familyFolder = dbParent.getFamily();
        if (familyFolder == DBFolder.Family.APPLICATION)
        {   return;
        }

        // createCmdInsert is the hook for subclasses; the same command class is built with false
        // here and with true in doProperties.
        DBFolderCmdProperty cmd = createCmdInsert();
        cmd.setDBFolder(dbParent).setDBUser(_model.getDBUser());
        cmd.realiseDo();
    }
    
    protected DBFolderCmdProperty createCmdInsert ()
    {   return new DBFolderCmdProperty(getAppl(), this, false);
    }

    /**
     * Ouvre la zone de saisie de la valeur du noeud.
     * @param selectNode Noeud dont on edite la valeur.
     */
    protected void doEdit (DBFolderTreeNode selectNode, boolean readOnly)
    {   DBFolder folder = validEdit(selectNode, true);
        if (folder == null)
        {   return;
        }
        doEdit(folder, readOnly);
    }
    /**
     * Opens a modal dialog on the folder, placed over the tree's top container; setVisible blocks
     * until the dialog is closed.
     */
    protected void doEdit (DBFolder folder, boolean readOnly)
    {   DBObjectDlgDebug dlg = new DBObjectDlgDebug(SwingUtilities.getWindowAncestor(this));

        dlg.setTitle("Debug - " + getAppl().getTitle());
        dlg.setDAOFactory(getAppl().getDAOFactory());
        dlg.setSelect(folder);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
        dlg.setVisible(true);
    }
    /**
     * The order of checks matters: the disabled-edit test comes first, then file nodes are sent to
     * their own editor and return null so that callers stop, and only folders remain for the
     * object test.
     */
    protected DBFolder validEdit (DBFolderTreeNode selectNode, boolean withObject)
    {   if (!_ctrlEdit.isEnabled())
        {   return null;
        }
        if (selectNode instanceof DBFolderTreeNodeFile)
        {   doEditFile((DBFolderTreeNodeFile)selectNode);
            return null;
        }
        DBFolder folder = selectNode.getSource();
        if (withObject && folder.getObject() == null)
        {   return null;
        }
        return folder;
    }
    
    private void doEditFile (DBFolderTreeNodeFile selectNode)
    {   AssociatedFileCmdEdit cmd = new AssociatedFileCmdEdit(getAppl(), this, selectNode);
        cmd.realiseDo();
    }

    /**
     * Public entry point for editing a folder that may not be shown yet: constructPath finds its
     * node in the model, and false is returned when the folder is not in this tree. The node's
     * read-only state is added to the caller's flag.
     */
    public boolean edit (DBFolder folder, boolean readOnly)
    {   DBFolderTreeNode folderNode = _model.constructPath(folder);
        if (folderNode == null)
        {   return false;
        }
        doEdit(folder, readOnly || folderNode.isReadOnly());
        return true;
    }

    /**
     * Same lookup as edit, but opens the properties command; a system folder still gives true even
     * though doProperties does nothing for it.
     */
    public boolean editProperties (DBFolder folder, boolean readOnly)
    {   DBFolderTreeNode folderNode = _model.constructPath(folder);
        if (folderNode == null)
        {   return false;
        }
        doProperties(folder, readOnly || folderNode.isReadOnly());
        return true;
    }

    /**
     * Supprime un ensemble de clef en fonction du tableau TreePath.
     * @param selPaths Noeuds a supprimer
     */
    protected void doDelete (TreePath[] selPaths)
    {   ArrayList<DBFolderTreeNode> selFolders = new ArrayList<>();
        // File nodes are always kept for deletion, folder nodes only when they are not system
        // folders; if nothing remains, no delete command is created.
        for (int i = 0; i < selPaths.length; i++)
        {   DBFolderTreeNode selectNode = (DBFolderTreeNode) selPaths[i].getLastPathComponent();
            if (selectNode instanceof DBFolderTreeNodeFile)
            {   selFolders.add(selectNode);
            }
            else if (!selectNode.getSource().isSystem())
            {   selFolders.add(selectNode); 
            }
        }

        if (selFolders.size() > 0)
        {   doDelete(selFolders);
        }
    }

    /**
     * Supprime un ensemble de noeuds.
     * @param selFolders Noeuds a supprimer
     */
    protected void doDelete (ArrayList<DBFolderTreeNode> selFolders)
    {   DBFolderCmdDelete cmd = new DBFolderCmdDelete(getAppl(), this, selFolders, _model.getDBUser());
        cmd.realiseDo();
    }

    /**
     * Affiche les proprietes de l'element selectionne
     * @param folder Dossier dont il faut afficher les proprietes
     */
    protected void doProperties (final DBFolder folder, boolean readOnly)
    {   if (folder.isSystem())
        {   return;
        }

        // The third argument true here versus false in createCmdInsert is the only difference
        // between showing properties and inserting a folder.
        DBFolderCmdProperty cmd = new DBFolderCmdProperty(getAppl(), this, true);
        cmd.setDBFolder(folder).setDBUser(_model.getDBUser());
        cmd.realiseDo();
    }
    
    /* ************************************************************************************************************
     * Renomme le dossier selectionne
     */
    protected void doRename (DBFolder folder)
    {   DBFolderCmdRename cmd = new DBFolderCmdRename(getAppl(), this);
        cmd.setDBFolder(folder);
        cmd.realiseDo();
    }
    
    /**
     * Freeze, export and anonymize share the same pattern: filter the selection, stop on an empty
     * list, then run one command over all remaining folders with the model's user.
     */
    protected void doFreeze (TreePath[] selPaths)
    {   ArrayList<DBFolder> selFolders = convertTreePathsToFolders(selPaths);
        if (selFolders.size() == 0)
        {   return;
        }

        DBFolderCmdFreeze cmd = new DBFolderCmdFreeze(getAppl(), this, selFolders, _model.getDBUser(), true);
        cmd.realiseDo();
    }
    
    protected void doExport (TreePath[] selPaths)
    {   ArrayList<DBFolder> selFolders = convertTreePathsToFolders(selPaths);
        if (selFolders.size() == 0)
        {   return;
        }

        // The export command requires the application to be a CeciliaAppl; the cast fails for any
        // other CAppl.
        AbstractCmdExport cmd = new CmdExportXML6((CeciliaAppl)getAppl(), this, selFolders, _model.getDBUser());
        cmd.realiseDo();
    }
    
    protected void doAnonymize (TreePath[] selPaths)
    {   ArrayList<DBFolder> selFolders = convertTreePathsToFolders(selPaths);
        if (selFolders.size() == 0)
        {   return;
        }

        AbstractCmdExport cmd = new CmdAnonymizeXML((CeciliaAppl)getAppl(), this, selFolders, _model.getDBUser());
        cmd.realiseDo();
    }
    
    /* ******************************************************************************************************************************
     * COPIER COUPER COLLER
     * */
    /** Est-il possible de coller en sachant que {@code dst} est la destination.
     * @param dst  Position d'insertion */
    private boolean canClipboardPaste (DBFolder dst)
    {   if (dst == null)
        {   return false;
        }
        // The local clipboard holds DBFolderList data placed by doCopy; other contents lack
        // DB_FLAVOR and are refused.
        Transferable transferable = getAppl().getLocalClipboard(true).getContents(this);
        if (transferable == null)
        {   return false;
        }
        if (!transferable.isDataFlavorSupported(DBFolderListTransferable.DB_FLAVOR))
        {   return false;
        }

        DBFolderList dbFolList = null;
        // Any failure while reading the data is logged as a warning and treated as "cannot paste".
        try
        {   dbFolList = (DBFolderList) transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR);
        }
        catch (Exception e)
        {   _LOG.log(Level.WARNING, "Probleme avec le presse-papier", e);
        }
        if (dbFolList == null)
        {   return false;
        }

        // La famille de la source doit etre celle de la destination
        DBFolder src = dbFolList.getFolders().iterator().next();
        if (src.getFamily() != dst.getFamily())
        {   return false;
        }

        // Si la source (la clipboard) est de type VERSION
        if (src.isVersion())
        {   // Une VERSION ne peut pas etre coupee
            if (dbFolList.isCutOperation())
            {   return false;
            }

            if (dst.isVersion())
            {   // Une version ne peut etre "coller" que sur une version du meme parent
                DBFolder dbParent = dst.getParent();
                if (!dbParent.equals(src.getParent()))
                {   return false;
                }
                // Le parent ne doit pas etre en lecture seule
                if (dbParent.isReadOnly())
                {   return false;
                }
            }
            else
            {   // Sur un noeud (non version), seulement sur le parent de la source
                if (!dst.equals(src.getParent()))
                {   return false;
                }
            }
        }
        else
        {   int dstDepth = dst.getDepthUntilSystem();
            int srcDepth = src.getDepthUntilSystem();
            if (dstDepth == srcDepth)
            {   DBFolder dbParent = dst.getParent();
                if (dbParent.isReadOnly())
                {   return false;
                }
            }
        }

        return true;
    }

    /*
     * Copie la selection
     * */
    protected void doCopy (boolean cut, Collection<DBFolder> folders)
    {   if (folders.isEmpty())
        {   return;
        }

        // The family and path sets are built only when FINER logging is active, since computing
        // the paths walks each folder up to its system ancestor.
        if (_LOG.isLoggable(Level.FINER))
        {   Set<String> family = new LinkedHashSet<>();
            Set<String> pathSyst = new LinkedHashSet<>();
            for (DBFolder folder : folders)
            {   family.add(folder.getFamily().toString().toLowerCase());
                pathSyst.add(folder.getPathUntilSystem(new StringBuilder()).toString());
            }
            _LOG.finer("Clipboard::" + (cut ? "Cut" : "Copy") + "(" + family.toString() + ":" + pathSyst.toString() + ")");
        }
        
        // *** Presse-papier systeme (texte) ***
        try
        {   Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The text copy goes to the system clipboard with one convertToString line per folder;
            // capacity starts at 32 characters per folder and grows as needed.
            StringBuilder buffer = new StringBuilder(folders.size() * 32);
            for (DBFolder dbFolder : folders)
            {   if (buffer.length() > 0)
                {   buffer.append("\n");
                }
                buffer.append(dbFolder.convertToString());
            }

            StringSelection selection = new StringSelection(buffer.toString());
            clipboard.setContents(selection, null);
        }
        catch (IllegalStateException ise)
        {   _LOG.info("Le presse-papier Systeme est en cours d'utilisation par une autre application...");
        }

        // *** Local ***
        // Verifie que la copie (comparaison de type de noeuds) est possible avant de copier dans sa propre collection
        boolean canAction = true;
        // Every folder must share the first folder's parent and family and be neither a version
        // nor a system folder; a cut also needs a non-system parent. When the first folder has no
        // parent, these checks are skipped and the copy is accepted.
        DBFolder dbParent = null;
        Iterator<DBFolder> iterFolder = folders.iterator();
        DBFolder dbFolder = iterFolder.next();
        dbParent = dbFolder.getParent();
        if (dbParent != null)
        {   DBFolder.Family dbFamily = dbFolder.getFamily();
            while (true)
            {   canAction &= !dbFolder.isVersion() && !dbFolder.isSystem();
                canAction &= dbParent.equals(dbFolder.getParent());
                canAction &= dbFamily.equals(dbFolder.getFamily());

                if (cut)
                {   // La "coupe" est impossible sur un noeud dont le parent est systeme
                    canAction &= dbFolder.getParent() != null && !dbFolder.getParent().isSystem();
                }

                // Stops at the first failing folder, since canAction can only stay false once it
                // has been cleared.
                if (!canAction || !iterFolder.hasNext())
                {   break;
                }
                dbFolder = iterFolder.next();
            }
        }
        else
        {   canAction = true;
        }

        // On refusal the local clipboard keeps its previous contents, while the system clipboard
        // text has already been replaced above.
        if (!canAction)
        {   _LOG.info("L'action de copier|couper l'arborescence n'est pas possible avec les donnees selectionnees.");
            return;
        }

        // The cut flag travels with the folder list, so canClipboardPaste can later refuse a cut
        // of versions.
        DBFolderListTransferable transferable = new DBFolderListTransferable(new DBFolderList(cut, folders));
        getAppl().getLocalClipboard(true).setContents(transferable, null);

        // Paste is re-evaluated against the shared parent at once, without waiting for the next
        // selection change.
        _ctrlPaste.setEnabled(canClipboardPaste(dbParent));
    }

    /*
     * Colle la selection
     * @param folder Destination
     * */
    protected void doPaste (DBFolder folder)
    {   _LOG.finer("Clipboard::Paste(" + folder.getFamily().toString().toLowerCase() + ":" + folder.getPathUntilSystem(new StringBuilder()).toString() + ")");
        if (!canClipboardPaste(folder))
        {   _LOG.info("Impossible Clipboard::Paste(" + folder.getFamily().toString().toLowerCase() + ":" + folder.getPathUntilSystem(new StringBuilder()).toString() + ")");
        }

        DBFolderCmdPaste cmd = new DBFolderCmdPaste((CeciliaAppl)getAppl(), this, folder, _model.getDBUser());
        cmd.realiseDo();
    }
    
}
