/*
 * Builds the report sections that describe one modelling node or component: general settings,
 * flows, events, the AltaRica code listing, icons, used operators, synchronisations and
 * sub-components. Each addSection method wraps its content in an anonymous ExpSection with a
 * localized title and appends it to the caller's container; all but the general-info and code
 * sections are skipped when the collection they would show is empty. Most sections hold one table
 * subclass that keeps a reference to the node and reads rows from it through the column count,
 * name, entry, alignment and width callbacks of its base class, for DocBook and Scribe output.
 * Concrete subclasses supply the AltaRica text through getAltaRicaCode.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpPara;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableEvents;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.io.File;
import java.util.Set;

/**
 * Abstract base whose protected section builders are called by subclasses; a subclass must
 * implement getAltaRicaCode before addSectionCode can produce a listing.
 */
public abstract class XPortCfgNode
    extends XPortCfgDependencies
{

    //--------------------------------------------------------------------------
    /**
     * Ajout de la section G&eacute;n&eacute;ral.
     */
    protected void addSectionGeneralInfo( ExpContainer container,
                                          final AltaComponent item)
    {
        // The anonymous section captures the final item, so width, height, icon and border are
        // read when the section is written, not when it is created.
        ExpSection section = new ExpSection() {
            public String getTitle() {
                return ResMsgVoc.getString("VOC_GENERAL");
            }
            protected void writeContentDocbook(DBKOutput output)
                throws java.io.IOException
            {
                // Width and height are written as plain decimal strings, for example a width of
                // 120 becomes "120".
                writeDBKSimpleParamKey( output, ResMsgVoc.getString("VOC_WIDTH"),
                                        Integer.toString( item.getWidth()));
                writeDBKSimpleParamKey( output, ResMsgVoc.getString("VOC_HEIGHT"),
                                        Integer.toString( item.getHeight()));
                // When the component has no edit icon, the dash "-" is written in place of a path,
                // so getRefPath is only called on a non-null icon.
                writeDBKSimpleParamKey( output,
                                        ResMsgOcas.getString("MODEL_EDIT_FILE_ICON"),
                                        item.getIconEdit() != null
                                        ? item.getIconEdit().getRefPath()
                                        : "-");
                // The border flag is turned into a message key first, then localized, so true
                // shows the text of VOC_YES and false that of VOC_NO.
                writeDBKSimpleParamKey( output,
                                        ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),
                                        ResMsgVoc.getString(item.isBorderDrawing()
                                        ? "VOC_YES" : "VOC_NO"));
            }
            protected void writeContentScribe(SrbInputStream srb)
                throws java.io.IOException
            {
                // The Scribe form wraps the four key/value entries between the <UL> and <EUL>
                // markers; an entry written outside them would fall outside the list.
                srb.concat("<UL>\n");
                writeSRBSimpleParamKey( srb, ResMsgVoc.getString("VOC_WIDTH"),
                                        Integer.toString( item.getWidth()));
                writeSRBSimpleParamKey( srb, ResMsgVoc.getString("VOC_HEIGHT"),
                                        Integer.toString( item.getHeight()));
                writeSRBSimpleParamKey( srb,
                                        ResMsgOcas.getString("MODEL_EDIT_FILE_ICON"),
                                        item.getIconEdit() != null
                                        ? item.getIconEdit().getRefPath()
                                        : "-");
                writeSRBSimpleParamKey( srb,
                                        ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),
                                        ResMsgVoc.getString(item.isBorderDrawing()
                                        ? "VOC_YES" : "VOC_NO"));
                srb.concat("<EUL>\n");
                // The base section output is written only after the list marker is closed, so it
                // follows the four entries rather than appearing inside the list.
                super.writeContentScribe(srb);
            }
        };
        container.add(section);
    }


    //--------------------------------------------------------------------------
    /**
     * Export des flux.
     */
    protected void addSectionFlows( ExpContainer container,
                                    final AltaNode item)
    {
        // A node without flows adds nothing to the container, so no empty titled table appears.
        if ( !item.getFlows().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    return ResMsgVoc.getString("VOC_FLOWS");
                }
            };
            // The table keeps only the node; its rows are read from getFlows when the table is
            // written.
            section.add(new ExpMBSAFlows(item));
            container.add(section);
        }
    }

    /**
     * Static nested table, so it needs no enclosing exporter and depends only on the node it is
     * given.
     */
    static class ExpMBSAFlows
        extends ExpTableWithEntry<AltaFlow>
    {
        AltaNode _node;
        public ExpMBSAFlows(AltaNode node) { _node = node; }
        /**
         * The count of five must agree with the cases 0 to 4 in getColumnName and getEntryAt; an
         * index outside them yields "<Error>" for the header and an empty cell.
         */
        protected int getColumnCount() { return 5; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NAME");
                case 1 : return ResMsgVoc.getString("VOC_TYPE");
                case 2 : return ResMsgVoc.getString("VOC_SENS");
                case 3 : return ResMsgVoc.getString("VOC_X");
                case 4 : return ResMsgVoc.getString("VOC_Y");
            } return "<Error>";
        }
        /**
         * Rows map one to one, in list order, to the node's flows, and getObject fetches the same
         * index from that list.
         */
        protected int getRowCount() { return _node.getFlows().size(); }
        protected AltaFlow getObject( int row) {
            return (AltaFlow)_node.getFlows().get(row);
        }
        protected String getEntryAt( int col, AltaFlow item) {
            switch( col) {
                case 0 : return item.getName();
                case 1 : {
                    AltaType type = item.getType();
                    // A database type stored in a folder is shown by that folder's reference path;
                    // any other type, including a DBType whose folder is null, is shown by its own
                    // value.
                    if ( type instanceof DBType
                         && ((DBType)type).getDBFolder() != null) {
                        return ((DBType)type).getDBFolder().getRefPath();
                    }
                    else {
                        return type.getValue();
                    }
                }
                // The direction column shows the label of the flow's orientation.
                case 2 : return item.getOrientation().getLabel();
                case 3 : return Integer.toString( item.getX());
                case 4 : return Integer.toString( item.getY());
            } return "";
        }
        protected ExpAlign getColumnAlign( int col) { return ExpAlign.LEFT; }
        /**
         * Name gets 10, type 15 and the X and Y coordinates 3 each; the direction column and any
         * other index fall back to the base width.
         */
        protected int getColumnWidth( int col) {
            switch( col) {
                case 0 :
                    return 10;
                case 1 :
                    return 15;
                case 3 :
                case 4 :
                    return 3;
            } return super.getColumnWidth(col);
        }
    }


    //--------------------------------------------------------------------------
    /**
     * Export les &eacute;v&eacute;nements.
     */
    protected void addSectionEvents( ExpContainer container,
                                     final AltaComponent item,
                                     final String title)
    {
        // The caller chooses the title, so the same event table can be placed under different
        // headings; a component without events adds no section.
        if ( !item.getEvents().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    return title;
                }
            };
            section.add(new ExpMBSAEvents(item));
            container.add(section);
        }
    }

    static class ExpMBSAEvents
        extends ExpTableEvents<AltaEvent>
    {
        AltaComponent _node;
        public ExpMBSAEvents(AltaComponent node) { _node = node; }
        /**
         * Eight columns; getColumnName and getEntryAt both cover indexes 0 to 7.
         */
        protected int getColumnCount() { return 8; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NAME");
                case 1 : return ResMsgVoc.getString("VOC_COMMENT");
                case 2 : return ResMsgVoc.getString("VOC_FRB");
                case 3 : return ResMsgVoc.getString("VOC_LAW");
                case 4 : return ResMsgVoc.getString("VOC_INSPECTED");
                case 5 : return ResMsgVoc.getString("VOC_INFLIGHT_TESTED");
                case 6 : return ResMsgVoc.getString("VOC_ATTRIBUTES");
                case 7 : return ResMsgVoc.getString("VOC_FMEA");
            }
            return "<Error>";
        }
        protected int getRowCount() { return _node.getEvents().size(); }
        protected AltaEvent getObject( int row) {
            return (AltaEvent)_node.getEvents().get(row);
        }
        protected String getEntryAt( int col, AltaEvent item) {
            switch( col) {
                case 0 : return item.getName();
                case 1 : return item.getLabel();
                // Each optional value (law model, law, inspection, in-flight test) shows "-" when
                // it is null; otherwise the law goes through ltos and the two test values through
                // ptos.
                case 2 : return item.getModelLaw() == null
                                ? "-"
                                : item.getModelLaw().getRefPath();
                case 3 : return item.getLaw() == null
                                ? "-"
                                : ltos(item.getLaw());
                case 4 : return item.getInspected() == null
                                ? "-"
                                : ptos(item.getInspected());
                case 5 : return item.getInflightTested() == null
                                ? "-"
                                : ptos(item.getInflightTested());
                case 6 : return item.getAttributesAsDisplayedString();
                case 7 : {
                    // The FMEA column collects the parameters picked by the FMEA selector into a
                    // LinkedHashSet, which drops duplicates and keeps the order they were found
                    // in, then joins them into one string.
                    Set<Param> params = item.recupParams(
                                            new java.util.LinkedHashSet<Param>(),
                                            new FctParamSelect.FctParamFMEA());
                    return ParamFMEA.transcodeCollections(params);
                }
            }
            return "";
        }
        /**
         * Every event column is left-aligned.
         */
        protected ExpAlign getColumnAlign( int col) { return ExpAlign.LEFT; }
    }


    //--------------------------------------------------------------------------
    abstract protected String getAltaRicaCode(AltaNode node);

    //--------------------------------------------------------------------------
    /**
     * Ajout de la section AltaRica.
     */
    protected void addSectionCode( ExpContainer container, AltaNode item)
    {
        // The listing is built on the item, and its getCode callback forwards to the enclosing
        // exporter's getAltaRicaCode; XPortCfgNode.this picks the outer instance from inside the
        // anonymous class.
        container.add(new ExpListing<AltaNode>(item) {
            protected String getCode(AltaNode item) {
                return XPortCfgNode.this.getAltaRicaCode(item);
            }
            // The role string "altarica" marks the listing's language.
            protected String getRole() {
                return "altarica";
            }
        });
    }


    //--------------------------------------------------------------------------
    /**
     * Exports les ic&ocirc;nes 
     */
    protected void addSectionIcons( ExpContainer container, AltaComponent item)
    {
        // Icons come from the component's simulation list; when that list is empty no section is
        // added.
        if ( !item.getSimuls().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    return ResMsgVoc.getString("VOC_ICONS");
                }
            };
            section.add(new ExpMBSAIcons(item));
            container.add(section);
        }
    }

    /**
     * Inner (non-static) class, so every instance belongs to an enclosing exporter instance,
     * unlike the static tables in this file.
     */
    class ExpMBSAIcons
        extends ExpTable
    {
        AltaComponent _node;
        public ExpMBSAIcons(AltaComponent node) { _node = node; }
        /**
         * Three columns: row number, rendered image and icon path.
         */
        protected int getColumnCount() { return 3; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NUMBER");
                case 1 : return ResMsgVoc.getString("VOC_ICON");
                case 2 : return ResMsgVoc.getString("VOC_PATH");
            }
            return "<Error>";
        }
        protected int getRowCount() { return _node.getSimuls().size(); }
        /**
         * The number column is right-aligned, the image centered and the path left-aligned; any
         * other index falls back to left.
         */
        protected ExpAlign getColumnAlign( int col) {
            switch( col) {
                case 0 : return ExpAlign.RIGHT;
                case 1 : return ExpAlign.CENTER;
                case 2 : return ExpAlign.LEFT;
            } return ExpAlign.LEFT;
        }
        protected void writeDocbookEntryAt( DBKOutput output, int col, int row)
            throws java.io.IOException
        {
            if ( col == 0) {
                // Numbering starts at one, for example row 0 is written as "1".
                output.write(Integer.toString(row+1), true);
            }
            else if ( col == 2) {
                // Pour les versions non bitmapp&eacute;es
                DBIcon item = (DBIcon)_node.getSimuls().get(row);
                output.write(item.getRefPath(), true);
            }
            else {
                DBIcon item = (DBIcon)_node.getSimuls().get(row);
                // The image directory is derived from the XML output file, and the icon is saved
                // there as a PNG at factor 2.
                File refPath = getBook().getImagPath(output.getXmlOutputFile());
                File resultFile = item.savePNG( refPath, 2.);
                output.write("<mediaobject><imageobject>\n",false);
                // The indent raised here is lowered again after the imagedata line, keeping the
                // nesting level balanced for the rows that follow.
                output.addIndent(1);
                // The image is referenced as "./" plus the file name only, so the DocBook file
                // only resolves it when the PNG sits in that directory relative to the XML; scale
                // 30 shrinks it on the page.
                output.write("<imagedata fileref=\"./"+resultFile.getName()+
                             "\"  format=\"PNG\" scale=\"30\"/>\n",false);
                output.addIndent(-1);
                output.write("</imageobject></mediaobject>\n",false);
            }
        }
        protected void exportToScribeEntryAt( StringBuilder buffer, int col,
                                              int row, int exportType)
        {
            if ( col == 0) {
                buffer.append(Integer.toString(row+1));
            }
            else if ( col == 2) {
                // Pour les versions non bitmapp&eacute;es
                DBIcon item = (DBIcon)_node.getSimuls().get(row);
                buffer.append(item.getRefPath());
            }
            else {
                // version BITMAP
                DBIcon item = (DBIcon)_node.getSimuls().get(row);
                // For Scribe, the PNG is saved at factor 0.5 with a null directory, and the file
                // is marked deleteOnExit; its absolute path goes between the <IMG> and <EIMG>
                // markers, so the file has to remain until the virtual machine exits.
                File resultFile = item.savePNG( null, 0.5);
                resultFile.deleteOnExit();
                buffer.append("<IMG>"+resultFile.getAbsolutePath()+"<EIMG>\n");
            }
        }
        /**
         * Widths are 5 for the number, 20 for the image and 30 for the path; other indexes use the
         * base width.
         */
        protected int getColumnWidth( int col) {
            switch( col) {
                case 0 :
                    return 5;
                case 1 :
                    return 20;
                case 2: return 30;
            }
            return super.getColumnWidth(col);
        }
    }


    //--------------------------------------------------------------------------
    /**
     * Exporte les op&eacute;rateurs.
     */
    protected void addSectionOperators( ExpContainer container,
                                        final AltaNode node)
    {
        // The operators section appears only when the node uses at least one operator.
        if ( !node.getUsedOperator().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    return ResMsgOcas.getString("EXPORT_DBK_LIST_OF_OPERATORS");
                }
            };
            section.add(new ExpOperators(node));
            container.add(section);
        }
    }

    static class ExpOperators
        extends ExpTableWithEntry<AltaOperatorRef>
    {
        AltaNode _node;
        /**
         * Rows follow the order of the node's used-operator list.
         */
        public ExpOperators(AltaNode node) { _node = node; }
        protected int getColumnCount() { return 3; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NAME");
                case 1 : return ResMsgVoc.getString("VOC_PATH");
                case 2 : return ResMsgVoc.getString("VOC_VERSION");
            }
            return "<Error>";
        }
        protected int getRowCount() { return _node.getUsedOperator().size(); }
        protected AltaOperatorRef getObject( int row) {
            return (AltaOperatorRef)_node.getUsedOperator().get(row);
        }
        protected String getEntryAt( int col, AltaOperatorRef item) {
            switch( col) {
                case 0 : return item.getName();
                // The path column starts at the parent of the parent of the operator's folder and
                // builds its path up to the system; the version column is the name of the
                // operator's own folder.
                case 1 : return item.getDBFolder().getParent().getParent().getPathUntilSystem(new StringBuilder()).toString();
                case 2: return item.getDBFolder().getName();
            } return "";
        }
        protected ExpAlign getColumnAlign( int col) { return ExpAlign.LEFT; }
        /**
         * Name and path get width 15; the version column takes the base width.
         */
        protected int getColumnWidth( int col) {
            switch( col) {
                case 0:
                case 1:
                    return 15;
                default:
                    return super.getColumnWidth(col);
            }
        }
    }


    //--------------------------------------------------------------------------
    /**
     * Exporte les synchros.
     */
    protected void addSectionSyncs( ExpContainer container, AltaEquipment item)
    {
        // Only equipment with at least one synchronisation gets this section.
        if ( !item.getSynchros().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    return ResMsgVoc.getString("VOC_SYNCS");
                }
            };
            section.add(new ExpMBSASyncs(item));
            container.add(section);
        }
    }

    static class ExpMBSASyncs
        extends ExpTableEvents<AltaSynchro>
    {
        AltaEquipment _node;
        public ExpMBSASyncs(AltaEquipment node) { _node = node; }
        /**
         * Ten columns, with cases 0 to 9 in getColumnName; getEntryAt has no case for column 2.
         */
        protected int getColumnCount() { return 10; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NAME");
                case 1 : return ResMsgVoc.getString("VOC_TYPE");
                case 2 : return ResMsgVoc.getString("VOC_EVENTS");
                case 3 : return ResMsgVoc.getString("VOC_COMMENT");
                case 4 : return ResMsgVoc.getString("VOC_FRB");
                case 5 : return ResMsgVoc.getString("VOC_LAW");
                case 6 : return ResMsgVoc.getString("VOC_INSPECTED");
                case 7 : return ResMsgVoc.getString("VOC_INFLIGHT_TESTED");
                case 8 : return ResMsgVoc.getString("VOC_ATTRIBUTES");
                case 9 : return ResMsgVoc.getString("VOC_FMEA");
            }
            return "<Error>";
        }
        protected int getRowCount() { return _node.getSynchros().size(); }
        protected AltaSynchro getObject( int row) {
            return (AltaSynchro)_node.getSynchros().get(row);
        }
        protected void writeDocbookEntryAt(DBKOutput doc, int col, int row)
            throws java.io.IOException
        {
            // In DocBook, column 2 is written as a simple list of the synchronisation's events;
            // every other column goes to the base implementation.
            if ( col == 2) {
                ExpPara.writeDocbookListSimple(
                    doc, getObject(row).getEvents());
            }
            else {
                super.writeDocbookEntryAt(doc, col, row);
            }
        }
        protected String getEntryAt( int col, AltaSynchro item) {
            switch( col) {
                case 0 : return item.getName();
                // The type column shows the label of the synchronisation type.
                case 1 : return item.getType().getLabel();
                case 3 : return item.getLabel();
                case 4 : return item.getModelLaw() == null
                                ? "-"
                                : item.getModelLaw().getRefPath();
                case 5 : return item.getLaw() == null
                                ? "-"
                                : ltos(item.getLaw());
                case 6 : return item.getInspected() == null
                                ? "-"
                                : ptos(item.getInspected());
                case 7 : return item.getInflightTested() == null
                                ? "-"
                                : ptos(item.getInflightTested());
                case 8 : return item.getAttributesAsDisplayedString();
                // The FMEA column is always "-" for a synchronisation, unlike the event table,
                // which collects parameters.
                case 9 : return "-";
            }
            return "";
        }
        protected ExpAlign getColumnAlign( int col) { return ExpAlign.LEFT; }
        /**
         * Name, events, comment, in-flight test and attributes get width 8, inspection 6, and the
         * remaining columns use the base width.
         */
        protected int getColumnWidth( int col) {
            switch( col) {
                case 0:
                case 2:
                case 3:
                case 7:
                case 8:
                    return 8;
                case 6:
                    return 6;
                default:
                    return super.getColumnWidth(col);
            }
        }
    }


    //--------------------------------------------------------------------------
    /**
     * Export liste des sous composants.
     */
    protected void addSectionSubs(ExpContainer container, final AltaEquipment item)
    {
        // A node without sub-components adds no section; the heading depends on the node's class.
        if ( !item.getSubs().isEmpty()) {
            ExpSection section = new ExpSection() {
                public String getTitle() {
                    // An AltaSystem is titled as the content of a model, any other equipment as
                    // the content of an equipment.
                    if (item instanceof AltaSystem) {
                        return ResMsgOcas.getString("EXPORT_DBK_CONTENT_OF_MODEL");
                    }
                    return ResMsgOcas.getString("EXPORT_DBK_CONTENT_OF_EQUIPMENT");
                }
            };
            section.add(new ExpMBSASubs(item));
            container.add(section);
        }
    }

    static class ExpMBSASubs
        extends ExpTableWithEntry<AltaSub>
    {
        AltaEquipment _node;
        /**
         * The rows come from this private sorted copy, not from the node's own collection.
         */
        java.util.ArrayList<AltaSub> _subs;

        public ExpMBSASubs(AltaEquipment node) {
            _node = node;
            // The copy is taken once, here, so sorting never reorders the node's own subs, and
            // subs added to the node later do not show in this table.
            _subs = new java.util.ArrayList<>(_node.getSubs());
            // Collections.sort uses the natural order of AltaSub, so AltaSub must be Comparable;
            // the rows appear in that order.
            java.util.Collections.sort(_subs);
        }
        protected int getColumnCount() { return 3; }
        protected String getColumnName(int col) {
            switch(col) {
                case 0 : return ResMsgVoc.getString("VOC_NAME");
                case 1 : return ResMsgVoc.getString("VOC_PATH");
                case 2 : return ResMsgVoc.getString("VOC_EQUIPMENT");
            }
            return "<Error>";
        }
        protected int getRowCount() { return _subs.size(); }
        /**
         * Rows are read from the sorted copy, so a row index matches getRowCount.
         */
        protected AltaSub getObject( int row) { return _subs.get(row); }
        protected String getEntryAt( int col, AltaSub item) {
            switch( col) {
                case 0 : return item.getName();
                // The path column shows the reference path of the node that the sub-component
                // points to.
                case 1 : return item.getNode().getRefPath();
                // The equipment column says yes only when that node is an AltaEquipment and no
                // otherwise.
                case 2 : return item.getNode() instanceof AltaEquipment
                                        ? ResMsgVoc.getString("VOC_YES")
                                        : ResMsgVoc.getString("VOC_NO");
            }
            return "";
        }
        protected ExpAlign getColumnAlign( int col) { return ExpAlign.LEFT; }
        /**
         * Name and equipment flag get width 10 and path 20; any other index uses the base width.
         */
        protected int getColumnWidth( int col) {
            switch( col) {
                case 0 :
                case 2:
                    return 10;
                case 1 :
                    return 20;
                default:
                    return super.getColumnWidth(col);
            }
        }
    }
}
