package com.ralrolin.cecilia.io.ftp10;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.util.Date;

/**
 * ftp reader dates read on MSys table.
 * <p/>
 * Reads DateCreate and DateUpdate of the tables
 * Common Cause Failures, Events, Gates and Generic Models.
 */
public class FtpDatesReader implements FtpConstant {
    /**
     * system table MSysObject.
     */
    private final Table _table;

    /**
     * min creation date.
     */
    private Date _creationDate;

    /**
     * max update date.
     */
    private Date _updateDate;

    /**
     * constructor.
     *
     * @param base database ft object
     * @throws IOException exception database error
     */
    public FtpDatesReader(final Database base) throws IOException {
        // May throw IOException when the catalog cannot be opened; readTable returns quietly when
        // this is null.
        _table = base.getSystemTable(TABLE_MSYSOBJECTS);
    }

    /**
     * get the creation date.
     *
     * @return the creation date
     */
    public final Date getCreationDate() {
        return _creationDate;
    }

    /**
     * get the update date.
     *
     * @return the update date
     */
    public final Date getUpdateDate() {
        return _updateDate;
    }

    /**
     * read all tables to find best dates
     * @throws FtpException exception while reading
     */
    protected void readTable() throws FtpException {
        // No system table means both dates stay null.
        if (_table == null) {
            return;
        }
        for (Row row : _table) {
            String name = row.getString(FIELD_NAME);
            if (name == null) {
                // A nameless row stops the whole scan, not only this row, so dates from later rows
                // are not read.
                return;
            }
            // Only these four tables count; the FT table and the system objects are ignored.
            if (name.equals(TABLE_CCF) || name.equals(TABLE_EVENT) || name.equals(TABLE_GATES) ||
                    name.equals(TABLE_GENERIC)) {
                Date dateCreate = row.getDate(FIELD_DATECREATE);
                Date dateUpdate = row.getDate(FIELD_DATEUPDATE);
                if (dateCreate != null) {
                    if (_creationDate == null) {
                        // The first non-null date seeds the minimum; after that only an earlier
                        // date replaces it.
                        _creationDate = dateCreate;
                    } else {
                        if (dateCreate.before(_creationDate)) {
                            _creationDate = dateCreate;
                        }
                    }
                }
                if (dateUpdate != null) {
                    if (_updateDate == null) {
                        // Keeps the latest update; a null date never clears a value already found.
                        _updateDate = dateUpdate;
                    } else {
                        if (dateUpdate.after(_updateDate)) {
                            _updateDate = dateUpdate;
                        }
                    }
                }
            }
        }
    }
}
