/*
 * Opens the editor for DSF equation objects, filed under the PROJECT folder family and labelled
 * with the VOC_DSF vocabulary entry. To edit a wrap, it builds a DSFEquationFrameEdit, checks the
 * frame's log level, applies the read-only flag and shows the frame on the application's desktop.
 */
package com.ralrolin.cecilia.dbobj.faulttree.dsf.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

public class DSFEquationCmdEdit extends DBWrapCmdEdit {
  public DSFEquationCmdEdit(CeciliaAppl appl, Component parent, DBFolder folder, boolean readOnly) {
    super(appl, parent, folder, readOnly);
  }

  @Override
  protected DBFolder.Family getFamily() { return DBFolder.Family.PROJECT; }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit#getLabel()
   */
  @Override
  protected String getLabel() { return ResMsgVoc.getString("VOC_DSF"); }

  @Override
  protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
    // The wrap must be a DSFEquation, or the cast throws ClassCastException.
    DSFEquationFrameEdit iframe = new DSFEquationFrameEdit( (DSFEquation)wrap, getAppl());
    // The frame's highest log level is passed to the inherited verifyLogsLevel before the frame is
    // made visible.
    verifyLogsLevel(iframe.getLogs().getMaxLevel());
    iframe.setEditable( !readOnly);
    iframe.showView( getAppl().getTopWindow().getDesktop());

    return iframe;
  }
}
