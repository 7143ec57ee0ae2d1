/*
 * Shows the variables of a fault-tree equation in a sortable Swing table, one row per item of the
 * FTVariableListModel, with a renderer per column value type. Each renderer converts view indexes
 * to model indexes, fetches the row's item and colors the cell through defineCellRendererUI.
 * Colors and the number format start from class defaults and are replaced by changePreferencies,
 * which does nothing when the preferences' refresh code is unchanged. The String editor checks a
 * new name against the naming rule and the equation's existing variables before it ends the edit.
 * convertToString gives plain text for a cell, chosen by the column field's index code.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemDefaultJTable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableColorPreferencies;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class FTVariableListTable extends ItemDefaultJTable
    implements JTableTransfertHandler.HelperConvert {

  /**
   * Logger named after the package; it is used in convertToString when writing a definition's
   * equation fails.
   */
  private static Logger _LOG = Logger.getLogger(FTVariableListTable.class.getPackage().getName());

  /**
   * Kept with its concrete type so renderers can call getItem and getColumnModel, which the base
   * table model type does not offer.
   */
  FTVariableListModel _model;

  /**
   * Taken from the model; supplies the compute parameters for the per-hour display and the
   * variable lookup behind the duplicate-name check.
   */
  FTEquation _ftEquation;

  /**
   * Evaluates parameters that are not plain values, so their number can be shown as a tooltip.
   */
  CLawManager _lawManager;

  /**
   * Class defaults, replaced by changePreferencies when the variable color options are found in
   * the preferences.
   */
  Color _clrBackNormal = FTVariableColorPreferencies.COLOR_BACK_NORMAL;
  Color _clrBackSelected = FTVariableColorPreferencies.COLOR_BACK_SELECTED;
  Color _clrBackLast = FTVariableColorPreferencies.COLOR_BACK_LAST;
  Color _clrForeNormal = FTVariableColorPreferencies.COLOR_FORE_NORMAL;
  Color _clrForeLock = FTVariableColorPreferencies.COLOR_FORE_LOCKED;
  Color _clrForeExtern = FTVariableColorPreferencies.COLOR_FORE_EXTERN;
  Color _clrForeTrue = FTVariableColorPreferencies.COLOR_FORE_TRUE;
  Color _clrForeFalse = FTVariableColorPreferencies.COLOR_FORE_FALSE;

  /**
   * Shared by every renderer and read on each paint, so a format set by changePreferencies is used
   * from the next repaint on.
   */
  DoubleFormat _format = new DoubleFormatJava();


  /**
   * The model must already hold its equation, and appl must supply a law manager and preferences,
   * since the constructor reads all three.
   */
  public FTVariableListTable(FTVariableListModel model, CeciliaAppl appl) {
    super(model);

    _model = model;
    _ftEquation = model.getEquation();
    _lawManager = appl.getDAOFactory().getLawManager();

    setTransferHandler(new JTableTransfertHandler());
    // Columns keep their own widths instead of being squeezed to fit the viewport.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Define Renderer
    setDefaultRenderer(String.class, new FTVarStringCellRenderer());
    // Every renderer below extends the String renderer, except the Boolean one, so each gets the
    // same item-based colors before setting its own text.
    setDefaultRenderer(Double.class, new FTVarDoubleCellRenderer());
    setDefaultRenderer(Boolean.class, new FTVarBooleanCellRenderer());
    setDefaultRenderer(Law.class, new FTVarLawCellRenderer());
    setDefaultRenderer(Param.class, new FTVarParamCellRenderer());
   
    setDefaultRenderer(DBWrap.class, new FTVarDBWrapCellRenderer());
    setDefaultRenderer(FTEvent.State.class, new FTVarStateCellRenderer());
    setDefaultRenderer(FTEvent.Style.class, new FTVarStyleCellRenderer());
    setDefaultRenderer(FTDefinition.class, new FTDefinitionCellRenderer());
    // Attribute value collections are registered under Collection, so any column whose class is
    // Collection uses this renderer.
    setDefaultRenderer(Collection.class, new FTAttributesCellRenderer());
    setDefaultRenderer(DBFolder.class, new FTVarDBFolderCellRenderer());

    // Define Editor
    setDefaultEditor(String.class, new FTVarStringCellEditor(new JTextField()));

    // The subclass makes fireValueChanged public. getSelectionModel casts to it, so installing any
    // other selection model type later would make that cast fail.
    setSelectionModel(new PublicListSelectionModel()); // for notify event
    // Applies colors and format at once. With _prefsCode starting at -1, this first call runs
    // unless the refresh code is itself -1.
    changePreferencies(appl.getPreferencies());
  }

  @Override
  protected boolean withSorter() {
    // With sorting on, view rows differ from model rows, which is why every renderer and
    // convertToString convert indexes first.
    return true;
  }

  /**
   * Class redefinition for access fire events
   */
  @SuppressWarnings("serial")
  class PublicListSelectionModel extends DefaultListSelectionModel {

    @Override
    public void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
      // Only widens access; behaviour is that of DefaultListSelectionModel.
      super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
    }
  }

  @Override
  public PublicListSelectionModel getSelectionModel() {
    // The cast holds as long as the model installed by the constructor stays in place.
    return (PublicListSelectionModel) super.getSelectionModel();
  }

  /**
   * The event state wins over the lock and intern flags: a locked item whose event is TRUE still
   * gets the true color. Items without an event count as DEFAULT. The background follows the
   * item's own isSelected flag, not the table's selection.
   */
  protected void defineCellRendererUI(Component comp, FTVariableAbstract itemArbre) {
    FTEvent.State state = FTEvent.State.DEFAULT;
    if (itemArbre.getEvent() != null)
      state = itemArbre.getEvent().getState();
    switch (state) {
    case TRUE:
      comp.setForeground(_clrForeTrue);
      break;
    case FALSE:
      comp.setForeground(_clrForeFalse);
      break;
    default:
      if (itemArbre.isLocked())
        comp.setForeground(_clrForeLock);
      else if (!itemArbre.isIntern())
        comp.setForeground(_clrForeExtern);
      else
        comp.setForeground(_clrForeNormal);
      break;
    }
    if (itemArbre.isSelected())
      comp.setBackground(_clrBackSelected);
    else
      comp.setBackground(_clrBackNormal);
  }

  protected class FTVarStringCellRenderer extends DefaultTableCellRenderer {
    public FTVarStringCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      // The super call sets the value text and default colors first; the colors are then
      // overwritten, and subclasses overwrite the text.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // Conversion comes after the super call, which still needs the view indexes.
      col = table.convertColumnIndexToModel(col);
      row = table.convertRowIndexToModel(row);

      setHorizontalAlignment(getAlignRenderer(table, col));

      FTVariableAbstract itemArbre = _model.getItem(row);
      defineCellRendererUI(this, itemArbre);
      return this;
    }
  }

  protected class FTVarDoubleCellRenderer extends FTVarStringCellRenderer {
    public FTVarDoubleCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // "-" stands for a null value and for NaN, which marks a missing number.
      String txt = "-";
      if (value != null) {
        double dvalue = (Double) value;
        if (!Double.isNaN(dvalue)) { // null values
          txt = _format.format(dvalue);
          // The per-hour text needs the one-hour option and a compute time that is a number.
          if (_ftEquation.getComputeParameters().isOneHourOption()
              && (!Double.isNaN(_ftEquation.getComputeParameters().getTime()))) {
            col = table.convertColumnIndexToModel(col);
            row = table.convertRowIndexToModel(row);
            PrefFieldBoolean pref = _model.getColumnModel().getColumnField(col);
            // Only the column whose field index code is 4, and only for root items, gets the
            // per-hour form.
            if (pref.getIdxCode() == 4) {
              FTVariableAbstract item = _model.getItem(row);
              if (item.isRoot()) {
                if (item.getEvent() != null) {
                  FTEvent ftEvent = item.getEvent();
                  // An event with a forced state, inspected, tested in flight, or with a law its
                  // manager accepts as constant keeps the plain value. A root without an event
                  // falls through to the per-hour text.
                  if ((ftEvent.getState() != FTEvent.State.DEFAULT)
                      || (ftEvent.isInspected()) || (ftEvent.isInflightTested())
                      || (ftEvent.getLaw().getManager().isConstanteCompatible(ftEvent.getLaw()))) {
                    setText(txt);
                    return this;
                  }
                }

                // The flight duration is the divisor, or the compute time when the duration is
                // NaN. Example: value 0.002 and time 10 give 0.002 / 10 * 3600 = 0.72 in the
                // PFH_COMPUTE message, followed by the raw 0.002.
                double time = _ftEquation.getComputeParameters().getFlightDuration();
                if (Double.isNaN(time)) 
                  time = _ftEquation.getComputeParameters().getTime();

                StringBuilder buffer = new StringBuilder(128);
                buffer.append(ResMsgArbor.msgFormat("PFH_COMPUTE",
                    _format.format(dvalue / time * 3600)));
                buffer.append(" ").append(_format.format(dvalue));
                txt = buffer.toString();
              }
            }

          }
        }
      }
      setText(txt);
      return this;
    }
  }

  class FTVarBooleanCellRenderer extends JCheckBox
      implements TableCellRenderer, UIResource {

    private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public FTVarBooleanCellRenderer() {
      setHorizontalAlignment(JLabel.CENTER);
      setBorderPainted(true);
      // Disabled because the component only paints a check mark and is never clicked.
      setEnabled(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {

      // These table colors are set first and then overwritten by defineCellRendererUI, so the
      // item's colors take priority over the table's selection colors.
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }

      // Only the row is converted; this renderer does not use the column.
      row = table.convertRowIndexToModel(row);

      FTVariableAbstract itemArbre = _model.getItem(row);
      defineCellRendererUI(this, itemArbre);

      // A null value shows as unchecked.
      setSelected((value != null) && (Boolean) value);

      if (hasFocus) {
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      } else {
        setBorder(noFocusBorder);
      }

      return this;
    }
  }

  protected class FTVarParamCellRenderer extends FTVarStringCellRenderer {
    public FTVarParamCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      String tooltip = null;
      if (value != null) {
        Param param = (Param) value;
        txt = LawFormat.DEFAULT.format(param, _format);
        // Plain parameter values already show their number; any other parameter is evaluated by
        // the law manager and the result goes into the tooltip.
        if (!(param instanceof ParamValue)) {
          double pval = _lawManager.evaluate(param);
          tooltip = _format.format(pval);
        }
      }
      setText(txt);
      // The tooltip is set even when null, so a tooltip from a cell painted earlier does not carry
      // over to this one.
      setToolTipText(tooltip);
      return this;
    }
  }

  protected class FTVarLawCellRenderer extends FTVarStringCellRenderer {
    public FTVarLawCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      // Values that are not Law instances also show as "-".
      if ((value != null) && (value instanceof Law))
        txt = LawFormat.DEFAULT.format((Law) value, _format);
      setText(txt);
      return this;
    }
  }

  protected class FTVarDBWrapCellRenderer extends FTVarStringCellRenderer {
    public FTVarDBWrapCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      if (value != null) {
        DBWrap dbModelLaw = (DBWrap) value;
        // The cell shows the wrapped object's reference path.
        txt = dbModelLaw.getRefPath();
      }
      setText(txt);

      return this;
    }
  }

  protected class FTVarDBFolderCellRenderer extends FTVarStringCellRenderer {
    public FTVarDBFolderCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      if (value != null) {
        DBFolder dbModelLaw = (DBFolder) value;
        txt = dbModelLaw.getRefPath();
      }
      setText(txt);

      return this;
    }
  }

  protected class FTVarStateCellRenderer extends FTVarStringCellRenderer {
    public FTVarStateCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      if (value != null) {
        FTEvent.State state = (FTEvent.State) value;
        // The state's own label is shown, not the enum name.
        txt = state.getLabel();
      }
      setText(txt);
      return this;
    }
  }

  protected class FTVarStyleCellRenderer extends FTVarStringCellRenderer {
    public FTVarStyleCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      if (value != null) {
        FTEvent.Style style = (FTEvent.Style) value;
        txt = style.getLabel();
      }
      setText(txt);
      return this;
    }
  }

  protected class FTDefinitionCellRenderer extends FTVarStringCellRenderer {
    public FTDefinitionCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      String txt = "-";
      if (value != null) {
        txt = value.toString();
      }
      setText(txt);
      return this;
    }
  }

  protected class FTAttributesCellRenderer extends FTVarStringCellRenderer {
    public FTAttributesCellRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      
      // A null value shows "-", while an empty collection shows empty text.
      StringBuilder buf = new StringBuilder();
      if (value == null)
        buf.append("-");
      else {
        // The column must hold a collection of DBAttrib.Value. The separator goes only between
        // values: two values give "a; b".
        Iterator<DBAttrib.Value> iterAttrib = ((Collection<DBAttrib.Value>) value).iterator();
        while (iterAttrib.hasNext()) {
          DBAttrib.Value dbValue = iterAttrib.next();
          dbValue.appendDisplay(buf);
          if (iterAttrib.hasNext())
            buf.append("; ");
        }
      }
      setText(buf.toString());
      return this;
    }
  }
 
  
  protected class FTVarStringCellEditor extends DefaultCellEditor {
    /**
     * The cell value when the edit began, compared against the text when the edit stops.
     */
    Object _previousValue;

    public FTVarStringCellEditor(JTextField textField) {
      super(textField);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {

      _previousValue = value;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public boolean stopCellEditing() {

      String currentValue = ((JTextField) getComponent()).getText();
      // Unchanged text skips the checks, so committing a name that was not edited does not count
      // as a duplicate.
      if ((_previousValue == null) || (!_previousValue.equals(currentValue))) {

        // Check modification
        String msgError = null;
        // A nonzero code from verifyName rejects the name; only names that pass are then checked
        // for duplicates in the equation.
        if (DBFactory.verifyName(currentValue) != 0)
          msgError = ResMsgArbor.msgFormat("MSG_ERR_VAR_BADNAME", currentValue);
        else if (_ftEquation.getVariable(currentValue) != null)
          msgError = ResMsgArbor.msgFormat("MSG_ERR_XML_FT_NAME_ALREADY", currentValue);

        // On error the text goes back to the previous value, or to empty if there was none, and an
        // error dialog titled with the enclosing internal frame's title is shown.
        if (msgError != null) {
          ((JTextField) getComponent()).setText(_previousValue == null ? "" : _previousValue.toString());
          JInternalFrame iframe = (JInternalFrame) javax.swing.SwingUtilities
              .getAncestorOfClass(JInternalFrame.class, FTVariableListTable.this);
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(FTVariableListTable.this),
              msgError, iframe.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
      }
      // The edit always ends here, with either the new name or the restored one.
      return super.stopCellEditing();
    }
  }

  /**
   * Refresh code of the last applied preferences; -1 means none has been applied yet.
   */
  long _prefsCode = -1;

  public void changePreferencies(Preferencies prefs) {
    // An equal refresh code means the preferences have not changed since the last call, so nothing
    // is reread.
    if (_prefsCode == prefs.getRefresh()) 
      return;
    _prefsCode = prefs.getRefresh();

    PluginWithOptions opts= prefs.getOptions(FTVariableColorPreferencies.PREF_KEY);
    // Without a color options object of this type, the current colors stay as they are.
    if (opts!=null && (opts instanceof FTVariableColorPreferencies)) {
      FTVariableColorPreferencies  colors = (FTVariableColorPreferencies)opts;
      _clrBackNormal = colors.getPref("EvtNormal").getColor();
      _clrBackSelected = colors.getPref("EvtSelected").getColor();
      _clrBackLast = colors.getPref("EvtSelectedLast").getColor();
      _clrForeNormal = colors.getPref("EvtForeNormal").getColor();
      _clrForeLock = colors.getPref("EvtLocked").getColor();
      _clrForeExtern = colors.getPref("EvtForeExtern").getColor();
      _clrForeTrue = colors.getPref("EvtTrue").getColor();
      _clrForeFalse = colors.getPref("EvtFalse").getColor();
    }

    PluginWithOptions opts1= prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
    if (opts1!=null && (opts1 instanceof GeneralTextPreferencies)) {
      GeneralTextPreferencies gpref= (GeneralTextPreferencies) opts1;
      // The general text preferences replace the number format used by every renderer.
      _format = gpref.getDoubleFormat();
    }
  }

  @Override
  public String convertToString(Object obj, int row, int col) {

    // Conversion
    row = convertRowIndexToModel(row);
    col = convertColumnIndexToModel(col);

    Object objCol = _model.getValueAt(row, col);
    switch (_model.getColumnModel().getColumnField(col).getIdxCode()) {

    case 1:
    case 8:
    case 11:
    case 13:
    case 14: {
      if (objCol == null)
        return "";
      return (String) objCol;
    }

    case 2: {
      if (objCol == null)
        return "";
      String label = (String) objCol;
      if (label.length() == 0)
        return "";
      // Non-empty labels are quoted and inner quotes doubled: he said "a" becomes "he said ""a""".
      return "\"" + label.replaceAll("\\\"", "\\\"\\\"") + "\"";
    }

    case 3: {
      if (objCol == null)
        return "";
      return objCol.toString();
    }

    case 4:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27: {
      if (objCol == null)
        return "";
      // Values use Double.toString at full precision rather than the display format; NaN gives
      // "-", like the renderer.
      double value = ((Double) objCol).doubleValue();
      if (Double.isNaN(value))
        return "-";
      return Double.toString(value);
    }

    case 5:
    case 6:
      if (objCol == null)
        return "";
      // Lower-cased text of the value.
      return objCol.toString().toLowerCase();

    case 7:
    case 9:
    case 10:
    case 15:
      // These columns yield "true" or "false".
      return ((Boolean) objCol).booleanValue() ? "true" : "false";

    case 12:
    case 19:
      if (objCol == null)
        return "";
      // Wrapped objects give their reference path, as the DBWrap renderer shows.
      return ((DBWrap) objCol).getRefPath();

    case 16:
    case 17:
      if (objCol == null)
        return "";
      return objCol.toString();

    case 18:
      if (objCol == null)
        return "";
      return objCol.toString();

    case 30: {
      if (objCol == null)
        return "";
      StringBuilder sb = new StringBuilder();
      try {
        sb.append("\"");
        ((FTDefinition) objCol).writeEqu(sb);
        sb.append("\"");
      } catch (IOException ioEx) {
        _LOG.log(Level.SEVERE, "Internal error", ioEx);
      }
      return sb.toString();
    }
    }

    // Any index code not listed above falls back to the value's toString.
    return objCol.toString();
  }

}
