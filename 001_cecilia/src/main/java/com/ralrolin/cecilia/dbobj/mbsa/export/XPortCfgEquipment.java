package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;

/**
 * Classe de configuration de l'exportation d'un element de la base Cecilia en
 * tant que equipment.
 * 
 * 
 * 
 */
public class XPortCfgEquipment extends XPortCfgNode implements
        XPortConfig<AltaEquipment> {

    /**
     * Ajoute les configuration propre au equipment
     * 
     * @param expBook
     * @param equipment
     */
    public void configBook(ExpBook expBook, AltaEquipment equipment) {
        // Dependencies are added after the equipment's own sections, so they close the book.
        expBook.setInfo(new ExpObjectInfo(equipment.getDBFolder()));
        addInternal(expBook, equipment);
        addDependencies(expBook, equipment);
    }

    /**
     * Ajoute a docbook les configuration propre au equipment
     * 
     * @param expContainer
     * @param equipment
     */
    public void addInto(ExpContainer expContainer, AltaEquipment equipment) {
        ExpSection header = new ExpDBFolderHeader(equipment.getDBFolder(),
                ResMsgOcas.getString("EXPORT_DBK_MODEL_OF_EQUIPMENT"));
        addInternal(header, equipment);
        expContainer.add(header);
    }

    /**
     * Implantation de la configuration pour export
     * 
     * @param header
     * @param node
     */
    private void addInternal(final ExpContainer header, AltaEquipment node) {
        header.add(new ExpGeneral(node.getDBFolder()));
        addSectionGeneralInfo(header, node);
        addSectionFlows(header, node);
        addSectionIcons(header, node);
        addSectionSyncs(header, node);
        addSectionSubs(header, node);
        // The graphical content is placed just before the code section.
        header.add(new ExpAlgaContent(node));
        addSectionCode(header, node);
        addSectionOperators(header, node);
    }

    /**
     * Retourne le code AltaRica a exporter
     * 
     * @param node
     * @return
     */
    protected String getAltaRicaCode(AltaNode node) {
        // Callers must pass an AltaEquipment, otherwise the cast throws ClassCastException; only
        // the trimmed code is exported, without header or footer.
        AltaEquipment item = (AltaEquipment) node;
        StringBuilder out = new StringBuilder(1024);

        out.append(item.getCode().trim()).append("\n");
        
        return out.toString();
    }

}
