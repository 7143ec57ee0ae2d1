/*
 * Builds and stores global events for fault-tree objects. firstDo collects the qualifying
 * versioned folders under the selection, or under the PROJECTS root when nothing is selected,
 * loads each folder's equation object, creates its global events and inserts them through the
 * global-event DAO. prepareDo returns true, so firstDo does the whole job in one pass and ends
 * with a summary giving the generated and failed counts. GenerateEGLI runs the same per-folder
 * step on its own without recording messages and reports the outcome as a boolean.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdWithError;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

//##########################################################################
public class EGLICmdGenerate extends DBFolderCmdWithError
{
  private static Logger _LOG = Logger.getLogger(EGLICmdGenerate.class.getPackage().getName());

  Component          _ctrlOwner;
  DBUser             _dbUser;
  DBFolder           _srcFolder;
  ArrayList<DBFolder>  _selFolders;

  public EGLICmdGenerate(CeciliaAppl appl, DBFolderTree owner, ArrayList<DBFolder> selFolders, DBUser user)
  {
    super(appl,owner);
    _ctrlOwner = owner;
    _selFolders = selFolders;
    // The PROJECTS root is the default source folder, which carries the final summary message.
    _srcFolder = appl.getDAOFactory().createFolderDAO().getRootID("PROJECTS");
    // An empty selection becomes the root alone, a single selection becomes the source folder, and
    // with several folders the root stays the source; a null selection is not accepted here, since
    // size() is called on it.
    if( _selFolders.size() == 0)
    {
      _selFolders = new ArrayList<DBFolder>(1);
      _selFolders.add(_srcFolder);
    }
    else if( _selFolders.size() == 1)
    {
      _srcFolder = _selFolders.get(0);
    }
    _dbUser = user;
  } // EGLICmdGenerate ()

  @Override
  protected String getTitle()
  {
    return ResMsgObj.getString("EGL_TITLE")+" - "+ResMsgVoc.getString("VOC_GENERATE");
  } // getTitle ()

  @Override
  protected CeciliaAppl getAppl()
  {
    return (CeciliaAppl)super.getAppl();
  } // getAppl ()


  /** Retourne recursivement tous les dossier contenant des objects qui doivents etres exportes
   * @param folders      liste des folder a analyser
   * @param recups       liste des folders a retourner
   * @param treats       Liste des folders deja traites
   * @param daoFolder    connecteur a la base de donnees
   */
  protected void recupAllFolderObject(List<DBFolder> folders, Set<DBFolder> recups, Set<DBFolder> treats, DAOFolder daoFolder)
  {
    // Same depth-first walk and criteria as in EGLICmdExtract, except that locked, unfrozen
    // folders are reported and left out.
    for(int i=0; i<folders.size() ; i++){
      DBFolder dbFolder = folders.get(i);
      if ( !treats.contains(dbFolder) )
      {
        treats.add(dbFolder);
        List<DBFolder> children = dbFolder.getChildren();
        if (children==null)
        {
          children = daoFolder.findChildren(dbFolder);
        }
        recupAllFolderObject(children,recups,treats,daoFolder);
        if ( dbFolder.getObject() == null ) continue; // Si la folder ne contient pas d'objet, on passe
        if ( dbFolder.isVersion() && (dbFolder.getFamilyFlag() == 2
                                     || dbFolder.getFamilyFlag() == 3
                                     || dbFolder.getFamilyFlag() == 5)
           && daoFolder.getAccessRight(dbFolder,_dbUser) != DBAccess.Right.NONE)
        {
          // Les folders verrouilles ne sont pas ajoutes
          if (!dbFolder.isFreeze() && dbFolder.isLocked())
          {
            DBSession dbSession = dbFolder.getObject().getLockedSession();
            // Uses the overload without a MsgType; this message still counts in withWarnning and
            // nbrError.
            addError(dbFolder,
                     ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED",
                                         dbFolder.getRefPath(),
                                         dbSession.getUser().getLogin(),
                                         dbSession.isActive() ? "" : " ~"));
          }
          else
          {
            recups.add(dbFolder);
          }
        }
      }
    }
  } // recupAllFolderObject ()

  @Override
  protected boolean prepareDo()
  {
    return true ;
  }

  @Override
  protected void firstDo()
  {

    // Phase1: Calcul la liste des folders a exporter
    Set<DBFolder>    foldersToExport = new LinkedHashSet<DBFolder>(); // List de toutes les folder a exporter
    Set<DBFolder>    treatsRecup = new HashSet<DBFolder>();           // List de tous les folders traites
    recupAllFolderObject(_selFolders,foldersToExport,treatsRecup,getAppl().getDAOFactory().createFolderDAO());
    // The run stops early only when no folder qualifies and no message was recorded; if lock
    // messages exist, the loop below does nothing and the summary shows them with zero generated.
    if (foldersToExport.size()==0 && !withWarnning())
    {
      _LOG.finest("CmdExport-Phase1: Pas de donnees a generer");
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOwner),
                                    ResMsgObj.getString("EGL_MSG_NO_TREE"),
                                    getTitle(),
                                    JOptionPane.INFORMATION_MESSAGE);
      return ;
    }
    // Phase2: Generation de l'objet EGLI pour tous
    CECFactory  cecFactory = getAppl().getDAOFactory();
    FTEquationAbstract      ftEquation;
    DBWrap               dbWrap;
    Collection<DBGlobEvent> dbEGLI;
    int                          nbrGenerate = 0;
    int                          nbrError = 0;

    // Messages already recorded by the walk count as errors from the start: two locked folders
    // plus one failed insert give nbrError 3.
    if( withWarnning())
    {
      nbrError = getErrors().size();
    }

    for (DBFolder        dbFolder : foldersToExport)
    {
      if( dbFolder.getObject() == null ) continue; // Si la folder ne contient pas d'objet, on passe

      // Recherche l'objet existant ou le cree
      dbWrap = cecFactory.findOrCreateWrap(dbFolder);
      if ( dbWrap==null )
      {
        addError(dbFolder,MsgType.ERROR,
                 ResMsgCore.msgFormat("MSG_ERR_LOAD_MODEL_FRM",dbFolder.getRefPath(),ResMsgVoc.getString("VOC_TREE")));
        nbrError++;
        continue;
      }
      ftEquation = (FTEquationAbstract)dbWrap;
      // An equation whose logs peak at ERROR is counted as failed and gets no global events.
      if( ftEquation.getLogs().getMaxLevel() == DBLogs.DBLevel.ERROR )
      {
        addError(dbFolder,MsgType.ERROR,
                 ResMsgObj.msgFormat("EGL_MSG_GENERATE_TREE_ERR",dbFolder.getRefPath()));
        nbrError++;
        continue;
      }
      // Creation des event globaux
      dbEGLI = ftEquation.createGlobalEvents(ftEquation.getDBFolder());
      // Events are created from the equation's own folder but inserted under the walked folder; a
      // false result counts the folder as failed.
      if( !cecFactory.createGlobEventDAO().insertAll(dbFolder,dbEGLI) )
      {
        addError(dbFolder,MsgType.ERROR,
                 ResMsgObj.msgFormat("EGL_MSG_GENERATE_INSERT_ERR",dbFolder.getRefPath()));
        nbrError++;
        continue;
      }
      nbrGenerate++;
    }
    // Info
    addError(_srcFolder,MsgType.INFO,ResMsgObj.msgFormat("EGL_MSG_GENERATE_ABSTRACT",Integer.valueOf(nbrGenerate),Integer.valueOf(nbrError)));
    displayErrors(getErrors());

  } // firstDo ()

  /** Appel le generation de l'arbre global de maniere silencieux
   * @param cecFactory  Connecteur a la base de donnees
   * @param dbFolder    Fichier de l'arbre
   * @return  true si la generation a reussi
   */
  public static boolean GenerateEGLI(CECFactory cecFactory, DBFolder dbFolder)
  {
    // Returns false, without recording a message, when no wrap can be found or created or when the
    // wrap is not an equation.
    DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
    if ( dbWrap==null )
    {
      return false;
    }
    if (!(dbWrap instanceof FTEquationAbstract))
    {
      return false ;
    }
    FTEquationAbstract ftEquation = (FTEquationAbstract)dbWrap;
    // When the logs peak at ERROR, getMaxLevel(true) decides the result: false if it also gives
    // ERROR, otherwise true, and in both cases no events are created or inserted.
    if( ftEquation.getLogs().getMaxLevel() == DBLogs.DBLevel.ERROR )
    {
      if( ftEquation.getLogs().getMaxLevel(true) == DBLogs.DBLevel.ERROR )
      {
        return false ;
      }
      else
      {
        return true ;
      }
    }
    // Creation des event globaux
    Collection<DBGlobEvent> dbEGLI = ftEquation.createGlobalEvents(ftEquation.getDBFolder());
    // Succeeds only when the DAO reports that all created events were inserted.
    if( !cecFactory.createGlobEventDAO().insertAll(dbFolder,dbEGLI) )
    {
      return false ;
    }
    return true ;
  }

} // EGLICmdGenerate

//##########################################################################
