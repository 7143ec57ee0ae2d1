/*
 * Checks a fault tree .dag file by running a local BDD engine executable (CeciliaBDD or Aralia4)
 * as a child process, and builds the Swing panel for choosing the local and distributed engines
 * and the compute type. The first call to displayOption or refreshOptions runs prepareOptions
 * once, using a null _computeType as the marker. prepareOptions probes each engine by launching
 * it, sets the validity flags and picks default engine and compute choices from system properties.
 * refreshOptionsFromLauncher then applies choices saved in the launcher, and the panel's listeners
 * write user changes back to it. createSession needs _engineLocal, which only prepareOptions sets,
 * so it throws until one of those calls has run and found a working local engine.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineProcess;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Plugin de verification d'un fichier .dag par le moteur BDD local (Aralia4 ou CeciliaBDD),
 * et panneau d'options pour le choix des moteurs et du type de calcul.
 */


public class PluginCmdEngine extends AbstractPluginModel implements PluginMAction, EngineBDDConfig {

    /**
     * Static, so one logger serves every instance; it is named after the package, not the class.
     */
    private static Logger _LOG = Logger.getLogger(PluginCmdEngine.class.getPackage().getName());
    
    public static final String PROP_COMPUTE_KEEPFILE = "cecilia.ft.compute.KeepFile";
    public static final String PROP_COMPUTE_KEEPFILE_MEL = "cecilia.ft.compute.KeepFile.MEL";
    
    /**
     * Holds the name of the preferred local engine, read by prepareOptions; the name must match an
     * EngineType constant.
     */
    public static final String PROP_BDDENGINE_LOCAL = "cecilia.ft.engine.select.Local";          // default : CeciliaBDD or Aralia4
    /**
     * When true, the local engine combo is disabled and the local engine saved in the launcher is
     * ignored.
     */
    public static final String PROP_BDDENGINE_LOCAL_DISABLE = "cecilia.ft.engine.select.LocalDisable";
    public static final String PROP_BDDENGINE_DISTRIB = "cecilia.ft.engine.select.Distrib";        // default : Aralia4
    public static final String PROP_BDDENGINE_DISTRIB_DISABLE = "cecilia.ft.engine.select.DistribDisable";

    /**
     * Used as a prefix: the engine's string form is appended, so each engine reads its own key. If
     * that key is absent, the launcher option "plugable.option.path" is used, with "." as its
     * default.
     */
    public static final String PROP_BDDENGINE_PATH  = "cecilia.ft.engine.define.Path";           // default : . (repertoire par defaut de la plateforme courante)
    /**
     * Per-engine suffix as for the path; gives the executable's file name, resolved under the
     * engine path.
     */
    public static final String PROP_BDDENGINE_EXEC  = "cecilia.ft.engine.define.Exec";
    /**
     * Per-engine key naming a wrapper executable that goes in front of the engine on the command
     * line; an empty value means no wrapper.
     */
    public static final String PROP_BDDENGINE_CTRL  = "cecilia.ft.engine.define.Ctrl";           // default : ""
    public static final String PROP_BDDENGINE_CTRL_OPTIONS  = "cecilia.ft.engine.define.CtrlOptions"; // default : ""

    /**
     * Per-engine suffix; read by getMemoryMax(EngineType).
     */
    public static final String PROP_BDDENGINE_MEMORYMAX = "cecilia.ft.engine.memory.Max";     // default 64Go
    /**
     * LOCAL compute uses this key, and every other compute type uses the MaxDistrib key below.
     */
    static final String PROP_BDDENGINE_MEMORYMAX_LOCAL = "cecilia.ft.engine.memory.MaxLocal";     // default 12Go
    static final String PROP_BDDENGINE_MEMORYMAX_DISTRIB = "cecilia.ft.engine.memory.MaxDistrib"; // default 64Go

    /**
     * Must hold a ComputeType constant name, because ComputeType.valueOf throws on any other text.
     */
    public static final String PROP_BDDENGINE_TYPE_DEFAULT = "cecilia.ft.engine.type.Default"; // default : Local

    /**
     * Boolean.getBoolean treats only "true", ignoring case, as set; any other value leaves the
     * compute type enabled.
     */
    public static final String PROP_BDDENGINE_TYPE_LOCAL_DISABLE = "cecilia.ft.engine.type.LocalDisable";

    public static final String PROP_BDDENGINE_TYPE_DISTRIB_DISABLE = "cecilia.ft.engine.type.DistribDisable";

    public static final String PROP_BDDENGINE_TYPE_AUTO_DISABLE = "cecilia.ft.engine.type.AutomaticDisable";
    public static final String PROP_BDDENGINE_TYPE_AUTO_WLEAF = "cecilia.ft.engine.type.AutomaticWeightLeaf";
    public static final String PROP_BDDENGINE_TYPE_AUTO_WGATE = "cecilia.ft.engine.type.AutomaticWeightGate";
    public static final String PROP_BDDENGINE_TYPE_AUTO_LIMIT = "cecilia.ft.engine.type.AutomaticLimit";

