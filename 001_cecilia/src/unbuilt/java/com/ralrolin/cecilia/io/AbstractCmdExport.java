package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdWithError;
import com.ralrolin.cecilia.io.xml6.PerformExportXML6;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**Commande d'exportation de donnees dans un fichier d'echanges.
 * Heritage de DBFolderCmdWithError pour recuperer une liste de folder a traiter, et la gestion des erreurs
 */
public abstract class AbstractCmdExport extends DBFolderCmdWithError {

  private static Logger _LOG = null;

  /**
   * The logger is created lazily. The method is synchronized so the check and the assignment of
   * _LOG happen together.
   */
  private static synchronized Logger getLogger() {
    return (_LOG != null)?_LOG:(_LOG = Logger.getLogger(AbstractCmdExport.class.getName()));
  }

  /**User en cours */
  protected DBUser _dbUser;
  
  /**Folder source. Correspond au premier de la liste */
  protected DBFolder _srcFolder;
  /**List des folders a exporter. */
  protected Collection<DBFolder> _selFolders;

  /**Constructeur.
   * @param appl   Application
   * @param owner  le Component a l'origine de la commande
   * @param selFolders les folders selectionnes
   * @param user l'user en cours
   */
  public AbstractCmdExport(CeciliaAppl appl, Component owner, Collection<DBFolder> selFolders, DBUser user) {
    super(appl, owner);
    _selFolders = selFolders;
    // The first element of the collection becomes the source folder, which doIt uses to attach I/O
    // errors. With an empty collection _srcFolder stays null.
    if (_selFolders.size() > 0) _srcFolder = _selFolders.iterator().next();
    _dbUser = user;
  }

  @Override
  protected String getTitle() {
    return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_EXPORT");
  }

  /**Retourn l'application de Cecilia
   * @return l'application en cours */
  @Override
  protected CeciliaAppl getAppl() {
    return (CeciliaAppl) super.getAppl();
  }

  /**Perimetre des folders a exporter
   * @param folder le folder de debut de recherche
   * @return true le folder contient des donnees a exporter (=il fait partie du perimetre) (par defaut true) */
  protected boolean recupForExport(DBFolder folder) {
    return true;
  }

  /**Constitution de la liste des folder a traiter.
   * @param folders les folders origines selectionnes
   * @param recups liste des folder a exporter
   * @param treats liste des folders deja traites (evite de traiter encore un folder)
   * @param daoFolder le DAO */
  protected void recupAllFolderObject(Collection<DBFolder> folders, Set<DBFolder> recups, Set<DBFolder> treats, DAOFolder daoFolder) {
    // This walk is depth first. Children are gathered before their parent is tested, so dependent
    // folders enter recups ahead of their parent. The LinkedHashSet passed in keeps that order.
    for (DBFolder folder:folders) {
      // treats stops a folder from being handled twice when it is reachable from several selected
      // roots.
      if (treats.contains(folder)) continue; // deja traite
      treats.add(folder); // debut de traitement
      // A folder outside the scope is skipped together with its whole subtree.
      if (recupForExport(folder) == false) continue; // pas dans le perimetre
      List<DBFolder> children = folder.getChildren();
      // Children that are not loaded yet are fetched through the DAO.
      if (children == null) children = daoFolder.findChildren(folder);
      recupAllFolderObject(children, recups, treats, daoFolder);
      if (folder.getObject() != null) {
        DBAccess.Right accessRight = daoFolder.getAccessRight(folder, _dbUser);
        // NONE and INTEGRATE are both treated as lacking read access for export. The folder is
        // recorded as an error and not exported.
        if ((accessRight == DBAccess.Right.NONE) || (accessRight == DBAccess.Right.INTEGRATE)){
          addError(folder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_NO", folder.getRefPath()));
          continue;
        }
        // A frozen folder is exported even while locked. A folder locked by another session is
        // refused, and " ~" in the message marks an inactive session.
        if ((folder.isFreeze() == false) && folder.isLocked()) {
          DBSession dbSession = folder.getObject().getLockedSession();
          addError(folder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", folder.getRefPath(), 
                                               dbSession.getUser().getLogin(), dbSession.isActive() ? "" : " ~"));
          continue;
        }
        // c'est bon pour ce folder
        if (folder.isVersion()) recups.add(folder);
      }
      // Pas d'objet dans ce folder : recuperer les folders d'application, d'auteur ou de substantiation
      else if (folder.isVersion()) {
        // Without an object, only version folders of the author, application and substantiation
        // families are kept. Every other family falls through and is dropped.
        switch (folder.getFamily()) {
        case BTP_AUTHOR : // pour les autres types de folder, ca ne remontera rien
        case BTP_APPLICATION :
        case BTP_SUBSTANTIATION :
          recups.add(folder);
        }
      }
    }
  }

  @Override
  protected boolean prepareDo() {
    // rien : le nom du fichier est choisi a la 3eme phase
    return true;
  }

