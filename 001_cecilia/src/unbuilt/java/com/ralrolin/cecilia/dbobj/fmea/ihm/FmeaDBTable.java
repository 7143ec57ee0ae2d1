/*
 * Extends FmeaTable so that cells can hold links to values in other FMEAs, stored as
 * FmeaExternalRefAttribute. Such cells are not edited in place. A double-click, or the first entry
 * of a popup on numeric attribute columns, opens an ExternalFmeaReferencePanel dialog whose result
 * replaces the cell's attribute. The popup's second entry turns a link back into a plain
 * FmeaValueAttribute with the same value. Each change made this way calls fireChangeDepends, and
 * view indexes are converted to model indexes before the model is read.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.ExternalFmeaReferencePanel;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryManager;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaValueAttribute;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

/** La table permettant l'affichage d'une Fmea en gérant les references externes.
 *
 */
public class FmeaDBTable
extends FmeaTable {

  protected TableCellPopupMenu  cellPopupMenu;

  private MouseListener doubleClickListener;
  CeciliaAppl _appl;
  private MouseListener cellPopupMenuMouseListener;

  /*---------------------------------------------------------------------------------------------
   * Methodes
   *---------------------------------------------------------------------------------------------*/

  /** Constructeur par default.
   */
  public FmeaDBTable(CeciliaAppl appl, DictionnaryManager dicoMgr) {
    super(dicoMgr);
    _appl=appl;
  } // FmeaDBTable

  /** Constructeur de la table.
   */
  public FmeaDBTable(CeciliaAppl appl, Fmea fmea, DictionnaryManager dicoMgr) {
    super(fmea,dicoMgr);
    _appl=appl;
  } // FmeaDBTable

  /** Affecte la Fmea en reprenant le gestionnaire de dictionnaire de son modele.
   */
  public void setFmea(Fmea fmeaData) {
    // Assigned before delegating, so anything super.setFmea does with _dicoMgr uses the new
    // model's dictionary manager.
    _dicoMgr = fmeaData.getModel().getDicoMgr();
    super.setFmea(fmeaData);
  } // setFmea

  /**  Installation des ecouteurs.
   */
  protected void installListeners() {
    super.installListeners();
    // The listeners are kept in fields so that uninstallListeners removes exactly these instances.
    addMouseListener(doubleClickListener=new DoubleClickListener());
    addMouseListener(cellPopupMenuMouseListener=new CellPopupMenuMouseAdapter());
  } // installListeners

  /** Suppression des ecoteurs.
   */
  protected void uninstallListeners() {
    super.uninstallListeners();
    removeMouseListener(doubleClickListener);
    removeMouseListener(cellPopupMenuMouseListener);
  } // uninstallListeners

  /** Indique si la cellule est editable ; les references externes ne le sont pas.
   */
  public boolean isCellEditable(int row, int column) {
    // Cells the base table already refuses stay refused; otherwise only external-reference
    // attributes are locked, because they change through the link dialog.
    boolean b = super.isCellEditable(row,column);
    if(!b) return false;
    int modelRow=convertRowIndexToFmeaModel(row);
    int modelCol=convertColumnIndexToModel(column);
    FmeaAttribute attribute=getFmeaTableModel().getAttributeAt(modelRow,modelCol);
    if(attribute instanceof FmeaExternalRefAttribute) {
      return false;
    }
    return true;
  } // isCellEditable

  public JToolTip createToolTip() {
    JToolTip defaultTooltip = super.createToolTip();
    // A TableToolTip bound to this table replaces the default tooltip, keeping only the default
    // font and using a green background.
    JToolTip tooltip = new TableToolTip();
    tooltip.setComponent(this);
    tooltip.setFont(defaultTooltip.getFont());
    tooltip.setBackground(Color.GREEN);
    return tooltip;
  }

  public String getToolTipText(MouseEvent event) {
    FmeaTable table = (FmeaTable) event.getSource();
    // Returning null shows no tooltip, which is the result for a disabled table and for any cell
    // that is not an external reference.
    if(!table.isEnabled()) return null;
    Point p = event.getPoint();
    int row=table.convertRowIndexToFmeaModel(table.rowAtPoint(p));
    int col=table.convertColumnIndexToModel(columnAtPoint(p));
    FmeaTableModel model = table.getFmeaTableModel();
    FmeaAttribute att = model.getAttributeAt(row, col);
    if(!(att instanceof FmeaExternalRefAttribute)) return null;
    // The text is the model row and the model column separated by a space, so model row 3 of model
    // column 2 gives 3 2.
    return "" + row + " " + col;
  } // getToolTipText

  class CellPopupMenuMouseAdapter extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      treatMouseEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
      treatMouseEvent(e);
    }

    public void treatMouseEvent(MouseEvent e) {
      // Checked on both press and release, because platforms differ on which of the two is the
      // popup trigger.
      if(!e.isPopupTrigger()) return;
      FmeaTable tbl = (FmeaTable) e.getSource();
      int row = tbl.rowAtPoint(new Point(e.getX(), e.getY()));
      int col = tbl.columnAtPoint(new Point(e.getX(), e.getY()));
      // rowAtPoint and columnAtPoint return -1 outside the cells, where no menu is shown.
      if (row != -1 && col != -1) {
        FmeaColumnDefinition colDef;
        int mdlCol=tbl.convertColumnIndexToModel(col);
        colDef = tbl.getFmeaTableModel().getColumnDefinition(mdlCol);
        // Only columns bound to an attribute whose type is a Number get the menu; other columns
        // ignore the trigger.
        if (!colDef.isLinkedToAttribute()) {
          return;
        }
        if (!(colDef.getAttributeDefinition().getType() instanceof FmeaAttributeDefinition.Number)) {
          return;
        }
        // A new menu is built for each trigger and holds the view row and column of the clicked
        // cell.
        cellPopupMenu = new TableCellPopupMenu(row, col);
        if(cellPopupMenu.getComponentCount() == 0) {
          return;
        }
        cellPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
      }
    }
  }

  private void editLinksToExternalFmeas(FmeaTable tbl, int row, int col) {
    // Takes view indexes; -1 from a click outside the cells stops here.
    if(row==-1 || col==-1) return;
    int mdlCol=tbl.convertColumnIndexToModel(col);
    int mdlRow=tbl.convertRowIndexToFmeaModel(row);
    FmeaAttribute attribute=tbl.getFmeaTableModel().getAttributeAt(mdlRow,mdlCol);
    String title=Messages.getString("FmeaDBTable.2"); //$NON-NLS-1$

    ExternalFmeaReferencePanel dlg=new ExternalFmeaReferencePanel(_appl.getTopWindow(), title);
    dlg.setSource(_dbFolder);
    dlg.setApplication(_appl);
    // Existing links are loaded into the dialog only when the cell already holds an external
    // reference; otherwise the dialog starts empty.
    if(attribute instanceof FmeaExternalRefAttribute) {
      dlg.setReferences(((FmeaExternalRefAttribute)attribute).getExternalReferences());
    }
    // The result is read after setVisible(true) returns and the dialog is disposed; on cancel the
    // cell is left untouched.
    dlg.setVisible(true);
    dlg.dispose();
    if(dlg.canceled()) return;
    // On confirmation the cell gets a new external-reference attribute built from the dialog's
    // list, replacing whatever attribute it held.
    FmeaExternalRefAttribute att=new FmeaExternalRefAttribute(dlg.getReferences());
    tbl.getFmeaTableModel().setAttributeAt(att,mdlRow,mdlCol);
    fireChangeDepends();

  } // editLinksToExternalFmeas

  /** Ecouteur de clic de la souris.
   *
   */
  public class DoubleClickListener
  extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
      // Exactly two clicks are required, so single and triple clicks are ignored, and only cells
      // already holding an external reference open the dialog.
      if(e.getClickCount()!=2) return;
      FmeaTable tbl = (FmeaTable)e.getSource();
      int row = tbl.rowAtPoint(new Point(e.getX(),e.getY()));
      int col = tbl.getColumnModel().getColumnIndexAtX(e.getX());
      int modelRow=convertRowIndexToFmeaModel(row);
      int modelCol=convertColumnIndexToModel(col);
      FmeaAttribute attribute = getFmeaTableModel().getAttributeAt(modelRow, modelCol);
      if(attribute instanceof FmeaExternalRefAttribute) {
        // View indexes are passed on, because editLinksToExternalFmeas converts them itself.
        editLinksToExternalFmeas(FmeaDBTable.this, row, col);
      }
    } // mouseClicked
  }

  class TableCellPopupMenu extends JPopupMenu {
    private int viewRow;
    private int viewCol;

    TableCellPopupMenu(int row, int col) {
      viewRow = row;
      viewCol = col;
      initItems();
    }

    void initItems() {
      JMenuItem link = new JMenuItem(Messages.getString("FmeaDBTable.3")); //$NON-NLS-1$
      JMenuItem unlink = new JMenuItem(Messages.getString("FmeaDBTable.4")); //$NON-NLS-1$
      add(link);
      add(unlink);
      // Model indexes are fixed when the menu is built, while the unlink action reads the
      // attribute again when it is chosen.
      final int mdlRow = FmeaDBTable.this.convertRowIndexToFmeaModel(viewRow);
      final int mdlCol = FmeaDBTable.this.convertColumnIndexToModel(viewCol);
      FmeaTableModel model = FmeaDBTable.this.getFmeaTableModel();
      FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
      link.setEnabled(true);
      // The first entry is always enabled so that a number cell can be linked; the second is
      // enabled only when the cell already holds an external reference.
      unlink.setEnabled(attribute instanceof FmeaExternalRefAttribute);
      link.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FmeaDBTable.this.editLinksToExternalFmeas(FmeaDBTable.this, viewRow, viewCol);
        }
      });
      unlink.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FmeaTableModel model = FmeaDBTable.this.getFmeaTableModel();
          FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
          // A plain value attribute has no link to drop. Any other attribute is replaced by a
          // FmeaValueAttribute carrying its current getValue(), so the number stays while the link
          // goes.
          if(attribute instanceof FmeaValueAttribute) return;
          attribute = new FmeaValueAttribute(attribute.getValue());
          model.setAttributeAt(attribute, mdlRow, mdlCol);
          fireChangeDepends();
        }
      });
    }
  }

} // FmeaDBTable
