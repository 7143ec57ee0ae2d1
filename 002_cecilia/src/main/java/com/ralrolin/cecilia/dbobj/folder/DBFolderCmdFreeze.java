package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.folder.gui.FoldersConfirmDlg;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Command that freezes or unfreezes the folders carrying an object, starting from a selection and
 * its descendants, with dependency checks, locking, confirmation and rollback. Errors are gathered
 * in _errors and shown in a dialog rather than thrown.
 */
public class DBFolderCmdFreeze extends CCmd
{
   private static Logger _LOG = Logger.getLogger(DBFolderCmdFreeze.class.getPackage().getName());

   Component _ctrlOwner;
   DBUser _dbUser;
   List<DBFolder> _selFolders;
   boolean _freeze;
   boolean _onSelection = false;
   
   // Gestion des erreurs produites pendant l'op.
   ArrayList<GeneralError<DBFolder>> _errors = new ArrayList<GeneralError<DBFolder>>();


   // Indique si des erreurs ont ete rencontrees
   public boolean withWarnning()
   {
      return !_errors.isEmpty();
   }


   // Ajoute dans la liste d'erreur (en fin de liste) une nouvelle erreur
   protected void addError(DBFolder folder, String msg)
   {
      _errors.add(new GeneralError<DBFolder>(folder, msg));
   }


   // Accesseur sur la liste d'erreur
   public List<GeneralError<DBFolder>> getErrors()
   {
      return _errors;
   }


