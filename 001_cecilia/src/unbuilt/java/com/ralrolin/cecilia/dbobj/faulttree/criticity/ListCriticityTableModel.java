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
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityIdentifier;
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
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JTable;

/**
 * Classe implementation du model de tableau pour afficher la liste des criticite.
 *
 */
public class ListCriticityTableModel extends ItemAbstractTableModel<CriticityIdentifier> {

    /** idCol. */
    public static final String CRITICITY_FIELD_PROJECT = "projets";
    /** idCol. */
    public static final String CRITICITY_FIELD_SYSTEM = "systemes";
    /** idCol. */
    public static final String CRITICITY_FIELD_TREE = "arbres";
    /** idCol. */
    public static final String CRITICITY_FIELD_CONFIG = "config";
    /** idCol. */
    public static final String CRITICITY_FIELD_FAILURE_COND = "failureCond";
    /** idCol. */
    public static final String CRITICITY_FIELD_COHERENCE_TREE = "coherenceTree";
    /** idCol. */
    public static final String CRITICITY_FIELD_COHERENCE_COMP = "coherenceComp";
    /** idCol. */
    public static final String CRITICITY_FIELD_CRITICITY = "criticity";
    /** idCol. */
    public static final String CRITICITY_FIELD_ATTRIBUT_LSR = "attributLSR";
    /** idCol. */
    public static final String CRITICITY_FIELD_COMPUTED_PROB = "compProb";
    /** idCol. */
    public static final String CRITICITY_FIELD_COMPUTED_ORDER = "compOrder";
    /** idCol. */
    public static final String CRITICITY_FIELD_COMPUTED_LATENT = "compLatent";
    /** idCol. */
    public static final String CRITICITY_FIELD_COMPUTED_EVIDENT = "compEvident";

    /** Le numero de col. */
    public static final int IDX_COL_PROJECT = 0;
    /** Le numero de col. */
    public static final int IDX_COL_SYSTEM = 1;
    /** Le numero de col. */
    public static final int IDX_COL_TREE = 2;
    /** Le numero de col. */
    public static final int IDX_COL_FAILURE_COND = 3;
    /** Le numero de col. */
    public static final int IDX_COL_CONFIG = 4;
    /** Le numero de col. */
    public static final int IDX_COL_COHERENCE_TREE = 5;
    /** Le numero de col. */
    public static final int IDX_COL_COHERENCE_COMP = 6;
    /** Le numero de col. */
    public static final int IDX_COL_CRITICITY = 7;
    /** Le numero de col. */
    public static final int IDX_COL_COMPUTED_PROBA = 8;
    /** Le numero de col. */
    public static final int IDX_COL_COMPUTED_ORDER = 9;
    /** Le numero de col. */
    public static final int IDX_COL_ATTRIBUT_LSR = 10;
    /** Le numero de col. */
    public static final int IDX_COL_LSR_EVIDENT_OK = 11;
    /** Le numero de col. */
    public static final int IDX_COL_LSR_LATENT_OK = 12;

    /** La liste des criticites. */
    private final List<CriticityIdentifier> _listCrits;

    /** L'applicatif. */
    private final CAppl _cAppl;

    /**
     * Constructeur a partir de la liste des valeurs du tableau.
     * @param cAppl l'application
     * @param listCrits la liste
     */
    public ListCriticityTableModel(final CAppl cAppl, final List<CriticityIdentifier> listCrits) {
        super(new ListCriticityColumnModel());
        _cAppl = cAppl;
        _listCrits = listCrits;

        // sauvegarde les preferences
        PluginWithOptions prefs = _cAppl.getPreferencies().getOptions(ListCriticityPreferencies.PREF_KEY);
        // The instanceof test also covers null, so the null check is redundant. The preferences
        // are created, registered and refreshed only when none of the expected type exist yet.
        if (prefs == null || !(prefs instanceof ListCriticityPreferencies)) {
            prefs = new ListCriticityPreferencies();
            _cAppl.getPreferencies().addOptions(prefs);

            // This cast assumes the application is a CeciliaAppl. Any other CAppl throws
            // ClassCastException here.
            prefs.refreshOptions(((CeciliaAppl) _cAppl).getPlugable());
        }
        // This cast assumes every ListCriticityPreferencies is a PrefFieldsCategory.
        List<PrefFieldBoolean> listPrefs = ((PrefFieldsCategory) prefs).getBooleanFields();

        // copie les fields car on ne les utilise pas par (reference comme les autres) par
        // contre l'attribut "visible" est perdu
        getColumnModel().setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
    }

