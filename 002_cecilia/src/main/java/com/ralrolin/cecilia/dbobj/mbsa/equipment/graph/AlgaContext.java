/*
 * Carries the mutable settings that alga graphics read while painting: view rectangle, zoom,
 * printing versus screen display, link drawing order, port painting and label policy. It also
 * caches fonts and strokes in per-instance maps keyed by small value classes. Missing or negative
 * arguments are replaced by defaults before lookup, so equal requests share one object. Color
 * helpers pick colors from link validity, selection, lock state and display mode. The caches are
 * never cleared.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class contains informations necessary to paint the alga objects
 */
public class AlgaContext {

    // ---- These infos control how the AlgaContent elements will be paint ----
    Rectangle _viewRect = new Rectangle(0, 0, 100, 50);

    /**
     * @return the area actually painted
     */
    public Rectangle getRectView() {
        // paintSheetsIcon places the sheet tabs relative to this rectangle's top-left corner. The
        // setter stores the given rectangle itself.
        return _viewRect;
    }

    public void setRectView(Rectangle rect) {
        _viewRect = rect;
    }
    double _zoom = 1.0;

    public double getZoom() {
        return _zoom;
    }

    public void setZoom(double zoom) {
        _zoom = zoom;
    }
    /**
     * isDisplay is always the negation of this flag, and the color helpers use it to skip
     * selection colors when printing.
     */
    boolean _bPrinting = false;  // - This enables a printing to change the way to paint some alga objects

    public boolean isPrinting() {
        return _bPrinting;
    }

    public void setPrinting(boolean b) {
        _bPrinting = b;
    }

    public boolean isDisplay() {
        return !_bPrinting;
    }
    /**
     * Defaults to BG, so containers draw links behind other shapes unless changed.
     */
    AltaContentDisplayPreferencies.LinkDisplay _bLinkInFront = AltaContentDisplayPreferencies.LinkDisplay.BG;

    public AltaContentDisplayPreferencies.LinkDisplay getLinkDisplay() {
        return _bLinkInFront;
    }

    public void setLinkDisplay(AltaContentDisplayPreferencies.LinkDisplay b) {
        _bLinkInFront = b;
    }
    boolean _bPaintingPort = true;

    public boolean isPaintingPort() {
        return _bPaintingPort;
    }

    public void setPaintingPort(boolean b) {
        _bPaintingPort = b;
    }

    public static enum PolicyLabel {

        NONE(ResMsgVoc.getString("VOC_AUCUN")),
        NODE(ResMsgOcas.getString("VIEW_LABELS_NODES")),
        LINK(ResMsgOcas.getString("VIEW_LABELS_LINKS")),
        ALL(ResMsgOcas.getString("VIEW_LABELS_ALL"));
        String _label;

        PolicyLabel(String label) {
            _label = label;
        }

        public String getLabel() {
            return _label;
        }

        public static class SpecificTableCellRenderer extends DefaultTableCellRenderer {

            public SpecificTableCellRenderer() {
                super();
                this.setOpaque(true);
                this.setHorizontalAlignment(JLabel.CENTER);
            }

            /**
             * Calls super first so the selection colors and border are set, then replaces the text
             * with the localized label for PolicyLabel values.
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value instanceof PolicyLabel) {
                    this.setText(((PolicyLabel) value).getLabel());
                }
                return this;
            }
        }

        public static class SpecificListCellRenderer extends DefaultListCellRenderer {

            /**
             * Same as the table renderer: the default rendering is kept and only the text becomes
             * the localized label.
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof PolicyLabel) {
                    this.setText(((PolicyLabel) value).getLabel());
                }
                return this;
            }
        }
    }
    /**
     * Defaults to NODE: node labels are shown, link labels are not.
     */
    PolicyLabel _labelPolicy = PolicyLabel.NODE;

    // Utilisation d'une polices a chasse "fixe" pour avoir des afficahges alignees
    public static final String FONT_COURRIER_NAME = "Courier";

    public PolicyLabel getPolicyLabel() {
        return _labelPolicy;
    }

    public void setPolicyLabel(PolicyLabel v) {
        _labelPolicy = v;
    }

    /**
     * Tells whether a label of kind v is shown under the current policy. With policy ALL, NODE and
     * LINK both return true; with policy NODE, LINK returns false. NONE and ALL match only
     * themselves.
     */
    public boolean itsCompatiblePolicyLabel(PolicyLabel v) {
        switch (v) {
            case NONE:
                return _labelPolicy  == PolicyLabel.NONE;
            case ALL:
                return _labelPolicy  == PolicyLabel.ALL;
            case NODE:
                return _labelPolicy  == PolicyLabel.ALL || _labelPolicy == PolicyLabel.NODE;
            case LINK:
                return _labelPolicy  == PolicyLabel.ALL || _labelPolicy == PolicyLabel.LINK;
            default:
                return false;
        }
    }

    // ------- Cache for directory of font used by alga --------
    private static class FontDefine {

        String _name;
        int _type;
        int _size;

        FontDefine(String name, int type, int size) {
            this._name = name;
            this._type = type;
            this._size = size;
        }

