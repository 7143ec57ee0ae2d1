/*
 * A table cell editor whose cell value is a TargetValue: a dot-joined variable path plus a value
 * text, chosen in a modal tree dialog of the stepper's variables. getTableCellEditorComponent
 * builds the dialog on first use, copies the cell's TargetValue into it and places it;
 * shouldSelectCell then queues DoModal on the event queue and reports the outcome to the
 * registered CellEditorListeners as stopped or canceled. getCellEditorValue returns the dialog's
 * selection. Inside the dialog, the field _select is shared by the tree selection listener, which
 * builds it; verifyParameters, which checks and may complete it; and DoModal, which turns it back
 * into a tree selection.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewDomain;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewValue;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.cecilia.stepper.view.TreeModelNode;
import com.ralrolin.cecilia.core.cecilia.stepper.view.TreeRenderedNode;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** Editeur de visualiseur pour selectionner une cible variable.
 * This editor is used to define a target with a path of variable and a value.
 */
public class EditorVariableViewer extends DefaultTableCellRenderer implements TableCellEditor {

    /** The view stepper.
     */
    ViewStepper             _stepper;

    /** Constructeur
     * @param stepper Le stepper de visualisation.
     */
    public EditorVariableViewer(ViewStepper stepper) {
        _stepper = stepper;
    }

    /** Dialog box to define a variable flow.
     */
    DlgFlowViewer           _dlg = null;

    /** Boite de dialogue de selection d'une variable.
     *
     */
    class DlgFlowViewer extends JDialogCecilia {
        /** Tree Control for the flow.
         */
        private JTree _ctrlTree;

        /** The data model of the tree.
         */
        private TreeModelNode _docTree;

        /** The selection.
         */
        protected TargetValue _select;


        /** Constructeur.
         * @param win The parent of the modal dialog.
         */
        DlgFlowViewer(Window win) {
            // The dialog's content is built here, right after the parent is set.
            super(win);
            init();
        }

