package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsDlg;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Commande d'ouverture unique de l'éditeur arbre de défaillance en édition.
 */
public class FTEquationCmdEdit  extends DBWrapCmdEdit {
    /**
     * Logger named after the package, so one logging level setting covers every class in it.
     */
    private static Logger _LOG = Logger.getLogger(FTEquationCmdEdit.class.getPackage().getName());

    /**
     * Constructeur commande d'édition.
     * @param appl Application
     * @param comp Composant à l'origine de la demande.
     * @param folder Entrée en base sur laquelle la demande est faite.
     * @param bReadOnly Edition en lecture seule.
     */
    public FTEquationCmdEdit(CeciliaAppl appl, Component comp, DBFolder folder, boolean bReadOnly) {
        super(appl,comp, folder,bReadOnly);
    }

    /**
     * Indique la famille à utiliser pour le curseur de lecture : {@link DBFolder.Family#PROJECT}
     * @return Famille pour le curseur de lecture.
     */
    @Override
    protected DBFolder.Family getFamily() { return DBFolder.Family.PROJECT; }

    /**
     * Définit le libellé de la commande en cours d'exécution.
     * @return Libellé VOC_TREE : Arbre
     */
    @Override
    protected String getLabel() {
        return ResMsgVoc.getString("VOC_TREE");
    }

    /**
     * Lecture d'une entrée en base en copie pour modification
     * @param folder Entrée en base à lire.
     * @return Copie de l'objet précédemment lu , null si erreur
     */
    @Override
    protected DBWrap readWrap(DBFolder folder) {
        // A null from the parent read ends the edit before any cast or copy is tried.
        DBWrap wrap = super.readWrap(folder);
        if (wrap == null) {
            return null;
        }
        FTEquation ftEqu;

        //-- mise à jour uniquement dans la lecture (pour être sûr que la copie et non l'original est mis à jour).
        ftEqu = (FTEquation) wrap;
        // All later updates go to the copy, so a failed or cancelled edit leaves the object
        // returned by the parent read unchanged.
        try {
            ftEqu = ftEqu.getCopy();
        } catch(Throwable th) {
            // Any Throwable from the copy is logged and turns into a null result, which ends the
            // edit instead of propagating.
            _LOG.log(Level.WARNING, "Copy d'une variable externe ?", th );
            return null;
        }
        for (FTConfig ftCfg : ftEqu.getConfigs()) {
            // Every configuration is checked against the working relations of the copy, passing
            // true, before instantiation uses them.
            ftCfg.validateConfig(ftEqu.getDBFolder(), ftEqu.getWorkingRelations(), getAppl().getDAOFactory(), true);
        }

        // When instantiation fails, the user sees the instantiation logs and their dependencies in
        // a dialog, and the tree is marked for manual instantiation.
        if (!ftEqu.instanciate(true, getAppl().getDBUser()) ) {
            DBLogsDlg logsDlg = new DBLogsDlg(SwingUtilities.getWindowAncestor(getSource()), DBLogs.DBLevel.INFO );
            logsDlg.setDBLogs(ftEqu.getInstanciateLogs(), folder, getAppl().getDBUser().getLogin());
            logsDlg.addDependLogs(generateDependLogs(wrap));
            logsDlg.refreshData();
            logsDlg.setVisible(true);
        ftEqu.setManuelInstanciate(true);
        }
        //-- MAJ racine et variable a gele
        ftEqu.defineLockedVariables();
        // Stored results are read only for an automatic instantiation; if that read fails, results
        // are cleared so no stale values are shown.
        if ((ftEqu.getManuelInstanciate() == false) && (!ftEqu.readCurrentResults(getAppl().getDBUser(), getAppl().getDAOFactory()))) {
            ftEqu.clearResults();
        }
        return ftEqu;
    }

    /**
     * Lance l'éditeur à partir de l'entrée en base
     * @param wrap Entrée en base après édition.
     * @param bReadOnly Edition en lecture seule.
     * @return Editeur d'arbre de defaillance pret a être lancé.
     */
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean bReadOnly) {
        FTEquation ftEquation = (FTEquation) wrap;

        // The frame is built and shown first; its log level is checked against the command before
        // the edit mode is applied.
        FTEquationFrame iframe = new FTEquationFrame(ftEquation, getAppl());
        verifyLogsLevel(iframe.getLogs().getMaxLevel());
        iframe.setEditable(!bReadOnly);
        iframe.showView(getAppl().getTopWindow().getDesktop());

        if (ftEquation.getInstanciateLogs().withLogs(DBLogs.DBLevel.INFO)) {
            final DBLogsDlg logsDlg = new DBLogsDlg(SwingUtilities.getWindowAncestor(getSource()), DBLogs.DBLevel.INFO );
            logsDlg.setDBLogs(ftEquation.getInstanciateLogs(), ftEquation.getDBFolder(), getAppl().getDBUser().getLogin());
            logsDlg.addDependLogs(generateDependLogs(wrap));
            logsDlg.refreshData();

            // The log dialog is only prepared here; showing it is queued on the event thread so it
            // opens after the frame is on the desktop.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    logsDlg.setVisible(true);
                }
            });
        }

        return iframe;
    }


}