    // Les proprietes spécifiques à Aralia4
    static class DP4Aralia4 {

	/**
	 * Per-engine keys of the same form the concatenated keys above take for each engine.
	 */
	static final String PROP_BDDENGINE_PATH_ARALIA4 = "cecilia.ft.engine.define.PathAralia4";
	static final String PROP_BDDENGINE_EXEC_ARALIA4 = "cecilia.ft.engine.define.ExecAralia4";
	static final String PROP_BDDENGINE_CTRL_ARALIA4 = "cecilia.ft.engine.define.CtrlAralia4";
	static final String PROP_BDDENGINE_CTRL_OPTIONS_ARALIA4 = "cecilia.ft.engine.define.CtrlOptionsAralia4";
	static final String PROP_BDDENGINE_MEMORYMAX_ARALIA4 = "cecilia.ft.engine.memory.MaxAralia4";
    }

    // Les proprietes spécifiques à CeciliaBDD
    static class DP4CeciliaBDD {
	static final String PROP_BDDENGINE_PATH_CECILIABDD = "cecilia.ft.engine.define.PathCeciliaBDD";
	static final String PROP_BDDENGINE_EXEC_CECILIABDD = "cecilia.ft.engine.define.ExecCeciliaBDD";
	static final String PROP_BDDENGINE_CTRL_CECILIABDD = "cecilia.ft.engine.define.CtrlCeciliaBDD";
	static final String PROP_BDDENGINE_CTRL_OPTIONS_CECILIABDD = "cecilia.ft.engine.define.CtrlOptionsCeciliaBDD";
	static final String PROP_BDDENGINE_MEMORYMAX_CECILIABDD = "cecilia.ft.engine.memory.MaxCeciliaBDD";
    }

    /**
     * Set by displayOption and refreshOptions. It may be null while verifyEngine runs, but
     * refreshOptionsFromLauncher and the panel listeners dereference it.
     */
    Plugable _launcher = null;

    /**
     * Memory sizes in Go, parsed by getMemoryItems when the list property is absent.
     */
    public static final String DEFAULT_DEFINE_MEMORY_LIST = "2,4,6,8,12,14,16,24,30,32,45,48,60,64";
    public static final String PROP_DEFINE_MEMORY_LIST = "cecilia.ft.engine.memory.List";


    /**
     * Results of the startup probes in prepareOptions; _engineLocalIsValid is true when at least
     * one engine passed.
     */
    boolean _engineLocalCeciliaBDDIsValid = false;
    boolean _engineLocalAralia4IsValid = false;
    boolean _engineLocalIsValid = false;
    /**
     * Null when no local engine passed its probe, which makes createSession throw.
     */
    EngineType _engineLocal;

    EngineType _engineDistrib;
    /**
     * Set to true without any probe.
     */
    boolean _engineDistribIsValid = false;

    boolean _computeLocalIsValid = false;
    boolean _computeAutoIsValid = false;
    boolean _computeDistribIsValid = false;
    /**
     * A null value means prepareOptions has not run yet; displayOption and refreshOptions test it
     * to run the setup only once.
     */
    ComputeType _computeType;

    /**
     * Classe de controle de l'execution du moteur.
     *
     */

    static class EngineVerify implements EngineControl {

	/**
	 * Any stderr message sets the flag, even an empty one. Text is appended only while the buffer
	 * holds fewer than 1024 chars, so the last append can overshoot. Example: at 1000 chars a
	 * 200-char message gives 1200, and every later message is dropped.
	 */
	boolean _withError = false;
	StringBuffer _errorBuffer = new StringBuffer ();


	/**
	 * Never asks for cancellation, so the engine process runs until it exits by itself.
	 */
	public boolean isCanceled() {
	    return false;
	}
	
	/**
	 * Standard output and user messages are discarded; only stderr affects the result.
	 */
	public void appendOut(String msg) {
	}

	public void appendErr(String msg) {
	    _withError = true;
	    if (_errorBuffer.length() < 1024)
		_errorBuffer.append(msg);
	}

	public void appendUserMsg(String msg) {
	}
    }

    /**
     * Verification que l'engine specifie est correcte.
     * Les engines possibles sont aralia4 ou ceciliabdd.
     * L'engine local est choisi dans l'ordre CeciliaBDD et sinon Aralia4
     *
     */

