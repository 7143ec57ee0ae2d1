/*
 * Exports a record type, either as a whole book or as a titled section inside another container,
 * through the same addInternal step. That step adds the general info block and a definition
 * section holding a four-column table of the record's fields: name, type, direction and cross
 * field. configBook also appends the record's dependencies after the definition, using the helper
 * inherited from XPortCfgDependencies.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

public class XPortCfgTypeRecord extends XPortCfgDependencies implements XPortConfig<DBRecord> {

  public XPortCfgTypeRecord() {
  }

  @Override
  public void configBook(ExpBook expBook, DBRecord item) {
    expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
    addInternal(expBook, item);
    // Dependencies go after the definition, so the record's own content comes first in the book.
    addDependencies(expBook, item);
  }

  @Override
  public void addInto(ExpContainer expContainer, DBRecord item) {
    ExpSection header = new ExpDBFolderHeader(item.getDBFolder(), ResMsgOcas.getString("EXPORT_DBK_MODEL_OF_TYPE"));
    // The record's content is filled into the header before the header is attached, so the
    // container receives it complete.
    addInternal(header, item);
    expContainer.add(header);
  }

  private void addInternal(ExpContainer header, DBRecord item) {
    header.add(new ExpGeneral(item.getDBFolder()));
    ExpSection sectionDef = new ExpSection() {
      @Override
      public String getTitle() {
        return ResMsgVoc.getString("VOC_DEFINITION");
      }
    };
    sectionDef.add(new ExpTypeRecordFields(item));
    header.add(sectionDef);
  }

  /**
   * Table of record fields
   */
  static class ExpTypeRecordFields extends ExpTableWithEntry<DBRecordField> {

    /**
     * The record whose fields are listed; each row is read from it when the table is exported.
     */
    DBRecord _type;

    public ExpTypeRecordFields(DBRecord type) {
      this._type = type;
    }

    @Override
    protected int getColumnCount() {
      return 4;
    }

    @Override
    protected String getColumnName(int col) {
      switch (col) {
        case 0:
          return ResMsgVoc.getString("VOC_FIELD");
        case 1:
          return ResMsgVoc.getString("VOC_TYPE");
        case 2:
          return ResMsgVoc.getString("VOC_SENS");
        case 3:
          return ResMsgVoc.getString("VOC_CROSS");
        default:
          return "<Error>";
      }
    }

    @Override
    protected int getRowCount() {
      // The row count comes from getValueCount while each row index is passed to getFieldAt, so
      // every index from 0 to that count minus one must name a field.
      return _type.getValueCount();
    }

    @Override
    protected DBRecordField getObject(int row) {
      return _type.getFieldAt(row);
    }

    @Override
    protected String getEntryAt(int col, DBRecordField field) {
      switch (col) {
        case 0:
          return field.getName();
        case 1: {
          AltaType type = (field.getType());
          // A type backed by a database folder is shown by its reference path; any other type,
          // including a DBType without a folder, falls back to its value text.
          if ((type instanceof DBType) && (((DBType) type).getDBFolder() != null)) {
            return ((DBType) type).getDBFolder().getRefPath();
          } else {
            return type.getValue();
          }
        }
        case 2:
          // The direction column shows the direction's label text rather than the enum constant.
          return field.getDirection().getLabel();
        case 3:
          return field.getCrossField();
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
      // Widths are 10 for the field name, 15 for the type and 8 each for direction and cross
      // field.
      switch (col) {
        case 0:
          return 10;
        case 1:
          return 15;
        case 2:
        case 3:
          return 8;
      }
      // Any column outside 0 to 3 takes the width defined by the parent table class.
      return super.getColumnWidth(col);
    }
  }

}
