package com.ralrolin.cecilia.lib.util.diff;

import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.util.Map;

/**
 * Format the {@link DiffRecord}, in XML format<br>
 * <p>
 * Parameter "Header" (true/false) enables the display of the {@link DiffRecDefine}<br>
 *
 * @see DiffFile
 * @see DiffFileLine
 */
public class DiffLayoutXML extends Layout {

    /**
     * Default parameters
     */
    boolean _displayHeader = true;

    /**
     * Reads only the "Header" key. Any value other than "true", in any case, hides the define
     * element.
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
            sb.append("<record>\n");

            // Display Line Number
            int line = record.getLine();
            // A negative line means the element is left out.
            if (line >= 0) {
                sb.append("  <line>");
                sb.append(line);
                sb.append("</line>\n");
            }

            // Display Header
            sb.append("  <header>");
            escapeXML(sb, record.getHeader());
            sb.append("</header>\n");

            // Display compare level
            sb.append("  <compare>");
            // Always -1, 0 or 1, taken from getCompare. It is 0 when neither message nor
            // setCompare set it.
            sb.append(record.getCompare());
            sb.append("</compare>\n");

            // Display Message 1
            String msg1 = record.getMsg1();
            if (msg1 != null) {
                sb.append("  <msg1>");
                escapeXML(sb, msg1);
                sb.append("</msg1>\n");
            }

            // Display Message 2
            String msg2 = record.getMsg2();
            if (msg2 != null) {
                sb.append("  <msg2>");
                escapeXML(sb, msg2);
                sb.append("</msg2>\n");
            }

            // Close record
            sb.append("</record>\n");

            // Return
            return sb.toString();
        } else if (rec instanceof DiffRecDefine) {
            // DiffDefineRecord Case

            // If display header, continue
            if (_displayHeader) {
                // Unlike the simple layout, the define element is written even when the header and
                // descriptions are null.
                DiffRecDefine define = (DiffRecDefine) rec;
                StringBuffer sb = new StringBuffer(128);

                // Display define header
                sb.append("<define>\n");

                // If header exist, display it
                String msg = define.getHeader();
                if (msg != null) {
                    sb.append("  <header>");
                    escapeXML(sb, msg);
                    sb.append("</header>\n");
                }

                // Display Description 1
                String desc1 = define.getDesc1();
                if (desc1 != null) {
                    sb.append("  <stream1>");
                    escapeXML(sb, desc1);
                    sb.append("</stream1>\n");
                }

                // Display Description 2
                String desc2 = define.getDesc2();
                if (desc2 != null) {
                    sb.append("  <stream2>");
                    escapeXML(sb, desc2);
                    sb.append("</stream2>\n");
                }

                // Close define
                sb.append("</define>\n");
                return sb.toString();
            }

            // If nothing append, append empty String
            return "";
        } else {
            throw new RuntimeException("Record unknow");
        }
    }

    @Override
    public String getHead(Destination destination) {

        // Opens the root element that getTail closes. Record and define elements go between the
        // two.
        StringBuffer sb = new StringBuffer(128);

        // Add XML head
        prepareHeadXML(sb, destination);

        // diff Element
        sb.append("<diff>\n");

        return sb.toString();
    }

    @Override
    public String getTail(Destination destination) {

        // end diff Element
        return "</diff>\n";
    }
}
