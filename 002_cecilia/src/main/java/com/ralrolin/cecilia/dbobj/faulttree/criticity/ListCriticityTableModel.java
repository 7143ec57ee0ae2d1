/*
 * Backs a read-only Swing table listing criticity items: each row is one CriticityListItem from
 * the list given at construction, and each table column is mapped through its column-model field
 * to one of the IDX_COL codes that getValueAt, getColumnClass and the export switch on. The
 * constructor fetches, or creates and registers, the list preferences and installs copies of their
 * boolean fields as the column set, so which columns exist comes from preferences.
 * exportToScribeFile writes the same rows as Scribe markup. When the "Content.CriticityDef" field
 * is selected, exportScribeSummary first writes per-project criticity-definition tables. The
 * nested ListCriticityColumnModel supplies the default fields through createFields.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;

/**
 * Modèle de la JTable pour la boite de dialogue "Liste des criticités".
 */
public class ListCriticityTableModel extends ItemAbstractTableModel<CriticityListItem>
{
	// Ids des colonnes utilisées dans les préférences (doit-être unique dans la liste des préférences) :
	public static final String CRITICITY_FIELD_PROJECT = "projets";
	public static final String CRITICITY_FIELD_SYSTEM = "systemes";
	public static final String CRITICITY_FIELD_TREE = "arbres";
	public static final String CRITICITY_FIELD_CONFIG = "config";
	public static final String CRITICITY_FIELD_FAILURE_COND = "failureCond";
	public static final String CRITICITY_FIELD_COHERENCE_TREE = "coherenceTree";
	public static final String CRITICITY_FIELD_COHERENCE_COMP = "coherenceComp";
	public static final String CRITICITY_FIELD_CRITICITY = "criticity";
	public static final String CRITICITY_FIELD_ATTRIBUT_LSR = "attributLSR";
	public static final String CRITICITY_FIELD_COMPUTED_PROB = "compProb";
	public static final String CRITICITY_FIELD_COMPUTED_ORDER = "compOrder";
	public static final String CRITICITY_FIELD_COMPUTED_LATENT = "compLatent";
	public static final String CRITICITY_FIELD_COMPUTED_EVIDENT = "compEvident";

	// Ids des colonnes dans le modèle de la JTable :
	public static final int IDX_COL_PROJECT = 0;
	/**
	 * These codes are what getIdxCode returns for the fields built in createFields, so the
	 * switches depend on a column's code and not on its on-screen position.
	 */
	public static final int IDX_COL_SYSTEM = 1;
	public static final int IDX_COL_TREE = 2;
	public static final int IDX_COL_FAILURE_COND = 3;
	public static final int IDX_COL_CONFIG = 4;
	public static final int IDX_COL_COHERENCE_TREE = 5;
	public static final int IDX_COL_COHERENCE_COMP = 6;
	public static final int IDX_COL_CRITICITY = 7;
	public static final int IDX_COL_COMPUTED_PROBA = 8;
	public static final int IDX_COL_COMPUTED_ORDER = 9;
	public static final int IDX_COL_ATTRIBUT_LSR = 10;
	public static final int IDX_COL_LSR_EVIDENT_OK = 11;
	public static final int IDX_COL_LSR_LATENT_OK = 12;


	/**
	 * Holds the caller's list itself, so row count and row lookups always read its current
	 * contents.
	 */
	private final List<CriticityListItem> _listCrits;
	private final CAppl _cAppl;

	public ListCriticityTableModel(CAppl cAppl, final List<CriticityListItem> listCrits)
	{
		super(new ListCriticityColumnModel());
		//déclaration du modèle de colonnes :
		_cAppl = cAppl;
		_listCrits = listCrits;
		// Initialisation du modèle de colonnes :
		PluginWithOptions prefs = _cAppl.getPreferencies().getOptions(ListCriticityPreferencies.PREF_KEY);
		// A missing entry under PREF_KEY, or one of another type, is replaced by a fresh
		// ListCriticityPreferencies that is registered and then refreshed so that it holds the
		// table fields.
		if (prefs == null || !(prefs instanceof ListCriticityPreferencies))
		{
			prefs = new ListCriticityPreferencies();
			_cAppl.getPreferencies().addOptions(prefs);
			// The cast assumes the application object is a CeciliaAppl; any other CAppl would
			// throw ClassCastException here.
			prefs.refreshOptions(((CeciliaAppl) _cAppl).getPlugable());//on charge les champs de la table
		}
		final List<PrefFieldBoolean> listPrefs = ((PrefFieldsCategory) prefs).getBooleanFields();
		getColumnModel().setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
	}

