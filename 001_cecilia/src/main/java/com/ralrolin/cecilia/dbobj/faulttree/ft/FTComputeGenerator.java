/*
 * Prepares a fault tree held by an FTEquation for computation and writes it out as two files, an
 * equation text and an XML file of tree information, events and parameters, each through a
 * CRCWriter whose CRC is returned. prepareWith must run first: it stores the configuration and
 * root and sets an export flag on every variable, all to FLAG_EXPORT_ALL for a big tree, otherwise
 * by walking down from the root. writeEqu and writeComputeEvents then read these flags, which live
 * on the shared variable objects, to choose which variables to write and with what type. For a big
 * tree the equation text is instead inflated from the stored 'tree.dag' model and passed through a
 * parser, then followed by the house events of the leaves. Parameter relations gathered while
 * writing laws and average criteria are listed at the end of the XML.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolStdParser;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;
import com.ralrolin.cecilia.lib.util.io.CRCWriter;
import com.ralrolin.cecilia.lib.util.io.ConsumerReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Cette class prepare les equations et les evenements d'un arbre pour le calcul.
 * Les equations et les evenements sont ecrits dans 2 fichiers.
 *
 */
public class FTComputeGenerator
{
    /**
     * The logger is named after the package, so FINEST output of the flag groups and the DAG CRC
     * is switched on at package level.
     */
    private static Logger _LOG = Logger.getLogger(FTComputeGenerator.class.getPackage().getName());
    private static final String DATE_FORMAT_PATTERN = "dd-MMM-yyyy";
    private static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
    /**
     * Used by _dateFormat below to print folder create and modify dates as day, abbreviated month,
     * year, then 24-hour time.
     */
    private static final String DATE_TIME_FORMAT_PATTERN = DATE_FORMAT_PATTERN + " " + TIME_FORMAT_PATTERN;
    /**
     * Source of all variables, the top event, the DB folder and the tree settings; every method
     * reads the tree through it.
     */
    FTEquation _delegate;

