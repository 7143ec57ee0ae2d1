/*
 * Lists the log entries of a DBLogs in a modal, read-only table with a close button. setDBLogs
 * fetches the entries at FINEST into _listLogs and notifies the table model, which reads rows
 * straight from that list. The table shows level, date, user and message, and sorts rows by date
 * with the newest first. Multi-line messages are rendered as HTML tooltips.
 */
package com.ralrolin.cecilia.dbobj.general.log.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Dialogue simple listant tous les logs passés en paramètres.
 */
public class DBLogsSimpleDlg extends JDialogCecilia {

  /**
   * Shared by every instance and used from the renderer on the event thread. The pattern uses
   * "yyyy", the calendar year.
   */
  protected static DateFormat _formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


  /**
   * Replaced by setDBLogs. The empty instance made in the constructor is never read by the table
   * model.
   */
  DBLogs                       _dbLogs;
  /**
   * Stays null until setDBLogs is called, and getRowCount returns 0 in that state.
   */
  List<DBLogs.Log>             _listLogs;

  public DBLogsSimpleDlg(Window owner) throws HeadlessException {
    super(owner, ResMsgCore.getString("TITLE_LOGS"), true);
    _dbLogs = new DBLogs();
    make();
    pack();
    setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
  }

  public void setDBLogs(DBLogs dbLogs) {
    _dbLogs = dbLogs;
    _listLogs = _dbLogs.getLogs(DBLogs.DBLevel.FINEST);
    // Makes the table and its row sorter reload every row from the new list.
    _tableModel.fireTableDataChanged();
  }


  private void make() {
    JScrollPane scroll = new JScrollPane(createTable());
    scroll.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scroll, BorderLayout.CENTER);
    getContentPane().add(createButPanelClose(false), BorderLayout.SOUTH);

    init();
  }


  /**
   * Every cell is read-only. Each call reads from the current _listLogs, so the model keeps no
   * copy of the data.
   */
  class DBLogsTableModel extends AbstractTableModel {

    @Override
    public int getRowCount() {
      if (_listLogs == null) return 0;
      return _listLogs.size();
    }

    @Override
    public int getColumnCount() {
      return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
      // Adding 1 lets the cases number columns from 1: level, date, user, message.
      switch (columnIndex+1) {
        case 1: return ResMsgVoc.getString("VOC_LEVEL");
        case 2: return ResMsgVoc.getString("VOC_DATE");
        case 3: return ResMsgVoc.getString("VOC_USER");
        case 4: return ResMsgVoc.getString("VOC_MESSAGE");
        default: return "<error>";
      }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex+1) {
        case 1: return DBLogs.DBLevel.class;
        // Reporting Date makes the row sorter compare dates chronologically instead of as text.
        case 2: return Date.class;
        case 3: return String.class;
        case 4: return String.class;
        default: return String.class;
      }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex+1) {
        case 1:
          return _listLogs.get(rowIndex).getLevel();
        case 2:
          DBLogs.Log log = _listLogs.get(rowIndex);
          // Same rule as the edit dialog: the modification date if set, otherwise the creation
          // date.
          if (log.getModif() != null) {
            return log.getModif();
          }
          return log.getCreate();
        case 3: return _listLogs.get(rowIndex).getUser();
        case 4: return _listLogs.get(rowIndex).getMessage();
        default: return null;
      }
    }

  }
  /**
   * This field initializer runs before the constructor body, so the model already exists when
   * make() builds the table.
   */
  DBLogsTableModel _tableModel = new DBLogsTableModel();
  JTable _ctrlTable;

  private JTable createTable() {
    _ctrlTable = new JTable(_tableModel);
    TableColumn column = null;
    for (int i = 0; i < _tableModel.getColumnCount(); i++) {
      column = _ctrlTable.getColumnModel().getColumn(i);
      switch (i+1) {
        case 1:
          column.setPreferredWidth(75);
          column.setCellRenderer(DBLogs.DBLevel.getTableCellRenderer());
          break;
        case 2:
          column.setPreferredWidth(120);
          column.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus,
                                                           int row, int col) {
              // The superclass call applies selection colours and toString text. The text is then
              // replaced by the shared date format.
              super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
              if (value instanceof Date) {
                setText(_formatDate.format((Date) value));
              }
              return this;
            }
          });
          break;
        case 3:
          column.setPreferredWidth(50);
          break;
        case 4:
          column.setPreferredWidth(400);
          // Shows the full message as a tooltip, since the narrow cell can cut it off.
          column.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus,
                                                           int row, int col) {
              super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
              final String text = value.toString().trim();
              if (!text.isEmpty()) {
                // A multi-line message is wrapped in html so its line breaks survive in the
                // tooltip. Only the first 4096 characters are included.
                if (text.contains("\n")) {
                  StringBuilder sb = new StringBuilder(text.length()+128);
                  sb.append("<html>");
                  try {
                    if (text.length() < 4096) {
                      Util.appendForHtml(sb, text);
                    }
                    else {
                      Util.appendForHtml(sb, text.substring(0, 4096)).append("BR");
                    }
                  }
                  catch (IOException e) { }
                  sb.append("</html>");

                  setToolTipText(sb.toString());
                } else {
                  setToolTipText(text);
                }
              }
              return this;
            }
          });

        default:
      }
    }

    // Built on the same model, so fireTableDataChanged also re-sorts the rows.
    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_ctrlTable.getModel());
    _ctrlTable.setRowSorter(sorter);
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();

    // Key column 1 is the date, and descending order puts the most recent entries first.
    sortKeys.add(new RowSorter.SortKey(1, SortOrder.DESCENDING));
    sorter.setSortKeys(sortKeys);

    // Requests an 800 by 250 viewport, and pack() sizes the dialog around it.
    _ctrlTable.setPreferredScrollableViewportSize(new Dimension(800, 250));
    return _ctrlTable;
  }

}
