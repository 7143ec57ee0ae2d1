/*
 * Drives a model simulation from the GUI, wrapping each user action (start, stop, step forward or
 * backward, reset to the initial state, set a state value) in a CThread subclass whose firstDo
 * does the work. Each action's firstDo calls the matching do* operation inherited from SimStepper.
 * On success it repaints the simulation frames. On a StepperException it shows the error and may
 * stop the simulation. Starting gets a Stepper from the CentralizedStepper, opens it, records the
 * current states, then replaces the folder's edit master frame with a new AltaSimulFrame; stopping
 * restores the edit frame and tells the back end to stop. The _bSimulationStoping flag marks a
 * stop in progress so that frame closing does not request a second one.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.AltaSystemFrame;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.StepperInstantaneousLoopException;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JInternalFrame;

/**
 * This simulation has the local functionalities to make possible the Simulation. 
 * @see AltaSimulFrame
 * @see AltaSimulPanel
 */
public class AltaSimStepper extends SimStepper {

	/**
	 * Model under simulation; its DB folder locates the OpenFolder whose frames are swapped and
	 * repainted, and it is set to null when a simulation stops.
	 */
	AltaSystem _model;
	CeciliaAppl _appl;
	/**
	 * Back end that creates the Stepper, supplies the simulation options and is told when the
	 * simulation stops.
	 */
	CentralizedStepper _centralized; 
	
	/**
	 * Frame that was the folder's master before the simulation started; hidden while the
	 * simulation frame is master and shown again on stop.
	 */
	AltaSystemFrame _editMasterFrame;
	AltaSimulFrame _simulMasterFrame;	
	
	/**
	 * States read right after the stepper is opened; null after a failed start, which is what
	 * makes firstDo close instead of opening the simulation window.
	 */
	Map<String, String> _initStates; 

	AltaSimStepper(CeciliaAppl appl, CentralizedStepper central, AltaSystem model)
	{
		_model = model;
		_centralized = central;
		_appl = appl;
	}
	
	public Map<String, String> getInitStates()
	{
		return _initStates; 
	}
	
	//
	//Beginning of the simulation
	//
	/** Graphical part of the start of a new simulation. */
	public void startSimulation()
	{
		StartSimulationThread thread = new StartSimulationThread(_appl.getTopWindow());
		thread.realiseDo();
	}
	
	class StartSimulationThread extends CThread {
			
		public StartSimulationThread(Component c)
		{
			super(c);
			AltaSimStepper.this.setParentComponent(c);
		}
		
		@Override
		protected void firstDo() {
			// When createStepper returns null nothing happens: no window opens and _initStates
			// keeps its previous value.
			Stepper intf = _centralized.createStepper();
			if(intf != null)
			{
				// Reset first so that a failure in open or getCurrentStates leaves it null and the
				// stepper is closed below.
				_initStates = null;
				try {
					open(intf);
					_initStates = getCurrentStates();
				} catch (StepperException exc) {
					displayStepperException(exc);
				}
				catch (Throwable th)
				{
					// Any other error, runtime ones included, is shown by its message only.
					AltaSimStepper.this.displayException(th.getMessage());
				}
				if (_initStates == null)
					close();
				else
				{
					// otherwise, open the new window for the simulation
					_simulMasterFrame = new AltaSimulFrame(_appl, _model, AltaSimStepper.this);
					OpenFolder openFolder = _appl.getOpenFolders().getOpenFolder(_model.getDBFolder());
					openFolder.addFrame(_simulMasterFrame);
					
					// Read before setMasterFrame replaces it, so this is still the edit frame; its
					// zoom, location and size are copied to the simulation frame.
					_editMasterFrame = (AltaSystemFrame)openFolder.getAccess().getMasterFrame();
					_simulMasterFrame.getSimulPanel().getView().setZoom(_editMasterFrame.getEditPanel().getView().getZoom());
					openFolder.setMasterFrame(_simulMasterFrame);
					
					_simulMasterFrame.setLocation(_editMasterFrame.getLocation());
					_simulMasterFrame.setSize(_editMasterFrame.getSize());
					_simulMasterFrame.showView(_appl.getTopWindow().getDesktop());
					_editMasterFrame.setVisible(false); // hide after the master frame is assigned
				}
			}
		}	
	}
	
