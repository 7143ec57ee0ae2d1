package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class container of the results of a boolean minimal cuts set computing.
 */
public class BooleanResult {
    /** Logger */
    private static Logger _LOG = Logger.getLogger(BooleanResult.class.getPackage().getName());
    
    /** Store of boolean nodes. */
    BooleanStore _store;
    /** Parameters for compute. */
    ParamComputeMCS _parameters;
    /** The probability of root. */
    double _probaTop = Double.NaN;
    /** List to keep the real probability for gate. */
    double[] _probaGates;
    /** table of importances factors. */
    Map<ParamCompute.TypeImportanceFactor, double[]> _impf;
    /** The minimaux cuts sets. */
    BooleanMCS _mcs;
    /** The last warning message (if limited). */
    String _warning;
    /** The result of criticity. */
    CriticityResult _criticityResult;
    
    /** 
     * Constructor for compute MCS in real time (with progress).
     * @param store of boolean nodes.
     * @param parameters for compute.
     */
    public BooleanResult(BooleanStore store, ParamComputeMCS parameters) {
        _store = store;
        _parameters = parameters;
        _impf = new LinkedHashMap<ParamCompute.TypeImportanceFactor, double[]>();
        // The cut set is built empty on the store here and filled later, unlike the loading
        // constructor that takes a ready one.
        _mcs = new BooleanMCS(store);
    }
    
    /** 
     * Constructor for load MCS results with boolean minimum cuts set.
     * @param mcs of minimum cuts set.
     * @param parameters for compute.
     */
    public BooleanResult(BooleanMCS mcs, ParamComputeMCS parameters) {
        _mcs = mcs;
        // The store is taken from the given cut set, so node indexes in the results match the ones
        // the cuts use.
        _store = mcs.getStore();
        _parameters = parameters;
        _impf = new LinkedHashMap<ParamCompute.TypeImportanceFactor, double[]>();
    }
    
    /** @return the store of boolean nodes. */
    public BooleanStore getStore() {
        return _store;
    }
    
    /** @return the minimal cuts set. */
    public BooleanMCS getMCS() {
        return _mcs;
    }
    
    /** @return the probability of root. */
    public double getRootProbability() {
        // note final is NaN if not compute.
        return _probaTop;
    }
    
    /** @return the map of importance factors of leafs. */
    public Map<ParamCompute.TypeImportanceFactor, double[]> getLeavesImportanceFactors() {
        return _impf;
    }

    /** @return the array of probability of gates. Is the real value of inner intermediary calculation. */
    public double[] getGatesProbability() {
        // note null if no gate probability was set, and NaN for gates not computed.
        return _probaGates;
    }
    
    /** @return the last warning message (can be null). */
    public String getWarning() {
        return _warning;
    }

    /** 
     * Add warning msg (with concat if many msg).
     * @param msg.
     */
    public void addWarning(String msg) {
        if (msg == null) {
            return;
        }
        if (_warning == null) {
            _warning = msg;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(_warning);
            // A warning set to an empty string gets no leading newline, so joined messages never
            // start with a blank line.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(msg);
            _warning = sb.toString();
        }
    }
    
    /** 
     * Add result of criticity.
     * @param result.
     */
    public void setCriticityResult(CriticityResult result) {
        _criticityResult = result;
    }

    /** @return the result of criticity, null if not compute of criticity. */
    public CriticityResult getCriticityResult() {
        return _criticityResult;
    }
    