	public final List<CriticityListItem> getListCrits()
	{
		return _listCrits;
	}

	@Override
	public int getRowCount()
	{
		return _listCrits.size();
	}

	@Override
	public String getColumnName(int column)
	{
		return getColumnModel().getColumnName(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Probability is reported as Double and order as Integer so the table can render and sort
		// them as numbers; every other code, including the coherence and LSR columns, is declared
		// String.
		switch (getColumnModel().getColumnField(columnIndex).getIdxCode())
		{
			case IDX_COL_COMPUTED_PROBA:
				return Double.class;
			case IDX_COL_COMPUTED_ORDER:
				return Integer.class;
			default:
				return String.class;
		}
	}

	/**
	 * Retourne le nombre total de lignes.
	 */
	@Override
	public int getFullRowCount()
	{
		// No filtering is applied here, so the full count equals getRowCount.
		return _listCrits.size();
	}

	@Override
	public CriticityListItem getItem(int row)
	{
		return _listCrits.get(row);
	}

	/**
	 * Vérifie s'il y a une erreur.
	 * 
	 * @param item
	 * @return
	 */
	private boolean isWithError(CriticityListItem item)
	{
		// An item counts as in error when either the tree check or the compute check failed;
		// computed columns are blanked for such items.
		if (!item.getConsistencyTree()) {
			return true;
		}
		if (!item.getConsistencyCompute()) {
			return true;
		}
		return false;
	}

	@Override
	public Object getValueAt(CriticityListItem item, int column)
	{
		//récupération de la bonne colonne :
		final int col = getColumnModel().getColumnField(column).getIdxCode();
		switch (col) {
			case IDX_COL_PROJECT:
				// getNameFolder climbs parents, so the project is three levels above the item's
				// folder and the system two levels above; the tree column joins the folder one
				// level up with the item's own folder name, for example "T1;Eq1".
				return getNameFolder(item.getFolder(), 3);// niveau haut de tree
			case IDX_COL_SYSTEM:
				return getNameFolder(item.getFolder(), 2);// niveau juste au dessus de l'arbre dans le tree
			case IDX_COL_TREE:
				return getNameFolder(item.getFolder(), 1) + ";" + item.getFolder().getName();// nom du répertoire avec le nom de l'équation de la maquette
			case IDX_COL_FAILURE_COND:
				return item.getEquation() != null ? item.getEquation().getTopEvent().getName() : null;// nom de l'évènement de tête de l'équation de la maquette
			case IDX_COL_CONFIG:
				return item.getTreeInfo() != null ? item.getTreeInfo().getParameters().get("Config") : null;// configuration de l'arbre
			case IDX_COL_COHERENCE_TREE:
				// Both coherence columns turn the boolean flag into an OKKO constant, whose name
				// the export compares with "OK".
				return CriticityResult.OKKO.getEnumByValue(item.getConsistencyTree());
			case IDX_COL_COHERENCE_COMP:
				return CriticityResult.OKKO.getEnumByValue(item.getConsistencyCompute());
			case IDX_COL_CRITICITY:
				return item.getCriticityCrit() != null ? item.getCriticityCrit().getName() : null;// nom de la criticité spécifique à l'arbre
			case IDX_COL_COMPUTED_PROBA:
				// Probability, order and attribute are returned only when a result exists and both
				// consistency checks passed; otherwise the cell is empty.
				return item.getResult() != null && !isWithError(item) ? item.getResult().getProbValue() : null;
			case IDX_COL_COMPUTED_ORDER:
				return item.getResult() != null && !isWithError(item) ? item.getResult().getOrderValue() : null;
			case IDX_COL_ATTRIBUT_LSR:
				if (item.getResult() == null || isWithError(item)) {
					return null;
				}
				return item.getResult().getAttributeCriterion();
			case IDX_COL_LSR_EVIDENT_OK:
				// Sans erreur LSR, on retourne "NaN".
				if (item.getResult() == null || !item.getResult().isAComputeCriticity() || isWithError(item)) {
					return null;
				}
				return item.getResult().getEvidentLSRCutError() == null ? String.valueOf(Double.NaN): item.getResult().getEvidentLSRCutError();
			case IDX_COL_LSR_LATENT_OK:
				// Sans erreur LSR, on retourne "NaN".
				if (item.getResult() == null || !item.getResult().isAComputeCriticity() || isWithError(item)) {
					return null;
				}
				return item.getResult().getLatentLSRCutError() == null ? String.valueOf(Double.NaN): item.getResult().getLatentLSRCutError();
			default:
				// An unknown code trips the assertion when assertions are enabled and otherwise
				// yields an empty cell.
				assert false;
				return null;
		}
	}

	/**
	 * This model writes nothing for DocBook export.
	 */
	@Override
	public void exportToXMLDocBook(DBKOutput xmlWriter) throws IOException
	{
	}

	/**
	 * Export the arbor with scribe form.
	 * 
	 * @param outScribe
	 * @param table
	 * @throws IOException
	 */
	@Override
	public void exportToScribeFile(SrbInputStream outScribe, JTable table) throws IOException
	{
		// The number format comes from the general text preferences; when they are absent it stays
		// null and probabilities are written with Double.toString.
		final DoubleFormat format;
		{
			PluginWithOptions pref = _cAppl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
			if (pref != null && pref instanceof GeneralTextPreferencies) {
				final GeneralTextPreferencies generalTextPreferencies = (GeneralTextPreferencies) pref;
				format = generalTextPreferencies.getDoubleFormat();
			}
			else {
				format = null;
			}
		}
		// The document header, title, number, date and tab settings are written before BODY, and
		// the optional summary tables come before the main heading.
		outScribe.concat("<GDOC SEC=''>\n");
		outScribe.concat("<TITLE>" + ResMsgArbor.getString("KEY_1293") + "\n");// Liste des criticités
		outScribe.concat("<DOCNUM>\n");
		outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() + "\n");
		outScribe.concat(".ti @\n");
		outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");

		outScribe.concat("<BODY>\n");

		if (isAnExportWithCritDef()) {
			exportScribeSummary(outScribe);
		}

		outScribe.concat("<H1>" + ResMsgArbor.getString("KEY_1294") + "\n");

		outScribe.concat("<TABLEAU>\n");

		// Ecriture des colonnes d'entête et des largeurs :
		int nbrCols = getColumnCount();
		// With the definition summary enabled, the column at the last index is left out; for
		// example 13 columns give 12 exported.
		if (isAnExportWithCritDef()) {
			nbrCols--; // la dernière colonne n'est pas exportée avec la définition des criticités
		}
		// Each exported column gets width 15 and left alignment, and the trailing space is
		// stripped, so three columns give "15 15 15" and "L L L".
		String cwidth = new String();
		String align = new String();
		for (int col = 0; col < nbrCols; col++) {
			String columnName = getColumnName(col);
			outScribe.concat("<TABCOL>" + columnName + "\n");
			cwidth = cwidth.concat("15 ");
			align = align.concat("L ");
		}
		if (cwidth.endsWith(" ")) {
			cwidth = cwidth.substring(0, cwidth.length() - 1);
		}
		if (align.endsWith(" ")) {
			align = align.substring(0, align.length() - 1);
		}
		// définition de la taille des colonnes de la table
		outScribe.concat("<TABDEF CWIDTH = '" + cwidth + "'   ALIGN = '" + align + "'>\n");
		// Ecriture de toutes les lignes :
		for (int row = 0; row < getRowCount(); row++) {
			final CriticityListItem item = getItem(row);
			for (int col = 0; col < nbrCols; col++) {
				final int idx = getColumnModel().getColumnField(col).getIdxCode();

				// The same column index is passed to getValueAt, so the value and idx refer to the
				// same field.
				Object value = getValueAt(item, col);
				String strValue = value == null ? "" : value.toString();

				switch (idx) {
					case IDX_COL_COHERENCE_TREE:
					case IDX_COL_COHERENCE_COMP:
						// Any value other than OK's name is replaced by "KO (" followed by the
						// matching utility message and ")": the compute message for the compute
						// column, the tree message otherwise.
						if (!strValue.equals(CriticityResult.OKKO.OK.name())) {
							StringBuilder sb1 = new StringBuilder();
							sb1.append(CriticityResult.OKKO.KO.name()).append(" (");
							sb1.append(idx == IDX_COL_COHERENCE_COMP ? ListCriticityUtility.isConsistencyComputeMsg(_cAppl, getItem(row)) : ListCriticityUtility.isConsistencyTreeMsg(_cAppl, getItem(row)));
							sb1.append(')');
							strValue = sb1.toString();
						}
						break;
					case IDX_COL_COMPUTED_PROBA:
						// Only a Double is reformatted; a null value stays as the empty string.
						if (format != null && value != null && value instanceof Double) {
							strValue = format.format((Double) value);
						}
						break;
					case IDX_COL_LSR_EVIDENT_OK:
					case IDX_COL_LSR_LATENT_OK:
						// Only real error text is wrapped: "OK", the empty string from a null
						// value and "NaN" are written unchanged, while an error text x becomes "KO
						// (x)".
						if (!strValue.equals(CriticityResult.OKKO.OK.name()) && !strValue.isEmpty() && !strValue.equals(String.valueOf(Double.NaN))) {
							StringBuilder sb1 = new StringBuilder();
							sb1.append(CriticityResult.OKKO.KO.name()).append(" (");
							sb1.append(strValue).append(')');
							strValue = sb1.toString();
						}
						break;
					default:
						break;
				}
				// Cells are written row by row, nbrCols per row, matching the TABCOL lines written
				// above.
				outScribe.concat("<C>" + strValue + "\n");
			}
		}
		outScribe.concat("<ETABLEAU>\n");
		// Fin du document Scribe
		outScribe.concat("<EGDOC>0\n");
	}

