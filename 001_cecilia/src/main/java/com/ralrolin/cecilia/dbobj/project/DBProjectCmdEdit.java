package com.ralrolin.cecilia.dbobj.project;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.project.gui.DBProjectFrameEdit;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande d'\u00e9dition des projets.
 */
public class DBProjectCmdEdit extends DBWrapCmdEdit {

  /**
   * Constructeur de la commande d'\u00e9dition d'un dossier projet.
   * 
   * @param appl
   *          Application Cecilia.
   * @param c
   *          Composant associ\u00e9 \u00e0 la commande.
   * @param folder
   *          Dossier contenant le projet.
   * @param readOnly
   *          Vrai si la visualisation est en lecture seule.
   */
  public DBProjectCmdEdit(CeciliaAppl appl, Component c, DBFolder folder, boolean readOnly) {
    super(appl, c, folder, readOnly);
  }

  @Override
  protected DBFolder.Family getFamily() {
    return DBFolder.Family.PROJECT;
  }

  @Override
  protected String getLabel() {
    return ResMsgVoc.getString("VOC_PROJECT");
  }

  /**
   * Edition du projet.
   * 
   * @param wrap
   *          Projet.
   * @param readOnly
   *          Vrai si la visualisation est en lecture seule.
   * @return Fenetre d'\u00e9dition.
   */
  @Override
  protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
    // The wrap is cast to DBProject with no check; this command relies on being used only for the
    // PROJECT family.
    DBProjectFrameEdit iframe = new DBProjectFrameEdit((DBProject) wrap, getAppl());
    // The log level is checked from the new frame before it is shown.
    verifyLogsLevel(iframe.getLogs().getMaxLevel());
    // Editability is the inverse of the read-only flag given to the command.
    iframe.setEditable(!readOnly);
    iframe.showView(getAppl().getTopWindow().getDesktop());
    return iframe;
  }

}