    public boolean verifyEngine (EngineType engine) {
	// Positionnement des parametres
	// pour l'execution du moteur.


	String enginePath = System.getProperty(PROP_BDDENGINE_PATH + engine.toString());
	// A per-engine system property takes precedence; otherwise the launcher's path option is used,
	// defaulting to ".".
	if (enginePath == null && _launcher != null)
	    enginePath = PlugableUtility.getStrOpt(_launcher, "plugable.option.path", ".");
	StringBuffer engineFile = new StringBuffer (1024);
	engineFile.append(new File(enginePath).getAbsolutePath());
	engineFile.append(File.separator);
	engineFile.append(System.getProperty(PROP_BDDENGINE_EXEC + engine.toString()));

	// A missing executable makes the engine invalid. It is logged only at FINEST, so it is silent
	// at normal log levels.
	if (! new File (engineFile.toString()).isFile()) {
	    _LOG.finest("Don't find : " + engineFile);
	    return false;
	}
	
	// Builds the command line again, including the optional wrapper; a missing wrapper also makes
	// the engine invalid.
	List<String> execArray = createExecLine (engine);
	
	if (execArray == null)
	    return false;

	String[] args = new String[execArray.size()];

	EngineVerify ctrl = new EngineVerify ();
	// Aralia4 receives "exit;\n" on its input, while CeciliaBDD receives empty input.
	String inputCmd = (engine == EngineType.Aralia4) ? "exit;\n" : "";
	EngineProcess thread = new EngineProcess (execArray.toArray(args), null, inputCmd, ctrl);
	
	// run() is called directly, so the probe executes on the calling thread, and this method waits
	// for it to return.
	thread.run();


	// For Aralia4, any stderr output counts as failure.
	switch (engine) {
	case Aralia4 :
	    if (ctrl._withError) {
		// Marks truncation once the capture limit has been reached.
		if (ctrl._errorBuffer.length() >= 1024)
		    ctrl._errorBuffer.append("\n...\n");
		_LOG.info("Aralia4 engine with error : \n" + ctrl._errorBuffer.toString());
		return false;
	    }
	    break;
	// Any captured error text containing that phrase is accepted, even if other messages appear
	// beside it.
	case CeciliaBDD :
	    // sans fichier en argument, CeciliaBDD signale "No arguments files" : ce n'est pas une erreur ici
	    if (ctrl._withError && ! ctrl._errorBuffer.toString().contains("No arguments files")) {
		if (ctrl._errorBuffer.length() >= 1024)
		    ctrl._errorBuffer.append("\n...\n");

		_LOG.info("CeciliaBDD engine with error : \n" + ctrl._errorBuffer.toString());

		return false;
	    }
	    break;
	}    

	// Also reached when the engine wrote nothing to stderr.
	return true;
    }


    /**
     * Creation de la ligne d'execution avec une liste de parametres.
     *
     */

    private ArrayList<String> createExecLine (EngineType engine) {
	// Positionnement des parametres
	// pour l'execution du moteur.


	String enginePath = System.getProperty(PROP_BDDENGINE_PATH + engine.toString());
	// Same path resolution as verifyEngine, so both methods agree on which file is the engine.
	if (enginePath == null && _launcher != null)
	    enginePath = PlugableUtility.getStrOpt(_launcher, "plugable.option.path", ".");
	StringBuffer engineFile = new StringBuffer (1024);
	engineFile.append(new File(enginePath).getAbsolutePath());
	engineFile.append(File.separator);
	engineFile.append(System.getProperty(PROP_BDDENGINE_EXEC + engine.toString()));

	// Returning null tells callers the configuration cannot run: verifyEngine marks the engine
	// invalid and createSession throws.
	if (! new File (engineFile.toString()).isFile()) {
	    _LOG.finest("Don't find (in createExecLine) : " + engineFile.toString());
	    return null;
	}
	
	ArrayList<String> execArray = null;

	// Fichier de controle executif
	String ctrlFile = System.getProperty (PROP_BDDENGINE_CTRL + engine.toString());

	// With a wrapper the command is wrapper, its options, then the engine. Example: Ctrl "wrap.sh"
	// and CtrlOptions "-a -b" give [<path>/wrap.sh, -a, -b, <path>/<exec>] when wrap.sh is not an
	// existing file as given.
	if (ctrlFile != null && ctrlFile.length() > 0) {
	    // un fichier de controle c'est 1 executable + ses options
	    execArray = new ArrayList<> (20);

	    // The wrapper is used as written when it names an existing file (absolute, or relative to
	    // the working directory); otherwise it is looked up under the engine path.
	    if (new File (ctrlFile).isFile()) {
		execArray.add(ctrlFile);
	    } else {
		StringBuffer execLine = new StringBuffer ();
		execLine.append(new File(enginePath).getAbsolutePath());
		execLine.append(File.separator);
		execLine.append(ctrlFile);
		
		if (! new File (execLine.toString()).isFile()) {
		    _LOG.finest("Don't find (in createExecLine) : " + execLine.toString());
		    return null;
		}

		execArray.add(execLine.toString());
	    }

	    String ctrlOpts = System.getProperty (PROP_BDDENGINE_CTRL_OPTIONS + engine.toString());

	    if (ctrlOpts != null && ctrlOpts.length() > 0) {
		// Default StringTokenizer delimiters split on whitespace, with no quoting, so an option
		// cannot contain spaces.
		StringTokenizer st = new StringTokenizer(ctrlOpts);
		while (st.hasMoreTokens()) {
		    execArray.add (st.nextToken());
		}
	    }
	} else {
	    execArray = new ArrayList<> (10);
	}

	// The engine is always the last element, so callers can add their own arguments after it.
	execArray.add(engineFile.toString());

	return execArray;
    }