        /** Initialisation de la boite de dialogue.
         */
        @Override
        protected void init() {
            super.init();

            setTitle(ResViewer.getString("EDIT_TGT_SEL_TITLE"));
            getContentPane().setLayout(new BorderLayout());

            // Document
            _docTree = new TreeModelNode(ViewVariable.class, false);
            // The model is bound to the same stepper the editor was built with and added as its
            // listener, so the tree shows that stepper's variables.
            _docTree.setStepper(_stepper);
            _stepper.addAltaListener(_docTree);

            // Controles
            _ctrlTree = new JTree(_docTree);
            _ctrlTree.setRootVisible(true);

            TreeRenderedNode rendered;
            rendered = new TreeRenderedNode();
            _ctrlTree.setCellRenderer(rendered);

            getContentPane().add(new JScrollPane(_ctrlTree), BorderLayout.CENTER);
            // _ctrlOK, enabled and disabled below, is not declared in this class and comes from
            // the inherited dialog.
            getContentPane().add(createButPanel(), BorderLayout.SOUTH);

            // Une seule selection.
            _ctrlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            // Only a ViewValue leaf gives a selection; selecting a variable or any other node
            // clears it. The path skips the root and the value itself: for [root, a, b, v] the
            // loop runs i = 1..2 and gives "a.b", and the value text is v's string.
            _ctrlTree.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    TreePath tpath = _ctrlTree.getSelectionPath();

                    if (tpath == null) {
                        _select = null; // Pas de selection...
                    } else {
                        if (tpath.getLastPathComponent() instanceof ViewValue) {
                            StringBuffer sb = new StringBuffer();
                            String valueText = tpath.getLastPathComponent().toString();

                            Object[] path = tpath.getPath();
                            for (int i = 1; i < path.length - 1; i++) {
                                if (i > 1) {
                                    sb.append(".");
                                }
                                sb.append(path[i].toString());
                            }

                            _select = new TargetValue(sb.toString(), valueText);
                        } else {
                            _select = null; // Pas de selection...
                        }
                    }

                    // OK can only be pressed while a value leaf is selected.
                    _ctrlOK.setEnabled(_select != null);
                }
            });

            // Enregistrement des evenements
            _ctrlTree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A left double click on a value leaf confirms the dialog directly; the
                    // selection listener has already set _select from the click by then.
                    if (e.getClickCount() != 2) {
                        return;
                    }
                    if (!SwingUtilities.isLeftMouseButton(e)) {
                        return;
                    }

                    TreePath tpath = _ctrlTree.getSelectionPath();
                    if (tpath == null) {
                        return;
                    }
                    if (tpath.getLastPathComponent() instanceof ViewValue) {
                        validDialog();
                    }
                }
            });

            // Rows are as tall as one icon so the node icons fit.
            _ctrlTree.setRowHeight(ResIcoAbstract.getIconSize()); // Permet de generer des Row par des icones.
            pack();

            // After pack, 50 pixels are added in each direction as a margin around the tree.
            Dimension size = getSize();
            size.width += 50;
            size.height += 50;
            setSize(size);
        }

        /* (non-Javadoc)
         * overwritten
         * @see com.ralrolin.cecilia.core.swing.JDialogCecilia#verifyParameters()
         */
        @Override
        protected boolean verifyParameters() {
            // error starts true and only two paths clear it: a plain value on a variable path, or
            // a typed value that the variable's domain accepts.
            boolean error = true;

            if (_select == null || _select.getValue() == null || _select.getValue().length() == 0 || _select.getPath() == null || _select.getPath().length() == 0) {
                assert (false) : "_select not correct define";
            } else {
                // The path is resolved back from the tree root and must name a ViewVariable, not
                // some other kind of data.
                ViewData data = _docTree.getViewRoot().getData(_select.getPath(), true);

                if (data == null || !(data instanceof ViewVariable)) {
                    assert (false) : "_select._path not variable";
                } else {
                    // A value text starting with '[' does not hold a value itself, so the user is
                    // asked to type one. A cancelled prompt (null) leaves error set; a typed text
                    // is checked with the domain's verifyValue, and a null result shows the input
                    // error message and leaves error set.
                    if (_select.getValue().charAt(0) == '[') {
                        // Il faut une saisie utilisateur
                        String value = JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(_ctrlOK), //
                                ResViewer.msgFormat("EDIT_TGT_SEL_INPUT", _select.getPath()));

                        if (value != null) {
                            ViewDomain dom = ((ViewVariable) data).getDomain(_docTree.getViewRoot());
                            ViewValue vv = dom.verifyValue(value);
                            if (vv == null) {
                                //TODO Ca devrait etre un log.
                                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOK), //
                                        ResViewer.msgFormat("EDIT_TGT_SEL_INPUT_ERROR", _select.getPath(), value));
                            } else {
                                // The typed text replaces the value in _select, so the cell
                                // receives the concrete value rather than the '[' entry.
                                _select.setValue(value);
                                error = false;
                            }
                        }
                    } else {
                        // Selection valide.
                        error = false; // C'est bon !
                    }
                }
            }

            // Each failed check is logged with a stack trace at INFO level.
            if (error) {
                LogUtility.logStackTrace(LogUtility.getLog(EditorVariableViewer.class), Level.INFO, "Error for validation of EditorFlowViewer");
            }
            return !error;
        }


        /** Mode dialog.
         * @return true if the selection is valid.
         */
        boolean DoModal() {
            // _result starts false each time and is only returned after the modal dialog closes.
            _result = false;
            if (_select != null ) {
                // A selection with a missing path or value is dropped and OK disabled, so the
                // dialog opens with nothing chosen.
                if (_select.getPath() == null || _select.getValue() == null) {
                    _select = null;
                    _ctrlOK.setEnabled(false);
                } else {
                    // Copie (au cas ou) et reset de la selection...
                    TargetValue select = _select;
                    // _select is cleared first because setSelectionPath below fires the tree
                    // listener, which rebuilds _select from the node that actually gets selected.
                    _select = null;

                    // Rechercher le chemin
                    ViewData data = _docTree.getViewRoot().getData(select.getPath(), true);
                    if (data != null && data instanceof ViewVariable) {
                        TreePath tpath = data.getTreePath();

                        _ctrlTree.scrollPathToVisible(tpath);
                        _ctrlTree.setSelectionPath(tpath);

                        // Rechercher la valeur.
                        ViewDomain dom = ((ViewVariable) data).getDomain(_docTree.getViewRoot());

                        // If the domain accepts the stored value, its leaf is appended to the path
                        // and selected. Otherwise only the variable node is selected, which the
                        // listener treats as no selection.
                        ViewValue vv = dom.verifyValue(select.getValue());
                        if (vv != null) {
                            tpath = tpath.pathByAddingChild(vv);
                            _ctrlTree.scrollPathToVisible(tpath);
                        }
                        _ctrlTree.setSelectionPath(tpath);
                    }
                }
            }

            // As a modal dialog, setVisible blocks until the dialog is hidden, so _result is read
            // after the user has finished.
            setModal(true);
            setVisible(true);
            return _result;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     * java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // One dialog is created per editor, parented to the table's window, and then reused for
        // every later edit.
        if (_dlg == null) {
            Window win = SwingUtilities.getWindowAncestor(table);
            _dlg = new DlgFlowViewer(win);
        }
        // The cell value is cast to TargetValue, so the column must hold TargetValue objects or
        // null.
        _dlg._select = (TargetValue) value;
        // The dialog is centred on the table's top container, moved 30 pixels right, and then
        // pulled back inside the screen if needed.
        _dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(table));
        Point pt = _dlg.getLocation();
        pt.x += 30;
        _dlg.setLocation(pt);
        JOptionCecilia.ensureDialogIsIntoScreen(_dlg);

        // The renderer component is returned, so the cell looks unchanged while the dialog does
        // the editing.
        return getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#cancelCellEditing()
     */
    @Override
    public void cancelCellEditing() {
        if (_dlg != null) {
            _dlg.setVisible(false);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    @Override
    public boolean stopCellEditing() {
        // Returns false when no dialog has been created yet.
        if (_dlg != null) {
            _dlg.setVisible(false);
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue() {
        // Returns the dialog's current selection, which is null when nothing valid was chosen.
        if (_dlg != null) {
            return _dlg._select;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Only mouse events with two or more clicks start editing, so the keyboard never opens the
        // dialog.
        if (anEvent instanceof MouseEvent && ((MouseEvent) anEvent).getClickCount() >= 2) {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // The modal dialog opens later on the event queue so it does not block the event that
        // started editing. A true result fires editingStopped, after which the table reads
        // getCellEditorValue; any other result fires editingCanceled.
        EventQueue.invokeLater((new Runnable() {
            @Override
            public void run() {
                if (_dlg.DoModal()) {
                    fireEditionStopped();
                } else {
                    fireEditionCanceled();
                }
            }
        }));
        return true;
    }

    // ** Gestion des auditeurs ************
    /** The list of registered listeners.
     */
    private EventListenerList _listeners = new EventListenerList();

    /** A shared event.
     */
    private ChangeEvent _evt = new ChangeEvent(this);

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
     */
    @Override
    public void addCellEditorListener(CellEditorListener l) {
        _listeners.add(CellEditorListener.class, l);
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
     */
    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        _listeners.remove(CellEditorListener.class, l);
    }

    /** Fires the edition is stopped.
     */
    protected void fireEditionStopped() {
        // EventListenerList stores (class, listener) pairs, so the loop steps back two slots at a
        // time from the last pair, and lists[i + 1] is the listener. With two listeners, i takes 2
        // and then 0. The same _evt instance is passed to every call.
        Object[] lists = _listeners.getListenerList();
        for (int i = lists.length - 2; i >= 0; i -= 2) {
            ((CellEditorListener) lists[i + 1]).editingStopped(_evt);
        }
    }

    /** Fires the edition is canceled.
     */
    protected void fireEditionCanceled() {
        Object[] lists = _listeners.getListenerList();
        for (int i = lists.length - 2; i >= 0; i -= 2) {
            ((CellEditorListener) lists[i + 1]).editingCanceled(_evt);
        }
    }
}