        @Override
        public int hashCode() {
            // Built from the same three fields that equals compares, so equal keys always hash
            // alike. _name must not be null, or hashCode and equals throw NullPointerException.
            return ((_name.hashCode() * 7) + _type) * 5 + _size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof FontDefine)) {
                return false;
            }
            FontDefine other = (FontDefine) obj;
            if (!other._name.equals(_name)) {
                return false;
            }
            if (other._type != _type) {
                return false;
            }
            if (other._size != _size) {
                return false;
            }
            return true;
        }
    }
    /**
     * Maps a resolved name, style and size to one shared Font, so repeated requests do not create
     * new Font objects.
     */
    Map<FontDefine, Font> _mapFonts = new HashMap<FontDefine, Font>();

    public Font getFont(String fontName, int fontType, int fontSize) {
        // Null or empty names and negative style or size are replaced with the current defaults
        // before the key is built. A request of (null, -1, -1) with the initial defaults is cached
        // under Courier, PLAIN, 12. A null default name would make the key's hashCode throw.
        if (fontName == null || fontName.isEmpty()) {
            fontName = _fontDefaultName;
        }
        if (fontType < 0) {
            fontType = _fontDefaultType;
        }
        if (fontSize < 0) {
            fontSize = _fontDefaultSize;
        }

        FontDefine def = new FontDefine(fontName, fontType, fontSize);
        Font font = _mapFonts.get(def);
        if (font == null) {
            font = new Font(def._name, def._type, def._size);
            _mapFonts.put(def, font);
        }
        return font;
    }
    String _fontDefaultName = FONT_COURRIER_NAME;
    int _fontDefaultType = Font.PLAIN;
    int _fontDefaultSize = 12;

    public void setDefaultFontName(String fontName) {
        _fontDefaultName = fontName;
    }

    public void setDefaultFontType(int fontType) {
        _fontDefaultType = fontType;
    }

    public void setDefaultFontSize(int fontSize) {
        _fontDefaultSize = fontSize;
    }

    // ----- Cache for directory of stroke used by alga --------
    private static class StrokeDefine {

        int _size;
        int _cap;
        int _join;
        boolean _dash;

        StrokeDefine(int size, int cap, int join, boolean dash) {
            // Negative fields are normalized here, before hashing. (-1, -1, -1, false) and (1,
            // CAP_BUTT, JOIN_BEVEL, false) are therefore equal keys and share one cached stroke.
            if (size < 0) {
                size = 1;
            }
            if (cap < 0) {
                cap = BasicStroke.CAP_BUTT;
            }
            if (join < 0) {
                join = BasicStroke.JOIN_BEVEL;
            }
            this._size = size;
            this._cap = cap;
            this._join = join;
            this._dash = dash;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, so equal keys always hash alike.
            return ((_size * 7 + _cap) * 5 + _join) * 3 + (_dash ? 1 : 0);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof StrokeDefine)) {
                return false;
            }
            StrokeDefine other = (StrokeDefine) obj;
            if (other._size != _size) {
                return false;
            }
            if (other._cap != _cap) {
                return false;
            }
            if (other._join != _join) {
                return false;
            }
            if (other._dash != _dash) {
                return false;
            }
            return true;
        }
    }
    /**
     * Maps each normalized stroke key to one shared stroke instance.
     */
    Map<StrokeDefine, Stroke> _mapStrokes = new HashMap<StrokeDefine, Stroke>();

    public Stroke getStroke(int size, int cap, int join, boolean dash) {
        StrokeDefine def = new StrokeDefine(size, cap, join, dash);
        Stroke stroke = _mapStrokes.get(def);
        if (stroke == null) {
            // Dashed strokes use this fixed dash array with a miter limit of 10 and phase 0. Plain
            // strokes use BasicStroke's default miter limit. Both take the normalized size, cap
            // and join from the key.
            if (dash) {
                float dashPattern[] = {10f, 10f, 10f, 10f, 30f, 10f, 30f, 10f, 30f, 10f, 10f, 10f, 10f, 10f, 10f, 30f};
                stroke = new BasicStroke(def._size, def._cap, def._join, 10.f, dashPattern, 0.0f);
            } else {
                stroke = new BasicStroke(def._size, def._cap, def._join);
            }
            _mapStrokes.put(def, stroke);
        }
        return stroke;
    }

    // ------------------- Color Management --------------------
    public java.awt.Color getDefaultColor() {
        return Color.black;
    }

    /**
     * Locked wins over everything, so it is gray even when printing. Otherwise the color is blue
     * on screen and the default black when printing.
     */
    public java.awt.Color getColorSelect(boolean locked) {
        if (locked) {
            return Color.gray;
        } else if (isDisplay()) {
            return Color.blue;
        } else {
            return getDefaultColor();
        }
    }

    public java.awt.Color getColorLink(AltaLink link, boolean selected, boolean locked) {
        // A link that fails verify is red in every mode, even when printing. Otherwise the
        // selection color is used only when the link is selected and the context is displaying,
        // and black in all other cases.
        if (!link.verify()) {
            return Color.red;
        } else if (selected && isDisplay()) {
            return getColorSelect(locked);
        } else {
            return getDefaultColor();
        }
    }

    public java.awt.Color getColorFlow(AltaFlow flow, boolean selected, boolean locked) {
        // Same rule as for links, minus the validity check: selection color only when selected on
        // screen, black otherwise.
        if (selected && isDisplay()) {
            return getColorSelect(locked);
        } else {
            return getDefaultColor();
        }
    }

    public DBIconRenderer getIconSub(AltaSub sub) {
        return sub.getNode().getIconRenderer();
    }
}