    /**
     * Creation de la ligne d'execution avec une liste de parametres.
     *
     */

    public List<String> createExecLine () {
	// Uses the current local engine choice, which the panel combo or saved launcher options may
	// have changed.
	return createExecLine (_engineLocal);
    }


    /**
     * Returns the distributed engine when distrib is true, otherwise the local one; either can be
     * null before prepareOptions.
     */
    public EngineType getEngineType (boolean distrib) {
	return distrib ? _engineDistrib : _engineLocal;
    }

    private void setComputeType (ComputeType value) {
	_computeType = value;
    }

    /**
     * Throws until prepareOptions has run, so callers must go through displayOption or
     * refreshOptions first.
     */
    public ComputeType getComputeType () {
	if (_computeType == null)
	    throw new NullPointerException ();
	return _computeType;
    }

    /**
     * List des valeurs possible de memoire (en Go)
     * par defaut la list est DEFAULT_DEFINE_MEMORY_LIST.
     * 
     */

    public Collection<Integer> getMemoryItems () {
        String property
                = System.getProperty(PROP_DEFINE_MEMORY_LIST, DEFAULT_DEFINE_MEMORY_LIST);

        // Items are not trimmed, so an item with spaces such as " 4" fails to parse and is only
        // logged.
        List<String> items = Arrays.asList(property.split(","));

        // TreeSet sorts ascending and removes duplicates. Example: "8,4,4,-1,x" yields [4, 8],
        // since -1 is rejected and "x" is logged.
        Collection<Integer> result = new TreeSet<Integer>();
        for (String item : items) {
            try {
                int value = Integer.parseInt(item);
                if (value >= 0)
                    result.add(value);
            } catch (NumberFormatException err) {
                _LOG.info("Error parsing property '" + PROP_DEFINE_MEMORY_LIST
                        + "' for item '" + item + "'");
            }
        }
        return result;
    }

    /**
     * Valeur de la memoire maximum repartie disponible pour l'engine
     * (PROP_BDDENGINE_MEMORYMAX + engine).
     *
     */

    public int getMemoryMax (EngineType engine) {
	// Integer.getInteger returns 64 when the key is absent or its value does not parse as an int.
	return Integer.getInteger (PROP_BDDENGINE_MEMORYMAX + engine, 64);
    }

    /**
     * Valeur de la memoire maximum repartie disponible
     * (PROP_BDDENGINE_MEMORYMAX_LOCAL ou PROP_BDDENGINE_MEMORYMAX_DISTRIB).
     *
     */

    public int getMemoryMax (ComputeType compute) {
	// Only LOCAL uses the local limit (default 12); AUTOMATIC and DISTRIB both read the
	// distributed limit (default 64).
	if (compute == ComputeType.LOCAL) 
	    return Integer.getInteger (PROP_BDDENGINE_MEMORYMAX_LOCAL, 12);
	else
	    return Integer.getInteger (PROP_BDDENGINE_MEMORYMAX_DISTRIB, 64);
    }

    /**
     * Configuration du compute_type avec prise en compte des possibilites.
     * Si pas autorisé, le compute_type reste inchangé.
     *
     */

    private void validCompute (ComputeType computeType) {
	// LOCAL needs both its own flag and a valid local engine. AUTOMATIC only needs a valid local
	// engine, since _computeAutoIsValid is not consulted here. Any other type is always accepted.
	switch (computeType) {
	case LOCAL : 
	    if (_computeLocalIsValid && _engineLocalIsValid) 
		setComputeType(computeType);
	    break;
	case AUTOMATIC : 
	    if (_engineLocalIsValid) 
		setComputeType(computeType);
	    break;
	default :
	    setComputeType(computeType);
	    break;
	}
    }

    /**
     * Preparation des differents parametres à leur valeur implicite,
     * puis lecture éventuelle des configurations de leur modification.
     *
     */

