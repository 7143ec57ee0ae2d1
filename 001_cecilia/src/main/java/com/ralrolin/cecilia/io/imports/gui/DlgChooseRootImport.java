/*
 * Lets the user pick, in a tree of PROJECT-family folders, the folder that will receive an import,
 * and accepts it only when its depth under a folder named PROJECTS fits the import type: for TREE
 * the folder's grandparent must be PROJECTS, for SYSTEM its parent. The constructor stores the
 * import type, which getTextFromType, isGoodTypeOfFolder and the inner panel's selectFolder all
 * switch on. Confirming through verifyParameters and double-clicking in the tree both go through
 * isGoodTypeOfFolder before the choice stands. The inner panel reads the selection straight from
 * the tree's selection path, so getSelectedDBFolder returns whichever node is highlighted.
 */
package com.ralrolin.cecilia.io.imports.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.io.imports.ParserTypeProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

public class DlgChooseRootImport extends JDialogCecilia {
   // panneau de selection du dossier
   DBFolderPanelSelectRoot _panelSelectFolder;

   // a la creation on precise le type de dossier selectionne (modele systeme ou projet)
   ParserTypeProject.TypeOfImport _typeOfSelection;

   /**
    * Construit la boite de dialogue de choix du dossier racine.
    *
    * @param appl             Application.
    * @param typeOfSelection  Type d'import, qui determine le dossier attendu.
    */
   public DlgChooseRootImport(CAppl appl, ParserTypeProject.TypeOfImport typeOfSelection) {
      super(appl.getTopWindow(), true);

      // Kept for the later switches in isGoodTypeOfFolder, getTextFromType and the inner panel's
      // selectFolder.
      _typeOfSelection = typeOfSelection;

      //  build
      JPanel panelDlg = new JPanel(new GridBagLayout());
      
      // The message names the kind of folder expected. Importing a TREE asks for a system folder
      // and importing a SYSTEM asks for a project folder. A PROJECT type would trip the assertion
      // and pass null.
      JLabel labelInformation = new JLabel(ResMsgObj.msgFormat("MSG_IMPORT_DLG_SA51_LABEL_CHOOSE",getTextFromType(typeOfSelection)));
      
      // Only PROJECT-family folders are offered here; the depth rule is enforced later by
      // isGoodTypeOfFolder.
      _panelSelectFolder = new DBFolderPanelSelectRoot(appl, DBFolder.Family.PROJECT);
      
      panelDlg.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().setLayout(new BorderLayout());

      // The label row has no vertical weight, so the tree row below, with weighty 100 and BOTH
      // fill, takes all extra space when the dialog grows.
      panelDlg.add(labelInformation, new GridBagConstraints(0, 0, 1, 1, 100, 0,
                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                   new Insets(2, 2, 2, 2), 0, 0));
      panelDlg.add(_panelSelectFolder, new GridBagConstraints(0, 1, 1, 1, 100, 100,
                   GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                   new Insets(2, 2, 2, 2), 0, 0));

      getContentPane().add(panelDlg, BorderLayout.CENTER);
      getContentPane().add(createButPanel(false), BorderLayout.SOUTH);
   }
  
   /**
    * Ouvre la fenetre.
    *
    * @param comp    Composant parent .
    */
   public void openWindow(Component comp) {
      init();
      pack();
      setLocationRelativeTo(comp);
      setVisible(true);
   }

