/*
 * Describes the optional columns of an event table and provides what its subclasses share: a table
 * model that maps each column's code to a cell class, a table that renders and exports those cells
 * as text, and a dialog launcher that edits several events at once. Column codes are the link
 * between these parts: createFields assigns them, the model reads them back through its column
 * model to choose a class, and the table reads them again to pick how a cell becomes text.
 * Subclasses must assign _columnModel before the table asks for columns.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.general.event.gui.EventsDlgEdit;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.gui.LawTableCellRenderer;
import com.ralrolin.cecilia.dbobj.general.law.gui.ParamTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.modellaw.gui.DBModelLawTableCellRenderer;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class AltaAbstractEventPanel extends AltaEditPanel {
  public final static String FIELD_NAME = "nom";
  public final static String FIELD_LBL = "commentaire";
  public final static String FIELD_FRB = "btp";
  public final static String FIELD_LAW = "loi";
  public final static String FIELD_INSPECTED = "inspecte";
  public final static String FIELD_TESTED = "test_vol";
  public final static String FIELD_ATTRIBS = "attribute";
  public final static String FIELD_FMEA = "amdec";

  public final static int IDX_NAME = 1;
  public final static int IDX_LBL = 100;
  public final static int IDX_FRB = 101;
  public final static int IDX_LAW = 102;
  public final static int IDX_INSPECTED = 103;
  public final static int IDX_TESTED = 104;
  public final static int IDX_ATTRIBS = 110;
  public final static int IDX_FMEA = 111;
  
  /**
   * Builds the user-selectable column list and marks every entry optional. The name column
   * (IDX_NAME) is not in the list. Comments, the FRB and law columns, inspected and attributes
   * start selected, while tested and FMEA start unselected. The list order sets the default column
   * order.
   */
  public static List<PrefFieldBoolean> createFields() {
    ArrayList<PrefFieldBoolean> fields = new ArrayList<>();
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENTS"), FIELD_LBL, IDX_LBL, 15, "L"));
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"), FIELD_FRB, IDX_FRB, 10, "L"));
    fields.add(new PrefFieldBoolean(ResMsgObj.getString("LAW_FIELD"), FIELD_LAW, IDX_LAW, 15, "L"));
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"), FIELD_INSPECTED, IDX_INSPECTED, 6, "R"));
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), FIELD_TESTED, IDX_TESTED, 6, "R"));
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"), FIELD_ATTRIBS, IDX_ATTRIBS, 10, "L"));
    fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"), FIELD_FMEA, IDX_FMEA, 10, "L"));
    int nb = fields.size();
    for (int i = 0; i < nb; i++) {
      PrefFieldBoolean field = fields.get(i);
      field.setOptionnal(true);
      // Default visibility is chosen by code rather than list position, so reordering the add
      // calls above keeps each column's default.
      switch (field.getIdxCode()) {
      case IDX_LBL:
      case IDX_FRB:
      case IDX_LAW:
      case IDX_INSPECTED:
      case IDX_ATTRIBS:
        field.setSelected(true);
        break;
      default:
        field.setSelected(false);
        break;
      }
    }
    return fields;
  }
  
  /**
   * The constructor leaves _columnModel unset and never calls createColumnsModel, so a subclass
   * has to assign the field itself before any column query, or those queries fail.
   */
  public abstract class AltaAbstractEventTableModel extends AbstractTableModel {
    protected ItemAbstractColumnsModel _columnModel;
    protected AltaAbstractEventTableModel() {}
    protected abstract ItemAbstractColumnsModel createColumnsModel();
    public ItemAbstractColumnsModel getColumnModel() { return _columnModel; }
    public int getColumnCount() { return _columnModel.getColumnCount(); }
    public String getColumnName(int col) { return _columnModel.getColumnName(col); }
    /**
     * Linear scan from a column code to the model position of the column. It returns -1 when no
     * column carries that code, for example when the user has hidden the column.
     */
    public int getColumnIdxByCode(int code) {
      for (int i = 0; i < _columnModel.getColumnCount(); i++) {
        PrefFieldBoolean field = _columnModel.getColumnField(i);
        if (field.getIdxCode() == code) { return i; }
      }
      return -1;
    }
    /**
     * The classes returned here are the keys under which AltaAbstractEventTable registers its
     * renderers. DBModelLaw, Law and Param cells therefore get their own renderers, and every
     * other code falls back to String.
     */
    public Class getColumnClass(int col) {
      switch (_columnModel.getColumnField(col).getIdxCode()) {
      case IDX_NAME:
        return String.class;
      case IDX_LBL:
        return String.class;
      case IDX_FRB:
        return DBModelLaw.class;
      case IDX_LAW:
        return Law.class;
      case IDX_INSPECTED:
        return Param.class;
      case IDX_TESTED:
        return Param.class;
      case IDX_ATTRIBS:
        return String.class;
      case IDX_FMEA:
        return String.class;
      default:
        return String.class;
      }
    }
  }

  /**
   * Exposes cells as text through JTableTransfertHandler.HelperConvert, so the handler installed
   * in the constructor can copy a selection as strings.
   */
  public class AltaAbstractEventTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert {
    public AltaAbstractEventTable(AltaAbstractEventTableModel model) {
      super(model);
      setTransferHandler(new JTableTransfertHandler());
      // With auto-resize off, columns keep their preferred widths and the table scrolls
      // horizontally instead of squeezing columns.
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      doLayout();
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      setDefaultRenderer(Law.class, new LawTableCellRenderer());
      setDefaultRenderer(Param.class, new ParamTableCellRenderer());
      setDefaultRenderer(DBModelLaw.class, new DBModelLawTableCellRenderer());
    }
    final protected ItemAbstractColumnsModel getItemColumnModel() {
      return (((AltaAbstractEventTableModel) getModel()).getColumnModel());
    }

    /**
     * The incoming row and column are view indices, so they are mapped to model indices first;
     * otherwise a sorted or reordered table would export the wrong cell. Text cells and Law or
     * Param cells give "" for null. The FRB case casts the passed obj rather than the looked-up
     * value and returns its reference path, and any code not listed yields null.
     */
    public String convertToString(Object obj, int row, int col) {
      row = convertRowIndexToModel(row);
      col = convertColumnIndexToModel(col);
      Object objCol = getModel().getValueAt(row, col);
      switch (getItemColumnModel().getColumnField(col).getIdxCode()) {
      case IDX_NAME:
      case IDX_LBL:
      case IDX_ATTRIBS:
      case IDX_FMEA:
        if (objCol == null) { return ""; }
        return (String) objCol;
      case IDX_FRB:
        if (obj == null) { return ""; }
        DBModelLaw law = (DBModelLaw) obj;
        return law.getRefPath();
      case IDX_LAW:
      case IDX_INSPECTED:
      case IDX_TESTED:
        if (objCol == null) { return ""; }
        return objCol.toString();
      }

      return null;
    }
  }

  /**
   * Builds a dialog title from the event names, shows the dialog modally, and copies the edited
   * values back into the events only when the dialog reports success. It returns whether they were
   * applied.
   */
  public boolean displayDlgEventsEdit(Collection<AltaEvent> events, CeciliaAppl appl) {
    StringBuilder names = new StringBuilder(64);
    for (AltaEvent evt : events) {
      if (names.length() > 0) {
        names.append(", ");
      }
      // The length test runs after the separator is added and before the next name. With
      // 20-character names: 20, then 42, then 64 after the third name; at the fourth name the ", "
      // makes it 66, which is over 48, so "..." is added and the title shows three names then ",
      // ...". An empty collection leaves only " - " after the title text.
      if (names.length() > 48) {
        names.append("...");
        break;
      }
      names.append(evt.getName());
    }

    EventsDlgEdit dlg = EventsDlgEdit.getInstance(this, appl, ResMsgObj.getString("TITLE_EVENTS")+ " - "+names.toString());
    dlg.setEvents(events);
    dlg.setVisible(true);
    if (!dlg.getResult()) { return false; }
    dlg.affectEvents(events);
    return true;
  }
}
