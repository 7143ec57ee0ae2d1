package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/** Commande d'ouverture de la table d'AMDEC.
 */
public class DBTableFMEACmdEdit extends DBWrapCmdEdit
{
    /** Constructeur.
     * @param appl l'application.
     * @param parent le composant qui depose la commande.
     * @param folder le dossier a ouvrir (ou creer) .
     * @param readOnly true, pour une ouverture en lecture seule.
     */
    public DBTableFMEACmdEdit(CeciliaAppl appl, Component parent,
                                DBFolder folder, boolean readOnly )
    {
        super(appl, parent, folder, readOnly);
    }

    /** la famille liee au dossier supporte par l'action.
     */
    @Override
    protected DBFolder.Family getFamily()
    {
        // FMEA tables are stored under project folders, not under a dedicated family.
        return DBFolder.Family.PROJECT;
    }

    /** Le libelle a utiliser pour les boites de dialogues.
     */
    @Override
    protected String getLabel()
    {
        return ResMsgVoc.getString("VOC_FMEA");
    }

    /** Va editer le fenetre de traitement du wrap.
     */
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly)
    {
        // The frame edits a copy of the table; a read-only open only disables editing and still
        // builds the full frame.
        DBTableFMEAFrameEdit iframe = new DBTableFMEAFrameEdit((DBTableFMEA) wrap, getAppl());
        verifyLogsLevel(iframe.getLogs().getMaxLevel());
        iframe.setEditable(! readOnly);
        iframe.showView(getAppl().getTopWindow().getDesktop());
        return iframe;
    }
}