    private void prepareOptions () {
	// Each probe launches the engine process, which makes this costly; the null check in the
	// callers keeps it to one run. CeciliaBDD is probed before Aralia4.
	_engineLocalCeciliaBDDIsValid = verifyEngine (EngineType.CeciliaBDD);
	if (! _engineLocalCeciliaBDDIsValid)
	    _LOG.fine("BoolEquation - Pas de calcul local avec CeciliaBDD");

	_engineLocalAralia4IsValid = verifyEngine (EngineType.Aralia4);		
	if (! _engineLocalAralia4IsValid)
	    _LOG.fine("BoolEquation - Pas de calcul local avec Aralia4");

	_engineLocalIsValid = _engineLocalCeciliaBDDIsValid || _engineLocalAralia4IsValid;
	
	// pour le moment l'engine distant n'est pas testé.

	_engineDistribIsValid = true;

	// With no local engine, DISTRIB is forced and all three flags are cleared, so the panel
	// disables every compute radio button.
	if (! _engineLocalIsValid) {
	    // en distrib seul
	    setComputeType(ComputeType.DISTRIB);
	    _computeLocalIsValid = false;
	    _computeAutoIsValid = false;
	    _computeDistribIsValid = false;
	} else {
	    // des options à retenir

	    _computeLocalIsValid = ! Boolean.getBoolean(PROP_BDDENGINE_TYPE_LOCAL_DISABLE);
	    _computeAutoIsValid = ! Boolean.getBoolean(PROP_BDDENGINE_TYPE_AUTO_DISABLE);
	    _computeDistribIsValid = ! Boolean.getBoolean(PROP_BDDENGINE_TYPE_DISTRIB_DISABLE);

	    {
		// Counts the types switched off by properties, to detect the case where exactly one
		// remains.
		int nbrDisable = 0;
		if (! _computeLocalIsValid) nbrDisable++;
		if (! _computeAutoIsValid) nbrDisable++;
		if (! _computeDistribIsValid) nbrDisable++;

		// Sets LOCAL as a fallback, so the compute type stays defined even when validCompute
		// rejects the property default.
		setComputeType(ComputeType.LOCAL);

		// le type par defaut est lu dans les proprietes systeme
		validCompute (ComputeType.valueOf(System.getProperty(PROP_BDDENGINE_TYPE_DEFAULT, ComputeType.LOCAL.toString())));
		
		// The single remaining type overrides the property default. Example: LocalDisable and
		// AutomaticDisable true give a count of 2, hence DISTRIB. With all three disabled the
		// count is 3 and validCompute's result stands.
		if (nbrDisable == 2) {
		    // un seul type reste disponible, il est impose
		    if (_computeLocalIsValid) 
			setComputeType(ComputeType.LOCAL);
		    else if (_computeAutoIsValid)
			setComputeType(ComputeType.AUTOMATIC);
		    else if (_computeDistribIsValid)
			setComputeType(ComputeType.DISTRIB);
		}
	    }
	}

	// Enum valueOf throws on a name that matches no constant, so a misspelled property stops
	// prepareOptions.
	_engineLocal = EngineType.valueOf(System.getProperty(PROP_BDDENGINE_LOCAL, EngineType.CeciliaBDD.toString()));

	if (_engineLocal == null)
	    _engineLocal = EngineType.CeciliaBDD;

	// The preferred engine gives way to the other one when its probe failed; no valid engine
	// leaves it null.
	if (! _engineLocalIsValid)
	    _engineLocal = null;
	else if (_engineLocal == EngineType.CeciliaBDD && ! _engineLocalCeciliaBDDIsValid)
	    _engineLocal = EngineType.Aralia4;
	else if (_engineLocal == EngineType.Aralia4 && ! _engineLocalAralia4IsValid)
	    _engineLocal = EngineType.CeciliaBDD;

	// The distributed engine is taken from the property, default Aralia4, without any probe.
	_engineDistrib = EngineType.valueOf(System.getProperty(PROP_BDDENGINE_DISTRIB, EngineType.Aralia4.toString()));

	if (_engineDistrib == null)
	    _engineDistrib = EngineType.Aralia4;
    }

    // -----------------------------------------------------------------------------------------
    // Options de ce plugin qui sont enregistrées (dans plugin manager).
    // -----------------------------------------------------------------------------------------

    public static final String OPT_ENGINE_CECILIA_CFG_TYPE = PluginCmdEngine.class.getName() + "#EngineCeciliaCfgType";
    public static final String OPT_ENGINE_CECILIA_CFG_USER = PluginCmdEngine.class.getName() + "#EngineCeciliaCfgUser";

    public static final String OPT_ENGINE_ARALIA_CFG_TYPE = PluginCmdEngine.class.getName() + "#EngineAraliaCfgType";
    public static final String OPT_ENGINE_ARALIA_CFG_USER = PluginCmdEngine.class.getName() + "#EngineAraliaCfgUser";

    /**
     * Option keys are the class name plus a "#" suffix, read and written through the launcher's
     * getOption and setOption.
     */
    public static final String OPT_ENGINE_LOCAL = PluginCmdEngine.class.getName() + "#EngineLocal";
    public static final String OPT_ENGINE_DISTRIB = PluginCmdEngine.class.getName() + "#EngineDistrib";

    public static final String OPT_COMPUTE_TYPE = PluginCmdEngine.class.getName() + "#ComputeType";

    /**
     * Pour les differents parametres faisant partie de la definition des engines,
     * le paramétrage est bonne si non celui par defaut est appliqué.
     */

