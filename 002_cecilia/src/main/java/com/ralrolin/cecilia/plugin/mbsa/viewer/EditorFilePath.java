/*
 * Table cell editor that edits a file path with a JFileChooser save dialog. A double click starts
 * editing, and getTableCellEditorComponent prepares the chooser and preselects the current value.
 * shouldSelectCell shows the chooser later on the event queue and fires stopped or canceled.
 * getCellEditorValue returns the chosen absolute path, adding the target filter's default
 * extension when that filter rejects the file.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.plugin.PlugableUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class EditorFilePath extends DefaultTableCellRenderer implements TableCellEditor {
  TargetModel _tgt;
  JTable _lastTable;
  JFileChooser _dlgFile;

  /**
   * The chooser is built once, but its start directory, taken from the plugable's
   * "plugable.option.path" option or ".", and its filter are reset on every edit.
   */
  protected void createFileChooser() {
    if (_dlgFile == null) {
      _dlgFile = new JFileChooser();
      _dlgFile.setFileSelectionMode( JFileChooser.FILES_ONLY);
    }
    _dlgFile.setCurrentDirectory(new File(PlugableUtility.getStrOpt(_tgt.getPlugable(), "plugable.option.path", ".")));
    _dlgFile.setFileFilter(_tgt.getFilter());
  }

  public EditorFilePath(TargetModel tgt) {
    _tgt = tgt;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    createFileChooser();

    // A null or empty value clears the preselected file.
    String path = (String) value;
    if (path != null && path.length() > 0) {
      _dlgFile.setSelectedFile(new File(path));
    } else {
      _dlgFile.setSelectedFile(new File(""));
    }

    _lastTable = table;

    // Centers the chooser on the cell in screen coordinates: a cell at x=500 that is 200 wide and
    // a chooser 600 wide give x = 500 + (200 - 600) / 2 = 300.
    Rectangle rect = table.getCellRect(row, column, false);
    Point pt = new Point(rect.x, rect.y);
    SwingUtilities.convertPointToScreen(pt, table);

    Dimension size = _dlgFile.getSize();
    // Center the dialog on the cell
    _dlgFile.setLocation(pt.x + ((rect.width - size.width) / 2), pt.y + ((rect.height - size.height) / 2));

    return getTableCellRendererComponent(table, value, isSelected, true, row, column);
  }

  /**
   * Nothing to do: the modal chooser closes itself before the edit ends.
   */
  @Override
  public void cancelCellEditing() {
  }

  @Override
  public boolean stopCellEditing() {
    return true;
  }

  @Override
  public Object getCellEditorValue() {
    if (_dlgFile != null) {
      File select = _dlgFile.getSelectedFile();
      // With a default extension of ".csv", "/tmp/out" becomes "/tmp/out.csv". This branch does
      // not store the folder in the path option.
      if (_tgt.getFilter().accept(select) == false) {
        // add default extension
        return select.getAbsolutePath() + _tgt.getFilter().getDefaultExtension();
      }
      // Remembers the folder so the next edit opens there.
      _tgt.getPlugable().setOption("plugable.option.path", select.getParent());
      return select.getAbsolutePath();
    }
    return null;
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    if (anEvent instanceof MouseEvent && ((MouseEvent) anEvent).getClickCount() >= 2)
      return true;
    return false;
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The table is the chooser's parent; anything but approval cancels the edit.
        if (_dlgFile.showSaveDialog(_lastTable) == JFileChooser.APPROVE_OPTION)
          fireEditionStopped();
        else
          fireEditionCanceled();
      }
    });
    return true;
  }

  private EventListenerList _listeners = new EventListenerList();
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
   * Same reverse walk over class/listener pairs as in the database path editor.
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
