/*
 * Exports an enumeration type, either as a whole book or as a titled section inside another
 * container, through the same addInternal step. That step adds the general info block and a
 * definition section holding a one-column table with one row per enum value. Unlike the operator
 * and record exporters, configBook adds no dependency content.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;

import java.io.IOException;

public class XPortCfgTypeEnum implements XPortConfig<DBEnum> {

  public XPortCfgTypeEnum() {
  }

  @Override
  public void configBook(ExpBook expBook, DBEnum item) {
    expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
    addInternal(expBook, item);
  }

  @Override
  public void addInto(ExpContainer expContainer, DBEnum item) {
    // The type's content is added into this titled header before the header is attached to the
    // container.
    ExpSection header = new ExpDBFolderHeader(item.getDBFolder(), ResMsgOcas.getString("EXPORT_DBK_MODEL_OF_TYPE"));
    addInternal(header, item);
    expContainer.add(header);
  }

  private void addInternal(ExpContainer header, DBEnum item) {
    header.add(new ExpGeneral(item.getDBFolder()));
    ExpSection sectionDef = new ExpSection() {
      @Override
      public String getTitle() {
        return ResMsgVoc.getString("VOC_DEFINITION");
      }
    };
    sectionDef.add(new ExpTypeEnumFields(item));
    header.add(sectionDef);
  }

  /**
   * Table of enum values
   */
  static class ExpTypeEnumFields extends ExpTable {

    /**
     * The enum whose values are listed; rows read it live, so the table reflects its values at
     * export time.
     */
    DBEnum _type;

    public ExpTypeEnumFields(DBEnum type) {
      this._type = type;
    }

    @Override
    protected String getColumnName(int col) {
      // The table has a single column, so the column index is ignored here.
      return ResMsgVoc.getString("VOC_FIELD");
    }

    @Override
    protected int getColumnCount() {
      return 1;
    }

    @Override
    protected int getRowCount() {
      // One row per enum value; an enum with no values yields an empty table.
      return _type.getValueCount();
    }

    @Override
    protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
      // Row indexes run from 0 to getValueCount() - 1, so each maps directly to getValueAt.
      output.write(_type.getValueAt(row), true);
    }

    @Override
    protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
      // The plain-text export appends the raw value; col and idx are not needed for a single
      // column.
      buffer.append(_type.getValueAt(row));
    }

    @Override
    protected ExpTable.ExpAlign getColumnAlign(int col) {
      return ExpTable.ExpAlign.LEFT;
    }

    @Override
    protected int getColumnWidth(int col) {
      // Only one column exists, so this width is the whole table's width.
      return 10;
    }

  }

}