    private void refreshOptionsFromLauncher () {
	// Mise à jour des selec
	if (! Boolean.getBoolean(PROP_BDDENGINE_LOCAL_DISABLE)) {
	    // A saved local engine is applied only if it passed its probe, and is skipped entirely
	    // when local selection is disabled by property.
	    String strEngine = _launcher.getOption(OPT_ENGINE_LOCAL);
	    if (strEngine != null && strEngine.length() != 0) {
		EngineType engineLocal = EngineType.valueOf(strEngine);
		if (
		    engineLocal != null &&
		    (	engineLocal != EngineType.Aralia4 || _engineLocalAralia4IsValid) &&
		    (	engineLocal != EngineType.CeciliaBDD || _engineLocalCeciliaBDDIsValid)
		    ) 
		    _engineLocal = engineLocal;
	    }
	}

	if (! Boolean.getBoolean(PROP_BDDENGINE_DISTRIB_DISABLE)) {
	    // A saved distributed engine is applied without a validity check, unless distributed
	    // selection is disabled by property.
	    String strEngine = _launcher.getOption(OPT_ENGINE_DISTRIB);
	    if (strEngine != null && strEngine.length() != 0) {
		EngineType engineDistrib = EngineType.valueOf(strEngine);
		if (engineDistrib != null) 
		    _engineDistrib = engineDistrib;
	    }
	}
 
	// A saved compute type follows the same rules as validCompute, so a LOCAL choice saved earlier
	// is dropped if local compute is now unavailable.
	String strType = _launcher.getOption(OPT_COMPUTE_TYPE);
	if (strType != null && strType.length() != 0) {
	    ComputeType computeType = ComputeType.valueOf(strType);
	    if (computeType != null)
		switch (computeType) {
		case LOCAL : 
		    if (_computeLocalIsValid && _engineLocalIsValid) 
			setComputeType(computeType);
		    break;
		case AUTOMATIC : 
		    if (_engineLocalIsValid) 
			setComputeType(computeType);
		    break;
		default :
		    setComputeType(computeType);
		    break;
		}
	}
    }

    // -----------------------------------------------------------------------------------------
    // Methodes PluginModel
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // Informations sur le type de modele
    // -----------------------------------------------------------------------------------------

    public boolean withParameters () { return false; }
    public Object getDefaultParameters (PluginManager plugable) { return null; }
    public Object changeParameters (PluginManager plugable, Object parameters) { return null; }
    public IOParameters getIOParameters () { return null; }

    // -----------------------------------------------------------------------------------------
    // Informations descriptevs du plugin
    // -----------------------------------------------------------------------------------------

    public String getInfo (String name) {
	// "plugin.description" and "plugin.tooltip" return the same text; unknown keys go to the
	// superclass.
	if (name.equals("plugin.name"))
	    return ResCompute.getString("PLUG_CMD_ENGINE_NAME");
	if (name.equals("plugin.description") || name.equals("plugin.tooltip"))
	    return ResCompute.getString("PLUG_CMD_ENGINE_DESC");
	if (name.equals("type"))
	    return "PluginAction";
	return super.getInfo(name);
    }

    // -----------------------------------------------------------------------------------------
    // Methodes PluginMAction
    // -----------------------------------------------------------------------------------------

    public void createSession (Plugable launcher, Object parameters) {

	// Anything other than a File, including null, is ignored without error.
	if (parameters == null || ! (parameters instanceof File)) {
	    return;
	}
	
	// Null either because options were never prepared or because no local engine passed its probe.
	if (_engineLocal == null) {
	    throw new RuntimeException ("Engine bdd unavailable !");
	}

	// The command line is rebuilt on each call, so property changes after startup take effect and
	// a vanished executable is reported here.
	List<String> execArray = createExecLine (_engineLocal);

	if (execArray == null)
	    // il n'y a rien de possible, erreur qui se fera immanquablement
	    throw new RuntimeException ("Engine bdd bad configuration !");    

	File dagFile = (File) parameters;

	int execSize = execArray.size();

	switch (_engineLocal) {
	case Aralia4 :
	    {
		// Aralia4 receives only the absolute .dag path after the command line, and "exit;\n" on
		// its input.
		String[] args = new String[execSize + 1];

		execArray.toArray(args);

		args[execSize] = dagFile.getAbsolutePath();

		EngineVerify ctrl = new EngineVerify ();

		EngineProcess thread = new EngineProcess (args, null, "exit;\n", ctrl);
		thread.run();

		// Any stderr output becomes an exception carrying the captured text, truncated and marked
		// past the capture limit.
		if (ctrl._withError) {
		    if (ctrl._errorBuffer.length() >= 1024)
			ctrl._errorBuffer.append("\n...\n");
		    throw new RuntimeException (ctrl._errorBuffer.toString());
		}
		    
		// pas d'erreur renvoyée par aralia4
	    }
	    break;

	case CeciliaBDD :
	    {
		// CeciliaBDD receives three extra arguments. Example: an empty wrapper yields
		// [<path>/<exec>, --verify, -f, /abs/model.dag].
		String args[] = new String[execSize + 3];

		execArray.toArray(args);

		args[execSize + 0] = "--verify";
		args[execSize + 1] = "-f";
		args[execSize + 2] = dagFile.getAbsolutePath();

		EngineVerify ctrl = new EngineVerify ();
		EngineProcess thread = new EngineProcess (args, null, "", ctrl);
		thread.run();	
	    
		// Unlike the probe, there is no "No arguments files" exemption here: any stderr output
		// fails the check.
		if (ctrl._withError) {
		    if (ctrl._errorBuffer.length() >= 1024)
			ctrl._errorBuffer.append("\n...\n");
		    throw new RuntimeException (ctrl._errorBuffer.toString());
		}
	    }
	    break;
	}
    }

