/*
 * Writes a DocBook or Scribe table listing a fault tree's variables that match one event
 * criterion, with its columns taken from a list of preference fields. On each write, prepareWrite
 * checks for the root book, then fills _vars by filtering the equation's variables, first by the
 * intern-only flag and then by the criterion code of _prefField. The row count, object lookup and
 * both cell writers read _vars, so they work only after writeDocbook or writeScribe has run that
 * filter. An empty selection writes a criterion-specific message instead of a table. Each cell
 * comes from its column's index code: code 0 is the 1-based row number, and other codes are mapped
 * in getEntryAt to a property of the variable or its event.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableEvents;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ExpFTListVarTable extends ExpTableEvents<FTVariableAbstract> {

    /////////////////////////////////////////////////////////////////////////////
    //  M E M B E R S    D E F I N I T I O N
    /////////////////////////////////////////////////////////////////////////////
    private static Logger _LOG = Logger.getLogger(ExpFTListVarTable.class.getPackage().getName());

    /**
     * Arbre courant
     */
    private final FTEquation _ftEqu;

    /**
     * La préférence courante.
     */
    private final PrefFieldBoolean _prefField;

    /**
     * Les variables exportées.
     */
    List<FTVariableAbstract> _vars;

    /**
     * Liste des champs de la table.
     */
    List<PrefFieldBoolean> _cols;

    /**
     * When true, variables that are not intern are dropped before the criterion is tested.
     */
    private final boolean _isOnlyIntern;

    /**
     * The column list is kept as given, and _vars stays null until a write prepares it.
     */
    public ExpFTListVarTable(FTEquation ftEqu, PrefFieldBoolean prefField, List<PrefFieldBoolean> colFilters, boolean isOnlyIntern) {
        _ftEqu = ftEqu;
        _prefField = prefField;
        _cols = colFilters;
        _isOnlyIntern = isOnlyIntern;
    }

    /////////////////////////////////////////////////////////////////////////////
    //  F U N C T I O N A L   S E C T I O N
    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getColumnCount() {
        return _cols.size();
    }

    @Override
    protected String getColumnName(int col) {
        return _cols.get(col).getLabel();
    }

    /**
     * Retourne la justification de la colonne.
     *
     * @param col l'indice de la colonne
     * @return le mode de justification.
     */
    @Override
    protected ExpTable.ExpAlign getColumnAlign(int col) {
        // Align info "R" gives right and "C" gives center. Absent info, "L" or any other text
        // gives left. The info is compared by its toString form.
        Object info = _cols.get(col).getInfo("Align");
        if (info == null) {
            return ExpTable.ExpAlign.LEFT;
        }
        switch (info.toString()) {
        case "R":
            return ExpTable.ExpAlign.RIGHT;
        case "C":
            return ExpTable.ExpAlign.CENTER;
        case "L":
        default:
            return ExpTable.ExpAlign.LEFT;
        }
    }

    /**
     * Retourne la largeur de la colonne.
     *
     * @param col l'indice de la colonne
     * @return la largeur de la colonne.
     */
    @Override
    protected int getColumnWidth(int col) {
        // Width info is used only when it is a Number, truncated by intValue (15.7 becomes 15).
        // Otherwise the width is 5.
        Object info = _cols.get(col).getInfo("Width");
        if (info != null && info instanceof Number) {
            return ((Number) info).intValue();
        }
        return 5;
    }

    @Override
    protected int getRowCount() {
        // This relies on _vars, which prepareWrite sets.
        return _vars.size();
    }

    @Override
    protected FTVariableAbstract getObject(int row) {
        return _vars.get(row);
    }

    @Override
    protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
        writeDocbookCellAt(output, col, row);
    }

    /**
     * Prépare l'export.
     *
     * @return {@code true} succès
     */
    private boolean prepareWrite() {
        // Without a root book, the write is abandoned after logging and nothing is output.
        ExpBook book = getBook();
        if (book == null) {
            _LOG.severe("Don't find root book for exportation");
            return false;
        }

        // The filter runs again on every write, so _vars reflects the equation's variables at that
        // moment.
        _vars = filterVariables();
        return true;
    }

    @Override
    public void writeDocbook(DBKOutput output) throws IOException {
        if (!prepareWrite()) {
            return;
        }


        //Si la liste sélectionnée est vide
        if (_vars.isEmpty()) {
            //Cas d'absence d'événements
            output.write("<simpara>", false);
            // An empty selection gives a single simpara holding the criterion's "no events"
            // message.
            output.write(getMsgEmpty(), true);
            output.write("</simpara>", false);

        } else {
            //Ecriture de la table sinon
            super.writeDocbook(output);
        }
    }

    @Override
    public void writeScribe(SrbInputStream scribe) throws IOException {
        if (!prepareWrite()) {
            return;
        }

        //Si la liste sélectionnée est vide
        if (_vars.isEmpty()) {
            //Cas d'absence d'événements
            scribe.concat("@@");
            scribe.concat(getMsgEmpty());
            scribe.concat("\n");
            scribe.concat(".br \n");

        } else {
            //Ecriture de la table sinon
            super.writeScribe(scribe);
        }
    }

    //Filtrage des variables à exporter...
    private List<FTVariableAbstract> filterVariables() {
        // The selection keeps the order returned by getAllVariables.
        List<FTVariableAbstract> select = new ArrayList<>();

        //Extraction de la liste de variables, et filtrage selon le paramètre de sélection des variables...
        for (FTVariableAbstract var : _ftEqu.getAllVariables()) {
            if (_isOnlyIntern && !var.isIntern()) {
                continue;
            }
            // Variables that fail the criterion are skipped, and an unknown criterion code rejects
            // every variable.
            if (!respectCriterion(var)) {
                continue;
            }

            select.add(var);
        }

        return select;
    }

    /**
     * Ecriture DocBook de la cellule demandée.
     *
     * @param output le flux de sortie.
     * @param col l'indice de la colonne.
     * @param row l'indice de la ligne.
     * @throws IOException Exception lors de l'écriture dans le flux de sortie.
     */
    protected void writeDocbookCellAt(DBKOutput output, int col, int row) throws IOException {
        String value;
        FTVariableAbstract var = _vars.get(row);

        int codCol = _cols.get(col).getIdxCode();
        // Code 0 shows the row position plus one, so row 0 shows "1". Any other code is resolved
        // by getEntryAt, and an empty value writes nothing, leaving the cell blank.
        value = (codCol == 0 ? String.valueOf(row + 1) : getEntryAt(codCol, var));
        if (!value.isEmpty()) {
            output.write(value, true);
        }
    }

    @Override
    protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
        String value;
        FTVariableAbstract var = _vars.get(row);

        int codCol = _cols.get(col).getIdxCode();
        // Uses the same resolution as the DocBook cell, but appends to the Scribe buffer instead.
        value = (codCol == 0 ? String.valueOf(row + 1) : getEntryAt(codCol, var));
        if (!value.isEmpty()) {
            buffer.append(value);
        }

    }

    @Override
    protected String getEntryAt(int codCol, FTVariableAbstract item) {
        // Most event-based codes return "" when the variable has no event. Codes 20 to 25 instead
        // pass NaN to dtos. Codes with no case, such as 14, also end as "".
        switch (codCol) {
        case 1:
            return item.getName();
        case 2:
            return item.getLabel();
        case 3: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null && ftEvt.getLaw() != null) {
                return ltos(ftEvt.getLaw());
            }
            return "";
        }
        case 4: {
            double probability = item.getProbability();
            // A probability outside [0,1] shows "-". For example, -1 gives "-", while 0.25 is
            // formatted by dtos.
            if (probability < 0 || probability > 1) {
                return "-";
            } else {
                return dtos(probability);
            }
        }
        case 5: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null) {
                return ftEvt.getState().getLabel();
            }
            return "";
        }
        case 6: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null) {
                return ftEvt.getStyle().getLabel();
            }
            return "";
        }
        case 7:
            return item.isGeneric() ? ResMsgVoc.getString("VOC_YES") : "";
        case 8:
            if (item.getLink() != null) {
                return item.getLink().getGeneric();
            }
            return "";
        case 9:
            // Codes 9 and 10 are mutually exclusive for a linked variable: 9 marks a link that is
            // not DSF, and 10 marks a DSF link.
            return item.getLink() != null && !item.getLink().isDSF() ? ResMsgVoc.getString("VOC_YES") : "";
        case 10:
            return item.getLink() != null && item.getLink().isDSF() ? ResMsgVoc.getString("VOC_YES") : "";
        case 11:
            if (item.getLink() != null) {
                return item.getLink().getSubTree().getRefPath();
            }
            return "";
        case 12: {
            FTEvent ftEvt = item.getEvent();

            if (ftEvt != null && ftEvt.getModelLaw() != null) {
                return ftEvt.getModelLaw().getRefPath();
            }
            return "";
        }
        case 13:
            if (item.getEvent() != null) {
                // FMEA parameters are gathered into a LinkedHashSet, which keeps the order they
                // were found in and drops duplicates, and are then joined into one string by
                // transcodeCollections.
                Set<Param> params = item.getEvent().recupParams(new LinkedHashSet<Param>(), new FctParamSelect.FctParamFMEA());
                return ParamFMEA.transcodeCollections(params);
            }
            return "";
        case 15:
            if (item.getDefinition() != null) {
                // Code 15 shows "yes" only when the variable has a definition that is GSR.
                return item.getDefinition().isGSR() ? ResMsgVoc.getString("VOC_YES") : "";
            }
            return "";
        case 16: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null && ftEvt.getInspected() != null) {
                return ptos(ftEvt.getInspected());
            }
            return "";
        }
        case 17: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null && ftEvt.getInflightTested() != null) {
                return ptos(ftEvt.getInflightTested());
            }
            return "";
        }
        case 18: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null) {
                return ftEvt.getAttributesAsDisplayedString();
            }
            return "";
        }
        case 19: {
            FTEvent ftEvt = item.getEvent();
            if (ftEvt != null && ftEvt.getCCF() != null) {
                return ftEvt.getCCF().getRefPath();
            }
            return "";
        }
        case 20:
            // Codes 20 to 25 show the event's CPr, MIF, CIF, DIF, RAW and RRW factors, in that
            // order.
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.CPr));
        case 21:
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.MIF));
        case 22:
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.CIF));
        case 23:
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.DIF));
        case 24:
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.RAW));
        case 25:
            return dtos(item.getEvent() == null ? Double.NaN : item.getEvent().getIF(FTEvent.IF.RRW));
        case 30: {
            FTDefinition ftDef = item.getDefinition();
            if (ftDef != null) {
                return ftDef.toString();
            }
            return "";
        }
        }
        // Any code not handled above gives an empty cell.
        return "";
    }

    private final boolean respectCriterion(FTVariableAbstract var) {
        // Only the six "Events." criterion codes select variables. Any other code returns false,
        // so the table is always empty.
        switch (_prefField.getCode()) {
        case "Events.Undeveloped":
            return var.isEventTerminal();
        case "Events.Intermediate":
            return var.isEventIntermediate();
        case "Events.InFlightTested":
            return var.isEventInflightTested();
        case "Events.Inspected":
            return var.isEventInspected();
        case "Events.SubTree":
            return var.isEventSubTree();
        case "Events.GraphicSubRoot":
            return var.isEventGSR();
        }
        return false;
    }

    private final String getMsgEmpty() {
        // Uses the same six codes as respectCriterion, each paired with its own "no events"
        // message key.
        switch (_prefField.getCode()) {
        case "Events.Undeveloped":
            return ResMsgArbor.getString("MSG_EXPORT_NO_TERMINALS_EVENTS");
        case "Events.Intermediate":
            return ResMsgArbor.getString("MSG_EXPORT_NO_INTERMEDIATE_EVENTS");
        case "Events.InFlightTested":
            return ResMsgArbor.getString("MSG_EXPORT_NO_INFLIGHT_EVENTS");
        case "Events.Inspected":
            return ResMsgArbor.getString("MSG_EXPORT_NO_INSPECTED_EVENTS");
        case "Events.SubTree":
            return ResMsgArbor.getString("MSG_EXPORT_NO_SUBTREE_EVENTS");
        case "Events.GraphicSubRoot":
            return ResMsgArbor.getString("MSG_EXPORT_NO_GRAPHICAL_INTER_EVENTS");
        }
        // An unknown criterion code is logged as severe, and the empty message is written as "".
        _LOG.severe("Grave erreur, aucun Subtitle récupéré.");
        return "";
    }

}
