/*
 * Computes a text diff as a list of EQUALS, REMOVED and ADDED pieces. startDiff calls the
 * recursive startDiff_rec and then merges consecutive EQUALS pieces. startDiff_rec handles the
 * trivial cases and strips the common prefix and suffix. It compares the middle as a whole when
 * neither side holds an inner newline, otherwise line by line through doDiffLine. doDiffLine pairs
 * lines by position, recurses into each pair, and compares the runs of newlines between lines with
 * addEoLs.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class CompareDiffText {

    public enum DiffType {
        EQUALS, ADDED, REMOVED
    }

    public static class Diff {
        private DiffType _type;
        private String _text;

        public Diff(DiffType _type, String _text) {
            this._type = _type;
            this._text = _text;
        }

        public DiffType getType() {
            return _type;
        }

        public String getText() {
            return _text;
        }

        /**
         * Two pieces are equal when their type matches and their text matches; the text is
         * compared null-safely.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Diff diff = (Diff) o;
            return _type == diff._type && Objects.equals(_text, diff._text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(_type, _text);
        }

        @Override
        public String toString() {
            return "Diff{" +
                    "_type=" + _type +
                    ", _text='" + _text + '\'' +
                    '}';
        }
    }

    /**
     * Example: "abc" against "abd" gives the prefix "ab" as EQUALS, then REMOVED "c" and ADDED
     * "d".
     */
    public static List<Diff> startDiff(final String text1, final String text2) {
        List<Diff> diffs = startDiff_rec(text1, text2);
        diffs = optimizeDiffs(diffs);
        return diffs;
    }

    public static List<Diff> startDiff_rec(final String text1, final String text2) {
        // When empty, the returned list is reused as the output; a non-empty one is already the
        // complete answer. Two empty texts give a single EQUALS piece with empty text.
        List<Diff> diffs = checkForOptimisations(text1, text2);
        if (diffs != null && !diffs.isEmpty())
            return diffs;

        String text1ToTreated, text2ToTreated;
        String preffixStr = getPreffix(text1, text2);
        text1ToTreated = text1.substring(preffixStr.length());
        text2ToTreated = text2.substring(preffixStr.length());

        // The suffix is taken from what remains after the prefix, so the two never overlap. "aa"
        // against "aaa" leaves "" and "a", which gives only ADDED "a".
        String suffixStr = getSuffix(text1ToTreated, text2ToTreated);
        text1ToTreated = text1ToTreated.substring(0, text1ToTreated.length() - suffixStr.length());
        text2ToTreated = text2ToTreated.substring(0, text2ToTreated.length() - suffixStr.length());

        List<Diff> list;
        // trim lets leading or trailing newlines stay in the single-piece comparison; only an
        // inner newline switches to line mode.
        if (!(text1ToTreated.trim().contains("\n") || text2ToTreated.trim().contains("\n"))) {
            list = new ArrayList<>();
            if (text1ToTreated.equals(text2ToTreated)) {
                list.add(new Diff(DiffType.EQUALS, text1ToTreated));
            }
            else {
                if (!text1ToTreated.isEmpty()) list.add(new Diff(DiffType.REMOVED, text1ToTreated));
                if (!text2ToTreated.isEmpty()) list.add(new Diff(DiffType.ADDED, text2ToTreated));
            }

        }
        else {
            list = doDiffLine(text1ToTreated, text2ToTreated);
        }

        // Pieces are emitted in text order: prefix, middle, suffix.
        if (preffixStr != null && !preffixStr.isEmpty())
            diffs.add(new Diff(DiffType.EQUALS, preffixStr));
        diffs.addAll(list);
        if (suffixStr != null && !suffixStr.isEmpty())
            diffs.add(new Diff(DiffType.EQUALS, suffixStr));
        return diffs;
    }

    private static List<Diff> checkForOptimisations(final String text1, final String text2) {
        List<Diff> list = new ArrayList<>();
        // A null text is handled like an empty one, as long as the other side is non-empty.
        if (text1 != null && !text1.isEmpty() && (text2 == null || text2.isEmpty())) {
            list.add(new Diff(DiffType.REMOVED, text1));
        }
        else if ((text1 == null || text1.isEmpty()) && (text2 != null && !text2.isEmpty())) {
            list.add(new Diff(DiffType.ADDED, text2));
        }
        else if (text1.equals(text2)) {
            list.add(new Diff(DiffType.EQUALS, text1));
        }
        return list;
    }

    private static String getPreffix(final String str1, final String str2) {
        return getCommonText(str1, str2);
    }

    private static String getSuffix(final String str1, final String str2) {
        // Reversing both strings turns the common-suffix search into a common-prefix search; the
        // result is reversed back.
        String str1Rev = new StringBuilder(str1).reverse().toString();
        String str2Rev = new StringBuilder(str2).reverse().toString();

        String common = new StringBuilder(getCommonText(str1Rev, str2Rev)).reverse().toString();
        return common;
    }

    private static String getCommonText(final String txt1, final String txt2) {
        char charTxt1, charTxt2;
        for (int i = 0; i < Math.min(txt1.length(), txt2.length()); i++) {
            charTxt1 = txt1.charAt(i);
            charTxt2 = txt2.charAt(i);
            if (charTxt1 != charTxt2) {
                return txt1.substring(0, i);
            }
        }
        // With no mismatch, one text is a prefix of the other, and the shorter one is the common
        // part.
        return (txt1.length() > txt2.length()) ? txt2 : txt1;
    }

    private static List<Diff> doDiffLine(final String text1ToTreat, final String text2ToTreat) {
        int currentIdxText1, currentIdxText2;
        String startingEoL1, startingEoL2, eols1, eols2, line1, line2;

        ArrayList<Diff> diffs = new ArrayList<>();

        // An empty side makes the whole other side a single addition or removal.
        if (text1ToTreat.length() == 0) {
            diffs.add(new Diff(DiffType.ADDED, text2ToTreat));
            return diffs;
        }
        if (text2ToTreat.length() == 0) {
            diffs.add(new Diff(DiffType.REMOVED, text1ToTreat));
            return diffs;
        }

        // Consecutive newlines produce empty elements that add no length. The newline run itself
        // is consumed by getNbrEoL after the preceding line, so the running indexes stay aligned
        // with the original texts.
        String[] splitedText1 = text1ToTreat.split("\n");
        String[] splitedText2 = text2ToTreat.split("\n");

        int maxSize = Math.max(splitedText1.length, splitedText2.length);
        currentIdxText1 = 0;
        currentIdxText2 = 0;

        // Newlines before the first line are compared first, and both indexes skip past them.
        startingEoL1 = getNbrEoL(text1ToTreat, currentIdxText1);
        startingEoL2 = getNbrEoL(text2ToTreat, currentIdxText2);

        currentIdxText1 += startingEoL1.length();
        currentIdxText2 += startingEoL2.length();

        diffs.addAll(addEoLs(startingEoL1, startingEoL2));

        for (int i = 0; i < maxSize; i++) {
            line1 = null;
            line2 = null;
            if (i < splitedText1.length) {
                line1 = splitedText1[i];
                currentIdxText1 += line1.length();
            }
            if (i < splitedText2.length) {
                line2 = splitedText2[i];
                currentIdxText2 += line2.length();
            }
            if (line1 != null && line2 != null) {
                // When both texts still have a line at this position, the pair is diffed
                // recursively; a line present on one side only is wholly ADDED or REMOVED.
                diffs.addAll(startDiff_rec(line1, line2));
            }
            else if (line1 == null && line2 != null) {
                diffs.add(new Diff(DiffType.ADDED, line2));
            }
            else if (line1 != null && line2 == null) {
                diffs.add(new Diff(DiffType.REMOVED, line1));
            }

            eols1 = getNbrEoL(text1ToTreat, currentIdxText1);
            currentIdxText1 += eols1.length();
            eols2 = getNbrEoL(text2ToTreat, currentIdxText2);
            currentIdxText2 += eols2.length();
            diffs.addAll(addEoLs(eols1, eols2));

        }
        return diffs;
    }

    /**
     * Newline runs are compared by length. "\n\n\n" against "\n" gives EQUALS "\n" and REMOVED
     * "\n\n".
     */
    private static List<Diff> addEoLs(final String eols1, final String eols2) {
        List<Diff> list = new ArrayList<>();
        final int lngth1 = eols1.length();
        final int lngth2 = eols2.length();
        if (lngth1 == 0 && lngth2 == 0)
            return list;

        if (lngth1 > lngth2) {
            if (lngth2 != 0) list.add(new Diff(DiffType.EQUALS, eols2));
            list.add(new Diff(DiffType.REMOVED, eols1.substring(lngth2)));
        }
        else if (lngth2 > lngth1) {
            if (lngth1 != 0) list.add(new Diff(DiffType.EQUALS, eols1));
            list.add(new Diff(DiffType.ADDED, eols2.substring(lngth1)));
        }
        else
            list.add(new Diff(DiffType.EQUALS, eols1));
        return list;
    }

    /**
     * Returns the run of '\n' characters starting at currentIdx. The result is empty when the
     * character there is not a newline or the index is past the end.
     */
    private static String getNbrEoL(final String wholeText, final int currentIdx) {
        final StringBuilder sb = new StringBuilder();
        char charac;
        for (int idx = currentIdx; idx < wholeText.length(); idx++) {
            charac = wholeText.charAt(idx);
            if (charac == '\n') {
                sb.append(charac);
            }
            else {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Merges each run of consecutive EQUALS pieces into one. [EQUALS "a", EQUALS "\n", ADDED "b"]
     * becomes [EQUALS "a\n", ADDED "b"]. Other pieces are kept unchanged, even when adjacent ones
     * share a type.
     */
    private static List<Diff> optimizeDiffs(List<Diff> diffs) {
        if (diffs.size() <= 1) return diffs;
        List<Diff> optimizedDiffs = new ArrayList<>();
        Diff oldDiff = null;
        Diff diff;
        for (int i = 0; i < diffs.size(); i++) {
            diff = diffs.get(i);
            if (diff.getType() == DiffType.EQUALS) {
                if (oldDiff != null) {
                    oldDiff = new Diff(DiffType.EQUALS, oldDiff.getText() + diff.getText());
                }
                else
                    oldDiff = diff;
            }
            else {
                if (oldDiff != null) {
                    optimizedDiffs.add(oldDiff);
                    oldDiff = null;
                }
                optimizedDiffs.add(diff);
            }
        }
        if (oldDiff != null) optimizedDiffs.add(oldDiff);
        return optimizedDiffs;
    }

}