    /**
     * Do the computes of probabilities of gates and tree, and importances factors.
     * That use store information (and real probabilities of leaves), and the parameters.
     *
     * @param type probability algorithm (NONE, etc.).
     * @param missionTime to do the compute of law.
     * @param ctrl with control progress monitor.
     */
    public void computeProbabilities(TypeProbability type, double missionTime, ActionControl ctrl) {
        // Leaf and gate probabilities must be set before the cut set is prepared below, whichever
        // branch runs.
        if (type != TypeProbability.NONE) {
            // All done by MCS (and do before compute factors).
            double proba = _mcs.computeProbabilities(type, missionTime, ctrl);

            // with BDD, the root and gates probabilities are not reset here.
            if (type != TypeProbability.BDD) {
                // Old gate values and importance factors are dropped before the new root value is
                // stored, so none from an earlier run survive.
                _probaGates = null;
                _impf = new LinkedHashMap<ParamCompute.TypeImportanceFactor, double[]>();
                BooleanNode root = _store.getRoot();
                addProbability(root, root, proba);
            }
        } else {
            // erase all
            _probaGates = null;
            _impf = new LinkedHashMap<ParamCompute.TypeImportanceFactor, double[]>();
            // With no probability algorithm, every leaf and gate is reset to NaN so no stale value
            // looks computed.
            _probaTop = Double.NaN;
            int nbrLeaves = _store.getNbrLeaves();
            for (int i = 0; i < nbrLeaves; i++) {
                BooleanNode leaf = _store.getLeaf(i);
                leaf.setProbability(Double.NaN);
            }
            int nbrGates = _store.getNbrGates();
            for (int i = 0; i < nbrGates; i++) {
                BooleanNode gate = _store.getGate(i);
                gate.setProbability(Double.NaN);
            }
        }
        
        // prepare _mcs.
        _mcs.prepare();
    }

    /**
     * @return short text abstract print of root probability and mcs.
       For computes, it's a nice line of statistic.
     */
    public String getResultAbstract() {
        StringBuilder sb = new StringBuilder();
        if (!Double.isNaN(_probaTop)) {
            sb.append("[").append(_probaTop).append("] ");
        }
        sb.append(_mcs.getOrderAbstract());
        return sb.toString();
    }
    
