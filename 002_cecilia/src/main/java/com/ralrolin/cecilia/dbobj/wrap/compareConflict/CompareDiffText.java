/*
 * Computes a character-level diff of two texts as an ordered list of Diff entries tagged EQUALS,
 * REMOVED or ADDED. startDiff calls startDiff_rec, which strips the common prefix and suffix of
 * both texts. If the middle part has an inner newline, doDiffLine splits it into lines, pairs them
 * by position and diffs each pair by recursing into startDiff_rec; otherwise the middle is marked
 * as one removed block and one added block. Runs of newlines are compared only by count, through
 * getNbrEoL and addEoLs. A last pass in optimizeDiffs merges neighbouring EQUALS entries.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class qui permet de comparer deux textes et de présenter les diffs avec les résultats
 */
public abstract class CompareDiffText {

	/*
	 * L'algorithme du Diff text ne travail que sur les \n
	 */
	
	
	public static List<Diff> startDiff(String text1, String text2){
		// Example: "abcX" and "abcY" give EQUALS "abc", REMOVED "X", ADDED "Y". Neighbouring
		// EQUALS entries are merged only here, not in the recursive results.
		List<Diff> diffs = startDiff_rec(text1, text2);
		diffs = optimizeDiffs(diffs);
		return diffs;
	}

	public static List<Diff> startDiff_rec(String text1, String text2){
		// The shortcut list is a new list on each call. It is non-empty when only one side has
		// content or both sides are equal; otherwise it stays empty and is reused below as the
		// output list.
		List<Diff> diffs = checkForOptimisations(text1, text2);
		if(diffs != null && !diffs.isEmpty()){
			return diffs;
		}

		String preffixStr = getPreffix(text1, text2);
		String text1ToTreated = text1.substring(preffixStr.length());
		String text2ToTreated = text2.substring(preffixStr.length());

		// The suffix is searched only in what is left after removing the prefix, so prefix and
		// suffix cannot overlap.
		String suffixStr = getSuffix(text1ToTreated, text2ToTreated);
		text1ToTreated = text1ToTreated.substring(0, text1ToTreated.length() - suffixStr.length());
		text2ToTreated = text2ToTreated.substring(0, text2ToTreated.length() - suffixStr.length());

		List<Diff> list;
		// Because of the trim, newlines only at the ends of the middle part do not start the
		// line-by-line path; only an inner newline does.
		if((text1ToTreated.trim().contains("\n")) || text2ToTreated.trim().contains("\n")){
			list = doDiffLine(text1ToTreated, text2ToTreated);
		} else{
			list = new ArrayList<>();
			if(text1ToTreated.equals(text2ToTreated)){
				list.add(new Diff(DiffType.EQUALS, text1ToTreated));
			} else{
				// Differing single-line middles become one REMOVED block and then one ADDED block,
				// and an empty side is skipped.
				if(!text1ToTreated.isEmpty()){
					list.add(new Diff(DiffType.REMOVED, text1ToTreated));
				}
				if(!text2ToTreated.isEmpty()){
					list.add(new Diff(DiffType.ADDED, text2ToTreated));
				}
			}
		}
		// The prefix goes first and the suffix last, so the entries follow the reading order of
		// the texts.
		if(preffixStr != null && !preffixStr.isEmpty()){
			diffs.add(new Diff(DiffType.EQUALS, preffixStr));
		}
		diffs.addAll(list);
		if(suffixStr != null && !suffixStr.isEmpty()){
			diffs.add(new Diff(DiffType.EQUALS, suffixStr));
		}
		return diffs;
	}

	private static List<Diff> checkForOptimisations(String text1, String text2){
		List<Diff> l = new ArrayList<>();
		// The three branches handle: only text1 has content, only text2 has content, or both are
		// equal (this also covers two empty strings).
		if(text1 != null && !text1.isEmpty() && (text2 == null || text2.isEmpty())){
			l.add(new Diff(DiffType.REMOVED, text1));
		} else if((text1 == null || text1.isEmpty()) && text2 != null && !text2.isEmpty()){
			l.add(new Diff(DiffType.ADDED, text2));
		} else if(text1.equals(text2)){
			l.add(new Diff(DiffType.EQUALS, text1));
		}
		return l;
	}

