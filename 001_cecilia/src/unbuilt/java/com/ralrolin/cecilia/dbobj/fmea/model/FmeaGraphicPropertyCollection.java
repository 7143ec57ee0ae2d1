/*
 * Stores the display properties of one model object as a map from property name to a typed value,
 * and writes them back as GRAPHIC_PROPERTY elements. Text values enter through putProperty, which
 * parses each known name into its type (Integer width, Color for background and foreground, Font,
 * a SwingConstants alignment code, Boolean link, String formula) and stores other names as given,
 * while the public typed put methods store ready-made values. writeXML and toXML turn each stored
 * value back into the text form putProperty parses. Every put method of this class reports through
 * the collection's own ChangeNotifier; entries stored with the inherited put or putAll do not.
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

/**
 * This class is container of all graphical properties used by an FmeaObject
 */
@SuppressWarnings("unchecked")
public class FmeaGraphicPropertyCollection extends HashMap implements FmeaSerializable {
    /**
     * Property names recognised by putProperty, which compares them case-sensitively, while the
     * XML writers compare horizontalAlignment ignoring case.
     */
    public static String width = "width";
    public static String background = "background";
    public static String foreground = "foreground";
    public static String font = "font";
    public static String horizontalAlignment = "horizontalAlignment";
    public static String dictionnary = "dictionnary";
    public static String link = "link";
    public static String formula = "formula";

    /**
     * Text forms of the alignment codes, matched ignoring case when parsed and written exactly as
     * given.
     */
    public static String HA_CENTER = "CENTER";
    public static String HA_LEFT = "LEFT";
    public static String HA_RIGHT = "RIGHT";
    public static String HA_LEADING = "LEADING";
    public static String HA_TRAILING = "TRAILING";

    /**
     * System property read for each new collection; when it is set, its text is parsed like any
     * horizontalAlignment value.
     */
    private static final String PROP_FMEA_TABLE_COLUMN_DEFAULT = "cecilia.fmea.TableColumnHorizontalAlignment";

    /**
     * Initialised before the constructor body runs, so the putProperty call there can already
     * notify.
     */
    protected ChangeNotifier changeNotifier = new ChangeNotifier(this);

    public FmeaGraphicPropertyCollection() {
        // Initialize default values
        String align = System.getProperty(PROP_FMEA_TABLE_COLUMN_DEFAULT);
        if (align != null) {
            // Unrecognised text yields CENTER through putHorizAlign.
            putProperty(horizontalAlignment, align);
        }
    }

    /**
     * Add a graphical property
     * @param key name
     */
    public Object putProperty(String key, String value) {
        // Each branch returns the previous value for the key. Parse errors (NumberFormatException,
        // NoSuchElementException for too few tokens, IllegalArgumentException from Color)
        // propagate, but the finally block still notifies even though nothing was stored.
        try {
            if (key.equals(width)) {
                // The value is a String, so overload resolution picks the private
                // putInteger(Object, Object) parser rather than the public int version.
                return putInteger(key, value);
            } else if (key.equals(background)) {
                return putColor(key, value);
            } else if (key.equals(foreground)) {
                return putColor(key, value);
            } else if (key.equals(font)) {
                return putFont(key, value);
            } else if (key.equals(horizontalAlignment)) {
                return putHorizAlign(key, value);
            } else if (key.equals(link)) {
                return putBoolean(key, value);
            } else if (key.equals(formula)) {
                // The Object casts select the private putString, which returns the previous value,
                // instead of the public void one.
                return putString((Object) key, (Object) value);
            } else {
                // Names not listed, including dictionnary, are stored as the raw string.
                return super.put(key, value);
            }
        } finally {
            changeNotifier.changed(this);
        }
    }

    /*************************/
    /*************************/
    /** TYPED ACCESS METHODS */
    /*************************/
    /*************************/

    public void putString(String property, String value) {
        // Public typed setters store the value as given and notify once, without the parsing done
        // in putProperty.
        put(property, value);
        changeNotifier.changed(this);
    }

    /**
     * Boxes to Integer, so a width set here reads back through getInteger and is written as a
     * plain number.
     */
    public void putInteger(String property, int value) {
        put(property, value);
        changeNotifier.changed(this);
    }

    public void putDouble(String property, double value) {
        put(property, value);
        changeNotifier.changed(this);
    }

    public void putBoolean(String property, boolean value) {
        put(property, value);
        changeNotifier.changed(this);
    }

    /**
     * Typed getters cast the stored value and return null when it is absent; a value of another
     * type throws ClassCastException, e.g. getInteger on the formula string.
     */
    public Integer getInteger(String property) {
        return (Integer) get(property);
    }

    public Double getDouble(String property) {
        return (Double) get(property);
    }

    /**
     * An absent property reads as false.
     */
    public boolean getBoolean(String property) {
        Boolean p = (Boolean) get(property);
        return p == null ? false : p.booleanValue();
    }

    public String getString(String property) {
        return (String) get(property);
    }

    public Color getColor(String property) {
        return (Color) get(property);
    }

    public Font getFont(String property) {
        return (Font) get(property);
    }