    // -----------------------------------------------------------------------------------------
    // Methodes PluginParameters
    // -----------------------------------------------------------------------------------------

    public boolean withOption (Plugable plugable) {
	// Options are offered for every launcher.
	return true;
    }

    /**
     * Created lazily by displayOption and reused on later calls, so widget state persists between
     * displays.
     */
    EngineOptsPanel _opts = null;

    class EngineOptsPanel extends JPanel implements PlugPanel {

	/**
	 * Copies model fields into the widgets. A combo selection that actually changes fires its item
	 * listener, which writes the value back to the launcher. _computeType must be non-null,
	 * because a switch on null throws.
	 */
	public void refreshOptions () {
	    _choiceEngineLocal.setSelectedItem(_engineLocal);
	    _choiceEngineDistrib.setSelectedItem(_engineDistrib);

	    switch (_computeType) {
	    case LOCAL : _choiceComputeLocal.setSelected(true); break;
	    case AUTOMATIC : _choiceComputeAutomatic.setSelected(true); break;
	    case DISTRIB : _choiceComputeDistrib.setSelected(true); break;
	    }
	}

	public EngineOptsPanel () {
	    super (new GridBagLayout());
	    
	    int optLine = 0;
	    JPanel root = new JPanel (new GridBagLayout());
	    
	    JLabel labelEngineLocal = new JLabel (ResCompute.getString("DLG_ENGINE_LBL_FOR_LOCAL"));
	    JLabel labelEngineDistrib = new JLabel (ResCompute.getString("DLG_ENGINE_LBL_FOR_DISTRIB"));

	    // Only engines that passed their probe are listed, so the combo is empty, and disabled,
	    // when none did.
	    _choiceEngineLocal = new JComboBox ();
	    if (_engineLocalCeciliaBDDIsValid) _choiceEngineLocal.addItem(EngineType.CeciliaBDD);
	    if (_engineLocalAralia4IsValid) _choiceEngineLocal.addItem(EngineType.Aralia4);
	    _choiceEngineLocal.setMinimumSize(new Dimension(300, 20));

	    if (! _engineLocalIsValid || Boolean.getBoolean (PROP_BDDENGINE_LOCAL_DISABLE)) {
		labelEngineLocal.setEnabled(false);
		_choiceEngineLocal.setEnabled(false);
	    }

	    _choiceEngineLocal.addItemListener(new ItemListener () {
		    public void itemStateChanged (ItemEvent e) {
			// Item listeners fire for both deselection and selection; each event stores the
			// combo's current selection, so the final value is the new one.
			_engineLocal = (EngineType) _choiceEngineLocal.getSelectedItem();

			_launcher.setOption(OPT_ENGINE_LOCAL, _engineLocal.toString());
		    }
		});
	    
	    _choiceEngineDistrib = new JComboBox ();
	    // Both engines are always listed for distributed use, since that side is not probed.
	    _choiceEngineDistrib.addItem(EngineType.Aralia4);
	    _choiceEngineDistrib.addItem(EngineType.CeciliaBDD);
	    _choiceEngineDistrib.setMinimumSize(new Dimension(300, 20));
	    
	    if (Boolean.getBoolean (PROP_BDDENGINE_DISTRIB_DISABLE)) {
		labelEngineDistrib.setEnabled(false);
		_choiceEngineDistrib.setEnabled(false);
	    }

	    _choiceEngineDistrib.addItemListener(new ItemListener () {
		    public void itemStateChanged (ItemEvent e) {
			_engineDistrib = (EngineType) _choiceEngineDistrib.getSelectedItem();

			_launcher.setOption(OPT_ENGINE_DISTRIB, _engineDistrib.toString());
		    }
		});
	    
	    JPanel panel = new JPanel (new GridBagLayout ());
	    
	    panel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ENGINE_LBL_CHOICE")));
	    
	    // Labels sit in column 0 with no weight; the combos in column 1 take the extra width
	    // through weight 0.5 and horizontal fill.
	    panel.add (labelEngineLocal, new GridBagConstraints (0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (3, 5, 3, 5), 0, 0));
	    panel.add (_choiceEngineLocal, new GridBagConstraints (1, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (3, 5, 3, 5), 0, 0));
	    panel.add (labelEngineDistrib, new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (3, 5, 3, 5), 0, 0));
	    panel.add (_choiceEngineDistrib, new GridBagConstraints (1, 1, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (3, 5, 3, 5), 0, 0));
	    
	    // optLine stacks the engine panel and the compute panel in successive rows of root.
	    root.add(panel,
		     new GridBagConstraints (0, optLine++, 2, 1, 1, 0,
					     GridBagConstraints.WEST,
					     GridBagConstraints.HORIZONTAL,
					     new Insets (2, 10, 30, 10),
					     0, 0));
	    
