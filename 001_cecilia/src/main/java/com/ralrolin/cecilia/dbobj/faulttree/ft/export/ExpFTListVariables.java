package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;

import java.util.ArrayList;
import java.util.List;

public class ExpFTListVariables extends ExpSection {

    /////////////////////////////////////////////////////////////////////////////
    //  M E M B E R S    D E F I N I T I O N
    /////////////////////////////////////////////////////////////////////////////
    /**
     * L'équation d'un arbre
     */
    FTEquation _ftEqu;

    /////////////////////////////////////////////////////////////////////////////
    //  C O N S T R U C T O R   S E C T I O N
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public String getTitle() {
        return ResMsgArbor.getString("KEY_0152").toUpperCase();
    }

    /**
     * Construit une section pour l'exportation des listes de variables de
     * l'arbre passé en paramètre.
     *
     * @param book l'ouvrage exporté.
     * @param ftEqu l'arbre pour l'exportation.
     */
    public ExpFTListVariables(ExpBook book, FTEquation ftEqu) {
        // Sections are added by default. The three-argument form with false gives an empty
        // section, for subclasses that add their own.
        this(book, ftEqu, true);
    }

    public ExpFTListVariables(ExpBook book, FTEquation ftEqu, boolean addSections) {
        _ftEqu = ftEqu;
        if (addSections) {
            addFieldSections(book, ftEqu);
        }
    }

    /**
     * Ajout des sections par critères sélectionnés.
     *
     * @param book l'ouvrage exporté.
     * @param ftEqu l'arbre analysé
     */
    protected void addFieldSections(ExpBook book, FTEquation ftEqu) {
        PrefFieldsCategory prefFields = readPreferencies(book);
        List<PrefFieldBoolean> filterFields = filterFields(prefFields);
        // Assumes the Events.OnlyIntern field exists; if it does not, this call fails.
        boolean onlyInter = prefFields.getPref("Events.OnlyIntern").isSelected();

        for (PrefFieldBoolean prefField : prefFields.getBooleanFields()) {
            // One subsection is added per selected criterion, in preference order. All of them
            // share filterFields.
            if (prefField.isSelected() == false || isAEventFilter(prefField) == false) {
                continue;
            }

            this.add(new ExpSectionTable(prefField.getCode(), new ExpFTListVarTable(ftEqu, prefField, filterFields, onlyInter)));
        }

    }

    /**
     * Retourne la préférence pour les variables de l'arbre à exporter.
     *
     * @param book l'ouvrage exporté.
     * @return les préférences pour l'exportation.
     */
    protected PrefFieldsCategory readPreferencies(ExpBook book) {
        PluginWithOptions prefs = book.getPreferencies().getOptions(FTVariableListPrintPreferencies.PREF_KEY);
        // Missing or wrongly typed options are replaced with defaults and stored in the book, so
        // later reads find the same object.
        if (prefs == null || !(prefs instanceof FTVariableListPrintPreferencies)) {
            prefs = new FTVariableListPrintPreferencies();
            book.getPreferencies().addOptions(prefs);
        }
        return (PrefFieldsCategory) prefs;
    }

    /**
     * Retourne la liste des champs filtrés.
     *
     * @param prefFields les préférences pour la table de l'arbre.
     * @return la liste des champs sélectionnés.
     */
    private List<PrefFieldBoolean> filterFields(PrefFieldsCategory prefFields) {
        // Column order is fixed: the optional count column, then probability, then the mandatory
        // name column with code 1, width 15 and left alignment, then the other selected fields.
        // Events.* entries are criteria, not columns; proba is skipped because it was already
        // placed. Copies are used so the tables never share the preference objects.
        List<PrefFieldBoolean> listPrefs = prefFields.getBooleanFields();
        List<PrefFieldBoolean> fields = new ArrayList<>(listPrefs.size() + 2);

        PrefFieldBoolean field = prefFields.getPref("Events.NumberColumnsDisplayed");
        if (field != null && field.isSelected()) {
            fields.add(field.getCopy());
        }
        PrefFieldBoolean field1 = prefFields.getPref("proba");
        if (field1 != null && field1.isSelected()) {

            fields.add(field1.getCopy());
        }
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_NAME"), "name", 1, 15, "L"));

        for (PrefFieldBoolean prefField : listPrefs) {
            if (prefField.getCode().startsWith("Events.")) {
                continue;
            }
            if (prefField.getCode().equals("proba")) {
                continue;
            }
            if (prefField.isSelected() == false) {
                continue;
            }
            fields.add(prefField.getCopy());
        }

        return fields;
    }

    /**
     * Indique si le champ est un critère de filtrage des événements.
     *
     * @param field le champs de critère.
     * @return {@code true} le champ est un critère de filtrage des événements.
     */
    private final boolean isAEventFilter(PrefFieldBoolean field) {
        switch (field.getCode()) {
        case "Events.Undeveloped":
        case "Events.Intermediate":
        case "Events.InFlightTested":
        case "Events.Inspected":
        case "Events.SubTree":
        case "Events.GraphicSubRoot":
            return true;

        }
        return false;
    }

    /**
     * Section de l'événement sélectionné.
     */
    public static class ExpSectionTable extends ExpSection {
        /**
         * Titre de l'événement.
         */
        private final String _title;

        /**
         * Constructeur pour un événement.
         *
         * @param title le titre de l'événement.
         * @param table le contenu de la table de l'événement.
         */
        public ExpSectionTable(String title, ExpTable table) {
            _title = title;
            this.add(table);
        }

        /**
         * Le titre de la section.
         *
         * @return le titre de la section.
         */
        @Override
        public String getTitle() {
            // The title holds the criterion code and is mapped to its localized text here; an
            // unknown code gives an empty title.
            switch (_title) {
            case "Events.Undeveloped":
                return ResMsgArbor.getString("TITLE_EXPORT_UNDEVELOPED_EVENTS");
            case "Events.Intermediate":
                return ResMsgArbor.getString("TITLE_EXPORT_DEVELOPED_EVENTS");
            case "Events.InFlightTested":
                return ResMsgArbor.getString("TITLE_EXPORT_INFLIGHT_EVENTS");
            case "Events.Inspected":
                return ResMsgArbor.getString("TITLE_EXPORT_INSPECTED_EVENTS");
            case "Events.SubTree":
                return ResMsgArbor.getString("TITLE_EXPORT_SUBTREE_EVENTS");
            case "Events.GraphicSubRoot":
                return ResMsgArbor.getString("TITLE_EXPORT_GRAPHICS_EVENTS");
            }
            return "";
        }

    }

}
