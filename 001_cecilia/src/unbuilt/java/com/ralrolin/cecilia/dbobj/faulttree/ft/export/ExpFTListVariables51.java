/*
 * Builds an export chapter for a fault tree's variables from the book's preferences. In order, it
 * adds an analysis section (unless the QAnalysis preference is present and unselected), then the
 * configurations, then the events recap, then the field sections. The recap is limited to internal
 * variables when the Events.OnlyIntern print preference is selected. Writing to DocBook or scribe
 * is skipped with a severe log entry when no root book is found.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;

import java.io.IOException;
import java.util.logging.Logger;

public class ExpFTListVariables51 extends ExpFTListVariables {
	private static Logger _LOG = Logger
			.getLogger(ExpFTListVariables51.class.getPackage().getName());

	public ExpFTListVariables51(ExpBook book, FTEquation ftEqu) {
		super(book, ftEqu, false);
		prepare(book);
	}

	private void prepare(ExpBook book) {
		// getPref may return null when the key is absent; the check at 148 treats null as
		// selected, so the analysis section is then still added.
		PrefFieldsCategory prefs = readPreferencies(book);
		PrefFieldBoolean pref = prefs.getPref("Content.QAnalysis");
		final GeneralTextPreferencies textPref = ((GeneralTextPreferencies) book.getPreferencies()
				.getOptions(GeneralTextPreferencies.PREF_KEY));
		final FTVariableListPrintPreferencies printPref = ((FTVariableListPrintPreferencies) book.getPreferencies()
				.getOptions(FTVariableListPrintPreferencies.PREF_KEY));
		final boolean onlyInternal = printPref.getPref("Events.OnlyIntern").isSelected();
		if ((pref == null) || pref.isSelected()) {
			// The analysis formats its numbers with the double format from the general text
			// preferences.
			add(new ExpFTAnalysis(_ftEqu, textPref.getDoubleFormat()));
		}
		// On ajoute systématiquement au chapitre
		add(new ExpFTConfigs(_ftEqu.getConfigs()));
		// Et la variable
		add(new ExpFTListVariablesRecap(_ftEqu, onlyInternal));
		addFieldSections(book, _ftEqu);
	}

	@Override
	public void writeDocbook(DBKOutput output) throws IOException {
		// The book is looked up again at write time, and without it the chapter writes nothing but
		// a log entry.
		final ExpBook book = getBook();
		if (book == null) {
			_LOG.severe("Don't find root book for exportation");
			return;
		}
		super.writeDocbook(output);
	}

	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException {
		final ExpBook book = getBook();
		if (book == null) {
			_LOG.severe("Don't find root book for exportation");
			return;
		}
		super.writeScribe(scribe);
	}
}
