/*
 * Collects the fault-tree folders under the user's selection, lets the user narrow them in a
 * selection dialog, then reads each chosen folder's stored global events, converts them and opens
 * them in a list window. prepareDo builds the candidate set with recupAllFolderObject and opens
 * the dialog, then returns false. The dialog's validDialog starts a CThread whose firstDo calls
 * extractDo, so the class's own firstDo is not the entry point for the work. Problems found along
 * the way are gathered with addError and shown together by displayErrors at the end of extractDo.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOGlobEvent;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.egli.gui.EventGlobalListFrame;
import com.ralrolin.cecilia.dbobj.faulttree.egli.gui.EventGlobalListSelectionPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdWithError;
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
import javax.swing.SwingUtilities;

//##########################################################################
public class EGLICmdExtract extends DBFolderCmdWithError
{
  private static Logger _LOG = Logger.getLogger(EGLICmdExtract.class.getPackage().getName());

  Component          _ctrlOwner;
  DBUser             _dbUser;
  /**
   * Starts as the tree selection and is replaced in verifyParameters by the folders ticked in the
   * dialog, so extractDo works only on the user's narrowed choice.
   */
  List<DBFolder>     _selFolders;

  public EGLICmdExtract(CeciliaAppl appl, DBFolderTree owner, ArrayList<DBFolder> selFolders, DBUser user)
  {
    super(appl,owner);
    _ctrlOwner = owner;
    _selFolders = selFolders;
    _dbUser = user;
  } // EGLICmdExtract ()

  @Override
  protected String getTitle()
  {
    return ResMsgObj.getString("EGL_TITLE")+" - "+ResMsgVoc.getString("VOC_EXTRACT");
  } // getTitle ()

  @Override
  protected CeciliaAppl getAppl()
  {
    return (CeciliaAppl)super.getAppl();
  } // getAppl ()

  @Override
  protected boolean prepareDo()
  {
    // Phase1: Calcul la liste des folders a exporter
    Set<DBFolder>    foldersToExport = new LinkedHashSet<DBFolder>(); // List de toutes les folder a exporter
    // Records every folder already walked, so a folder reached twice through the tree is examined
    // once; the LinkedHashSet above keeps discovery order, in which children come before their
    // parent.
    Set<DBFolder>    treatsRecup = new HashSet<DBFolder>();           // List de tous les folders traites

    // A null or empty selection skips the walk and the dialog opens with an empty candidate list.
    if ( _selFolders!=null && !_selFolders.isEmpty())
    {
      recupAllFolderObject(_selFolders,foldersToExport,treatsRecup,getAppl().getDAOFactory().createFolderDAO());
    }

    List<DBFolder> folders = new ArrayList<DBFolder>(foldersToExport);
    // --------------------- Construction de la liste des event global
    EventGlobalListSelectionPanel.EventGlobalListSelectionDlg dlg = new EventGlobalListSelectionPanel.EventGlobalListSelectionDlg(SwingUtilities.getWindowAncestor(_ctrlOwner)
                                                                                                                                 ,getAppl(),folders)
    {
      @Override
      protected boolean verifyParameters()
      {
        // Writes the outer command's field, which extractDo later reads from the worker thread.
        _selFolders = getSelectedFolders();
        // An empty selection stops validation with an information message instead of starting an
        // extraction with no folders.
        if (_selFolders.isEmpty())
        {
          _LOG.finest("CmdExport-Phase1: Pas de donnees a exporter");
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOwner),
                                        ResMsgObj.getString("EGL_MSG_NO_TREE"),
                                        getTitle(),
                                        JOptionPane.INFORMATION_MESSAGE);
          return false ;
        }
        return super.verifyParameters();
      }

      @Override
      protected void validDialog()
      {

        super.validDialog();
        // Only a confirmed dialog starts the extraction, run on a CThread tied to the owning
        // control.
        if ( getResult() )
        {
          CThread thread = new CThread(_ctrlOwner)
          {
            @Override
            protected void firstDo()
            {
              extractDo();
            }
          };
          thread.realiseDo();
        }
      }
    };

    dlg.setVisible(true);

    // The work is launched from the dialog's validDialog, not by the caller of prepareDo.
    return false;
  }

  @Override
  protected void firstDo()
  {
    // Le traitement est lance par le dialogue ouvert dans prepareDo
    throw new IllegalAccessError();
  }

  protected void extractDo()
  {
    // Phase2: recherche les events globaux
    DAOGlobEvent  daoGlobEvent = getAppl().getDAOFactory().createGlobEventDAO();
    // Initial capacity only, guessed at 100 events per folder: three selected folders reserve room
    // for 300.
    ArrayList<DBGlobEvent>  dbGlogEvents = new ArrayList<DBGlobEvent>(_selFolders.size()*100);

    for (DBFolder dbFolder : _selFolders)
    {
      // Folders without an object are skipped without any message.
      if( dbFolder.getObject() == null ) continue; // Si la folder ne contient pas d'objet, on passe
      Collection<DBGlobEvent> dbCurrEvents = daoGlobEvent.findAll(dbFolder);
      // A null result is treated as a read failure (ERROR) and an empty one as a WARNING; only
      // non-empty results add events to the list.
      if (dbCurrEvents == null)
      {
        addError(dbFolder,MsgType.ERROR,ResMsgObj.msgFormat("EGL_MSG_EXTRACT_ERROR",dbFolder.getRefPath()));
      }
      else if (dbCurrEvents.size() == 0)
      {
        addError(dbFolder,MsgType.WARNING,ResMsgObj.msgFormat("EGL_MSG_EXTRACT_EMPTY",dbFolder.getRefPath()));
      }
      else
      {
        dbGlogEvents.addAll(dbCurrEvents);
      }
    }

    // Phase3: Conversion des events globaux
    CECFactory                                        cecFactory = getAppl().getDAOFactory();
    ArrayList<FTGlobEventAbstract> ftGlobEvents = new ArrayList<FTGlobEventAbstract>(dbGlogEvents.size());

    for (DBGlobEvent        dbGlobEvent : dbGlogEvents)
    {
      FTGlobEventExtract ftGlobEvent = new FTGlobEventExtract(dbGlobEvent);
      // An event that fails conversion is reported with its folder path and name and left out of
      // the displayed list.
      if( !ftGlobEvent.extract(cecFactory) )
      {
        addError(dbGlobEvent.getFolder(),MsgType.ERROR,
                 ResMsgObj.msgFormat("EGL_MSG_CONVERT_ERROR",dbGlobEvent.getFolder().getRefPath(),dbGlobEvent.getName()));
      }
      else
      {
        ftGlobEvents.add(ftGlobEvent);
      }
    }
    // Phase4: Affichage dans une fenetre
    if ( ftGlobEvents.size() == 0 )
    {
      // When no event converted, a FATAL message is attached to the first selected folder and no
      // window opens.
      addError(_selFolders.get(0),MsgType.FATAL,ResMsgObj.getString("EGL_MSG_NO_DATA"));
      displayErrors(getErrors());
    }
    else
    {
      // Warnings and errors gathered so far are shown before the list window, so partial failures
      // are still reported.
      if( withWarnning())
      {
        displayErrors(getErrors());
      }

      EventGlobalListFrame frame = new EventGlobalListFrame(ftGlobEvents,getAppl());
      frame.showView(getAppl().getTopWindow().getDesktop());
    }
  } // extractDo ()

  /** Retourne recursivement tous les dossier contenant des objects qui doivents etres exportes
   * @param folders    liste des folder a analyser
   * @param recups     liste des folders a retourner
   * @param treats     Liste des folders deja traites
   * @param daoFolder  connecteur a la base de donnees
   */
  protected void recupAllFolderObject(List<DBFolder> folders, Set<DBFolder> recups, Set<DBFolder> treats, DAOFolder daoFolder)
  {
    // Depth first: each folder's children, taken from the folder or loaded through daoFolder when
    // not yet loaded, are walked before the folder itself is tested. A folder is kept when it has
    // an object, is a version, has family flag 2, 3 or 5 and the user's access right is not NONE.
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
        // Placed after the recursion so an object-less parent still has its children examined.
        if ( dbFolder.getObject() == null ) continue; // Si la folder ne contient pas d'objet, on passe
        if ( dbFolder.isVersion() && (dbFolder.getFamilyFlag() == 2
                                     || dbFolder.getFamilyFlag() == 3
                                     || dbFolder.getFamilyFlag() == 5)
           && daoFolder.getAccessRight(dbFolder,_dbUser) != DBAccess.Right.NONE)
        {
          // A locked, unfrozen folder gets a WARNING naming the lock owner's login, with " ~"
          // added when that session is inactive, but unlike EGLICmdGenerate it is still added.
          if(!dbFolder.isFreeze() && dbFolder.isLocked())
          {
            DBSession dbSession = dbFolder.getObject().getLockedSession();
            addError(dbFolder, MsgType.WARNING,
                     ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED",
                                         dbFolder.getRefPath(),
                                         dbSession.getUser().getLogin(),
                                         dbSession.isActive() ? "" : " ~"));
          }
          recups.add(dbFolder);
        }
      }
    }
  } // recupAllFolderObject ()

} // EGLICmdExtract

//##########################################################################
