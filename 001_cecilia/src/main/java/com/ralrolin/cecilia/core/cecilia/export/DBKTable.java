/*
 * Renders a DBKTableModel as a DocBook informaltable through a shared DBKWriter. The column names
 * form one header row, followed by one body row per model row. Cells can span rows through the
 * model's morerows values, and cells marked as covered are left out.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import java.io.IOException;
import java.util.Iterator;

public class DBKTable {

    private DBKWriter _xmlWriter;

    private DBKTableModel _xmlTableModel;

    public DBKTable(DBKWriter writer, DBKTableModel tableModel) {
        _xmlWriter = writer;
        _xmlTableModel = tableModel;
    }

    /**
     * Each addIndent(1) on the normal path is matched by an addIndent(-1), so the writer's level
     * ends where it started. An IOException stops output at that point and is printed, not
     * rethrown.
     */
    public void insertTable() {
        try {
            int nbCol = _xmlTableModel.getColumnCount();
            int nbRow = _xmlTableModel.getRowCount();
            _xmlWriter.write(" <informaltable frame=\"all\">\n", false);
            _xmlWriter.addIndent(1);
            _xmlWriter.write("<tgroup cols=\"" + nbCol + "\"> \n", false);
            _xmlWriter.addIndent(1);
            _xmlWriter.write(" <thead>\n", false);
            Iterator iterator = _xmlTableModel.getColumn().iterator();
            _xmlWriter.addIndent(1);
            _xmlWriter.write("<row>\n", false);
            _xmlWriter.addIndent(1);
            String result;
            while (iterator.hasNext()) {
                _xmlWriter.write("<entry align=\"center\">", false);
                // Column names are escaped as header text.
                result = (String) iterator.next();
                _xmlWriter.write(result, true);
                _xmlWriter.write("</entry>\n", false);
            }

            _xmlWriter.addIndent(-1);
            _xmlWriter.write("</row>\n", false);
            _xmlWriter.addIndent(-1);
            _xmlWriter.write(" </thead>\n ", false);
            _xmlWriter.addIndent(-1);
            _xmlWriter.write("<tbody>\n", false);
            _xmlWriter.addIndent(1);
            for (int j = 0; j < nbRow; j++) {
                _xmlWriter.write("<row>\n", false);
                _xmlWriter.addIndent(1);
                for (int i = 0; i < nbCol; i++) {
                    // 0 (_ONE_CELL) writes a plain entry, and a positive n writes morerows="n" so
                    // the cell also fills the n rows below. A negative value such as _NO_CELL
                    // writes nothing. For example, morerows 1 at row 0, column 2 needs _NO_CELL at
                    // row 1, column 2.
                    int nbMoreRows = _xmlTableModel.getMoreRowsValueAt(j, i);
                    if (nbMoreRows == DBKTableModel._ONE_CELL) { 
                        _xmlWriter.write("<entry>", false);
                        _xmlTableModel.writeEntryAt(_xmlWriter, j, i);
                        _xmlWriter.write("</entry>\n", false);
                    } else if (nbMoreRows > DBKTableModel._ONE_CELL)
                    {
                        _xmlWriter.write("<entry morerows=\""+nbMoreRows+"\">", false);
                        _xmlTableModel.writeEntryAt(_xmlWriter, j, i);
                        _xmlWriter.write("</entry>\n", false);
                    }    
                }
                _xmlWriter.addIndent(-1);
                _xmlWriter.write("</row>\n", false);
            }

            _xmlWriter.write("</tbody>\n", false);
            _xmlWriter.addIndent(-1);
            _xmlWriter.write("</tgroup>\n", false);
            _xmlWriter.addIndent(-1);
            _xmlWriter.write("</informaltable>\n", false);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
