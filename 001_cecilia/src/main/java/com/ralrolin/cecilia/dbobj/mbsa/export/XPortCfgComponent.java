/*
 * Builds the export layout of a component, either as a whole book (configBook: object info, own
 * sections, then dependencies) or as one folder-headed section added to an existing container
 * (addInto). Both paths share addInternal, so a component's sections come out in the same order in
 * either case. States are shown only when the component has some, as a three-column table of name,
 * type and default value. getAltaRicaCode joins header, trimmed body and footer into the text used
 * for the code listing.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe de configuration de l'exportation d'un element de la base Cecilia en
 * tant que component.
 * 
 * 
 * 
 */
public class XPortCfgComponent extends XPortCfgNode implements
        XPortConfig<AltaComponent> {
    private static Logger _LOG = Logger.getLogger(XPortCfgComponent.class
            .getPackage().getName());

    /**
     * Ajoute les configuration propre au composant
     * 
     * @param expBook
     * @param component
     */
    public void configBook(ExpBook expBook, AltaComponent component) {
        // The book info and the ExpGeneral section added by addInternal both come from the same
        // database folder of the component.
        expBook.setInfo(new ExpObjectInfo(component.getDBFolder()));
        addInternal(expBook, component);
        addDependencies(expBook, component);
    }

    /**
     * Ajoute a docbook les configuration propre au composant
     * 
     * @param expContainer
     * @param component
     */
    public void addInto(ExpContainer expContainer, AltaComponent component) {
        ExpSection header = new ExpDBFolderHeader(component.getDBFolder(),
                ResMsgOcas.getString("EXPORT_DBK_MODEL_OF_COMPONENT"));
        // Sections are attached to the header first and the header is handed to the container only
        // once it is complete.
        addInternal(header, component);
        expContainer.add(header);
    }

    /**
     * Implantation de la configuration pour export
     * 
     * @param header
     * @param component
     */
    private void addInternal(final ExpContainer header, AltaComponent component) {
        // This call sequence fixes the order of sections in the output; the events section
        // receives its title here from the vocabulary rather than choosing it itself.
        header.add(new ExpGeneral(component.getDBFolder()));
        addSectionGeneralInfo(header, component);
        addSectionFlows(header, component);
        addSectionStates(header, component);
        addSectionEvents(header, component, ResMsgVoc.getString("VOC_EVENTS"));
        addSectionIcons(header, component);
        addSectionCode(header, component);
        addSectionOperators(header, component);
    }

    /**
     * Ajoute la section des etats a l'exportation
     * 
     * @param expContainer
     * @param component
     */
    protected void addSectionStates(ExpContainer expContainer,
            AltaComponent component) {
        // With an empty state list no section is created at all, so the output has no empty table
        // or orphan title.
        if (!component.getStates().isEmpty()) {
            // The anonymous subclass only supplies the title; the actual table is added as a child
            // just below.
            ExpSection sectionDef = new ExpSection() {
                public String getTitle() {
                    return ResMsgVoc.getString("VOC_STATES");
                }
            };

            sectionDef.add(new ExpMBSAStates(component));
            expContainer.add(sectionDef);
        }
    }

    /**
     * Representation de type States pour exportation
     */
    static class ExpMBSAStates extends ExpTableWithEntry<AltaState> {
        /**
         * Rows are read from this component's live state list on each call, so row count and row
         * objects stay consistent only if the list is not changed during export.
         */
        AltaComponent _node;

        public ExpMBSAStates(AltaComponent node) {
            this._node = node;
        }

        protected int getColumnCount() {
            return 3;
        }

        /**
         * Column indexes 0 to 2 match the cases in getEntryAt; any other index yields the
         * "<Error>" header.
         */
        protected String getColumnName(int col) {
            switch (col) {
            case 0:
                return ResMsgVoc.getString("VOC_NAME");
            case 1:
                return ResMsgVoc.getString("VOC_TYPE");
            case 2:
                return ResMsgVoc.getString("VOC_VALUE");
            default:
                return "<Error>";
            }
        }

        protected int getRowCount() {
            return _node.getStates().size();
        }

        protected AltaState getObject(int row) {
            return _node.getStates().get(row);
        }

        /**
         * For the type column, a DBType whose folder is set shows that folder's reference path; a
         * DBType with no folder, or any other type, falls back to type.getValue().
         */
        protected String getEntryAt(int col, AltaState item) {
            switch (col) {
            case 0:
                return item.getName();
            case 1:
                AltaType type = item.getType();
                if (type instanceof DBType) {
                    if (((DBType) type).getDBFolder() != null)
                        return ((DBType) type).getDBFolder().getRefPath();
                }
                return type.getValue();

            case 2:
                return item.getDefaultValue();

            default:
                return "";
            }
        }

        protected ExpTable.ExpAlign getColumnAlign(int col) {
            return ExpTable.ExpAlign.LEFT;
        }

    }

    /**
     * Retourne le code AltaRica a exporter
     * 
     * @param node
     * @return
     */
    protected String getAltaRicaCode(AltaNode node) {
        // The cast requires an AltaComponent; any other AltaNode raises ClassCastException here.
        AltaComponent item = (AltaComponent) node;
        StringBuilder out = new StringBuilder(1024);
        try {
            out.append(item.getHeader(false));
            out.append(item.getCode().trim()).append("\n");
            out.append(item.getFooter()).append("\n");
        }
        catch (IOException e) {
            // The IOException is only logged: the parts appended before the failure stay in the
            // builder, so a failing getFooter still returns header and code.
            _LOG.log(Level.INFO,
                    "Probleme de generation du code du composant : "
                            + item.getDBFolder().getRefPath(), e);
        }

        return out.toString();
    }

}
