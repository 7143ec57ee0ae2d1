/*
 * Turns a computation key "Tree.Compute.<type>[@config[@root]]" into a TreeInfoCompute ready to
 * run, and later takes the finished result back into the fault tree. getDatum instantiates the
 * equation, picks a configuration and a root (from the key, from the only configuration, from a
 * criticity configuration or through a selection dialog), then writes a model-events XML file and
 * an equation DAG file to temporary files and keeps the CRC each generator returns. For the top
 * event, it reuses a memorized compute whose DAG CRC still matches. setDatum stores a saved result
 * under the same "type.config" key in the equation's compute map, persists it as a ZIP model when
 * its size allows, and loads any abstract result file into the equation.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeGenerator;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Utilitaire pour gérer les calculs du top event et des variables.
 */
public class FTEquationDatumUtility {
    /**
     * Logger named after the package, shared by all instances.
     */
    private static Logger _LOG = Logger.getLogger(FTEquationDatumUtility.class.getPackage().getName());

    /**
     * Tree whose configurations, variables and memorized computes are read by getDatum and written
     * by setDatum.
     */
    FTEquation _ftEquation;
    /**
     * Folder captured once at construction; its ID identifies computes on roots other than the top
     * event, while top-event computes use the equation's ref ID.
     */
    DBFolder _dbFolder;
    CeciliaAppl _application;
    /**
     * Parent of the selection dialog, also passed as the source of change events after a result is
     * loaded.
     */
    Component _owner;
    /**
     * Constructeur de l'utilitaire
     * @param ftEquation Objet arbre support de l'utilitaire
     * @param owner Composant parent de tout dialogue.
     * @param appl Application en cours
     */
    public FTEquationDatumUtility(FTEquation ftEquation, Component owner, CeciliaAppl appl) {
        _ftEquation = ftEquation;
        _dbFolder = _ftEquation.getDBFolder();
        _application = appl;
        _owner = owner;
    }

