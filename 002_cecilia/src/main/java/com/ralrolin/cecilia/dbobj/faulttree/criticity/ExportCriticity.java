/*
 * Builds an export document from a table model of criticity list items. configBook sets the book's
 * info to the title, the current database user as author and the current date, then adds up to two
 * sections. The first section is optional and depends on the "Content.CriticityDef" print
 * preference. It groups the distinct criticity criteria of the rows by project name and writes one
 * definition table, or one subsection per project when several projects appear. A main section is
 * always added last. Its table takes its columns from the selected boolean print-preference fields
 * and its rows from the model. Each table has its own getValueOfEntry, which both the DocBook
 * writer and the Scribe writer call, so the two outputs show the same cell text.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ExportCriticity extends XPortCfgDependencies implements XPortConfig<ItemAbstractTableModel<CriticityListItem>> {

	private final CAppl _cAppl;

	private final String _title;

	private final Preferencies _prefs;

	/**
	 * Preferences are captured once here, but getListPreferencySelected and ExpTableCriticity
	 * fetch them again from _cAppl each time they run.
	 */
	public ExportCriticity(CAppl cAppl, String title) {
		_title = title;
		_cAppl = cAppl;
		_prefs = _cAppl.getPreferencies();
	}

	@Override
	public void configBook(ExpBook expBook, ItemAbstractTableModel<CriticityListItem> model) {
		expBook.setInfo(new ExpInfoCriticity(_title));
		// addInternal adds the definition section before the main table section, so the definition
		// comes first in the book.
		addInternal(expBook, model);
	}

	@Override
	public void addInto(ExpContainer expContainer, ItemAbstractTableModel<CriticityListItem> model) {
	}

	private void addInternal(ExpContainer expContainer, ItemAbstractTableModel<CriticityListItem> model) {
		if (isPreferencySelectedByCode("Content.CriticityDef")) //$NON-NLS-1$
			expContainer.add(new ExpSectionTableDefinitionCriticity(model));
		expContainer.add(new ExpSectionTableCriticity(model));
	}

	private class ExpInfoCriticity extends ExpInfo {

		public ExpInfoCriticity(String title) {
			super(title);
			setTitle(title);
			setAuthor(_cAppl.getDBUser().getName());
			setDate(new Date());
		}

	}

	private class ExpSectionTableDefinitionCriticity extends ExpSection {

		private final String _titleDefinition;
		/**
		 * LinkedHashMap keeps projects in the order their first row appears in the model, so
		 * subsections follow row order.
		 */
		private final Map<String, List<CriticityCriterion>> _mapProjectNameToCriticity = new LinkedHashMap<String, List<CriticityCriterion>>();

		public ExpSectionTableDefinitionCriticity(ItemAbstractTableModel<CriticityListItem> model) {
			for (int i = 0; i < model.getRowCount(); i++) {
				CriticityListItem critID = model.getItem(i);
				CriticityCriterion crit = critID.getCriticityCrit();
				// Rows without a criterion are skipped, so a project whose rows all lack one gets
				// no entry.
				if (crit != null) {
					String projectName = ListCriticityGenerateCmd.getDBFolderProjectName(critID.getFolder());
					// Only the first sighting of a project creates its list. Later rows add their
					// criterion only if equals finds no match, so each list holds distinct
					// criteria. For example, rows (P1,c1), (P1,c1), (P2,c2) give {P1:[c1],
					// P2:[c2]}.
					if (_mapProjectNameToCriticity.get(projectName) == null) {
						List<CriticityCriterion> setCrits = new ArrayList<CriticityCriterion>();
						_mapProjectNameToCriticity.put(projectName, setCrits);
					} else if (_mapProjectNameToCriticity.get(projectName).contains(crit)) continue;
					_mapProjectNameToCriticity.get(projectName).add(crit);
				}
			}
			// With exactly one project, the title is formatted with that project's name. With none
			// or several, the generic KEY_1292 title is used.
			if (_mapProjectNameToCriticity.size() == 1) {
				Entry<String, List<CriticityCriterion>> entry = _mapProjectNameToCriticity.entrySet().iterator().next();
				_titleDefinition = ResMsgArbor.msgFormat("KEY_1291", entry.getKey()); //$NON-NLS-1$
			} else _titleDefinition = ResMsgArbor.getString("KEY_1292"); //$NON-NLS-1$

			// Runs after the map is fully built, because addInternal decides the layout from the
			// map's size.
			addInternal();
		}

		private final void addInternal() {
			// A single project gets its table directly under this section. Otherwise each project
			// gets its own subsection titled with the project name, and an empty map adds nothing.
			if (_mapProjectNameToCriticity.size() == 1) {
				ExpTable table = new ExpTableDefinitionCriticity(_mapProjectNameToCriticity
									.entrySet()
									.iterator()
									.next()
									.getValue());
				add(table);
			} else {
				for (Iterator<Entry<String, List<CriticityCriterion>>> itEntries = _mapProjectNameToCriticity
									.entrySet()
									.iterator(); itEntries.hasNext();) {
					Entry<String, List<CriticityCriterion>> entry = itEntries.next();
					String title = entry.getKey();
					List<CriticityCriterion> listCrits = entry.getValue();

					ExpSubSectionTableDefinitionCriticity table = new ExpSubSectionTableDefinitionCriticity(title, listCrits);
					add(table);
				}
			}
		}

		@Override
		public String getTitle() {
			return _titleDefinition;
		}

	}

	private class ExpSubSectionTableDefinitionCriticity extends ExpSection {

		private final String _subSectionTitle;
		private final List<CriticityCriterion> _listCriticities;

		public ExpSubSectionTableDefinitionCriticity(String subSectionTitle, List<CriticityCriterion> listCriticities) {
			_subSectionTitle = subSectionTitle;
			_listCriticities = listCriticities;
		}

		@Override
		public String getTitle() {
			return _subSectionTitle;
		}

		@Override
		protected void writeContentDocbook(DBKOutput output) throws IOException {
			// The table is built at write time and given this subsection as its container before
			// it writes.
			ExpTable table = new ExpTableDefinitionCriticity(_listCriticities);
			table.setContainer(this);
			table.writeDocbook(output);
		}

	}

	private class ExpTableDefinitionCriticity extends ExpTable {

		private final List<CriticityCriterion> _listCrits;

		public ExpTableDefinitionCriticity(List<CriticityCriterion> crits) {
			_listCrits = crits;
		}

		@Override
		protected int getColumnCount() {
			// Column headers come from ProjectCriticityTableModel. getValueOfEntry fills only
			// indexes 0 to 4.
			return ListCriticityGenerateCmd.getHeaderCritTable().length;
		}

		@Override
		protected String getColumnName(int col) {
			return ListCriticityGenerateCmd.getHeaderCritTable()[col];
		}

		@Override
		protected int getRowCount() {
			return _listCrits.size();
		}

		private String getValueOfEntry(int col, int row) {
			String valueToWrite = null;
			CriticityCriterion critID = _listCrits.get(row);
			switch (col) {
			case 0:
				valueToWrite = critID.getName();
				break;
			case 1:
				valueToWrite = String.valueOf(critID.getProbability());
				break;
			case 2:
				valueToWrite = String.valueOf(critID.getOrder());
				break;
			case 3:
				// An undefined (NaN) LSR value is written as "-" rather than "NaN".
				if (Double.isNaN(critID.getLSRLatent())) {
					valueToWrite = "-";
				}else{
					valueToWrite = String.valueOf(critID.getLSRLatent());
				}
				break;
			case 4:
				if (Double.isNaN(critID.getLSREvident())) {
					valueToWrite = "-";
				}else{
					valueToWrite = String.valueOf(critID.getLSREvident());
				}
				break;
			// Any other column leaves the value null, and both writers then write nothing for that
			// cell.
			default:
				assert false;
				break;
			}
			return valueToWrite;
		}

		@Override
		protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
			String valueToWrite = getValueOfEntry(col, row);
			if (valueToWrite != null) output.write(valueToWrite, false);
		}

		@Override
		protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
			String valueToWrite = getValueOfEntry(col, row);
			if (valueToWrite != null) buffer.append(valueToWrite);
		}
	}

	private class ExpSectionTableCriticity extends ExpSection {
		private final ItemAbstractTableModel<CriticityListItem> _model;

		public ExpSectionTableCriticity(ItemAbstractTableModel<CriticityListItem> item) {
			_model = item;
		}

		@Override
		protected void writeContentDocbook(DBKOutput output) throws IOException {
			ExpTable expTable = new ExpTableCriticity(_model);
			expTable.setContainer(this);
			expTable.writeDocbook(output);
		}

		@Override
		public String getTitle() {
			return ResMsgArbor.getString("KEY_1294"); //$NON-NLS-1$
		}
	}

	private class ExpTableCriticity extends ExpTable {

		private final ItemAbstractTableModel<CriticityListItem> _model;
		private final List<PrefFieldBoolean> _listBoolean;
		private final DoubleFormat _format;

		/**
		 * The column list is taken once here, so later preference changes do not alter this table.
		 */
		public ExpTableCriticity(ItemAbstractTableModel<CriticityListItem> model) {
			_model = model;
			_listBoolean = getListPreferencySelected();
			// Doubles use the preference's DoubleFormat only when the options object is a
			// GeneralTextPreferencies; otherwise _format is null and Double.toString is used.
			PluginWithOptions pref = _cAppl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
			if (pref != null && pref instanceof GeneralTextPreferencies) {
				_format = ((GeneralTextPreferencies) pref).getDoubleFormat();
			} else _format = null;
		}

		@Override
		protected int getColumnCount() {
			return _listBoolean.size();
		}

		@Override
		protected String getColumnName(int col) {
			return _listBoolean.get(col).getLabel();
		}

		@Override
		protected int getRowCount() {
			return _model.getRowCount();
		}

		private String getValueOfEntry(int col, int row) {
			PrefFieldBoolean field = _listBoolean.get(col);
			// The table column selects a preference field, and that field's idx code selects the
			// model column. For example, if only fields with codes 0 and 8 are selected, table
			// column 1 reads model column 8.
			Object value = _model.getValueAt(row, field.getIdxCode());
			String strValue;
			// A null cell becomes an empty string, so the comparisons below never see null.
			strValue = value == null ? "" : String.valueOf(value); //$NON-NLS-1$
			switch (field.getIdxCode()) {
			case 5:
			case 6:
				// Any value other than OK, including an empty value, becomes "KO (message)". The
				// message comes from the compute check for field code 6, and from the tree check
				// otherwise.
				if (!strValue.equals(CriticityResult.OKKO.OK.name())) {
					StringBuilder sb = new StringBuilder();
					sb.append(CriticityResult.OKKO.KO.name()).append(" ("); //$NON-NLS-1$
					sb.append(field.getIdxCode() == 6 ?
										ListCriticityUtility.isConsistencyComputeMsg(_cAppl, _model.getItem(row)) :
										ListCriticityUtility.isConsistencyTreeMsg(_cAppl, _model.getItem(row)));
					sb.append(")"); //$NON-NLS-1$
					strValue = sb.toString();
				}
				break;
			case 8:
				// Only Double values are reformatted; any other type keeps its String.valueOf
				// text.
				if (value != null && (value instanceof Double)) {
					if (_format != null) strValue = _format.formatProbability((Double) value);
					else strValue = Double.toString(((Double) value).doubleValue());
				}
				break;
			case 11:
			case 12:
				// OK, empty and "NaN" are kept as they are. Any other text is wrapped, so "abc"
				// becomes "KO (abc)".
				if (!strValue.equals(CriticityResult.OKKO.OK.name())
									&& !strValue.isEmpty()
									&& !strValue.equals(String.valueOf(Double.NaN))) {
					StringBuilder sb = new StringBuilder();
					sb.append(CriticityResult.OKKO.KO.name()).append(" ("); //$NON-NLS-1$
					sb.append(strValue).append(')');
					strValue = sb.toString();
				}
				break;
			default:
				break;
			}

			return strValue;
		}

		@Override
		protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
			// The converted text goes through removeHTMLCode before it is written.
			output.write(removeHTMLCode(getValueOfEntry(col, row)), true);
		}

		@Override
		protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
			buffer.append(removeHTMLCode(getValueOfEntry(col, row)));
		}

	}

	/**
	 * Removes the <html> and </html> tags and turns each <br> into a newline, so
	 * "<html>a<br>b</html>" becomes "a\nb". The argument must not be null.
	 */
	private static final String removeHTMLCode(String original) {
		String result = original.replace("<html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("<br>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("</html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	private final List<PrefFieldBoolean> getListPreferencySelected() {
		// The cast assumes the options object stored under ListCriticityPrintPreferencies.PREF_KEY
		// is a PrefFieldsCategory. Selected fields keep the order given by getBooleanFields.
		PrefFieldsCategory fields = (PrefFieldsCategory) _cAppl.getPreferencies().getOptions(
							ListCriticityPrintPreferencies.PREF_KEY);
		List<PrefFieldBoolean> listFields = new ArrayList<PrefFieldBoolean>();
		List<PrefFieldBoolean> allFields = fields.getBooleanFields();
		// the last field is not used.
		for (int i = 0; i < allFields.size() - 1; i++) {
			PrefFieldBoolean field = allFields.get(i);
			if (field.isSelected()) listFields.add(field);
		}
		return listFields;
	}

	private final boolean isPreferencySelectedByCode(String code) {
		PrefFieldsCategory field = (PrefFieldsCategory) _prefs.getOptions(ListCriticityPrintPreferencies.PREF_KEY);
		// Looks up a single preference by its code in the same category and reports whether it is
		// selected.
		return field.getPref(code).isSelected();
	}

}
