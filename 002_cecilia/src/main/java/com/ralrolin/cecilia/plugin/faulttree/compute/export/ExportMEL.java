/*
 * Renders the results of a MEL computation on a fault tree in three report formats: a Scribe
 * markup stream, a DocBook document and an XML export. Each format entry point writes its own
 * header, then calls the inherited common sections and the MEL-specific sections in a fixed order:
 * computation settings, a per-order cut summary, the MEL table, and any warning messages. All
 * sections read the same BooleanMEL result. Its nominal item supplies the reference probability
 * and the per-order counts, and each indexed item supplies one event row. Whether probability
 * columns appear depends on the parameters' probability type, so every table header and its rows
 * test the same TypeProbability condition to keep column counts aligned.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMELAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports for MEL.
 */
public class ExportMEL extends ExportAbstract {
    /**
     * Result set read by every export method. Its nominal item is the baseline for probabilities
     * and per-order counts, and each indexed item becomes one row of the MEL list.
     */
    BooleanMEL _result;

    /**
     * Builds the exporter from separately supplied pieces. The parameters are later cast to
     * ParamComputeMEL and ParamComputeAbstract, so any other ParamCompute type makes the settings
     * sections throw ClassCastException.
     */
    public ExportMEL(BooleanStore store, ParamCompute parameters, BooleanMEL results, PrintExportMCS prefs) {
        super(store, parameters, prefs);
        _result = results;
    }

    /**
     * Takes the store, parameters and results from one compute object, so all three describe the
     * same run.
     */
    public ExportMEL(ComputeMELAbstract compute, PrintExportMCS prefs) {
        super(compute.getStore(), compute.getParameters(), prefs);
        _result = compute.getResults();
    }

    /**
     * Formats a count and caps it for display. With limit 1000000, a value of 2500000 renders as
     * "> 1000000", while exactly 1000000 renders as "1000000", because only strictly greater
     * values are capped.
     */
    private String rendererLong(long value, long limit) {
        if (value > limit) {
            return  "> " + limit;
        } else {
            return Long.toString(value);
        }
    }
                
    /**
     * The root probability printed is the nominal item's probability from the MEL result, not a
     * value read from the root node passed in.
     */
    @Override
    protected void exportScribeProbabilityRoot(SrbInputStream outScribe, BooleanNode root) {
        double prb = _result.getNominalItem().getProbability();
        exportScribeProbability(outScribe, prb);
    }

