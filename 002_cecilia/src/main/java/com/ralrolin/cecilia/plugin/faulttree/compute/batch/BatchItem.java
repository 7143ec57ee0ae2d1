/*
 * Holds one batch compute entry and runs it: a fault-tree path, a configuration name, an optional
 * root, a compute type (MCS or MEL) with a parameter set for each type, and a list of exports.
 * Entries are written to and read from a "cecilia.compute" XML element through save and load. They
 * are validated by checkError and checkExportPaths, which record problems in per-entry error
 * fields. execute asks the plugable for a datum describing the tree, loads a BooleanStore from the
 * datum's DAG and XML files, and hands off to executeMCS or executeMEL. Each of those either
 * reuses stored results or launches a BDD engine, then decides whether to save results back
 * through setDatum and writes the configured exports. The tree lock and temporary files are
 * released in finally blocks whatever the outcome.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.cecilia.CeciliaRuntimeException;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.XPortCfgTree;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.export.wordxml.PluginWordXml;
import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAAItem;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCSReaderHelper;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ProbabilityVerify;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMELSimple;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControlLog;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineMELHelperAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportCAA;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborForOneHourRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborPreferenciesRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilter;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterLatent;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterNone;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterStandard;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterWeight;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultCriticity;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultLoadMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultSaveMEL;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Copies are made through the copy constructor and getCopy, not through clone.
 */
public class BatchItem implements Cloneable
{
    /**
     * One logger per package, shared by every instance; most of the execution steps emit FINER
     * tracing through it.
     */
    private static Logger _LOG = Logger.getLogger(BatchItem.class.getPackage().getName());

    /**
     * Resolved lazily by getFTEquation when null, which is the state after the XML constructor;
     * createXMLDatum and exportTree read it directly, so it must be set before execute.
     */
    protected FTEquation _ftEqu;

    /**
     * Reference path of the tree; getFTEquation looks it up under the "PROJECTS" folder.
     */
    protected String _treePath;
    protected String _treeConfig;
    /**
     * Empty means the whole tree; a non-empty root is sent in the datum request and prevents
     * executeMCS and executeMEL from saving results.
     */
    protected String _treeRoot;

    /**
     * Selects which parameter set save writes and execute runs; both sets are kept, so switching
     * the type does not lose the other one.
     */
    protected ComputeType _cmdType;

    /**
     * Groups the MCS compute parameters with the result filter, sort order and rank limit applied
     * after the compute; the rank limit is boxed so that configCompute can skip a null value and
     * keep the default of -1.
     */
    static class CmdParamsMCS
    {
        ParamComputeMCS _paramCompute;
        MCSFilter _filter;
        MCSSorter.Type _sorter;
        Integer _rankLimit = -1;
    }

    /**
     * Null until a constructor, load or configCompute creates it; the MCS getters dereference it
     * without a check.
     */
    private CmdParamsMCS _cmdMCS = null;

    /**
     * Groups the MEL parameters with the engine that is running; the engine reference is non-null
     * only during a launch in executeMEL, which is what getProgress and getInfoProgress read.
     */
    static class CmdParamsMEL
    {
        ParamComputeMEL _paramCompute;
        EngineExecute _engineBDDMEL;
    }

    /**
     * Receives the error and warning messages of one run; the isCanceled check inherited from
     * ActionControl is polled between every step of the compute.
     */
    public interface BatchItemCtrl extends ActionControl
    {
        void addError(String msg);
        void addWarning(String msg);
    }

    private CmdParamsMEL _cmdMEL = null;

    /**
     * Export targets processed after a compute; callers can modify the list through getExports.
     */
    protected List<ExportItem> _exports = null;

    /**
     * Chooses "Default" as the configuration unless the equation has configurations and none is
     * named so, in which case the first one is used. For example, configurations [A, B] give A,
     * and no configurations give "Default". Stored results for that configuration provide the
     * parameters of each type when they can be read; otherwise the equation's compute parameters
     * are used.
     */
    public BatchItem(CeciliaFactory cecFactory, FTEquation ftEqu)
    {
        _treePath = ftEqu.getRefPath();
        String config = "Default";
        if (!ftEqu.getConfigs().isEmpty() && ftEqu.getConfig(config) == null)
        {
            config = ftEqu.getConfigs().get(0).getName();
        }
        // Assigned before loadFromResult runs, because loadFromResult calls getFTEquation, which
        // would otherwise search the database by path.
        _ftEqu = ftEqu;
        _treeConfig = config;
        _treeRoot = "";
        _cmdType = ComputeType.MCS;

        // By default MCS command
        _cmdMCS = new CmdParamsMCS();
        _cmdMCS._paramCompute = new ParamComputeMCS();
        // True only when a stored "MCS.Abstract" result with a readable parameter file exists for
        // the chosen configuration.
        boolean loaded = loadFromResult(config, ComputeType.MCS, cecFactory);
        if (!loaded)
        {
            TypeProbability defaultProbability = ftEqu.getComputeParameters().getType();
            if (defaultProbability != null)
                _cmdMCS._paramCompute.setDefaultTypeProbability(defaultProbability);
            // If the parameters still have no probability type after the default is applied, BDD
            // is used.
            if (_cmdMCS._paramCompute.getTypeProbability() == null)
                _cmdMCS._paramCompute.setTypeProbability(TypeProbability.BDD);
            double missionTime = ftEqu.getComputeParameters().getTime();
            _cmdMCS._paramCompute.setMissionTimeSec(missionTime);
        }
        // The equation's criticity level overrides any loaded value, and only the MCS parameters
        // receive it.
        String criticity = ftEqu.getCriticityLevel();
        if (criticity != null && !criticity.isEmpty())
            _cmdMCS._paramCompute.setCriticity(criticity);

        // Filter, sorter and rank limit are always reset here, because the stored result carries
        // only the compute parameters.
        _cmdMCS._filter = new MCSFilterNone();
        _cmdMCS._sorter = MCSSorter.Type.ORDER_LEXIC;
        _cmdMCS._rankLimit = -1;

        _exports = new ArrayList<ExportItem>();

        _cmdMEL = new CmdParamsMEL();
        _cmdMEL._paramCompute = new ParamComputeMEL();
        _cmdMEL._engineBDDMEL = null;

        // MEL parameters come from a separate stored "MEL" result, so the two types can be loaded
        // independently or fall back to defaults independently.
        loaded = loadFromResult(config, ComputeType.MEL, cecFactory);
        if (!loaded)
        {
            TypeProbability defaultProbability = ftEqu.getComputeParameters().getType();
            if (defaultProbability != null)
                _cmdMEL._paramCompute.setDefaultTypeProbability(defaultProbability);
            if (_cmdMEL._paramCompute.getTypeProbability() == null)
                _cmdMEL._paramCompute.setTypeProbability(TypeProbability.BDD);
            double missionTime = ftEqu.getComputeParameters().getTime();
            _cmdMEL._paramCompute.setMissionTimeSec(missionTime);
        }
    }

    /**
     * The export list is created first because load appends each "export" child to it; _ftEqu
     * stays null until getFTEquation or setFTEquation fills it.
     */
    public BatchItem(Element xmlItem) throws SAXException, java.io.IOException
    {
        _exports = new ArrayList<ExportItem>();
        load(xmlItem);
    }

    /**
     * Shares the FTEquation with the source but gives the copy fresh parameter objects through
     * configCompute, fresh export items through getCopy, and a separate error buffer. A source
     * without an MCS or MEL holder leaves the copy's holder null. The running MEL engine is not
     * carried over.
     */
    public BatchItem(BatchItem src)
    {
        _ftEqu = src._ftEqu;
        _treePath = src._treePath;
        _treeConfig = src._treeConfig;
        _treeRoot = src._treeRoot;
        _cmdType = src.getComputeType();

        if (src._cmdMCS != null)
            configCompute(src._cmdMCS);
        if (src._cmdMEL != null)
            configCompute(src._cmdMEL._paramCompute);

        _exports = new ArrayList<ExportItem>(src._exports.size());
        for (ExportItem export : src._exports)
            _exports.add(export.getCopy());

        // The buffer is duplicated so that later setError calls on either entry do not change the
        // other entry's text.
        if (src._errorCfgCompute == null)
            _errorCfgCompute = null;
        else
            _errorCfgCompute = new StringBuffer().append(src._errorCfgCompute);
        _errorDBConfig = src._errorDBConfig;
        _errorDBPath = src._errorDBPath;
        _errorExportDuplicateFile = src._errorExportDuplicateFile;
    }

    public BatchItem getCopy()
    {
        return new BatchItem(this);
    }

    /**
     * Writes one "cecilia.compute" element whose attributes are path, the optional config and
     * root, and type. Only the parameters of the active type are written; load rebuilds the other
     * set by copying. For MCS, a "compute-filter" child records the filter class's simple name,
     * the sorter and the rank, followed by the filter's own XML. The exports are written last, in
     * list order.
     */
    public void save(Appendable output) throws java.io.IOException
    {
        output.append("  <").append("cecilia.compute");
        output.append(" ").append("path").append("=\"").append(_treePath).append("\"");
        if (_treeConfig != null && _treeConfig.length() > 0)
            output.append(" ").append("config").append("=\"").append(_treeConfig).append("\"");
        if (_treeRoot != null && _treeRoot.length() > 0)
            output.append(" ").append("root").append("=\"").append(_treeRoot).append("\"");
        output.append(" ").append("type").append("=\"").append(_cmdType.toString()).append("\"");
        output.append(">\n");
        // The parameters are written before "compute-filter" because load fills _cmdMCS from the
        // parameters child and the filter child then writes into that holder.
        if (_cmdType.equals(ComputeType.MCS))
        {
            _cmdMCS._paramCompute.saveToXML(output, "    ", null);
            output.append("    <compute-filter");
            output.append(" ").append("type").append("='").append(_cmdMCS._filter.getClass().getSimpleName()).append("'");
            output.append(" ").append("sorter").append("='").append(_cmdMCS._sorter.toString()).append("'");
            output.append(" ").append("rank").append("='").append(Integer.toString(_cmdMCS._rankLimit)).append("'");
            output.append(">\n");
            _cmdMCS._filter.saveToXML(output, "      ");
            output.append("    </compute-filter>\n");
        }
        if (_cmdType.equals(ComputeType.MEL))
        {
            _cmdMEL._paramCompute.saveToXML(output, "    ", null);
        }

        for (ExportItem export : _exports)
            export.saveToXML(output, "    ");

        output.append("  </").append("cecilia.compute").append(">\n");
    }

