package com.ralrolin.cecilia.lib.util.destination;

import java.util.Map;

/**
 * Turns a {@link Record} into text for a {@link Destination}. The head is written before the first
 * record and the tail when the destination closes.
 */
public abstract class Layout {

    /**
     * Configure the Layout with specific parameters. The default reads none.
     *
     * @param params the parameters by name
     */
    public void configure(Map<String, String> params) {
        // no parameter by default
    }

    /**
     * Format one record.
     *
     * @param rec the record
     * @return the text, "" when the record is not to be written
     */
    public abstract String format(Record rec);

    /**
     * @param destination the destination that writes the text
     * @return the text written before the first record
     */
    public String getHead(Destination destination) {
        // Empty by default, so a plain-text destination writes no frame.
        return "";
    }

    /**
     * @param destination the destination that writes the text
     * @return the text written when the destination closes
     */
    public String getTail(Destination destination) {
        return "";
    }

    /**
     * Append the XML declaration, with the encoding of the destination.
     */
    protected void prepareHeadXML(StringBuffer sb, Destination destination) {
        sb.append("<?xml version=\"1.0\"");
        // Without a destination, the encoding attribute is left out.
        String encoding = (destination != null) ? destination.getEncoding() : null;
        if (encoding != null) {
            sb.append(" encoding=\"").append(encoding).append("\"");
        }
        sb.append("?>\n");
    }

    /**
     * Append the text with the XML special characters escaped. A null text appends nothing.
     */
    protected void escapeXML(StringBuffer sb, String txt) {
        if (txt == null) {
            return;
        }
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            // All five predefined XML entities are escaped, so the text fits element content and
            // quoted attribute values. Other characters, control characters included, are copied
            // unchanged.
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
                break;
            }
        }
    }
}