    /**
     * @return loaded results for debug.
     */
    public String getResultsString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_mcs.getOrderString());
        sb.append(_mcs.getProductString());
        
        if (_probaGates != null) {
            int len = _store.getNbrGates();
            for (int i = 0; i < len; i++) {
                // Gates with no value read or computed stay NaN and are left out of the text.
                if (!Double.isNaN(_probaGates[i])) {
                    sb.append("Pr(").append(_store.getGate(i).getName()).append(")=")
                         .append(_probaGates[i]).append("\n");
                }
            }
        } else if (!Double.isNaN(_probaTop)) {
            sb.append("Pr(").append(_store.getRoot().getName()).append(")=").append(_probaTop);
        }

        if (_impf.size() > 0) {
            int len = _store.getNbrLeaves();
            for (ParamCompute.TypeImportanceFactor keyIF : _impf.keySet()) {
                double[] result = _impf.get(keyIF);
                for (int i = 0; i < len; i++) {
                    // Importance factors read as "_" are stored as NaN and skipped here.
                    if (!Double.isNaN(result[i])) {
                        sb.append(keyIF).append("(").append(_store.getLeaf(i).getName()).append(")=")
                        .append(result[i]);
                    }
                }
            }
        } 
        return sb.toString();
    }

    /**
     * Parse result mcs file to complete this container informations.
     * @param root global tree.
     * @param reader of result mcs file.
     * @param ctrl of computes.
     * @throws IOException if reading error.
     */
    public void parse(final BooleanNode root, final Reader reader, final MCSReaderControl ctrl) throws IOException {
        // read the minimum cuts sets.
        //  products line is a beginning,
        //  and end line is a ending.
        int readCuts = 0;
        String line = null;
        try {
            final BufferedReader lineReader = new BufferedReader(reader, 1024);
            // State of readCuts: 0 before the "products(" line, 1 while reading cut lines, 2 after
            // the "end" line.
            while ((line = lineReader.readLine()) != null) {
                // A cancel ends parsing quietly, with no error and with partial results kept.
                if (ctrl.isCanceled()) {
                    return;
                }
                // Cut lines are checked first, so a cut line starting with "Pr(" is still read as
                // a cut.
                if (readCuts == 1) {
                    if (line.startsWith("end")) {
                        readCuts = 2;
                    } else {
                        if (!_mcs.addCut(line, ctrl)) {
                            throw new IOException("Parser cut error : " + line);
                        }
                    }
                } else if (line.startsWith("Pr(")) {
                    // intermediary or listed name of variables with nums results.
                    Matcher match = PATTERN_LINE_PR.matcher(line);
                    // name(1), value(10).
                    if (!match.matches()) {
                        throw new IOException("Parser result error : " + line);
                    }
                    addProbability(root, match.group(1), match.group(10));
                } else if (line.length() > 5 && line.charAt(3) == '(') {
                    // importance factor of a leaf with nums results.
                    Matcher match = PATTERN_LINE_IF.matcher(line);
                    // code(1), name(12), value(21)
                    if (!match.matches()) {
                        throw new IOException("Parser result error : " + line);
                    }
                    addImportanceFactor(match.group(1), match.group(12), match.group(21));
                } else if (line.startsWith("products(")) {
                    // A second "products(" block is refused, since cuts would be added twice.
                    if (readCuts != 0) {
                        throw new IOException("Parser result error ; already read cuts");
                    }
                    readCuts = 1;
                }
            }
            
            if (ctrl.isCanceled()) {
                return;
            }
            // The file must hold one complete block from "products(" to "end"; a missing or
            // unclosed block is an error.
            if (readCuts == 1) {
                throw new IOException("Parser result error ; no finnish read cuts ");
            } else if (readCuts == 0) {
                throw new IOException("Parser result error ; no read cuts ");
            }
            if (ctrl.hasLimited()) {
                addWarning(ctrl.getWarningMsg());
            }
            if (_mcs.isAlwaysTrue()) {
                addWarning(ResCompute.getString("MCS_MSG_TREE_TRUE"));
            } else if (_mcs.isAlwaysFalse()) {
                addWarning(ResCompute.getString("MCS_MSG_TREE_FALSE"));
            } 
        } catch (OutOfMemoryError e) {
            // On memory exhaustion the cut set is limited before the error is rethrown as an
            // IOException, so callers get a reading failure.
            _mcs.limitAt(0x01);
            throw new IOException("OutOfMemoryError", e);
        }
    }

    /** Rule of the importance factor codes. */
    static final String RULE_IMPF = "((CPr)|(CIF)|(DIF)|(MIF)|(RAW)|(RRW))";
    /** Rule of a name, plain or quoted. */
    static final String RULE_ID   = "(([a-zA-Z][a-zA-Z_\\.0-9\\-\\^]*)|(\\'[^']*\\')|(\\`[^']*\\'))";
    /** Rule of a number. */
    static final String RULE_DBL  = "([\\-+]?(([0-9]+)|(([0-9]+[eE][\\-+]?[0-9]+)|([0-9]*\\.[0-9]*([eE][\\-+]?[0-9]+)?))))";

    /** Pattern with group "Pr(name)/sub tree" and proba separated by a tab. */
    static final Pattern PATTERN_LINE_PR = Pattern.compile(
            "^Pr\\(" + RULE_ID    + "\\)(/" + RULE_ID + 
                               ")?\\t"  + RULE_DBL);
    
    /** Pattern with group "IF(name,leaf)/sub tree" and value (or "_") separated by a tab. */
    static final Pattern PATTERN_LINE_IF = Pattern.compile(
            "^" + RULE_IMPF + "\\(" + RULE_ID    + 
                    "," + RULE_ID    + "\\)(/"+ RULE_ID + 
                    ")?\\t("  + RULE_DBL + "|_)");    

    /**
     * Add proba in boolean node (extract name of subtree name if special case).
     * Note the root have the proba of subtree name DAG child.
     * @param name.
     * @param value.
     */
    private void addProbability(BooleanNode root, String name, String value) throws IOException {
        // Quoted names lose their first and last character, so "'a b'" looks up the node "a b".
        if (name.startsWith("'") || name.startsWith("`")) {
            // start = 1.
            // end = length-1
            name = name.substring(1, name.length() - 1);
        }
        BooleanNode node = _store.getNode(name);
        // Unknown names are logged and skipped, so one bad name does not fail the whole file.
        if (node == null) {
            _LOG.info("BooleanResult - Unknown variable during read probability : " + name);
            return;
        }
        // A value that is not a valid number throws NumberFormatException here instead of an
        // IOException.
        addProbability(root, node, Double.parseDouble(value));
    }
    
    /**
     * Add proba in boolean node (tree).
     * @param node
     * @param dblvalue.
     */
    public void addProbability(BooleanNode root, BooleanNode node, double dblvalue) {
        // The root value is kept apart from the gate array, so it stays available before any gate
        // value is read.
        if (node == root) {
            _probaTop = dblvalue;
        }
        // Type 2 marks a leaf; leaf probabilities are inputs and are never overwritten by read
        // results.
        if (node.getType() == 2) {
            // leaves keep their own probabilities.
            return;
        }
        node.setProbability(dblvalue);
        // gates without a read value stay NaN.
        if ((_probaGates == null) && (node != root)) {
            // The gate array is made only when a gate other than the root gets a value, with the
            // root value copied in if it is already known.
            _probaGates = new double[_store.getNbrGates()];
            Arrays.fill(_probaGates, Double.NaN);
            if (!Double.isNaN(_probaTop)) {
                _probaGates[root.getIndex()] = _probaTop;
            }
        }
        if (_probaGates != null) {
            // done when define real value of any gate.
            _probaGates[node.getIndex()] = dblvalue;
        }
    }
    
    /**
     * Add IF in boolean node.
     * @param mifCode
     * @param name
     * @param value can be "_".
     */
    private void addImportanceFactor(String mifCode, String name, String value) throws IOException {
        if (name.startsWith("'") || name.startsWith("`")) {
            // start = 1.
            // end = length-1
            name = name.substring(1, name.length() - 1);
        }
        BooleanNode node = _store.getNode(name);
        if (node == null) {
            _LOG.info("BooleanResult - Unknown variable during read importance factor : " + name);
            return;
        }
        // Importance factors belong to leaves only; values for gates are logged and skipped.
        if (node.getType() != 2) {
            _LOG.info("BooleanResult - Variable is not leaf during read importance factor : " + name);
            return;
        }
        ParamCompute.TypeImportanceFactor mif = ParamCompute.TypeImportanceFactor.getEnum(mifCode);
        if (mif == null) {
            _LOG.fine("BooleanResult - No understand ImpFactor code : " + mifCode);
            return;
        }

        if (value.equals("_")) {
            addImportanceFactor(mif, node.getIndex(), Double.NaN);
        } else {
            addImportanceFactor(mif, node.getIndex(), Double.parseDouble(value));
        }
    }
    
    /**
     * Add IF in this result.
     * @param mif type of importance factor.
     * @param idxLeaf of leaf.
     * @param dblvalue.
     */
    public void addImportanceFactor(ParamCompute.TypeImportanceFactor mif, int idxLeaf, double dblvalue) {
        // Without parameters no factor can be checked as requested, so nothing is stored.
        if (_parameters == null) {
            _LOG.warning("No parameters during addImportanceFactor");
            return;
        }
        // ignore not requested types.
        Boolean enable = _parameters.getImportanceFactors().get(mif);
        if ((enable == null) || !enable) {
            _LOG.finest("No requested importance factor : " + mif);
            return;
        }
        
        double[] impfvalues = _impf.get(mif);
        if (impfvalues == null) {
            // A new array per factor type holds zeros, not NaN, so leaves with no value read show
            // 0.0 in the results.
            impfvalues = new double[_store.getNbrLeaves()];
            _impf.put(mif, impfvalues);
        }
        impfvalues[idxLeaf] = dblvalue;
    }
}
