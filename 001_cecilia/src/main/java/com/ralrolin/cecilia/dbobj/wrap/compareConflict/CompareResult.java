package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import java.util.List;

/**
 * décrit le Résultat d'une comparaison pour afficher ou non qu'il y a une
 * comparaison mais aussi les informations nécessaires pour que l'utilisateur
 * puisse s'apercevoir des différences
 *
 */
public interface CompareResult {

    public String getName();
    public String getCategory();
    public boolean withDiff();
    public String getData(int idx);
    public String getResultInfo();
    public boolean isObjectPresent(int idx);

    public static final int IDX_DATA1 = 0;
    public static final int IDX_DATA2 = 1;

    /**
     * Renvoie le résultat de la comparaison en détail
     */
    public default String getResultDetailled(int idx) {
        return getData(idx);
    }

    /**
     * Implementations call this from their constructor, so getData must already work with the
     * fields set before the call.
     */
    public default List<CompareDiffText.Diff> initListDiff() {

        String data1 = getData(IDX_DATA1);
        String data2 = getData(IDX_DATA2);
        return CompareDiffText.startDiff(data1, data2);
    }

    /**
     * Renvoie une information en prenant en compte que l'on va afficher le
     * résultat détaillé dans un champ text
     */
    public default String getResultDetailledForText(int idx) {

        // Without a diff list the whole text is escaped; null text stays null.
        List<CompareDiffText.Diff> diffs = getListDiff();
        if (diffs == null) {
            String txt = getResultDetailled(idx);
            if (txt != null) {
                txt = CompareUtils.convertToHtmlText(txt);
            }
            return txt;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        for (CompareDiffText.Diff diff : diffs) {
            switch (diff.getType()) {
                case EQUALS:
                    sb.append(CompareUtils.convertToHtmlText(diff.getText()));
                    break;
                case REMOVED:
                case ADDED:

                    // Side 1 shows only its removed parts highlighted, side 2 only its added
                    // parts; the other side's changes are omitted entirely.
                    boolean write = ((idx == IDX_DATA1 && diff.getType() == CompareDiffText.DiffType.REMOVED) || (idx == IDX_DATA2 && diff.getType() == CompareDiffText.DiffType.ADDED));
                    if (write) {
                        sb.append("<b style=\"color:#d50000\">");
                        sb.append(CompareUtils.convertToHtmlText(diff.getText()));
                        sb.append("</b>");
                    }
                    break;
                default:
                    // rien
            }
        }

        sb.append("</html>");
        return sb.toString();
    }

    public List<CompareDiffText.Diff> getListDiff();

}
