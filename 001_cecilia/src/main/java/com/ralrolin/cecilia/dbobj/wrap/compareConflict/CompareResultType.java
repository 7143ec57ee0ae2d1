/*
 * Compares one enumerate value, by name, across two DBEnum instances. Each side is encoded as the
 * name, a '#' separator and its colour, so a colour change alone makes withDiff true. The
 * character diff built in the constructor drops everything from the separator onward, so
 * highlighting only covers name differences. getResultDetailledForText then wraps the inherited
 * highlighted HTML in a font tag using that side's colour.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;

import java.awt.Color;
import java.util.List;

/**
 * Cette comparaison, si elle ne contient pas de conflit doit quand même
 * detecter les types qui ont des couleurs différentes pour les afficher dans
 * les bonnes couleurs :)
 *
 */
public class CompareResultType implements CompareResult {

    private static final char SEPARATOR = '#';

    private List<CompareDiffText.Diff> _diffs;
    private DBEnum _wrap1;
    private DBEnum _wrap2;
    private String _name;

    /**
     * initListDiff runs at the end, after the fields are set, because getData dereferences both
     * enums and uses the name; a null enum fails here.
     */
    public CompareResultType(DBEnum wrap1, DBEnum wrap2, String nameType) {
        _wrap1 = wrap1;
        _wrap2 = wrap2;

        _name = nameType;

        // Traitement des différences //
        // ============================================================================ //
        _diffs = initListDiff();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getCategory() {
        return ResMsgVoc.getString("VOC_TYPE");
    }

    @Override
    public boolean withDiff() {
        String data1 = getData(IDX_DATA1);
        String data2 = getData(IDX_DATA2);

        if (data1 == null ^ data2 == null) {
            return false;
        }

        if (data1 == null && data2 == null) {
            return true;
        }
        // The colour part is compared too, so two matching names with different colours still
        // differ.
        return !(data1.equals(data2));
    }

    @Override
    public String getData(int idx) {
        DBEnum dbEnum = (idx == 0) ? _wrap1 : _wrap2;
        // When the value is missing from one enum its data is empty, so the diff marks the other
        // side's whole name as added or removed.
        if (!dbEnum.valueExist(_name)) {
            return "";
        }
        // écriture du nom de ce type
        StringBuilder sb = new StringBuilder();
        sb.append(_name);
        // ajouter le caractère réservé pour bien différencier sa couleur
        sb.append(SEPARATOR);
        // écriture de la couleur
        sb.append(dbEnum.getColorEnumerate(_name));
        return sb.toString();
    }

    @Override
    public String getResultInfo() {
        return null;
    }

    @Override
    public List<CompareDiffText.Diff> initListDiff() {

        String data1 = getData(IDX_DATA1);
        String data2 = getData(IDX_DATA2);
        // on ne compare que les noms, sans la couleur
        if (data1.contains(String.valueOf(SEPARATOR))) {
            // For example "LOW#java.awt.Color[r=255,g=0,b=0]" is cut down to "LOW" before diffing.
            data1 = data1.substring(0, data1.indexOf(SEPARATOR));
        }
        if (data2.contains(String.valueOf(SEPARATOR))) {
            data2 = data2.substring(0, data2.indexOf(SEPARATOR));
        }
        return CompareDiffText.startDiff(data1, data2);
    }

    @Override
    public List<CompareDiffText.Diff> getListDiff() {
        return _diffs;
    }

    @Override
    public String getResultDetailledForText(int idx) {

        String result = CompareResult.super.getResultDetailledForText(idx);

        DBEnum dbEnum = (idx == 0) ? _wrap1 : _wrap2;
        Color c = dbEnum.getColorEnumerate(_name);
        // The colour is fetched before the existence check; if the value is absent or has no
        // colour, the inherited HTML is returned unchanged.
        if (!dbEnum.valueExist(_name) || c == null) {
            return result;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<font color=\"rgb(");
        // Writes decimal components, for example rgb(213,0,0).
        sb.append(c.getRed()).append(',').append(c.getGreen()).append(',').append(c.getBlue());
        sb.append(")\">");
        // The inherited html tags are removed so the content sits inside the single html wrapper
        // that starts with the font tag.
        sb.append(result.replace("<html>", "").replace("</html>", ""));
        sb.append("</p>");
        sb.append("</html>");
        return sb.toString();

    }

    @Override
    public boolean isObjectPresent(int idx) {
        // Presence is judged by a non-null colour rather than by valueExist.
        return ((idx == 0 ? _wrap1 : _wrap2).getColorEnumerate(_name) != null);
    }

}