  @Override
  protected void firstDo() {
    // This relies on a non-empty selection but only checks it when assertions are enabled.
    assert ((_selFolders != null) && (_selFolders.isEmpty() == false));

    // Phase 1 : recherche de tous les folders a traiter
    Set<DBFolder> treatsRecup = new HashSet<>();
    Set<DBFolder> foldersToExport = new LinkedHashSet<>();
    recupAllFolderObject(_selFolders, foldersToExport, treatsRecup, getAppl().getDAOFactory().createFolderDAO());
    // Any access or lock error found in phase 1 aborts the export before dependencies are computed
    // or anything is locked.
    if (withError()) {
      getLogger().finest("CmdExport-Phase1: Il y a eu un probleme => affichage de(s) erreur(s)");
      displayErrors(getErrors());
      return;
    }
    if (foldersToExport.size() == 0) {
      getLogger().finest("CmdExport-Phase1: Pas de donnees a exporter");
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), ResMsgObj.getString("MSG_EXPORT_EMPTY"), getAppl().getTitle(),JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // Phase 2 : Recuperation de toutes les dependances
    GenerateExport generate = createGenerateExport();
    for(DBFolder folder : foldersToExport) {
      generate.prepare(folder, folder, null);
    }
    if (generate.withError()) {
      getLogger().finest("CmdExport-Phase2: Il y a eu un probleme => affichage de(s) erreur(s)");
      displayErrors(generate.getErrors());
      return;
    }
    // The dependency set replaces the phase 1 list, so the locking and the export below work on
    // the full closure.
    foldersToExport = generate.getDepends(); // c'est la nouvelle liste complete des folders a exporter

    // Phase 3 : recuperation du nom d'export, verification et lecture des donnees
    DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
    DBSession dbSession = getAppl().getDBSession();
    // Les objets sont verrouilles jusqu'a la fin de l'exportation
    List<DBFolder> foldersLocked = new ArrayList<>(foldersToExport.size());
    try {
      DBFolder errorLock = null;
      // Only folders that carry an object and are not frozen are locked. Frozen folders are read
      // without a lock.
      for(DBFolder folder : foldersToExport) {
        if (folder.getObject() == null) continue; // ce n'est pas un folder avec Object
        if (folder.isFreeze()) continue; // folder gele
        // Locking stops at the first failure. Folders already locked are in foldersLocked and are
        // released in finally.
        if (daoObject.lock(folder.getObject(), dbSession) == false) {
          errorLock = folder;
          break;
        } else foldersLocked.add(folder);
      }
      // When any lock failed, no file is requested and nothing is written.
      if (errorLock != null) addError(errorLock, ResMsgCore.getString("MSG_FOL_DONT_LOCK"));
      else {
        File file = askExportFile();
        if (file != null) {
          // si le fichier destination existe, demander confirmation
          if ((file.exists() == false)
              || (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(getSource())
                                                , ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file)
                                                , getAppl().getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
            doExport(foldersToExport, file);
        }
      }
    }
    finally {
      // Deverrouiller les folders si necessaire
      for(DBFolder folder:foldersLocked) {
        if (folder.getObject() != null) {
          if (daoObject.unlock(folder.getObject(), dbSession) == false)
            addError(folder, ResMsgCore.getString("MSG_FOL_DONT_UNLOCK"));
        }
      }
    }
    // This reports phase 3 problems, both export I/O errors and unlock failures, once all locks
    // are released.
    if (withWarnning()) {
      getLogger().finest("CmdExport-Phase3: Il y a eu un probleme => affichage de(s) erreur(s)");
      displayErrors(getErrors());
    }
  }

  /**Choix du fichier export a ecrire.
   * @return le choix ou null si annule */
  protected File askExportFile() {
    JFileChooser dlg = new JFileChooser();

    // Ajouter le filtre
    FileFilter altFilter = createFileFilter();
    dlg.addChoosableFileFilter(altFilter);
    dlg.setFileFilter(altFilter);
    // The directory last used, saved in the plugable option, is reused. It defaults to the current
    // directory.
    dlg.setCurrentDirectory(new File(PlugableUtility.getStrOpt(getAppl().getPlugable(), "plugable.option.path", ".")));
    if (dlg.showSaveDialog(getAppl().getTopWindow()) == JFileChooser.APPROVE_OPTION) {
      File file = dlg.getSelectedFile();
      if (file != null) {
        // The parent directory is remembered before the extension is added, because adding an
        // extension does not change the directory.
        getAppl().getPlugable().setOption("plugable.option.path", file.getParent());
        file = FileFilterExtention.addDefaultExtention(dlg); // ajoute l'extension standard si elle manque
        return file;
      }
    }
    return null;
  }
  
  /**Creer le gestionnaire de generation d'export. A surcharge par les specifiques.
   * @return gestionnaire */
  protected GenerateExport createGenerateExport() {
    return new GenerateExport(getAppl().getDAOFactory(), _dbUser);
  }

  /**Creer le filtre utilise par le selecteur de fichier.
   * @return un file filter. Jamais null. */
  protected FileFilter createFileFilter() {
    return new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyWrite(true);
  }

  /**Perform Export.
   * @param foldersToExport les folders a exporter
   * @param file le fichier de sortie
   */
  protected void doExport(Set<DBFolder> foldersToExport, File file) {
    PerformExportXML6 doExport = new PerformExportXML6(getAppl().getDAOFactory(), foldersToExport);
    PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
    // Export options apply only when the stored options are GeneralIOPreferences. Otherwise
    // PerformExportXML6 keeps its own defaults.
    if ((opts != null) && (opts instanceof GeneralIOPreferencies)) {
      GeneralIOPreferencies gpref = (GeneralIOPreferencies)opts;
      doExport.setExportLogs(gpref.getExportLogs());
      doExport.setExportAccess(gpref.getExportAccess());
      if (gpref.getExportPreferences()) {
        StringBuilder save=new StringBuilder();
        try {
          getAppl().getPlugable().savePreferencies(save, "  ");
          doExport.setExportPreferences(save.toString());
        } catch (IOException e) {
          getLogger().log(Level.INFO, "Probleme lors de l'export des preferences", e);
        }
      }
      doExport.setZipLimit(gpref.getExportZipLimit());
    }
    try {
      doExport.exportTo(file);
    } catch (IOException ioe) {
      // The I/O error is attached to the source folder, since it concerns the whole file and not a
      // single folder.
      addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE", file.getAbsolutePath(), ioe.getMessage()));
    }
  }
}