    /**
     * Holds a SwingConstants code when set through putProperty or the constructor.
     */
    public Integer getHorizontalAlignment() {
        return (Integer) get(horizontalAlignment);
    }

    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Writes one element per non-null value in HashMap order, which is unspecified. Values become
     * the text putProperty expects: Color as "r,g,b", Font as family, style and size, alignment
     * codes as names. Values of other types, and alignment codes other than the five handled, are
     * skipped. The name is written unescaped and only the value is escaped.
     */
    public void writeXML(FmeaBufferedWriter w) throws IOException {
        Iterator itr = keySet().iterator();
        while (itr.hasNext()) {
            String name = itr.next().toString();
            Object value = get(name);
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
                Color color = (Color) value;
                // E.g. pure red writes "255,0,0", which putColor parses back.
                string = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            } else if (value instanceof Font) {
                Font f = (Font) value;

                // font family
                string = f.getFamily() + "-";

                // font style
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
                // This gives a doubled dash, e.g. "Dialog--bold-12"; StringTokenizer in putFont
                // skips the empty token, so it reads back as family Dialog, bold, size 12. Italic
                // bold gives "italicbold", which putFont also accepts.
                string += "-" + style + "-";

                // font size
                string += f.getSize();
            } else if (name.equalsIgnoreCase(horizontalAlignment)) {
                // The codes are the SwingConstants values CENTER 0, LEFT 2, RIGHT 4, LEADING 10
                // and TRAILING 11; any other code is dropped.
                int align = ((Integer) value).intValue();
                switch (align) {
                    case 0x0:
                        string = HA_CENTER;
                        break;
                    case 0x2:
                        string = HA_LEFT;
                        break;
                    case 0x4:
                        string = HA_RIGHT;
                        break;
                    case 0xA:
                        string = HA_LEADING;
                        break;
                    case 0xB:
                        string = HA_TRAILING;
                        break;
                    default:
                        string = null;
                }
            }
            if (string == null) {
                continue;
            }
            // The tab count is raised just for this element's line.
            w.incTabCount();
            w.write("<GRAPHIC_PROPERTY ");
            w.write(" NAME=\"");
            w.write(name);
            w.write("\" VALUE=\"");
            w.write(escapeXml(string));
            w.writeln("\"></GRAPHIC_PROPERTY>");
            w.decTabCount();
        }
    }

    /**
     * Same conversion as writeXML, but writes empty-element tags with the given indent to any
     * Appendable.
     */
    public void toXML(Appendable out, String indent) throws IOException {
        Iterator itr = keySet().iterator();
        while (itr.hasNext()) {
            String name = itr.next().toString();

            Object value = get(name);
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
                Color color = (Color) value;
                string = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            } else if (value instanceof Font) {
                Font f = (Font) value;

                // font family
                string = f.getFamily() + "-";

                // font style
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

                // font size
                string += f.getSize();
            } else if (name.equalsIgnoreCase(horizontalAlignment)) {
                int align = ((Integer) value).intValue();
                switch (align) {
                    case 0x0:
                        string = HA_CENTER;
                        break;
                    case 0x2:
                        string = HA_LEFT;
                        break;
                    case 0x4:
                        string = HA_RIGHT;
                        break;
                    case 0xA:
                        string = HA_LEADING;
                        break;
                    case 0xB:
                        string = HA_TRAILING;
                        break;
                    default:
                        string = null;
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

    public Object readXML(Element node) {
        return null;
    }

    /**
     * & is replaced first so the entities from the later replacements are not escaped again; s
     * must be non-null, which both writers ensure by skipping null strings.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /*************************/
    /*************************/
    /********* HELPERS ********/
    /*************************/
    /*************************/
    private Object putInteger(Object property, Object value) {
        // Throws NumberFormatException for non-numeric text such as "12px".
        return super.put(property, Integer.parseInt((String) value));
    }

    private Object putBoolean(Object property, Object value) {
        // Any text other than "true", in any case, gives false.
        return super.put(property, Boolean.parseBoolean((String) value));
    }

    private Object putString(Object property, Object value) {
        return super.put(property, value.toString());
    }

    private Object putColor(Object property, Object value) {
        // Expects at least three comma-separated integers: extra tokens are ignored, fewer throw
        // NoSuchElementException, and components outside 0 to 255 make Color throw
        // IllegalArgumentException.
        StringTokenizer tokenizer = new StringTokenizer((String) value, ",");

        int r = Integer.parseInt(tokenizer.nextToken());
        int g = Integer.parseInt(tokenizer.nextToken());
        int b = Integer.parseInt(tokenizer.nextToken());

        return super.put(property, new Color(r, g, b));
    }

    private Object putFont(Object property, Object value) {
        // Expects family, style and size separated by dashes; empty parts between dashes are
        // skipped.
        StringTokenizer tokenizer = new StringTokenizer((String) value, "-");

        // get font family
        String family = tokenizer.nextToken();

        // get style
        String strStyle = tokenizer.nextToken();
        // Style words are found as substrings and combined, e.g. "italicbold" gives ITALIC | BOLD;
        // plain adds nothing because Font.PLAIN is 0.
        int style = 0;
        if (strStyle.contains("plain")) {
            style |= Font.PLAIN;
        }
        if (strStyle.contains("italic")) {
            style |= Font.ITALIC;
        }
        if (strStyle.contains("bold")) {
            style |= Font.BOLD;
        }

        int size = Integer.parseInt(tokenizer.nextToken());

        return super.put(property, new Font(family, style, size));
    }

    /**
     * Matches ignoring case; unknown text falls back to CENTER rather than failing.
     */
    private Object putHorizAlign(Object property, Object value) {
        String prop = (String) value;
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
            return super.put(property, SwingConstants.CENTER);
        }
    }
}
