/*
 * Exports the minimal cut sets of a fault tree computation in three formats: a Scribe markup
 * stream, DocBook through DBKOutput, and a plain XML fragment. The instance holds two cut sets.
 * The original one feeds only the summary, which gives the cut count and per-order statistics. The
 * filtered one feeds the detail tables and the XML. The filter's sorter type decides whether the
 * detail becomes one table or one table per cut order. exportFormatScribe and exportFormatDocBook
 * write their sections in a fixed order, mixing local sections with inherited hooks. In both
 * formats, the column builders and the row writers must test the same "Fields.*" preferences in
 * the same order so that cells line up with headers.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.ExpFTCriticityResult;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanAttribute;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanExpression;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.CriticityResultTableModelFromStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilter;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterNone;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class ExportMCS extends ExportAbstract {

    /**
     * Result of the computation. It supplies the warning line in the summary, which is skipped
     * when this is null, and the criticity result.
     */
    BooleanResult _result;
    /**
     * Unfiltered cut set. Only the summary sections read it, so counts and per-order probabilities
     * describe the whole computation even when a filter is active.
     */
    MCS _mcsOrigin;
    /**
     * Cut set actually listed in the detail tables and in the XML export. It starts as the same
     * object as _mcsOrigin and is replaced through setMCSFilter.
     */
    MCS _mcsFilter;
    /**
     * Describes the filtering that was applied. It is printed in the filter configuration section,
     * and its sorter type selects the table layout.
     */
    MCSFilter _filter;

    /**
     * Starts with no filtering: the filtered set is the original set and the filter is an
     * MCSFilterNone. setMCSFilter must be called before any export method if a filtered view is
     * wanted.
     */
    public ExportMCS(BooleanStore store, ParamComputeMCS parameters, BooleanResult result, MCS mcs, PrintExportMCS prefs) {
        super(store, parameters, prefs);
        _result = result;
        _mcsOrigin = mcs;
        _mcsFilter = _mcsOrigin;
        _filter = new MCSFilterNone();
    }

    /**
     * Pulls the store, parameters and result from a finished ComputeMCS, and takes the cut set
     * from the result that getResults returns.
     */
    public ExportMCS(ComputeMCS compute, PrintExportMCS prefs) {
        this(compute.getStore(),
                compute.getParameters(),
                compute.getResults(),
                  compute.getResults().getMCS(),
                prefs);
    }

    /**
     * Replaces the filtered cut set and its filter together, so the detail tables and the filter
     * description stay consistent. Returns this so the call can be chained onto the constructor.
     */
    public ExportMCS setMCSFilter(MCS mcs, MCSFilter filter) {
        _mcsFilter = mcs;
        _filter = filter;
        return this;
    }

    /**
     * Prints the top event's probability through the inherited exportScribeProbability formatter.
     */
    @Override
    protected void exportScribeProbabilityRoot(SrbInputStream outScribe, BooleanNode root) {
        double prb = root.getProbability();
        exportScribeProbability(outScribe, prb);
    }

    @Override
    protected void exportScribeComputeInformations(SrbInputStream outScribe) {
        // A limit of zero or less is printed as "-". For example, limit 0 gives "-" and limit 4
        // gives "4".
        int limit = _parameters.getLimitOrder();
        outScribe.concat(".br \n");
        outScribe.concat(ResCompute.getString("KEY_0690") + "@:@<HP2>" + (limit <= 0 ? "-" : Integer.toString(limit)) + "<EHP2>\n");
        outScribe.concat(".br \n");

        // The cast requires the parameters object to be a ParamComputeAbstract; any other type
        // fails here with a ClassCastException. The dormant line is printed only when that
        // post-treatment was requested.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            outScribe.concat(".br \n");
            outScribe.concat(ResCompute.getString("VOC_DORMANT") + "@:@<HP2>" + ResMsgVoc.getString("VOC_YES") + "<EHP2>\n");
            outScribe.concat(".br \n");
        }

        // The at-risk line shows the specific time through the renderer's mission time formatter.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
            outScribe.concat(".br \n");
            outScribe.concat(ResCompute.getString("VOC_ENDOFFLY") + "@:@<HP2>" + _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()) + "<EHP2>\n");
            outScribe.concat(".br \n");
        }

        // partie criticité
        String criticity = _store.getInfo(BooleanStore.INFO_CRITICITY);
        // The criticity section appears only when the store carries criticity information. In that
        // case _result must be non-null, because its criticity result is read directly.
        if (criticity != null) {
            outScribe.concat(ResMsgVoc.getString("VOC_CRITICITY") + "@:@<HP2>" + criticity + "<EHP2>\n");
            outScribe.concat(".br \n");
            CriticityResult critRes = _result.getCriticityResult();
            // The anonymous subclass overrides logMsg with an empty body, so anything the
            // criticity writer logs is discarded during export.
            ExpFTCriticityResult res = new ExpFTCriticityResult(new CriticityResultTableModelFromStore(critRes, _store, _renderer)) {
                @Override
                protected void logMsg(Level lvl, String msg) {
                }
            };
            // An IOException from the criticity table is printed and swallowed, so the rest of the
            // document is still written.
            try {
                res.writeScribe(outScribe);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exportFormatScribe(SrbInputStream outScribe) {
        // The document header, tab stops and body are written before any section, and the sections
        // follow in a fixed order.
        outScribe.concat("<GDOC SEC=''>\n");
        outScribe.concat("<TITLE>" + ResCompute.getString("KEY_0732") + "\n");
        outScribe.concat("<DOCNUM>\n");
        outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() + "\n");
        outScribe.concat(".ti @\n");

        outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");

        outScribe.concat("<BODY>\n");
        // exportScribeFilterConfiguration opens a <UL> list that it does not close; the <EUL>
        // written right after it closes that list, so the two calls must stay adjacent and paired.
        exportScribeBegining(outScribe);
        exportScribeFilterConfiguration(outScribe);
        outScribe.concat("<EUL>\n");
        outScribe.concat(".sk 1\n");
        exportScribeDSFConfiguration(outScribe);

        // The summary is built from the original cut set, while the table and the end section come
        // after it.
        exportScribeMCSSummary(outScribe);
        exportScribeMCSTable(outScribe);
        exportScribeMCSEnd(outScribe);
    }

    /**
     * Writes the filter abstract, the sorter label and the rank limit as list items. The opening
     * <UL> is left for the caller to close.
     */
    protected void exportScribeFilterConfiguration(SrbInputStream outScribe) {
        outScribe.concat("<H1>" + ResCompute.getString("KEY_0733") + "\n");
        outScribe.concat("<UL>\n");
        outScribe.concat("<LI>" + ResCompute.getString("DLG_RESULT_FILTER") + " :<HP2>");
        outScribe.concat(_filter.getAbstract());
        outScribe.concat("<EHP2>\n");
        outScribe.concat(".br \n");
        outScribe.concat("<LI>" + ResCompute.getString("DLG_RESULT_SORTER") + " : <HP2>" + _filter.getTypeSorter().getLabel() + "<EHP2>\n");
        outScribe.concat(".br \n");
        int rankLimit = _filter.getRankLimit();
        // A rank limit of zero or less means no limit and is printed as "-". A positive limit such
        // as 50 is printed as "50".
        if (rankLimit > 0) {
            outScribe.concat("<LI>" + ResCompute.getString("KEY_0744") + " : <HP2>" + Integer.toString(rankLimit) + "<EHP2>\n");
        } else {
            outScribe.concat("<LI>" + ResCompute.getString("KEY_0744") + " : -\n");
        }
        outScribe.concat(".br \n");
    }

    /**
     * Writes the total cut count, the optional warning from the result, and a table with one row
     * per order that has cuts. All counts and probabilities come from the original cut set, not
     * from the filtered one.
     */
    private void exportScribeMCSSummary(SrbInputStream outScribe) {
        outScribe.concat("<H1>" + ResCompute.getString("KEY_0745") + "\n");
        outScribe.concat("<UL>\n");
        outScribe.concat("<LI>" + ResCompute.getString("KEY_0746") + " : <HP2>" + _mcsOrigin.getCutCount() + "<EHP2>\n");
        outScribe.concat(".br \n");
        if (_result != null) {
            String msg = _result.getWarning();
            if (msg != null) {
                outScribe.concat("<LI>" + msg + "\n.br \n");
            }
        }
        outScribe.concat("<EUL>\n");
        outScribe.concat(".sk 1\n");
        outScribe.concat("<TABLEAU>\n");
        outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0747") + "\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + "\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_QUANTITY") + "\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_OCCURRENCE") + "\n");
        outScribe.concat("<TABDEF CWIDTH = '10 12 12'   ALIGN = 'C C C'>\n");
        // The index c runs from 0 to getOrderMax()-1. Orders with a zero count are skipped, so a
        // set with cuts only of orders 1 and 3 yields two rows.
        for (int c = 0; c < _mcsOrigin.getOrderMax(); c++) {
            int q = _mcsOrigin.getOrderNumber(c);
            if (q > 0) {
                outScribe.concat("<C>" + (c) + "\n");
                // Counts above one billion are shown as the text "> 1000000000" instead of the
                // exact value. For example, q = 1500000000 prints the capped text.
                if (q > 1000000000) {
                    outScribe.concat("<C>> 1000000000\n");
                } else {
                    outScribe.concat("<C>" + q + "\n");
                }
                double p = _mcsOrigin.getOrderProbability(c);
                outScribe.concat("<C>" + _renderer.formatProbability(p) + "\n");
            }
        }
        outScribe.concat("<ETABLEAU>\n");
    }

    /**
     * Builds the detail table header. Each enabled "Fields.*" preference adds a column title
     * together with a width token and an alignment token. The Name column is always present, so
     * both buffers are never empty. With only Number and Comment enabled, the widths become "7 20
     * 20" and the alignment "C L L". The column order here must match exportScribeEventInTab
     * exactly.
     */
    protected void exportScribeMCSTabHeader(SrbInputStream out) {
        StringBuffer cwidth = new StringBuffer();
        StringBuffer align = new StringBuffer();

        if (_prefs.getBooleanValue("Fields.Number")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_NUMBER") + "\n");
            cwidth.append("7 ");
            align.append("C ");
        }
        if (_prefs.getBooleanValue("Fields.Occurence")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_OCCURRENCE") + "\n");
            cwidth.append("11 ");
            align.append("C ");
        }
        // Eight IF columns, with indices 0 to 7. Each one gets its title from
        // PrintExportMCS.getIFKeyName.
        for (int i = 0; i < 8; i++) {
            if (_prefs.getBooleanValue("Fields.IF." + i)) {
                out.concat("<TABCOL>" + ResMsgObj.getString(PrintExportMCS.getIFKeyName(i)) + "\n");
                cwidth.append("15 ");
                align.append("C ");
            }
        }
        out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_NAME") + "\n");
        cwidth.append("20 ");
        align.append("L ");
        if (_prefs.getBooleanValue("Fields.Comment")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_COMMENT") + "\n");
            cwidth.append("20 ");
            align.append("L ");
        }
        if (_prefs.getBooleanValue("Fields.Law")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_LAW") + "\n");
            cwidth.append("15 ");
            align.append("C ");
        }
        if (_prefs.getBooleanValue("Fields.Inspected")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_PERIODICITY") + "\n");
            cwidth.append("12 ");
            align.append("C ");
        }
        if (_prefs.getBooleanValue("Fields.InflightTested")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_EXPORURE_TIME") + "\n");
            cwidth.append("10 ");
            align.append("C ");
        }
        if (_prefs.getBooleanValue("Fields.Properties")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_PROPERTIES") + "\n");
            cwidth.append("11 ");
            align.append("C ");
        }
        if (_prefs.getBooleanValue("Fields.BTP")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_FRB") + "\n");
            cwidth.append("20 ");
            align.append("L ");
        }
        if (_prefs.getBooleanValue("Fields.FMEA")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_FMEA") + "\n");
            cwidth.append("20 ");
            align.append("L ");
        }
        if (_prefs.getBooleanValue("Fields.Attributes")) {
            out.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ATTRIBUTES") + "\n");
            cwidth.append("20 ");
            align.append("L ");
        }
        // Every token is appended with a trailing space, so this drops the final one before the
        // values go into the TABDEF attributes.
        if (cwidth.charAt(cwidth.length() - 1) == ' ') {
            cwidth.deleteCharAt(cwidth.length() - 1);
        }
        if (align.charAt(align.length() - 1) == ' ') {
            align.deleteCharAt(align.length() - 1);
        }
        out.concat("<TABDEF CWIDTH = '" + cwidth + "'   ALIGN = '" + align + "'>\n");
    }

    /** L'evenement est exporté sur une ligne du tableau
     *  Seul le premier attribut hors champ figure sur cette ligne
     */
    protected void exportScribeEventInTab(SrbInputStream out, int index, double proba, Evt evt) {
        // The index is positive only for the first event of a cut, and that row carries the cut
        // number and probability. Later events of the same cut pass -1 and get blank cells in
        // those two columns.
        String occurrence;

        if (_prefs.getBooleanValue("Fields.Number")) {
            out.concat("<C>" + ((index > 0) ? Integer.toString(index) : " ") + "\n");
        }
        if (_prefs.getBooleanValue("Fields.Occurence")) {
            occurrence = " ";
            if (index > 0) {
                occurrence = _renderer.formatProbability(proba);
            }
            out.concat("<C>" + occurrence + "\n");
        }
        // IF columns are always filled with "-" in event rows, which keeps the cell count equal to
        // the header's.
        for (int i = 0; i < 8; i++) {
            if (_prefs.getBooleanValue("Fields.IF." + i)) {
                out.concat("<C>-\n");
            }
        }

        // The Name cell is written unconditionally, matching the fixed Name column in the header.
        out.concat("<C>" + convertName(evt.getName()) + "\n");

        if (_prefs.getBooleanValue("Fields.Comment")) {
            out.concat("<C>");
            // The comment passes through convertComment and is then laid out by the inherited
            // exportScribeComment inside the open cell.
            exportScribeComment(out, convertComment((String) evt.getInfo(Evt.KeyInfo.COMMENT, _renderer)));
            out.concat("\n");
        }
        if (_prefs.getBooleanValue("Fields.Law")) {
            Object obj = evt.getInfo(Evt.KeyInfo.LAW, _renderer);
            out.concat("<C>" + ((obj == null) ? "-" : obj.toString()) + "\n");
        }
        if (_prefs.getBooleanValue("Fields.Inspected")) {
            Object obj = evt.getInfo(Evt.KeyInfo.INSPECTED_VALUE, null);
            // Inspection and in-flight test values are shown in hours with an " h" suffix, or as
            // "-" when the event has no such value.
            out.concat("<C>" + ((obj == null) ? "-" : obj.toString() + " h") + "\n");
        }
        if (_prefs.getBooleanValue("Fields.InflightTested")) {
            Object obj = evt.getInfo(Evt.KeyInfo.TESTED_VALUE, null);
            out.concat("<C>" + ((obj == null) ? "-" : obj.toString() + " h") + "\n");
        }
        // Builds a space-separated list of flag codes. The UNDEVELOPPED, SUBTREE and GSR infos are
        // cast to Boolean and unboxed, so those keys must yield a Boolean for every event. For
        // example, an undeveloped event marked GSR gives "U GSR ".
        if (_prefs.getBooleanValue("Fields.Properties")) {
            StringBuffer properties = new StringBuffer();
            if ((Boolean) evt.getInfo(Evt.KeyInfo.UNDEVELOPPED, _renderer)) {
                properties.append("U ");
            }
            if (((Boolean) evt.getInfo(Evt.KeyInfo.SUBTREE, _renderer)).booleanValue()) {
                properties.append("ST ");
            }
            // Inspection and in-flight testing are detected by the mere presence of the info, not
            // by its value.
            if (evt.getInfo(Evt.KeyInfo.INSPECTED, _renderer) != null) {
                properties.append("EI ");
            }
            if (evt.getInfo(Evt.KeyInfo.TESTED, _renderer) != null) {
                properties.append("ITE ");
            }
            if ((Boolean) evt.getInfo(Evt.KeyInfo.GSR, _renderer)) {
                properties.append("GSR ");
            }
            out.concat("<C>" + properties + "\n");
        }
        if (_prefs.getBooleanValue("Fields.BTP")) {
            Object obj = evt.getInfo(Evt.KeyInfo.BTP, _renderer);
            out.concat("<C>" + ((obj == null) ? "-" : obj.toString()) + "\n");
        }
        if (_prefs.getBooleanValue("Fields.FMEA")) {
            Object obj = evt.getInfo(Evt.KeyInfo.FMEA, _renderer);
            out.concat("<C>" + ((obj == null) ? "-" : obj.toString()) + "\n");
        }
        // Only the first attribute that is not of type FIELD goes into this row.
        // exportScribeEventAttributesInTab emits the others as extra rows.
        if (_prefs.getBooleanValue("Fields.Attributes")) {
            Iterator<? extends Attr> itr = evt.getAttributs().iterator();
            boolean first = true;
            while (itr.hasNext()) {
                Attr attr = itr.next();
                // Exclusion des attributs de champs de l'affichage

                if ((attr.getKey().getType() != AttrType.FIELD) && first) {
                    first = false;
                    out.concat("<C>" + exportOneAttribute(attr) + "\n");
                    break;
                }
            }
            // first is still true when every attribute was a FIELD or there were none, so the
            // Attributes cell gets "-".
            if (first) // pas d'attribut different de champ
            {
                out.concat("<C>-\n");
            }
        }

    }

    /**
     * Emits one extra table row for each non-field attribute after the first, because the first
     * one already sits in the event's own row. Each extra row starts with skip empty cells so the
     * attribute lands in the last column. With non-field attributes A, B, C and skip 5, only B and
     * C are written, each after five empty cells. It must be called right after
     * exportScribeEventInTab for the same event.
     */
    protected void exportScribeEventAttributesInTab(SrbInputStream out, Evt evt, int skip) {
        Iterator<? extends Attr> itr = evt.getAttributs().iterator();
        boolean first = true;
        while (itr.hasNext()) {
            Attr attr = itr.next();
            if (attr.getKey().getType() == AttrType.FIELD) {
                continue;
            }
            if (first) // Le premier à déja été mis
            {
                first = false;
            } else {
                for (int col = 0; col < skip; col++) {
                    out.concat("<C>\n");
                }
                out.concat("<C>" + exportOneAttribute(attr) + "\n");
            }
        }
    }

    private void exportScribeMCSTable(SrbInputStream outScribe) {

        // With the PROBA_ORDER_LEXIC sorter, all filtered cuts go into one table. Otherwise, a new
        // section and table start each time the cut order changes during iteration.
        if (_filter.getTypeSorter() == MCSSorter.Type.PROBA_ORDER_LEXIC) {
            outScribe.concat("<H1>" + ResCompute.getString("KEY_0732") + "\n");
            exportScribeMCSTable(outScribe, _mcsFilter);
        } else {
            // countMCSColumns gives the number of cells to skip before the attribute column in the
            // extra attribute rows.
            int skipCols = countMCSColumns();
            boolean withAttribute = _prefs.getBooleanValue("Fields.Attributes");

            int index = 0;
            int curOrder = -1;

            MCS.CutIterator cutIter = _mcsFilter.cutIterate();
            while (cutIter.hasNext()) {
                Cut cut = cutIter.next();
                int order = cut.getOrder();
                // detection changement d'ordre
                if (order != curOrder) {
                    // The table of the previous order is closed before the next heading. The check
                    // on -1 avoids closing anything before the first cut.
                    if (curOrder != -1) {
                        outScribe.concat("<ETABLEAU>\n");
                    }
                    // The sections are grouped only by consecutive equal orders. For cut orders 1,
                    // 1, 2, the order 1 table numbers its cuts 1 and 2, then the order 2 table
                    // starts again at 1.
                    outScribe.concat("<H1>" + ResCompute.getString("KEY_0748") + " " + order + "\n");
                    outScribe.concat("<TABLEAU>\n");
                    outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0732") + "\n");
                    exportScribeMCSTabHeader(outScribe);

                    curOrder = order;
                    index = 1;
                } else {
                    index++;
                }
                // info nom événement à partir de évt
                for (int e = 0; e < cut.getOrder(); e++) {
                    Evt evt = cut.getEvent(e);
                    if (e == 0) {
                        exportScribeEventInTab(outScribe, index, cut.getProbability(), evt);
                    } else {
                        exportScribeEventInTab(outScribe, -1, -1.0, evt);
                    }
                    if (withAttribute) { // une ligne par attribut hors champ supplémentaire
                        exportScribeEventAttributesInTab(outScribe, evt, skipCols);
                    }
                } // fin boucle evt
            } // fin boucle

            // The last table is left open by the loop. If there were no cuts at all, no table was
            // opened and nothing is closed.
            if (curOrder != -1) { // curOrder != -1 => un cut existe et donc il a un tableau non fermé à fermer
                outScribe.concat("<ETABLEAU>\n");
            }
        }
    }

    /** Exporte les Mcs de mcs */
    protected void exportScribeMCSTable(SrbInputStream outScribe, MCS mcs) {
        // The whole cut set goes into one table without a section heading. The cut number runs
        // from 1 across all cuts and is not reset when the order changes.
        outScribe.concat("<TABLEAU>\n");
        outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0732") + "\n");
        exportScribeMCSTabHeader(outScribe);
        int skipCols = countMCSColumns();
        boolean withAttribute = _prefs.getBooleanValue("Fields.Attributes");

        MCS.CutIterator cutIter = mcs.cutIterate();
        int index = 1;
        while (cutIter.hasNext()) {
            Cut cut = cutIter.next();
            // info nom événement à partir de évt
            for (int e = 0; e < cut.getOrder(); e++) {
                Evt evt = cut.getEvent(e);
                if (e == 0) {
                    exportScribeEventInTab(outScribe, index, cut.getProbability(), evt);
                } else {
                    exportScribeEventInTab(outScribe, -1, -1.0, evt);
                }
                if (withAttribute) { // une ligne par attribut hors champ supplémentaire
                    exportScribeEventAttributesInTab(outScribe, evt, skipCols);
                }
            } // fin boucle evt
            index++;
        } // fin boucle
        outScribe.concat("<ETABLEAU>\n");
    }

    /**
     * StringUtilities.splitWordsLimitedWidth splits the message into lines of at most maxCar
     * characters. Lines after the first are prefixed with startAddLines. endOfLine follows every
     * line, including the last. An empty split writes nothing.
     */
    protected void exportScribeLimitedWidth(SrbInputStream outScribe, String msg, int maxCar, String startAddLines, String endOfLine) {
        List<String> lines = StringUtilities.splitWordsLimitedWidth(msg, maxCar);
        boolean firstLine = true;
        for (String line : lines) {
            if (firstLine) {
                firstLine = false;
                outScribe.concat(line + "\n");
            } else {
                outScribe.concat(startAddLines + line + "\n");
            }
            outScribe.concat(endOfLine);
        }
    }

    @Override
    protected void exportScribeMCSReminderAdditionnalInformations(SrbInputStream outScribe) {
        // The dormant reminder is tagged with "*" and wrapped at 80 characters. Continuation lines
        // use the given indent prefix.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            outScribe.concat("<LI>" + ResCompute.getString("PTD_TITLE") + " :\n");
            outScribe.concat(".br \n");
            exportScribeLimitedWidth(outScribe, "* @:@" + ResCompute.getString("PTD_EXPORT_REMINDER"), 80, " @ @  ", ".br \n");
            outScribe.concat(".sk 1\n");
        }
        // Boolean.getBoolean reads a JVM system property, so the at-risk reminder appears only
        // when cecilia.ft.compute.EvtAtRiskSharped is set to "true" and the at-risk post-treatment
        // is enabled.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk() && Boolean.getBoolean("cecilia.ft.compute.EvtAtRiskSharped")) {
            outScribe.concat("<LI>" + ResCompute.getString("PTF_TITLE") + " :\n");
            outScribe.concat(".br \n");
            outScribe.concat(".sk 1\n");
            exportScribeLimitedWidth(outScribe, "# @:@" + ResCompute.getString("PTF_EXPORT_REMINDER"), 80, " @ @  ", ".br \n");
            outScribe.concat(".sk 1\n");
        }
    }

    /**
     * Writes the top event's probability in DocBook through the inherited
     * exportDocBookProbability.
     */
    @Override
    protected void exportDocBookProbabilityRoot(DBKOutput xmlWriter, BooleanNode root) throws IOException {
        double prb = root.getProbability();
        exportDocBookProbability(xmlWriter, prb);
    }

    @Override
    protected void exportDocBookComputeInformations(DBKOutput xmlWriter) throws IOException {
        // Markup is written with false as the second argument and displayed text with true, a
        // pattern kept through all DocBook writers in this class. Unlike Scribe, the dormant case
        // prints only its title, and the at-risk case prints the PTF title with the mission time.
        int limit = _parameters.getLimitOrder();
        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("KEY_0690") + " : " + (limit <= 0 ? "-" : Integer.toString(limit)), true);
        xmlWriter.write("</para>\n", false);
        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTD_TITLE"), true);
            xmlWriter.write("</para>\n", false);
        }
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTF_TITLE") + " : " + _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()), true);
            xmlWriter.write("</para>\n", false);
        }

        // partie criticité
        String criticity = _store.getInfo(BooleanStore.INFO_CRITICITY);
        // The criticity block is written only when the store has criticity information, and it
        // then reads _result's criticity result. Logging from the table writer is discarded and an
        // IOException is printed and swallowed, as in the Scribe version.
        if (criticity != null) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResMsgVoc.getString("VOC_CRITICITY") + " : " + criticity, true);
            xmlWriter.write("</para>\n", false);
            CriticityResult critRes = _result.getCriticityResult();
            ExpFTCriticityResult res = new ExpFTCriticityResult(new CriticityResultTableModelFromStore(critRes, _store, _renderer)) {
                @Override
                protected void logMsg(Level lvl, String msg) {
                }
            };
            try {
                res.writeDocbook(xmlWriter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exportFormatDocBook(DBKOutput xmlWriter) throws IOException {
        // Nothing is written, not even the XML head, when the output object has no target file.
        if (xmlWriter.getXmlOutputFile() == null) {
            return;
        }
        xmlWriter.printHeadXML();
        xmlWriter.write("  <info>\n", false);
        xmlWriter.write("    <title>", false);
        xmlWriter.write(ResCompute.getString("PLUG_CMD_NOMINAL_NAME"), true);
        xmlWriter.write("</title>\n", false);
        xmlWriter.write("    <para>", false);
        xmlWriter.write(ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR", "Cecilia WorkShop", "6.3.1"), true);
        xmlWriter.write("</para>\n", false);
        xmlWriter.write("  </info>\n", false);

        // The sections follow the same order as in the Scribe export. The head and foot must wrap
        // all of them.
        exportDocBookBegining(xmlWriter);
        exportDocBookFilterConfiguration(xmlWriter);
        exportDocBookDSFConfiguration(xmlWriter);

        exportDocBookMCSSummary(xmlWriter);
        exportDocBookMCSTable(xmlWriter);

        exportDocBookEnd(xmlWriter);
        xmlWriter.printFootXML();
    }

    /**
     * Unlike the Scribe version, the whole section is skipped when the filter is null, which can
     * only happen through setMCSFilter.
     */
    protected void exportDocBookFilterConfiguration(DBKOutput xmlWriter) throws IOException {
        if (_filter == null) {
            return;
        }
        xmlWriter.writeSection(1, ResCompute.getString("KEY_0733"));
        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("DLG_RESULT_FILTER") + " : " + _filter.getAbstract(), true);
        xmlWriter.write("</para>\n", false);
        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("DLG_RESULT_SORTER") + " : " + _filter.getTypeSorter().getLabel(), true);
        xmlWriter.write("</para>\n", false);

        int rankLimit = _filter.getRankLimit();
        xmlWriter.write("<para>", false);
        // A rank limit of zero or less prints "-" instead of a number.
        if (rankLimit > 0) {
            xmlWriter.write(ResCompute.getString("KEY_0744") + " : " + Integer.toString(rankLimit), true);
        } else {
            xmlWriter.write(ResCompute.getString("KEY_0744") + " : -", true);
        }
        xmlWriter.write("</para>\n", false);

        xmlWriter.writeEndSection(1);

    }

    /**
     * Appends one row of cell texts to rows and a parallel list to moreRows, with one integer per
     * cell. Both lists must grow in step. For the first event of a cut of order 3, the Number and
     * Occurrence cells get 2 (size-1). For the two following events, those cells get -1. Every
     * other cell gets 0. Unlike the Scribe rows, there are no IF columns, so getDBookTabHeader
     * must produce this column set.
     */
    protected void exportDocBookEventInTab(List<List> rows, List<List> moreRows, int size, int index, double proba, Evt evt) {
        List<String> row = new ArrayList<>();
        List<Integer> moreRow = new ArrayList<>();

        String occurrence;

        // index > 0 marks the first event of the cut. Other events receive a blank cell and the
        // value -1 for this column.
        if (_prefs.getBooleanValue("Fields.Number")) {
            if (index > 0) {
                row.add(Integer.toString(index));
                moreRow.add(size - 1);
            } else {
                row.add(" ");
                moreRow.add(-1);
            }
        }
        if (_prefs.getBooleanValue("Fields.Occurence")) {
            occurrence = " ";
            if (index > 0) {
                occurrence = _renderer.formatProbability(proba);
            }
            row.add(occurrence);
            moreRow.add(index > 0 ? size - 1 : -1);
        }

        row.add(convertName(evt.getName()));
        moreRow.add(0);

        if (_prefs.getBooleanValue("Fields.Comment")) {

            // printDBookComment must add exactly one cell to row, because exactly one moreRow
            // entry is added for it.
            printDBookComment(row, convertComment((String) evt.getInfo(Evt.KeyInfo.COMMENT, _renderer)));
            moreRow.add(0);
        }
        if (_prefs.getBooleanValue("Fields.Law")) {
            Object obj = evt.getInfo(Evt.KeyInfo.LAW, _renderer);
            row.add(((obj == null) ? "-" : obj.toString() + " "));
            moreRow.add(0);
        }
        if (_prefs.getBooleanValue("Fields.Inspected")) {
            // Inspection and test values are shown in hours with an " h" suffix, or as "-" when
            // absent.
            Object obj = evt.getInfo(Evt.KeyInfo.INSPECTED_VALUE, null);
            row.add(((obj == null) ? "-" : obj.toString() + " h"));
            moreRow.add(0);
        }
        if (_prefs.getBooleanValue("Fields.InflightTested")) {
            Object obj = evt.getInfo(Evt.KeyInfo.TESTED_VALUE, null);
            row.add(((obj == null) ? "-" : obj.toString() + " h"));
            moreRow.add(0);
        }
        // Same flag codes as in the Scribe row. The UNDEVELOPPED, SUBTREE and GSR infos are
        // unboxed here too and must be Booleans.
        if (_prefs.getBooleanValue("Fields.Properties")) {
            StringBuffer properties = new StringBuffer();
            if ((Boolean) evt.getInfo(Evt.KeyInfo.UNDEVELOPPED, _renderer)) {
                properties.append("U ");
            }
            if (((Boolean) evt.getInfo(Evt.KeyInfo.SUBTREE, _renderer)).booleanValue()) {
                properties.append("ST ");
            }
            if (evt.getInfo(Evt.KeyInfo.INSPECTED, _renderer) != null) {
                properties.append("EI ");
            }
            if (evt.getInfo(Evt.KeyInfo.TESTED, _renderer) != null) {
                properties.append("ITE ");
            }
            if ((Boolean) evt.getInfo(Evt.KeyInfo.GSR, _renderer)) {
                properties.append("GSR ");
            }
            row.add(properties.toString());
            moreRow.add(0);
        }
        if (_prefs.getBooleanValue("Fields.BTP")) {
            Object obj = evt.getInfo(Evt.KeyInfo.BTP, _renderer);
            row.add(((obj == null) ? "-" : obj.toString()));
            moreRow.add(0);
        }
        if (_prefs.getBooleanValue("Fields.FMEA")) {
            Object obj = evt.getInfo(Evt.KeyInfo.FMEA, _renderer);
            row.add(((obj == null) ? "-" : obj.toString()));
            moreRow.add(0);
        }
        // Unlike Scribe, every non-field attribute goes into one cell, joined with ", ". The cell
        // shows "-" when none remains.
        if (_prefs.getBooleanValue("Fields.Attributes")) {
            StringBuffer text = new StringBuffer();
            Iterator<? extends Attr> itr = evt.getAttributs().iterator();
            while (itr.hasNext()) {
                Attr attr = itr.next();
                // Exclusion des attributs de champs de l'affichage
                if (attr.getKey().getType() == AttrType.FIELD) {
                    continue;
                }
                text.append(exportOneAttribute(attr));
                if (itr.hasNext()) {
                    text.append(", ");
                }
            }
            if (text.length() == 0) {
                text.append("-");
            }
            row.add(text.toString());
            moreRow.add(0);
        }

        rows.add(row);
        moreRows.add(moreRow);
    }

    /**
     * Mirrors the Scribe summary from the original cut set. Only orders with at least one cut
     * become rows, and counts above one billion are capped to the text "> 1000000000".
     */
    private void exportDocBookMCSSummary(DBKOutput xmlWriter) throws IOException {
        xmlWriter.writeSection(1, ResCompute.getString("KEY_0745"));

        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("KEY_0746") + " : " + _mcsOrigin.getCutCount(), true);
        xmlWriter.write("</para>\n", false);

        if (_result != null) {
            String msg = _result.getWarning();
            if (msg != null) {
                xmlWriter.write("<para>", false);
                xmlWriter.write(msg, true);
                xmlWriter.write("</para>\n", false);
            }
        }

        List<List> rows = new ArrayList<>();
        for (int c = 0; c < _mcsOrigin.getOrderMax(); c++) {
            int q = _mcsOrigin.getOrderNumber(c);
            if (q > 0) {
                List<String> row = new ArrayList<>();
                row.add(Integer.toString(c));
                if (q > 1000000000) {
                    row.add("> 1000000000");
                } else {
                    row.add(Integer.toString(q));
                }
                double p = _mcsOrigin.getOrderProbability(c);
                row.add(_renderer.formatProbability(p));
                rows.add(row);
            }
        }

        List<String> headers = new ArrayList<>();
        headers.add(ResMsgVoc.getString("VOC_ORDER"));
        headers.add(ResMsgVoc.getString("VOC_QUANTITY"));
        headers.add(ResMsgVoc.getString("VOC_OCCURRENCE"));

        // The three header titles match the three cells built per row above: order, quantity and
        // probability.
        DBKTableModel tableModel = new DBKTableModel(rows, headers, DBKTableModel.DataType.OBJECTS);
        xmlWriter.insertTable(tableModel);

        xmlWriter.writeEndSection(1);
    }

    private void exportDocBookMCSTable(DBKOutput xmlWriter) throws IOException {

        // Same layout choice as in Scribe: one section and one table for PROBA_ORDER_LEXIC,
        // otherwise one section per run of equal cut orders.
        if (_filter.getTypeSorter() == MCSSorter.Type.PROBA_ORDER_LEXIC) {
            xmlWriter.writeSection(1, ResCompute.getString("KEY_0732"));

            exportDocBookMCSTable(xmlWriter, _mcsFilter);
            xmlWriter.writeEndSection(1);
        } else {
            // The header list is built once and shared by every per-order table.
            List tabHeader = getDBookTabHeader(_prefs);

            int index = 0;
            int curOrder = -1;
            List<List> rows = null;
            List<List> moreRows = null;

            MCS.CutIterator cutIter = _mcsFilter.cutIterate();
            while (cutIter.hasNext()) {
                Cut cut = cutIter.next();
                int order = cut.getOrder();
                // detection changement d'ordre
                if (order != curOrder) {
                    // On an order change, the rows collected for the previous order are turned
                    // into a table and its section is closed. New row lists are created below, so
                    // each table owns its own rows.
                    if (curOrder != -1) {
                        DBKTableModel tableModel = new DBKTableModel(rows, tabHeader, moreRows, DBKTableModel.DataType.OBJECTS);
                        xmlWriter.insertTable(tableModel);
                        xmlWriter.writeEndSection(1);
                    }
                    xmlWriter.writeSection(1, ResCompute.getString("KEY_0748") + " " + order);

                    curOrder = order;
                    index = 1;
                    rows = new ArrayList<>();
                    moreRows = new ArrayList<>();

                } else {
                    index++;
                }
                // info nom événement à partir de évt
                for (int e = 0; e < order; e++) {
                    Evt evt = cut.getEvent(e);
                    if (e == 0) {
                        exportDocBookEventInTab(rows, moreRows, order, index, cut.getProbability(), evt);
                    } else {
                        exportDocBookEventInTab(rows, moreRows, order, -1, -1.0, evt);
                    }
                } // fin boucle evt
            } // fin boucle

            // Emits the table of the final order group. When there are no cuts, rows is still null
            // and no table is built.
            if (curOrder != -1) { // curOrder != -1 => un cut existe et donc il a un tableau non fermé à fermer
                DBKTableModel tableModel = new DBKTableModel(rows, tabHeader, moreRows, DBKTableModel.DataType.OBJECTS);
                xmlWriter.insertTable(tableModel);
                xmlWriter.writeEndSection(1);
            }
        }
    }

    /** Exporte les Mcs de mcs */
    protected void exportDocBookMCSTable(DBKOutput xmlWriter, MCS mcs) throws IOException {
        // Builds a single table across all cuts of the given set, numbered from 1 without reset
        // per order. The caller supplies the surrounding section.
        List tabHeader = getDBookTabHeader(_prefs);

        List<List> rows = new ArrayList<>();
        List<List> moreRows = new ArrayList<>();

        MCS.CutIterator cutIter = mcs.cutIterate();
        int index = 1;
        while (cutIter.hasNext()) {
            Cut cut = cutIter.next();
            // info nom événement à partir de évt
            int order = cut.getOrder();
            for (int e = 0; e < order; e++) {
                Evt evt = cut.getEvent(e);
                if (e == 0) {
                    exportDocBookEventInTab(rows, moreRows, order, index, cut.getProbability(), evt);
                } else {
                    exportDocBookEventInTab(rows, moreRows, order, -1, -1.0, evt);

                }
            } // fin boucle evt
            index++;
        } // fin boucle

        DBKTableModel tableModel = new DBKTableModel(rows, tabHeader, moreRows, DBKTableModel.DataType.OBJECTS);
        xmlWriter.insertTable(tableModel);
    }

    @Override
    protected void exportDocBookMCSReminderAdditionnalInformations(DBKOutput xmlWriter) throws IOException {
        // Dormant and at-risk reminders use the same conditions as the Scribe version, including
        // the system property check for the at-risk part, but print as plain paragraphs without
        // width wrapping.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTD_TITLE"), true);
            xmlWriter.write("</para>\n", false);
            xmlWriter.write("<para>", false);
            xmlWriter.write("*  : " + ResCompute.getString("PTD_EXPORT_REMINDER"), true);
            xmlWriter.write("</para>\n", false);
        }
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk() && Boolean.getBoolean("cecilia.ft.compute.EvtAtRiskSharped")) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTF_TITLE"), true);
            xmlWriter.write("</para>\n", false);
            xmlWriter.write("<para>", false);
            xmlWriter.write("#  : " + ResCompute.getString("PTF_EXPORT_REMINDER"), true);
            xmlWriter.write("</para>\n", false);
        }
    }

    @Override
    public void exportFormatXML(Appendable writer) throws IOException {
        // Lists the filtered cuts between an inherited header and footer tagged MINIMAL_CUT. A cut
        // or event probability is written only when it is not negative, so negative values are
        // treated as unknown.
        exportXMLHeader(writer, "MINIMAL_CUT");
        MCS.CutIterator cutIter = _mcsFilter.cutIterate();
        while (cutIter.hasNext()) {
            Cut cut = cutIter.next();
            writer.append("\t\t\t\t\t<CUT");
            double proba = cut.getProbability();
            if (proba >= 0.0) {
                writer.append(" PROBABILITY=\"").append(_renderer.formatProbability(proba)).append("\"");
            }
            writer.append(">\n");
            for (int e = 0; e < cut.getOrder(); e++) {
                Evt evt = cut.getEvent(e);
                // Event names, comments and other free texts pass through Util.formatStringForXml
                // before going into attribute values.
                writer.append("\t\t\t\t\t\t<EVENT NAME=\"").append(Util.formatStringForXml(evt.getName())).append("\"");
                double proba1 = evt.getProbability();
                if (proba1 >= 0.0) {
                    writer.append(" PROBABILITY=\"").append(_renderer.formatProbability(proba1)).append("\"");
                }
                String value = (String) evt.getInfo(Evt.KeyInfo.COMMENT, _renderer);
                if (value != null && value.length() > 0) {
                    writer.append(" COMMENT=\"").append(Util.formatStringForXml(value)).append("\"");
                }
                // The GSR info is unboxed, so it must be a Boolean for every exported event.
                if ((Boolean) evt.getInfo(Evt.KeyInfo.GSR, _renderer)) {
                    writer.append(" GSR=\"true\"");
                }
                String value1 = (String) evt.getInfo(Evt.KeyInfo.STATE, _renderer);

                // The state is compared with localized words. The normal word adds no attribute,
                // the localized "true" word gives STATE="true", and any other text gives
                // STATE="false". The info must be a non-null String, because equals is called on
                // it.
                if (!value1.equals(ResMsgVoc.getString("VOC_NORMAL"))) {
                    if (value1.equals(ResMsgVoc.getString("VOC_TRUE"))) {
                        writer.append(" STATE=\"true\"");
                    } else {
                        writer.append(" STATE=\"false\"");
                    }
                }
                String value2 = (String) evt.getInfo(Evt.KeyInfo.INSPECTED, _renderer);
                if (value2 != null && value2.length() > 0) {
                    // When the value ends with a quote and is longer than two characters, its
                    // first and last characters are removed. For example, 'T1' becomes T1.
                    if (value2.endsWith("'") && value2.length() > 2) {
                        value2 = value2.substring(1, value2.length() - 1);
                    }
                    writer.append(" ISINSPECTED=\"").append(Util.formatStringForXml(value2)).append("\"");
                }
                String value3 = (String) evt.getInfo(Evt.KeyInfo.TESTED, _renderer);
                if (value3 != null && value3.length() > 0) {
                    if (value3.endsWith("'") && value3.length() > 2) {
                        value3 = value3.substring(1, value3.length() - 1);
                    }
                    writer.append(" ISINFLIGHTTESTED=\"").append(Util.formatStringForXml(value3)).append("\"");
                }
                writer.append(">\n");
                // A subtree name, when present, is written as an empty SUBTREE child element
                // inside the EVENT.
                String value4 = (String) evt.getInfo(Evt.KeyInfo.TREENAME, _renderer);
                if (value4 != null && value4.length() > 0) {
                    writer.append("\t\t\t\t\t\t<SUBTREE NAME=\"").append(Util.formatStringForXml(value4)).append("\"></SUBTREE>\n");
                }
                // The law is exported only when the attribute value is a BooleanExpression. A
                // negative event probability is passed to that export as NaN.
                Attr attrLaw = evt.getAttribute(BooleanAttribute.KEY_LAW);
                Object law = (attrLaw != null ? attrLaw.getValue() : null);
                if ((law != null) && (law instanceof BooleanExpression)) {
                    double proba2 = evt.getProbability();
                    if (proba2 < 0.0) {
                        proba2 = Double.NaN;
                    }
                    BooleanExpression.exportXML((BooleanExpression) law, proba2, writer, "\t\t\t\t\t\t\t", _renderer);
                }

                writer.append("\t\t\t\t\t\t</EVENT>\n");
            }
            writer.append("\t\t\t\t\t</CUT>\n");
        }
        exportXMLFooter(writer, "MINIMAL_CUT");
    }

} //-- class ExportMCS