	private static String getPreffix(String text1, String text2){
		return getCommonText(text1, text2);
	}

	private static String getSuffix(String text1, String text2){
		// Reversing both texts, taking their common prefix and reversing it back gives the common
		// suffix; for example, "xend" and "yend" give "end".
		String text1Rev = new StringBuilder(text1).reverse().toString();
		String text2Rev = new StringBuilder(text2).reverse().toString();
		return new StringBuilder(getCommonText(text1Rev, text2Rev)).reverse().toString();
	}

	private static String getCommonText(String text1, String text2){
		// The scan runs up to the shorter length and stops at the first differing char. If no char
		// differs, the shorter text is the common part; for example, "ab" and "abc" give "ab".
		for(int i=0; i<Math.min(text1.length(), text2.length()); i++){
			char charTxt1 = text1.charAt(i);
			char charTxt2 = text2.charAt(i);

			if(charTxt1 != charTxt2){
				return text1.substring(0, i);
			}
		}

		return text1.length() > text2.length() ? text2 : text1;
	}

	private static List<Diff> doDiffLine(String text1ToTreat, String text2ToTreat){
		ArrayList<Diff> diffs = new ArrayList<>();
		// An empty side turns the whole other side into one block, with no per-line work.
		if(text1ToTreat.length() == 0){
			diffs.add(new Diff(DiffType.ADDED, text2ToTreat));
			return diffs;
		} else if(text2ToTreat.length() == 0){
			diffs.add(new Diff(DiffType.REMOVED, text1ToTreat));
			return diffs;
		}
		// split drops trailing empty strings but keeps leading and inner ones. The two index
		// counters therefore walk the original texts separately to find each run of newlines.
		String[] splitedText1 = text1ToTreat.split("\n");
		String[] splitedText2 = text2ToTreat.split("\n");
		// Lines are paired by position. Once the shorter array runs out, each extra line becomes a
		// whole ADDED or REMOVED entry.
		int maxSize = Math.max(splitedText1.length, splitedText2.length);
		int currentIdxText1 = 0;
		int currentIdxText2 = 0;

		//Ajout des EOL au debut de ligne
		String startingEoL1 = getNbrEoL(text1ToTreat, currentIdxText1);
		String startingEoL2 = getNbrEoL(text2ToTreat, currentIdxText2);
		// Each counter moves forward by the line lengths and newline counts it has passed, so that
		// each getNbrEoL call starts right after the current line in its own text.
		currentIdxText1 += startingEoL1.length();
		currentIdxText2 += startingEoL2.length();
		diffs.addAll(addEoLs(startingEoL1, startingEoL2));

		for(int i=0; i<maxSize; i++){

			String line1 = null;
			String line2 = null;
			if(i<splitedText1.length){
				line1 = splitedText1[i];
				currentIdxText1 += line1.length();
			}
			if(i<splitedText2.length){
				line2 = splitedText2[i];
				currentIdxText2 += line2.length();
			}

			if(line1 != null && line2 != null){
				// Paired lines recurse, so their common prefix and suffix are found at character
				// level.
				diffs.addAll(startDiff_rec(line1, line2));
			} else if(line1 == null && line2 != null){
				diffs.add(new Diff(DiffType.ADDED, line2));
			} else if(line1 != null && line2 == null){
				diffs.add(new Diff(DiffType.REMOVED, line1));
			}

			//Append EOL
			String eols1 = getNbrEoL(text1ToTreat, currentIdxText1);
			currentIdxText1 += eols1.length();
			String eols2 = getNbrEoL(text2ToTreat, currentIdxText2);
			currentIdxText2 += eols2.length();
			diffs.addAll(addEoLs(eols1, eols2));
		}
		return diffs;
	}