    /**
     * Retourne la liste des criticites.
     * @return la liste
     */
    public final List<CriticityIdentifier> getListCrits() {
        return _listCrits;
    }

    /*
     * Classe interne pour les Criticity colomns.
     */
    public static class ListCriticityColumnModel extends ItemAbstractColumnsModel {

        /**
         * Constructeur par defaut.
         */
        public ListCriticityColumnModel() {
            super();
            init();
        }

        /**
         * Creation des listes optionnels avec leur configuration par defaut.
         * @return la liste des optionnels.
         */
        @Override
        public List<PrefFieldBoolean> createOptionnalFields() {
            return createFields();
        }

        /**
         * Force la liste des optionnels et met la liste items affichees en consequence defini dans la
         * liste des optionnels.
         * @param optionnalFields la liste des optionnels
         */
        @Override
        public void setOptionnalFields(final List<PrefFieldBoolean> optionnalFields) {
            // The shown items become exactly the given fields, in list order, so a deselected
            // field stays in the list and is no longer filtered here. The filter indexes must be
            // rebuilt after the list changes.
            this._optionnalFields = optionnalFields;
            this._items.clear();
            for (final PrefFieldBoolean field : optionnalFields) {
                this._items.add(field);
            }
            resetFilterIndexes();
        }
    }