    @Override
    protected void exportScribeComputeInformations(SrbInputStream outScribe) {

        // A limit of zero or less is rendered as a dash instead of a number; a limit of 3 prints
        // "3".
        int limit = _parameters.getLimitOrder();
        outScribe.concat(".br \n");
        outScribe.concat(ResCompute.getString("KEY_0690") + "@:@<HP2>" + ((limit <= 0)?"-":Integer.toString(limit)) + "<EHP2>\n");

        outScribe.concat(".br \n");
        // The displayed answer is YES when withListMEL() returns false and NO when it returns
        // true.
        String complete = (!((ParamComputeMEL)_parameters).withListMEL())?"VOC_YES" : "VOC_NO";
        outScribe.concat(ResCompute.getString("KEY_1448") + " : <HP2>" + ResMsgVoc.getString(complete) + "<EHP2>\n");

        outScribe.concat(".br \n");
        // A simplified result reports only the simplified flag, and the pessimistic-approximation
        // setting is printed only for non-simplified results, so exactly one of the two lines
        // appears.
        if (_result.isSimplified()) {
            outScribe.concat(ResCompute.getString("MEL_SIMPLIFIED") + " : <HP2>" + ResMsgVoc.getString("VOC_YES") +"<EHP2>\n");
            outScribe.concat(".br \n");
        } else {
            String pessApprox = ((ParamComputeMEL)_parameters).withPessimistCompute() ? "VOC_YES" : "VOC_NO";
            outScribe.concat(ResCompute.getString("KEY_1364")  + " : <HP2>" + ResMsgVoc.getString(pessApprox) +"<EHP2>\n");
            outScribe.concat(".br \n");
        }

        // The dormant and at-risk lines are independent, and each appears only when its flag is
        // set. The at-risk line also prints the specific mission time through the renderer.
        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            outScribe.concat(".br \n");
            outScribe.concat(ResCompute.getString("VOC_DORMANT") + "@:@<HP2>" + ResMsgVoc.getString("VOC_YES") +"<EHP2>\n");
            outScribe.concat(".br \n");
        }
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
            outScribe.concat(".br \n");
            outScribe.concat(ResCompute.getString("VOC_ENDOFFLY") + "@:@<HP2>" + _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()) + "<EHP2>\n");
            outScribe.concat(".br \n");
        }
    }
 
    /**
     * Export format Scribe
     *
     * @param outScribe Tampon in which the format is placed.
     */
    @Override
    public void exportFormatScribe(SrbInputStream outScribe){
     
        // Opens the document and sets the tab stops before the body. The sections after BODY run
        // in a fixed order, and each one emits its own heading.
        outScribe.concat("<GDOC SEC=''>\n");
        outScribe.concat("<TITLE>" + ResCompute.getString("KEY_0704") +"\n");
        outScribe.concat("<DOCNUM>\n");
        outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() +"\n");
        outScribe.concat(".ti @\n");
        outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
        outScribe.concat("<BODY>\n");
        exportScribeBegining(outScribe);
        outScribe.concat("<EUL>\n");
        outScribe.concat(".sk 1\n");
        exportScribeDSFConfiguration(outScribe);
        exportScribeMCSSummary(outScribe);
        exportScribeMELList(outScribe);
        exportScribeMELMessages(outScribe);
        // The digit after EGDOC carries the table-of-contents preference: 1 when
        // Content.TableOfContents is true and 0 otherwise.
        if (_prefs.getBooleanValue("Content.TableOfContents")) {
            outScribe.concat("<EGDOC>1\n");
        } else {
            outScribe.concat("<EGDOC>0\n");
        }
    }

    /**
     * Export the summary of cut counts per order
     *
     * @param outScribe Tampon in which the format is placed.
     */
    private void exportScribeMCSSummary(SrbInputStream outScribe) {
        // Probability columns are included unless the probability type is NONE. The TABDEF widths
        // must list as many columns as the TABCOL lines, which is why there are two variants
        // below.
        boolean withProbability = _parameters.getTypeProbability() != TypeProbability.NONE;

        outScribe.concat("<H1>" + ResCompute.getString("KEY_0706") +"\n");


        outScribe.concat("<TABLEAU>\n");
        outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0747") + "\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + "\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_QUANTITY") + "\n");
        if (withProbability) {
            outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_OCCURRENCE") + "\n");
            outScribe.concat("<TABDEF CWIDTH = '10 12 12'   ALIGN = 'C C C'>\n");
        } else {
            outScribe.concat("<TABDEF CWIDTH = '10 12'   ALIGN = 'C C'>\n");
        }

        // Orders 1 to 4 are always listed, one row each, with nominal counts capped at 1000000000
        // by rendererLong.
        for (int c=1; c <= 4; c++) {
            outScribe.concat("<C>" + c + "\n");
            outScribe.concat("<C>" + rendererLong(_result.getNominalItem().getOrderNumber(c), 1000000000L) +"\n");
            if (withProbability) {
                outScribe.concat("<C>" + _renderer.formatProbability(_result.getNominalItem().getOrderProbability(c)) + "\n");
            }
        }
        outScribe.concat("<ETABLEAU>\n");
    }


    /**
     * Export the MEL list
     *
     * @param outScribe Tampon in which the format is placed.
     */
    private void exportScribeMELList(SrbInputStream outScribe) {
        // Uses the same probability switch as the summary. The column definitions give seven
        // columns with probability (event, probability, factor, four orders) and five without.
        boolean withProbability = _parameters.getTypeProbability() != TypeProbability.NONE;

        outScribe.concat("<H1>" + ResCompute.getString("KEY_0702") +"\n");

        outScribe.concat("<TABLEAU>\n");
        outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0704") +"\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_EVENT") + "\n");
        if (withProbability) {
            outScribe.concat("<TABCOL>" + ResCompute.getString("MEL_PROBABILITY") + "\n");
            outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_FACTOR") + "\n");
        }
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + " 1\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + " 2\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + " 3\n");
        outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + " 4\n");
        if (withProbability) {
            outScribe.concat("<TABDEF CWIDTH = '33 25 10 9 9 9 9'   ALIGN = 'L C C C C C C'>\n");
        } else {
            outScribe.concat("<TABDEF CWIDTH = '33 9 9 9 9'   ALIGN = 'L C C C C'>\n");
        }

        // Writes one row per MEL item in the result's index order. Cells are written in the same
        // order as the TABCOL declarations above.
        for (int i = 0; i < _result.getNbrItems(); i++) {
            BooleanMEL.Item item = _result.getItemAt(i);
            // The event name passes through convertName for this format, while the XML export
            // escapes it with Util.formatStringForXml instead.
            outScribe.concat("<C>" + convertName(item.getNode().getName()) +"\n");
            if (withProbability) {
                double proba = item.getProbability();
                outScribe.concat("<C>" + _renderer.formatProbability(proba) +"\n");
                // The factor is the item's probability divided by the nominal probability; for
                // example, 2e-5 over 1e-5 gives 2. A nominal probability of zero yields Infinity
                // or NaN under double division.
                proba = proba / _result.getNominalItem().getProbability();
                outScribe.concat("<C>" + _renderer.formatNumber(proba) +"\n");
            }
            for (int c=1; c <= 4; c++) {
                // Per-item order counts use a cap of 1000000, lower than the 1000000000 used in
                // the summary.
                outScribe.concat("<C>" + rendererLong(item.getOrderNumber(c), 1000000L) +"\n");
            }
        }
        outScribe.concat("<ETABLEAU>\n");
    }

    /**
     * Export messages
     *
     * @param outScribe Tampon in which the format is placed.
     */
    private void exportScribeMELMessages(SrbInputStream outScribe) {

        // Tracks whether the message table has been opened, so the heading and column definitions
        // are written once, just before the first warning found, and the table is closed only if
        // something was written.
        boolean bHeader = false;

        // The nominal item's warning, if any, comes first under the label [Nominal], followed by
        // the listed items' warnings in index order. Items with a null warning produce no row.
        BooleanMEL.Item item = _result.getNominalItem();
        String msg = item.getWarning();
        if (msg != null) {
            if (! bHeader) {
                outScribe.concat("<H1>" + ResCompute.getString("KEY_0703") +"\n");
                outScribe.concat("<TABLEAU>\n");
                outScribe.concat("<TABTIT>" + ResMsgVoc.getString("VOC_MESSAGES") +"\n");
                outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_EVENT") + "\n");
                outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_WARNING") + "\n");

                outScribe.concat("<TABDEF CWIDTH = '34 70'   ALIGN = 'L L'>\n");
                bHeader = true;
            }
            outScribe.concat("<C>[Nominal]\n");
            outScribe.concat("<C>" + msg +"\n");
        }

        for (int i = 0; i < _result.getNbrItems(); i++) {
            item = _result.getItemAt(i);
            msg = item.getWarning();
            if (msg != null) {
                // Repeats the header block above; it is reached only when the nominal item had no
                // warning and this is the first listed item that has one.
                if (! bHeader) {
                    outScribe.concat("<H1>" + ResCompute.getString("KEY_0703") +"\n");
                    outScribe.concat("<TABLEAU>\n");
                    outScribe.concat("<TABTIT>" + ResMsgVoc.getString("VOC_MESSAGES") +"\n");

                    outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_EVENT") + "\n");
                    outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_WARNING") + "\n");

                    outScribe.concat("<TABDEF CWIDTH = '34 70'   ALIGN = 'L L'>\n");
                    bHeader = true;
                }
                outScribe.concat("<C>" + convertName(item.getNode().getName()) +"\n");
                outScribe.concat("<C>" + msg +"\n");
            }
        }
        // When no warning was found, no table was opened, so nothing is closed and the whole
        // section is absent.
        if (bHeader) {
            outScribe.concat("<ETABLEAU>\n");
        }
    }



    /**
     * Export probability for the root node.
     *
     * @param xmlWriter The <CODE>DBKOutput</CODE>.
     */
    @Override
    protected void exportDocBookProbabilityRoot(DBKOutput xmlWriter, BooleanNode root) throws IOException {
        // As in the Scribe variant, the probability comes from the nominal MEL item, not from the
        // root argument.
        double prb = _result.getNominalItem().getProbability();
        exportDocBookProbability(xmlWriter, prb);
    }

    @Override
    protected void exportDocBookComputeInformations(DBKOutput xmlWriter) throws IOException{
        // Writes the same settings as exportScribeComputeInformations, one per paragraph and with
        // " : " separators. Here the dormant line prints only its title, without a YES value.
        int limit = _parameters.getLimitOrder();
        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("KEY_0690") + " : " + ((limit <= 0)?"-":Integer.toString(limit)),true);
        xmlWriter.write("</para>\n", false);

        String complete = (!((ParamComputeMEL)_parameters).withListMEL())?"VOC_YES" : "VOC_NO";
        xmlWriter.write("<para>", false);
        xmlWriter.write(ResCompute.getString("KEY_1448") + " : " + ResMsgVoc.getString(complete),true);
        xmlWriter.write("</para>\n", false);

        if (_result.isSimplified()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("MEL_SIMPLIFIED") + " : " + ResMsgVoc.getString("VOC_YES"),true);
            xmlWriter.write("</para>\n", false);
        } else {
            String pessApprox = ((ParamComputeMEL)_parameters).withPessimistCompute() ? "VOC_YES" : "VOC_NO";
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("KEY_1364")  + " : " + ResMsgVoc.getString(pessApprox),true);
            xmlWriter.write("</para>\n", false);
        }

        if (((ParamComputeAbstract) _parameters).getPostTreatmentDormant()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTD_TITLE"),true);
            xmlWriter.write("</para>\n", false);
         }
        if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
            xmlWriter.write("<para>", false);
            xmlWriter.write(ResCompute.getString("PTF_TITLE") + " : " + _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()),true);
            xmlWriter.write("</para>\n", false);
        }
    }

    /**
     * Export format DocBook
     * @param xmlWriter The <CODE>DBKOutput</CODE>.
     */
    @Override
    public void exportFormatDocBook(DBKOutput xmlWriter) throws IOException{

        // Without an output file nothing is written, not even the XML head and foot.
        if (xmlWriter.getXmlOutputFile() == null) {
            return;
        }

        xmlWriter.printHeadXML();

        // The info block comes before the body. The sections then follow in the same order as in
        // the Scribe export.
        xmlWriter.write("<info>\n", false);
        xmlWriter.write("  <title>", false);
        xmlWriter.write(ResCompute.getString("PLUG_CMD_MEL_NAME"), true);
        xmlWriter.write("</title>\n", false);
        xmlWriter.write("  <para>", false);
        xmlWriter.write(ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR", "Cecilia WorkShop", "6.3.1"), true);
        xmlWriter.write("</para>\n", false);
        xmlWriter.write("</info>\n", false);

        exportDocBookBegining(xmlWriter);
        exportDocBookDSFConfiguration(xmlWriter);
        exportDocBookMCSSummary(xmlWriter);
        exportDocBookMELList(xmlWriter);
        exportDocBookMELMessages(xmlWriter);
        xmlWriter.printFootXML();
    }


    private  void exportDocBookMCSSummary(DBKOutput xmlWriter) throws IOException {
        // Rows are built as lists of strings and passed with the header to a DBKTableModel. Each
        // row must have as many cells as the header, and both depend on the same probability test.
        List<List> rows = new ArrayList<List>();

        xmlWriter.writeSection(1, ResCompute.getString("KEY_0706"));

        // Covers the same four orders with the same 1000000000 cap as the Scribe summary.
        for (int c=1; c <= 4; c++) {
            List<String> row = new ArrayList<String>();
            row.add(Integer.toString(c));
            row.add(rendererLong(_result.getNominalItem().getOrderNumber(c), 1000000000L));
            if (_parameters.getTypeProbability() != TypeProbability.NONE) {
                row.add(_renderer.formatProbability(_result.getNominalItem().getOrderProbability(c)));
            }
            rows.add(row);
        }

        ArrayList<String> header = new ArrayList<String>();
        header.add(ResMsgVoc.getString("VOC_ORDER"));
        header.add(ResMsgVoc.getString("VOC_QUANTITY"));

        if (_parameters.getTypeProbability() != TypeProbability.NONE) {
            header.add(ResMsgVoc.getString("VOC_OCCURRENCE"));
        }
        DBKTableModel tableModel = new DBKTableModel(rows, header, DBKTableModel.DataType.OBJECTS);
        xmlWriter.insertTable(tableModel);

        xmlWriter.writeEndSection(1);
    }

     
    private void exportDocBookMELList(DBKOutput xmlWriter) throws IOException {
        // One row per MEL item. The cell order (name, optional probability and factor, four order
        // counts) matches the header built below.
        List<List> rows = new ArrayList<List>();
        xmlWriter.writeSection(1, ResCompute.getString("KEY_0702"));
        for (int i = 0; i < _result.getNbrItems(); i++) {
            BooleanMEL.Item item = _result.getItemAt(i);
            List<String> row = new ArrayList<String>();

            row.add(convertName(item.getNode().getName()));
            if (_parameters.getTypeProbability() != TypeProbability.NONE) {
                double proba = item.getProbability();
                row.add(_renderer.formatProbability(proba));
                // The factor is taken relative to the nominal probability, as in the Scribe list,
                // so a zero nominal probability gives Infinity or NaN.
                proba = proba / _result.getNominalItem().getProbability();
                row.add(_renderer.formatNumber(proba));
            }
            for (int c = 1; c <= 4; c++) {
                row.add(rendererLong(item.getOrderNumber(c), 1000000L));
            }
            rows.add(row);
        }

        ArrayList<String> header = new ArrayList<String>();
        header.add(ResMsgVoc.getString("VOC_EVENT"));
        if (_parameters.getTypeProbability() != TypeProbability.NONE) {
            header.add(ResCompute.getString("MEL_PROBABILITY"));
            header.add(ResMsgVoc.getString("VOC_FACTOR"));
        }

        header.add(ResMsgVoc.getString("VOC_ORDER") + " 1");
        header.add(ResMsgVoc.getString("VOC_ORDER") + " 2");
        header.add(ResMsgVoc.getString("VOC_ORDER") + " 3");
        header.add(ResMsgVoc.getString("VOC_ORDER") + " 4");

        DBKTableModel tableModel = new DBKTableModel(rows, header, DBKTableModel.DataType.OBJECTS);
        xmlWriter.insertTable(tableModel);
        xmlWriter.writeEndSection(1);
    }

    private void exportDocBookMELMessages(DBKOutput xmlWriter) throws IOException {

        // Warnings are gathered before any output, so the section heading is written only when at
        // least one row exists.
        List<List> rows = new ArrayList<List>();

        BooleanMEL.Item item = _result.getNominalItem();
        String warning = item.getWarning();
        if (warning != null) {
            List<String> row = new ArrayList<String>();

            row.add("[Nominal]");
            row.add(warning);
            rows.add(row);
        }

        for (int i = 0; i < _result.getNbrItems(); i++) {
            BooleanMEL.Item item1 = _result.getItemAt(i);
            warning = item1.getWarning();
            if (warning != null) {
                List<String> row = new ArrayList<String>();
                row.add(convertName(item1.getNode().getName()));
                row.add(warning);
                rows.add(row);
            }
        }

        // An empty list means neither the nominal item nor any listed item has a warning, and the
        // section is then omitted entirely.
        if (rows.size() > 0) {
            xmlWriter.writeSection(1, ResCompute.getString("KEY_0703"));

            ArrayList<String> header = new ArrayList<String>();
            header.add(ResMsgVoc.getString("VOC_EVENT"));
            header.add(ResMsgVoc.getString("VOC_WARNING"));

            DBKTableModel tableModel = new DBKTableModel(rows, header, DBKTableModel.DataType.OBJECTS);
            xmlWriter.insertTable(tableModel);
            xmlWriter.writeEndSection(1);
        }
    }

    /*********************************************************************************
     *
     *                       Export Format XML
     *
     *********************************************************************************/
    /**
     * Export format XML.
     * @param writer The <CODE>java.lang.Appendable</CODE>.
     */
    @Override
    public void exportFormatXML(Appendable writer) throws IOException{
        // The element order is fixed: the DTD, the EXPORT root, then inside MEL the project,
        // system and tree identification, the failure condition, the cut summary and the MEL list.
        Export.Helper.exportXMLDtd(writer);
        writer.append("<EXPORT VERSION='5.1'>\n");
        writer.append("\t<MEL>\n");
        exportXMLIdentificationProject(writer, true,"\t\t");
        // Each closing tag is appended here right after its identification call, so those calls
        // are expected to leave their element open for this method to close.
        writer.append("\t\t</PROJECT>\n");
        exportXMLIdentificationSystem(writer, true, "\t\t");
        writer.append("\t\t</SYSTEM>\n");
        exportXMLIdentificationTree(writer, true, true, "\t\t");
        writer.append("\t\t</TREE>\n");
        exportXMLFailureCondition(writer);
        exportXMLCutListSummary(writer);
        exportXMLMelList(writer);
        writer.append("\t</MEL>\n");
        writer.append("</EXPORT>\n");
    }


    private void exportXMLFailureCondition(Appendable writer) throws IOException {
        int order = Integer.MAX_VALUE;
        BooleanNode root = _store.getRoot();

        writer.append("\t\t<EVENT ");
        // The name and comment go through Util.formatStringForXml before being placed in attribute
        // values. PROBABILITY is added only when the probability type is not NONE.
        writer.append(" NAME=\"").append(Util.formatStringForXml(root.getName())).append("\"");
        writer.append(" COMMENT=\"").append(Util.formatStringForXml((String)root.getInfo(Evt.KeyInfo.COMMENT, _renderer)).toString()).append("\"");
        if (_parameters.getTypeProbability() != TypeProbability.NONE) {
            writer.append(" PROBABILITY=\"").append(_renderer.formatProbability(_result.getNominalItem().getProbability())).append("\"");
        }

        writer.append(" ORDER_MIN=\"").append(Integer.toString(order)).append("\"");
        writer.append("></EVENT>").append("\n");
    }


    private void exportXMLCutListSummary(Appendable writer) throws IOException {
        writer.append("\t\t<CUT_LIST>\n");
        // Writes one CUT element per order, 1 to 4, with the count capped at 1000000000 like the
        // other summaries.
        for (int c=1; c <= 4; c++) {
            writer.append("\t\t\t<CUT");
            if (_parameters.getTypeProbability() != TypeProbability.NONE) {
                writer.append(" PROBABILITY=\"").append(_renderer.formatProbability(_result.getNominalItem().getOrderProbability(c))).append("\"");
            }
            writer.append(" ORDER=\"").append(Integer.toString(c)).append("\"");
            writer.append(" COUNT=\"").append(rendererLong(_result.getNominalItem().getOrderNumber(c), 1000000000L)).append("\"");
            writer.append("></CUT>").append("\n");
        }
        writer.append("\t\t</CUT_LIST>\n");
    }

    private void exportXMLMelList(Appendable writer) throws IOException {
        writer.append("\t\t<MEL_LIST>\n");
        // Each MEL_LINE holds the item's probability and factor as attributes when probabilities
        // are enabled. It also contains an EVENT child with the escaped name and four MEL_QUANTITY
        // children whose counts are capped at 1000000.
        for (int i = 0; i < _result.getNbrItems(); i++) {
            BooleanMEL.Item item = _result.getItemAt(i);
            writer.append("\t\t\t<MEL_LINE");
            if (_parameters.getTypeProbability() != TypeProbability.NONE) {
                double proba = item.getProbability();
                writer.append(" PROBABILITY=\"").append(_renderer.formatProbability(proba)).append("\"");
                // The factor uses the same division by the nominal probability as the other
                // formats, so the three exports agree for the same result.
                proba = proba / _result.getNominalItem().getProbability();
                writer.append(" FACTOR=\"").append(_renderer.formatNumber(proba)).append("\"");
            }
            writer.append(">\n");
            writer.append("\t\t\t\t<EVENT NAME=\"").
                    append(Util.formatStringForXml(item.getNode().getName())).append("\"");
            writer.append("></EVENT>").append("\n");

            for (int c=1; c <= 4; c++) {
                writer.append("\t\t\t\t<MEL_QUANTITY");
                writer.append(" ORDER=\"").append(Integer.toString(c)).append("\"");
                writer.append(" COUNT=\"").append(rendererLong(item.getOrderNumber(c), 1000000L)).append("\"");
                writer.append("></MEL_QUANTITY>").append("\n");
            }
            writer.append("\t\t\t</MEL_LINE>").append("\n");
        }
        writer.append("\t\t</MEL_LIST>").append("\n");
    }
}