	// Parent class of all simulation threads
	abstract class SimulationThread extends CThread 
	{
	
	public SimulationThread(Component c)
	{
		super(c);
		AltaSimStepper.this.setParentComponent(c);
	}

	/**
	 * Restores the layout from before the simulation: closes each simulation frame, makes the edit
	 * frame master and visible again, stops the back end, then removes from the folder list any
	 * simulation frame still present. The flag is set first so closing a frame here does not start
	 * another stop.
	 */
	protected void doStopSimulation()
	{
		_bSimulationStoping = true;
		// close simulation windows
		OpenFolder openFolder = _appl.getOpenFolders().getOpenFolder(_model.getDBFolder());
		for(JInternalFrame frame : openFolder.getFrames())
		{	
			if(frame instanceof AltaSimulFrame)
			{
				frame.doDefaultCloseAction();
			}
		}
		// come back to the initial master frame
		openFolder.setMasterFrame(_editMasterFrame);
		_editMasterFrame.setVisible(true);
		_centralized.stopSimulation();
		_model = null;
						
		// clean the list of opened frames
		// (a simul frame that has not been closed is removed
		// from the folder list)				
		for(JInternalFrame frame : new ArrayList<JInternalFrame>(openFolder.getFrames()))
		{	
			if(frame instanceof AltaSimulFrame)
			{
				// The loop runs over a copy of the frame list, so removing frames does not disturb
				// the iteration.
				openFolder.removeFrame(frame);
			}
		}		
	}
		
