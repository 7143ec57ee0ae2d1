/*
 * Compares the link color map that two AltaSystem objects hold for one AltaType. withDiff tests
 * whether each map is present and whether the two are equal. getData turns one side's item values
 * into sorted, newline-separated text, and getResultDetailledForText wraps each value in the
 * inherited HTML detail with that item's color. A missing color set or map counts as absent and
 * gives empty data. The diff list is built once in the constructor and then only returned.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;

public class CompareLinkColorResult implements CompareResult {

    private List<CompareDiffText.Diff> _diffs;

    private AltaSystem _system1, _system2;

    private AltaType _type;

    public CompareLinkColorResult(final AltaSystem system1, final AltaSystem system2, final AltaType type) {
        this._system1 = system1;
        this._system2 = system2;
        this._type = type;
        this._diffs = initListDiff();
    }

    @Override
    public String getName() {
        return _type.getValue();
    }

    @Override
    public String getCategory() {
        return ResMsgOcas.getString("MENU_LINK_COLORS");
    }

    @Override
    public boolean withDiff() {

        // A system without colors is treated the same as one without a map for this type.
        final AltaColor.ColorMap colorMap1 = (_system1.getColors() != null) ? _system1.getColors().getColorMap(_type) : null;
        final AltaColor.ColorMap colorMap2 = (_system2.getColors() != null) ? _system2.getColors().getColorMap(_type) : null;

        // A difference exists when exactly one side has a map. If both are missing they count as
        // equal; otherwise the maps' own equals decides.
        if (colorMap1 == null ^ colorMap2 == null) return true;
        if (colorMap1 == null && colorMap2 == null) return false;

        return !colorMap1.equals(colorMap2);

    }

    @Override
    public String getData(final int idx) {
        final AltaSystem system = (idx == 0) ? _system1 : _system2;
        // getData allows getColors() to be null, as withDiff does.
        final AltaColor color = system.getColors();
        final AltaColor.ColorMap colorMap = ((color != null) ? color.getColorMap(_type) : null);
        if (colorMap == null) return "";

        // Sorting makes the text independent of item order; items with values "b" and "a" give
        // "a", newline, "b", newline.
        final List<String> types = colorMap.getItems().stream()
                .map(item -> item.getValue()).sorted().collect(Collectors.toList());

        final StringBuilder sb = new StringBuilder();
        for (String str : types) {
            sb.append(str).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String getResultInfo() {
        return null;
    }

    @Override
    public List<CompareDiffText.Diff> getListDiff() {
        return _diffs;
    }

    /**
     * Starts from the default detail text and colors the values of this side only.
     */
    @Override
    public String getResultDetailledForText(int idx) {
        String result = CompareResult.super.getResultDetailledForText(idx);

        final AltaSystem system = (idx == 0) ? _system1 : _system2;
        final AltaColor c = system.getColors();

        if (c != null && c.getColorMap(_type) != null) {
            AltaColor.ColorMap map = c.getColorMap(_type);
            List<AltaColor.ColorMap.Item> items = map.getItems();
            List<String> strs = items.stream().map((AltaColor.ColorMap.Item e) -> e.getValue()).collect(Collectors.toList());
            for (String str : strs) {
                Color color = map.getColor(str);
                StringBuilder sb = new StringBuilder();
                sb.append("<font color=\"rgb(");
                sb.append(color.getRed()).append(',').append(color.getGreen()).append(',').append(color.getBlue());
                sb.append(")\">");
                sb.append(str);
                sb.append("</font>");
                // Every occurrence of the value followed by <br> is wrapped in a font tag carrying
                // the item's RGB color. An item colored pure red, for example, gets rgb(255,0,0).
                result = result.replace(str + "<br>", sb.toString() + "<br>");
            }
            return result;
        }
        else
            return result;
    }

    @Override
    public boolean isObjectPresent(int idx) {
        if (idx == 0 || idx == 1) {
            // A side is present only when getData returns non-empty text, which requires a color
            // map with at least one item.
            return getData(idx) != null && !getData(idx).isEmpty();
        }
        else
            throw new IllegalArgumentException();
    }

}