    /**
     * Récupère ou calcule les informations interprétables pour la clé passée.
     * @param key Clé du format Tree.Compute.MCS.Abstract[@ConfigName[@RootName]]
     * @return Objet des informations attendues par la clé.
     */
    public TreeInfoCompute getDatum(String key) {
        // Only keys under this prefix are handled; any other key gives null before any work is
        // done.
        if (!key.startsWith("Tree.Compute."))
            return null;
        _LOG.finer("Call "+"getDatum('" + key + "', ...)");
        String strType = null;
        FTConfig ftConfig= null;
        FTVariableAbstract ftRoot = null;

        // The equation must be instantiated before configurations and variables are looked up;
        // failure ends with null.
        if (!_ftEquation.instanciate(false, _application.getDBUser()) ) {
            _LOG.severe("L'équation n'a pas pu être instanciée.");
            return null;
        }
        // When a criticity level is set, the enclosing project must still be found; only its
        // presence is checked here, its value is not used further.
        if (_ftEquation.getCriticityLevel() != null) {
            DBProject project = getProjectObj();
            if (project == null) {
                _LOG.severe("Le Projet a été modifié entre temps, et est par conséquent égale à null.");
                return null;
            }
        }

        // Always true, given the test at the start; for "Tree.Compute.MCS.Abstract@Cfg1" strType
        // becomes "MCS.Abstract@Cfg1".
        if (key.startsWith("Tree.Compute."))
            strType = key.substring("Tree.Compute.".length());

        //-- Identification configuration et racine
        if (strType.indexOf("@") == -1) {
            // Both are still null here, so the starting choice is the configuration named
            // "Default" and the top event.
            if (ftConfig == null)
                ftConfig = _ftEquation.getConfig("Default");
            if (ftRoot == null)
                ftRoot = _ftEquation.getTopEvent();

            // Candidate roots are the top event first, then every intern, non-leaf, selected
            // variable.
            try {
                /*-- InternVar */
                ArrayList<FTVariableAbstract> roots = new ArrayList<FTVariableAbstract>();
                roots.add(ftRoot);
                for (FTVariableAbstract ftVar : _ftEquation.getAllVariables()) {
                    if (ftVar == ftRoot)
                        continue;
                    if (ftVar.isIntern() && !ftVar.isLeaf() && ftVar.isSelected())
                        roots.add(ftVar);
                }

                // verifyRight runs on every configuration, and its result is read back below
                // through getLastVerifyRight; one failure is enough to force an explicit choice.
                boolean withVerifyRight = false;
                ArrayList<FTConfig> configs = new ArrayList<FTConfig>(_ftEquation.getConfigs());
                for (FTConfig cfg : _ftEquation.getConfigs()) {
                    if (!cfg.verifyRight(_application.getDBUser(), _application.getDAOFactory())) {
                        withVerifyRight = true;
                    }
                }

                // No choice is needed when there is at most one configuration, all rights pass and
                // the top event is the only root. Example: one configuration, rights fine, no
                // selected intern variable: that configuration and the top event are used with no
                // dialog.
                if ( (configs == null || configs.size() <= 1) && !withVerifyRight && roots.size() <= 1) {
                    if (configs != null && configs.size() == 1)
                        ftConfig = configs.get(0);
                }
                else {
                    // The first configuration flagged for criticity decides: if its last rights
                    // check failed, or if none is flagged, the result is null. The root is then
                    // the top event, whatever intern roots were selected.
                    if (isACritCompute()) {
                        /*-- CritCompute */
                        boolean hasACritCompute = false;
                        for (FTConfig config : configs) {
                            if (!config.isCritCompute())
                                continue;
                            if (!config.getLastVerifyRight()) {
                                _LOG.info("La configuration pour le calcul de criticité de l'equation booleenne '" + _ftEquation.getDBFolder().getRefPath() + "' n'est pas exploitable par l'utilisateur courant (" + _application.getDBUser().getLogin() + ").");
                                return null;
                            }
                            else {
                                ftConfig = config;
                                hasACritCompute = true;
                                break;
                            }
                        }
                        if (!hasACritCompute) {
                            _LOG.info("L'equation booleenne '" + _ftEquation.getDBFolder().getRefPath() + "' n'a pas de configuration pour le calcul de criticité.");
                            return null;
                        }
                        //-- forcage racine au top event
                        ftRoot = _ftEquation.getTopEvent();
                    }
                    else {
                        // The user picks the configuration and root; when display returns false
                        // the request is dropped with null.
                        FTComputeDlgSelect dlg = new FTComputeDlgSelect(SwingUtilities.getWindowAncestor(_owner));
                        if (!dlg.display(roots, ftRoot, configs, ftConfig))
                            return null;
                    	ftConfig = dlg.getConfig();
                    	ftRoot = dlg.getRoot();
                    }
                }
            } catch (Exception e) {
                // Any exception while gathering roots, rights or the choice is logged and gives
                // null.
                _LOG.log(Level.SEVERE, "Exception", e);
                return null;
            }
        }
        else {
            String strConfig = null;
            String strRoot = null;
            // The split happens at the first '@' each time. Example: "MCS.Abstract@Cfg1@E3" gives
            // type "MCS.Abstract", configuration "Cfg1", root "E3"; "MCS.Abstract@Cfg1" leaves the
            // root null, so the top event is used.
            int idx = strType.indexOf("@");
            strConfig = strType.substring(idx+1);
            strType = strType.substring(0,idx);
            if (strConfig.indexOf("@") != -1) {
                idx = strConfig.indexOf("@");
                strRoot = strConfig.substring(idx + 1);
                strConfig = strConfig.substring(0, idx);
            }

            //-- Recherche Config
            ftConfig = _ftEquation.getConfig(strConfig);
            if (ftConfig == null) {
                // A missing "Default" configuration is accepted only when the equation has no
                // configuration at all; ftConfig then stays null and the compute runs without one.
                if (_ftEquation.getConfigs().isEmpty() && strConfig.equalsIgnoreCase("Default")) {
                    // ok pas de config par défaut et normal
                } else {
                    _LOG.info("L'equation booleenne '" + _ftEquation.getDBFolder().getRefPath() + "' n'a pas de configuration : " + strConfig);
                    return null;
                }
            } else {
                // A configuration named in the key must still pass the rights check for the
                // current user.
                if (!ftConfig.verifyRight(_application.getDBUser(), _application.getDAOFactory())) {
                    _LOG.severe("Probleme de droit d'integration pour l'arbre '" + _ftEquation.getDBFolder().getRefPath() + "' et pour la configuration selectionnee : " + strConfig);
                    return null;
                }
            }

            if (strRoot != null) {
                // An unknown variable name in the key ends the request with null.
                ftRoot = _ftEquation.getVariable(strRoot);
                if (ftRoot == null) {
                    _LOG.info("L'equation booleenne '" + _ftEquation.getDBFolder().getRefPath() + "' n'a pas de variable : " + strRoot);
                    return null;
                }
            }
            else
                ftRoot = _ftEquation.getTopEvent();
        }

        // Label recorded in the compute and in its map key; it stays "Default" only when no
        // configuration was found.
        String strConfig = "Default";
        // Always false here; it is passed unchanged to the event generation.
        boolean useCCF = false;
        FTComputeGenerator ftEquCompute = new FTComputeGenerator(_ftEquation);
        //-- Preference support
        PluginWithOptions pref = _application.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
        // The date format comes from the general text preferences only when that option set exists
        // and has the expected type.
        if (pref != null && pref instanceof GeneralTextPreferencies) {
            ftEquCompute.setDateFormat(((GeneralTextPreferencies)pref).getDateFormat());
        }

        if (ftConfig != null) {
            // A validation failure is only logged; the compute goes on with this configuration.
            if (!ftConfig.validateConfig(_ftEquation.getDBFolder(), _ftEquation.getWorkingRelations(), _application.getDAOFactory(), false) ) {
                _LOG.info("::getDatum(): !" + ftConfig.getName() + ".validateConfig(...)");
            }
            strConfig = ftConfig.getName();
        }
        // Called with a null configuration too, in the accepted "Default" case above.
        ftEquCompute.prepareWith(ftConfig, ftRoot);

        File fileXml;
        String crcXml;
        File fileDag;
        String crcDag;
        try {
            // The temporary files are handed to the compute as input files and are not deleted
            // here.
            fileXml = File.createTempFile("TreeModelEvent", ".xml");
            // Each generator returns the CRC string that is stored in the compute and compared
            // with memorized ones below.
            crcXml = ftEquCompute.generateModelEvents(fileXml, ftRoot, useCCF, ftConfig, _application.getDAOFactory(), _application.getDBUser());

            fileDag = File.createTempFile("TreeEquation", ".dag");
            crcDag = ftEquCompute.generateEquation(fileDag, _application.getDAOFactory());
        } catch (IOException e) {
            _LOG.log(Level.INFO, "IOException", e);
            // An I/O failure returns a compute that carries the message under "tree.error" instead
            // of null, so the caller can report it; other exceptions give null.
            TreeInfoCompute ierror = new TreeInfoCompute(key, strType, _dbFolder.getID());
            ierror.getParameters().put("tree.error", e.getMessage());
            return ierror;
        } catch (Exception ex) {
            _LOG.log(Level.SEVERE, "Exception", ex);
            return null;
        }

        // Same format as the key built in setDatum, e.g. "MCS.Abstract.Cfg1".
        String mapKey = strType+'.'+strConfig;
        // Only computes on the top event are looked up in, and removed from, the memorized ones;
        // other roots always get a fresh compute.
        if (ftRoot.equals(_ftEquation.getTopEvent())) {
            //-- test calcul deja en memoire
            TreeInfoCompute icompute = _ftEquation.findInfoCompute(_application.getDAOFactory().createObjModelDAO(), strType, strConfig, crcDag);
            if (icompute != null) {
                String iCrcDag = icompute.getParameters().get("CRC");
                _LOG.finest("CRC DAG memorized: "+iCrcDag);
                // Same DAG CRC: a copy of the memorized compute is returned with the new files and
                // current ID, configuration, root and user, so the stored entry keeps its own
                // parameters. "CRC.Xml.equals" tells whether the events changed although the
                // equation did not.
                if (crcDag.equals(iCrcDag)) {
                    TreeInfoCompute idatum = new TreeInfoCompute(icompute);// on fait une copie
                    String iCrcXml = icompute.getParameters().get("CRC.Xml");
                    idatum.getInputFiles().put("ceciliabdd.file.dag", fileDag);
                    idatum.getInputFiles().put("ceciliabdd.file.xml", fileXml);
                    Map<String, String> params = idatum.getParameters();
                    params.put("ID", Long.toString(_dbFolder.getID()));
                    params.put("Config", strConfig);
                    params.put("Root", ftRoot.getName());
                    if (crcXml.equals(iCrcXml))
                        params.put("CRC.Xml.equals", "true");
                    else {
                        _LOG.finer("CRC XML is different : " + iCrcXml + " != " + crcXml);
                        params.put("CRC.Xml.equals", "false");
                    }
                    params.put("CRC.Xml", crcXml);
                    params.put("User", _application.getDBUser().getLogin());

                    return idatum;
                } else {
                    _LOG.finer("CRC DAG is different : " + iCrcDag + " != " + crcDag);
                    // A memorized compute for an older DAG is cleaned and dropped from the map
                    // before a fresh one is built.
                    icompute.clean();
                    _ftEquation.getInfoComputes().remove(mapKey);
                }
            }

            // Top-event computes carry the equation's ref ID, which setDatum checks the returned
            // model UID against.
            icompute = new TreeInfoCompute(key, strType, _ftEquation.getRefID());
            icompute.getInputFiles().put("ceciliabdd.file.dag", fileDag);
            icompute.getInputFiles().put("ceciliabdd.file.xml", fileXml);
            Map<String, String> params = icompute.getParameters();
            params.put("CRC", crcDag);
            params.put("Config", strConfig);
            params.put("CRC.Xml", crcXml);
            params.put("Root", ftRoot.getName());
            params.put("User", _application.getDBUser().getLogin());
            return icompute;
        } else {
            // Computes on another root carry the folder ID.
            TreeInfoCompute icompute = new TreeInfoCompute(key, strType, _dbFolder.getID());
            icompute.getInputFiles().put("ceciliabdd.file.dag", fileDag);
            icompute.getInputFiles().put("ceciliabdd.file.xml", fileXml);
            Map<String, String> params = icompute.getParameters();
            params.put("Config", strConfig);
            params.put("CRC", crcDag);
            params.put("CRC.Xml", crcXml);
            params.put("Root", ftRoot.getName());
            params.put("User", _application.getDBUser().getLogin());
            return icompute;
        }
    }

