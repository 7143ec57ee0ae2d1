/*
 * Internal frame that shows a running simulation of an AltaSystem. A header line shows the current
 * instance path on the left and the simulation time and loop on the right, above an AltaSimulPanel
 * built from the same model and stepper. The frame listens to the stepper so the time and loop
 * text refresh on update types 1 and 2, and refreshPath also rewrites the icon title and tooltip.
 * Closing the frame while it is the folder's master and selected asks the stepper to stop the
 * simulation unless a stop is already in progress.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

public class AltaSimulFrame extends DBInternalFrame {

	CeciliaAppl _application;
	AltaSystem _dbSystem;
	AltaSimStepper _simStepper;
	AltaSimulPanel _simulPanel;
	
	private JLabel _ctrlPath;
	private JLabel _ctrlSimul;
	
	@Override
	public AltaSystem getDBWrap() {
		return _dbSystem;
	}

	@Override
	protected CeciliaAppl getApplication() {
		return _application;
	}
	
	@Override
	protected String getDBLabel() {
		return ResMsgVoc.getString("VOC_MODEL");
	}

	@Override
	protected String getDescription() {
		return getDBFolder().getDescription();
	}

	public AltaSimulFrame(
					CeciliaAppl appl,
					AltaSystem dbSystem,
					AltaSimStepper stepper) 
	{
		super(
				ResIcoSimul.getImageIcon("SIMULATION"),
				dbSystem.getDBFolder().getParent().getName() + ";" + dbSystem.getDBFolder().getName(),
				dbSystem.getRefPath());
		_application = appl;
		_dbSystem = dbSystem;
		_simStepper = stepper;
		setFrameIcon(ResIcoSimul.getImageIcon("SIMULATION"));
		// makePanel must run first because it creates _simulPanel, which setComponent uses.
		makePanel();
		_simulPanel.setComponent(_dbSystem);
	}
	
	private void makePanel(){
		// upper head lines
		_ctrlPath = new JLabel(".");
		_ctrlSimul = new JLabel("");		
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalStrut(10));
		box.add(_ctrlPath);
		box.add(Box.createHorizontalGlue());
		box.add(_ctrlSimul);
		box.add(Box.createHorizontalStrut(10));
		// Only altaOtherUpdate does anything; transition, state, model and flow notifications are
		// ignored by this frame.
		_simStepper.addAltaListener(new ViewListener() {
			
			@Override
			public void altaTransitionUpdate(ViewTransition tr) {
			}
			
			@Override
			public void altaStateUpdate(ViewVariable state) {
			}
			
			@Override
			public void altaModelChanged(ViewStepper acastep) {
			}
			
			@Override
			public void altaFlowUpdate(ViewVariable flow) {
			}
			
			@Override
			public void altaOtherUpdate(int type, Object data) {
				// refresh on simulation time or loop changes
				if(type == 2 || type == 1)
				{
					refreshTimeLoop();
				}
			}			
		});
		_simulPanel = new AltaSimulPanel(getApplication(), _dbSystem, _simStepper);
		_simulPanel.make();
		_simulPanel.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().add(box, BorderLayout.NORTH);
		getContentPane().add(_simulPanel, BorderLayout.CENTER);
		
		// Both refreshes run after the labels and the panel exist, since refreshPath asks the
		// panel for the current instance.
		refreshTimeLoop();
		refreshPath();
		//size compatible with a screen resolution of 1024x768
		setSize(800, 600);
	}
	
	public AltaSimulPanel getSimulPanel()
	{
		return _simulPanel;
	}
	
	//
	// build the specific title of the simulation frame
	String defineTitle(AltaSystem dbSystem, String add)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(dbSystem.getDBFolder().getParent().getName());
		sb.append(";");
		sb.append(dbSystem.getDBFolder().getName());
		// Example: parent "lib", folder "pump" and add " *" give "lib;pump *"; an empty add gives
		// "lib;pump".
		if(!add.isEmpty())
		{
			sb.append(add);
		}	
		return sb.toString();				
	}
	
	// refresh the displayed path of the current instance
	void refreshPath()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ResMsgVoc.getString("VOC_PATH"));
		sb.append(" : ");

		String instance = _simulPanel.constructCurrentInstance();
		// A result of length 0 or 1 is treated as no instance: the path shows ".", the icon title
		// gets four spaces and the tooltip is just the reference path.
		if(instance.length() > 1)
		{
			// Drops the last character of the instance string, so "a.b." would be shown as "a.b".
			String path = instance.subSequence(0, instance.length() - 1).toString();
			sb.append(path);
			// " *" in the icon title marks that an inner instance is shown rather than the top
			// level.
			setIconText(defineTitle(_dbSystem, " *"));

			StringBuilder tt = new StringBuilder(128);
			tt.append(_dbSystem.getRefPath());
			tt.append(" [");
			tt.append(path);
			tt.append("]");
			setIconToolTip(tt.toString());
		}
		else
		{
			sb.append(".");
			setIconText(defineTitle(_dbSystem, "    "));
			setIconToolTip(_dbSystem.getRefPath());
		}		
		
		String text = sb.toString();
		_ctrlPath.setText(text);		
	}
	
	private void refreshTimeLoop()
	{
		StringBuilder sb = new StringBuilder();
		// Shows, for example, "12 / 3" for time 12 and loop 3.
		sb.append(_simStepper.getCurrentTime());
		sb.append(" / ");
		sb.append(_simStepper.getCurrentLoop());
		String text = sb.toString();
		_ctrlSimul.setText(text);
	}
	
	@Override
	public void toDoWhenActivated() {
		super.toDoWhenActivated();
		// On activation the base class runs first; on deactivation it runs last, so the panel's
		// work sits inside the base handling both ways.
		_simulPanel.toDoWhenActivated();
		// authorise the search of object
		_application.getTopWindow().setEnabledAction("SEARCH", true);
	}
	
	@Override
	public void toDoWhenDeActivated() {
		_simulPanel.toDoWhenDeActivated();
		// no more search
		_application.getTopWindow().setEnabledAction("SEARCH", false);
		super.toDoWhenDeActivated();

	}

	// only the master frame can have this possibility
	@Override
	public boolean toDoWhenClosing() {
		OpenFolder openfolder = getApplication().getOpenFolders().getOpenFolder(getDBFolder());
		if(openfolder.getMasterFrame() == this)
		{
			// if we stop the simulation, we activate a thread to be executed later.
			// so we need to memorise this action
			if(_simStepper.isSimulationStoping() == false && this.isSelected())
			{
				// The stop runs on a separate CThread, so the flag it sets keeps a later close
				// from requesting it again.
				_simStepper.stopSimulation();
			}
		}
		// The base close handling runs in every case, whether or not a stop was requested.
		return super.toDoWhenClosing();	
	}

	public String getSelectedComponentPath()
	{
		return _simulPanel.getView().getSelectedComponentPath();
	}

	@Override
	public boolean withMemorizedLocation() {
		// we cannot memorise size, so we cannot memorise position.
		// the size has to be taken from design frame.
		return false;
	}
}