    /**
     * Evenement HEAD/TOP du sous-arbre
     */
    FTVariableAbstract _ftTopEvent;
    /**
     * Set by prepareWith; when null, propageFlagCompute never expands a DSF sub-tree and only
     * marks its definition with FLAG_EXPORT_LAW.
     */
    FTConfig _config;
    /**
     * Parametres des calculs comme le temps de la mission.
     */
    FTComputeParameters _ftParameters;
    /**
     * Locale.ENGLISH fixes the month abbreviation whatever the default locale is; setDateFormat
     * can replace this format before the XML is written.
     */
    DateFormat _dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN, Locale.ENGLISH);
    /**
     * Export flags stored on each variable: NO is skipped everywhere, ALL and DEF have their
     * equation written by writeEqu, LAW is not in the equations, and writeComputeEvents lists
     * every variable whose flag is not NO.
     */
    private static final int FLAG_EXPORT_NO = 0;
    private static final int FLAG_EXPORT_ALL = 1;
    private static final int FLAG_EXPORT_LAW = 2;
    private static final int FLAG_EXPORT_DEF = 3;

    public FTComputeParameters getComputeParameters()
    {
        return _ftParameters;
    }

    public FTVariableAbstract getTopEvent()
    {
        return _ftTopEvent;
    }

    /**
     * The top event stays null until prepareWith runs, and each generator starts with its own
     * compute parameters.
     */
    public FTComputeGenerator(FTEquation delegate)
    {
        _delegate = delegate;
        _ftTopEvent = null;
        _ftParameters = new FTComputeParameters();
    }

    /**
     * Only affects dates written afterwards, so it must be called before writeComputeEvents to
     * change the folder dates in the XML.
     */
    public void setDateFormat(DateFormat dateFormat)
    {
        _dateFormat = dateFormat;
    }

    public FTVariableAbstract getVariable(String name)
    {
        return _delegate.getVariable(name);
    }

    /**
     * Fixe toutes les variables avec ce flag
     * 
     * @param value
     */
    public void setFlags(int value)
    {
        // Overwrites the flag of every variable, including ones marked by an earlier propagation;
        // prepareWith uses it to reset all flags before propagating.
        for (FTVariableAbstract var : _delegate.getAllVariables())
        {
            var.setFlags(value);
        }
    }

    public void propageFlag(FTVariableAbstract var, int value)
    {
        // The early return when the flag already equals value stops the recursive walk at a shared
        // sub-tree, so a variable reached from two parents is processed once and a loop in the
        // definitions does not recurse forever.
        if (var.getFlags() == value)
        {
            return;
        }

        var.setFlags(value);
        FTDefinition ftDefinition = var.getDefinition();

        if (ftDefinition != null)
        {
            for (FTVariableAbstract arg : ftDefinition.getArgs())
            {
                propageFlag(arg, value);
            }
        }
    }

    public void clearProbabilities()
    {
        for (FTVariableAbstract var : _delegate.getAllVariables())
        {
            var.setProbability(Double.NaN);

            // Every variable gets a NaN probability, but only leaves have an event whose IFs are
            // cleared.
            if (var.isLeaf())
            {
                var.getEvent().clearIFs();
            }
        }
    }
    
    private FTVariableAbstract getDSFinition(FTVariableAbstract var)
    {
        // On est obligatoirement un DSF
        FTDefinition ftDefinition = var.getDefinition();
        
        // Returns the first argument of a DSF variable's definition, which callers treat as the
        // DSF definition variable; the definition must be non-null with at least one argument,
        // since iterator().next() throws NoSuchElementException on an empty collection.
        return ftDefinition.getArgs().iterator().next();
    }

    /**
     * Propage les flags d'export a partir de cette variable : FLAG_EXPORT_ALL pour les
     * variables atteintes, FLAG_EXPORT_DEF ou FLAG_EXPORT_LAW pour la definition d'un DSF.
     * 
     * @param var
     */
    public void propageFlagCompute(FTVariableAbstract var)
    {
        // Any flag other than NO means the variable was already reached, so each variable is
        // handled at most once per propagation; this relies on prepareWith resetting every flag to
        // NO first.
        if (var.getFlags() != FLAG_EXPORT_NO)
        {
            return;
        }

        // For a DSF link the linking variable itself is always exported, and the configuration
        // decides whether the DSF's own definition is expanded.
        if (var.getLink() != null && var.getLink().isDSF())
        {
            var.setFlags(FLAG_EXPORT_ALL);
            
            if (_config != null && _config.withDSFSubTree((DSFEquation) var.getLink().getSubTree()))
            {
                // var is reassigned to the definition variable, so the DSF variable keeps
                // FLAG_EXPORT_ALL while its definition gets FLAG_EXPORT_DEF and its arguments are
                // walked like any internal node.
                var = getDSFinition(var);
                
                var.setFlags(FLAG_EXPORT_DEF);
                
                FTDefinition ftDefinition = var.getDefinition();
                
                if (ftDefinition != null)
                {
                    for (FTVariableAbstract arg : ftDefinition.getArgs())
                    {
                        propageFlagCompute(arg);
                    }
                }
            } else
            {
                // Without the sub-tree the definition is only marked LAW and its arguments are not
                // walked, so nothing below it is reached; writeEqu skips it while
                // writeComputeEvents still lists it as an event.
                getDSFinition(var).setFlags(FLAG_EXPORT_LAW);
            }
        } else
        {
            // Interne a l'equation 
            var.setFlags(FLAG_EXPORT_ALL);
    
            // Example: with top event G1 = A and B, and B = C or D, the walk marks G1, A, B, C and
            // D with FLAG_EXPORT_ALL, and any variable not reachable from the root keeps
            // FLAG_EXPORT_NO.
            FTDefinition ftDefinition = var.getDefinition();
    
            if (ftDefinition != null)
            {
                for (FTVariableAbstract arg : ftDefinition.getArgs())
                {
                    propageFlagCompute(arg);
                }
            }
        }
    }

    /**
     * Prepare la generation des equations a partir de la racine donnee
     * (ou de l'evenement de tete si elle est nulle).
     *
     */
    public void prepareWith(FTConfig config, FTVariableAbstract root)
    {
        // Must be called before writeEqu, writeComputeEvents or writeComputeEquation, because
        // these read the flags and top event set here.
        _config = config;
        _ftTopEvent = root;

        // A null root means the whole tree, starting from the delegate's top event.
        if (_ftTopEvent == null)
        {
            _ftTopEvent = _delegate.getTopEvent();
        }

        if (_delegate.isBigTree())
        {
            // En big-tree toutes les variables sont ecrites
            setFlags(FLAG_EXPORT_ALL);
        } else
        {
            // En old tree, on propage a partir de la racine
            setFlags(FLAG_EXPORT_NO);
            // Propagation starts from _ftTopEvent, so passing a sub-tree root exports only that
            // sub-tree.
            propageFlagCompute(_ftTopEvent);
        }

        if (_LOG.isLoggable(Level.FINEST))
        {
            // Diagnostic only: groups the export names of variables not flagged ALL by flag value
            // and logs lines such as '0 : A, B' and '2 : C'; in big-tree mode every flag is ALL,
            // so nothing is logged.
            Map<Integer, StringBuilder> _mapLog = new HashMap<>();
            for (FTVariableAbstract var : _delegate.getAllVariables())
            {
                if (var.getFlags() == FLAG_EXPORT_ALL)
                {
                    continue;
                }

                StringBuilder log = _mapLog.get(var.getFlags());

                if (log == null)
                {
                    log = new StringBuilder();
                    _mapLog.put(var.getFlags(), log);
                }

                // A comma goes before every name except the first of its group.
                if (log.length() > 0)
                {
                    log.append(", ");
                }

                log.append(var.getExportName());
            }

            if (!_mapLog.isEmpty())
            {
                _LOG.finest("Flags for generate boolean formulae");

                for (Map.Entry<?, ?> entry : _mapLog.entrySet())
                {
                    _LOG.finest("     " + entry.getKey() + " : " + entry.getValue());
                }
            }
        }
    }

    /**
     * ecriture des definitions dans appendable
     *
     * @param out
     * @throws IOException
     */
    public void writeEqu(Appendable out) throws IOException
    {
        for (FTVariableAbstract var : _delegate.getAllVariables())
        {
            // Variables are written in the delegate's order; ALL and DEF variables contribute
            // their equation, LAW and NO variables are left out.
            if (var.getFlags() == FLAG_EXPORT_ALL ||
                var.getFlags() == FLAG_EXPORT_DEF)
            {
                var.writeEqu(out);
            }
        }
    }

    /**
     * @param writer
     * @param dbFolder
     * @param key
     * @param full
     * @throws IOException
     */
    private void writeDBFolderInformations(CRCWriter writer, DBFolder dbFolder, String key, boolean full) throws IOException
    {
        // Each item is an info line whose name is the key plus a suffix; names and free text go
        // through Util.appendForXml, while access rights are single characters appended as they
        // are. Owner, group, rights and comment lines appear only when set, so the list of keys
        // varies between folders.
        writer.append("    <info n='").append(key).append("' v='");
        Util.appendForXml(writer, dbFolder.getName().trim()).append("'/>\n");

        if (dbFolder.getUserOwner() != null)
        {
            writer.append("    <info n='").append(key).append("-Owner' v='");
            Util.appendForXml(writer, dbFolder.getUserOwner().getLogin()).append("'/>\n");
        }

        if (dbFolder.getGroupOwner() != null)
        {
            writer.append("    <info n='").append(key).append("-Group' v='");
            Util.appendForXml(writer, dbFolder.getGroupOwner().getName()).append("'/>\n");
        }

        if (dbFolder.getRightGroup() != null)
        {
            writer.append("    <info n='").append(key).append("-Access-Group' v='");
            writer.append(dbFolder.getRightGroup().getChar()).append("'/>\n");
        }

        if (dbFolder.getRightOther() != null)
        {
            writer.append("    <info n='").append(key).append("-Access-Other' v='");
            writer.append(dbFolder.getRightOther().getChar()).append("'/>\n");
        }

        writer.append("    <info n='").append(key).append("-Create-Date' v='");
        Util.appendForXml(writer, _dateFormat.format(dbFolder.getDateCreate())).append("'/>\n");

        String label = dbFolder.getDescription();

        // An empty description is treated like a missing one and writes no Comment line.
        if (label != null && label.length() > 0)
        {
            writer.append("    <info n='").append(key).append("-Comment' v='");
            Util.appendForXml(writer, label).append("'/>\n");
        }

        // Les informations suivantes sont reservees pour les versions
        if (full)
        {
		      // Only the Version call passes full; the creator comes from the 'object.creator'
		      // property, read only when the folder is a version and has an object.
		      DBObjProperty dbObjProp = null;
		
		      if (dbFolder.isVersion() && dbFolder.getObject() != null)
		      {
		          dbObjProp = dbFolder.getObject().getProperty("object.creator");
		      }
		
		      if (dbObjProp != null)
		      {
		          writer.append("    <info n='").append(key).append("-Create-By' v='");
		          Util.appendForXml(writer, dbObjProp.getValue()).append("'/>\n");
		      }
		
		      writer.append("    <info n='").append(key).append("-Modify-Date' v='");
		      Util.appendForXml(writer, _dateFormat.format(dbFolder.getDateModify())).append("'/>\n");
		
		      if (dbFolder.getUserModify() != null)
		      {
		          writer.append("    <info n='").append(key).append("-Modify-By' v='");
		          Util.appendForXml(writer, dbFolder.getUserModify().getLogin()).append("'/>\n");
		      }
		  }
    }

    /**
     * Ecriture des informations de l'arbre : projet, systeme, arbre, version,
     * droits d'acces, configuration et parametres du projet.
     *
     * @param root
     * @param writer
     * @param ccfg
     * @param daoFactory
     * @param dbUser
     * @param setDBRelations
     * @throws IOException
     */
    private void writeTreeInformations(FTVariableAbstract root, CRCWriter writer, FTConfig ccfg, CECFactory daoFactory, DBUser dbUser, Set<DBRelation> setDBRelations)
        throws IOException
    {
		    // Writes the tree element: Project, System, Tree and Version folder info, access
		    // flags, configuration DSF paths, mission time and project-level settings. Update is
		    // switched off after the opening tag and back on before the closing one, with short
		    // switches around the project lookup and the average attribute block.
		    writer.append("  <tree>\n");
		    writer.setUpdate(false);
		
		    // Information du projet
		    DBFolder folVersion = _delegate.getDBFolder();
		    // The version folder must have three ancestors, tree, system and project; a missing
		    // parent gives a NullPointerException on the next getParent call.
		    DBFolder folTree = folVersion.getParent();
		    DBFolder folSystem = folTree.getParent();
		    DBFolder folProject = folSystem.getParent();
		
		    writeDBFolderInformations(writer, folProject, "Project", false);
		    writeDBFolderInformations(writer, folSystem, "System", false);
		    writeDBFolderInformations(writer, folTree, "Tree", false);
		
		    if (_delegate.isBigTree())
		    {
		        writer.append("    <info n='Tree-BigTree' v='true'/>\n");
		    }
		
		    writeDBFolderInformations(writer, folVersion, "Version", true);
		
		    // Information pour les restrictions d'acces
		    boolean readOnly = false;
		
		    // ReadOnly ends true when any of these holds: the folder is read-only, the root is not
		    // the delegate's top event, the folder is frozen, or the user lacks WRITE access;
		    // Frozen and AccessWrite are also written as items of their own.
		    if (_delegate.getDBFolder().isReadOnly())
		    {
		        readOnly = true;
		    }
		
		    if (root != _delegate.getTopEvent())
		    {
		        readOnly = true;
		    }
		
		    if (_delegate.getDBFolder().isFreeze())
		    {
		        readOnly = true;
                writer.append("    <info n='Frozen' v='true'/>\n");
		    } else
		    {
		        writer.append("    <info n='Frozen' v='false'/>\n");
		    }
		
		    // A null user skips the DAO lookup and counts as no write access.
		    if (dbUser != null
		        && daoFactory.createFolderDAO().getAccessRight(_delegate.getDBFolder(), dbUser) == DBAccess.Right.WRITE)
		    {
                writer.append("    <info n='AccessWrite' v='true'/>\n");
		    } else
		    {
		        readOnly = true;
                writer.append("    <info n='AccessWrite' v='false'/>\n");
		    }
		
            writer.append("    <info n='ReadOnly' v='");
		    writer.append(readOnly ? "true" : "false").append("'/>\n");
		    writer.append("    <info n='Locked' v='");
            writer.append(_delegate.getDBFolder().isLocked() ? "true" : "false").append("'/>\n");
		
		    // Information de la configuration des subtree
		    if (ccfg != null)
		    {
		        // Only enabled DSF items are listed, each with its folder's reference path and its
		        // FRB setting.
		        writer.append("    <info n='Configuration' v='");
		        Util.appendForXml(writer, ccfg.getName()).append("'/>\n");
		
		        for (FTConfig.DSFConfigItem dsfPath : ccfg.getDSFItems())
		        {
		            if (!dsfPath.isEnable())
		            {
		                continue;
		            }
		
		            boolean frb = dsfPath.isFRB();
		
                    writer.append("    <dsf path='");
		            Util.appendForXml(writer, dsfPath.getDBFolder().getRefPath()).append("'");
                    writer.append(" frb='").append(frb ? "true" : "false").append("'/>\n");
		        }
		    }
		
		    // A NaN mission time means unset and writes no line; otherwise Double.toString is
		    // used, so a time of 10 prints as 10.0.
		    double missionTime = getComputeParameters().getTime();
		
		    if (!Double.isNaN(missionTime))
		    {
		        writer.append("    <info n='Mission-Time' v='");
		        Util.appendForXml(writer, Double.toString(missionTime)).append("'/>\n");
		    }
		
		    // Recuperation de la probabilite latente par defaut
		    DBObject dbProjectObject = folProject.getObject();
		
		    // Without a project object the latent probability, criticity, MBSA, average attribute
		    // and flight duration items are all skipped.
		    if (dbProjectObject != null)
		    {
		        DBObjProperty property = dbProjectObject.getProperty("project.latentprobability.defaultvalue");
		
		        if (property != null)
		        {
		            writer.append("    <info n='Latent-Probability' v='");
		            Util.appendForXml(writer, property.getValue()).append("'/>\n");
		        }
		
		        writer.setUpdate(true);
		        DBProject dbProject = null;
		        // findOrCreateWrap may return a wrap of another kind; only a DBProject enables the
		        // criticity and average attribute output.
		        DBWrap dbWrap = daoFactory.findOrCreateWrap(folProject);
		
		        if (dbWrap != null && dbWrap instanceof DBProject)
		        {
		            dbProject = (DBProject) dbWrap;
		        }
		
		        writer.setUpdate(false);
		
		        // Criticity is written only when the delegate names a level and the project has
		        // criteria; the first criterion whose name equals that level is used, and a level
		        // that matches none writes nothing.
		        if (_delegate.getCriticityLevel() != null && dbProject != null && !dbProject.getCriticityCriterium().isEmpty())
		        {
		            CriticityCriterion criterion = null;
		            String level = _delegate.getCriticityLevel();
		
		            for (CriticityCriterion curCriterion : dbProject.getCriticityCriterium())
		            {
		                if (curCriterion.getName().equals(level))
		                {
		                    criterion = curCriterion;
		                    break;
		                }
		            }
		
		            if (criterion != null)
		            {
		                writer.append("    <info n='Criticity' v='");
		                Util.appendForXml(writer, criterion.getName()).append("'/>\n");
		                writer.append("    <info n='Criticity-Probability' v='").append(Double.toString(criterion.getProbability())).append("'/>\n");
		                writer.append("    <info n='Criticity-OrderCuts' v='").append(Integer.toString(criterion.getOrder())).append("'/>\n");
		
                		writer.append("    <info n='Criticity-LSR-Latent' v='").append(Double.toString(criterion.getLSRLatent())).append("'/>\n");
                		writer.append("    <info n='Criticity-LSR-Evident' v='").append(Double.toString(criterion.getLSREvident())).append("'/>\n");
		            }
		        }
		
		        // Les informations pour MBSA
		        if (_delegate.getInitialConfMBSA() != null && !_delegate.getInitialConfMBSA().isEmpty())
		        {
                  	// Each MBSA item is written only when it is non-null and non-empty.
                  	writer.append("    <info n='InitialConfMBSA' v='");
		            Util.appendForXml(writer, _delegate.getInitialConfMBSA());
                	writer.append("'/>\n");
		        }
		
		        if (_delegate.getTargetMBSA() != null && !_delegate.getTargetMBSA().isEmpty())
		        {
                            writer.append("    <info n='TargetMBSA' v='");
		            Util.appendForXml(writer, _delegate.getTargetMBSA());
                            writer.append("'/>\n");
		        }
		
		        if (_delegate.getModelePathMBSA() != null && !_delegate.getModelePathMBSA().isEmpty())
		        {
                    writer.append("    <info n='ModelPathMBSA' v='");
		            Util.appendForXml(writer, _delegate.getModelePathMBSA());
                            writer.append("'/>\n");
		        }
		
		        // Attribute driver des averages
		        writer.setUpdate(true);
		
		        if (dbProject != null && !dbProject.getAttributeDrivers().isEmpty())
		        {
		            // Only the last attribute driver in the project's list is exported.
		            AverageAttributeDriver driver = dbProject.getAttributeDrivers().get(dbProject.getAttributeDrivers().size() - 1);
		            DBAttrib attr = driver.getAttribute();
		
		            int attrType = 0;
		
		            // Attribute type codes are NUMBER 1, STRING 2, ENUM 3 and 0 for any other
		            // type; event attributes below use the same codes.
		            switch (attr.getType())
		            {
		                case NUMBER:
		                    attrType = 1;
		                    break;
		                case STRING:
		                    attrType = 2;
		                    break;
		                case ENUM:
		                    attrType = 3;
		                    break;
		                default:
                            break;
		            }
		
		            String attrName = attr.toString();
		            // Ids number the criteria from 1 in the order getCriterions(false) returns
		            // them, so three criteria get ids 1, 2 and 3.
		            int id = 1;
		
		            for (AverageAttributeCriterion crit : driver.getCriterions(false))
		            {
                        writer.append("    <attr-avg");
                        writer.append(" id='").append(Integer.toString(id)).append("'");
                        writer.append(" n='");
	                    Util.appendForXml(writer, attrName).append("'");
                        writer.append(" t='").append(Integer.toString(attrType)).append("'");
                        writer.append(" o='");
	                    Util.appendForXml(writer, crit.getCriterion().getOperator().toString()).append("'");
                        writer.append(" d='");
	                    Util.appendForXml(writer, crit.getCriterion().getData()).append("'");
                        writer.append(" c='");
	                    Util.appendForXml(writer, crit.getChoice().toString()).append("'");
		
		                // A default parameter also adds its relation to setDBRelations, so
		                // writeComputeEvents later lists that parameter; a criterion without one
		                // gets no p attribute.
		                Param critParam = crit.getDefaultParameter();
		
		                if (critParam != null)
		                {
	                        critParam.addRelation(_delegate.getDBFolder(), "TREE_V", setDBRelations);
                            writer.append(" p='");
		                    Util.appendForXml(writer, crit.getDefaultParameter().toString()).append("'");
		                }
		                writer.append("/>\n");
		
		                id++;
		            }
		        }
		
		        writer.setUpdate(false);
		
		        // Le temps moyen
		        DBObjProperty property1 = dbProjectObject.getProperty("project.flightduration.averagevalue");
		
		        if (property1 != null)
		        {
	    	        // The average flight duration is copied as its stored text, like the latent
	    	        // probability above.
	    	        writer.append("    <info n='Average-Flight-Duration' v='");
	                Util.appendForXml(writer, property1.getValue()).append("'/>\n");
                }

		        writer.setUpdate(true);
		    }
		
		    writer.setUpdate(true);
		    writer.append("  </tree>\n");
    }

    /**
     * ecriture des evenements
     * 
     * @throws IOException
     */
    public void writeComputeEvents(FTVariableAbstract root, CRCWriter writer, boolean withCCF, FTConfig ccfg, CECFactory daoFactory, DBUser dbUser)
        throws IOException
    {
		    // The declared encoding must match the charset of the writer supplied by the
		    // caller.
		    writer.append("<?xml version='1.0' encoding='iso-8859-15'?>\n");
		    // The document holds the tree element, then events, then an optional parameters list.
		    writer.append("<tree-informations>\n");
		
		    // Filled by addRelation calls while both the tree information and the events are
		    // written, and read only after the events are closed to emit the parameters.
		    Set<DBRelation> setDBRelations = new HashSet<>();
		    // One DoubleFormatJava instance formats every law and parameter value in this
		    // document.
		    DoubleFormat format = new DoubleFormatJava();
		
            // Ecriture des informations de l'arbre
            writeTreeInformations(root, writer, ccfg, daoFactory, dbUser, setDBRelations);
		
		    writer.append("  <events>\n");
		
		    // Every variable not flagged NO becomes an event, including LAW-flagged DSF
		    // definitions.
		    for (FTVariableAbstract item : _delegate.getAllVariables())
		    {
		        if (item.getFlags() == FLAG_EXPORT_NO)
		        {
		            continue;
		        }
		
		        String computeName = item.getExportName();
		        boolean usedForCCF = false;
		
		        if (withCCF && item.isLeaf())
		        {
		        }
		
		        // Ecrite generique de la definition de la variable
		        writer.append("    <evt");
                writer.append(" n='");
	            Util.appendForXml(writer, computeName).append("'");
		
		        // Event type: 0 for the root, 2 for a leaf, 1 for a leaf flagged DEF and for a
		        // non-leaf without link, 4 for a non-DSF link and 5 for a DSF link. The root test
		        // comes first, so a root that is also a leaf is type 0.
		        int t = 1;
		
		        if (item == root)
		        {
		            t = 0;
		        } else if (item.isLeaf())
		        {
		            if (item.getFlags() == FLAG_EXPORT_DEF)
		            {
		                t = 1;
		            } else
		            {
		                t = 2;
		            }
		        } else if (item.getLink() != null)
		        {
		            if (item.getLink().isDSF())
		            {
		                t = 5;
		            } else
		            {
		                t = 4;
		            }
		        }
		
                // Type 3 replaces 2 only for a leaf when usedForCCF is set.
                writer.append(" t='").append(Integer.toString(t == 2 && usedForCCF ? 3 : t)).append("'");
		
		        // Variables that are not internal are marked ext='true'.
		        if (!item.isIntern())
		        {
	                writer.append(" ext='true'");
		        }
		
		        // Types 0 and 1 carry only a label and a GSR mark; with neither, the element
		        // closes at once, as in an evt with only n and t.
		        if (t == 1 || t == 0)
		        {
		            FTDefinition ftDefinition = item.getDefinition();
		            boolean bGSR = ftDefinition != null && ftDefinition.isGSR();
		            String label = item.getLabel();
		
		            if (label.isEmpty() && !bGSR)
		            {
	                    writer.append("/>\n");
		                continue;
		            }
		
		            writer.append(">\n");
		
		            if (!label.isEmpty())
		            {
                        writer.append("      <fld n='label' v='");
		                Util.appendForXml(writer, label).append("'/>\n");
		            }
		
		            if (bGSR)
		            {
	                    writer.append("      <fld n='gsr' v='true'/>\n");
		            }
		            writer.append("    </evt>\n");
		            continue;
		        }
		
		        // Type 2 leaves write state, laws, label, generic mark, FRB path and attributes as
		        // child elements.
		        if (t == 2)
		        {
		            writer.append(">\n");
		            FTEvent ftEvent = item.getEvent();
		
		            if (ftEvent.getState() != FTEvent.State.DEFAULT)
		            {
	                    // The state is written as its enum ordinal, so reordering FTEvent.State
	                    // changes the file; DEFAULT writes nothing.
	                    writer.append("      <fld n='state' v='").append(Integer.toString(ftEvent.getState().ordinal())).append("'/>\n");
		            }
		
		            if (ftEvent.getLaw() != null)
		            {
		                // addRelation records the law's parameter links against the tree folder so
		                // they reach the parameters section; the FMEA marker is then stripped from
		                // the formatted text before writing.
		                ftEvent.getLaw().addRelation(_delegate.getDBFolder(), "TREE_V", setDBRelations);
		                String bufferLaw = LawFormat.DEFAULT.format(ftEvent.getLaw(), format);
		
		                // An empty formatted law writes no field.
		                if (bufferLaw.length() > 0)
		                {
		                    String law = bufferLaw.replace(ParamFMEA.FLAG_FMEA, "");
                            writer.append("      <fld n='law' v='");
		                  Util.appendForXml(writer, law).append("'/>\n");
		                }
		            }
		
		            // Inspection and in-flight test laws follow the same pattern as the main law,
		            // but any FMEA marker is kept.
		            if (ftEvent.isInspected())
		            {
		                ftEvent.getInspected().addRelation(_delegate.getDBFolder(), "TREE_V", setDBRelations);
		                String buffer = LawFormat.DEFAULT.format(ftEvent.getInspected(), format);
		
		                if (buffer.length() > 0)
		                {
                            writer.append("      <fld n='inspected' v='");
		                    Util.appendForXml(writer, buffer).append("'/>\n");
		                }
		            }
		
		            if (ftEvent.isInflightTested())
		            {
		                ftEvent.getInflightTested().addRelation(_delegate.getDBFolder(), "TREE_V", setDBRelations);
		                String buffer = LawFormat.DEFAULT.format(ftEvent.getInflightTested(), format);
		
		                if (buffer.length() > 0)
		                {
                            writer.append("      <fld n='inflight' v='");
		                    Util.appendForXml(writer, buffer).append("'/>\n");
		                }
		            }
		
		            if (!item.getLabel().isEmpty())
		            {
                        writer.append("      <fld n='label' v='");
		                Util.appendForXml(writer, item.getLabel()).append("'/>\n");
		            }
		
		            if (item.isGeneric())
		            {
	                    writer.append("      <fld n='generic' v='true'/>\n");
		            }
		
		            if (ftEvent.getModelLaw() != null)
		            {
                        // The FRB field holds the reference path of the event's model law.
                        writer.append("      <fld n='frb' v='");
		                Util.appendForXml(writer, ftEvent.getModelLaw().getRefPath()).append("'/>\n");
		
		                String fmea = "";
		
		                if (!fmea.isEmpty() && !"-".equals(fmea))
		                {
                            writer.append("      <fld n='fmea' v='");
		                    Util.appendForXml(writer, fmea).append("'/>\n");
		                }
		            }
		
		            for (DBAttrib.Value dbValue : ftEvent.getAttributes())
		            {
		                // Each attribute gets its key's reference path, the type code and its
		                // value text; a type outside the three codes writes the literal text
		                // 'null' with type 0.
		                String attrName = dbValue.getKey().getRefPath();
		                int tAttr = 0;
		                String vAttr = "null";
		
		                switch (dbValue.getKey().getType())
		                {
		                    case NUMBER:
		                        tAttr = 1;
		                        vAttr = dbValue.getValue().toString();
		                        break;
		                    case STRING:
		                        tAttr = 2;
		                        vAttr = dbValue.getValue().toString();
		                        break;
		                    case ENUM:
		                        tAttr = 3;
		                        vAttr = dbValue.getValue().toString();
		                        break;
                            default:
                                break;
		                }
		
                        writer.append("      <attr");
                        writer.append(" n='");
			            Util.appendForXml(writer, attrName).append("'");
                        writer.append(" v='");
	                    Util.appendForXml(writer, vAttr).append("'");
                        writer.append(" t='").append(Integer.toString(tAttr)).append("'");
                        writer.append("/>\n");
		            }
		            writer.append("    </evt>\n");
		            continue;
		        } else
		        {
		            // Link types 4 and 5 write only the name, type and ext attributes.
		            writer.append("/>\n");
		            continue;
		        }
		
		    }
		
		    writer.append("  </events>\n");
		
		    // Ecriture des parametres
		    if (setDBRelations.size() > 0)
		    {
		        writer.append("  <parameters>\n");
		
		        for (DBRelation dbRelation : setDBRelations)
		        {
		            // Only relations whose destination type is PARAMETER and whose wrap has family
		            // PARAMETER are written; all others are dropped.
		            if (dbRelation.getTypeDestination().equals("PARAMETER"))
		            {
		                DBWrap dbWrap = daoFactory.findOrCreateWrap(dbRelation.getDestination());
		
		                if (dbWrap != null && dbWrap.getFamily() == DBFolder.Family.PARAMETER)
		                {
		                    DBParam dbParam = (DBParam) dbWrap;
		                    String buffer = LawFormat.DEFAULT.format(dbParam.getValue(), format);
		
                    		writer.append("    <param");
            	            // The name is wrapped in &apos; entities, so once the XML is parsed a
            	            // path P reads as 'P'.
            	            writer.append(" n='&apos;");
	                        Util.appendForXml(writer, dbParam.getRefPath()).append("&apos;'");

                    		writer.append(" v='");
		                    Util.appendForXml(writer, buffer).append("'");

                    		// The parameter's reference id is written as a decimal long.
                    		writer.append(" id='").append(Long.toString(dbParam.getRefID())).append("'");
                		    writer.append("/>\n");
		                }
		            }
		        }
		        writer.append("  </parameters>\n");
		    }
		
		    writer.append("</tree-informations>\n");
    }

    /**
     * Lance la generation Xml des evenements et retourne son CRC.
     * 
     * @param fileXml
     * @param ftRoot
     * @param useCCF
     * @param ftConfig
     * @param daoFactory
     * @param dbUser
     * @return
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public String generateModelEvents(File fileXml, FTVariableAbstract ftRoot, boolean useCCF, FTConfig ftConfig, CECFactory daoFactory, DBUser dbUser) throws IOException, NoSuchAlgorithmException
    {
    		String crcXml = null;

        // The file is scheduled for deletion when the JVM exits, so callers must use it within the
        // same process; the returned CRC is read from the writer once all events are written.
        fileXml.deleteOnExit();

		    CRCWriter writerXml = null;
		
		    try
		    {
		        // Generation du XML
		        writerXml = new CRCWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileXml), Charset.forName("ISO-8859-15"))));
		        writeComputeEvents(ftRoot, writerXml, useCCF, ftConfig, daoFactory, dbUser);
		        crcXml = writerXml.getCRC();
		    } finally
		    {
		        if (writerXml != null)
		        {
		            // Close runs even when writing throws; the exception then propagates and no
		            // CRC is returned.
		            writerXml.close();
		        }
		    }
		    return crcXml;
    }

    /**
     * @param fileDag
     * @param cecFactory
     * @return
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public String generateEquation(File fileDag, CECFactory cecFactory) throws IOException, NoSuchAlgorithmException
    {
    		String crcDag = null;

    		// Same pattern as generateModelEvents for the equation file; FileWriter encodes with
    		// the platform default charset.
    		fileDag.deleteOnExit();
		    CRCWriter writerDag = null;
		
		    try
		    {
		        writerDag = new CRCWriter(new BufferedWriter(new FileWriter(fileDag)));
		        writeComputeEquation(writerDag, cecFactory);
		        crcDag = writerDag.getCRC();
		        _LOG.finest("CRC DAG generated: " + crcDag);
		    } finally
		    {
		        if (writerDag != null)
		        {
		            writerDag.close();
		        }
		    }

		    return crcDag;
    }

    /**
     * @param writer
     * @param cecFactory
     * @throws IOException
     */
    public void writeComputeEquation(Writer writer, CECFactory cecFactory) throws IOException
    {
        // Big trees copy the stored DAG instead of using the in-memory flags; other trees write
        // the equations selected by prepareWith through writeEqu.
        if (_delegate.isBigTree())
        {
            // The version folder's object must hold a model of nature 'tree.dag'; otherwise an
            // IOException is thrown before any output.
            DBObjModel modelDag = _delegate.getDBFolder().getObject().getModel("tree.dag");
            
            if (modelDag == null)
            {
                throw new IOException("Le DBFolder/DBObject n'a pas de modele ayant la bonne nature 'tree.dag'");
            }
            
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(modelDag);

            if (istream == null)
            {
                throw new IOException("Probleme au niveau de la base de donnee pour recuperer le flux d'equation");
            }

            // Decompression du flux d'equation
            InflaterInputStream iInflaterStream = new InflaterInputStream(istream, new Inflater());

            // The stored stream is zlib-compressed; InputStreamReader without a charset decodes
            // with the platform default.
            BufferedReader iReader = new BufferedReader(new InputStreamReader(iInflaterStream));

            try
            {
	            // Generation du DAG
                ConsumerReader consume = new ConsumerReader(iReader, writer);
		            // The parser reads the inflated text through ConsumerReader, which is also
		            // given the output writer; consume is closed before the error check, so a
		            // big-tree error surfaces only after the whole parse.
		            EquBoolStdParser parser = new EquBoolStdParser(consume, null);
		            parser.run();
		            consume.close();
		
		            if (parser.isBigError())
		            {
		                throw new IOException(ResMsgArbor.getString("MSG_ERR_COMPATIBLE_BIGTREE"));
		            }
		
		            // After the parsed equations, each leaf appends its house event to the same
		            // writer.
		            for (FTVariableAbstract var : _delegate.getAllVariables())
		            {
		            	  if (var.isLeaf())
		                {
		                    var.writeHouseEvent(writer);
		                }
		            }
            } finally
            {
                // Closing the reader also closes the inflater stream and the database stream
                // beneath it, even when parsing throws.
                if (iReader != null)
                {
                    iReader.close();
                }
            }
        } else
        {
            writeEqu(writer);
        }
    }
}
