/*
 * Compares one named field across two DBRecord objects for the conflict view. Each side's field is
 * found by scanning that record's values, and it is shown by its abstract text under the localized
 * field category.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;

public class CompareDBRecordFieldResult extends CompareMemberInDBWrap<DBRecord, DBRecordField> {
    public CompareDBRecordFieldResult(final DBRecord wrap1, final DBRecord wrap2, final String nameField) {
        super(wrap1, wrap2, nameField);
        this._diffs = initListDiff();
    }

    @Override
    public String getCategory() {
        return ResMsgVoc.getString("VOC_FIELD");
    }

    @Override
    public DBRecordField getObjectInDBWrap(final int idx) {
        // Index 0 selects the first record; any other index selects the second.
        DBRecord wrap = (idx == 0) ? _wrap1 : _wrap2;
        String valueAt;
        for (int i = 0; i < wrap.getValueCount(); i++) {
            valueAt = wrap.getValueAt(i);
            // The first value equal to _nameVar gives the field at the same position. A record
            // with no such value yields null.
            if (valueAt.equals(_nameVar))
                return wrap.getFieldAt(i);
        }
        return null;
    }

    @Override
    public String getTextToDisplay(final DBRecordField obj) {
        return obj.getAbstract();
    }
}
