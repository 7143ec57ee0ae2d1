package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Mode d'affichage des projets dans une liste/table.
 * 
 */
public class FolderRenderer extends DefaultTableCellRenderer implements ListCellRenderer {


  /**
   * When true, texts use SYSTEMPATH instead of NAME.
   */
  boolean		_withPath = false;
  
  /**
   * Modifier le flag d'affichage des chemins complets des projets
   * @param value
   */
  public FolderRenderer setDisplayPath(boolean value) {
    // Returns this so setters can be chained.
    _withPath = value;
    return this;
  }
  
  /**
   * Les chemins sont-ils inclus dans l'affichage ?
   * @return
   */
  public boolean isDisplayPath() {
    return _withPath;
  }
  
  /**
   * Le rendu est-il avec icone ?
   */
  boolean _withIcon = true;

  /**
   * Modifier le flag d'affichage des icones
   * @param value
   */
  public FolderRenderer setDisplayIcon(boolean value) {
    _withIcon = value;
    return this;
  }
  
  /**
   * Les icones sont-ils inclues dans l'affichage ?
   * @return
   */
  public boolean isDisplayIcon() {
    return _withIcon;
  }
  
  /**
   * Retrouver une icone, en fonction du flag <i>displayIcon</i>.
   * @param folder dossier
   * @return
   */
  protected Icon convertFolderToIcon(DBFolder folder) {
    if (_withIcon) {
      return DBFolderResources.getIcon(folder, true, folder.isVersion(), true, false);
    } 
    return null;
  }
  
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    
    // Background, foreground and font are reset on each call because the same component renders
    // every row.
    setEnabled(list.isEnabled());

    if ( isSelected ) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    
    setFont(list.getFont());
    
    if (value != null) {
      if (value instanceof DBFolder) {
        DBFolder folder = (DBFolder)value;
        
        setText(convertFolderToText(folder));
        setToolTipText(convertFolderToTooltip(folder));
        
        Icon icon = convertFolderToIcon(folder);
        // A null icon leaves the previous icon in place, since the component is reused between
        // rows.
        if (icon != null) {
          setIcon(icon);
        }
      } else {
        // Any value that is not a DBFolder is shown as an error text rather than throwing.
        setText("<html><b>Error...</b></html>");
      }
    } else {
      setText("");
    }
    
    return this;
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The parent call sets colours and the default text, which are then overridden for folders.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    setEnabled(table.isEnabled());

    if (value instanceof DBFolder) {
      DBFolder folder = (DBFolder)value;
      
      String text = convertFolderToText(folder);
      // System folder names are shown in italics; spaces become non-breaking so the HTML does not
      // wrap or collapse them.
      if(folder.isSystem()) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><i>").append(text.replaceAll(" ", "&nbsp;")).append("</i></html>");
        text = sb.toString();
        setText(text);
      } else {
        setText(text);
      }
      setToolTipText(convertFolderToTooltip(folder));
      
      Icon icon = convertFolderToIcon(folder);
      if (icon != null) {
        setIcon(icon);
      }
    } else {
      setText("");
    }
    
    return this;
  }
  
  /**
   * Transformer le projet en texte.<br>
   * Base sur {@link #convertFolderToText(DBFolder, DBFolderName)}.
   * Si displayPath est active, le mode est {@link DBFolderName#SYSTEMPATH} sinon il est {@link DBFolderName#NAME} 
   * @param folder
   * @return
   */
  protected String convertFolderToText(DBFolder folder) {
    return convertFolderToText(folder, _withPath ? DBFolderName.SYSTEMPATH : DBFolderName.NAME);
  }

  /**
   * Transformer le dossier en supportTooltip
   * @param folder
   * @return
   */
  protected String convertFolderToTooltip(DBFolder folder) {
    // Only folders with a non-negative ID get a tooltip.
    if (folder.getID() >= 0) {
      String tip = folder.getRefPath();
      // A null path is returned as is; an empty path falls through to null.
      if (tip == null ||  ! tip.isEmpty()) {
        return tip;
      }
    }
    
    return null;
  }
  
  /**
   * Choix d'affichage du projet.
   * 
   */
  public enum DBFolderName {
    
    /**
     * Le nom existant. 
     */
    NAME, 
    
    /**
     * Le chemin de reference.
     */
    REFPATH, 
    
    /**
     * Le chemin jusqu'au systeme.
     */
    SYSTEMPATH
  }
  
  /**
   * Transformer e dossier en texte. 
   * @param folder
   * @param folderName
   * @return
   */
  public static String convertFolderToText(DBFolder folder, DBFolderName folderName) {
    // System folders always show their resource name, whatever display mode is requested.
    if (folder.isSystem()) {
      return DBFolderResources.getName(folder);
    }
    
    if (folderName == null) {
      return null;
    }
    
    switch (folderName) {
      case NAME: return folder.getName();
      case REFPATH: return folder.getRefPath();
      case SYSTEMPATH:
        StringBuilder sb = new StringBuilder();
        // The path is appended into the builder by the folder itself.
        folder.getPathUntilSystem(sb);
        return sb.toString();
    }
    // Reached only if a new enum constant is not handled by the switch.
    return null;
  }
}
