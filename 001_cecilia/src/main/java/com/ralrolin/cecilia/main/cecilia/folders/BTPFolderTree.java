/*
 * Folder tree for the BTP families, built on the activable tree. It enables popup actions by
 * folder family, drops the first two base menu entries, and keeps folder and root creation
 * disabled. Inserting a child and editing properties both go through BTPFolderCmdProperty, in
 * create or edit mode. Edit opens the editor command matching the family of a version folder.
 */
package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.gui.DBCCFCmdEdit;
import com.ralrolin.cecilia.dbobj.fmea.gui.DBModelFMEACmdEdit;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.DBAttribCmdEdit;
import com.ralrolin.cecilia.dbobj.general.nparam.gui.DBParamCmdEdit;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLawCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import javax.swing.JPopupMenu;

/**
 * Affichage de l'arbrorescence des fichiers.
 */
public class BTPFolderTree
  extends DBFolderTreeActivable
 {
   /****************************************************************************
    * Constructeur.
    ****************************************************************************
    */
   
   /**
    * Constructeur.
    * @param application
    */
   public BTPFolderTree(CeciliaAppl application,
                        DBFolderTreeModel model)
    {
      super(application, model, false);
    }
   
   /****************************************************************************
    * Getter.
    ****************************************************************************
    */
   protected CeciliaAppl	getAppl()
    {
      return super.getAppl();
    }
   
   /****************************************************************************
    * Fonction de gestion du menu PopUp.
    ****************************************************************************
    */
   protected boolean isEnabledEdit(DBFolder dbFolder)
    {
      // Editing needs an attached object and is never offered for application, author or
      // substantiation folders.
      if (dbFolder.getObject()==null)return(false);
      switch(dbFolder.getFamily())
       {
      case BTP_APPLICATION :
      case BTP_AUTHOR :
      case BTP_SUBSTANTIATION :
        return(false);
      default :
        return(true);
       }
    }       
   
   protected boolean isEnabledFreeze(DBFolder dbFolder)
    {
      // Gèle de l'arbre
      if (dbFolder.isFreeze())return(false);
      // Freezing follows the editing rule, once the folder is not already frozen.
      return(isEnabledEdit(dbFolder));
    }  // isEnabledFreeze(...)
   
   protected boolean isEnabledAddFile(DBFolder dbFolder)
    {
      // Ajout d'un fichier au modèle 
      if (dbFolder.getFamily()==DBFolder.Family.BTP_SUBSTANTIATION)
        return(false);
      // Substantiation folders never take files; other families follow the base rule.
      return(super.isEnabledAddFile(dbFolder));
    }       
   
   /**
    * Création du menu de commandes pour l'arbre.
    * @param popupList   liste de menu ou null s'il s'agit de créer le menu.
    */
   protected JPopupMenu	createMenuActions(JPopupMenu popupList)
    {
      // Removing index 0 twice drops the first two entries of the base menu, because the second
      // call sees the shifted list.
      JPopupMenu   result = super.createMenuActions(popupList);
      result.remove(	0	);
      result.remove(	0	);
      return(result);
    }
   
   protected void refreshActions()
    {
      super.refreshActions();
      // Runs after the base refresh so that its enabling of add-folder and FOLDER_CREATE_ROOT is
      // overridden every time.
      _ctrlAddFolder.setEnabled(false);
      getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE_ROOT").setEnabled(false);
    }
   
   
   /****************************************************************************
    * Traitement des commandes
    ****************************************************************************
    */
   /**
    * Insertion d'un sous répertoire dans l'arbre actuel.<br>
    * Le répertoire passé en paramètre n'est pas en lecture seule.
    * @param dbParent   entité répertoire à modifier.
    */
   protected void doInsert(DBFolder dbParent)
    {
      // Only APPLICATION folders are refused; every other family, listed or not, reaches the
      // create command.
      DBFolder.Family     familyFolder = dbParent.getFamily();
      switch (familyFolder)
       {
      case APPLICATION :
        return;
      case BTP_APPLICATION :
      case BTP_MODEL :
      case BTP_SUBSTANTIATION :
      case ATTRIBUTE :
      case PARAMETER :
      case CCF_MODEL :
      case FMEA_MODEL :
      default :
        break;
       }
      //
      BTPFolderCmdProperty
            cmd = new BTPFolderCmdProperty(getAppl(), this, false);
      // The parent and the tree model's user must be set before realiseDo; edit mode is off, so
      // the creation panel is built.
      cmd.setDBFolder(dbParent).setDBUser(_model.getDBUser());
      cmd.realiseDo();
    }   // doInsert(...)
   
   /**
    * Modification des propriétés du fichier ou du répertoire actuel.<br>
    * @param dbFolder   entité répertoire à modifier.
    * @param readOnly 
    */
   protected void doProperties(DBFolder dbFolder, boolean readOnly)
    {
      // System folders get no properties dialog.
      if (dbFolder.isSystem())return;
      DBFolderCmdProperty
            cmd = new BTPFolderCmdProperty(getAppl(), this, true);
      // Edit mode is on, so the command builds the modify panel for this folder.
      cmd.setDBFolder(dbFolder).setDBUser(_model.getDBUser());
      cmd.realiseDo();
    }  // doProperties(...)
   
   /**
    * Edition du fichier en cours de modification.<br>
    * @param dbFolder   entité répertoire à modifier.
    * @param readOnly 
    */
   protected void doEdit(DBFolder dbFolder, boolean readOnly)
    {
      // Each model family opens its editor only on a version that already carries an object.
      // Application, author and substantiation folders are never edited, and any other family uses
      // the base editor.
      switch (dbFolder.getFamily())
       {
      case BTP_APPLICATION :
      case BTP_AUTHOR :
      case BTP_SUBSTANTIATION :
        return;
      case PARAMETER :
        if (dbFolder.getObject() == null)
          return ;
        if (!dbFolder.isVersion())
          return ;
        (new DBParamCmdEdit(getAppl(), this, dbFolder, readOnly)).realiseDo();
        return ;
      case ATTRIBUTE :
        if (dbFolder.getObject() == null)
          return ;
        if (!dbFolder.isVersion())
          return ;
        (new DBAttribCmdEdit(getAppl(), this, dbFolder, readOnly)).realiseDo();
        return ;
      case BTP_MODEL :
        if (dbFolder.getObject() == null)
          return;
        if (!dbFolder.isVersion())
          return;
        (new DBModelLawCmdEdit(getAppl(), this, dbFolder, readOnly)).realiseDo() ;
        return ;
      case CCF_MODEL :
        if (dbFolder.getObject() == null)
          return;
        if (!dbFolder.isVersion())
          return;
        (new DBCCFCmdEdit(getAppl(), this, dbFolder, readOnly)).realiseDo() ;
        return ;
      case FMEA_MODEL :
        if (dbFolder.getObject() == null)
          return;
        if (!dbFolder.isVersion())
          return;
        (new DBModelFMEACmdEdit(getAppl(), this, dbFolder, readOnly)).realiseDo() ;
        return ;
      default :
        super.doEdit(dbFolder, readOnly);
       }
    }
   
}