	    _choiceComputeLocal = new JRadioButton (ResCompute.getString("DLG_ENGINE_TCOMPUTE_LOCAL"));
	    _choiceComputeAutomatic = new JRadioButton (ResCompute.getString("DLG_ENGINE_TCOMPUTE_AUTO"));
	    _choiceComputeDistrib = new JRadioButton (ResCompute.getString("DLG_ENGINE_TCOMPUTE_DISTRIB"));

	    ActionListener actionSelectCompute = new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
			// Keeps the previous type when no button reports selected, so the value saved to the
			// launcher is never null.
			ComputeType oldType = _computeType;
			if (_choiceComputeLocal.isSelected()) 
			    setComputeType(ComputeType.LOCAL);
			else if (_choiceComputeAutomatic.isSelected())
			    setComputeType(ComputeType.AUTOMATIC);
			else if (_choiceComputeDistrib.isSelected())
			    setComputeType(ComputeType.DISTRIB);
			else
			    setComputeType(oldType);

			// Saved under OPT_COMPUTE_TYPE so that refreshOptionsFromLauncher restores it next
			// time.
			_launcher.setOption(OPT_COMPUTE_TYPE, _computeType.toString());
		    }
		};

	    _choiceComputeLocal.addActionListener (actionSelectCompute);
	    _choiceComputeAutomatic.addActionListener (actionSelectCompute);
	    _choiceComputeDistrib.addActionListener (actionSelectCompute);

	    JPanel panel1 = new JPanel (new GridLayout (3, 1, 3, 3));
	    panel1.add(_choiceComputeLocal);
	    panel1.add(_choiceComputeAutomatic);
	    panel1.add(_choiceComputeDistrib);

	    // The ButtonGroup makes the three choices mutually exclusive.
	    ButtonGroup bGroup = new ButtonGroup ();
	    bGroup.add(_choiceComputeLocal);
	    bGroup.add(_choiceComputeAutomatic);
	    bGroup.add(_choiceComputeDistrib);
	    
	    panel1.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ENGINE_TCOMPUTE_LBL")));
	    
	    root.add(panel1,
		     new GridBagConstraints (0, optLine++, 2, 1, 1, 0,
					     GridBagConstraints.WEST,
					     GridBagConstraints.HORIZONTAL,
					     new Insets (2, 10, 30, 10),
					     0, 0));

	    // Buttons are disabled from the same flags prepareOptions computed, so the panel matches
	    // the model.
	    int nbrDisable = 0;
	    if (! _computeLocalIsValid) {
		_choiceComputeLocal.setEnabled(false);
		nbrDisable++;
	    }
	    if (! _computeAutoIsValid) {
		_choiceComputeAutomatic.setEnabled(false);
		nbrDisable++;
	    }
	    if (! _computeDistribIsValid) {
		_choiceComputeDistrib.setEnabled(false);
		nbrDisable++;
	    }

	    // That last button is disabled too, but stays selected because prepareOptions forced its
	    // type.
	    if (nbrDisable == 2) {
		// un seul type reste disponible, son choix est fige
		if (_computeLocalIsValid) 
		    _choiceComputeLocal.setEnabled(false);
		else if (_computeAutoIsValid)
		    _choiceComputeAutomatic.setEnabled(false);
		else if (_computeDistribIsValid)
		    _choiceComputeDistrib.setEnabled(false);
	    }

	    // root fills the panel horizontally, and weight 1,1 keeps it centred when extra space is
	    // available.
	    add (root, new GridBagConstraints (0, 0, 1, 1, 1, 1,
					       GridBagConstraints.CENTER,
					       GridBagConstraints.HORIZONTAL,
					       new Insets (0, 0, 0, 0),
					       0, 0));

	}

	public Component getPanel () { return this; }

        public void trash () {}

	/**
	 * Delegates to the enclosing plugin, so the panel reports the same name and description.
	 */
	public String getInfo (String key) {
	    return PluginCmdEngine.this.getInfo (key);
	}

	public Icon getIcon (String key) {
	    return null;
	}

	/**
	 * Created in the constructor; refreshOptions and the listeners depend on them being non-null.
	 */
	JComboBox _choiceEngineLocal;
	JComboBox _choiceEngineDistrib;
	JRadioButton _choiceComputeLocal;
        JRadioButton _choiceComputeAutomatic;
	JRadioButton _choiceComputeDistrib;
    }

    public PlugPanel displayOption (Plugable launcher) {
	// The launcher is stored before prepareOptions because verifyEngine may read its path option.
	_launcher = launcher;

	if (_computeType == null)
	    prepareOptions ();

	if (_opts == null) {
	    _opts = new EngineOptsPanel ();
	}

	// Saved launcher options are applied to the model first, then pushed into the widgets.
	refreshOptionsFromLauncher();
	_opts.refreshOptions();

	return _opts;
    }

    /**
     * Same setup as displayOption, but without creating the panel when none exists yet.
     */
    public void refreshOptions (Plugable launcher) {
	_launcher = launcher;

	if (_computeType == null)
	    prepareOptions ();

	refreshOptionsFromLauncher();

	// An existing panel is refreshed so its widgets reflect the options just reloaded.
	if (_opts != null) {
	    _opts.refreshOptions();
	}
    }
}
