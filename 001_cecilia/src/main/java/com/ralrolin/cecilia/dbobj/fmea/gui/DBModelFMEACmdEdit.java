package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.DBModelFMEA;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/** Commande d'ouverture du modele FMEA.
 */
public class DBModelFMEACmdEdit extends DBWrapCmdEdit
{
    /** Constructeur.
     * @param appl l'application.
     * @param parent le composant qui depose la commande.
     * @param folder le dossier a ouvrir (ou creer) .
     * @param readOnly true, pour une ouverture en lecture seule.
     */
    public DBModelFMEACmdEdit(CeciliaAppl appl, Component parent,
                                DBFolder folder, boolean readOnly )
    {
        super(appl, parent, folder, readOnly);
    }

    /** la famille liee au dossier supporte par l'action.
     */
    @Override
    protected DBFolder.Family getFamily()
    {
        // The family decides which folders this command will open or create.
        return DBFolder.Family.FMEA_MODEL;
    }

    /** Le libelle a utiliser pour les boites de dialogues.
     */
    @Override
    protected String getLabel()
    {
        return ResMsgVoc.getString("VOC_FMEA_MODELS");
    }

    /** Va editer le fenetre de traitement du wrap.
     */
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly)
    {
        // The frame edits a copy of the wrap, so changes reach the stored object only through the
        // frame's save.
        DBModelFMEAFrameEdit iframe = new DBModelFMEAFrameEdit((DBModelFMEA) wrap, getAppl());
        // This is checked before the view opens, so the log level seen is the one produced while
        // the copy was built.
        verifyLogsLevel(iframe.getLogs().getMaxLevel());
        iframe.setEditable(! readOnly);
        iframe.showView(getAppl().getTopWindow().getDesktop());
        return iframe;
    }
}