   /**
    * Verifie la validite des parametres. 
    *
    * @return  <I>true</I> si les parametres sont valides.
    */
   @Override
   protected boolean verifyParameters() {
      // The inner panel ignores the boolean and returns null when nothing is selected.
      DBFolder folder = _panelSelectFolder.getSelectFolder(false);
      if ( folder == null ) {
         JOptionPane.showMessageDialog(_panelSelectFolder, ResMsgObj.getString("MSG_IMPORT_DLG_SA51_BAD_SELECTION"),
                                       ResMsgObj.getString("MSG_IMPORT_DLG_SA51_BAD_TITLE"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      // The error is shown without returning here; the final return below re-evaluates the same
      // check and yields false.
      if ( !isGoodTypeOfFolder(folder) ) {
         JOptionPane.showMessageDialog(_panelSelectFolder, 
               ResMsgObj.msgFormat("MSG_IMPORT_DLG_SA51_BAD_CHOOSE", getTextFromType(_typeOfSelection)),
                                    ResMsgObj.getString("MSG_IMPORT_DLG_SA51_BAD_TITLE"), JOptionPane.ERROR_MESSAGE);
      }
      
   
      return isGoodTypeOfFolder(folder);
   }

   /**
    * Retourne le dossier selectionne.
    *
    * @return   Le dossier selectionne.
    */
   public DBFolder getSelectedDBFolder() {
      return _panelSelectFolder.getSelectFolder(false);
   }

   /**
    * Selectionne le dossier.
    *
    * @param dbFolder   Le dossier.
    */
   public void setSelectedDBFolder(DBFolder dbFolder) {
      _panelSelectFolder.setSelectFolder(dbFolder);
   }

   /**
    * Verifie si la selection est le bon type 
    * @param folder   Le dossier selectionne.
    * @return   <I>true</I> si le dossier correspond au type attendu.
    */
   public boolean isGoodTypeOfFolder(DBFolder folder) {
      // Example: with folders PROJECTS > P1 > S1, S1 passes for TREE because its grandparent is
      // PROJECTS, and P1 passes for SYSTEM because its parent is. Under the PROJECT type every
      // folder is rejected, through the assertion or through false when assertions are off.
      switch (_typeOfSelection) {
      case TREE :
         return folder.getParent() != null && folder.getParent().getParent() != null && folder.getParent().getParent().getName().equals("PROJECTS");
      case SYSTEM :
         return folder.getParent() != null && folder.getParent().getName().equals("PROJECTS");
      default:
         assert false;
         return false;
      }
   }

   /**
    * Permet d'avoir un nom pour le libelle
    */
   private final String getTextFromType(ParserTypeProject.TypeOfImport type) {
      // TREE maps to the system vocabulary word and SYSTEM to the project word, because these name
      // the folder to choose, not the data being imported.
      switch (type) { 
      case TREE:
         return ResMsgVoc.getString("VOC_SYSTEM");
      case SYSTEM:
         return ResMsgVoc.getString("VOC_PROJECT");
      default:
         assert false;
         return null;
      }
   }
   
   /**
    * Retourne le titre.
    */
   @Override
   public String getTitle() {
      return ResMsgObj.getString("MSG_IMPORT_DLG_SA51_TITLE");
   }

   //--------------------------------------
   //--------------------------------------
   //--------------------------------------

   public class DBFolderPanelSelectRoot extends DBFolderPanelSelect implements MouseListener {

      /**
       * Constructor
       * 
       * @param appli
       *           Application
       * @param dbFamily
       *           Famille des dossiers selectionnables
       */
      protected DBFolderPanelSelectRoot(PlugableAppl appli, DBFolder.Family dbFamily) {
         super(appli, dbFamily);
         getCtrlTree().addMouseListener(this);
      }

      /**
       * The folder's ancestors are checked against the name PROJECTS. A type other than TREE or
       * SYSTEM reaches default and leaves the result false.
       */
      @Override
      public boolean selectFolder(DBFolder dbFolder) {
         boolean result = false;
         
         switch (_typeOfSelection) {
         case TREE :
            result |= dbFolder.getParent() != null && dbFolder.getParent().getParent() != null && dbFolder.getParent().getParent().getName().equals("PROJECTS");
         case SYSTEM :
            result |= dbFolder.getParent() != null && dbFolder.getParent().getName().equals("PROJECTS");
            break;
         default:
            break;
         }

         return result;
      }

      @Override
      public DBFolder getSelectFolder(boolean unused) {
         // With no selection the result is null, which verifyParameters reports as a bad
         // selection.
         TreePath path = getCtrlTree().getSelectionPath();
         if (path == null)
            return null;

         DBFolderTreeNode selectNode = (DBFolderTreeNode) path.getLastPathComponent();
         if (selectNode == null)
            return null;
         
         return selectNode.getDBFolder();
      }

      /**
       * Double click valide la fenetre
       */
      @Override
      public void mouseClicked(MouseEvent e) {
         // Only a left double-click on a selected node is considered; any other click is ignored.
         if ( e.getClickCount() != 2 )
            return;
         if ( !SwingUtilities.isLeftMouseButton(e) )
            return;
         if ( ((DBFolderTree)e.getSource()).getSelectionPath() == null )
            return;
         
         DBFolder dbfRoot = ((DBFolderTreeNode)((DBFolderTree)e.getSource()).getSelectionPath().getLastPathComponent()).getDBFolder();
         // A double-click on a folder of the wrong kind does nothing and, unlike verifyParameters,
         // shows no error message.
         if ( isGoodTypeOfFolder(dbfRoot) )
            validDialog();
      }

      @Override
      public void mousePressed(MouseEvent e) {
      }

      @Override
      public void mouseReleased(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
      }

      @Override
      public void mouseExited(MouseEvent e) {
      }
   }
}
