/*
 * Table cell editor for a database path. A double click starts editing, and the value is shown in
 * a modal dialog with a project folder tree and a name field. getTableCellEditorComponent builds
 * that dialog once, preloads it by splitting the current value at its last slash, and places it.
 * shouldSelectCell then shows it later on the event queue and fires stopped or canceled.
 * getCellEditorValue rebuilds "folder path/name" from the dialog. The renderer and editor share
 * one instance, so listener state and the dialog persist across edits.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

public class EditorDBasePath extends DefaultTableCellRenderer implements TableCellEditor {

  /**
   * Read once when the class loads; Boolean.getBoolean is true only if the system property equals
   * "true", and it lets models and existing children with family flag 2 be chosen.
   */
  public static final String PROP_DB_WITH_FT = "cecilia.mbsa.viewer.DBEditorAcceptFaultTree";
  private static boolean DB_WITH_FT = Boolean.getBoolean(PROP_DB_WITH_FT);

  /**
   * Inner, not static, because it reads the enclosing editor's _tgt.
   */
  class DlgDBData extends JDialogCecilia {
    private JTextField _ctrlName = new JTextField(20);
    DBFolderPanelSelect _ctrlSelect;

    DlgDBData(Window owner) {
      super(owner);

      make(owner);
    }

    private void make(Window owner) {
      // Tree filter: versions are never selectable, and models only with family flag 5, or flag 2
      // when DB_WITH_FT is set. Every other folder is allowed.
      _ctrlSelect = new DBFolderPanelSelect(_tgt.getPlugable().getAppl(), DBFolder.Family.PROJECT) {
        @Override
        public boolean selectFolder(DBFolder dbFolder) {
          // Exclude all versions selection
          if (dbFolder.isVersion()) {
            return false;
          }
          if (dbFolder.isModel()) {
            switch (dbFolder.getFamilyFlag()) {
            case 2:
              return DB_WITH_FT; // Accept FaultTree only if enabled
            case 5:
              return true;
            }
            return false; // Reject
          }
          // Accept other selection
          return true;
        }
      };
      _ctrlSelect.getCtrlTree().setVisibleRowCount(12);
      // Selecting a model copies its name into the name field, so confirming targets that existing
      // model.
      _ctrlSelect.getCtrlTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
          DBFolder dbFolder = getSelectFolder();
          if (dbFolder == null)
            return;
          if (dbFolder.isModel()) {
            _ctrlName.setText(dbFolder.getName());
          }
        }
      });
      // A left double click on a model confirms the dialog through validDialog; clicks on
      // non-model folders are ignored.
      _ctrlSelect.getCtrlTree().addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() != 2)
            return;

          if (!SwingUtilities.isLeftMouseButton(e))
            return;

          DBFolder dbFolder = getSelectFolder();
          if (dbFolder == null)
            return;

          if (!dbFolder.isModel())
            return;
          validDialog();
        }

      });

      // Grid: path label on row 0, tree on row 1 spanning both columns and taking all spare space,
      // name label and field on row 2.
      JPanel center = new JPanel(new GridBagLayout());

      center.add(new JLabel(ResMsgVoc.getString("VOC_PATH")),
          new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      center.add(_ctrlSelect, new GridBagConstraints(0, 1, 2, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5,
          5, 5), 0, 0));
      center.add(new JLabel(ResMsgVoc.getString("VOC_NAME")),
          new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      center.add(_ctrlName, new GridBagConstraints(1, 2, 1, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,
          5, 5, 5), 0, 0));

      // Finalize
      setTitle(ResViewer.getString("EDIT_TGT_SEL_DB_TITLE"));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(center, BorderLayout.CENTER);
      getContentPane().add(createButPanel(), BorderLayout.SOUTH);

      init();

      pack();
      setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));

      setModal(true);
    }

    /**
     * Returns null when nothing is selected or the selected node carries no folder.
     */
    DBFolder getSelectFolder() {
      TreePath path = _ctrlSelect.getCtrlTree().getSelectionPath();
      if (path == null)
        return null;

      DBFolderTreeNode selectNode = (DBFolderTreeNode) path.getLastPathComponent();
      if (selectNode == null)
        return null;

      DBFolder dbFolder = selectNode.getDBFolder();
      if (dbFolder == null)
        return null;

      return dbFolder;
    }

    /**
     * A folder at least two levels below the system is required. The trimmed name must be
     * non-empty, have 3 or more characters, and pass DBFactory.verifyName with 0. An existing
     * child of that name is accepted only with family flag 5, or 2 when DB_WITH_FT is set.
     */
    @Override
    protected boolean verifyParameters() {
      DBFolder dbFolder = getSelectFolder();
      if ((dbFolder == null) || (dbFolder.getDepthUntilSystem() < 2)) {
        _ctrlSelect.requestFocus();
        return false;
      }

      // Verify Name
      String name = _ctrlName.getText().trim();
      // -- verify not empty
      if (name.isEmpty()) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("MSG_ERR_TEXT_EMPTY"), ResMsgVoc.getString("VOC_ERROR"),
            JOptionPane.ERROR_MESSAGE);
        _ctrlName.requestFocus();
        return false;
      }
      // -- verify length
      if (name.length() < 3) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResViewer.getString("DLG_TGT_SEL_DB_ERR_NAME"),
            ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
        _ctrlName.requestFocus();
        return false;
      }
      // -- verify with DBFactory.verifyName
      if (DBFactory.verifyName(name) != 0) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgObj.getString("MSG_ERR_VERIFY_NAME"), ResMsgVoc.getString("VOC_ERROR"),
            JOptionPane.ERROR_MESSAGE);
        _ctrlName.requestFocus();
        return false;
      }
      // With a model selected, the name is checked among that model's siblings rather than its
      // children.
      if (dbFolder.isModel()) {
        dbFolder = dbFolder.getParent();
      }
      dbFolder = dbFolder.findChild(name);
      if (dbFolder == null)
        return true; // OK name not used in DB: return true

      switch (dbFolder.getFamilyFlag()) {
      case 2:
        if (DB_WITH_FT)
          return true; // Accept TREE if FaultTree acceptation enabled
        break;
      case 5:
        return true;
      }
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", dbFolder.getRefPath()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
      _ctrlName.requestFocus();
      return false;
    }

    /**
     * Joins the folder's path (the parent's path when a model is selected) with "/" and the raw
     * name text. The name is not trimmed here, unlike in verifyParameters, and "" is returned when
     * nothing is selected.
     */
    protected String getTreeName() {
      DBFolder dbFolder = getSelectFolder();
      if (dbFolder == null)
        return "";
      StringBuilder buffer = new StringBuilder(128);

      if (dbFolder.isModel()) {
        dbFolder.getParent().getPathUntilSystem(buffer);
      } else {
        dbFolder.getPathUntilSystem(buffer);
      }
      buffer.append("/").append(_ctrlName.getText());
      return buffer.toString();
    }
  }

  TargetModel _tgt;
  JTable _lastTable;
  /**
   * Created lazily on the first edit and reused afterwards, so its owner is the first table's
   * window.
   */
  DlgDBData _dlg = null;

  public EditorDBasePath(TargetModel tgt) {
    _tgt = tgt;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    if (_dlg == null) {
      Window win = SwingUtilities.getWindowAncestor(table);
      _dlg = new DlgDBData(win);
    }

    // "Proj/Sub/Model" selects folder "Proj/Sub" and name "Model". A value without a slash leaves
    // the dialog as the last edit left it.
    if (value != null && value instanceof String) {
      String path = (String) value;
      int pos = path.lastIndexOf("/");
      if (pos != -1) {
        _dlg._ctrlSelect.setSelectFolder(path.substring(0, pos));
        _dlg._ctrlName.setText(path.substring(pos + 1));
      }
    }

    // Centered on the table's top container, shifted 200 pixels right, then pulled back inside the
    // screen if needed.
    _dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(table));

    // Shift dialog by 200 pixel
    Point pt = _dlg.getLocation();
    pt.x += 200;
    _dlg.setLocation(pt);

    JOptionCecilia.ensureDialogIsIntoScreen(_dlg);

    // The cell keeps its rendered look while the dialog does the actual editing.
    return getTableCellRendererComponent(table, value, isSelected, true, row, column);
  }

  @Override
  public void cancelCellEditing() {
    if (_dlg != null)
      _dlg.setVisible(false);
  }

  /**
   * Reports failure when no dialog was ever built.
   */
  @Override
  public boolean stopCellEditing() {
    if (_dlg != null) {
      _dlg.setVisible(false);
      return true;
    }
    return false;
  }

  @Override
  public Object getCellEditorValue() {
    if (_dlg != null)
      return _dlg.getTreeName();
    return null;
  }

  /**
   * Only mouse events with two or more clicks start editing; keyboard and single clicks do not.
   */
  @Override
  public boolean isCellEditable(EventObject anEvent) {
    if (anEvent instanceof MouseEvent && ((MouseEvent) anEvent).getClickCount() >= 2)
      return true;
    return false;
  }

  /**
   * Showing the modal dialog is deferred so the table finishes starting the edit first. The dialog
   * was built in getTableCellEditorComponent, which the table calls before this. The result then
   * ends the edit as stopped or canceled.
   */
  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        _dlg.setVisible(true);
        if (_dlg.getResult())
          fireEditionStopped();
        else
          fireEditionCanceled();
      }
    });
    return true;
  }

  private EventListenerList _listeners = new EventListenerList();
  /**
   * One shared event whose source is this editor is reused for every notification.
   */
  private ChangeEvent _evt = new ChangeEvent(this);

  @Override
  public void addCellEditorListener(CellEditorListener l) {
    _listeners.add(CellEditorListener.class, l);
  }

  @Override
  public void removeCellEditorListener(CellEditorListener l) {
    _listeners.remove(CellEditorListener.class, l);
  }

  /**
   * EventListenerList stores class/listener pairs, so lists[i + 1] is the listener. Going
   * backwards notifies the last added first: with two listeners the array has length 4, so i is 2,
   * then 0.
   */
  protected void fireEditionStopped() {
    Object[] lists = _listeners.getListenerList();
    for (int i = lists.length - 2; i >= 0; i -= 2) {
      ((CellEditorListener) lists[i + 1]).editingStopped(_evt);
    }
  }

  protected void fireEditionCanceled() {
    Object[] lists = _listeners.getListenerList();
    for (int i = lists.length - 2; i >= 0; i -= 2) {
      ((CellEditorListener) lists[i + 1]).editingCanceled(_evt);
    }
  }
}
