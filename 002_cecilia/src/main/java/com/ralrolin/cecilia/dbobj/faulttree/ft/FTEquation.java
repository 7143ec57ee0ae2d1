/*
 * Models a fault-tree equation as a database object, adding to the base equation its named
 * computation configurations, a criticity level, compute parameters, MBSA metadata, an undo
 * manager, GUI listeners and a cache of saved computation results. Loading takes one of two paths.
 * The "ARBOR" path inflates a definition model and a companion "tree.dag" model, then reads
 * "dsf.config" models. The XML path uses a SAX handler and applies configurations, parameters and
 * metadata only when the equation has no loop. Saved results are trusted only after the equation
 * and model events are regenerated and their CRCs match those recorded in the compute parameters
 * and in the stored result. Comparison functions expose criticity, configurations, parameters and
 * a results checksum for conflict and import checks.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.XPortCfgTree;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationDatumUtility;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTEquationHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.MCSResultHandler;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.RAWConfigReader;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolConvert;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareFTEventResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultCheckSum;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FTEquation extends FTEquationBasic {

    /**
     * Static logger named after the package; getJavaLog returns it, so base-class logging and this
     * class's direct _LOG calls end up in the same logger.
     */
    private static Logger _LOG = Logger.getLogger(FTEquation.class.getPackage().getName());

    @Override
    protected Logger getJavaLog() {
        return _LOG;
    }

    /**
     * Name of the project criticity criterion chosen for this equation, or null when none is set.
     * While non-null, the project folder is added to the dependency times, and getCurrentCriterion
     * matches it by exact name.
     */
    String _criticityLevel = null;

    public String getCriticityLevel() {
        return _criticityLevel;
    }

    public FTEquation setCriticityLevel(String value) {
        _criticityLevel = value;
        return this;
    }

    /**
     * Holds the selected configuration name and the last recorded CRCs that readCurrentResults
     * checks. It is created in the constructor and replaced by a copy in copy().
     */
    FTComputeParameters _ftParameters;

    public FTComputeParameters getComputeParameters() {
        return _ftParameters;
    }

    @Override
    public void clearResults() {
        super.clearResults();
        // Resetting the last CRC makes readCurrentResults return false until a new computation
        // records one, so results that were just cleared cannot be reloaded as current.
        getComputeParameters().setLastCRC(null);
    }

    /**
     * When this system property is true, findInfoCompute skips its lookup in _infoComputes and
     * always reads the stored model again. A successful read is still put into the map.
     */
    public static final String PROP_COMPUTE_NO_LOCAL_CACHE = "cecilia.ft.compute.NoLocalCache";

    /*GUI part*/
    public static final int PROP_DEF_ARBOR_UNDO_LIMIT = 10;
    /**
     * Integer.getInteger reads this property as the undo limit, falling back to
     * PROP_DEF_ARBOR_UNDO_LIMIT (10) when it is absent or not a number.
     */
    public static final String PROP_ARBOR_UNDO_LIMIT = "cecilia.ft.gui.UndoLimit";
    UndoManager _undoMng;

    public UndoManager getUndoManager() {
        return _undoMng;
    }

    /**
     * Named configurations of this equation. addConfig keeps their names unique, and an ARBOR load
     * sorts them case-insensitively.
     */
    List<FTConfig> _lstConfigs;

    public List<FTConfig> getConfigs() {
        return _lstConfigs;
    }

    public void setConfigs(List<FTConfig> cfgs) {
        _lstConfigs = cfgs;
    }

    /**
     * Linear search using exact, case-sensitive equality. It returns the first configuration with
     * that name, or null, so "default" does not find "Default".
     */
    public FTConfig getConfig(String name) {
        for (int i = 0; i < _lstConfigs.size(); i++) {
            FTConfig cfg = _lstConfigs.get(i);
            if (cfg.getName().equals(name)) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Refuses a configuration whose name already exists and returns false without changing the
     * list. Otherwise the configuration is appended at the end.
     */
    public boolean addConfig(FTConfig cfg) {
        if (getConfig(cfg.getName()) != null) {
            return false;
        }
        _lstConfigs.add(cfg);

        return true;
    }

    public FTEquation(DBFolder folder) {
        super(folder);
        _ftParameters = new FTComputeParameters();
        _lstConfigs = new ArrayList<>();
        // The undo manager's capacity is fixed at construction time, so changing the property
        // later has no effect on existing equations.
        _undoMng = new UndoManager(Integer.getInteger(PROP_ARBOR_UNDO_LIMIT, PROP_DEF_ARBOR_UNDO_LIMIT));
    }

    @Override
    public FTEquation getCopy() {
        // Builds a fresh equation on the same folder and fills it through copy(), so the undo
        // manager, listeners and result cache start empty instead of being shared.
        FTEquation dest = new FTEquation(_dbFolder);
        dest.copy(this);
        return dest;
    }

    @Override
    protected void copy(DBLogsWrap src) {
        // The base state is copied first. When the source is not an FTEquation, only that base
        // state is taken.
        super.copy(src);
        if (!(src instanceof FTEquation)) {
            return;
        }
        FTEquation ftEquSrc = (FTEquation) src;
        // Configurations are copied one by one through getCopy, so editing the copy's
        // configurations leaves the source's list untouched.
        _lstConfigs.clear();
        for (int i = 0; i < ftEquSrc._lstConfigs.size(); i++) {
            FTConfig ftCfgSrc = ftEquSrc._lstConfigs.get(i);
            _lstConfigs.add(ftCfgSrc.getCopy());
        }

        _criticityLevel = ftEquSrc._criticityLevel;
        _initialConfMBSA = ftEquSrc._initialConfMBSA;
        _userGenerationMBSA = ftEquSrc._userGenerationMBSA;
        _lastModifDataMBSA = ftEquSrc._lastModifDataMBSA;
        _modelPathMBSA = ftEquSrc._modelPathMBSA;
        _targetMBSA = ftEquSrc._targetMBSA;

        // Parameters are copied as well, so a later setLastCRC on one equation does not reach the
        // other.
        _ftParameters = ftEquSrc._ftParameters.getCopy();
    }

    @Override
    public String getAbstract() {
        // Produces a label of the form "[<subtree label>] <root label>: <top event name>". It
        // needs _ftTopEvent to be set.
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(ResMsgArbor.getString("CFG_DLG_DSF_SUBTREE")).append("] ");
        sb.append(ResMsgArbor.getString("VOC_ROOT")).append(": ").append(_ftTopEvent.getName());
        return sb.toString();
    }

    @Override
    public void prepareDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations) {
        // The base computation runs first; the project folder is then added so that
        // criticity-related changes to the project are tracked.
        super.prepareDependTimeUpdt(daoFactory, dbRelations);

        addProjectToDependTime();
    }

    @Override
    public void updateDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations) {
        // Same addition as in prepareDependTimeUpdt, so both the prepare and update passes include
        // the project folder.
        super.updateDependTimeUpdt(daoFactory, dbRelations);

        addProjectToDependTime();
    }

    /**
     * Only equations with a criticity level depend on the project, because their criterion comes
     * from it. Nothing is recorded if the project folder holds no object. Calling put again for
     * the same folder replaces its time rather than adding a second entry.
     */
    private final void addProjectToDependTime() {
        if (_criticityLevel == null) {
            return;
        }

        DBFolder dbProject = getProjectFolder();
        if (dbProject.getObject() == null) {
            return;
        }

        if (_dependFolders == null) {
            _dependFolders = new LinkedHashMap<>();
        }
        _dependFolders.put(dbProject, dbProject.getTimeUpdate());
    }

    /**
     * Climbs parent by parent and stops at the first folder whose parent is a system folder. If
     * the equation's own parent is a system folder, the equation's folder itself is returned. Each
     * visited folder must have a non-null parent.
     */
    private final DBFolder getProjectFolder() {
        DBFolder tmp = getDBFolder();
        while (!tmp.getParent().isSystem()) {
            tmp = tmp.getParent();
        }
        return tmp;
    }

    @Override
    public short getFamilyFlag() {
        return 2;
    }

    /**
     * This nature marks the main definition model. The ARBOR loader also expects a companion model
     * of nature "tree.dag" on the same object.
     */
    @Override
    protected String getNature() {
        return "tree.def";
    }

    @Override
    protected void toXML_others(Appendable out, String indent) throws IOException {
        // Base content is written first, followed by configurations, criticity, parameters and
        // MBSA fields.
        super.toXML_others(out, indent);

        // The configurations block is left out entirely when the list is empty, so no empty
        // element is ever written.
        if (!_lstConfigs.isEmpty()) {
            out.append(indent).append("<").append("ft.configs").append(">\n");
            String subindent = indent + "  ";
            for (FTConfig ftCfg : _lstConfigs) {
                ftCfg.toXML(out, subindent);
            }
            out.append(indent).append("</").append("ft.configs").append(">\n");
        }

        if (_criticityLevel != null) {
            // The criticity value is escaped before it goes inside single quotes, which keeps a
            // value like "O'Neil" from ending the attribute early.
            out.append(indent).append("<").append("ft.criticity").append(' ').append("value='").append(escapeXml(_criticityLevel)).append('\'').append("/>\n");
        }

        if (_ftParameters != null) {
            _ftParameters.toXML(out, indent);
        }

        toXML_MBSA(out, indent);

    }

    @Override
    public Set<DBRelation> getUseRelations() {
        // Every configuration adds its own relations, tagged "TREE_V", to the set returned by the
        // base class.
        Set<DBRelation> relations = super.getUseRelations();
        for (FTConfig ftCfg : _lstConfigs) {
            ftCfg.addRelation(_dbFolder, "TREE_V", relations);
        }
        return relations;
    }

    @Override
    protected boolean readFromDBObjModel(DBObjModel model,
            CECFactory cecFactory, DBLogs.DBLogsManager logMng) {

        String format = model.getFormat();

        // Data in ARBOR format is stored deflate-compressed. It needs two models: this one for the
        // definition and the folder object's "tree.dag" model for the graph. Both are inflated
        // before parsing.
        if ("ARBOR".equals(format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }

            InputStream def = new InflaterInputStream(istream, new Inflater());

            DBObjModel modelDag = _dbFolder.getObject().getModel("tree.dag");
            if (modelDag == null) {
                // The technical detail goes to the Java log at INFO level, while the user-facing
                // log receives a generic structural error.
                logMsg("Le DBFolder/DBObject n'a pas de modele ayant la bonne nature 'tree.dag'", Level.INFO);
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
                return false;
            }
            istream = cecFactory.createObjModelDAO().getBinaryStream(modelDag);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            InputStream dag = new InflaterInputStream(istream, new Inflater());

            // If parsing fails, the method returns before the configurations are touched, so they
            // are reloaded only after the equation has loaded correctly.
            if (!readRaw(dag, def, cecFactory, logMng)) {
                return false;
            }

            // les configurations sont lues une fois l'equation chargee
            _lstConfigs = new ArrayList<>();
            // Each model whose nature starts with "dsf.config" is read by a RAWConfigReader that
            // is given this equation. The reader must therefore fill the fresh list created just
            // above.
            for (DBObjModel current : _dbFolder.getObject().getModels()) {
                if (current.getNature().startsWith("dsf.config")) {
                    new RAWConfigReader().read(current, cecFactory, this, logMng);
                }
            }

            // Names are ordered ignoring case, e.g. "beta", "Alpha", "gamma" become "Alpha",
            // "beta", "gamma".
            Collections.sort(_lstConfigs, new Comparator<FTConfig>() {
                @Override
                public int compare(FTConfig o1, FTConfig o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            return true;

        } else {
            // Any format other than ARBOR is handled by the base class.
            return super.readFromDBObjModel(model, cecFactory, logMng);
        }

    }

    private boolean readRaw(InputStream dag, InputStream def, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        // For big trees, leaf processing is turned off in the converter.
        EquBoolConvert ftConvert = new EquBoolConvert(cecFactory, logMng, isBigTree());
        if (isBigTree()) {
            ftConvert.setProcessLeaves(false);
        }
        // The graph must be read before the definition, and the definition is read only if the
        // graph read succeeded. prepareEquation fills this equation only when both reads
        // succeeded; otherwise false is returned and prepareEquation is never called.
        boolean result = ftConvert.readDag(new InputStreamReader(dag));
        if (result) {
            result = ftConvert.readDef(new InputStreamReader(def));
        }
        if (result) {
            ftConvert.prepareEquation(this);
        }
        return result;
    }

    @Override
    protected boolean readXml(InputStream input,
            CECFactory cecFactory, DBLogs.DBLogsManager logMng) {

        boolean result = false;
        // The handler collects variables, configurations, parameters, criticity and MBSA values.
        // The base readXml overload drives the SAX parse.
        FTEquationHandlerXml saxHanlder = new FTEquationHandlerXml(logMng, null, cecFactory);

        try {
            readXml(input, saxHanlder);

            // For trees that are not big, export names taken from the XML are cleared on every
            // variable before the variables are installed.
            if (!isBigTree()) {
                for (FTVariable var : saxHanlder.getVariables()) {
                    var.setExportName(null);
                }
            }

            // Variables are installed before the loop check, so a looped equation keeps them even
            // though the method returns false.
            setVariables(saxHanlder.getVariables(), logMng, true);

            // Configurations, parameters, criticity and MBSA fields are applied only to an
            // equation without a loop. A looped equation keeps its previous values for them.
            if (!withLoopDefinition()) {
                _lstConfigs = new ArrayList<>(saxHanlder.getConfigs());
                for (int i = 0; i < _lstConfigs.size(); i++) {
                    // Every configuration read from XML is validated against this folder and its
                    // working relations before use.
                    _lstConfigs.get(i).validateConfig(_dbFolder, getWorkingRelations(), cecFactory, true);
                }
                _ftParameters.setParameters(saxHanlder.getParameters());
                setCriticityLevel(saxHanlder.getCriticityLevel());

                setInitialConfMBSA(saxHanlder.getMBSAInitialConf());
                setUserGenerationMBSA(saxHanlder.getMBSAUserGeneration());
                setLastModifDataMBSA(saxHanlder.getMBSALastModifiedDateModel());
                setModelePathMBSA(saxHanlder.getMBSAModelPath());
                setTargetMBSA(saxHanlder.getMBSATarget());
                result = true;
            } else {
                this.getJavaLog().severe("Looped equation !!");
            }

        } catch (IOException e) {
            // An IOException is reported only as a generic XML error in the user log, and the
            // method returns false.
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }
        return result;
    }

    /**
     * Cache of parsed saved results keyed "<type>.<config>", e.g. "MCS.Abstract.Cfg1". It is
     * filled by findInfoCompute and emptied by clearInfoComputes.
     */
    Map<String, TreeInfoCompute> _infoComputes = new LinkedHashMap<>();

    public void clearInfoComputes() {
        // Each entry is cleaned before the map is cleared, so no entry is dropped without first
        // having clean() called on it.
        for (TreeInfoCompute icompute : _infoComputes.values()) {
            icompute.clean();
        }

        _infoComputes.clear();
    }

    public Map<String, TreeInfoCompute> getInfoComputes() {
        return _infoComputes;
    }

    /**
     * Selection listeners are notified in registration order. contains() prevents registering the
     * same listener twice.
     */
    List<SelectionPackage.ChangeSelectionListener<FTVariableAbstract>> _changeSelectionListeners = new ArrayList<>();

    public void addChangeSelectionListener(SelectionPackage.ChangeSelectionListener<FTVariableAbstract> listener) {
        if (!_changeSelectionListeners.contains(listener)) {
            _changeSelectionListeners.add(listener);
        }
    }

    public void removeChangeSelectionListener(SelectionPackage.ChangeSelectionListener<FTVariableAbstract> listener) {
        _changeSelectionListeners.remove(listener);
    }

    public void fireChangeSelection(SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> event, Component owner) {
        // The owner is set on the event before any listener runs, and the same event object is
        // passed to every listener.
        event.setOwner(owner);
        for (SelectionPackage.ChangeSelectionListener<FTVariableAbstract> listener : _changeSelectionListeners) {
            listener.changeSelection(event);
        }
    }

    List<ChangeListener> _changeEventsListeners = new ArrayList<>();

    /**
     * Callback pair for edits. changeEvents receives changed events or variables, and
     * changeDefinitions receives changed variable definitions, each with the component that caused
     * the change.
     */
    public interface ChangeListener {

        public void changeEvents(Collection<? extends FTVariableAbstract> vars, Component source);

        public void changeDefinitions(Collection<FTVariable> vars, Component source);

    }

    public void addChangeListener(ChangeListener listener) {
        // Adding a listener that is already registered does nothing, so each listener is notified
        // once per fire.
        if (!_changeEventsListeners.contains(listener)) {
            _changeEventsListeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeEventsListeners.remove(listener);
    }

    public void fireChangeEvents(Collection<? extends FTVariableAbstract> vars, Component source) {
        for (ChangeListener listener : _changeEventsListeners) {
            listener.changeEvents(vars, source);
        }
    }

    public void fireChangeDefinitions(Collection<FTVariable> vars, Component source) {
        for (ChangeListener listener : _changeEventsListeners) {
            listener.changeDefinitions(vars, source);
        }
    }

    /**
     * Parses an MCS result summary into this equation through an MCSResultHandler built on it.
     * External general and parameter entities are disabled on the parser factory. The caller keeps
     * ownership of the stream and must close it.
     */
    public void loadMCSAbstract(InputStream inputStream) throws IOException {

        MCSResultHandler handler = null;
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            handler = new MCSResultHandler(this);

            SAXParser parseur = fabrique.newSAXParser();

            parseur.parse(inputStream, handler);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {

            StringBuffer sb = new StringBuffer();
            sb.append("SAX Parser Exception\n");
            sb.append(e.getMessage());

            throw new IOException(sb.toString(), e);
        }

    }

    /**
     * Loads the saved MCS summary only if it still matches the current equation and configuration.
     * Every failed check returns false without loading anything. The checks are: the configuration
     * name must be set and non-empty, the user must hold rights on the configuration, the
     * regenerated equation and model-event CRCs must equal those last recorded, and the stored
     * result must carry the same two CRCs.
     */
    public boolean readCurrentResults(DBUser dbUser, CECFactory daoFactory) {

        FTComputeParameters parameters = getComputeParameters();

        String strConfig = parameters.getConfigName();
        if (strConfig == null) {
            return false;
        }
        if (strConfig.isEmpty()) {
            return false;
        }

        FTConfig ftConfig = getConfig(strConfig);
        if (ftConfig == null) {
            // A configuration name with no matching configuration is accepted only when it is
            // "Default". In that case the lookup below also returns null, and prepareWith receives
            // a null configuration.
            if (!strConfig.equals("Default")) {
                return false;
            }
        } else {
            if (!ftConfig.verifyRight(dbUser, daoFactory)) {
                return false;
            }
        }

        FTComputeGenerator ftEquCompute = new FTComputeGenerator(this);
        if (ftConfig == null) {
            ftConfig = getConfig("Default");
        }
        ftEquCompute.prepareWith(ftConfig, getTopEvent());

        String lastCRCDag = parameters.getLastCRC();
        if (lastCRCDag == null) {
            return false;
        }
        if (lastCRCDag.isEmpty()) {
            return false;
        }
        File fileDag = null;
        try {
            // The equation is regenerated into a temporary file only to obtain its current CRC.
            // The finally block deletes the file on every path.
            fileDag = File.createTempFile("TreeEquation", ".dag");
            String currCRCDag = ftEquCompute.generateEquation(fileDag, daoFactory);
            // A differing CRC means the tree changed since the last computation, so the saved
            // results are stale and are not loaded.
            if (!(currCRCDag.equals(lastCRCDag))) {
                _LOG.fine("Read current result with CRCDag not equal ("
                        + "current:" + currCRCDag
                        + " != last:" + lastCRCDag + ")");
                return false;
            }
        } catch (Exception e) {
            _LOG.log(Level.INFO, "Exception during read current result", e);
            return false;
        } finally {
            if (fileDag != null) {
                fileDag.delete();
            }
        }

        String lastCRCXml = parameters.getLastCRCXml();
        if (lastCRCXml == null) {
            return false;
        }
        if (lastCRCXml.isEmpty()) {
            return false;
        }
        File fileXml = null;
        try {
            // The model-events XML gets the same check, which catches changes to event data that
            // leave the graph CRC unchanged.
            fileXml = File.createTempFile("TreeModelEvent", ".xml");
            String currCRCXml = ftEquCompute.generateModelEvents(fileXml, getTopEvent(), false, ftConfig, daoFactory, dbUser);
            if (!(currCRCXml.equals(lastCRCXml))) {
                _LOG.fine("Read current result with CRCXml not equal ("
                        + "current:" + currCRCXml
                        + " != last:" + lastCRCXml + ")");
                return false;
            }
        } catch (Exception e) {
            _LOG.log(Level.INFO, "Exception during read current result", e);
            return false;
        } finally {
            if (fileXml != null) {
                fileXml.delete();
            }
        }

        String strType = "MCS.Abstract";
        //On regarde si l'icompute correspondant existe => resultat existant
        TreeInfoCompute icompute = findInfoCompute(daoFactory.createObjModelDAO(), strType, strConfig, lastCRCDag);
        if (icompute == null) {
            return false;
        }

        String currCRCDag = icompute.getParameters().get("CRC");
        if (!(currCRCDag.equals(lastCRCDag))) {
            _LOG.fine("Read current iCompute with CRCDag not equal ("
                    + "current:" + currCRCDag
                    + " != last:" + lastCRCDag + ")");
            return false;
        }
        String currCRCXml = icompute.getParameters().get("CRC.Xml");
        if (!(currCRCXml.equals(lastCRCXml))) {
            _LOG.fine("Read current iCompute with CRCXml not equal ("
                    + "current:" + currCRCXml
                    + " != last:" + lastCRCXml + ")");
            return false;
        }

        // The summary is the input file registered as "result.abstract". If it is missing, or
        // loading it throws an IOException, the method returns false.
        File file = icompute.getInputFiles().get("result.abstract");
        if (file != null) {
            InputStream inStream = null;
            try {
                inStream = new BufferedInputStream(new FileInputStream(file));
                loadMCSAbstract(inStream);
                return true;
            } catch (IOException e) {
                _LOG.log(Level.SEVERE, "Error during load 'result.abstract'", e);
            } finally {
                if (inStream != null) {
                    try {
                        // The stream is closed here because loadMCSAbstract leaves closing to the
                        // caller. A failure to close is only logged.
                        inStream.close();
                    } catch (IOException e) {
                        _LOG.log(Level.INFO, "Error during close 'result.abstract'", e);
                    }
                }
            }
        }
        return false;

    }

    /**
     * Returns the parsed saved result for a type and configuration: first from the cache, unless
     * the no-cache property is set, and otherwise from the folder object's "tree.compute" model.
     * It returns null when no model exists, the CRC differs, the stream is missing or parsing
     * fails. Only successfully parsed results are cached.
     */
    public TreeInfoCompute findInfoCompute(DAOObjModel daoObjModel, String strType, String strConfig, String crcDag) {

        String mapKey = strType + "." + strConfig;
        TreeInfoCompute icompute = null;
        if (!Boolean.getBoolean(PROP_COMPUTE_NO_LOCAL_CACHE)) {
            icompute = getInfoComputes().get(mapKey);
        }

        if (icompute == null) {
            String nature = DBObjModel.constructNature("tree.compute", strConfig, strType);
            DBObjModel modelXTra = _dbFolder.getObject().getModel(nature);
            if (modelXTra == null) {
                _LOG.finest(StringUtilities.STR(new String[]{"Pas de resultat sauvegarde : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig}));
                //Pas de resultat sauvegardes
            } else {
                // A null crcDag skips the CRC check, so any stored result is accepted. Otherwise a
                // mismatch returns null at once and nothing is cached.
                if (crcDag != null) {
                    if (!modelXTra.getCRC().equals(crcDag)) {
                        _LOG.fine(StringUtilities.STR(new String[]{"CRC different pour les resultats sauvegardes : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig, ", ", modelXTra.getCRC()}));
                        //Les resultats sauvegardes ne correspondent pas à l'equation
                        return null;
                    }
                }
                InputStream stream = daoObjModel.getBinaryStream(modelXTra);
                if (stream == null) {
                    _LOG.warning(StringUtilities.STR(new String[]{"Probleme de lecture DAO pour les resultats sauvegardes : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig, ", ", modelXTra.getCRC()}));
                    //erreur grave : sans stream on ne peut pas recuperer d'info
                } else {
                    try {
                        icompute = new TreeInfoCompute(stream);

                        // For a summary type, the matching full result is looked up by removing
                        // the suffix, e.g. "MCS.Abstract" becomes "MCS". "FullData" is set to
                        // "true" only if that model exists and either its CRC matches or no CRC
                        // was given.
                        if (strType.endsWith(".Abstract")) {
                            boolean fullData = false;
                            String realNature = DBObjModel.constructNature("tree.compute", strConfig, strType.substring(0, strType.length() - ".Abstract".length()));
                            DBObjModel realModel = _dbFolder.getObject().getModel(realNature);
                            if (realModel == null) {
                                _LOG.info(StringUtilities.STR(new String[]{"Pas de resultat sauvegarde 'complet' associe a l'abstract : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig}));
                                //Pas de resultat sauvegardes
                            } else if (crcDag != null) {
                                if (!realModel.getCRC().equals(crcDag)) {
                                    _LOG.info(StringUtilities.STR(new String[]{"CRC different pour les resultats sauvegardes 'complet' associe a l'abstract : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig, ", ", modelXTra.getCRC()}));
                                } else { // Si pas corrompu
                                    fullData = true;
                                }
                            } else {
                                fullData = true;
                            }

                            icompute.getParameters().put("FullData", Boolean.toString(fullData));
                        }
                        // The entry is cached under mapKey even when the no-cache property is set.
                        // Later cache hits bypass the CRC check above.
                        getInfoComputes().put(mapKey, icompute);
                    } catch (IOException ex) {
                        _LOG.log(Level.WARNING, StringUtilities.STR(new String[]{"probleme lors de la lecture des resultats sauvegardes : ", _dbFolder.getRefPath(), ", ", strType, ", ", strConfig}), ex);
                    }
                }
            }
        }

        return icompute;
    }

    /**
     * Builds a document export with the given page format, or the application's page format when
     * it is null. The GSR level is applied only when it is greater than 0. On success it returns a
     * model keyed by key that points to the file; if realiseExport fails it returns null.
     */
    public IModel exportDocbookModel(String key, CeciliaAppl appl, XPortCfgTree.TypeExport config, File file, PageFormat pageFormat, int levelGSR) {
        ExpBook book = new ExpBook(appl.getDAOFactory());
        if (pageFormat == null) {
            book.setPageFormat(appl.getPageFormat());
        } else {
            book.setPageFormat(pageFormat);
        }
        book.setPreferencies(appl.getPreferencies());
        XPortCfgTree xport = new XPortCfgTree();
        xport.setTypeExport(config);
        if (levelGSR > 0) {
            xport.configLevelGSR(levelGSR);
        }
        xport.configBook(book, this);

        if (ExpBookUtility.realiseExport(book, file, appl.getTopWindow())) {
            return new IModel.DefaultModel(key, file);
        } else {
            return null;
        }
    }

    /**
     * Assumes the project folder is three levels above the equation: parent, then grandparent,
     * then great-grandparent. A missing level returns an empty list. The project wrap must be a
     * DBProject. The list returned is new, so callers may change it.
     */
    public List<CriticityCriterion> getProjectCriticities(CeciliaAppl appl) {
        List<CriticityCriterion> criterions = new ArrayList<>();
        DBFolder treeFolder = getDBFolder().getParent();
        if (treeFolder == null) {
            return criterions;
        }
        DBFolder systemFolder = treeFolder.getParent();
        if (systemFolder == null) {
            return criterions;
        }
        DBFolder projectFolder = systemFolder.getParent();
        if (projectFolder == null) {
            return criterions;
        }
        DBProject project = (DBProject) appl.getDAOFactory().findOrCreateWrap(projectFolder);
        if (project == null) {
            return criterions;
        }
        criterions.addAll(project.getCriticityCriterium());
        return criterions;
    }

    /**
     * Finds the project criterion whose name exactly equals the criticity level. It returns null
     * when no level is set or when no criterion matches.
     */
    public CriticityCriterion getCurrentCriterion(CeciliaAppl appl) {
        if (this.getCriticityLevel() == null) {
            return null;
        }

        List<CriticityCriterion> criticities = getProjectCriticities(appl);
        String name;
        for (CriticityCriterion criticity : criticities) {
            name = criticity.getName();
            if (this.getCriticityLevel().equals(name)) {
                return criticity;
            }
        }
        return null;
    }

    /**
     * Hook for subclasses to add comparisons; by default it adds none.
     */
    protected List<Function<DBWrap, CompareResult>> getParticularFieldsToCompare(DAOFactory factory) {
        return new ArrayList<>();
    }

    @Override
    public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport) {
        // Every function below casts its argument to FTEquation, so it must be applied to another
        // equation wrap.
        List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);

        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                String crit1 = getCriticityLevel();
                String crit2 = ((FTEquation) wrap).getCriticityLevel();
                return new CompareResultString(ResMsgVoc.getString("VOC_CRITICITY"), crit1, crit2);
            }
        });

        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {

                // Lists configuration names one per line and marks the default with "*". For
                // example, configurations A and B, with B the default, give "A\n*B\n". If several
                // are flagged default, the last one found is marked.
                Function<FTEquation, String> func = ft -> {
                    List<FTConfig> configs = ft.getConfigs();
                    StringBuilder sb = new StringBuilder();
                    for (FTConfig config : configs) {
                        sb.append(config.getName()).append('\n');
                    }
                    String configNames = sb.toString();
                    String defConf = null;
                    for (FTConfig conf : configs) {
                        if (conf.isDefault()) {
                            defConf = conf.getName();
                        }
                    }
                    return (defConf != null) ? configNames.replace(defConf + "\n", "*" + defConf + "\n") : configNames;
                };
                return new CompareResultString(ResMsgVoc.getString("VOC_CONFIGURATION"), func.apply(FTEquation.this), func.apply((FTEquation) wrap));
            }
        });

        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                FTComputeParameters parameters1 = getComputeParameters();
                FTComputeParameters parameters2 = ((FTEquation) wrap).getComputeParameters();
                // A missing parameters object compares as an empty string.
                return new CompareResultString(ResMsgVoc.getString("VOC_PARAMETERS"),
                        (parameters1 != null) ? parameters1.getAbstract() : "", (parameters2 != null) ? parameters2.getAbstract() : "");
            }
        });

        // The results checksum is compared only outside imports.
        if (!forImport) {
            list.add(new Function<DBWrap, CompareResult>() {
                @Override
                public CompareResult apply(DBWrap wrap) {
                    long cs1 = getChecksumResult();
                    long cs2 = ((FTEquation) wrap).getChecksumResult();
                    return new CompareResultCheckSum(ResMsgVoc.getString("VOC_RESULTS"), cs1, cs2);
                }
            });
        }

        list.addAll(getParticularFieldsToCompare(factoryWrap));

        return list;
    }

    @Override
    public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport) {
        DBComparaisons compare = super.getCompareConflict(factoryWrap, wrap, forImport);

        // Adds one conflict entry per variable, matching variables of the two equations by name
        // across getAllVariables and reporting each as a CompareFTEventResult.
        CompareUtils.addConflictInDBWrap(compare, this, wrap,
                var -> ((FTVariableAbstract) var).getName(),
                equ -> ((FTEquation) equ).getAllVariables(),
                CompareFTEventResult.class);

        return compare;
    }

    /**
     * Adds up the checksums of every stored result model whose nature starts with "tree.compute.",
     * ignoring case. It relies on the CeciliaAppl singleton for the window and the user. Large
     * sums wrap around in the long.
     */
    private long getChecksumResult() {

        CeciliaAppl appl = (CeciliaAppl) CeciliaAppl.getInstance();
        FTEquationDatumUtility datumUtility = new FTEquationDatumUtility(this, appl.getTopWindow(), appl);
        long sumCheckSum = 0;

        DBObject obj = getDBFolder().getObject();

        for (DBObjModel model : obj.getModels()) {
            String nature = model.getNature();

            if ((nature != null) && (nature.toLowerCase().startsWith("Tree.Compute.".toLowerCase()))) {
                sumCheckSum = sumCheckSum + getCheckSum(appl, datumUtility, nature);
            }
        }
        return sumCheckSum;
    }

    private long getCheckSum(CeciliaAppl appl, FTEquationDatumUtility datumUtility, String nature) {
        long sumCheckSum = 0;

        // Splits the nature at the first dot after the prefix. For example,
        // "Tree.Compute.Cfg1.MCS.Abstract" gives conf "Cfg1" and type "MCS.Abstract", and the
        // datum key becomes "Tree.Compute.MCS.Abstract@Cfg1". The configuration part therefore
        // ends at the first dot.
        String confType = nature.substring("Tree.Compute.".length(), nature.length());
        String conf = confType.substring(0, confType.indexOf('.'));
        String type = confType.substring(confType.indexOf('.') + 1, confType.length());

        StringBuilder sb = new StringBuilder();
        sb.append("Tree.Compute.").append(type).append('@').append(conf);
        TreeInfoCompute cmpt = datumUtility.getDatum(sb.toString());

        // A nature with no retrievable datum contributes 0 to the sum.
        if (cmpt == null) {
            return sumCheckSum;
        }

        DBLogs.DBLogsManager mng = new DBLogs.DefaultManager(appl.getDBUser().getLogin(), new DBLogs());

        List<File> resultFiles = new ArrayList<>();
        // Only input files whose key starts with "result", such as "result.abstract", count toward
        // the checksum.
        for (Map.Entry<String, File> entry : cmpt.getInputFiles().entrySet()) {

            if ((entry.getKey() != null) && (entry.getKey().startsWith("result"))) {
                resultFiles.add(entry.getValue());
            }
        }

        try {
            for (File resultFile : resultFiles) {
                sumCheckSum = sumCheckSum + getCheckSumFile(mng, new FileInputStream(resultFile));
            }

        } catch (IOException error) {
            return 0;
        }

        return sumCheckSum;
    }

    // Fields for MBSA
    private static final String ATTR_FIELD_INITIAL_CONF_MBSA = "mbsaInitialConf";
    private static final String ATTR_FIELD_USER_GENERATION_MBSA = "mbsaUserGeneration";
    private static final String ATTR_FIELD_LAST_MODIF_DATA_MBSA = "mbsaLastModif";
    private static final String ATTR_FIELD_MODELE_PATH_MBSA = "mbsaModelPath";
    private static final String ATTR_FIELD_TARGET_MBSA = "mbsaTarget";

    /**
     * MBSA metadata, where null means absent. readXml fills these fields from the handler, and
     * copy() carries them over.
     */
    private String _initialConfMBSA;
    private String _userGenerationMBSA;
    private String _lastModifDataMBSA;
    private String _modelPathMBSA;
    private String _targetMBSA;

    public String getInitialConfMBSA() {
        return _initialConfMBSA;
    }

    /**
     * Only the initial configuration, the model path and the target count here; a user generation
     * or last-modification value alone gives false.
     */
    public boolean withMBSAExportFields() {
        return (getInitialConfMBSA() != null) || (getModelePathMBSA() != null) || (getTargetMBSA() != null);
    }

    public void setInitialConfMBSA(String initialConfMBSA) {
        this._initialConfMBSA = initialConfMBSA;
    }

    public String getUserGenerationMBSA() {
        return _userGenerationMBSA;
    }

    public void setUserGenerationMBSA(String userGenerationMBSA) {
        this._userGenerationMBSA = userGenerationMBSA;
    }

    public String getLastModifDataMBSA() {
        return _lastModifDataMBSA;
    }

    public void setLastModifDataMBSA(String lastModifDataMBSA) {
        this._lastModifDataMBSA = lastModifDataMBSA;
    }

    public String getModelePathMBSA() {
        return _modelPathMBSA;
    }

    public void setModelePathMBSA(String modelePathMBSA) {
        this._modelPathMBSA = modelePathMBSA;
    }

    public String getTargetMBSA() {
        return _targetMBSA;
    }

    public void setTargetMBSA(String targetMBSA) {
        this._targetMBSA = targetMBSA;
    }

    /**
     * Writes nothing when all five MBSA values are null. Otherwise it writes one self-closing
     * element with only the non-null attributes. For example, with only the target set to "T" it
     * writes <ft.mbsafields mbsaTarget="T"/>.
     */
    public void toXML_MBSA(Appendable out, String indent) throws IOException {
        if ((_initialConfMBSA == null) && (_userGenerationMBSA == null) && (_lastModifDataMBSA == null) && (_modelPathMBSA == null) && (_targetMBSA == null)) {
            return;
        }
        out.append(indent);
        out.append('<');
        out.append("ft.mbsafields");
        if (_initialConfMBSA != null) {
            writeAttribute(out, ATTR_FIELD_INITIAL_CONF_MBSA, _initialConfMBSA);
        }
        if (_userGenerationMBSA != null) {
            writeAttribute(out, ATTR_FIELD_USER_GENERATION_MBSA, _userGenerationMBSA);
        }
        if (_lastModifDataMBSA != null) {
            writeAttribute(out, ATTR_FIELD_LAST_MODIF_DATA_MBSA, _lastModifDataMBSA);
        }
        if (_modelPathMBSA != null) {
            writeAttribute(out, ATTR_FIELD_MODELE_PATH_MBSA, _modelPathMBSA);
        }
        if (_targetMBSA != null) {
            writeAttribute(out, ATTR_FIELD_TARGET_MBSA, _targetMBSA);
        }
        out.append("/>\n");
    }

    /**
     * Values are written between double quotes with XML special characters escaped.
     */
    private final void writeAttribute(Appendable out, String att, String value) throws IOException {
        out.append(' ').append(att).append("=\"").append(escapeXml(value)).append('"');
    }

    /**
     * Replaces the five XML special characters with entities. For example, a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. Each caller checks for null first, since a null value would fail
     * on value.length().
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
