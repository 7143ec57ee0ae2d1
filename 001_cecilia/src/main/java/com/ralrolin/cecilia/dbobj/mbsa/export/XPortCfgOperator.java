/*
 * Builds the export content for an operator, either as a whole book or as a section inside another
 * container. Both paths run addInternal, which adds the general info block, an operands section,
 * and the code and operator sections inherited from XPortCfgNode. configBook also sets the book's
 * object info first and appends dependencies last. The operand table puts a row for the operator
 * itself ahead of one row per flow.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpPara;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

public class XPortCfgOperator extends XPortCfgNode implements XPortConfig<AltaOperator> {


  public XPortCfgOperator() {
  }

  @Override
  public void configBook(ExpBook expBook, AltaOperator item) {
    expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
    addInternal(expBook, item);
    addDependencies(expBook, item);
  }

  @Override
  public void addInto(ExpContainer expContainer, AltaOperator item) {
    // The operator's content is filled into this titled folder header before the header is
    // attached, so the container receives it complete.
    ExpSection header = new ExpDBFolderHeader(item.getDBFolder(), ResMsgOcas.getString("EXPORT_DBK_MODEL_OF_OPERATOR"));
    addInternal(header, item);
    expContainer.add(header);
  }

  private void addInternal(ExpContainer header, AltaOperator item) {
    header.add(new ExpGeneral(item.getDBFolder()));
    ExpSection sectionDef = new ExpSection() {
      @Override
      public String getTitle() {
        return ResMsgOcas.getString("OPERATOR_EDIT_OPERANDE");
      }
    };
    // The operand table always has at least one row (the operator itself), so without this check
    // an operator with no flows would show a table holding only its own row instead of the "none"
    // paragraph.
    if (item.getFlows().isEmpty()) {
      sectionDef.add(new ExpPara(ResMsgVoc.getString("VOC_NONE")));
    } else {
      sectionDef.add(new ExpOperandes(item));
    }
    header.add(sectionDef);
    addSectionCode(header, item);
    addSectionOperators(header, item);
  }

  /**
   * Two-column table of name and type, where row 0 is a flow built from the operator and rows 1 to
   * n are the operator's flows in list order.
   */
  static class ExpOperandes extends ExpTableWithEntry<AltaFlow> {
    AltaOperator _node;
    AltaFlow _flowNode;

    public ExpOperandes(AltaOperator node) {
      this._node = node;
      // The operator's name and type are captured once, at construction, so later renames of the
      // operator are not reflected in row 0.
      this._flowNode = new AltaFlow(node.getName(), node.getType());
    }

    @Override
    protected int getColumnCount() {
      return 2;
    }

    @Override
    protected String getColumnName(int col) {
      switch (col) {
        case 0:
          return ResMsgVoc.getString("VOC_NAME");
        case 1:
          return ResMsgVoc.getString("VOC_TYPE");
        default:
          return "<Error>";
      }
    }

    @Override
    protected int getRowCount() {
      // One extra row for the operator entry: an operator with 3 flows gives 4 rows.
      return _node.getFlows().size() + 1;
    }

    @Override
    protected AltaFlow getObject(int row) {
      if (row == 0) {
        return _flowNode;
      }
      // Rows are shifted by one past the operator entry, so row 2 maps to flow index 1.
      return _node.getFlows().get(row - 1);
    }

    @Override
    protected String getEntryAt(int col, AltaFlow field) {
      switch (col) {
        case 0:
          return field.getName();
        case 1: {
          AltaType type = (field.getType());
          // A type backed by a database folder is shown by its reference path; any other type,
          // including a DBType without a folder, falls back to its own value text.
          if ((type instanceof DBType) && (((DBType) type).getDBFolder() != null)) {
            return ((DBType) type).getDBFolder().getRefPath();
          } else {
            return type.getValue();
          }
        }
        default:
          return "";
      }
    }

    @Override
    protected ExpTable.ExpAlign getColumnAlign(int col) {
      return ExpTable.ExpAlign.LEFT;
    }

    @Override
    protected int getColumnWidth(int col) {
      // Every column gets the same width of 15.
      return 15;
    }


  }

  /**
   * The node must be an AltaOperator or the cast throws ClassCastException. The text is the
   * header, then the trimmed code body and the bottom, each of the last two ending with a newline;
   * the header is appended without one.
   */
  @Override
  protected String getAltaRicaCode(AltaNode node) {
    AltaOperator item = (AltaOperator) node;
    StringBuilder out = new StringBuilder(1024);
    out.append(item.getHeader(false, false));
    out.append(item.getCode().trim()).append("\n");
    out.append(item.getBottom(false)).append("\n");
    return out.toString();
  }
}
