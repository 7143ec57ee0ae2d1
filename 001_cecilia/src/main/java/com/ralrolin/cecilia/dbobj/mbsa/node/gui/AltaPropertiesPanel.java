/*
 * A Swing panel that shows a folder's creation and modification dates, each with a user name in
 * parentheses, plus its release number and an editable description, and records whether the
 * description area was touched. setDBFolder stores the folder, lays out the grid and loads every
 * field through updateDBFolder, which also clears the modified flag. updateLangage relabels the
 * panel after a language change. Callers read getComment and isModified to decide whether the
 * description needs saving.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * the panel to edit the property of the folder
 */
public class AltaPropertiesPanel
  extends JPanel
{
  /**
   * Folder whose data fills the fields; stays null after the no-argument constructor until
   * setDBFolder runs, and while it is null updateCreateAndModify leaves the date labels untouched.
   */
  private DBFolder _dbFolder;
  
  private JLabel _creationLabel = new JLabel(ResMsgOcas.getString("MODEL_EDIT_LBL_CREATE")+" : ");
  private JLabel _creationValue = new JLabel("");
  
  private JLabel _modificationLabel = new JLabel(ResMsgOcas.getString("MODEL_EDIT_LBL_MODIFY")+" : ");
  private JLabel _modificationValue = new JLabel("");
  
  private JLabel _versionLabel = new JLabel(ResMsgVoc.getString("VOC_VERSION")+" : ");
  private JLabel _versionValue = new JLabel("");
  
  private JLabel _commentLabel = new JLabel(ResMsgVoc.getString("VOC_COMMENT")+" : ");
  private JTextArea _commentValue = new JTextArea("");
  
  /**
   * Set by any caret change in the comment area and cleared after each programmatic refresh, so it
   * reports activity since the last updateDBFolder or setModified(false).
   */
  private boolean _isModified = false;
  
  /**
   * Default locale date-time format; setDateFormat replaces it and redraws both dates at once.
   */
  private DateFormat _dateFormat = SimpleDateFormat.getDateTimeInstance();

  public AltaPropertiesPanel(DBFolder dbFolder)
  {
    setDBFolder(dbFolder);
  }

  /**
   * Builds no components; setDBFolder must be called before the panel shows anything.
   */
  public AltaPropertiesPanel()
  {
  }

  /**
   * Each call runs makePanel, which lays out the grid and loads the fields from the given folder.
   */
  public void setDBFolder(DBFolder dbFolder)
  {
    _dbFolder = dbFolder;
    makePanel();
  }
  
  private void makePanel()
  {
    setOpaque(false);
    setLayout(new GridBagLayout());
    
    add(_creationLabel, 
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                             new Insets(2, 5, 2, 2), 0, 0));
    add(_creationValue, 
      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                             new Insets(2, 2, 2, 5), 0, 0));
    
    add(_modificationLabel, 
      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                             new Insets(2, 5, 2, 2), 0, 0));
    add(_modificationValue, 
      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                             new Insets(2, 2, 2, 5), 0, 0));
    
    add(_versionLabel, 
      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                             new Insets(2, 5, 2, 2), 0, 0));
    add(_versionValue, 
      new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                             new Insets(2, 2, 2, 5), 0, 0));
    
    add(new JSeparator(), 
      new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                             new Insets(2, 5, 2, 5), 0, 0));
    
    add(_commentLabel, 
      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                             GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                             new Insets(2, 5, 2, 2), 0, 0));
    // Only the comment row has a vertical weight, so extra height goes to the scrolling text area;
    // the separator row above it spans both columns.
    add(new JScrollPane(_commentValue), 
      new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
                             GridBagConstraints.WEST, GridBagConstraints.BOTH,
                             new Insets(2, 2, 2, 5), 0, 0));
    
    _creationLabel.setOpaque(false);
    _creationLabel.setForeground(Color.black);
    
    _creationValue.setOpaque(false);
    _creationValue.setForeground(Color.black);
    
    _modificationLabel.setOpaque(false);
    _modificationLabel.setForeground(Color.black);
    
    _modificationValue.setOpaque(false);
    _modificationValue.setForeground(Color.black);
    
    _versionLabel.setOpaque(false);
    _versionLabel.setForeground(Color.black);
    
    _versionValue.setOpaque(false);
    _versionValue.setForeground(Color.black);
    
    _commentLabel.setOpaque(false);
    _commentLabel.setForeground(Color.black);
    
    _commentValue.setBackground(Color.white);
    
    // Fields are filled before the caret listener exists, so loading the description here does not
    // mark the panel modified.
    updateDBFolder(_dbFolder);
    
    _commentValue.addCaretListener(new CaretListener(){
      public void caretUpdate(CaretEvent e)
      {
        _isModified = true;
      }
    });
    
    // Cleared again after the listener is installed so that a newly built panel starts unmodified.
    _isModified = false;
  }
  
  public void setEditable(boolean editable)
  {
    _commentValue.setEditable(editable);
  }
  
  public void setDateFormat(DateFormat dateFormat)
  {
    _dateFormat = dateFormat;
    updateCreateAndModify();
  }
  
  /**
   * Creation text is the formatted create date, followed by " (" + creator + ")" when the folder
   * has an object carrying an object.creator property. Modification text appends the modifying
   * user's login in the same way, with no such check.
   */
  protected void updateCreateAndModify()
  {
    if ( _dbFolder != null ) 
    {
      StringBuilder sb = new StringBuilder(_dateFormat.format(_dbFolder.getDateCreate()));
      
      if(_dbFolder.getObject() != null) 
      {
        DBObjProperty dbObjProp = _dbFolder.getObject().getProperty("object.creator");
        if(dbObjProp != null) 
        {
          sb.append(" (").append(dbObjProp.getValue()).append(")");
        }
      }
      _creationValue.setText(sb.toString());
      
      StringBuilder sb1 = new StringBuilder(_dateFormat.format(_dbFolder.getDateModify()));
      sb1.append(" (").append(_dbFolder.getUserModify().getLogin()).append(")");
      _modificationValue.setText(sb1.toString());
    }
  }
  
  public boolean isModified()
  {
    return _isModified;
  }
  
  public void setModified(boolean modified)
  {
    _isModified = modified;
  }
  
  public String getComment()
  {
    return _commentValue.getText();
  }
  
  /**
   * update the dbFolder and the field content
   * @param dbFolder
   */
  public void updateDBFolder(DBFolder dbFolder)
  {
    // The folder is replaced before anything is read, so the date refresh and the later getComment
    // reflect the new folder.
    _dbFolder = dbFolder;
    updateCreateAndModify();

  	// The release shown defaults to "1" when the folder has no object or its object lacks an
  	// object.release property.
  	String release = "1";
    if(_dbFolder.getObject() != null) 
    {
      DBObjProperty prop = _dbFolder.getObject().getProperty("object.release");
      if(prop != null) 
        release = prop.getValue();
    }
    
  	_versionValue.setText(release);
  	_commentValue.setText(_dbFolder.getDescription());
    // Reset last because setText on the comment area moves its caret and fires the listener that
    // sets the flag.
    setModified(false);
  }
  
  /**
   * Re-reads the four label texts from the resource bundles; the displayed values are left
   * unchanged.
   */
  public void updateLangage()
  {
    _creationLabel.setText(ResMsgOcas.getString("MODEL_EDIT_LBL_CREATE")+" : ");
    _modificationLabel.setText(ResMsgOcas.getString("MODEL_EDIT_LBL_MODIFY")+" : ");
    _commentLabel.setText(ResMsgVoc.getString("VOC_COMMENT")+" : ");
    _versionLabel.setText(ResMsgVoc.getString("VOC_VERSION")+" : ");
  }
}