    /**
     * Missing attributes come back from DOM getAttribute as empty strings, so an absent config or
     * root is stored as "". The type attribute is required and must name a ComputeType constant.
     * Children are processed in document order, so an "ftc.parameters" child has to come before
     * "compute-filter".
     */
    public void load(Element xmlElt) throws SAXException, java.io.IOException
    {
        _treePath = xmlElt.getAttribute("path");
        _treeConfig = xmlElt.getAttribute("config");
        _treeRoot = xmlElt.getAttribute("root");
        String type = xmlElt.getAttribute("type");
        if (type == null || type.length() == 0)
            throw new SAXException("No good 'type' attribute");
        _cmdType = ComputeType.valueOf(type);
        if (_cmdType == null)
            throw new SAXException("Unknown attribute 'type=" + type + "' ");

        NodeList childs = xmlElt.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++)
        {
            Node xmlChild = childs.item(i);
            String xmlChildName = xmlChild.getNodeName();
            // Whichever type the parameters child declares, the other holder is built by copying
            // the same parameters, so both types exist after a load.
            if (xmlChildName.equals("ftc.parameters"))
            {
                String cmptType = ((Element)xmlChild).getAttribute("type");
                if (cmptType != null && cmptType.equals(ComputeType.MCS.name()))
                {
                    _cmdMCS = new CmdParamsMCS();
                    _cmdMCS._paramCompute = new ParamComputeMCS();
                    _cmdMCS._paramCompute.loadFromXML((Element)xmlChild);

                    _cmdMEL = new CmdParamsMEL();
                    _cmdMEL._paramCompute = new ParamComputeMEL();
                    _cmdMEL._paramCompute.copy(_cmdMCS._paramCompute);
                }
                else if (cmptType != null && cmptType.equals(ComputeType.MEL.name()))
                {
                    _cmdMEL = new CmdParamsMEL();
                    _cmdMEL._paramCompute = new ParamComputeMEL();
                    _cmdMEL._paramCompute.loadFromXML((Element)xmlChild);

                    _cmdMCS = new CmdParamsMCS();
                    _cmdMCS._paramCompute = new ParamComputeMCS();
                    _cmdMCS._paramCompute.copy(_cmdMEL._paramCompute);
                    // A MEL entry gets the default filter, sorter and rank because no
                    // "compute-filter" child is accepted for it.
                    _cmdMCS._filter = new MCSFilterNone();
                    _cmdMCS._sorter = MCSSorter.Type.ORDER_LEXIC;
                    _cmdMCS._rankLimit = -1;
                }
            }
            else if (xmlChildName.equals("compute-filter"))
            {
                // A filter child is accepted only for MCS entries; a MEL entry with one fails to
                // load.
                if (_cmdType != ComputeType.MCS)
                    throw new SAXException();
                String typeFilter = ((Element)xmlChild).getAttribute("type");
                // Matches the saved simple class name against the four known filters; the
                // constructor arguments are placeholders that the filter's loadFromXML call then
                // replaces.
                if (typeFilter.equals(MCSFilterNone.class.getSimpleName()))
                    _cmdMCS._filter = new MCSFilterNone();
                else if (typeFilter.equals(MCSFilterStandard.class.getSimpleName()))
                    _cmdMCS._filter = new MCSFilterStandard(null);
                else if (typeFilter.equals(MCSFilterWeight.class.getSimpleName()))
                    _cmdMCS._filter = new MCSFilterWeight(0.0);
                else if (typeFilter.equals(MCSFilterLatent.class.getSimpleName()))
                    _cmdMCS._filter = new MCSFilterLatent();

                if (_cmdMCS._filter == null)
                    throw new SAXException("Unknown filter - " + typeFilter);
                _cmdMCS._filter.loadFromXML((Element)xmlChild);

                // The sorter is optional and keeps its current value when absent.
                String sorter = ((Element)xmlChild).getAttribute("sorter");
                if (sorter != null && sorter.length() > 0)
                    _cmdMCS._sorter = MCSSorter.Type.valueOf(sorter);

                // The rank is required: an empty or non-numeric value makes parseInt throw, which
                // is reported as a SAXException. save always writes it.
                String rank = ((Element)xmlChild).getAttribute("rank");
                try
                {
                    _cmdMCS._rankLimit = Integer.parseInt(rank);
                }
                catch (NumberFormatException nfe)
                {
                    throw new SAXException(nfe);
                }
            }
            else if (xmlChildName.equals("export"))
            {
                // export.xxxx + cfg
                ExportItem exportItem = new ExportItem((Element)xmlChild);
                if (exportItem != null)
                    _exports.add(exportItem);
            }
        }
    }

    /**
     * Static sentinel that records a failed lookup so the database is not searched again;
     * getFTEquation turns it into null for its callers.
     */
    private final static FTEquation ERROR_FTEQUATION = new FTEquation(null);
    /**
     * On the first call with no equation, looks up the "PROJECTS" folder by tree path and keeps
     * the wrap only if it is an FTEquation. Either failure stores the sentinel, so later calls
     * return null without another query.
     */
    public FTEquation getFTEquation()
    {
        if (_ftEqu == null)
        {
            CeciliaAppl appl = (CeciliaAppl) CeciliaAppl.getInstance();
            DBFolder dbFolder = appl.getDAOFactory().createFolderDAO().findFolder("PROJECTS", _treePath);
            if (dbFolder == null)
            {
                _ftEqu = ERROR_FTEQUATION;
            }
            else
            {
                DBWrap dbWrap = appl.getDAOFactory().findOrCreateWrap(dbFolder);
                if (dbWrap != null && dbWrap instanceof FTEquation)
                    _ftEqu = (FTEquation)dbWrap;
                else
                    _ftEqu = ERROR_FTEQUATION;
            }
        }
        if (_ftEqu == ERROR_FTEQUATION)
            return null;
        return _ftEqu;
    }

    /**
     * Fills the equation only when none is set; once a failed lookup has stored the sentinel, this
     * call has no effect.
     */
    void setFTEquation(FTEquation ftEqu)
    {
        if (_ftEqu == null)
            _ftEqu = ftEqu;
    }

    public String getTreePath()
    {
        return _treePath;
    }

    /**
     * Turns the path into a file-name form by replacing every ';' with '(' and appending ')'; for
     * example "A;B" becomes "A(B)".
     */
    public String getTreePathForFiles()
    {
        return _treePath.replace(';','(') + ")";
    }

    public String getTreeConfig()
    {
        return _treeConfig;
    }

    public String getRootConfig()
    {
        return _treeRoot;
    }

    /**
     * Configuration label with the root appended when present; for example config "Default" with
     * root "G1" gives "Default / G1".
     */
    public String getTreeConfiguration()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(_treeConfig);
        if (_treeRoot != null && _treeRoot.length() > 0)
            buffer.append(" / ").append(_treeRoot);
        return buffer.toString();
    }

    /**
     * Builds a one-line summary: the type, then a mode marker and order limit, then the
     * probability type and, unless that type is NONE, the mission time formatted by the renderer.
     * For a MEL entry that is not simplified, with limit order 3 and pessimist compute, the prefix
     * is "MEL ~!3 ". A simplified MEL entry shows "MEL # " and no order.
     */
    public String getComputeConfiguration(ArborRenderer renderer)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(_cmdType).append(" ");
        if (_cmdType == ComputeType.MEL)
        {
            if (_cmdMEL._paramCompute.isSimplifiedMode())
                buffer.append("# ");
            else if (_cmdMEL._paramCompute.getLimitOrder() > 0)
            {
                if (_cmdMEL._paramCompute.withPessimistCompute())
                    buffer.append("~");
                buffer.append("!").append(_cmdMEL._paramCompute.getLimitOrder()).append(" ");
            }
        }
        else
        {
            if (_cmdMCS._paramCompute.getLimitOrder() > 0)
                buffer.append("!").append(_cmdMCS._paramCompute.getLimitOrder()).append(" ");
        }
        // The probability type and mission time are read from the parameter set of the active type
        // only.
        ParamCompute params = _cmdType == ComputeType.MCS ? _cmdMCS._paramCompute : _cmdMEL._paramCompute;
        TypeProbability typeProba = params.getTypeProbability();
        buffer.append(typeProba);
        if (typeProba != TypeProbability.NONE)
            buffer.append(" ").append(renderer.formatMissionTime(params.getMissionTime()));
        return buffer.toString();
    }

    public ComputeType getComputeType()
    {
        return _cmdType;
    }

    /**
     * Returns the live parameter object, so changes made by callers affect later runs and saves.
     */
    public ParamComputeMCS getParametersMCSCompute()
    {
        return _cmdMCS._paramCompute;
    }

    public MCSFilter getParametersMCSFilter()
    {
        return _cmdMCS._filter;
    }

    public MCSSorter.Type getParametersMCSSorter()
    {
        return _cmdMCS._sorter;
    }

    public int getParametersMCSLimit()
    {
        return _cmdMCS._rankLimit;
    }

    public ParamComputeMEL getParametersMELCompute()
    {
        return _cmdMEL._paramCompute;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ExportItem> getExports()
    {
        return _exports;
    }

    /**
     * Replaces the MCS holder with a new one: the parameters are copied into a fresh object, the
     * filter is copied with getCopy, and the sorter reference is kept. A null rank limit leaves
     * the new holder's default of -1.
     */
    public void configCompute(CmdParamsMCS cmdParamMCS)
    {
        _cmdMCS = new CmdParamsMCS();
        _cmdMCS._paramCompute = new ParamComputeMCS();
        _cmdMCS._paramCompute.copy(cmdParamMCS._paramCompute);
        if (cmdParamMCS._filter != null)
            _cmdMCS._filter = cmdParamMCS._filter.getCopy();
        else
            _cmdMCS._filter = getParametersMCSFilter();
        _cmdMCS._sorter = cmdParamMCS._sorter;
        if (cmdParamMCS._rankLimit != null)
            _cmdMCS._rankLimit = cmdParamMCS._rankLimit;
    }

    /**
     * Replaces the MEL holder; the new holder has no engine reference, so progress reports zero
     * until the next launch.
     */
    public void configCompute(ParamComputeMEL params)
    {
        _cmdMEL = new CmdParamsMEL();
        _cmdMEL._paramCompute = new ParamComputeMEL();
        _cmdMEL._paramCompute.copy(params);
    }

    /**
     * Changes only the active type; both parameter sets stay as they are.
     */
    public void setCmdType(ComputeType cmdType)
    {
        _cmdType = cmdType;
    }

    /**
     * Copies each item with getCopy, so the caller's list and items are not kept by this entry.
     */
    public void setExports(List<ExportItem> exports)
    {
        _exports = new ArrayList<ExportItem>();
        for (int i=0; i<exports.size();i++)
            _exports.add(exports.get(i).getCopy());
    }

    /**
     * Fraction of engine steps done while a MEL engine is attached, for example 25 of 100 steps
     * gives 0.25. It is 0 for MCS or when no engine is running.
     */
    public float getProgress()
    {
        if (_cmdType == ComputeType.MEL && _cmdMEL._engineBDDMEL != null)
        {
            float progress = _cmdMEL._engineBDDMEL.getCurStep();
            progress /= (float)_cmdMEL._engineBDDMEL.getMaxStep();
            return progress;
        }
        return 0.0f;
    }

    /**
     * For example "MEL - 25/100 - path" during a MEL run, or "MCS - path" otherwise.
     */
    public String getInfoProgress()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(_cmdType).append(" - ");
        if (_cmdType == ComputeType.MEL && _cmdMEL._engineBDDMEL != null)
            buffer.append(_cmdMEL._engineBDDMEL.getCurStep()).append("/").append(_cmdMEL._engineBDDMEL.getMaxStep()).append(" - ");
        buffer.append(getTreePath());
        return buffer.toString();
    }

    /**
     * Error codes as used by withError, getError and setError: 0 is the database path, 1 is the
     * configuration, 2 is the compute and export configuration, accumulated as lines, and 10 is
     * the duplicate-export flag, which has no text.
     */
    String _errorDBPath = null;
    String _errorDBConfig = null;
    StringBuffer _errorCfgCompute = null;
    boolean _errorExportDuplicateFile = false;

    /**
     * Unknown codes report false.
     */
    public boolean withError(int c)
    {
        switch (c)
        {
            case 0:
                return _errorDBPath != null;
            case 1:
                return _errorDBConfig != null;
            case 2:
                return _errorCfgCompute != null;
            case 10:
                return _errorExportDuplicateFile;
        }
        return false;
    }

    /**
     * The duplicate-export flag is not tested here; checkExportPaths always adds a code 2 message
     * when it sets that flag, so the result is already true in that case.
     */
    public boolean withError()
    {
        return _errorDBPath != null || _errorDBConfig != null || _errorCfgCompute != null;
    }

    /**
     * Code 10 and unknown codes return null.
     */
    public String getError(int c)
    {
        switch (c)
        {
            case 0:
                return _errorDBPath;
            case 1:
                return _errorDBConfig;
            case 2:
                return _errorCfgCompute != null ? _errorCfgCompute.toString() : null;
        }
        return null;
    }

    public void clearError()
    {
        _errorDBPath = null;
        _errorDBConfig = null;
        _errorCfgCompute = null;
        _errorExportDuplicateFile = false;
    }

    /**
     * Codes 0 and 1 replace their text. Code 2 appends, separating messages with a newline, so
     * setError(2, "a") followed by setError(2, "b") gives "a\nb". Passing null with code 2 clears
     * both the buffer and the duplicate flag. Other codes are ignored.
     */
    public void setError(int c, String error)
    {
        switch (c)
        {
            case 0:
                _errorDBPath = error;
                break;
            case 1:
                _errorDBConfig = error;
                break;
            case 2:
                if (error == null)
                {
                    _errorCfgCompute = null;
                    _errorExportDuplicateFile = false;
                }
                else
                {
                    if (_errorCfgCompute == null)
                        _errorCfgCompute = new StringBuffer();
                    if (_errorCfgCompute.length() > 0)
                        _errorCfgCompute.append("\n");
                    _errorCfgCompute.append(error);
                }
                break;
        }
    }

    /**
     * attrs maps attribute keys to their known values; allExportPaths is shared by every entry
     * being checked, so duplicates are detected across them. The messages are added to the
     * existing errors, not substituted for them.
     */
    public void checkError(Map<Attr.Key, Set<String>> attrs, Map<String, BatchItem> allExportPaths)
    {
        // Check the compute parameters
        switch (_cmdType)
        {
            case MCS:
                // The filter returns the name of the first attribute it needs that is missing from
                // attrs, or null when all are present.
                String attrName = _cmdMCS._filter.checkAttributes(attrs);
                if (attrName != null)
                    setError(2, ResCompute.msgFormat("BATCH_ERROR_ATTRIBUTE", attrName));
                break;
            case MEL:
                if (_cmdMEL._paramCompute.withListMEL())
                {
                    // The MEL list file must exist as a regular file and be readable as an event
                    // list; getEvents with a null store serves as that read check here.
                    File melListFile = _cmdMEL._paramCompute.getListFileMEL();
                    if (melListFile.exists() && melListFile.isFile())
                    {
                        try
                        {
                            _cmdMEL._paramCompute.getEvents(null, null);
                        }
                        catch (IOException e)
                        {
                            setError(2, ResCompute.msgFormat("BATCH_ERROR_MEL_LIST", melListFile));
                        }
                    }
                    else
                        setError(2, ResCompute.msgFormat("BATCH_ERROR_MEL_LIST", melListFile));
                }
                if (_cmdMEL._paramCompute.withLSR())
                {
                    // The LSR criterion is reported by name when its attribute key is not among
                    // the known attributes.
                    AttrCriterion crit = _cmdMEL._paramCompute.getCriteriumLSR();
                    if (!Attr.Key.containsAttribut(attrs, crit.getKey()))
                        setError(2, ResCompute.msgFormat("BATCH_ERROR_ATTRIBUTE", crit.getName()));
                }
                break;
        }

        // test of export
        checkExportPaths(allExportPaths, attrs);
    }

    /**
     * Allows at most one TREE_WORD export per entry: the second one adds an error, and treeExport
     * then moves to 2, so a third adds nothing more. CAA exports must find their attributes in
     * attrs. Each target must not be an existing non-file, and its canonical path must not be
     * claimed by another export in the map.
     */
    public void checkExportPaths(Map<String, BatchItem> allExportPaths, Map<Attr.Key, Set<String>> attrs)
    {
        short treeExport = 0;
        for (ExportItem exportItem : _exports)
        {
            switch (exportItem.getFormat())
            {
                case TREE_WORD:
                    switch(treeExport)
                    {
                        case 0:
                            treeExport = 1;
                            break;
                        case 1:
                            setError(2, ResCompute.getString("BATCH_ERROR_EXPORT_TREE"));
                            treeExport = 2;
                            break;
                    }
                    break;
                case CAA_DOCBOOK:
                case CAA_WORD:
                    if (!exportItem.getCAAOptions().checkAttributes(attrs))
                        setError(2, ResCompute.getString("BATCH_ERROR_CAA_CONFIG"));
                    break;
            }

            File exportFile = exportItem.getFile();
            boolean exportError = true;
            // exportError stays true only when the path exists and is not a regular file, for
            // example a directory. Such an export is not registered in the map.
            if (!exportFile.exists() || exportFile.isFile())
                exportError = false;
            if (exportError)
            {
                setError(2, ResCompute.msgFormat("BATCH_ERROR_FILE", exportFile));
                continue;
            }

            String exportPath = null;
            try
            {
                // The canonical path makes two spellings of the same file collide; if resolving it
                // fails, the absolute path is used instead.
                exportPath = exportFile.getCanonicalPath();
            }
            catch (IOException e)
            {
                _LOG.log(Level.FINE, "IOException during verify duplicate export file : " + exportFile, e);
                exportPath = exportFile.getAbsolutePath();
            }
            // The first export to claim a path owns it in the map. A later claimant marks both
            // itself and the owner, and each entry gets at most one duplicate message.
            BatchItem otherItem = allExportPaths.get(exportPath);
            if (otherItem != null)
            {
                if (!_errorExportDuplicateFile)
                {
                    setError(2, ResCompute.msgFormat("BATCH_ERROR_FILE_DUP", exportFile));
                    _errorExportDuplicateFile = true;
                }
                if (!otherItem._errorExportDuplicateFile)
                {
                    otherItem.setError(2, ResCompute.msgFormat("BATCH_ERROR_FILE_DUP", exportFile));
                    otherItem._errorExportDuplicateFile = true;
                }
            }
            else
            {
                allExportPaths.put(exportPath, this);
            }
        }
    }

    /**
     * Builds the XML key given to getDatum and setDatum. In compute mode it carries the root,
     * closeIfOpen='true' and a "compute" child with the given type. In unlock mode it carries
     * unlock='true', plus save='true' when results were saved, and has no root or compute child.
     * It reads _ftEqu directly, so the equation must already be resolved.
     */
    private String createXMLDatum(String type, boolean unlock, boolean saveTree)
    {
        StringBuffer out = new StringBuffer(512);
        out.append("<?xml version='1.0'?>\n");
        out.append("<").append("cecilia.datum").append(">\n");
        out.append("  <").append("tree");
        out.append(" ").append("path").append("='").append(_ftEqu.getRefPath()).append("'");
        out.append(" ").append("config").append("='").append(_treeConfig).append("'");
        if (unlock)
        {
            out.append(" ").append("unlock").append("='true'");
            if (saveTree)
                out.append(" ").append("save").append("='true'");
        }
        else
        {
            if (_treeRoot != null && _treeRoot.length() > 0)
                out.append(" ").append("root").append("='").append(_treeRoot).append("'");
            out.append(" ").append("closeIfOpen").append("='true'");
        }
        out.append(">\n");
        if (!unlock)
        {
            out.append("    <").append("compute");
            out.append(" ").append("type").append("='").append(type).append("'");
            out.append(">\n");
            out.append("    </").append("compute").append(">\n");
        }
        out.append("  </").append("tree").append(">\n");
        out.append("</").append("cecilia.datum").append(">\n");
        return out.toString();
    }

    /**
     * Per-run state passed to executeMCS, executeMEL and their helpers. It forwards messages and
     * cancel checks to the caller's control, and it carries the datum, the input files and the
     * loaded store that the compute steps share.
     */
    class ExecuteHelper implements BatchItemCtrl
    {
        Plugable _plugable;
        EngineBDDConfig _engineBDDCfg;
        BatchItemCtrl _msgs;

        // Variables initialized at start of execute
        InfoDatum _inputDatum;
        File _dagFile;
        File _xmlFile;
        BooleanStore _store;
        BatchCompute.SaveResults _saveCompute;
        boolean _bIgnoreReference;

        @Override
        public void addError(String msg)
        {
            _msgs.addError(msg);
        }

        @Override
        public void addWarning(String msg)
        {
            _msgs.addWarning(msg);
        }

        @Override
        public boolean isCanceled()
        {
            return _msgs.isCanceled();
        }
    }

    /**
     * Compute a tree
     *
     * @param plugable access to environment to operate (get tree, write messages)
     * @param engineBDDCfg specific configuration for BDD engine
     * @param msgs writer of console
     * @param saveCompute when to save the results
     * @param ignoreReference allows to ignore the prior reference and new compute it
     */
    public void execute(Plugable plugable, EngineBDDConfig engineBDDCfg, BatchItemCtrl msgs, BatchCompute.SaveResults saveCompute, boolean ignoreReference)
    {
        // Each call builds its own helper, so no input files or store stay on the entry between
        // runs.
        ExecuteHelper xHelper = new ExecuteHelper();
        xHelper._plugable = plugable;
        xHelper._engineBDDCfg = engineBDDCfg;
        xHelper._msgs = msgs;
        xHelper._saveCompute = saveCompute;
        xHelper._bIgnoreReference = ignoreReference;

        _LOG.finer("Tracing : BatchItem.execute - getDatum");
        try
        {
            // The compute-mode key asks the host to provide the tree's datum. A null datum or a
            // runtime exception ends the run before the lock or temporary files are tracked.
            xHelper._inputDatum = plugable.getDatum(createXMLDatum(_cmdType.toString(), false, false));
            if (xHelper._inputDatum == null)
            {
                msgs.addError(ResCompute.getString("BATCH_ITEM_MSG_ERR_DATUM"));
                return;
            }
        }
        catch(CeciliaRuntimeException rte)
        {
             msgs.addError(rte.getMessage());
             return;
        }

        boolean error = false;
        // A non-empty "tree.error" parameter is reported and stops the run. The return happens
        // inside the try below, so the unlock and cleanup in its finally still take place.
        String msgError = xHelper._inputDatum.getParameters().get("tree.error");
        if (msgError != null && !msgError.isEmpty())
        {
            msgs.addError(msgError);
            error = true;
        }

        boolean unlockAtFinalize = false;
        // A locked tree must be unlocked at the end whatever happens, so the flag is read before
        // the guarded block begins.
        String lock = xHelper._inputDatum.getParameters().get("tree.lock");
        if (lock != null && lock.equals("true"))
            unlockAtFinalize = true;

        List<File> deleteTmpFilesAtFinalize = null;
        // When the tree was opened for this run, all of the datum's input files are listed now and
        // deleted in the final cleanup.
        String open = xHelper._inputDatum.getParameters().get("tree.open");
        if (open != null && open.equals("true"))
            deleteTmpFilesAtFinalize = new ArrayList<File>(xHelper._inputDatum.getInputFiles().values());

        boolean bSave = false;
        try
        {
            if (error)
                return;

            // The DAG file is required, must exist and must be non-empty; it is the engine's
            // input.
            xHelper._dagFile = xHelper._inputDatum.getInputFiles().get("ceciliabdd.file.dag");
            if (xHelper._dagFile == null || !xHelper._dagFile.exists() || xHelper._dagFile.length() == 0)
            {
                _LOG.logp(Level.SEVERE, "BatchItem", "createSession", "No inputFile('ceciliabdd.file.dag')");
                return;
            }

            // The XML file is required, must exist and must be non-empty; the Boolean store is
            // loaded from it.
            xHelper._xmlFile = xHelper._inputDatum.getInputFiles().get("ceciliabdd.file.xml");
            if (xHelper._xmlFile == null || !xHelper._xmlFile.exists() || xHelper._xmlFile.length() == 0)
            {
                _LOG.logp(Level.SEVERE, "BatchItem", "createSession", "No inputFile('ceciliabdd.file.res')");
                return;
            }
            if (xHelper.isCanceled())
                return;
            try
            {
                xHelper._store = new BooleanStore();
                _LOG.finer("Tracing : BatchItem.execute - loadStore");
                FileInputStream xmlStream = null;
                try
                {
                    // The stream is assigned inside the call so that the finally block can close
                    // it even when loadXML throws.
                    xHelper._store.loadXML(xmlStream=new FileInputStream(xHelper._xmlFile));
                }
                catch (IOException ioe)
                {
                    _LOG.log(Level.SEVERE, "Error during read store", ioe);
                    msgs.addError(ResCompute.getString("MSG_STORE_ERR_LOAD"));
                    return;
                }
                finally
                {
                    if (xmlStream != null)
                        try {xmlStream.close();}catch(IOException e1){}
                }

                // A store without a root cannot be computed.
                BooleanNode root = xHelper._store.getRoot();
                if (root == null)
                {
                    _LOG.log(Level.SEVERE, "No root for current store !!");
                    msgs.addError(ResCompute.getString("BATCH_ITEM_MSG_ERR_NOROOT"));
                    return;
                }

                // The result says whether results were saved, and it sets the save flag of the
                // unlock datum below.
                switch (_cmdType)
                {
                    case MCS:
                        bSave = executeMCS(xHelper);
                        break;
                    case MEL:
                        bSave = executeMEL(xHelper);
                        break;
                }
            }
            finally
            {
                // The DAG and XML inputs are deleted whatever the compute result; a file that
                // cannot be deleted now is scheduled for deletion at JVM exit.
                if (!xHelper._dagFile.delete())
                    xHelper._dagFile.deleteOnExit();
                if (!xHelper._xmlFile.delete())
                    xHelper._xmlFile.deleteOnExit();
            }
        }
        finally
        {
            if (unlockAtFinalize)
            {
                // The same datum object is reused with an unlock key, passing save='true' only
                // when the compute saved its results.
                xHelper._inputDatum.setKey(createXMLDatum(_cmdType.toString(), true, bSave));
                xHelper._plugable.setDatum(xHelper._inputDatum, xHelper._plugable);
            }
            if (deleteTmpFilesAtFinalize != null)
                for (File tmpFile : deleteTmpFilesAtFinalize)
                    if (tmpFile.exists())
                        if (!tmpFile.delete())
                            tmpFile.deleteOnExit();
        }
    }

    /**
     * Returns true only when cuts were saved. A false result can mean failure, cancel, or a
     * successful run that did not save; failures have already been reported through the helper.
     */
    private boolean executeMCS(ExecuteHelper xHelper)
    {
        boolean bLaunchCompute = true;
        // Only the FINER trace below reads this flag: P when the stored parameters are compatible
        // but differ, D when they are equal.
        boolean bComputeProbability = true;
        if (xHelper.isCanceled())
            return false;

        // Gate probabilities are turned off for big trees before the reference read, whatever its
        // outcome. This way the stored results are compared against the parameters that will
        // actually be used, and a full compute never runs them on a big tree.
        if (_cmdMCS._paramCompute.getComputePrForGate())
        {
            // Turning the gate option off changes this entry's own parameters, so it also stays
            // off for later runs and saves.
            String bigTree = xHelper._store.getInfo(BooleanStore.INFO_BIGTREE);
            if (bigTree != null && bigTree.equals("true"))
            {
                xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_BIGTREE_GATE"));
                _cmdMCS._paramCompute.setComputePrForGate(false);
            }
        }
        // Try to read current parameters
        ParamComputeMCS iparameters = null;
        // A labelled block: leaving it early leaves iparameters null, and the rest of the method
        // treats that as having no reference. The SOMETIMES save policy depends on that.
        refRead:
        {
            if (xHelper._bIgnoreReference)
            {
                _LOG.finer("BatchItem.executeMCS.Action: IgnoreRef => C");
                break refRead;
            }
            // The stored MCS parameter abstract comes with the datum as an input file.
            File paramFile = xHelper._inputDatum.getInputFiles().get("result.abstract");
            if (paramFile != null && paramFile.exists() && paramFile.length() != 0)
            {
                _LOG.finer("Tracing : BatchItem.executeMCS - readParameters");
                iparameters = new ParamComputeMCS();
                try
                {
                    iparameters.loadFromXML(new FileInputStream(paramFile));
                }
                catch (java.io.IOException e)
                {
                    _LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
                    iparameters = null;
                    break refRead;
                }

                boolean bSameCRCXml = false;
                // A host-provided flag, passed to isCompatible to say whether the stored XML
                // checksum matches.
                String keyCRCXmlEquals = xHelper._inputDatum.getParameters().get("CRC.Xml.equals");
                if (keyCRCXmlEquals != null)
                    bSameCRCXml = keyCRCXmlEquals.equals("true");
                // Compatible stored results are reused instead of launching the engine
                if (iparameters.isCompatible(_cmdMCS._paramCompute, bSameCRCXml))
                {
                    bLaunchCompute = false;
                    if (iparameters.equals(_cmdMCS._paramCompute))
                    {
                        bComputeProbability = false;
                    }
                }
                if (_LOG.isLoggable(Level.FINER))
                {
                    _LOG.finer("BatchItem.executeMCS.Action:"
                        + " Db[" + iparameters.getShortAbstract() + "]"
                        + " User[" + _cmdMCS._paramCompute.getShortAbstract() + "]"
                        + " Crc[" + (bSameCRCXml ? "1" : "0") + "]"
                        + " => " + (bLaunchCompute ? "C" : bComputeProbability ? "P" : "D")
                    );
                }
            }
        }

        MCS filterMCS = null;
        // Created before the branch because both the engine path and the reference path fill it.
        BooleanResult resultMCS = new BooleanResult(xHelper._store, _cmdMCS._paramCompute);
        if (xHelper.isCanceled())
            return false;

        if (bLaunchCompute)
        {
            _LOG.finer("Tracing : BatchItem.executeMCS - prepareStore");
            // prepareEngine later writes the store's probabilities into the engine, so the leaf
            // probabilities are computed here first; an error in them stops the run.
            if (!prepareStore(xHelper, _cmdMCS._paramCompute))
                return false;

            File resFile = null;
            try
            {
                // A temporary result file for the engine, removed in the finally block of the
                // launch.
                resFile = File.createTempFile("EngineBDD", ".res");
            }
            catch (java.io.IOException e)
            {
                _LOG.log(Level.SEVERE, "Error during create tmpFile", e);
                return false;
            }
            if (xHelper.isCanceled())
                return false;

            _LOG.finer("Tracing : BatchItem.executeMCS - prepareEngine");

            EngineBDDMCS engineBDDMCS = new EngineBDDMCS(xHelper._engineBDDCfg);
            // The compute type is set and the DAG file attached before prepareEngine runs, and
            // prepareEngine adds memory settings and probability laws on top of them.
            engineBDDMCS.defineComputeType(xHelper._store);
            engineBDDMCS.setInputFile(xHelper._dagFile);
            if (!prepareEngine(xHelper, engineBDDMCS, _cmdMCS._paramCompute))
                return false;
            if (xHelper.isCanceled())
                return false;

            try
            {
                // Launch engine
                EngineBDDConfig.EngineType engineType = engineBDDMCS.getEngineType();
                engineBDDMCS.setResFile(resFile);
                // A distributed engine is given only the file name; a local engine gets the
                // absolute path.
                String resFileID = engineBDDMCS.isDistrib() ? resFile.getName() : resFile.getAbsolutePath();
                try
                {
                    // The compute script goes into the engine's command buffer, with the Aralia4
                    // flag passed when that engine type is selected.
                    _cmdMCS._paramCompute.generateComputeScript(engineBDDMCS.getCmdsAppendable(), xHelper._store.getRoot(), engineType == EngineBDDConfig.EngineType.Aralia4, resFileID, xHelper._store.iterate());
                }
                catch (IOException e)
                {
                    xHelper.addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
                    _LOG.log(Level.WARNING, "IOException during generate script : " + e.getMessage(), e);
                    return false;
                }
                if (xHelper.isCanceled())
                    return false;

                _LOG.finer("Tracing : BatchItem.executeMCS - launchEngine");
                if (!launchEngine(xHelper, engineBDDMCS))
                    return false;
                if (xHelper.isCanceled())
                    return false;

                // Read results
                _LOG.finer("Tracing : BatchItem.executeMCS - readResult");
                BooleanNode root = xHelper._store.getRoot();
                Reader resReader = null;
                try
                {
                    resReader = new BufferedReader(new FileReader(resFile));
                    // The parser polls the run's cancel state through this helper.
                    MCSReaderHelper helper = new MCSReaderHelper()
                    {
                        @Override
                        public boolean isCanceled()
                        {
                            return xHelper.isCanceled();
                        }
                    };
                    resultMCS.parse(root, resReader, helper);
                    if (_LOG.isLoggable(Level.FINER))
                        _LOG.finer("Abstract MCS resultat (juste after read): " + resultMCS.getResultAbstract());
                    // The limit warning is skipped for a result that is always true or always
                    // false, where truncation has no effect.
                    if (helper.hasLimited())
                        if (!resultMCS.getMCS().isAlwaysTrue() && !resultMCS.getMCS().isAlwaysFalse())
                            xHelper.addWarning(helper.getWarningMsg());
                }
                catch (java.io.IOException e)
                {
                    xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_READ"));
                    _LOG.log(Level.WARNING, "IOException during read result" + e.getMessage(), e);
                    return false;
                }
                finally
                {
                    if (resReader != null)
                        try {resReader.close();} catch (IOException e){_LOG.log(Level.FINEST, "IOException during close stream result", e);}
                }
            }
            finally
            {
                if (!resFile.delete())
                    resFile.deleteOnExit();
            }
        }
        else
        {
            // Reuses the stored results: the probabilities first, then the cuts, from the datum's
            // input files.
            _LOG.finer("Tracing : BatchItem.executeMCS - loadReferencies");
            File file = xHelper._inputDatum.getInputFiles().get("result.abstract");
            if (!TaskIResultLoadMCS.loadProbabilities(file, xHelper._store, resultMCS))
            {
                xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_LOAD"));
                return false;
            }
            if (xHelper.isCanceled())
                return false;

            File file1 = xHelper._inputDatum.getInputFiles().get("result.cuts");
            if (!TaskIResultLoadMCS.loadCuts(file1, xHelper._store, resultMCS.getMCS()))
            {
                xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_LOAD"));
                return false;
            }
            if (xHelper.isCanceled())
                return false;

            // The store's leaf probabilities are computed even on this path, because
            // computeProbabilities below needs them.
            if (!prepareStore(xHelper, _cmdMCS._paramCompute))
                return false;
        }
        if (xHelper.isCanceled())
            return false;

        _LOG.finer("Tracing : BatchItem.executeMCS - postTreatment");
        boolean bWithPostTreatment = false;
        // Post-treatment is allowed only with ARP1, ARP3 or MCS probabilities. Dormant hiding uses
        // the mission time in hours, and at-risk treatment uses the specific time in hours. A null
        // at-risk result is reported and the previous cut set is kept. Once post-treatment has
        // run, the cuts are never saved.
        if (_cmdMCS._paramCompute.getPostTreatmentDormant() || _cmdMCS._paramCompute.getPostTreatmentAtRisk())
        {
            TypeProbability type = _cmdMCS._paramCompute.getTypeProbability();
            if (type != TypeProbability.ARP1 && type != TypeProbability.ARP3 && type != TypeProbability.MCS)
            {
                xHelper.addError(ResCompute.getString("PTD_ERROR_COMPUTE_TYPE"));
            }
            else
            {
                BooleanMCS originMCS = resultMCS.getMCS();
                BooleanMCS currentMCS = originMCS;
                if (_cmdMCS._paramCompute.getPostTreatmentDormant())
                {
                    currentMCS = currentMCS.postTreatmentHide(_cmdMCS._paramCompute.getMissionTimeH());
                }
                if (_cmdMCS._paramCompute.getPostTreatmentAtRisk())
                {
                    BooleanMCS endOfFlyMCS = currentMCS.postTreatmentRisk(_cmdMCS._paramCompute.getSpecificTimeH());
                    if (endOfFlyMCS == null)
                        xHelper.addError(ResCompute.getString("PTF_DORMANT_ERROR"));
                    else
                        currentMCS = endOfFlyMCS;
                }
                // A new result wraps the treated cuts with a copy of the parameters only when some
                // treatment replaced the original cut set.
                if (originMCS != currentMCS)
                    resultMCS = new BooleanResult(currentMCS, new ParamComputeMCS(_cmdMCS._paramCompute));
                bWithPostTreatment = true;
            }
        }

        _LOG.finer("Tracing : BatchItem.executeMCS - computeProbabilities");
        try
        {
            // Any throwable, not only IO, is turned into an error message and stops the run.
            resultMCS.computeProbabilities(_cmdMCS._paramCompute.getTypeProbability(), _cmdMCS._paramCompute.getMissionTimeH(), xHelper);
        }
        catch (Throwable e)
        {
            xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_COMPUTE_PROBA"));
            _LOG.log(Level.WARNING, "IOException during compute probability" + e.getMessage(), e);
            return false;
        }
        {
            // Criticity figures come from the LSR criterion and are attached only when that call
            // returns them.
            CriticityResult critResult = TaskIResultCriticity.getCriticityInfo(resultMCS, _cmdMCS._paramCompute.getCriteriumLSR());
            if (critResult != null)
                resultMCS.setCriticityResult(critResult);
        }
        if (xHelper.isCanceled())
            return false;

        boolean bSaveCuts = false;
        // Saving is considered only for the whole tree. ALWAYS saves, SOMETIMES saves only when no
        // readable reference was found, and any other policy does not save. A reference computed
        // with ARP3, a frozen store, a store without write access, or post-treatment each prevent
        // the save with a warning; a read-only store prevents it silently.
        if (_treeRoot == null || _treeRoot.length() <= 0)
        {
            switch(xHelper._saveCompute)
            {
                case ALWAYS:
                    bSaveCuts = true;
                    break;
                case SOMETIMES:
                    bSaveCuts = iparameters == null;
                    break;
            }
            if (bSaveCuts && iparameters != null && iparameters.getTypeProbability() == TypeProbability.ARP3)
                bSaveCuts = false;

            if (bSaveCuts)
            {
                String frozen = xHelper._store.getInfo(BooleanStore.INFO_FROZEN);
                if (frozen != null && frozen.equals("true"))
                {
                    xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_FREEZE"));
                    bSaveCuts = false;
                }
            }
            if (bSaveCuts)
            {
                String accessWrite = xHelper._store.getInfo(BooleanStore.INFO_ACCESS_WRITE);
                if (accessWrite != null && accessWrite.equals("false"))
                {
                    xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_NOWRITE"));
                    bSaveCuts = false;
                }
            }
            if (bSaveCuts && bWithPostTreatment)
            {
                // Par defaut les données de Post-Traitement ne sont jamais sauvegarde
                xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_SAVE_MCS_POSTTREAT"));
                bSaveCuts = false;
            }
            String readOnly = xHelper._store.getInfo(BooleanStore.INFO_READONLY);
            if (readOnly != null && readOnly.equals("true"))
                bSaveCuts = false;
        }

        boolean good = false;
        _LOG.finer("Tracing : BatchItem.executeMCS - saveReferencies");
        File cutsFile = null;
        // When cuts are not saved, only the abstract is written, and it is posted with result.save
        // "false". When they are saved, the cuts are written first, then the abstract is posted
        // under the ".Abstract" key and the cuts under the plain type key. A failed write of
        // either file is an error.
        if (!bSaveCuts || (cutsFile = TaskIResultSaveMCS.saveCuts(xHelper._store, resultMCS)) != null)
        {
            File abstractFile = TaskIResultSaveMCS.saveAbstract(xHelper._store, resultMCS, _cmdMCS._paramCompute);
            if (abstractFile != null)
            {
                xHelper._inputDatum.getInputFiles().put("result.abstract", abstractFile);
                xHelper._inputDatum.getParameters().put("result.save", bSaveCuts ? "true" : "false");
                xHelper._inputDatum.setKey(createXMLDatum(_cmdType.toString() + ".Abstract", false, false));
                xHelper._plugable.setDatum(xHelper._inputDatum, xHelper._plugable);

                if (bSaveCuts)
                {
                    xHelper._inputDatum.getInputFiles().put("result.cuts", cutsFile);
                    xHelper._inputDatum.setKey(createXMLDatum(_cmdType.toString(), false, false));
                    xHelper._plugable.setDatum(xHelper._inputDatum, xHelper._plugable);
                }
                good = true;
            }
        }
        if (!good)
        {
            xHelper.addError(ResCompute.getString("BATCH_ITEM_MSG_ERR_SAVE"));
            return false;
        }
        if (xHelper.isCanceled())
            return false;

        // Filter MCS :
        _LOG.finer("Tracing : BatchItem.executeMCS - filterMCS");
        filterMCS = resultMCS.getMCS();
        try
        {
            // The sorter and rank limit are pushed into the entry's own filter object before
            // filtering, so they stay set on it afterwards.
            _cmdMCS._filter.setTypeSorter(_cmdMCS._sorter);
            _cmdMCS._filter.setRankLimit(_cmdMCS._rankLimit);
            filterMCS = _cmdMCS._filter.filterMCS(filterMCS);
        }
        catch (Exception e)
        {
            xHelper.addError(ResCompute.getString("BATCH_ITEM_MSG_ERR_FILTER"));
            _LOG.log(Level.WARNING, "Exception during filter MCS" + e.getMessage(), e);
            return false;
        }
        if (xHelper.isCanceled())
            return false;

        {
            // A constant result, always true or always false, is reported as an error, although
            // the run continues to the exports.
            BooleanMCS nominal = resultMCS.getMCS();
            if (nominal.isAlwaysTrue() || nominal.isAlwaysFalse())
                xHelper.addError(resultMCS.getWarning());
        }

        // Standard exports are produced only when at least one RESULT_* export exists; the
        // exporter receives the full cut set and the filtered set with its filter.
        if (!_exports.isEmpty() && withStandardExport())
        {
            _LOG.finer("Tracing : BatchItem.executeMCS - exportMCS");
            if (filterMCS.getCutCount() == 0)
                xHelper.addWarning(ResCompute.getString("KEY_1308"));
            ExportMCS export = new ExportMCS(xHelper._store, _cmdMCS._paramCompute, resultMCS, resultMCS.getMCS(), (PrintExportMCS)xHelper._plugable.getPreferencies(PrintExportMCS.PREF_KEY));
            export.setMCSFilter(filterMCS, _cmdMCS._filter);
            exportItems(xHelper, export, _cmdMCS._paramCompute.getMissionTime());
        }

        // Arbres CAA
        if (!_exports.isEmpty() && withCAAExport())
        {
            // Generation des petites saucisses (Arbre CAA)
            _LOG.finer("Tracing : BatchItem.executeMCS - exportCAA");
            ArborRenderer renderer = new ArborPreferenciesRenderer(xHelper._plugable);
            for (ExportItem item : _exports)
            {
                if (xHelper.isCanceled())
                    break;

                if (item.getFormat() != ExportItem.Format.CAA_DOCBOOK && item.getFormat() != ExportItem.Format.CAA_WORD)
                    continue;
                CAASelector caaSelector = item.getCAAOptions();
                String warning = caaSelector.verifyAttributes(xHelper._store.getAttributes());
                if (warning != null)
                    xHelper.addWarning(warning);
                // Each CAA export applies its own selector to the full unfiltered cut set, not to
                // the filtered one.
                CAAItem rootItem = caaSelector.playMCS(resultMCS.getMCS());
                if (rootItem.getMCS().getCutCount() == 0)
                    xHelper.addWarning(ResCompute.getString("KEY_1308"));
                ExportCAA export = new ExportCAA(xHelper._store, _cmdMCS._paramCompute, resultMCS, rootItem, caaSelector, (PrintExportMCS)xHelper._plugable.getPreferencies(PrintExportMCS.PREF_KEY), _cmdMCS._filter);
                export.setRenderer(renderer, false);
                try
                {
                    // The DocBook file is written in every case; for CAA_WORD it is then converted
                    // through the Word plugin, and a failed conversion is reported for that item
                    // only.
                    DBKOutput writer = new DBKOutput(item.getFile().getAbsolutePath());
                    export.exportFormatDocBook(writer);
                    if (item.getFormat() == ExportItem.Format.CAA_WORD)
                    {
                        if (!processWord(item, xHelper))
                            xHelper.addError(ResCompute.msgFormat("BATCH_ITEM_MSG_ERR_EXPORT", item.getFormat().getLabel(), item.getFile()));
                    }
                }
                catch (java.io.IOException e)
                {
                    xHelper.addError(ResCompute.msgFormat("BATCH_ITEM_MSG_ERR_EXPORT", item.getFormat().getLabel(), item.getFile()));
                    _LOG.log(Level.WARNING, "IOException during export results " + e.getMessage(), e);
                }
            }
        }

        // Arbres Word
        if (!_exports.isEmpty())
        {
            for (ExportItem item : _exports)
            {
                switch (item.getFormat())
                {
                    // The tree view is not exported for a big tree, or when the result is always
                    // true or always false; the events list is exported in every case.
                    case TREE_WORD:
                    {
                        String bigTree = xHelper._store.getInfo(BooleanStore.INFO_BIGTREE);
                        if (bigTree != null && bigTree.equals("true"))
                            xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_BIGTREE_EXPORT"));
                        else // Export only Tree view
                        {
                            if (!resultMCS.getMCS().isAlwaysTrue() && !resultMCS.getMCS().isAlwaysFalse())
                            {
                                _LOG.finer("Tracing : BatchItem.executeMCS - exportTreeView");
                                exportTree(xHelper, item, XPortCfgTree.TypeExport.ONLY_TREE_VIEW);
                            }
                        }
                        break;
                    }
                    case EVENTS_WORD:
                        _LOG.finer("Tracing : BatchItem.executeMCS - exportEventsView");
                        exportTree(xHelper, item, XPortCfgTree.TypeExport.ONLY_LIST_EVENTS);
                        break;
                }
            }
        }
        // The value goes back to execute, where it sets the save flag of the unlock datum.
        return bSaveCuts;
    }

    /**
     * Adapter between the MEL engine and this entry: it supplies the parameters, store, result and
     * target event names, and it prefixes each message with the target being computed.
     */
    class EngineMELHelperBatch extends EngineMELHelperAbstract implements EngineBDDMEL.TargetsAccessor
    {
        ExecuteHelper _xHelper;
        BooleanMEL _result;
        Collection<String> _events;

        public EngineMELHelperBatch(ExecuteHelper helper, BooleanMEL result, Collection<String> evts)
        {
            _xHelper = helper;
            _result = result;
            _events = evts;
        }

        @Override
        public void addError(String msg)
        {
            _xHelper.addError(new StringBuffer(msg.length()+128).append(_currentTarget).append(" : ").append(msg).toString());
        }

        @Override
        public void addWarning(String msg)
        {
            _xHelper.addWarning(new StringBuffer(msg.length()+128).append(_currentTarget).append(" : ").append(msg).toString());
        }

        @Override
        public ParamComputeMEL getParameters()
        {
            return _cmdMEL._paramCompute;
        }

        @Override
        protected BooleanStore getStore()
        {
            return _xHelper._store;
        }

        @Override
        protected BooleanMEL getResult()
        {
            return _result;
        }

        @Override
        public int size()
        {
            return _events.size();
        }

        @Override
        public Iterator<String> iterate()
        {
            return _events.iterator();
        }
    }

    /**
     * Works like executeMCS, except that stored results are reused only when the parameters are
     * equal and the checksum flag is true, and simplified mode always recomputes. Returns true
     * only when the MEL was saved.
     */
    private boolean executeMEL(ExecuteHelper xHelper)
    {
        boolean bLaunchCompute = true;
        if (xHelper.isCanceled())
            return false;

        // Try to read current parameters
        ParamComputeMEL iparameters = null;
        refRead:
        {
            if (xHelper._bIgnoreReference || _cmdMEL._paramCompute.isSimplifiedMode())
            {
                _LOG.finer("BatchItem.executeMEL.Action: IgnoreRef => C");
                break refRead;
            }
            File paramFile = xHelper._inputDatum.getInputFiles().get("result.parameters");
            if (paramFile != null && paramFile.exists() && paramFile.length() != 0)
            {
                _LOG.finer("Tracing : BatchItem.executeMEL - readParameters");
                iparameters = new ParamComputeMEL();
                try
                {
                    iparameters.loadFromXML(new FileInputStream(paramFile));
                }
                catch (java.io.IOException e)
                {
                    _LOG.log(Level.WARNING, "Error during read 'result.parameters'", e);
                    iparameters = null;
                    break refRead;
                }
                boolean bSameCRCXml = false;
                String keyCRCXmlEquals = xHelper._inputDatum.getParameters().get("CRC.Xml.equals");
                if (keyCRCXmlEquals != null)
                    bSameCRCXml = keyCRCXmlEquals.equals("true");
                if (iparameters.equals(_cmdMEL._paramCompute) && bSameCRCXml) // Exactement les mêmes parameters
                {
                    bLaunchCompute = false;
                }
                if (_LOG.isLoggable(Level.FINER))
                {
                    _LOG.finer("BatchItem.executeMEL.Action:"
                        + " Db[" + iparameters.getShortAbstract() + "]"
                        + " User[" + _cmdMEL._paramCompute.getShortAbstract() + "]"
                        + " Crc[" + (bSameCRCXml ? "1" : "0") + "]"
                        + " => " + (bLaunchCompute ? "C" : "D"));
                }
            }
        }

        if (xHelper.isCanceled())
            return false;

        _LOG.finer("Tracing : BatchItem.executeMEL - prepareStore");
        // Runs before the branch, so the store's probabilities are ready whether the MEL is
        // computed or reloaded.
        if (!prepareStore(xHelper, _cmdMEL._paramCompute))
            return false;
        if (xHelper.isCanceled())
            return false;

        BooleanMEL resultMEL = new BooleanMEL(xHelper._store);
        if (bLaunchCompute)
        {
            Collection<String> events = null;
            try
            {
                Collection<String> missingEvents = new ArrayList<String>();
                // Names that the store cannot match are collected separately. At most 20 of them
                // are listed, with a newline before every third name; five names a to e give "\na,
                // b, c, \nd, e". An empty event set is an error.
                events = _cmdMEL._paramCompute.getEvents(xHelper._store, missingEvents);
                if (missingEvents.size() > 0)
                {
                    int size = missingEvents.size();
                    if (size > 20)
                        size = 20;
                    StringBuffer buffer = new StringBuffer(size * 32);
                    Iterator<String> iMissingEvents = missingEvents.iterator();
                    for (int i=0; i < size && iMissingEvents.hasNext(); i++)
                    {
                        if (i > 0)
                            buffer.append(", ");
                        if ((i % 3) == 0)
                            buffer.append("\n");
                        buffer.append(iMissingEvents.next());
                    }
                    xHelper.addWarning(ResCompute.msgFormat("DLG_PARAM_ERR_MEL_UNKNOWN_EVENTS", buffer.toString()));
                }
                if (events.size() == 0)
                {
                    xHelper.addError(ResCompute.getString("DLG_PARAM_ERR_MEL_NOEVENT"));
                    return false;
                }
            }
            catch (java.io.IOException e)
            {
                xHelper.addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
                _LOG.log(Level.WARNING, "IOException during get events MEL : " + e.getMessage(), e);
                return false;
            }
            if (xHelper.isCanceled())
                return false;

            if (!_cmdMEL._paramCompute.isSimplifiedMode())
            {
                _LOG.finer("Tracing : BatchItem.executeMEL - prepareEngine");
                EngineBDDMEL engineBDDMEL = new EngineBDDMEL(xHelper._engineBDDCfg);
                try
                {
                    engineBDDMEL.defineComputeType(xHelper._store);
                    engineBDDMEL.setInputFile(xHelper._dagFile);
                    // In pessimist mode with an order limit, a stored MCS is given to the engine
                    // only when it was computed to a higher order than the limit. Otherwise the
                    // engine runs without it.
                    if (_cmdMEL._paramCompute.getLimitOrder() > 0 && _cmdMEL._paramCompute.withPessimistCompute())
                    {
                        BooleanMCS mcs = readMCSforMEL(xHelper, _cmdMEL._paramCompute.getLimitOrder());
                        if (mcs != null)
                            engineBDDMEL.setMCSForPessimistCompute(mcs);
                    }
                    if (!prepareEngine(xHelper, engineBDDMEL, _cmdMEL._paramCompute))
                        return false;
                    if (xHelper.isCanceled())
                        return false;

                    // The helper collects the results once the engine has run
                    EngineMELHelperBatch melHelper = new EngineMELHelperBatch(xHelper, resultMEL, events);
                    // prepare runs before the engine is set up. run sits in a finally block, so it
                    // also runs when launchEngine fails or the run is cancelled.
                    melHelper.prepare();
                    try
                    {
                        engineBDDMEL.prepareCompute(melHelper, melHelper);

                        _LOG.finer("Tracing : BatchItem.executeMEL - launchEngine");
                        // Publishing the engine lets getProgress and getInfoProgress report its
                        // steps; the outer finally clears it again.
                        _cmdMEL._engineBDDMEL = engineBDDMEL;
                        if (!launchEngine(xHelper, engineBDDMEL))
                            return false;
                    }
                    finally
                    {
                        melHelper.run();
                    }
                }
                finally
                {
                    _cmdMEL._engineBDDMEL = null;
                }
            }
            else
            {
                // Simplified mode needs the stored MCS. Reading it in adapt mode can rewrite the
                // MEL limit order and pessimist flag from the stored order, and a missing or
                // unreadable MCS stops the run.
                BooleanMCS mcs = readMCSforMEL(xHelper, -1);
                if (mcs == null)
                    return false;
                EngineMELHelperBatch melHelper = new EngineMELHelperBatch(xHelper, resultMEL, events);
                EngineBDDMELSimple computeMEL = new EngineBDDMELSimple();
                computeMEL.prepareCompute(melHelper, resultMEL, mcs, _cmdMEL._paramCompute);
                try
                {
                    _cmdMEL._engineBDDMEL = computeMEL;
                    if (!launchEngine(xHelper, computeMEL))
                        return false;
                }
                finally
                {
                    _cmdMEL._engineBDDMEL = null;
                }
            }
        }
        else
        {
            _LOG.finer("Tracing : BatchItem.executeMEL - loadReferencies");
            // Reloads the stored MEL from the datum's "result.mel" file.
            File file = xHelper._inputDatum.getInputFiles().get("result.mel");
            if (!TaskIResultLoadMEL.loadMEL(file, xHelper._store, resultMEL))
            {
                xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_LOAD"));
                return false;
            }
        }
        if (xHelper.isCanceled())
            return false;

        boolean bSaveMEL = false;
        // Same policy as for MCS, except that a frozen store or one without write access only adds
        // a warning and does not block saving; a read-only store blocks it.
        if (_treeRoot == null || _treeRoot.length() <= 0)
        {
            switch(xHelper._saveCompute)
            {
                case ALWAYS:
                    bSaveMEL = true;
                    break;
                case SOMETIMES:
                    bSaveMEL = iparameters == null;
                    break;
            }
            if (bSaveMEL && iparameters != null && iparameters.getTypeProbability() == TypeProbability.ARP3)
                bSaveMEL = false;
            if (bSaveMEL)
            {
                String frozen = xHelper._store.getInfo(BooleanStore.INFO_FROZEN);
                if (frozen != null && frozen.equals("true"))
                    xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_FREEZE"));
                String accessWrite = xHelper._store.getInfo(BooleanStore.INFO_ACCESS_WRITE);
                if (accessWrite != null && accessWrite.equals("false"))
                    xHelper.addWarning(ResCompute.getString("BATCH_ITEM_MSG_ERR_NOWRITE"));
            }
            String readOnly = xHelper._store.getInfo(BooleanStore.INFO_READONLY);
            if (readOnly != null && readOnly.equals("true"))
                bSaveMEL = false;
        }
        if (bSaveMEL)
        {
            boolean good = false;
            _LOG.finer("Tracing : BatchItem.executeMEL - saveReferencies");

            File melFile = TaskIResultSaveMEL.saveMEL(resultMEL, _cmdMEL._paramCompute);
            if (melFile != null)
            {
                // Parameters must save after Events (parameters simplifiedMode become to false)
                _cmdMEL._paramCompute.setSimplifiedMode(false);
                // The simplified-mode change is made on this entry's own parameters, so later runs
                // of this entry use the full engine.
                File paramsFile = TaskIResultSaveAbstract.saveParameters(xHelper._store, _cmdMEL._paramCompute);
                if (paramsFile != null)
                {
                    xHelper._inputDatum.getInputFiles().put("result.mel", melFile);
                    xHelper._inputDatum.getInputFiles().put("result.parameters", paramsFile);
                    xHelper._inputDatum.getParameters().put("result.save", "true");
                    // A single datum update carries both files under the plain type key, which is
                    // where executeMEL looks for "result.parameters" and "result.mel" on later
                    // runs.
                    xHelper._inputDatum.setKey(createXMLDatum(_cmdType.toString(), false, false));
                    xHelper._plugable.setDatum(xHelper._inputDatum, xHelper._plugable);
                    good = true;
                }
            }
            if (!good)
            {
                xHelper.addError(ResCompute.getString("BATCH_ITEM_MSG_ERR_SAVE"));
                return false;
            }
        }
        if (xHelper.isCanceled())
            return false;

        {
            // A constant nominal MEL item is reported as an error, but the run continues to the
            // exports.
            BooleanMEL.Item nominal = resultMEL.getNominalItem();
            if (nominal.isAlwaysTrue() || nominal.isAlwaysFalse())
                xHelper.addError(nominal.getWarning());
        }
        if (xHelper.isCanceled())
            return false;

        // Trier les MEL que si des exports sont actifs
        if (!_exports.isEmpty() && withStandardExport()) // Les autres exports (CAA et tree) ne font pas appel au resultat du calcul
        {
            _LOG.finer("Tracing : BatchItem.executeMEL - sortMEL");
            resultMEL.sortItems();
        }
        if (xHelper.isCanceled())
            return false;

        // Exports
        if (!_exports.isEmpty() && withStandardExport()) // Les autres exports (CAA et tree) ne font pas appel au resultat du calcul
        {
            _LOG.finer("Tracing : BatchItem.executeMEL - exportMEL");
            ExportMEL export = new ExportMEL(xHelper._store, _cmdMEL._paramCompute, resultMEL, (PrintExportMCS)xHelper._plugable.getPreferencies(PrintExportMCS.PREF_KEY));
            exportItems(xHelper, export, _cmdMEL._paramCompute.getMissionTime());
        }
        return bSaveMEL;
    }

    /**
     * Read the stored MCS of the tree, used by the MEL compute.
     * @param xHelper execution context
     * @param verifyOrder order of the MEL compute to verify, or a non positive value to adapt the MEL limit order
     * @return the MCS, or null if it is missing, unreadable or computed with a too low order
     */
    private BooleanMCS readMCSforMEL(ExecuteHelper xHelper, int verifyOrder)
    {
        // Requests the MCS datum of the same tree, configuration and root; no result files are
        // written here.
        InfoDatum iDatumMCS = null;
        String key = createXMLDatum("MCS", false, false);
        iDatumMCS = xHelper._plugable.getDatum(key);
        if (iDatumMCS != null)
        {
            File paramFile = iDatumMCS.getInputFiles().get("result.abstract");
            ParamComputeMCS iparametersMCS = null;
            if (paramFile != null && paramFile.exists() && paramFile.length() > 0)
            {
                iparametersMCS = new ParamComputeMCS();
                try
                {
                    iparametersMCS.loadFromXML(new FileInputStream(paramFile));
                }
                catch (java.io.IOException e)
                {
                    xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_GETDATUM"));
                    _LOG.log(Level.WARNING, "Error during read 'result.abstract'", e);
                    return null;
                }
            }
            // test order with limit the calculus
            if (iparametersMCS != null)
            {
                int limitOrder = iparametersMCS.getLimitOrder();
                // When checking, a stored limit order L with 0 <= L <= verifyOrder rejects the
                // MCS. For example, with verifyOrder 3, L = 2 or 3 returns null, while L = 4 or L
                // = -1 (no limit) is accepted. In adapt mode, L > 0 sets the MEL order to L - 1
                // and switches pessimist compute on; for example L = 4 gives 3. Otherwise the MEL
                // order becomes -1.
                if (verifyOrder > 0) // testing for compute
                {
                    if (limitOrder >= 0 && limitOrder < (verifyOrder+1))
                        return null;
                }
                else if (limitOrder > 0)
                {
                    _cmdMEL._paramCompute.setLimitOrder(limitOrder - 1);
                    _cmdMEL._paramCompute.setPessimistCompute(true);
                }
                else
                {
                    _cmdMEL._paramCompute.setLimitOrder(-1);
                }
            }

            BooleanMCS mcs = new BooleanMCS(xHelper._store);
            File file = iDatumMCS.getInputFiles().get("result.cuts");
            if (file == null)
            {
                xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_GETDATUM"));
                _LOG.warning("No input file for key = 'result.cuts'");
                return null;
            }
            else if (!TaskIResultLoadMCS.loadCuts(file, xHelper._store, mcs))
            {
                xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_READ"));
                _LOG.warning("No read MCS '" + _treePath + "'");
                return null;
            }
            return mcs;
        }
        else if (verifyOrder > 0) // testing for compute
            return null;
        else
        {
            xHelper.addError(ResCompute.getString("MSG_RESULT_ERR_GETDATUM"));
            _LOG.log(Level.WARNING, "Error during getDatum of real MCS of " + _treePath);
            return null;
        }
    }

    /**
     * True when any export needs the computed result itself: RESULT_XML, RESULT_DOCBOOK or
     * RESULT_WORD.
     */
    private boolean withStandardExport()
    {
        for (ExportItem item : _exports)
            switch (item.getFormat())
            {
                case RESULT_XML:
                case RESULT_DOCBOOK:
                case RESULT_WORD:
                    return true;
            }
        return false;
    }

    /**
     * True when any export is CAA_DOCBOOK or CAA_WORD.
     */
    private boolean withCAAExport()
    {
        for (ExportItem item : _exports)
            switch(item.getFormat())
            {
                case CAA_DOCBOOK:
                case CAA_WORD:
                    return true;
            }
        return false;
    }

    /**
     * Converts the mission time from seconds to hours, and uses the store's average flight
     * duration instead when it is a number; for example 7200 seconds gives 2 hours. Only the
     * RESULT_* formats are written here. A failure is reported and the loop goes on to the next
     * item, and the method returns false if any item failed. A cancel returns false at once.
     */
    private boolean exportItems(ExecuteHelper xHelper, ExportAbstract export, double missionTimeSec)
    {
        double missionTimeH = missionTimeSec / 3600;
        double averageFlight = xHelper._store.getAverageFlightDuration();
        if (!Double.isNaN(averageFlight))
            missionTimeH = averageFlight / 3600;
        ArborForOneHourRenderer renderer = new ArborForOneHourRenderer(new ArborPreferenciesRenderer(xHelper._plugable), missionTimeH);

        boolean result = true;
        for (ExportItem item : _exports)
        {
            // The renderer is shared by all items, so the for-one-hour setting is applied again
            // before each item.
            renderer.setForOneHour(item.isForOneHour());
            export.setRenderer(renderer, renderer.isForOneHour());
            if (xHelper.isCanceled())
                return false;
            try
            {
                switch(item.getFormat())
                {
                    case RESULT_XML:
                    {
                        Writer writer = null;
                        try
                        {
                            writer = new BufferedWriter(new FileWriter(item.getFile()));
                            export.exportFormatXML(writer);
                        }
                        finally
                        {
                            // The writer is closed in finally, so the file is released even when
                            // the XML export throws.
                            if (writer != null)
                                writer.close();
                        }
                        break;
                    }
                    case RESULT_DOCBOOK:
                    case RESULT_WORD:
                    {
                        DBKOutput writer = new DBKOutput(item.getFile().getAbsolutePath());
                        export.exportFormatDocBook(writer);
                        if (item.getFormat() == ExportItem.Format.RESULT_WORD)
                        {
                            if (!processWord(item, xHelper))
                            {
                                xHelper.addError(ResCompute.msgFormat("BATCH_ITEM_MSG_ERR_EXPORT", item.getFormat().getLabel(), item.getFile()));
                                result = false;
                            }
                        }
                        break;
                    }
                }
            }
            catch (java.io.IOException e)
            {
                xHelper.addError(ResCompute.msgFormat("BATCH_ITEM_MSG_ERR_EXPORT", item.getFormat().getLabel(), item.getFile()));
                _LOG.log(Level.WARNING, "IOException during export results " + e.getMessage(), e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Does nothing unless the Word plugin is loaded. The plugin runs against a wrapped plugable
     * whose "word.file" model is the DocBook model that the equation builds for this export, and
     * whose page format comes from the item's Word options. A GSR level is passed only for the
     * tree view with automatic GSR; otherwise it is -1.
     */
    private final void exportTree(ExecuteHelper xHelper, final ExportItem item, final XPortCfgTree.TypeExport exportType)
    {
        PluginModel plug = xHelper._plugable.getPlugin("com.ralrolin.cecilia.plugin.export.wordxml.PluginWordXml");
        if (plug instanceof PluginWordXml)
        {
            final CeciliaAppl appl = (CeciliaAppl) xHelper._plugable.getAppl();
            final PageFormat pageFormat = item.getWordOptions().createPageFormat();
            int readlevelGSR = -1;
            if (exportType == XPortCfgTree.TypeExport.ONLY_TREE_VIEW)
            {
                if (((OptionsWordView.OptionsTreeView)item.getWordOptions())._gsrAuto)
                    readlevelGSR = ((OptionsWordView.OptionsTreeView)item.getWordOptions())._gsrLevel;
            }
            // Copied to a final local so that the anonymous plugable can capture it.
            final int levelGSR = readlevelGSR;
            Plugable processPlugable = new ProcessExtendedPlugable((ExtendedPlugable)xHelper._plugable)
            {
                @Override
                public IModel getModel(String key)
                {
                    if (key.equals("word.file"))
                        return _ftEqu.exportDocbookModel(key, appl, exportType, item.getFile(), pageFormat, levelGSR);
                    return super.getModel(key);
                }

                @Override
                public PageFormat getPageFormat(String key)
                {
                    return pageFormat;
                }
            };
            ((PluginWordXml)plug).createSession(processPlugable, null);
        }
    }
    /**
     * Forwards every ExtendedPlugable call to the wrapped instance; exportTree and processWord
     * subclass it anonymously to replace only the model and the page format.
     */
    static class ProcessExtendedPlugable implements ExtendedPlugable
    {
        ExtendedPlugable _delegate;
        ProcessExtendedPlugable(ExtendedPlugable plug)
        {
            _delegate = plug;
        }

        @Override
        public IModel getModel(String key)
        {
            return _delegate.getModel(key);
        }

        @Override
        public InfoDatum getDatum(String key)
        {
            return _delegate.getDatum(key);
        }

        @Override
        public void setDatum(InfoDatum datum, Plugable srcPlugable)
        {
            _delegate.setDatum(datum, srcPlugable);
        }

        @Override
        public Window getWindow()
        {
            return _delegate.getWindow();
        }

        @SuppressWarnings("rawtypes")
        @Override
        public java.util.List getToolbars()
        {
            return _delegate.getToolbars();
        }

        @Override
        public JToolBar getToolbar(String name)
        {
            return _delegate.getToolbar(name);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public List getPlugins(String typeKey)
        {
            return _delegate.getPlugins(typeKey);
        }

        @Override
        public JMenuBar getJMenuBar()
        {
            return _delegate.getJMenuBar();
        }

        @Override
        public void refreshMenubarAndToolbars()
        {
            _delegate.refreshMenubarAndToolbars();
        }

        @Override
        public void pluginChange()
        {
            _delegate.pluginChange();
        }

        @Override
        public PageFormat getPageFormat(String key)
        {
            return _delegate.getPageFormat(key);
        }

        @Override
        public PluginModel getPlugin(String pluginKey)
        {
            return _delegate.getPlugin(pluginKey);
        }

        @Override
        public String getInfo(String key)
        {
            return _delegate.getInfo(key);
        }

        @Override
        public String getOption(String key)
        {
            return _delegate.getOption(key);
        }

        @Override
        public void setOption(String key, String value)
        {
            _delegate.setOption(key, value);
        }

        @Override
        public boolean addPanel(PlugPanel panel, long uid)
        {
            return _delegate.addPanel(panel, uid);
        }

        @Override
        public boolean addTask(PlugTask task, long uid)
        {
            return _delegate.addTask(task, uid);
        }

        @Override
        public PluginWithOptions getPreferencies(String key)
        {
            return _delegate.getPreferencies(key);
        }

        @Override
        public void putPreferencies(PluginWithOptions prefs)
        {
            _delegate.putPreferencies(prefs);
        }

        @Override
        public PlugableAppl getAppl()
        {
            return _delegate.getAppl();
        }
    }

    /**
     * Needs an ExtendedPlugable host and a Word plugin that implements PluginMAction, and returns
     * false without either. The session converts the DocBook file at the item's path, named after
     * the input datum's model. The page format comes from the item's Word options when present, or
     * from the host otherwise. Returns true once the session call returns.
     */
    private boolean processWord(final ExportItem item, final ExecuteHelper xHelper)
    {
        if (!(xHelper._plugable instanceof ExtendedPlugable))
        {
            _LOG.warning("Plugable is not instance of ExtendedPlugable");
            return false;
        }
        PluginModel plugin = xHelper._plugable.getPlugin("com.ralrolin.cecilia.plugin.export.wordxml.PluginWordXml");
        if (plugin instanceof PluginMAction)
        {
            final Plugable processPlugable = new ProcessExtendedPlugable( (ExtendedPlugable)xHelper._plugable)
            {
                @Override
                public IModel getModel(String key)
                {
                    if (key.equals("word.file"))
                        return new IModel.DefaultModel(key, item.getFile(), xHelper._inputDatum.getModel().getName(), xHelper._inputDatum.getModel().getUID());
                    return super.getModel(key);
                }

                @Override
                public PageFormat getPageFormat(String key)
                {
                    if (item.getWordOptions() != null)
                        return item.getWordOptions().createPageFormat();
                    return super.getPageFormat(key);
                }
            };
            ((PluginMAction)plugin).createSession(processPlugable, false);
            return true;
        }
        return false;
    }

    /**
     * Skipped when the probability type is NONE or the mission time in hours is negative. The
     * average-risk preparation runs only if the leaf probabilities had no error. An error message
     * stops the compute; a warning is reported to the run and also recorded in the store.
     */
    private boolean prepareStore(ExecuteHelper xHelper, ParamComputeAbstract params)
    {
        if (params.getTypeProbability() != TypeProbability.NONE)
        {
            double missionTime = params.getMissionTimeH();
            if (missionTime >= 0)
            {
                ProbabilityVerify ctrl = new ProbabilityVerify();
                xHelper._store.computeLeavesProbability(missionTime, ctrl);
                if (!ctrl.withError()) xHelper._store.prepareComputeAverageRisk(params.getTypeProbability(), missionTime, ctrl);
                String msg = ctrl.getMessage();
                if (msg != null)
                {
                    if (ctrl.withError())
                    {
                        xHelper.addError(msg);
                        return false;
                    }
                    else
                    {
                        xHelper.addWarning(msg);
                        xHelper._store.addWarning(msg);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets the compute type and memory request, then writes the store's probability laws into the
     * engine when a probability type is set and the mission time is not negative. A rejected
     * memory setting is reported with the exception's own message.
     */
    private boolean prepareEngine(ExecuteHelper xHelper, EngineBDDAbstract engineBDD, ParamComputeAbstract parameters)
    {
        engineBDD.prepareComputeType();
        try
        {
            engineBDD.setRequestMemorySpace(parameters.getMemory());
        }
        catch (Exception e)
        {
            xHelper.addError(e.getMessage());
            return false;
        }
        double missionTime = parameters.getMissionTimeH();
        if (missionTime >= 0 && parameters.getTypeProbability() != TypeProbability.NONE)
        {
            try
            {
                // An initial capacity only; the builder grows as the store writes its laws.
                StringBuilder laws = new StringBuilder(5096);
                xHelper._store.writeProbabilities(laws);
                engineBDD.appendLawProbabilities(laws.toString());
            }
            catch (java.io.IOException e)
            {
                xHelper.addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
                _LOG.log(Level.WARNING, "IOException during write probabilities : " + e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Engine user messages are gathered into one newline-separated text. NoError is success. A
     * cancelled run is only logged, and any other outcome reports the header followed by the
     * gathered messages.
     */
    private boolean launchEngine(ExecuteHelper xHelper, EngineExecute engineBDD)
    {
        final StringBuffer userBuffer = new StringBuffer();
        EngineControl ctrl = new EngineControlLog()
        {
            @Override
            public boolean isCanceled()
            {
                return xHelper.isCanceled();
            }

            @Override
            public void appendUserMsg(String msg)
            {
                if (!userBuffer.isEmpty())
                    userBuffer.append("\n");
                userBuffer.append(msg);
            }
        };
        if (engineBDD.execute(ctrl) == EngineBDDConfig.ResultType.NoError)
        {
            _LOG.log(Level.FINE, "EngineBDD : Compute ok");
            return true;
        }
        if (ctrl.isCanceled())
            _LOG.log(Level.FINE, "EngineBDD : Compute cancel");
        else
        {
            xHelper.addError(ResCompute.getString("MSG_ENGINE_ERR_HEADER") + userBuffer.toString());
            _LOG.log(Level.INFO, "EngineBDD : Compute ko");
        }
        return false;
    }

    /**
     * Stores the given object itself rather than a copy, unlike configCompute. The object must
     * match the type's parameter class, and nothing is done when that type's holder does not
     * exist.
     */
    public void setParamCompute(ComputeType type, ParamComputeAbstract paramCompute)
    {
        if (type == ComputeType.MCS && _cmdMCS != null)
            _cmdMCS._paramCompute = (ParamComputeMCS)paramCompute;
        else if (type == ComputeType.MEL && _cmdMEL != null)
            _cmdMEL._paramCompute = (ParamComputeMEL)paramCompute;
    }

    /**
     * Loads the MCS parameters from the "result.abstract" file of the "MCS.Abstract" info, or the
     * MEL parameters from the "result.parameters" file of the "MEL" info, into the existing
     * holder, which must already exist. Returns true when loaded and false when the equation, the
     * info or the file is missing or reading fails. Any other type returns true without loading
     * anything.
     */
    public boolean loadFromResult(String config, ComputeType type, DAOFactory factory)
    {
        FTEquation ftEquation = getFTEquation();
        if (ftEquation == null)
            return false;
        try
        {
            switch (type)
            {
                case MCS:
                    {
                        TreeInfoCompute infoCompute = ftEquation.findInfoCompute(factory.createObjModelDAO(), "MCS.Abstract", config, null);
                        if (infoCompute == null)
                            return false;
                        File paramFile = infoCompute.getInputFiles().get("result.abstract");
                        if (paramFile == null)
                            return false;
                        _cmdMCS._paramCompute.loadFromXML(new FileInputStream(paramFile));
                        return true;
                    }
                case MEL:
                    {
                        TreeInfoCompute infoCompute = ftEquation.findInfoCompute(factory.createObjModelDAO(), "MEL", config, null);
                        if (infoCompute == null)
                            return false;
                        File paramFile = infoCompute.getInputFiles().get("result.parameters");
                        if (paramFile == null)
                            return false;
                        _cmdMEL._paramCompute.loadFromXML(new FileInputStream(paramFile));
                        return true;
                    }
                default:
                    return true;
            }
        }
        catch (java.io.IOException err)
        {
            _LOG.info("Can not load InfoCompute from the tree " + getTreePath());
        }
        return false;
    }
}
