/*
 * Row filter that matches a row's string against a pattern where '*' stands for any run of
 * characters. setSearchString splits the pattern into SearchString pieces once, and filter checks
 * each row string against them with isASearchEvent. An empty pattern or a deselected filter lets
 * every row through.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import java.util.List;
import java.util.Vector;

public abstract class FilterString<T> extends FilterAbstract<T> {
	boolean _isSelect = false;
	String _strFilter = "";
	List<SearchString> _searchs;

	public FilterString(String strLabel) { super(strLabel); }

	public boolean isSelected() { return _isSelect; }
	public void setSelected(boolean value) { _isSelect = value; }
	public String getSearchString() { return _strFilter; }
	public void setSearchString(String value) {
		_strFilter = value;
		// An empty pattern clears the pieces so filter skips matching.
		if(_strFilter.length()>0)
			_searchs = buildTabSearchString(_strFilter);
		else
			_searchs = null;
	}

	/** Chaîne de la ligne à comparer au filtre
	 */
	public abstract String getString(T row);

	@Override
	public boolean filter(T row) {
		if(_isSelect && _searchs!=null && !isASearchEvent(getString(row),_searchs)) return false;
		return true;
	}

	/******************************************************************************
	 *
	 * SearchString CLASS
	 *
	 *****************************************************************************/
	public static class SearchString {
		private String _value;
		/**
		 * True when a '*' came earlier in the pattern, so the piece need not start the string.
		 */
		private boolean _before;
		/**
		 * True when a '*' follows the piece; false means the piece must end the string.
		 */
		private boolean _after;

		public SearchString(String value, boolean before, boolean after) {
			_value = new String(value);
			_before = before;
			_after = after;
		}

		public String getValue() { return _value; }
		public boolean isStringBefore() { return _before;	}
		public boolean isStringAfter() { return _after; }
	}

	/**
	 * Consumes pieces in order, cutting the matched prefix after each so later pieces search only
	 * the remainder. A piece with after uses its first occurrence; a final piece without after
	 * uses its last occurrence and must reach the end; a piece without before must be first and
	 * sit at 0. Example: "a*b" against "axb" matches "a" at 0, leaves "xb", then finds "b" ending
	 * the string, so true; against "xab", "a" is at 1, so false.
	 */
	public static boolean isASearchEvent(String eventName, List<SearchString> tabSearchString) {
		String localEventName = new String(eventName);
		int position;
		boolean before = false;

		for (SearchString searchString : tabSearchString) {
			// cas particulier de la chaine vide
			if (searchString.getValue().equals("") && searchString.isStringBefore()) {
				return true;
			}

			if (searchString.isStringAfter()) {
				// recherche la premiere occurence de la chaine
				position = localEventName.indexOf(searchString.getValue());
				if (position == -1) {
					return false;
				} else {
					if (searchString.isStringBefore()) {
						// il n'y a pas de probleme
					} else {
						if (before == true || position != 0) {
							return false;
						}
					}
				}

			} else {
				// recherche la derniere occurence de la chaine
				position = localEventName.lastIndexOf(searchString.getValue());
				if (position == -1) {
					return false;
				} else {
					if (searchString.isStringBefore()) {
						// il n'y a pas de probleme
					} else {
						if (before == true || position != 0) {
							return false;
						}
					}
					if ((position + searchString.getValue().length()) < localEventName.length()) {
						return false;
					}
				}
			}
			localEventName = localEventName.substring(position
					+ searchString.getValue().length());
			before = true;
		}

		return true;
	}

	/**
	 * Splits on '*': a piece followed by a star gets after=true, the trailing piece after=false,
	 * and pieces after the first star get before=true. "a*b" gives
	 * ("a",false,true),("b",true,false); "abc" gives one exact-match piece; "**" gives one empty
	 * piece.
	 */
	public static Vector<SearchString> buildTabSearchString(String searchString) {
		Vector<SearchString> listSearchString = new Vector<>();
		char[] searchBuffer = searchString.toCharArray();
		boolean before = false;
		boolean after = false;
		String searchSubString = new String("");

		for (int i = 0; i < searchBuffer.length; i++) {
			if (searchBuffer[i] == '*') {
				if (before == false) {// on est dans la premiere partie
					if (searchSubString.equals("")) {
					} else {
						after = true;
						listSearchString.add(new SearchString(searchSubString, before, after));
						searchSubString = new String("");
						after = false;
					}
					before = true;
				} else { // deuxieme partie
					if (searchSubString.equals("")) {
					} else {
						after = true;
						listSearchString.add(new SearchString(searchSubString, before, after));
						searchSubString = new String("");
						after = false;
					}
				}
			} else {
				searchSubString = new String(searchSubString + searchBuffer[i]);
			}
		}

		if (searchSubString.equals("")) {
			if (listSearchString.size() == 0) {
				listSearchString.add(new SearchString("", true, false));
			}
		} else {
			// a la fin il y a un reste
			listSearchString.add(new SearchString(searchSubString, before, after));
			searchSubString = new String("");
		}

		return listSearchString;
	}

}
