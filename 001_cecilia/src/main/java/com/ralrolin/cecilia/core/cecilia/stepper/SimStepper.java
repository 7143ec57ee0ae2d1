/*
 * Keeps the view-side model of a simulation: lists of transitions, states and flows registered
 * through the add hooks, plus a step history that supports undo and redo. Each public action
 * (initial state, forward, set a state value, backward) calls a do-method that first asks the
 * connector _connect to act, then updates the history and _nbrStep, then calls updateData, which
 * re-reads validity and values from the connector and fires update events. The public wrappers
 * catch StepperException, show it in a dialog and return false. Callers get unmodifiable views;
 * only this class changes the underlying lists.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.collection.TreeRank;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class SimStepper extends ViewStepper {

    /**
     * Registered transitions in add order; scheduler entries are mapped into this list by
     * subtracting one.
     */
    private List<ViewTransition>           _transs;
    private List<ViewTransition>           _viewTranss;
    private List<ViewVariable>       _states;
    private List<ViewVariable>       _viewStates;
    private TreeRank       _flows;
    private List<ViewVariable>       _viewFlows;
    /**
     * Step history. Entries before index _nbrStep are applied; entries from _nbrStep on were
     * undone by goBackward and can still be redone.
     */
    private List<ViewStep>           _histo;
    private List<ViewStep>           _viewHisto;
    /**
     * Number of history entries currently applied since the initial state.
     */
    private int                _nbrStep;

    /**
     * Transition fired by triggerSelectTransition; null means there is nothing to trigger.
     */
    private ViewTransition     _selectTr;

    /* ---------------------------------------------------------------------- */

    public List<ViewTransition> getViewTranss(){
        return _viewTranss;
    }

    @Override
    protected void addTransition(ViewTransition tr){
        _transs.add(tr);
        super.addTransition(tr);
    }

    public int getNbrTrans(){
        return _transs.size();
    }

    public ViewTransition getTransAt(int idx){
        return _transs.get(idx);
    }

    /* ---------------------------------------------------------------------- */

    public List<ViewVariable> getViewStates(){
        return (_viewStates);
    }

    @Override
    protected void addState(ViewVariable var)
    {
        _states.add(var);
        super.addState(var);
    }

    public int getNbrState(){
        return _states.size();
    }

    public ViewVariable getStateAt(int idx)
    {
        return _states.get(idx);
    }

    /* ---------------------------------------------------------------------- */

    public List<ViewVariable> getViewFlows(){
        return (_viewFlows);
    }

    @Override
    protected void addFlow(ViewVariable var)
    {
        _flows.add(var);
        super.addFlow(var);
    }

    public int getNbrFlow(){
        return _flows.size();
    }

    public ViewVariable getFlowAt(int idx)
    {
        return (ViewVariable)_flows.get(idx);
    }

    /* ---------------------------------------------------------------------- */

    public List<ViewStep> getViewHisto(){
        return (_viewHisto);
    }

    public int getNbrStep(){
        return _nbrStep;
    }

    /* ---------------------------------------------------------------------- */

    public SimStepper(){
        super();
        _transs = new ArrayList<ViewTransition>();
        _viewTranss = Collections.unmodifiableList(_transs);
        _states = new ArrayList<ViewVariable>();
        _viewStates = Collections.unmodifiableList(_states);
        // Comparator on getId handed to TreeRank for the flow collection.
        final Comparator<ViewVariable> idComparator = new Comparator<ViewVariable>(){
            @Override
            public int compare(ViewVariable o1, ViewVariable o2)
            {
                return o1.getId() - o2.getId();
            }
        };
        _flows = new TreeRank(idComparator);
        _viewFlows = Collections.unmodifiableList(_flows);
        _histo = new ArrayList<ViewStep>();
        _viewHisto = Collections.unmodifiableList(_histo);
        _nbrStep = 0;
    }

    /* ---------------------------------------------------------------------------- */

    protected void displayException(String mess)
    {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_parentComponent),mess);
    }

    protected void displayStepperException(StepperException exc)
    {
        String msg = exc.getMessage();
        if (msg == null || msg.length() == 0)
            msg = exc.getClass().getName();
        String title = ResMsgVoc.getString("VOC_ERROR") +" - "+  exc.getClass().getSimpleName();
        JOptionCecilia.showMessageDialog(_parentComponent,msg,title, JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void close(){
        // The lists are cleared only while a connector is attached; super.close() runs in both
        // cases.
        if (_connect != null)
        {
            _transs.clear();
            _states.clear();
            _flows.clear();
            _histo.clear();
        }
        super.close();
    }

    /* ---------------------------------------------------------------------------- */

    protected final boolean doGoInitialState()
        throws StepperException {

        // When the connector refuses the reset, history and step count stay as they were.
        // Otherwise the whole history is dropped, so nothing can be redone after a reset.
        if (!_connect.goInitialState()) return false;

        _histo.clear();
        _nbrStep = 0;

        updateData(true, true);

        return true;
    }

    public boolean goInitialState(){
        try {
            if (doGoInitialState()==true) return true;
            else {
                return false;
            }
        } catch (StepperException e) {
            displayStepperException(e);
            return false;
        }
    }


    public void setSelectTransition(ViewTransition tr)
    {
        _selectTr = tr;
    }

    public void triggerSelectTransition()
    {
        if (_selectTr == null)
            return;

        try
        {
            // Returns without a message when the connector reports a negative validity for the
            // selected transition; otherwise goForward runs and shows its own dialog on failure.
            if (_connect.isValidTransition(_selectTr.getId()) < 0d)
                return;
            goForward(_selectTr);

        }
        catch (StepperException e)
        {   
             displayStepperException(e);
        }
     }

    /* ---------------------------------------------------------------------------- */

    protected final boolean doGoForward(ViewTransition tr)
        throws StepperException {

        // A null tr means redo: the entry at index _nbrStep is replayed, either its transition or,
        // when it holds none, its recorded state value through doSetValueOfState. Redo needs the
        // history to reach past _nbrStep.
        if (tr == null) {
            if (_histo.size() > _nbrStep) tr = (_histo.get(_nbrStep))._trans;
            if (tr == null) {
                // The step to redo is a state value change
                ViewStep step = _histo.get(_nbrStep);
                if ((step._stateVar != null)&&(step._stateVal != null)&&(step._stateVal.length()>0)){
                    return doSetValueOfState(step._stateVar,step._stateVal);
                }else return false;
            }
        }

        if (!_connect.goForward(tr.getId())) return false;

        // History bookkeeping once the connector has accepted the step. Example: history [A,B,C]
        // with _nbrStep 1 after going back two steps. goForward(B) matches entry 1, so its redo
        // flag is cleared and C stays redoable; goForward(D) removes B and C and appends D, giving
        // [A,D]. Either way _nbrStep becomes 2.
        if (_histo.size() > _nbrStep){
            ViewStep step = _histo.get(_nbrStep);
            // Compared by identity, so only the same ViewTransition object keeps the redo tail.
            if (step._trans != tr) {
                // Clear all step starting _nbrStep
                for(int i = _histo.size()-1; i >= _nbrStep; i--)
                    _histo.remove(i);
                _histo.add(new ViewStep(tr));
            } else {
                step.setNextFlag(false);
            }
        } else
            _histo.add(new ViewStep(tr));
        _nbrStep++;

        updateData(true, false);

        return true;
    }

    public boolean goForward(ViewTransition tr){
        try {
            if (doGoForward(tr)) return true;
            else {
                // A null tr can reach this message, since the redo path can fail and
                // return false.
                String mess = ResMsgCore.msgFormat("SIM_ERR_FORWARD", tr == null ? "" : tr.getName());
                displayException(mess);
                return false;
            }
        } catch (StepperException e) {
            displayStepperException(e);
            return false;
        }
    }

    protected final boolean doSetValueOfState(ViewVariable state, String value)
        throws StepperException {

        // Precondition: state ids are 1-based and the state must be the one registered at index
        // getId()-1 of _states; otherwise IllegalArgumentException is thrown before the connector
        // is touched.
        if (state.getName()!=_states.get(state.getId()-1).getName())
            throw new IllegalArgumentException("Assert !");

        if (!_connect.setValueOfState(state.getId(), value)) return false;

        if (_histo.size() > _nbrStep){
            ViewStep step = _histo.get(_nbrStep);
            // The redo tail is kept only when the next recorded step sets the same state object to
            // an equal value string; otherwise it is cut as in doGoForward.
            if (step._stateVar != state || !step._stateVal.equals(value)){
                // Clear all step starting _nbrStep
                for(int i = _histo.size()-1; i >= _nbrStep; i--)
                    _histo.remove(i);
                _histo.add(new ViewStep(state, value));
            }else step.setNextFlag(false);
        }
        else
        {
            _histo.add(new ViewStep(state, value));
        }
        _nbrStep++;

        updateData(true, false);

        return true;
    }

    public boolean setValueOfState(ViewVariable state, String value){
        try {
            if (doSetValueOfState(state, value)) return true;
            else {
                String mess = ResMsgCore.msgFormat("SIM_ERR_SETVALUE", state.getName(), value);
                displayException(mess);
                return false;
            }
        } catch (StepperException e) {
            // A StepperException is reported with the same SIM_ERR_SETVALUE text as a refused
            // change, not through displayStepperException.
            String mess = ResMsgCore.msgFormat("SIM_ERR_SETVALUE", state.getName(), value);
            displayException(mess);
            return false;
        }
    }


    protected final boolean doGoBackward(int nbrTrans)
        throws StepperException
    {

        // The connector's answer is not checked, so the method returns true unless it throws. Each
        // of the last nbrTrans applied entries is flagged for redo: with _nbrStep 3 and nbrTrans
        // 2, entries 2 and 1 are flagged and _nbrStep drops to 1. nbrTrans must not exceed
        // _nbrStep, or the index falls below zero.
        _connect.goBackward(nbrTrans);
        for (int i = 0; i < nbrTrans; i++) {
            _histo.get(_nbrStep-i-1).setNextFlag(true);
        }

        _nbrStep -= nbrTrans;
        updateData(true, true);

        return true;
    }

    public boolean goBackward(int nbrTrans){
        try {
            return doGoBackward(nbrTrans);
        } catch (StepperException e) {
            displayStepperException(e);
            return false;
        }
    }

    /* ---------------------------------------------------------------------------- */

    private int _currentStep = 0;
    /**
     * With _currentStep, these hold the last time, loop and step values sent to listeners, so
     * updateData fires those events only when a value differs. Both strings start empty, so the
     * first non-empty value is always reported.
     */
    protected String _currentLoop = "";
    protected String _currentTime = "";

    /**
     * Re-reads transition validity, state values and flow values from the connector on every call;
     * with notify false it stops there, without refreshing the tree or firing events.
     */
    @Override
    protected void updateData(boolean notify, boolean razChange)
            throws StepperException
    {
        // RaZ => previous
        _root.setPreviousChanged();
        updateValidTransitions();
        updateValueStates();
        updateValueFlows();

        if (!notify) return;


        // Do the refresh _Change
        _root.refreshChanged(this, razChange);

        // Update time if necessary
        String cur = getCurrentTime();
        // Event codes used here: 1 carries the current time, 2 the loop and 3 the step count, each
        // sent only when changed; 4 with a null value is fired on every notifying update.
        if (!cur.equals(_currentTime)) {
            _currentTime = cur;
            fireAltaOtherUpdate(1, _currentTime);
        }
        // Update interation if necessary
        cur = getCurrentLoop();
        if (!cur.equals(_currentLoop)) {
            _currentLoop = cur;
            fireAltaOtherUpdate(2, _currentLoop);
        }
        // Update step if necessary
        if (_currentStep != _nbrStep) {
            _currentStep = _nbrStep;
            fireAltaOtherUpdate(3, _nbrStep);
        }

        // - update : all
        fireAltaOtherUpdate(4, null);

        return;
    }

    protected boolean updateValidTransitions() throws StepperException {
        boolean change = false;
        for (int i=0; i < _transs.size(); i++){
            // The update event for a transition is fired before setValid stores the new validity;
            // the method returns true when any transition changed.
            ViewTransition tr = _transs.get(i);
            double valid = _connect.isValidTransition(tr.getId());
            if(valid != tr.getValid()){
                change = true;
                fireAltaTransitionUpdate(tr);
                tr.setValid(valid);
            }
        }
        return change;
    }

    protected boolean updateValueStates(){
        boolean change = false;
        for (int i=0; i < _states.size(); i++){
            ViewVariable var = _states.get(i);
            // Values are compared as doubles; the string form is fetched only when the double
            // changed, so a new string with an unchanged double is not picked up.
            double val = _connect.getValueOfState(var.getId());
            if(val != var.getDValue()){
                change = true;
                var.setDValue(val);
                var.setSValue(_connect.getValueStringOfState(var.getId()));
            }

        }
        return change;
    }

    protected boolean updateValueFlows(){
        boolean change = false;
        for (Iterator<ViewVariable> i = _flows.iterator(); i.hasNext();){
            ViewVariable var = i.next();
            // Same change detection as updateValueStates, walking flows in the collection's
            // iteration order.
            double val = _connect.getValueOfFlow(var.getId());
            if(val != var.getDValue()){
                change = true;
                var.setDValue(val);
                var.setSValue(_connect.getValueStringOfFlow(var.getId()));
            }

        }
        return change;
    }

    /* ---------------------------------------------------------------------------- */

    public Map<String, String> getCurrentStates()
    {
        // Returns null when disconnected; otherwise maps each state name to its string value for
        // ids 1 to getNbrState, kept in that order by LinkedHashMap. A repeated name keeps its
        // first position but takes the last value.
        if (_connect == null)
            return null;

        Map<String, String> inits = new LinkedHashMap<String, String> ();
        int nbrState = _connect.getNbrState();
        String state, value;

        for (int i = 1; i <= nbrState; i++)
        {
            state = _connect.getNameOfState(i);
            value = _connect.getValueStringOfState(i);
            inits.put(state, value);
        }
        return inits;
    }

    /* ---------------------------------------------------------------------------- */

    public ViewTransition getNextTransition()
    {
        if (_connect == null)
            return null;

        // The scheduler array holds a count at index 0 followed by 1-based transition numbers.
        // Example: {2, 5, 3} gives a count of 2 and next transition _transs[4]. A count of 0 means
        // no next transition.
        int [] shedule = _connect.getSheduler();
        if (shedule == null)
            return null;
        if (shedule.length == 0)
            return null;
        if (shedule[0] == 0)
            return null;
        return _transs.get(shedule[1]-1);
    }

    /* ---------------------------------------------------------------------------- */

    public int getNbrTransInSheduler()
    {
        // -1 marks a missing connector or scheduler data, as distinct from a count of 0.
        if (_connect == null)
            return -1;

        int [] shedule = _connect.getSheduler();
        if (shedule == null)
            return -1;
        if (shedule.length == 0)
            return -1;
        return shedule[0];
    }

    /* ---------------------------------------------------------------------------- */

    public ViewTransition getTransAtInSheduler(int idx)
    {
        if (_connect == null)
            return null;

        int [] shedule = _connect.getSheduler();
        if (shedule == null)
            return null;
        if (shedule.length == 0)
            return null;
        // idx is 0-based over the scheduled entries, so element idx+1 is read; with {2, 5, 3}, idx
        // 1 gives number 3, that is getTransAt(2). idx is not checked against the count at index
        // 0.
        return getTransAt(shedule[idx+1]-1);
    }

    /* ---------------------------------------------------------------------------- */

    public void saveAllState(Writer outStream) throws IOException
    {
        // Writes three tab-separated sections, each headed with its count and followed by a blank
        // line; a state line reads "St1", the final name and the string value, and transition
        // lines end with the valid flag as true or false.
        outStream.append("States (nbr="+getNbrState()+")\n");
        ViewVariable var;
        for (int i = 0; i < getNbrState(); i++)
        {
            var = getStateAt(i);
            outStream.append("St"+Integer.toString(i+1)+"\t");
            outStream.append(var.getFinalName()).append("\t");
            outStream.append(var.getSValue()).append("\n");
         }
        outStream.append("\n");

        outStream.append("Flows (nbr="+getNbrFlow()+")\n");
        for (int i = 0; i < getNbrFlow(); i++)
        {
            var = getFlowAt(i);
            outStream.append("Fl"+Integer.toString(i+1)).append("\t");
            outStream.append(var.getFinalName()).append("\t");
            outStream.append(var.getSValue()).append("\n");
        }
        outStream.append("\n");

        outStream.append("Transitions (nbr="+getNbrTrans()+")\n");
        ViewTransition tr;
        for (int i = 0; i < getNbrTrans(); i++)
        {
            tr = getTransAt(i);
            outStream.append("Tr"+Integer.toString(i+1)).append("\t");
            outStream.append(tr.getFinalName()).append("\t");
            outStream.append(Boolean.toString(tr.isValid())).append("\n");
        }
        outStream.append("\n");
    }

}
