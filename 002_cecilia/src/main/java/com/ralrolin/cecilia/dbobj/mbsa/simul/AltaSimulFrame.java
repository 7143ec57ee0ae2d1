/*
 * Internal frame that shows a simulation of an AltaSystem, with a header row above an
 * AltaSimulPanel. The constructor stores the application, system and stepper, then makePanel
 * builds the header and registers a listener on the stepper. It then creates the panel with the
 * same system and stepper. The right header label shows the stepper's time and loop, refreshed on
 * stepper events of type 1 or 2. refreshPath derives the left label, icon text and tooltip from
 * the panel's current instance. Activation enables the SEARCH action and deactivation disables it;
 * closing may stop the simulation first.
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
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

public class AltaSimulFrame extends DBInternalFrame {

    CeciliaAppl _application;

    AltaSystem _dbSystem;
    
    /**
     * Stepper shared with the simulation panel and with the listener registered in makePanel.
     */
    AltaSimStepper _simStepper;

    AltaSimulPanel _simulPanel;

    /**
     * Left header label holding the instance path text built by refreshPath.
     */
    private JLabel _ctrlPath;

    /**
     * Right header label holding the "time / loop" text built by refreshTimeLoop.
     */
    private JLabel _ctrlSimul;

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#getDBWrap()
     */
    @Override
    public AltaSystem getDBWrap() {
        return _dbSystem;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#getApplication()
     */
    @Override
    protected CeciliaAppl getApplication() {
        return _application;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#getDBLabel()
     */
    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_MODEL");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#getDescription()
     */
    @Override
    protected String getDescription() {
        return getDBFolder().getDescription();
    }

    /***************************************************************************
     * Constructs a frame for the simulation of a component.
     * 
     * @param appl
     * @param dbSystem
     * @param stepper
     **************************************************************************/
    public AltaSimulFrame(CeciliaAppl appl, AltaSystem dbSystem, AltaSimStepper stepper) {

        // The title is "parentName;folderName", the same string defineTitle yields with an empty
        // suffix; the system's reference path is passed as the third argument.
        super(ResIcoSimul.getImageIcon("SIMULATION"),
                new StringBuilder().append(dbSystem.getDBFolder().getParent().getName()).append(";")
                .append(dbSystem.getDBFolder().getName()).toString(), dbSystem.getRefPath());

        _application = appl;

        _dbSystem = dbSystem;
        
        _simStepper = stepper;

        setFrameIcon(ResIcoSimul.getImageIcon("SIMULATION"));

        // The fields must be set first, since makePanel reads _simStepper and _dbSystem;
        // setComponent needs the panel that makePanel creates.
        makePanel();
        _simulPanel.setComponent(_dbSystem);

    }

    /***************************************************************************
     * Creates the interface panel with the simulation controls and the behavioral model panel.
     **************************************************************************/
    private void makePanel() {

        _ctrlPath = new JLabel(".");
        _ctrlSimul = new JLabel("");

        // Creates a horizontal box with the design path and the time at right
        Box dessusF = Box.createHorizontalBox();
        dessusF.add(Box.createHorizontalStrut(10));
        dessusF.add(_ctrlPath);
        dessusF.add(Box.createHorizontalGlue());
        dessusF.add(_ctrlSimul);
        dessusF.add(Box.createHorizontalStrut(10));

        // Only altaOtherUpdate with type 1 or 2 refreshes the time and loop label; every other
        // callback is a no-op.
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
                if (type == 2 || type == 1) {
                    refreshTimeLoop();
                }
            }
        });

        // The panel receives the same stepper, so its updates and this frame's header follow one
        // simulation.
        _simulPanel = new AltaSimulPanel(getApplication(), _dbSystem, _simStepper);
        _simulPanel.make();
        _simulPanel.setBorder(BorderFactory.createEmptyBorder());

        // Adds the horizontal box and the simulation panel to the frame
        getContentPane().add(dessusF, BorderLayout.NORTH);
        getContentPane().add(_simulPanel, BorderLayout.CENTER);

        // Both refreshes must come after the panel exists, because refreshPath asks it for the
        // current instance.
        refreshTimeLoop();
        refreshPath();

        setSize(800, 600);

    }

    /***************************************************************************
     * Returns the component representative panel for this simul frame
     * 
     * @return the simulation panel
     **************************************************************************/
    public AltaSimulPanel getSimulPanel() {
        return _simulPanel;
    }

    /***************************************************************************
     * Defines a title for this frame.
     * 
     * @param dbSystem
     * @param add a suffix to be added to the title
     * @return the title
     **************************************************************************/
    String defineTitle(AltaSystem dbSystem, String add) {

        StringBuilder sb = new StringBuilder();

        sb.append(dbSystem.getDBFolder().getParent().getName());
        sb.append(";");
        sb.append(dbSystem.getDBFolder().getName());

        // The suffix must not be null, as isEmpty would throw; refreshPath passes either four
        // spaces or " *".
        if (!add.isEmpty()) {
            sb.append(add);
        }

        return sb.toString();
    }

    /***************************************************************************
     * Updates the design path in the frame
     **************************************************************************/
    void refreshPath() {

        StringBuilder sb = new StringBuilder();
        sb.append(ResMsgVoc.getString("VOC_PATH")).append(" : ");

        String instance = _simulPanel.constructCurrentInstance();

        // An instance string of zero or one character counts as the top level, shown as "." with a
        // plain title and the bare reference path as tooltip.
        if (instance.length() <= 1) {
            sb.append(".");
            setIconText(defineTitle(_dbSystem, "    "));
            setIconToolTip(_dbSystem.getRefPath());
        }
        else {
            // The last character is dropped, so an instance "top.sub." is shown as "top.sub".
            String path = instance.subSequence(0, instance.length() - 1).toString();
            sb.append(path);
            // The " *" suffix marks in the icon text that the view is inside an instance rather
            // than at the top level.
            setIconText(defineTitle(_dbSystem, " *"));
            StringBuilder tt = new StringBuilder(128);
            // The tooltip becomes "refPath [path]", e.g. "sys [top.sub]" for the example above.
            tt.append(_dbSystem.getRefPath()).append(" [").append(path).append("]");
            setIconToolTip(tt.toString());
        }

        _ctrlPath.setText(sb.toString());

    }

    /***************************************************************************
     * Updates the time and loop in the frame.
     **************************************************************************/
    private void refreshTimeLoop() {
        StringBuilder sb = new StringBuilder();
        // Produces text such as "12 / 3" from the stepper's current time and loop.
        sb.append(_simStepper.getCurrentTime()).append(" / ").append(_simStepper.getCurrentLoop());
        _ctrlSimul.setText(sb.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#toDoWhenActivated()
     */
    @Override
    public void toDoWhenActivated() {
        // The superclass runs before the panel on activation, while deactivation below calls it
        // last, mirroring the order.
        super.toDoWhenActivated();
        _simulPanel.toDoWhenActivated();
        _application.getTopWindow().setEnabledAction("SEARCH", true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#toDoWhenDeActivated()
     */
    @Override
    public void toDoWhenDeActivated() {
        _simulPanel.toDoWhenDeActivated();
        _application.getTopWindow().setEnabledAction("SEARCH", false);
        super.toDoWhenDeActivated();
    }

    /*
     * (non-Javadoc)
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#toDoWhenClosing()
     */
    @Override
    public boolean toDoWhenClosing() {
        // Stops the simulation if any
        OpenFolder openfolder = getApplication().getOpenFolders().getOpenFolder(getDBFolder());
        // Only the open folder's master frame may stop the simulation. It does so when the stepper
        // is not already stopping and this frame is selected.
        if (openfolder.getMasterFrame() == this) {
            if (!_simStepper.isSimulationStoping() && isSelected()) {
                _simStepper.stopSimulation();
            }
        }

        // The superclass decides whether closing proceeds, whether or not the simulation was
        // stopped.
        return super.toDoWhenClosing();
    }

    public String getSelectedComponentPath() {
        // Delegates to the panel's view, so it reflects whatever component is selected there.
        return _simulPanel.getView().getSelectedComponentPath();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame#withMemorizedLocation()
     */
    @Override
    public CInternalFrame.MemorizedLocation withMemorizedLocation() {
        // NEVER means this frame's location is not memorized.
        return CInternalFrame.MemorizedLocation.NEVER;
    }
}
