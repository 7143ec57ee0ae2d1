/*
 * Builds an export section that sums up the events of a fault tree equation as a two-column table.
 * Each of its seven rows pairs a localized label with a count of variables. The counts come from
 * the internal variables or from all variables, as chosen by the onlyInternal flag fixed at
 * construction. The inner table is added in the constructor, and it writes the same cell text to
 * DocBook output and to the scribe buffer through one shared lookup.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class ExpFTListVariablesRecap extends ExpSection {

	private final FTEquation _ftEquation;
	private final boolean _onlyInternal;

	public ExpFTListVariablesRecap(FTEquation ftEquation, boolean onlyInternal) {
		_ftEquation = ftEquation;
		_onlyInternal = onlyInternal;
		// The table is an inner class, so it reads _ftEquation and _onlyInternal of the enclosing
		// section.
		add(new ExpFTListVariablesRecapTable());
	}

	@Override
	public String getTitle() {
		return ResMsgArbor.getString("MSG_EXPORT_EVENTS_SUMMARY");
	}

	private List<? extends FTVariableAbstract> getVariables() {
		// Called again for every count cell, so the counts reflect the equation's variables when
		// the table is written, not when it was built.
		return _onlyInternal ? _ftEquation.getInternalVariables() : _ftEquation.getAllVariables();
	}

	private class ExpFTListVariablesRecapTable extends ExpTable {

		@Override
		protected int getColumnCount() {
			return 2;
		}

		@Override
		protected ExpAlign getColumnAlign(int col) {
			if (col == 0)
				return ExpAlign.LEFT;
			return ExpAlign.RIGHT;
		}

		@Override
		protected int getColumnWidth(int col) {
			if (col == 0)
				return 25;
			return 5;
		}

		@Override
		protected String getColumnName(int col) {
			if (col == 0)
				return ResMsgVoc.getString("VOC_TYPE");
			return ResMsgVoc.getString("VOC_NUMBER");
		}

		@Override
		protected int getRowCount() {
			// Must match the cases handled in getValueOfEntry; any row past 6 would fall to the
			// default and give an empty cell.
			return 7;
		}

		/**
		 * Column 0 gives the row label and any other column gives the count; for example, row 1 in
		 * column 1 with three terminal variables returns "3".
		 */
		private String getValueOfEntry(int col, int row) {
			switch (row) {
			case 0:
				if (col == 0) {
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_TOTAL");
				}
				return String.valueOf(getVariables().size());
			case 1:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_TERMINAL");
				// Each count filters the variable list by one predicate, collects the matches and
				// takes the list size.
				return String.valueOf(getVariables().stream().filter(x -> x.isEventTerminal()).collect(Collectors.toList()).size());
			case 2:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_INTERMEDIATE");
				return String.valueOf(getVariables().stream().filter(x -> x.isEventIntermediate()).collect(Collectors.toList()).size());
			case 3:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_SUBTREE");
				return String.valueOf(getVariables().stream().filter(x -> x.isEventSubTree()).collect(Collectors.toList()).size());
			case 4:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_GSR");
				return String.valueOf(getVariables().stream().filter(x -> x.isEventGSR()).collect(Collectors.toList()).size());
			case 5:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_INSPECTED");
				return String.valueOf(getVariables().stream().filter(x -> x.isEventInspected()).collect(Collectors.toList()).size());
			case 6:
				if (col == 0)
					return ResMsgArbor.getString("MSG_EXPORT_EVENTS_INFLIGHT_TESTED");
				return String.valueOf(getVariables().stream().filter(x -> x.isEventInflightTested()).collect(Collectors.toList()).size());
			default:
				// Reached only for a row outside 0 to 6, which getRowCount never reports.
				return "";
			}
		}

		@Override
		protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
			output.write(getValueOfEntry(col, row), true);
		}

		@Override
		protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
			buffer.append(getValueOfEntry(col, row));
		}
	}
}
