package com.ralrolin.cecilia.lib.util.diff;

import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.util.Map;

/**
 * Format the {@link DiffRecord}, in simple Text format<br>
 * <p>
 * Parameter "Header" (true/false) enables the display of the {@link DiffRecDefine}<br>
 *
 * @see DiffFile
 * @see DiffFileLine
 */
public class DiffLayoutSimple extends Layout {

    /**
     * Default parameters
     */
    boolean _displayHeader = true;

    /**
     * Reads only the "Header" key and ignores other keys. Any value other than "true", in any
     * case, hides the definition.
     */
    @Override
    /**
     * Configure the Layout with specific parameter
     * @param params
     */
    public void configure(Map<String, String> params) {

        // specific display header parameter
        String header = params.get("Header");
        if (header != null) {
            _displayHeader = Boolean.parseBoolean(header);
        }
    }

    @Override
    public String format(Record rec) {
        if (rec instanceof DiffRecord) {
            DiffRecord record = (DiffRecord) rec;
            StringBuffer sb = new StringBuffer(128);

            // DiffRecord Case

            // Display Line Number
            int line = record.getLine();
            // A negative line, -1 by default in DiffRecord, means no line prefix is written.
            if (line >= 0) {
                sb.append("[Line : ");
                sb.append(line);
                sb.append("] ");
            }

            // Display Header
            String msg = record.getHeader();
            // The line prefix and header share one line, for example "[Line : 3] Line Diff : "
            // followed by a newline.
            if (msg != null && msg.length() > 0) {
                sb.append(msg);
                sb.append("\n");
            }

            // Display Message 1
            String msg1 = record.getMsg1();
            if (msg1 != null) {
                // ">>" marks the first file and "<<" the second. The definition block uses "<" for
                // the first file and ">" for the second.
                sb.append(">> ");
                sb.append(msg1);
                sb.append("\n");
            }

            // Display Message 2
            String msg2 = record.getMsg2();
            if (msg2 != null) {
                sb.append("<< ");
                sb.append(msg2);
                sb.append("\n");
            }

            // If nothing append, append the record itself
            if (sb.length() == 0) {
                // Reached only with a negative line, an empty header and both messages null.
                sb.append(record);
            }

            // Return
            return sb.toString();
        } else if (rec instanceof DiffRecDefine) {
            // DiffDefineRecord Case

            // If display header, continue
            if (_displayHeader) {
                DiffRecDefine define = (DiffRecDefine) rec;

                // If header exist, display it
                String msg = define.getHeader();
                // With a null header, nothing is printed even if descriptions are set.
                if (msg != null) {
                    StringBuffer sb = new StringBuffer(128);

                    // Display Header
                    sb.append(msg);
                    sb.append(" :\n");

                    // Display Description 1
                    String desc1 = define.getDesc1();
                    if (desc1 != null) {
                        sb.append("<  ");
                        sb.append(desc1);
                        sb.append("\n");
                    }

                    // Display Description 2
                    String desc2 = define.getDesc2();
                    if (desc2 != null) {
                        sb.append(">  ");
                        sb.append(desc2);
                        sb.append("\n");
                    }

                    // An empty line separates the definition block from the records.
                    sb.append("\n");
                    return sb.toString();
                }
            }

            // If nothing append, append empty String
            return "";
        } else {
            // Only the two diff record types are accepted.
            throw new RuntimeException("Record unknow");
        }
    }
}
