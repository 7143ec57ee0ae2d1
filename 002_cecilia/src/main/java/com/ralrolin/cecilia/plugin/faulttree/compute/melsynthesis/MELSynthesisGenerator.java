/*
 * Builds a cross-folder synthesis of stored MEL computation results. For each selected fault-tree
 * folder it checks the lock state, access right and severity level, then loads the equation store,
 * the parameters and the MEL result files recorded for the default or first configuration. Each
 * folder yields one MELResult, and problems are collected as per-folder errors.
 * generateMapEventToTopEvent turns the results into a sorted grid of events by folder, with each
 * cell judged against that folder's criticity criterion. The grid, results and errors go to a new
 * result panel added through the launcher, and any errors are then shown in a non-modal dialog.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationDatumUtility;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMEL;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MELSynthesisGenerator {
    private static Logger _LOG = Logger.getLogger(MELSynthesisGenerator.class.getPackage().getName());
    Plugable _launcher;
    CeciliaAppl _appl;
    Window _owner;

    /**
     * The application is obtained by casting the launcher's getAppl result, so the launcher must
     * belong to a CeciliaAppl.
     */
    public MELSynthesisGenerator(Plugable launcher, Window owner) {
        _launcher = launcher;
        _appl = (CeciliaAppl) launcher.getAppl();
        _owner = owner;
    }

    /**
     * Folders are handled in the given order, and each adds exactly one entry to listResult, even
     * when rejected. The position of that entry becomes the folder's column index in the grid.
     * errors keeps insertion order and holds at most one entry per folder, so a later read error
     * replaces an earlier locked-folder warning.
     */
    public void run(List<DBFolder> folders) {
        List<MELResult> listResult = new ArrayList<>();
        Map<DBFolder, GeneralError<DBFolder>> errors = new LinkedHashMap<>();

        for (DBFolder folder : folders) {
            // The wrap is cast to FTEquation, so every folder passed in must wrap a fault-tree
            // equation.
            FTEquation equation = (FTEquation) _appl.getDAOFactory().findOrCreateWrap(folder);

            String messError = null;
            // A locked folder is still read, but only when it has a severity level to judge with
            boolean lockedOnly = folder.isLocked() && (equation.getCriticityLevel() != null);
            // The first matching condition wins. For example, a locked folder with no level is not
            // locked-only, so it falls through to the rights check and then to the no-severity
            // message.
            if (lockedOnly) {
                messError = ResCompute.getString("MSG_SYNTHESIS_MEL_LOCKED_FOLDER");
            }
            else if (folder.getAccessRight(_appl.getDBUser()) == DBAccess.Right.NONE) {
                messError = ResCompute.getString("MSG_SYNTHESIS_MEL_INSUFFICIENT_RIGHTS");
            }
            else if (equation.getCriticityLevel() == null) {
                messError = ResCompute.getString("MSG_SYNTHESIS_MEL_NO_SEVERITY_ASSIGNED");
            }
            if (messError != null) {
                // Only the locked-only case is a warning; rights and missing-level problems are
                // errors.
                errors.put(folder, new GeneralError<>(folder, messError, lockedOnly ? MsgType.WARNING : MsgType.ERROR));
                // A locked folder is only a warning: its stored results are still read
                if (!lockedOnly) {
                    // A rejected folder gets a bare result with no store or MEL, so it still has a
                    // column, filled with "-" cells.
                    listResult.add(new MELResult(equation));
                    continue;
                }
            }

            FTEquationDatumUtility ftEquDatum = new FTEquationDatumUtility(equation, _owner, _appl);
            // Datum key: "Tree.Compute.MEL[@config]", using the default config or else the first one
            StringBuilder key = new StringBuilder();
            key.append("Tree.Compute.");
            key.append(ComputeType.MEL.toString());
            String confStr = null;
            if (!equation.getConfigs().isEmpty()) {
                key.append('@');
                // The first default config wins. With no configs at all, confStr stays null and
                // the key has no '@' suffix; the panel tooltip shows that case as Default.
                for (FTConfig conf : equation.getConfigs()) {
                    if (conf.isDefault()) {
                        confStr = conf.toString();
                        break;
                    }
                }
                if (confStr == null) {
                    confStr = equation.getConfigs().get(0).toString();
                }
                key.append(confStr);
            }
            TreeInfoCompute infoDatum = ftEquDatum.getDatum(key.toString());
            BooleanStore store = new BooleanStore();
            BooleanMEL mel = null;
            String errorStr = null;
            ParamComputeMEL iparameters = null;
            try {
                File equFile = null;
                // errorStr is preset to the read-error text and is only replaced by what
                // loadMELWithError returns. A missing equation, parameter or result file therefore
                // still leaves the folder reported with a read error.
                errorStr = ResCompute.getString("MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION");
                equFile = infoDatum.getInputFiles().get("ceciliabdd.file.xml");
                // A file counts only when it is present, exists and is non-empty. The nesting
                // means mel stays null unless all three files are usable.
                if (equFile != null && equFile.exists() && equFile.length() != 0) {
                    store.loadXML(new FileInputStream(equFile));
                    File paramFile = null;
                    paramFile = infoDatum.getInputFiles().get("result.parameters");
                    if (paramFile != null && paramFile.exists() && paramFile.length() != 0) {
                        iparameters = new ParamComputeMEL();
                        iparameters.loadFromXML(new FileInputStream(paramFile));
                        File melResultFile = null;
                        melResultFile = infoDatum.getInputFiles().get("result.mel");
                        if (melResultFile != null && melResultFile.exists() && melResultFile.length() != 0) {
                            // The MEL is built on the freshly loaded store before the result file
                            // is read into both.
                            mel = new BooleanMEL(store);
                            errorStr = TaskIResultLoadMEL.loadMELWithError(melResultFile, store, mel);
                        }
                        else {
                            _LOG.info("Pas de fichier de résultats");
                        }

                    }
                    else {
                        _LOG.info("Pas de fichier de paramètres");
                    }

                }
                else {
                    _LOG.info("Pas de fichier d'équation");
                }
            } catch (Throwable error) {
                errorStr = ResCompute.getString("MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION");
                _LOG.log(Level.FINE,"Exception during loadMELWithError", error);
            }

            if (errorStr != null) {
                _LOG.info(errorStr);
                // The dialog always gets the generic read-error text; the specific errorStr only
                // goes to the log.
                errors.put(folder, new GeneralError<>(folder, ResCompute.getString("MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION")));
            }

            // Partially loaded data, for example a store without a MEL, is kept in the result even
            // when an error was recorded.
            listResult.add(new MELResult(equation, confStr, store, mel, iparameters));
        }
        _launcher.addPanel(
                new MELSynthesisResultPanel(_appl, listResult, errors, generateMapEventToTopEvent(_appl, listResult)), -1);

        if (!errors.isEmpty()) {
            displayErrors(new ArrayList<>(errors.values()));
        }
    }

    /**
     * Keys are event names in natural String order, kept by the LinkedHashMap. Each value holds
     * one cell per result, index-aligned with results. Cells start as NaN, "-" and not OK, and are
     * overwritten only for results that have a MEL and a matching criticity.
     */
    private Map<String, List<MELSynthesisCell>> generateMapEventToTopEvent(CeciliaAppl appl, List<MELResult> results) {
        Map<String, List<MELSynthesisCell>> mapEventToTopEvent = new LinkedHashMap<>();

        GeneralTextPreferencies prefs = (GeneralTextPreferencies) appl.getPreferencies().getItem(
                GeneralTextPreferencies.PREF_KEY).getPlug();
        // Without text preferences, probabilities are printed with String.valueOf.
        DoubleFormat format = prefs != null ? prefs.getDoubleFormat() : null;

        // The set removes event names repeated across folders, so each event gets one row.
        Set<String> eventsSet = new LinkedHashSet<>();
        for (MELResult result : results) {
            BooleanMEL melResult = result.getMelResult();
            if (melResult == null) {
                continue;
            }
            for (int i = 0; i < melResult.getNbrItems(); i++) {
                final BooleanMEL.Item item = melResult.getItemAt(i);
                String nameItem = item.getNode().getName();
                eventsSet.add(nameItem);
            }
        }
        List<String> eventsList = new ArrayList<>(eventsSet);
        Collections.sort(eventsList);
        for (String event : eventsList) {
            List<MELSynthesisCell> list = new ArrayList<>(results.size());
            for (int i = 0; i < results.size(); i++) {
                // The "NaN" text marks an empty cell; the panel renders it as "-".
                list.add(new MELSynthesisCell(String.valueOf(Double.NaN), "-", false));
            }
            mapEventToTopEvent.put(event, list);
        }

        for (int i = 0; i < results.size(); i++) {
            MELResult result = results.get(i);
            if (result == null) {
                continue;
            }
            BooleanMEL melResult = result.getMelResult();
            if (melResult == null) {
                continue;
            }
            for (int j = 0; j < melResult.getNbrItems(); j++) {
                final BooleanMEL.Item item = melResult.getItemAt(j);
                String name = item.getNode().getName();
                // Never null, since the first pass collected every item name from these same
                // results.
                List<MELSynthesisCell> listProba = mapEventToTopEvent.get(name);
                // getCriticity returns null when the level matches no project criticity; the cells
                // then stay "-", as for a folder without any level set.
                CriticityCriterion criticity = getCriticity(appl, result.getEqu());
                if (criticity == null) {
                    continue;
                }
                double proba = item.getProbability();
                String probaStr = format != null ? format.formatProbability(proba) : String.valueOf(proba);
                // The quantitative test is strict: with a criterion of 1e-9, a probability of
                // exactly 1e-9 fails.
                boolean isCorrectProba = proba < criticity.getProbability();
                // Qualitative objective: no cut set up to the criticity order
                boolean isCorrectOrder = true;
                // The bound is inclusive: with order 2, the counts at indices 0, 1 and 2 must all
                // be 0 for the order to be correct.
                for (int idxOrder = 0; idxOrder <= criticity.getOrder(); idxOrder++) {
                    isCorrectOrder &= item.getOrderNumber(idxOrder) == 0L;
                }
                String mess = null;
                // When both objectives fail, the message joins the two labels with "/".
                if (!isCorrectProba && !isCorrectOrder) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ResCompute.getString("MSG_MEL_QUANTITATIVE_OBJECTIVE")).append("/").append(
                            ResCompute.getString("MSG_MEL_QUALITATIVE_OBJECTIVE"));
                    mess = sb.toString();
                }
                else if (!isCorrectProba) {
                    mess = ResCompute.getString("MSG_MEL_QUANTITATIVE_OBJECTIVE");
                }
                else if (!isCorrectOrder) {
                    mess = ResCompute.getString("MSG_MEL_QUALITATIVE_OBJECTIVE");
                }

                boolean isCorrect = isCorrectProba && isCorrectOrder;
                listProba.set(i, new MELSynthesisCell(probaStr, mess, isCorrect));
            }
        }
        return mapEventToTopEvent;
    }

    /**
     * Matches on the exact level name. Returns null when the project has no criticity list or no
     * criterion carries the equation's level. A null level never matches, since equals(null) is
     * false.
     */
    public static CriticityCriterion getCriticity(CeciliaAppl cAppl, FTEquation equ) {
        String criticityName = equ.getCriticityLevel();
        List<CriticityCriterion> criticities = equ.getProjectCriticities(cAppl);
        if (criticities == null) {
            return null;
        }
        for (CriticityCriterion criticity : criticities) {
            if (criticity.getName().equals(criticityName)) {
                return criticity;
            }
        }
        return null;
    }

    private void displayErrors(List<GeneralError<DBFolder>> errors) {
        // The dialog is non-modal, so run returns without waiting for it. It is centred on the
        // owner's top-level container.
        DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(_owner);
        dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResCompute.getString("MSG_MEL_SYNTHESIS_TITLE"));
        dlg.setErrors(errors);
        dlg.setIconImage(ResIcoCompute.getImageIcon("PLUGIN_SYNTHESE").getImage());
        dlg.setModal(false);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_owner));
        dlg.setVisible(true);
    }
}