	/**
	 * Export du tableau résumant la définition des critères de criticités du projet.
	 * 
	 * @param outScribe
	 */
	private void exportScribeSummary(final SrbInputStream outScribe)
	{
		// The LinkedHashMap keeps projects in the order of their first row, and each LinkedHashSet
		// keeps each criterion once, in first-seen order.
		final Map<String, Set<CriticityCriterion>> mapProjectNameToCriticity = new LinkedHashMap<>();

		for (int row = 0; row < getRowCount(); row++)
		{
			final CriticityListItem item = getItem(row);
			final CriticityCriterion crit = item.getCriticityCrit();

			// Rows without a criterion are skipped, so a project whose rows have none gets no
			// summary table.
			if (crit != null)
			{
				// The first criterion seen for a project creates its set; a criterion already in
				// the set is skipped.
				final String projectName = ListCriticityGenerateCmd.getDBFolderProjectName(item.getFolder());

				if (mapProjectNameToCriticity.get(projectName) == null)
				{
					Set<CriticityCriterion> setCrits = new LinkedHashSet<>();
					mapProjectNameToCriticity.put(projectName, setCrits);
				}
				else if (mapProjectNameToCriticity.get(projectName).contains(crit))
				{
					continue;
				}

				mapProjectNameToCriticity.get(projectName).add(crit);

			}
		}

		// With exactly one project, the heading names it and a single table follows. Otherwise a
		// generic heading is written, followed by one H2 and table per project; with no project
		// only that heading is written.
		if (mapProjectNameToCriticity.size() == 1)
		{
			final Map.Entry<String, Set<CriticityCriterion>> entry = mapProjectNameToCriticity.entrySet().iterator().next();
			outScribe.concat("<H1>" + ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_DEF_CRIT_FOR_PROJECT", entry.getKey()) + "\n");
			exportScribeTableCriticityDef(outScribe, entry.getValue());
		}
		else
		{
			outScribe.concat("<H1>" + ResMsgArbor.getString("MSG_LIST_CRITICITY_DEF_CRIT") + "\n");
			for (final Map.Entry<String, Set<CriticityCriterion>> entry : mapProjectNameToCriticity.entrySet())
			{
				final String nameProject = entry.getKey();
				Set<CriticityCriterion> crits = entry.getValue();
				outScribe.concat("<H2>. " + nameProject + "\n");
				exportScribeTableCriticityDef(outScribe, crits);
			}
		}
	}

	/**
	 * Export de la définition du tableau des LSR.
	 * 
	 * @param outScribe
	 * @param crits
	 */
	private final void exportScribeTableCriticityDef(final SrbInputStream outScribe, final Set<CriticityCriterion> crits)
	{
		// Columns are filled in header order: name, probability, order, latent LSR, then evident
		// LSR.
		String[] headerTabCrit = ListCriticityGenerateCmd.getHeaderCritTable();

		// Définition de la table
		outScribe.concat("<TABLEAU>\n");
		String cwidth = new String();
		String align = new String();
		for (int col = 0; col < headerTabCrit.length; col++) {
			outScribe.concat("<TABCOL>" + headerTabCrit[col] + "\n");
			cwidth = cwidth.concat("15 ");
			align = align.concat("L ");
		}
		if (cwidth.endsWith(" ")) {
			cwidth = cwidth.substring(0, cwidth.length() - 1);
		}
		if (align.endsWith(" ")) {
			align = align.substring(0, align.length() - 1);
		}
		// définition de la taille des colonnes de la table
		outScribe.concat("<TABDEF CWIDTH = '" + cwidth + "'   ALIGN = '" + align + "'>\n");

		// lignes de la table
		for (final CriticityCriterion crit : crits)
		{
			for (int col = 0; col < headerTabCrit.length; col++)
			{
				String strValue = null;
				switch (col)
				{
					case 0:
						strValue = crit.getName();
						break;
					case 1:
						strValue = String.valueOf(crit.getProbability());
						break;
					case 2:
						strValue = String.valueOf(crit.getOrder());
						break;
					case 3:
						// A NaN LSR, meaning none is defined, is printed as "-" instead of "NaN".
						if (Double.isNaN(crit.getLSRLatent()))
						{// si le LSR vaut NAN alors on met '-'
							strValue = "-";
						}
						else
						{
							strValue = String.valueOf(crit.getLSRLatent());
						}
						break;
					case 4:
						if (Double.isNaN(crit.getLSREvident()))
						{// si le LSR vaut NAN alors on met '-'
							strValue = "-";
						}
						else
						{
							strValue = String.valueOf(crit.getLSREvident());
						}
						break;
					default:
						break;
				}
				outScribe.concat("<C>" + strValue + "\n");
			}
		}
		outScribe.concat("<ETABLEAU>\n");
	}

	/**
	 * @return true si on doit ajouter le tableau de définition des criticités dans l'export.
	 */
	private boolean isAnExportWithCritDef()
	{
		// None of the fields built by createFields carries this code, so the result is true only
		// when the preference fields installed by the constructor include a selected
		// "Content.CriticityDef" field; otherwise it is false.
		for (PrefFieldBoolean pref : getColumnModel().getOptionnalFields())
		{
			if (pref.getCode().equals("Content.CriticityDef"))
			{
				return pref.isSelected();
			}
		}
		return false;
	}

	/**
	 * Liste des champs optionnels pour un modèle de colonnes utilisant des champs en préférences.
	 * 
	 * @return
	 */
	public static List<PrefFieldBoolean> createFields()
	{
		// Thirteen fields are added in IDX order from 0 to 12, each with width 100 and left
		// alignment; the header text comes from the resource bundles.
		final ArrayList<PrefFieldBoolean> fields = new ArrayList<>();
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROJECT"), CRITICITY_FIELD_PROJECT, IDX_COL_PROJECT, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_SYSTEM"), CRITICITY_FIELD_SYSTEM, IDX_COL_SYSTEM, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_TREE"), CRITICITY_FIELD_TREE, IDX_COL_TREE, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_FAILURE_COND_COL"), CRITICITY_FIELD_FAILURE_COND, IDX_COL_FAILURE_COND, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_CONFIGURATIONS"), CRITICITY_FIELD_CONFIG, IDX_COL_CONFIG, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COHERENCE_TREE"), CRITICITY_FIELD_COHERENCE_TREE, IDX_COL_COHERENCE_TREE, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COHERENCE_COMPUTE"), CRITICITY_FIELD_COHERENCE_COMP, IDX_COL_COHERENCE_COMP, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_CRITICITY"), CRITICITY_FIELD_CRITICITY, IDX_COL_CRITICITY, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROBABILITY"), CRITICITY_FIELD_COMPUTED_PROB, IDX_COL_COMPUTED_PROBA, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COMPUTED_ORDER_COL"), CRITICITY_FIELD_COMPUTED_ORDER, IDX_COL_COMPUTED_ORDER, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTE"), CRITICITY_FIELD_ATTRIBUT_LSR, IDX_COL_ATTRIBUT_LSR, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_LSR_EVIDENT"), CRITICITY_FIELD_COMPUTED_EVIDENT, IDX_COL_LSR_EVIDENT_OK, 100, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_LSR_LATENT"), CRITICITY_FIELD_COMPUTED_LATENT, IDX_COL_LSR_LATENT_OK, 100, "L"));

		// Every field is made optional. All of them are selected by default except the LSR
		// attribute and the evident and latent LSR columns.
		final int len = fields.size();
		for (int i = 0; i < len; i++)
		{
			final PrefFieldBoolean item = fields.get(i);
			item.setOptionnal(true);
			// Les colonnes sont sélectionnées par défaut sauf l'attribut LSR et les LSR evidents et latent :
			switch (item.getCode())
			{
				case CRITICITY_FIELD_ATTRIBUT_LSR:
				case CRITICITY_FIELD_COMPUTED_EVIDENT:
				case CRITICITY_FIELD_COMPUTED_LATENT:
					item.setSelected(false);
					break;
				default:
					item.setSelected(true);
					break;
			}
		}

		return fields;
	}

	/**
	 * Retourne le nom du dossier obtenu en remontant la hiérarchie de depth niveaux.
	 * 
	 * @param folder
	 * @param depth
	 * @return
	 */
	private final String getNameFolder(DBFolder folder, int depth)
	{
		// Climbs exactly depth parents, so depth 0 returns the folder itself. The assertion
		// requires that no system folder is reached on the way.
		for (int i = 0; i != depth; i++)
		{
			folder = folder.getParent();
			assert !folder.isSystem();
		}
		return folder.getName();
	}

	/**
	 * Modèle de colonne des contenus du listCriticité.<br>
	 * Les champs sont obtenus par une méthode statique de la classe {@link ListCriticityTableModel}.
	 */
	public static class ListCriticityColumnModel extends ItemAbstractColumnsModel
	{
		public ListCriticityColumnModel()
		{
			init();
		}

		/**
		 * Surcharge la méthode.
		 */
		@Override
		public List<PrefFieldBoolean> createOptionnalFields()
		{
			return ListCriticityTableModel.createFields();
		}

		/**
		 * Modifie la liste des champs optionnels.
		 * 
		 * @param optionnalFields
		 */
		@Override
		public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields)
		{
			// Replaces the stored fields and rebuilds _items with every given field, then resets
			// the filter indexes so they refer to the new list.
			_optionnalFields = optionnalFields;
			_items.clear();
			for (final PrefFieldBoolean field : optionnalFields)
			{
				_items.add(field);
			}
			resetFilterIndexes();
		}
	}
}
