/*
 * Writes a HEAD element whose only attribute is the title, either through the tab-tracking writer
 * or to any Appendable; a null title becomes an empty attribute value.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

public class FmeaHead extends FmeaObject implements FmeaSerializable {

    public void writeXML(FmeaBufferedWriter w) throws IOException {
        w.incTabCount();
        w.write("<HEAD");
        w.write(" TITLE=\"");
        w.write(getTitle() == null ? "" : escapeAttr(getTitle()));
        w.write("\">");
        w.writeln("</HEAD>");
        w.decTabCount();
    }

    public void toXML(Appendable out, String indent) throws IOException {
        out.append(indent).append("<HEAD");
        out.append(" TITLE=\"")
                .append(getTitle() == null ? "" : escapeAttr(getTitle()))
                .append("\"");
        out.append("/>\n");
    }

    public Object readXML(Element node) {
        return null;
    }

    private static String escapeAttr(String s) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again, e.g. "<" becomes "&lt;" rather than "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