	/**
	 * Turns a failure into a stop decision. Null means no error and no stop. An instantaneous loop
	 * error is shown and stops only when stopTemporalExcept is true. Any other StepperException or
	 * Throwable is shown and always stops. The loop test comes first so that such an error is not
	 * taken by the general StepperException branch.
	 */
	protected boolean displayException(Throwable result, boolean stopTemporalExcept)
	{
		if(result != null)
		{
			if(result instanceof StepperInstantaneousLoopException)
			{
				StepperException exc = (StepperException)result;
				displayStepperException(exc);
				
				// stop the simulation only if requested
				return stopTemporalExcept;
			}
			else if(result instanceof StepperException)
			{
				StepperException exc = (StepperException)result;
				displayStepperException(exc);
				
				// stop the simulation 
				return true;
			}
			else
			{
				AltaSimStepper.this.displayException(result.getMessage());
		
				// stop the simulation 
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints only the AltaSimulFrame instances of the model's folder; other frames of the folder
	 * are left as they are.
	 */
	protected void refreshFrames()
	{
		// repaint simulation windows
		OpenFolder openFolder = _appl.getOpenFolders().getOpenFolder(_model.getDBFolder());
		for(JInternalFrame frame : openFolder.getFrames())
		{	
			if(frame instanceof AltaSimulFrame)
			{
				frame.repaint();
			}
		}
	}
}
	//
	// Stopping a simulation can be decided by Interface or as a result
	//  of detecting an exception
	boolean _bSimulationStoping = false;
	/**
	 * Read by AltaSimulFrame when it closes, to avoid asking for a stop that is already under way.
	 */
	public boolean isSimulationStoping()
	{
		return _bSimulationStoping;
	}
	
	public void stopSimulation()
	{
		// Set before the thread is created so a frame closing in between already sees a stop as
		// requested; the thread clears it once doStopSimulation has finished.
		_bSimulationStoping = true;
		SimulationThread thread = new SimulationThread(_appl.getTopWindow()) {
			
			@Override
			protected void firstDo() {
				doStopSimulation();
				_bSimulationStoping = false;
			}
		};
		thread.realiseDo();
	}		

	//
	// Options I do nothing just call the back end center
	@Override
	public boolean changeOption()
	{
		// Passes the back end's current options to the inherited connection and returns whether it
		// accepted them.
		return _connect.setSimulOptions(_centralized.getSimulOptions());
	}

	// Forward
	@Override
	public boolean goForward(ViewTransition tr)
	{
		ForwardSimulationThread thread = new ForwardSimulationThread(_appl.getTopWindow(), tr);
		thread.realiseDo();
		// The value is whatever firstDo stored in _result by the time realiseDo returns, otherwise
		// the false set in the constructor.
		return thread._result;	
	}
	class ForwardSimulationThread extends SimulationThread {
		
		boolean _result;
		ViewTransition _tr;

		public ForwardSimulationThread(Component c, ViewTransition tr)
		{
			super(c);
			_tr = tr;	
			_result = false;	
		}

		@Override
		protected void firstDo() {
			try {
				_result = doGoForward(_tr);
				// A false result, with no exception, only skips the repaint; nothing is shown to
				// the user.
				if(_result)
				{
					refreshFrames();
				}
			} catch (StepperException ex) {
				// False here: an instantaneous loop while stepping forward is reported but leaves
				// the simulation running.
				boolean toStopSimu = displayException(ex, false);
				if(toStopSimu)
				{
					doStopSimulation();
				}
			}
		}	
	}
	
	// Backward
	@Override
	public boolean goBackward(int nbrTrans)
	{
		BackwardSimulationThread thread = new BackwardSimulationThread(_appl.getTopWindow(), nbrTrans);
		thread.realiseDo();
		return thread._result;	
	}
	class BackwardSimulationThread extends SimulationThread {
		
		boolean _result;
		int _nbrTrans;

		public BackwardSimulationThread(Component c, int nbrTrans)
		{
			super(c);
			_nbrTrans = nbrTrans;	
			_result = false;	
		}

		@Override
		protected void firstDo() {
			try {
				_result = doGoBackward(_nbrTrans);
				if(_result)
				{
					refreshFrames();
				}
			} catch (StepperException ex) {
				// Same rule as forward: a loop detected while going back is shown without
				// stopping.
				boolean toStopSimu = displayException(ex, false);
				if(toStopSimu)
				{
					doStopSimulation();
				}
			}
		}	
	}
	
	// Initialise
	@Override
	public boolean goInitialState()
	{
		InitialStateSimulationThread thread = new InitialStateSimulationThread(_appl.getTopWindow());
		thread.realiseDo();
		return thread._result;	
	}
	
	class InitialStateSimulationThread extends SimulationThread {
		
		boolean _result = false;

		public InitialStateSimulationThread(Component c)
		{
			super(c);
		}

		@Override
		protected void firstDo() {
			try {
				_result = doGoInitialState();
				if(_result)
				{
					refreshFrames();
				}
			} catch (StepperException ex) {
				// True here: when returning to the initial state, even an instantaneous loop stops
				// the simulation.
				boolean toStopSimu = displayException(ex, true);
				if(toStopSimu)
				{
					doStopSimulation();
				}
			}
		}	
	}

	
	// change value
	@Override
	public boolean setValueOfState(ViewVariable state, String value)
	{
		ChangeValueOfStateSimulationThread thread = new ChangeValueOfStateSimulationThread(_appl.getTopWindow(), state, value);
		thread.realiseDo();
		return thread._result;	
	}
	
	class ChangeValueOfStateSimulationThread extends SimulationThread {
		
		boolean _result = false;
		ViewVariable _state;
		String _value;

		public ChangeValueOfStateSimulationThread(Component c, ViewVariable state,String value)
		{
			super(c);
			_state = state;	
			_value = value;
		}

		@Override
		protected void firstDo() {
			try {
				_result = doSetValueOfState(_state, _value);
				// A rejected value is reported with the SIM_ERR_SETVALUE message built from the
				// variable name and the value, but does not stop the simulation.
				if(_result == false)
				{
					String mess = ResMsgCore.msgFormat("SIM_ERR_SETVALUE", new Object[] {_state.getName(), _value});
					AltaSimStepper.this.displayException(mess);
				}			
				else {
					refreshFrames();
				}
			} catch (StepperException ex) {
				// True: a loop raised by a value change also ends the simulation.
				boolean toStopSimu = displayException(ex, true);
				if(toStopSimu)
				{
					doStopSimulation();
				}
			}
		}	
	}
	
	
}