    /**
     * Returns false here, so getDatum shows the selection dialog whenever a choice is needed; an
     * override returning true switches to the criticity-configuration path.
     */
    protected boolean isACritCompute() {
        return false;
    }

    /**
     * Stocke les résultats du calcul pour le redonner en cas de besoin.
     * @param idatum Informations du calcul après exécution.
     * @return true si le traitement c'est bien terminé.
     */
    public boolean setDatum(InfoDatum idatum) {
        // Results for another object are refused with false.
        if (idatum.getModel().getUID() != _ftEquation.getRefID())
            return false;
        String key = idatum.getKey();
        if (!key.startsWith("Tree.Compute."))
            return false;

        // Dropping the "@" suffix and adding the "Config" parameter rebuilds the key getDatum
        // used, e.g. "MCS.Abstract.Cfg1".
        String computeType = key.substring("Tree.Compute.".length());
        if (computeType.indexOf("@") != -1)
            computeType = computeType.substring(0, computeType.indexOf("@"));
        String config = idatum.getParameters().get("Config");
        String mapKey = computeType + "." + config;
        _LOG.finer("Call "+"setDatum with mapkey="+mapKey);

        // Only results flagged "result.save" are memorized; a missing flag parses as false.
        if (Boolean.parseBoolean(idatum.getParameters().get("result.save"))) {
            TreeInfoCompute icompute = _ftEquation.getInfoComputes().get(mapKey);
            // Identity test: when the stored instance is this very datum, nothing is replaced or
            // persisted again.
            if (icompute != idatum) {
                if (icompute != null) {
                    icompute.clean();
                    _ftEquation.getInfoComputes().remove(mapKey);
                }
                // A copy is stored, not the datum passed in.
                icompute = new TreeInfoCompute(idatum);
                _ftEquation.getInfoComputes().put(mapKey, icompute);

                byte[] data = icompute.generateData();
                if (data == null) {
                    // Without data the compute stays in memory but nothing is persisted.
                    _LOG.fine(StringUtilities.STR("Non generation des donnees de la sauvegarde des resultats de calcul : ", _dbFolder.getRefPath(), ", ", computeType, ", ", config));
                } else {
                    // One model per configuration and compute-type pair, found again through this
                    // nature on the next save.
                    String nature = DBObjModel.constructNature("tree.compute", config, computeType);
                    DBObjModel modelXTra = _dbFolder.getObject().getModel(nature);
                    if (!DBObjModel.validXTraSize(data.length)) {
                        // When the stream is too large, any older stored model for this nature is
                        // deleted so persisted results never disagree with the compute in memory.
                        _LOG.info(StringUtilities.STR("La sauvegarde des resultats de calcul n'est pas effective a cause de la taille du flux : ", _dbFolder.getRefPath(), ", ", computeType, ", ", config, ", ", Integer.toString(data.length)));
                        // et surtout ne pas conserver qqch qui serait en incoherence
                        if (modelXTra != null)
                            _dbFolder.getObject().delModel(modelXTra);
                    } else {
                        if (modelXTra == null) {
                            modelXTra = new DBObjModel();
                            modelXTra.setNature(nature);
                            _dbFolder.getObject().addModel(modelXTra);
                        }
                        modelXTra.setFormat("ZIP");
                        // The stored CRC is the DAG CRC, the value getDatum compares against;
                        // marking the equation modified makes the new stream part of the next
                        // save.
                        modelXTra.setCRC(icompute.getParameters().get("CRC"));
                        modelXTra.setSize(data.length);
                        modelXTra.setStreamToSave(new ByteArrayInputStream(data));
                        _ftEquation.setModified(true);

                        // Compute types ending in ".Abstract" save without an entry in the
                        // equation's logs.
                        if (!computeType.endsWith(".Abstract")) {
                            // log
                            DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(idatum.getParameters().get("User"), _ftEquation.getLogs());
                            logMng.addLog(DBLogs.DBLevel.FINEST, "Save result (nature='" + nature + "', size='" + data.length + "')");
                        }
                    }
                }
            }
        }

        // The abstract result is loaded whether or not "result.save" was set.
        File file = idatum.getInputFiles().get("result.abstract");
        if (file != null) {
            InputStream inStream = null;
            try {
                inStream = new BufferedInputStream(new FileInputStream(file));
                _ftEquation.loadMCSAbstract(inStream);
                String ftRoot = idatum.getParameters().get("Root");
                // Only a result computed on the top event updates the compute parameters;
                // recording a CRC for the first time marks the equation modified.
                if (ftRoot != null && ftRoot.equals(_ftEquation.getTopEvent().getName())) {
                    FTComputeParameters params = _ftEquation.getComputeParameters();
                    params.setConfigName(config);
                    if (params.getLastCRC() == null)
                        _ftEquation.setModified(true);
                    params.setLastCRC(idatum.getParameters().get("CRC"));
                    params.setLastCRCXml(idatum.getParameters().get("CRC.Xml"));
                }
                // An empty change list still fires the events, so the views refresh after the
                // load.
                _ftEquation.fireChangeEvents(new ArrayList<>(1), _owner);
           } catch (IOException e) {
                _LOG.log(Level.SEVERE, "Error during load 'result.abstract'", e);
            } finally {
                // The stream is closed even after a load failure; a close failure is only logged.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        _LOG.log(Level.INFO, "Error during close 'result.abstract'", e);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Localiser le projet contenant l'arbre
     * @return Projet trouvé ou null pour aucun.
     */
    public DBProject getProjectObj() {
        // Climbs until the parent is a system folder, so the result is the folder just below it.
        // Example: system/P/A/Tree gives P; reaching a folder with no parent first gives null.
        DBFolder folder = _ftEquation.getDBFolder();
        while (folder.getParent() == null || !folder.getParent().isSystem()) {
            if (folder.getParent() == null)
                return null;// pas de projet ?
            folder = folder.getParent();
        }
        // The folder found counts as a project only when its wrap reads back as a DBProject; a
        // read failure or another type gives null.
        DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(folder);
        if (dbWrap == null)
            return null;// problème de lecture
        if (dbWrap instanceof DBProject)
            return (DBProject)dbWrap;
        return null;
    }
}