	/**
	 * Permet de retourner les EOL à partir du curent Idx
	 */
	private static String getNbrEoL(final String wholeText, final int currentIdx){
		StringBuilder sb = new StringBuilder();
		// Collects the consecutive '\n' chars that start at currentIdx. The result is empty when
		// that char is not a newline, or when the index is at or past the end.
		for(int idx = currentIdx; idx < wholeText.length(); idx++){
			char charac = wholeText.charAt(idx);
			if(charac != '\n'){
				break;
			}
			sb.append(charac);
		}
		return sb.toString();
	}

	private static List<Diff> optimizeDiffs(List<Diff> diffs){
		// A pending EQUALS entry is held in oldDiff, and each following EQUALS text is joined to
		// it in a new Diff. The pending entry is added before any REMOVED or ADDED entry, and
		// again at the end. For example, EQUALS "a", EQUALS "\n", ADDED "b" become EQUALS "a\n",
		// ADDED "b".
		if(diffs.size() <= 1){
			return diffs;
		}
		List<Diff> optimizedDiffs = new ArrayList<>();
		Diff oldDiff = null;
		for(int i=0; i<diffs.size(); i++){
			Diff diff = diffs.get(i);
			if(diff.getType() == DiffType.EQUALS){
				if(oldDiff != null){
					oldDiff = new Diff(DiffType.EQUALS, oldDiff.getText() + diff.getText());
				} else{
					oldDiff = diff;
				}
			} else{
				if(oldDiff != null){
					optimizedDiffs.add(oldDiff);
					oldDiff = null;
				}
				optimizedDiffs.add(diff);
			}
		}
		if(oldDiff != null){
			optimizedDiffs.add(oldDiff);
		}
		return optimizedDiffs;
	}

	/**
	 * Permet d'ajouter les EOL début de ligne. Lorsque les nombre de char est different, on va considérer que c'est des delete ou addition
	 */
	private static List<Diff> addEoLs(final String startingEoL1, final String startingEoL2){
		List<Diff> l = new ArrayList<>();
		int lngth1 = startingEoL1.length();
		int lngth2 = startingEoL2.length();

		if(lngth1 == 0 && lngth2 == 0){
			return l;
		} else if(lngth1 > lngth2){
			if(lngth2 != 0){
				l.add(new Diff(DiffType.EQUALS, startingEoL2));
			}
			l.add(new Diff(DiffType.REMOVED, startingEoL1.substring(lngth2)));
		} else if(lngth2 > lngth1){
			if(lngth1 != 0){
				l.add(new Diff(DiffType.EQUALS, startingEoL1));
			}
			l.add(new Diff(DiffType.ADDED, startingEoL2.substring(lngth1)));
		} else{
			l.add(new Diff(DiffType.EQUALS, startingEoL1));
		}
		return l;
	}

	/**
	 * TYPE permettant de connaitre le type de Diff à réaliser entre les deux textes
	 */
	public static enum DiffType{
		EQUALS,// Le texte est égal
		ADDED, // Le texte a été ajouté
		REMOVED;// Le texte a été supprimé
	}


	/**
	 * Pairs a DiffType with its text and has no setters. equals and hashCode use both fields, so
	 * two entries with the same type and text compare equal.
	 */
	public static class Diff{
		private DiffType _type;
		private String _text;

		public Diff(final DiffType type, final String text){
			_type = type;
			_text = text;
		}

		public DiffType getType() {
			return _type;
		}

		public String getText(){
			return _text;
		}

		@Override
		public boolean equals(Object o){
			if(this == o){
				return true;
			}
			if(o == null || getClass() != o.getClass()){
				return false;
			}
			Diff diff = (Diff) o;
			return _type == diff._type && Objects.equals(_text, diff._text);
		}

		@Override
		public int hashCode(){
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
}