    // -------------------------------------------------
    // ItemAbstractTableModel related methods
    // -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return _listCrits.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName(final int column) {
        return getColumnModel().getColumnName(column);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Le classes par defaut des colonnes
        switch (columnIndex) {
        case IDX_COL_COMPUTED_PROBA:
            // probabilite sous forme de reel
            return Double.class;

        case IDX_COL_COMPUTED_ORDER:
            // l'ordre res etant un entier on specifi le type
            return Integer.class;

        default:
            return String.class;
        }
    }

    // -------------------------------------------------
    // ItemListTableModel related methods
    // -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFullRowCount() {
        // The full count equals the visible count, since this model has no row filtering of its
        // own.
        return _listCrits.size();
    }

    /**
     * Retourne l'elem de l'indice donne.
     *
     * @param row l'index de la lig
     * @return l'elem
     */
    @Override
    public CriticityIdentifier getItem(final int row) {
        return _listCrits.get(row);
    }

    /**
     * Determine si une donnee a une erreur ou pas.
     *
     * @param item l'item correspondant a la lig selectionnee.
     * @return true si cet item a une erreur
     */
    private boolean isWithError(final CriticityIdentifier item) {
        // Returns true when at least one consistency check yields a message. The value columns
        // below test !isWithError, so they fill only when no check reports a message.
        return !((ListCriticityUtility.isConsistencyTreeMsg(_cAppl, item) == null)
                && (ListCriticityUtility.isConsistencyComputeMsg(_cAppl, item) == null));
    }

    /**
     * Retourne la valeur suivant la colonne affichee.
     *
     * @param item l'item pour lequelle on veut la valeur
     * @param idCol la colonne affichee, convertie en colonne logique
     * @return la valeur correspondante au donnees de la lig. faut recup les bonnes valeurs (meme
     *         l'ordre ligne colonne)
     */
    @Override
    public Object getValueAt(final CriticityIdentifier item, final int idCol) {
        // recup. la colonne correspondante
        int col = getColumnModel().getColumnField(idCol).getIdxCode();
        // col is the logical index from the field's idxCode, not the display position. Hidden or
        // reordered columns therefore still map to the right data.
        switch (col) {
        case IDX_COL_PROJECT:
            // Project, system and tree are the names of ancestors 3, 2 and 1 levels above the item
            // folder. The folder must be at least that deep, or getParent walks off the top.
            return  getNameFolder(item.getFolder(), 3);

        case IDX_COL_SYSTEM:
            return  getNameFolder(item.getFolder(), 2);

        case IDX_COL_TREE:
            // Gives the parent tree name and the folder name joined by ';', e.g. "T1;Conf2".
            return  getNameFolder(item.getFolder(), 1) + ';' + item.getFolder().getName();

        case IDX_COL_FAILURE_COND:
            return  item.getEquation() != null ? item.getEquation().getTopEvent().getName() : null;

        case IDX_COL_CONFIG:
            return  item.getTreeInfo() != null ? item.getTreeInfo().getParameters().get("Config") : null;

        case IDX_COL_COHERENCE_TREE:
            final String msgConsistencyTree = ListCriticityUtility.isConsistencyTreeMsg(_cAppl, item);
            // A null or empty message means OK, and any text means KO.
            return (msgConsistencyTree != null && !msgConsistencyTree.isEmpty())
                    ? ListCriticityUtility.CriticityResult.OKKO.KO.name()
                    : ListCriticityUtility.CriticityResult.OKKO.OK.name();

        case IDX_COL_COHERENCE_COMP:
            final String msgConsistencyCompute = ListCriticityUtility.isConsistencyComputeMsg(_cAppl, item);
            return (msgConsistencyCompute != null && !msgConsistencyCompute.isEmpty())
                    ? ListCriticityUtility.CriticityResult.OKKO.KO.name()
                    : ListCriticityUtility.CriticityResult.OKKO.OK.name();

        case IDX_COL_CRITICITY:
            return  (item.getCriticityCrit() != null) ? item.getCriticityCrit().getName() : null;

        case IDX_COL_COMPUTED_PROBA:
            // Shown only when a result exists and no consistency check returned a message;
            // otherwise the cell is null. An empty message still counts as a message here, while
            // the coherence columns treat empty as OK.
            return  (item.getResult() != null) && !isWithError(item) ? item.getResult().getProbValue() : null;

        case IDX_COL_COMPUTED_ORDER:
            return (item.getResult() != null) && !isWithError(item) ? item.getResult().getOrderValue() : null;

        case IDX_COL_ATTRIBUT_LSR:
            return (item.getResult() != null) && !isWithError(item) ? item.getResult().getAttributeCriterion() : null;

        case IDX_COL_LSR_EVIDENT_OK:
            // Needs a result that is a compute criticity and the same error condition as the
            // columns above. A missing cut error is shown as the text of Double.NaN, a String, so
            // the column class stays String. The export relies on that text.
            return (item.getResult() != null && item.getResult().isAComputeCriticity() && !isWithError(item)
                    ? (item.getResult().getEvidentLSRCutError() == null
                            ? String.valueOf(Double.NaN) : item.getResult().getEvidentLSRCutError()) : null);

        case IDX_COL_LSR_LATENT_OK:
            return (item.getResult() != null && item.getResult().isAComputeCriticity() && !isWithError(item)
                    ? (item.getResult().getLatentLSRCutError() == null
                            ? String.valueOf(Double.NaN) : item.getResult().getLatentLSRCutError()) : null);

        default:
            assert false;
        }
        return null;
    }

    // ********************************************************************************
    // ** Methode d'affichage perso et d'export possible
    // ********************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportToScribeFile(final SrbInputStream outScribe, final JTable table) throws IOException {
        // preference pour le format des double
        DoubleFormat format = null;
        PluginWithOptions pref = _cAppl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
        if (pref != null && pref instanceof GeneralTextPreferencies) {
            format = ((GeneralTextPreferencies) pref).getDoubleFormat();
        }

        outScribe.concat("<GDOC SEC=''>\n");

        outScribe.concat("<TITLE>" + ResMsgArbor.getString("KEY_1293") + "\n");
        outScribe.concat("<DOCNUM>\n");
        outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() + "\n");

        // IS le sigle
        outScribe.concat(".ti @\n");

        // position TAB
        outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");

        // debut de text
        outScribe.concat("<BODY>\n");

        // partie pour la table
        String cwidth = null;
        String align = null;

        // The summary tables go before the main heading, so the definitions come first in the
        // document.
        if (isAnExportWithCritDef()) {
            exportScribeSummary(outScribe);
        }

        outScribe.concat("<H1>" + ResMsgArbor.getString("KEY_1294") + "\n");

        // definition des colonnes de la table.
        outScribe.concat("<TABLEAU>\n");

        int nbrCols = this.getColumnCount();
        if (isAnExportWithCritDef()) {
            // When the criticity definitions are exported, the last displayed column is left out
            // of the table. This assumes that column is the one to drop. The count and the indexes
            // below are display columns, mapped to logical ones through getIdxCode.
            nbrCols--;
        }
        // on internalise les colonnes cachees et grise.. tant pis.
        cwidth = new String();
        align = new String();
        // Every column is given width 15 and alignment L, whatever its configured width. With 3
        // columns that gives '15 15 15' and 'L L L'.
        for (int col = 0; col < nbrCols; col++) {
            outScribe.concat("<TABCOL>" + getColumnName(col) + '\n');
            cwidth = cwidth.concat("15 ");
            align = align.concat("L ");
        }
        if (cwidth.endsWith(" ")) {
            cwidth = cwidth.substring(0, cwidth.length() - 1);
        }
        if (align.endsWith(" ")) {
            align = align.substring(0, align.length() - 1);
        }
        // parametres de la definition des colonnes
        outScribe.concat("<TABDEF CWIDTH = '" + cwidth + "'   ALIGN = '" + align + "'>\n");

        // remplissage de la table.
        for (int row = 0; row < getRowCount(); row++) {

            CriticityIdentifier item = getItem(row);

            // col idx -> internalisationIdCol
            for (int col = 0; col < nbrCols; col++) {

                // idx is the logical column and drives the formatting switch. getValueAt takes the
                // display index and maps it itself.
                int idx = getColumnModel().getColumnField(col).getIdxCode();
                Object value = getValueAt(item, col);
                String strValue = (value == null) ? "" : value.toString();
                switch (idx) {
                case IDX_COL_COHERENCE_TREE:
                case IDX_COL_COHERENCE_COMP:
                    // Any value other than OK, including an empty string from a null cell, is
                    // written as KO with the consistency message appended. The message is computed
                    // again here rather than taken from the cell.
                    if (!strValue.equals(ListCriticityUtility.CriticityResult.OKKO.OK.name())) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(ListCriticityUtility.CriticityResult.OKKO.KO.name()).append(" (");
                        sb.append(idx == IDX_COL_COHERENCE_COMP
                                        ? ListCriticityUtility.isConsistencyComputeMsg(_cAppl, getItem(row))
                                        : ListCriticityUtility.isConsistencyTreeMsg(_cAppl, getItem(row)));
                        sb.append(')');
                        strValue = sb.toString();
                    }
                    break;
                case IDX_COL_LSR_EVIDENT_OK:
                case IDX_COL_LSR_LATENT_OK:
                    // OK, empty (no result or no error) and the NaN text are written as they are.
                    // Any other error text is wrapped, e.g. "x" becomes "KO (x)".
                    if (!strValue.equals(ListCriticityUtility.CriticityResult.OKKO.OK.name()) && !strValue.isEmpty()
                            && !strValue.equals(String.valueOf(Double.NaN))) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(ListCriticityUtility.CriticityResult.OKKO.KO.name()).append(" (");
                        sb.append(strValue).append(')');
                        strValue = sb.toString();
                    }
                    break;
                case IDX_COL_COMPUTED_PROBA:
                    // formattage des double
                    if (format != null && value != null && value instanceof Double) {
                        strValue = format.format(((Double) value).doubleValue());
                    }
                // The COMPUTED_PROBA case has no break and falls through to default. This is
                // harmless only while default does nothing.
                default:
                    break;
                }

                // les donnees de la col
                outScribe.concat("<C>" + strValue + '\n');
            }
        }

        // fin de table
        outScribe.concat("<ETABLEAU>\n");
        // fin de documentation
        outScribe.concat("<EGDOC>" + 0 + "\n");
    }

    /**
     * Creation de la summery on scribe des param utiliser pour le calcul de la criticite suivant le
     * projet.
     * @param outScribe le scribe en sortie.
     */
    private void exportScribeSummary(final SrbInputStream outScribe) {
        // recherche les projets et criticte utilise pour les calculer
        Map<String, Set<CriticityCriterion>> mapProjectNameToCriticity = new LinkedHashMap<String, Set<CriticityCriterion>>();
        // Rows without a criticity criterion are skipped. The linked map and set keep the order in
        // which projects and criteria are first met, and a criterion repeated in the same project
        // is added once.
        for (int row = 0; row < getRowCount(); row++) {
            CriticityIdentifier item = getItem(row);
            CriticityCriterion crit = item.getCriticityCrit();
            if (crit != null) {
                // recup. le nom du projet.
                String projectName = ListCriticityGenerateCmd.getDBFolderProjectName(item.getFolder());
                // ajoute le projet si ness. et la criticite si ness.
                if (mapProjectNameToCriticity.get(projectName) == null) {
                    Set<CriticityCriterion> setCrits = new LinkedHashSet<CriticityCriterion>();
                    mapProjectNameToCriticity.put(projectName, setCrits);
                } else if (mapProjectNameToCriticity.get(projectName).contains(crit)) {
                    continue;
                }
                // ajoute la criticite dans la table
                mapProjectNameToCriticity.get(projectName).add(crit);
            }
        }

        // export dans le document scribe une table si necessaire
        if (mapProjectNameToCriticity.size() == 1) {
            // cas simple un seul projet
            final Entry<String, Set<CriticityCriterion>> entry = mapProjectNameToCriticity.entrySet().iterator().next();
            outScribe.concat("<H1>" + ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_DEF_CRIT_FOR_PROJECT", entry.getKey()) + '\n');
            exportScribeTableCriticityDef(outScribe, entry.getValue());

        } else {
            // cas ou plusieurs projets
            outScribe.concat("<H1>" + ResMsgArbor.getString("MSG_LIST_CRITICITY_DEF_CRIT") + '\n');
            for (final Entry<String, Set<CriticityCriterion>> entry : mapProjectNameToCriticity.entrySet()) {
                String nameProject = entry.getKey();
                Set<CriticityCriterion> crits = entry.getValue();

                outScribe.concat("<H2>. " + nameProject + '\n');
                exportScribeTableCriticityDef(outScribe, crits);
            }
        }
    }

    /**
     * Creation de la table dans le tecle/fichier scribe
     * @param outScribe le scribe en sortie.
     * @param crits la liste des criticites du projet.
     */
    private final void exportScribeTableCriticityDef(final SrbInputStream outScribe, final Set<CriticityCriterion> crits) {
        String[] headerTabCrit = ListCriticityGenerateCmd.getHeaderCritTable();
        // definition des colonnes de la table.
        outScribe.concat("<TABLEAU>\n");
        // on internalise les colonnes cachees et grise.. tant pis.
        String cwidth = new String();
        String align = new String();
        // One column per header, each 15 wide and left-aligned. For 5 headers that gives CWIDTH
        // '15 15 15 15 15' once the trailing space is trimmed.
        for (int col = 0; col < headerTabCrit.length; col++) {
            outScribe.concat("<TABCOL>" + headerTabCrit[col] + '\n');
            cwidth = cwidth.concat("15 ");
            align = align.concat("L ");
        }
        if (cwidth.endsWith(" ")) {
            cwidth = cwidth.substring(0, cwidth.length() - 1);
        }
        if (align.endsWith(" ")) {
            align = align.substring(0, align.length() - 1);
        }
        // parametres de la definition des colonnes
        outScribe.concat("<TABDEF CWIDTH = '" + cwidth + "'   ALIGN = '" + align + "'>\n");

        // remplissage de la table.
        for (CriticityCriterion crit : crits) {
            // les colonnes
            for (int col = 0; col < headerTabCrit.length; col++) {
                // recup les donnees pour les colonnes
                String strValue = null;
                // Column positions 0 to 4 must match the header order from getHeaderCritTable. Any
                // extra header leaves strValue null, which is written as the text "null".
                switch (col) {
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
                    strValue = String.valueOf(crit.getLSRLatent());
                    break;
                case 4:
                    strValue = String.valueOf(crit.getLSREvident());
                    break;
                default:
                    break;
                }
                // les donnees de la col
                outScribe.concat("<C>" + strValue + '\n');
            }
        }
        // fin de table
        outScribe.concat("<ETABLEAU>\n");
    }

    /**
     * Recherche si l'export contient la description des criticite des projets ou pas.
     * @return Si le code contient la description des criticite ou pas.
     */
    private boolean isAnExportWithCritDef() {
        for (final PrefFieldBoolean pref : getColumnModel().getOptionnalFields()) {
            // The export option is read from the fields of the column model. If no field has this
            // code, the definitions are not exported.
            if (pref.getCode().equals("Content.CriticityDef")) {
                return pref.isSelected();
            }
        }
        return false;
    }

    /**
     * Export DocBook, sans effet pour cette liste.
     * @param outEvaluationInterExportFormatter la sortie DocBook
     * @throws IOException en cas d'erreur d'ecriture
     */
    @Override
    public void exportToXMLDocBook(final DBKOutput outEvaluationInterExportFormatter) throws IOException {
    }

    /**
     * Methode statique pour creer les champs optionnels.
     * @return la liste des fields.
     */
    public static List<PrefFieldBoolean> createFields() {
        ArrayList<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>();
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROJECT"), CRITICITY_FIELD_PROJECT, IDX_COL_PROJECT, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_SYSTEM"), CRITICITY_FIELD_SYSTEM, IDX_COL_SYSTEM, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_TREE"), CRITICITY_FIELD_TREE, IDX_COL_TREE, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_FAILURE_COND_COL"), CRITICITY_FIELD_FAILURE_COND,
                IDX_COL_FAILURE_COND, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_CONFIGURATIONS"), CRITICITY_FIELD_CONFIG, IDX_COL_CONFIG, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COHERENCE_TREE"), CRITICITY_FIELD_COHERENCE_TREE,
                IDX_COL_COHERENCE_TREE, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COHERENCE_COMPUTE"), CRITICITY_FIELD_COHERENCE_COMP,
                IDX_COL_COHERENCE_COMP, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_CRITICITY"), CRITICITY_FIELD_CRITICITY, IDX_COL_CRITICITY, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROBABILITY"), CRITICITY_FIELD_COMPUTED_PROB, IDX_COL_COMPUTED_PROBA,
                100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_COMPUTED_ORDER_COL"), CRITICITY_FIELD_COMPUTED_ORDER,
                IDX_COL_COMPUTED_ORDER, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTE"), CRITICITY_FIELD_ATTRIBUT_LSR, IDX_COL_ATTRIBUT_LSR, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_LSR_EVIDENT"), CRITICITY_FIELD_COMPUTED_EVIDENT,
                IDX_COL_LSR_EVIDENT_OK, 100, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_LSR_LATENT"), CRITICITY_FIELD_COMPUTED_LATENT,
                IDX_COL_LSR_LATENT_OK, 100, "L"));

        // organise les cases a cocher
        int len = fields.size();
        // All fields can be toggled. The LSR attribute, evident and latent columns start
        // deselected, and all the others start selected.
        for (int i = 0; i < len; i++) {
            PrefFieldBoolean item = fields.get(i);
            item.setOptionnal(true);
            switch (item.getCode()) {
            // les idCol a ne pas montrer
            case CRITICITY_FIELD_ATTRIBUT_LSR:
            case CRITICITY_FIELD_COMPUTED_EVIDENT:
            case CRITICITY_FIELD_COMPUTED_LATENT:
                item.setSelected(false);
                break;
            default:
                item.setSelected(true);
            }
        }
        return fields;
    }

    /**
     * Retourne le nom du dossier ancetre a la profondeur donnee.
     * @param folder dossier courant
     * @param depth profondeur pour arreter (0 a 3 pour le premier element)
     * @return le nom du dossier
     */
    private final String getNameFolder(DBFolder folder, final int depth) {
        // The loop stops when i reaches depth exactly, so depth must not be negative. With depth 0
        // the folder's own name is returned.
        for (int i = 0; i != depth; i++) {
            folder = folder.getParent();
            assert !folder.isSystem();
        }
        return folder.getName();
    }
}
