/*
 * Stores a column's display properties as a HashMap keyed by property name. putProperty turns the
 * text form of each known property into a typed value: an Integer for width, a Color for the
 * colours, a Font, a SwingConstants alignment code, or a Boolean for link. writeXML and toXML turn
 * those values back into text, so a value written out can be put back with putProperty. Every
 * write through the public put methods also fires the ChangeNotifier, so listeners see each
 * change.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class FmeaGraphicPropertyCollection
        extends HashMap
        implements FmeaSerializable {

    /**
     * Property names that putProperty matches exactly. dictionnary has no branch of its own there,
     * so its value is stored as the raw string.
     */
    public static String width = "width",
            background = "background",
            foreground = "foreground",
            font = "font",
            horizontalAlignment = "horizontalAlignment",
            dictionnary = "dictionnary",
            link = "link",
            formula = "formula";
    /**
     * Text forms of the horizontal alignment, matched without regard to case on input and written
     * back on output.
     */
    public static String HA_CENTER = "CENTER",
            HA_LEFT = "LEFT",
            HA_RIGHT = "RIGHT",
            HA_LEADING = "LEADING",
            HA_TRAILING = "TRAILING";
    /**
     * JVM system property that, when set, gives every new collection a starting horizontal
     * alignment.
     */
    private static final String PROP_FMEA_TABLE_COLUMN_DEFAULT = "cecilia.fmea.TableColumnHorizontalAlignment";
    protected ChangeNotifier changeNotifier;

    public FmeaGraphicPropertyCollection() {
        this.changeNotifier = new ChangeNotifier(this);
        // The value goes through putProperty, so an unknown name becomes CENTER, and the notifier
        // fires during construction.
        final String align = System.getProperty(PROP_FMEA_TABLE_COLUMN_DEFAULT);
        if (align != null) {
            this.putProperty(horizontalAlignment, align);
        }
    }

    /**
     * Picks a parser from the key and returns the value the map held before. A null key throws
     * NullPointerException at the first equals.
     */
    public Object putProperty(final String key, String value) {
        try {
            if (key.equals(width)) {
                return this.putInteger(key, value);
            } else if (key.equals(background)) {
                return this.putColor(key, value);
            } else if (key.equals(foreground)) {
                return this.putColor(key, value);
            } else if (key.equals(font)) {
                return this.putFont(key, value);
            } else if (key.equals(horizontalAlignment)) {
                return this.putHorizAlign(key, value);
            } else if (key.equals(link)) {
                return this.putBoolean(key, value);
            } else if (key.equals(formula)) {
                // The casts pick the private putString(Object, Object), which returns the previous
                // value. The public putString(String, String) returns void. The width and link
                // calls above likewise reach the private overloads, because a String argument
                // cannot match the public int and boolean parameters.
                return this.putString((Object) key, (Object) value);
            } else {
                // Unknown keys, including dictionnary, keep the raw string.
                return super.put(key, value);
            }
        }
        finally {
            // In a finally block, so listeners are told of the change even when a parser throws on
            // bad text.
            this.changeNotifier.changed(this);
        }
    }

    /**
     * Stores the value with HashMap.put, which is not overridden here, so nothing is parsed,
     * unlike in putProperty.
     */
    public void putString(final String property, final String value) {
        this.put(property, value);
        this.changeNotifier.changed(this);
    }

    public void putInteger(final String property, final int value) {
        this.put(property, Integer.valueOf(value));
        this.changeNotifier.changed(this);
    }

    public void putDouble(final String property, final double value) {
        this.put(property, Double.valueOf(value));
        this.changeNotifier.changed(this);
    }

    public void putBoolean(final String property, final boolean value) {
        this.put(property, value);
        this.changeNotifier.changed(this);
    }

    public Integer getInteger(final String property) {
        return (Integer) this.get(property);
    }

    public Double getDouble(final String property) {
        return (Double) this.get(property);
    }

    /**
     * A property that is absent reads as false rather than throwing.
     */
    public boolean getBoolean(final String property) {
        final Boolean p = (Boolean) this.get(property);
        return p == null ? false : p.booleanValue();
    }

    public String getString(final String property) {
        return (String) this.get(property);
    }

    public Color getColor(final String property) {
        return (Color) this.get(property);
    }

    public Font getFont(final String property) {
        return (Font) this.get(property);
    }

    /**
     * Returns the SwingConstants code stored by putHorizAlign, or null when no alignment was set.
     */
    public Integer getHorizontalAlignment() {
        return (Integer) this.get(horizontalAlignment);
    }

    public ChangeNotifier getChangeNotifier() {
        return this.changeNotifier;
    }

    @Override
    public void writeXML(final FmeaBufferedWriter w)
            throws IOException {
        // Walks the HashMap's key order, so the order of the written elements is not fixed.
        final Iterator itr = this.keySet().iterator();
        while (itr.hasNext()) {
            final String name = itr.next().toString();
            final Object value = this.get(name);

            if (value == null) {
                continue;
            }
            String string = null;

            if (value instanceof String) {
                string = value.toString();
            } else if (value instanceof Number && !name.equalsIgnoreCase(horizontalAlignment)) {
                string = value.toString();
            } else if (value instanceof Boolean) {
                string = value.toString();
            } else if (value instanceof Color) {
                final Color color = (Color) value;
                // Colour becomes "r,g,b", for example "255,0,0", which is the form putColor reads.
                // Alpha is dropped.
                string = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            } else if (value instanceof Font) {
                final Font f = (Font) value;
                // The family gets a dash here and again below, so a bold 12-point Dialog font is
                // written as "Dialog--bold-12". putFont still reads this, because StringTokenizer
                // skips the empty token between the two dashes.
                string = f.getFamily() + "-";
                String style = "";
                // PLAIN is zero, so it is tested by equality. Bold italic gives "italicbold",
                // which putFont matches by substring.
                if (f.getStyle() == Font.PLAIN) {
                    style += "plain";
                }
                if ((f.getStyle() & Font.ITALIC) != 0) {
                    style += "italic";
                }
                if ((f.getStyle() & Font.BOLD) != 0) {
                    style += "bold";
                }
                string += "-" + style + "-";
                string += f.getSize();
            } else if (name.equalsIgnoreCase(horizontalAlignment)) {
                final int align = ((Integer) value).intValue();
                switch (align) {
                    case SwingConstants.CENTER: {
                        string = HA_CENTER;
                        break;
                    }
                    case SwingConstants.LEFT: {
                        string = HA_LEFT;
                        break;
                    }
                    case SwingConstants.RIGHT: {
                        string = HA_RIGHT;
                        break;
                    }
                    case SwingConstants.LEADING: {
                        string = HA_LEADING;
                        break;
                    }
                    case SwingConstants.TRAILING: {
                        string = HA_TRAILING;
                        break;
                    }
                    // An alignment code outside these five constants leaves string null, so the
                    // property is skipped.
                    default: string = null;
                }
            }
            if (string == null) {
                continue;
            }
            // Each element is indented one tab level deeper than the caller and then restored.
            w.incTabCount();
            w.write("<GRAPHIC_PROPERTY ");
            w.write(" NAME=\"");
            // Only the value goes through escapeXml, and the name is written as it stands.
            w.write(name);
            w.write("\" VALUE=\"");
            w.write(escapeXml(string));
            w.writeln("\"></GRAPHIC_PROPERTY>");
            w.decTabCount();
        }
    }

    @Override
    public void toXML(Appendable out, String indent) throws IOException {
        // Mirrors writeXML's value-to-text rules but writes a self-closing element per property,
        // prefixed with the given indent.
        final Iterator itr = this.keySet().iterator();
        while (itr.hasNext()) {
            String name = itr.next().toString();
            Object value = this.get(name);

            if (value == null) {
                continue;
            }
            String string = null;

            if (value instanceof String) {
                string = value.toString();
            } else if (value instanceof Number && !name.equalsIgnoreCase(horizontalAlignment)) {
                string = value.toString();
            } else if (value instanceof Boolean) {
                string = value.toString();
            } else if (value instanceof Color) {
                final Color color = (Color) value;
                string = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            } else if (value instanceof Font) {
                final Font f = (Font) value;
                string = f.getFamily() + "-";
                String style = "";
                if (f.getStyle() == Font.PLAIN) {
                    style += "plain";
                }
                if ((f.getStyle() & Font.ITALIC) != 0) {
                    style += "italic";
                }
                if ((f.getStyle() & Font.BOLD) != 0) {
                    style += "bold";
                }
                string += "-" + style + "-";
                string += f.getSize();
            } else if (name.equalsIgnoreCase(horizontalAlignment)) {
                final int align = ((Integer) value).intValue();
                switch (align) {
                    case SwingConstants.CENTER: {
                        string = HA_CENTER;
                        break;
                    }
                    case SwingConstants.LEFT: {
                        string = HA_LEFT;
                        break;
                    }
                    case SwingConstants.RIGHT: {
                        string = HA_RIGHT;
                        break;
                    }
                    case SwingConstants.LEADING: {
                        string = HA_LEADING;
                        break;
                    }
                    case SwingConstants.TRAILING: {
                        string = HA_TRAILING;
                        break;
                    }
                    default: string = null;
                }
            }
            if (string == null) {
                continue;
            }
            out.append(indent).append("<GRAPHIC_PROPERTY");
            out.append(" NAME=\"").append(name).append("\"");
            out.append(" VALUE=\"").append(escapeXml(string)).append("\"");
            out.append("/>\n");
        }
    }

    @Override
    public Object readXML(final Element node) {
        return null;
    }

    /**
     * Escapes the four characters used in attribute markup. Ampersand goes first, so the entities
     * produced by the later replacements are not escaped again.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Throws NumberFormatException for non-numeric text such as "wide".
     */
    private Object putInteger(final Object property, final Object value) {
        return super.put(property, Integer.parseInt((String) value));
    }

    /**
     * Any text other than "true", in any case, becomes false.
     */
    private Object putBoolean(final Object property, final Object value) {
        return super.put(property, Boolean.parseBoolean((String) value));
    }

    private Object putString(final Object property, final Object value) {
        return super.put(property, value.toString());
    }

    /**
     * Expects at least three comma-separated integers, for example "0,128,255". Fewer tokens throw
     * NoSuchElementException, and a component outside 0-255 makes the Color constructor throw
     * IllegalArgumentException.
     */
    private Object putColor(final Object property, final Object value) {
        final StringTokenizer tokenizer = new StringTokenizer((String) value, ",");
        final int r = Integer.parseInt(tokenizer.nextToken());
        final int g = Integer.parseInt(tokenizer.nextToken());
        final int b = Integer.parseInt(tokenizer.nextToken());
        return super.put(property, new Color(r, g, b));
    }

    /**
     * Expects family, style and size separated by dashes. Because the tokenizer skips empty
     * tokens, both "Dialog-bold-12" and "Dialog--bold-12" give family Dialog, style BOLD and size
     * 12.
     */
    private Object putFont(final Object property, final Object value) {
        final StringTokenizer tokenizer = new StringTokenizer((String) value, "-");
        final String family = tokenizer.nextToken();
        final String strStyle = tokenizer.nextToken();
        int style = 0;
        // Style flags are found by substring and ORed together, so "italicbold" gives ITALIC|BOLD.
        // Adding PLAIN changes nothing, since it is zero.
        if (strStyle.contains("plain")) {
            style |= Font.PLAIN;
        }
        if (strStyle.contains("italic")) {
            style |= Font.ITALIC;
        }
        if (strStyle.contains("bold")) {
            style |= Font.BOLD;
        }
        // A missing size token throws NoSuchElementException.
        final int size = Integer.parseInt(tokenizer.nextToken());
        return super.put(property, new Font(family, style, size));
    }

    /**
     * Maps the alignment name, in any case, to its SwingConstants code. "right" becomes
     * SwingConstants.RIGHT.
     */
    private Object putHorizAlign(final Object property, final Object value) {
        final String prop = (String) value;
        if (prop.equalsIgnoreCase(HA_CENTER)) {
            return super.put(property, SwingConstants.CENTER);
        } else if (prop.equalsIgnoreCase(HA_LEFT)) {
            return super.put(property, SwingConstants.LEFT);
        } else if (prop.equalsIgnoreCase(HA_RIGHT)) {
            return super.put(property, SwingConstants.RIGHT);
        } else if (prop.equalsIgnoreCase(HA_LEADING)) {
            return super.put(property, SwingConstants.LEADING);
        } else if (prop.equalsIgnoreCase(HA_TRAILING)) {
            return super.put(property, SwingConstants.TRAILING);
        } else {
            // Any text that is not one of the five names is stored as CENTER, not rejected.
            return super.put(property, SwingConstants.CENTER);
        }
    }
}
