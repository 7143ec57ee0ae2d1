/*
 * Shows a modal dialog used either to add a log entry or to display or edit an existing one. The
 * constructor builds the controls with make(), and prepareDlg must be called before showing the
 * dialog to set the title and level choices and to fill the fields from a DBLogs.Log or clear
 * them. After it closes, getLevel and getMsg return what the user chose, and verifyParameters
 * rejects an empty new message or a missing level.
 */
package com.ralrolin.cecilia.dbobj.general.log.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DBLogEditDlg extends JDialogCecilia {

  /**
   * Its items are rebuilt by setLimitLevel on each prepareDlg call, and getLevel casts its
   * selection back to DBLogs.DBLevel.
   */
  JComboBox _ctrlLevel;
  JTextArea _ctrlMsg;
  JLabel _lablUser;
  JLabel _lablDate;
  JTextField _ctrlUser;
  JTextField _ctrlDate;

  DBLogEditDlg(Window owner) {
    super(owner, true);
    make();
    pack();
    setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
  }
  
  private void make() {
    _ctrlLevel = new JComboBox();
    // FINEST is only an initial item, since prepareDlg replaces the whole list before the dialog
    // is used.
    _ctrlLevel.addItem(DBLogs.DBLevel.FINEST);
    _ctrlLevel.setEditable(false);
    _ctrlLevel.setRenderer(DBLogs.DBLevel.getListCellRenderer());
    
    _ctrlMsg = new JTextArea(5,120);
    _lablUser = new JLabel(ResMsgVoc.getString("VOC_USER"));
    _ctrlUser = new JTextField(12);
    _ctrlUser.setEnabled(false);
    _ctrlUser.setEditable(false);
    _lablDate = new JLabel(ResMsgVoc.getString("VOC_DATE"));
    _ctrlDate = new JTextField(12);
    _ctrlDate.setEnabled(false);
    _ctrlDate.setEditable(false);
    
    Insets defInset = new Insets(5,5,5,5);
    int row = 0;
    JPanel center = new JPanel(new GridBagLayout());
    center.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    // Rows run date 0, user 1, level 2, message label 3, message area 4. Only the area spans both
    // columns and has vertical weight, so it takes any extra height when the dialog is resized.
    center.add(_lablDate,    new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,defInset,0,0));
    center.add(_ctrlDate,    new GridBagConstraints(1,row++,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,defInset,0,0));
    center.add(_lablUser,    new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,defInset,0,0));
    center.add(_ctrlUser,    new GridBagConstraints(1,row++,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,defInset,0,0));
    center.add(new JLabel(ResMsgVoc.getString("VOC_LEVEL")),      new GridBagConstraints(0,row,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,defInset,0,0));
    center.add(_ctrlLevel,   new GridBagConstraints(1,row++,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,defInset,0,0));
    center.add(new JLabel(ResMsgVoc.getString("VOC_MESSAGE")),    new GridBagConstraints(0,row++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,defInset,0,0));
    center.add(new JScrollPane(_ctrlMsg),  new GridBagConstraints(0,row++,2,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,defInset,0,0));
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(createButPanel(), BorderLayout.SOUTH);
    
    init();
  }
  
  /** Affecte le message à afficher, Le readOnly mets le champ en grisé (affiche seulement). */
  public void prepareDlg(DBLogs.Log dbLog, boolean displayMsg) {
    if (dbLog != null) {
      if (displayMsg) {
        setTitle(ResMsgCore.getString("TITLE_LOG_DISPLAY"));
      }
      else {
        setTitle(ResMsgCore.getString("TITLE_LOG_EDIT"));
      }
      // Lists the entry's own level and those below it, so editing can keep or lower the level but
      // never raise it.
      setLimitLevel(dbLog.getLevel());
      _ctrlLevel.setSelectedItem(dbLog.getLevel());
      String msg = dbLog.getMessage();
      _ctrlMsg.setText(msg);
      if (msg.length()>0) {
        _ctrlMsg.setCaretPosition(0);
      }
      
      _ctrlUser.setText(dbLog.getUser());
      // The last modification date is shown when there is one, otherwise the creation date.
      Date date = dbLog.getModif();
      if (date == null) {
        date = dbLog.getCreate();
      }
      _ctrlDate.setText(DBLogsDlg._formatDate.format(date));
      // In display mode the level is locked too, so nothing in the dialog can be changed.
      _ctrlLevel.setEnabled(!displayMsg);
    }
    else {
      setTitle(ResMsgCore.getString("TITLE_LOG_ADD"));
      // ERROR opens the full list of six levels, and INFO is preselected for a new entry.
      setLimitLevel(DBLogs.DBLevel.ERROR);
      _ctrlLevel.setSelectedItem(DBLogs.DBLevel.INFO);
      _ctrlMsg.setText("");
      _ctrlLevel.setEnabled(true);
    }
    // An existing entry's message is read-only and greyed, with user and date shown. A new entry
    // has an editable message and hides user and date.
    boolean readOnly = dbLog != null;
    _ctrlMsg.setEditable(!readOnly);
    _ctrlMsg.setForeground(readOnly?Color.gray:Color.black);
    _lablDate.setVisible(readOnly);
    _ctrlDate.setVisible(readOnly);
    _lablUser.setVisible(readOnly);
    _ctrlUser.setVisible(readOnly);
    
  }

  private void setLimitLevel(DBLogs.DBLevel limitLevel) {
    _ctrlLevel.removeAllItems();
    // The cases fall through on purpose, so the combo gets the given level and every case below
    // it. For example, WARNING adds WARNING, INFO, FINE, FINER and FINEST.
    switch (limitLevel) {
      case ERROR:
        _ctrlLevel.addItem(DBLogs.DBLevel.ERROR);
      case WARNING:
        _ctrlLevel.addItem(DBLogs.DBLevel.WARNING);
      case INFO:
        _ctrlLevel.addItem(DBLogs.DBLevel.INFO);
      case FINE:
        _ctrlLevel.addItem(DBLogs.DBLevel.FINE);
      case FINER:
        _ctrlLevel.addItem(DBLogs.DBLevel.FINER);
      case FINEST:
        _ctrlLevel.addItem(DBLogs.DBLevel.FINEST);
      // Any level not listed above leaves the combo empty, and verifyParameters then refuses
      // because nothing is selected.
      default:
    }
  }
  
  public DBLogs.DBLevel getLevel() {
    return (DBLogs.DBLevel) _ctrlLevel.getSelectedItem();
  } 
   
  public String getMsg() {
    return _ctrlMsg.getText();
  }
  
  @Override
  protected boolean verifyParameters() {
    // An empty message blocks only while the area is editable, which means only when adding a new
    // entry.
    if (_ctrlMsg.isEditable() && _ctrlMsg.getText().isEmpty()) {
      _ctrlMsg.requestFocus();
      return false;
    }
    if (_ctrlLevel.getSelectedItem() == null) {
      _ctrlLevel.requestFocus();
      return false;
    }
    return true;
  }
  
}