   // Affiche les erreurs
   private void displayErrors(List<GeneralError<DBFolder>> errors)
   {
      Window win = SwingUtilities.getWindowAncestor(_ctrlOwner);
      DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(win);

      // Titre de la boite de dialogue
      dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_FREEZE"));

      // Messages d'erreur
      dlg.setErrors(errors);

      // Lancement de la boite de dialogue
      dlg.setModal(true);
      dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlOwner));
      dlg.setVisible(true);
   }


   public DBFolderCmdFreeze(CAppl appl, Component owner, List<DBFolder> selFolders, DBUser user, boolean freeze)
   {
      super(appl, owner);
      // Controleur proprietaire
      _ctrlOwner = owner;
      
      // Liste des folders selectionnes lors de la demande de gel
      _selFolders = selFolders;
      
      // Utilisateur executant la commande
      _dbUser = user;
      
      // Operation a executer (true - Freeze / false - Unfreeze)
      _freeze = freeze;   
   }
   
   public void setOnSelection(boolean onSelection)
   {
      _onSelection = onSelection;
   }


   // Recupere de tout les Folder avec Objet de maniere récursive à partir d'un ensemble de folder
   protected void recupAllFolderObject(List<DBFolder> folders, Set<DBFolder> recups, Set<DBFolder> treats, DAOFolder daoFolder)
   {
      // Children are visited before the folder itself, so descendants are checked first. The
      // treats set stops a folder reached twice from being handled or reported twice.
      for(int i=0; i<folders.size(); i++)
      {
         DBFolder dbFolder = folders.get(i);

         if (!treats.contains(dbFolder))
         {
            treats.add(dbFolder);

            List<DBFolder> children = dbFolder.getChildren();
            // When the children are not loaded in memory, they are fetched through the DAO.
            if (children == null)
               children = daoFolder.findChildren(dbFolder);   
            recupAllFolderObject(children, recups, treats, daoFolder);

            // This is true only when the folder is not already in the target state. Folders
            // already frozen are skipped by a freeze, and unfrozen ones by an unfreeze.
            boolean isOk = _freeze ^ dbFolder.isFreeze();
         
            if (dbFolder.getObject() != null && isOk)
            {
               // A locked folder or one without WRITE right is reported and left out of recups.
               // Any such error aborts the whole command in firstDo.
               if (dbFolder.isLocked())
               {
                  DBSession dbSession = dbFolder.getObject().getLockedSession();
                  addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", dbFolder.getRefPath(), dbSession.getUser().getLogin(), (dbSession.isActive()) ? "" : " ~"));
               }
               // Verification du droit d'acces WRITE
               else if (daoFolder.getAccessRight(dbFolder, _dbUser) != DBAccess.Right.WRITE)
               {
                  addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_WRITE", dbFolder.getRefPath()));
               }
               else
               {  
                  recups.add(dbFolder);
               }
            }
         }  
      }   
   }

   @Override
   protected boolean prepareDo()
   {
      // L'utilisateur n'est pas administrateur
      if (!_dbUser.isAdmin())
      {
         // Any non-admin is refused with a message. For an unfreeze, an admin who is not master
         // admin is refused silently.
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getAppl().getTopWindow()), ResMsgObj.getString("MSG_OBJ_ERR_ACCESS_ADMIN_REQUIRED"), getAppl().getTitle(), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      else
         // Seul Master admin peut unfreeze
         return (_freeze) ? true : getAppl().getDBUser().isMasterAdmin();
   }



   @Override
   protected void firstDo()
   {
      // Recuperation de tous les dossiers avec objet a traiter, a partir des dossiers choisis et de leurs enfants
      // Utilisation du LinkedHashSet pour garder l'ordre de parcours des dossiers et donc l'affichage dans la liste
      // de confirmation
      Set<DBFolder> folders = new LinkedHashSet<DBFolder>();   
      Window win = SwingUtilities.getWindowAncestor(_ctrlOwner);
      Set<DBFolder> treatsRecup = new HashSet<DBFolder>();

      // Recupération de tous les folders objets
      recupAllFolderObject(_selFolders, folders, treatsRecup, getAppl().getDAOFactory().createFolderDAO());
      // Phase 1 fails if any single folder is locked or not writable, and nothing is locked or
      // changed yet.
      if (withWarnning())
      {
         _LOG.finest("CmdFreeze-Phase1: Il y a eu un probleme => affichage de(s) erreur(s)");
         displayErrors(getErrors());
         return;
      }
      
      // An empty set means every selected folder is without an object or already in the target
      // state, so there is nothing to do.
      if (folders.isEmpty())
         return;


      // Controle des dependances via Generate : vers le bas pour le freeze, vers le haut pour l'unfreeze
      GenerateFreeze generate = new GenerateFreeze(getAppl().getDAOFactory(), _dbUser, _freeze);
      // Freezing checks dependencies downward and unfreezing checks them upward, so the dependent
      // set is built in the matching direction.
      generate.setDirection((_freeze) ? Generate.Direction.DOWN : Generate.Direction.UP);
      for(DBFolder dbFolder : folders)
         generate.prepare(dbFolder, dbFolder, null);
      // Gestion des erreurs potentielles : si probleme alors affichage des problemes
      if (generate.withError())
      {
         _LOG.finest("CmdFreeze-Phase2: Il y a eu un probleme => affichage de(s) erreur(s)");
         displayErrors(generate.getErrors());
         return;
      }

      // Dossiers dependants calcules par le generate
      Set<DBFolder> foldersWithDependencies = generate.getDepends();
      
      // Unfreeze sur la selection avec plus d'un dossier dependant : l'utilisateur doit decider de l'execution
      if (!_freeze && _onSelection && (foldersWithDependencies.size() > 1 ))
      {
          // Only the answer YES goes on. In this branch folders keeps the original set rather
          // than the dependents.
          int res = JOptionPane.showConfirmDialog(win, ResMsgObj.getString("MSG_FOLDER_UNFREEZE_ASK_FOR_DEPENDENCIES"), ResMsgObj.getString("MSG_FOLDER_UNFREEZE_ASK_FOLDER"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          if (res != JOptionPane.YES_OPTION)
             return;
      }
      else // sinon on execute sur tous les dossiers dependants
         folders = foldersWithDependencies;

      DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
      DBSession dbSession = getAppl().getDBSession();
      // Only folders actually locked are added here. The finally block unlocks exactly this list,
      // even when locking stops part way.
      List<DBFolder> foldersLocked = new ArrayList<DBFolder>(folders.size()); 
      try
      {
         // Lock de tous les objets avant la demande de confirmation
         DBFolder dbFolderErrorLock = null;
         // Locking stops at the first failure, and the folders already locked are still released
         // in finally.
         for(DBFolder dbFolder : folders)
         {
            // LOCK
            if (!daoObject.lock(dbFolder.getObject(), dbSession))
            {
               dbFolderErrorLock = dbFolder;
               break;
            }
            // Sinon ajout à la liste des dossiers LOCK
            else
               foldersLocked.add(dbFolder);
         }
         // S'il y a eu un problème au lock ...
         if (dbFolderErrorLock != null)
         {
            addError(dbFolderErrorLock, ResMsgCore.getString("MSG_FOL_DONT_LOCK"));
         }
         // On peut moduler les FREEZE OU UNFREEZE
         else
         {
            //Confirmation
            FreezeConfirmDlg dlg = new FreezeConfirmDlg(win, foldersLocked, _freeze);
            // The dialog is shown with every object locked, so no other session can change them
            // between confirmation and write.
            dlg.setVisible(true);

            // Si oui pout tout
            if (dlg.getResult())
            {
               boolean errorDuringFreeze = false;
               
               // Liste des dossiers gelés (nécessaire pour pouvoir défreezer si besoin)
               List<DBFolder> foldersFreezed = new ArrayList<DBFolder>(folders.size());
               
               // Arret a la premiere erreur
               for(int i=0; i<foldersLocked.size() && !errorDuringFreeze; i++)
               {
                  DBFolder dbFolder = foldersLocked.get(i);
                  
                  // The frozen state is read again through the DAO, since it may have changed
                  // since phase 1.
                  boolean isOk = _freeze ^ daoObject.isFreeze(dbFolder.getObject());
                  // The freeze log is written before the state change and the unfreeze log after
                  // it.
                  if (isOk)
                  {
                     // Log pour le freeze
                     if (_freeze)
                        saveFreezeInLog(dbFolder);

                     // FREEZE ou UNFREEZE
                     if (daoObject.setFreeze(dbFolder.getObject(), _freeze)) 
                        foldersFreezed.add(dbFolder);
                     else
                     {   
                        addError(dbFolder, ResMsgCore.getString("MSG_FOL_DONT_FREEZE"));
                        // The first failed write ends the loop and triggers the rollback below.
                        errorDuringFreeze = true;
                     }
                     
                     // Log pour l'unfreeze
                     if (!_freeze)
                        saveFreezeInLog(dbFolder);
                  }
               }
               
               // S'il ya une erreur au FREEZE on defreeze tout ce qui a gelé
               if (errorDuringFreeze)
               {
                  // The rollback always unfreezes with false, whatever the requested operation.
                  // After an unfreeze failure, the folders already unfrozen are not set back to
                  // frozen.
                  for(int i=0; i<foldersFreezed.size() ; i++)
                  {
                     DBFolder dbFolder = foldersFreezed.get(i);
                     if (!daoObject.setFreeze(dbFolder.getObject(), false)) 
                        addError(dbFolder, ResMsgCore.getString("MSG_FOL_DONT_UNFREEZE"));
                  }
               }
            }
         }  
      }
      finally
      {
         // UNLOCK de TOUT ...
         for(DBFolder dbFolder : foldersLocked)
         {
            // An unlock failure is only recorded, and the remaining folders are still unlocked.
            if (!daoObject.unlock(dbFolder.getObject(), dbSession))
               addError(dbFolder, ResMsgCore.getString("MSG_FOL_DONT_UNLOCK"));
         }
      }

      // S'il ya une erreur lors de l'un des traitements
      if (withWarnning())
      {
         _LOG.finest("CmdFreeze-Phase3: Il y a eu un probleme => affichage de(s) erreur(s)");
         displayErrors(getErrors());
      }

      // Reset des DAOs
      getAppl().refreshDAOFolder(true);
   }


   private void saveFreezeInLog(DBFolder dbFolder)
   {
      DBLogsWrap dbWrap = new DBLogsWrap(dbFolder)
      {
         @Override
         protected Logger getJavaLog()
         {
            return DBFolderCmdFreeze._LOG;
         }
         
         @Override
         public Collection<DBRelation> getUseRelations()
         {
            return null;
         }
      };
      
      DAOFactory daoFactory = getAppl().getDAOFactory();
      // The log is updated only when the folder wrapper reads successfully. A failed write is only
      // logged and never adds a command error.
      if (dbWrap.readFromDAO(daoFactory))
      {
         // On recupere les logs du dossier
         DBLogs dbLogs = dbWrap.getLogs();
         String mess = (_freeze) ? ResMsgCore.getString("MSG_LOG_FREEZE") : ResMsgCore.getString("MSG_LOG_UNFREEZE");

         // Message de suivi Freeze / Unfreeze dans les logs
         dbLogs.addLog(new Date(), daoFactory.getUserLogin(), DBLogs.DBLevel.INFO, mess);
         // Mise à jour du log
         if (!dbWrap.writeToDAO(daoFactory,null))
            _LOG.warning("Error during save logs of " + dbFolder.getRefPath() + " (freeze operation)");
      }
   }
   
   
   // Boite de dialogue speciale
   static class FreezeConfirmDlg extends FoldersConfirmDlg
   {
      // Nombre de dossiers affiche dans l'entete
      int _nbr;

      /**
       * The folders are copied into a new list, and _nbr is set before refreshLabel so the header
       * count is correct.
       */
      public FreezeConfirmDlg(Window win, Collection<DBFolder> dbFolders, boolean forFreezing)
      {
         super(win, new ArrayList<DBFolder>(dbFolders));
         _nbr = dbFolders.size();
         refreshLabel();
      }
      
      @Override
      protected String getLabelTitle()
      {
         return ResMsgCore.getString("TITLE_ASK_CONFIRM");
      }

      @Override
      protected String getLabelHeader()
      {
         return ResMsgObj.msgFormat("MSG_FOL_FREEZE_CONFIRM_LIST", _nbr);
      }
      
      @Override
      protected String getLabelFooter()
      {
         return ResMsgObj.getString("MSG_FOL_FREEZE_CONFIRM");
      }
   }
}
