package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**Commande d'importation d'une base*/
public abstract class AbstractCmdImport extends CCmd {

  /** Indicateur, pour l'import, de corriger les noms dupliques des folders dans la base destination */
  public static final String PROP_IMPORT_AUTOCORRECTNAME = "cecilia.import.Xml6AutoCorrectName";
  /** Indicateur, pour l'import, de ne pas mettre a jour l'EGL */
  public static final String PROP_EGL_NO_UPDATE = "cecilia.ft.import.NoUpdateEGL";

  /** Le controle hote */
  protected JFrame _ctrlOwner;
  /** Fichiers a importer */
  protected File[] _importFiles;

  /**
   * Contructeur.
   *
   * @param appl
   * Application
   * @param owner
   * Le controle qui est a l'origine de la commande
   */
  public AbstractCmdImport(CeciliaAppl appl, JFrame owner) {
    super(appl, owner);
    _ctrlOwner = owner;
  }
  
  /**Import de fichiers.
   * @return true de plusieurs noms de fichiers (defaut false)
   */
  protected boolean withFiles() {
   return false;
  }

  @Override
  protected CeciliaAppl getAppl() {
    return (CeciliaAppl)super.getAppl();
  }
  
  @Override
  protected boolean prepareDo() {
    JFileChooser dlg = new JFileChooser();
    // Ajouter le filtre
    FileFilter altFilter = createFileFilter().verifyRead(true);
    dlg.addChoosableFileFilter(altFilter);
    dlg.setFileFilter(altFilter);
    dlg.setCurrentDirectory(new File(PlugableUtility.getStrOpt(getAppl().getPlugable(), "plugable.option.path", ".")));
    dlg.setDialogTitle(getTitle());
    // Multi-selection follows withFiles(), and the same flag decides below which chooser getter is
    // read.
    dlg.setMultiSelectionEnabled(withFiles());
    if (dlg.showOpenDialog(_ctrlOwner) == JFileChooser.APPROVE_OPTION) {
      if (withFiles())_importFiles = dlg.getSelectedFiles();
      else {
        File file = dlg.getSelectedFile();
        if (file != null) _importFiles = new File[]{file};
      }
      // A command runs only with at least one file. The first file's directory is saved as the
      // next starting path.
      if ((_importFiles != null) && (_importFiles.length > 0)) {
       getAppl().getPlugable().setOption("plugable.option.path", _importFiles[0].getParent());
       return true;
      }
      // This is reset so a cancelled or empty selection leaves no stale array from an earlier run.
      _importFiles = null;
    }
    return false;
  }
  
  /**titre de la fenetre */
  protected abstract String getTitle();
  /**Le filtre de fichier utilise */
  protected abstract FileFilterExtention createFileFilter();
}
