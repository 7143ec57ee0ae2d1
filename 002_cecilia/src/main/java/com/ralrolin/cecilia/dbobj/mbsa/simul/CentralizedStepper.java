/*
 * Relays the simulation stepper of whichever model is current to every part of the UI that wants
 * simulation events, and builds the Swing actions that drive the simulation. connectComponents
 * hooks the open-folder list, so a folder event whose database wrapper is an AltaSystem makes that
 * system the current model. setModel then attaches that model's own stepper, or none, through
 * setSimStepper. The object registers itself as a ViewListener on that stepper and re-broadcasts
 * each callback to its own listener list, which holds the actions made by createAction. Each
 * action recomputes its enabled state from the shared fields _currentModel and _currentStepper on
 * altaModelChanged and on chosen altaOtherUpdate types, while the stepper plug-in is resolved
 * lazily and cached.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewFolder;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewNode;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewState;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.UtilityPlugable;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.AltaDebugFrame;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.AltaEventSelect;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.AltaStateChange;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.OpenFolderList;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

/**
 * Relays the simulation stepper of the current model to its listeners
 * and provides the simulation actions.
 */
public class CentralizedStepper implements ViewListener
{
    /**
     * Logger named after the package; here it only reports a configured stepper plug-in key that
     * cannot be resolved.
     */
    private static Logger _LOG = Logger.getLogger(CentralizedStepper.class.getPackage().getName());


    /**
     * The application supplies the open-folder list, the plug-in host and the top window; the GUI
     * supplies the desktop used to rank frames and the Simulation menu.
     */
    private CeciliaAppl _appl;
    private CeciliaGUI _gui;

    CeciliaGUI getUI()
    {
        return _gui;
    }

    /**
     * Only stores the two references; nothing is wired until connectComponents and make are
     * called.
     */
    public CentralizedStepper ( CeciliaAppl appl, CeciliaGUI gui )
    {
        _appl = appl;
        _gui = gui;
    }

    /**
     * Must be called once after construction so the current model follows folder events. REMOVE
     * and REFRESH are ignored, so removing a folder does not clear the model here. Any other
     * action inspects the event's folder, and only a wrapper that is an AltaSystem changes the
     * model; a null folder or another wrapper type leaves the current model as it was.
     */
    public void connectComponents()
    {
        _appl.getOpenFolders().addOpenFoldersListener(new OpenFolderList.OpenFoldersListener()
        {
            public void listChanged(OpenFolderList.OpenFoldersEvent event)
            {
                switch(event.getAction())
                {
                case REMOVE:
                case REFRESH:
                    return;
                default:
                    // dbWrap stays null when the event carries no folder, so the instanceof test
                    // below fails and nothing changes.
                    DBWrap dbWrap = null;
                    OpenFolder oFolder = event.getFolder();
                    if(oFolder != null)
                        dbWrap = oFolder.getAccess().getDBWrap();
                    if(dbWrap instanceof AltaSystem)
                        setModel((AltaSystem)dbWrap);
                    return;
                }
            }
        });
    }
    
    /**
     * Plug-in host that serves options, info values, registered plug-ins and the owner window for
     * dialogs.
     */
    protected Plugable getPlugable()
    {
        return _appl.getPlugable();
    }
    
    /**
     * Cached stepper plug-in; null until getPluginStepper resolves one or setPluginStepper sets
     * one.
     */
    protected PluginMStepper _currentPlugin = null;
    /**
     * Option key under which the chosen plug-in key is stored, built from this class name plus a
     * suffix so it does not collide with other options.
     */
    private static final String OPT_STEPPER = CentralizedStepper.class.getName()+"#DefaultStepper";
    /**
     * Aliases of the Stepper library's option keys, so getSimulOptions reads exactly the options
     * that library defines.
     */
    private static final String OPT_INSTANTANEOUS_AUTO = Stepper.OPTION_INSTANTANEOUS_AUTO;
    private static final String OPT_INSTANTANEOUS_LOOP = Stepper.OPTION_INSTANTANEOUS_LOOP;

    /**
     * Replaces the cached plug-in and stores its "plugin.key" info under OPT_STEPPER, so a later
     * lookup with an empty cache resolves to it first. Passing the instance already cached returns
     * early without writing the option; a null plugin is not accepted, since its info is read.
     */
    protected void setPluginStepper(PluginMStepper plugin)
    {
        if(_currentPlugin == plugin)
            return;
        _currentPlugin = plugin;
        getPlugable().setOption(OPT_STEPPER, plugin.getInfo("plugin.key"));
    }
    /**
     * Resolves the plug-in once and caches it, trying in order: the key stored under OPT_STEPPER,
     * the host info "pluginmanager.stepper.default", a registered "PluginStepper" whose
     * "plugin.default" info is "true", and finally the first registered plug-in. Each step runs
     * only while nothing has been found yet. Null is returned only when the registry is empty,
     * after an error dialog, and callers must handle that.
     */
    protected PluginMStepper getPluginStepper()
    {
        if(_currentPlugin == null)
        {
            String currentKey = getPlugable().getOption(OPT_STEPPER);
            // A missing or empty key skips this source; a key that names no plug-in logs a warning
            // and falls through to the next source.
            if((currentKey != null) && (currentKey.length() > 0))
            {
                _currentPlugin = (PluginMStepper)getPlugable().getPlugin(currentKey);
                if(_currentPlugin == null)
                    _LOG.warning("Default current stepper not found : "+currentKey);
            }
            if(_currentPlugin == null)
            {
                currentKey = getPlugable().getInfo("pluginmanager.stepper.default");
                if((currentKey != null) && (currentKey.length() > 0))
                {
                    _currentPlugin = (PluginMStepper)getPlugable().getPlugin(currentKey);
                    if(_currentPlugin == null)
                        _LOG.warning("Default current stepper not found : "+currentKey);
                }
            }
            // Fetched here because both remaining fallbacks need the list of registered stepper
            // plug-ins.
            List plugins = getPlugable().getPlugins("PluginStepper");
            if(_currentPlugin == null)
            {
                // There is no break, so every entry is checked; with two plug-ins marked default,
                // the later one in the list is kept.
                for(Iterator<String> it = plugins.iterator() ; it.hasNext() ; )
                {
                    String stepperKey = it.next();
                    PluginMStepper stepperPlug = (PluginMStepper)getPlugable().getPlugin(stepperKey);
                    String def = stepperPlug.getInfo("plugin.default");
                    if("true".equals(def))
                        _currentPlugin = stepperPlug;
                }
            }
            if(_currentPlugin == null)
            {
                // An empty registry is the only case that yields null; the dialog tells the user
                // that no stepper exists.
                if(plugins.size() == 0)
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPlugable().getWindow()),
                        ResMsgSimul.getString("ERR_NO_STEPPER"), ResMsgSimul.getString("MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                // Last resort: the first registered plug-in, whatever its default flag.
                _currentPlugin = (PluginMStepper)getPlugable().getPlugin((String)plugins.get(0));
            }
        }
        return _currentPlugin;
    }

    /**
     * Builds a fresh library Stepper from the resolved plug-in, passing the plug-in host and null
     * as second argument; returns null when no stepper plug-in is available.
     */
    public Stepper createStepper()
    {
        PluginMStepper pluginStepper = getPluginStepper();
        if(pluginStepper != null)
            return pluginStepper.createStepper(getPlugable(), null);
        return null;
    }

    /**
     * Model currently shown. The running simulation is kept on the model itself through getStepper
     * and setStepper, so moving to another model and back re-attaches its stepper.
     */
    private AltaSystem _currentModel = null;

    /**
     * Setting the same model again is a no-op, so listeners get no redundant notice. Otherwise the
     * model's stepper, null when it is not simulating, is adopted, and setSimStepper notifies
     * listeners even when old and new steppers are both null.
     */
    public void setModel(AltaSystem model)
    {
        if(_currentModel == model)
            return;
        _currentModel = model;
        if(_currentModel != null)
            setSimStepper(_currentModel.getStepper());
        else
            setSimStepper(null);
    }
    public AltaSystem getModel()
    {
        return _currentModel;
    }
    /**
     * Ignored for any model other than the current one and when no simulation is attached.
     * Otherwise broadcasts ACTION_GO_STOP with the selected component path as data, which the
     * event and state actions take as a cue to re-check their enabled state.
     */
    public void setSelectObject(AltaSystem model)
    {
        if(_currentModel != model)
            return;
        if(_currentStepper == null)
            return;
        fireAltaOtherUpdate(ACTION_GO_STOP, getSelectedComponent());
    }
    /**
     * Returns the selected component path of one visible AltaSimulFrame of the current model's
     * folder, or "" when there is no model or no such frame. Among several candidates, the one
     * with the smallest desktop index is kept: with candidates at indices 3 and 1, the frame at 1
     * wins.
     */
    protected String getSelectedComponent()
    {
        if(_currentModel == null)
            return "";
        OpenFolder openFolder = _appl.getOpenFolders().getOpenFolder(_currentModel.getDBFolder());
        AltaSimulFrame topSimulFrame = null;
        for(JInternalFrame frame : openFolder.getFrames())
        {
            // Hidden frames and frames that are not simulation frames never take part in the
            // choice.
            if(frame.isVisible() == false)
                continue;
            if((frame instanceof AltaSimulFrame) == false)
                continue;
            // The first candidate is taken without comparison; each later one must have a smaller
            // index to replace it.
            if(topSimulFrame == null)
            {
                topSimulFrame = (AltaSimulFrame)frame;
                continue;
            }
            int posTop = _gui.getDesktop().getDesktop().getIndexOf(topSimulFrame);
            int posFrame = _gui.getDesktop().getDesktop().getIndexOf(frame);
            if(posFrame < posTop)
                topSimulFrame = (AltaSimulFrame)frame;
        }
        if(topSimulFrame != null)
            return topSimulFrame.getSelectedComponentPath();
        return "";
    }

    /**
     * Produces two key="value" strings read from the plug-in options on each call; with both
     * options unset the defaults give instantaneous.auto="true" and instantaneous.loop="100".
     */
    public List<String> getSimulOptions()
    {
        List<String> args = new ArrayList<String>();
        args.add(new StringBuilder(256).append("instantaneous.auto").append("=\"")
            .append(Boolean.toString(UtilityPlugable.getBooleanOption(getPlugable(), OPT_INSTANTANEOUS_AUTO, true))).append('"').toString());
        args.add(new StringBuilder(256).append("instantaneous.loop").append("=\"")
            .append(Long.toString(UtilityPlugable.getLongOption(getPlugable(), OPT_INSTANTANEOUS_LOOP, 100L))).append('"').toString());
        return args;
    }

    /**
     * Stepper currently relayed; this object is registered as its listener for exactly as long as
     * it is held here.
     */
    private AltaSimStepper _currentStepper = null;

    /**
     * Detaches from the old stepper before storing the new one, so events from a replaced stepper
     * no longer reach the listeners. It then always fires altaModelChanged, so every action
     * re-evaluates its enabled state even when nothing changed; passing the held stepper again
     * removes and re-adds this listener.
     */
    public void setSimStepper(AltaSimStepper stepper)
    {
        if(_currentStepper != null)
            _currentStepper.removeAltaListener(this);
        _currentStepper = stepper;
        if(_currentStepper != null)
            _currentStepper.addAltaListener(this);
        fireAltaModelChanged();
    }
    public AltaSimStepper getSimStepper()
    {
        return _currentStepper;
    }
    /**
     * Does nothing without a model or when the model already has a stepper, so a second start
     * cannot create a parallel simulation. A new AltaSimStepper is started, and only if it then
     * reports a connection is it stored on the model and made current; otherwise it is dropped and
     * the model stays without simulation.
     */
    public void startSimulation()
    {
        if(_currentModel == null)
        {
            return;
        }
        if(_currentModel.getStepper() != null)
            return;
        AltaSimStepper stepper = new AltaSimStepper(_appl, this, _currentModel);
        if(stepper != null)
        {
            stepper.startSimulation();
            if(stepper.isConnected() == true)
            {
                _currentModel.setStepper(stepper);
                setSimStepper(stepper);
            }
        }
    }
    /**
     * Closes the current stepper and clears it both on this relay, which notifies the listeners,
     * and on the model. Afterwards a visible debug frame is closed only when no open folder has an
     * AltaSimulFrame as master frame.
     */
    public void stopSimulation()
    {
        if(_currentModel == null)
        {
            return;
        }
        if((_currentModel.getStepper() != null) || (_currentStepper != null))
        {
            _currentStepper.close();
            setSimStepper(null);
            _currentModel.setStepper(null);
        }
        // Scans all open folders, not only the current model's, so one folder still showing a
        // simulation frame keeps the debug frame open.
        if((_debugFrame != null) && (_debugFrame.isVisible() == true))
        {
            boolean bOpenFolderInSimulation = false;
            for(OpenFolder openFolder : _appl.getOpenFolders().getOpenFolders())
            {
                if(openFolder.getMasterFrame() instanceof AltaSimulFrame)
                {
                    bOpenFolderInSimulation = true;
                    break;
                }
            }
            if(bOpenFolderInSimulation == true)
                return;
            _debugFrame.doDefaultCloseAction();       
        }
    }

    /**
     * EventListenerList keeps pairs of listener class and listener in one flat array, read by the
     * fire methods below.
     */
    private EventListenerList _listeners = new EventListenerList();

    /**
     * Codes serve both as keys for createAction and as the type passed through altaOtherUpdate;
     * several actions re-check their enabled state when ACTION_GO_NEXT or ACTION_GO_STOP arrives
     * that way. createAction rejects any other value.
     */
    public static final int ACTION_GO_START = 0;
    public static final int ACTION_GO_INIT = 1;
    public static final int ACTION_GO_BACK = 2;
    public static final int ACTION_GO_FORW = 3;
    public static final int ACTION_GO_NEXT = 4;
    public static final int ACTION_GO_STOP = 5;
    public static final int ACTION_GO_SAVE = 13;
    public static final int ACTION_GO_EVENT = 11;
    public static final int ACTION_GO_STATE = 12;
    public static final int ACTION_GO_INFO = 21;
    public static final int ACTION_GO_DEBUG = 22;
    public static final int ACTION_GO_CHOICE = 100;

    /**
     * Each action is built at most once, lazily, by createAction, and cached here so later calls
     * return the same instance.
     */
    CeciliaAction _goStart;
    CeciliaAction _goStartChoice;
    CeciliaAction _goInit;
    CeciliaAction _goBack;
    CeciliaAction _goForw;
    CeciliaAction _goNext;
    CeciliaAction _goStop;
    CeciliaAction _goSave;
    CeciliaAction _goEvent;
    CeciliaAction _goState;
    CeciliaAction _goInfo;
    CeciliaAction _goDebug;

    /**
     * Actions made by createAction and the menu listener added in make all register here.
     */
    public void addAltaListener(ViewListener l)
    {
        _listeners.add(ViewListener.class, l);
    }
    public void removeAltaListener(ViewListener l)
    {
        _listeners.remove(ViewListener.class, l);
    }

    /**
     * Walks the array from the end, two entries at a time: the class sits at the even index and
     * its listener at the next odd one. With three listeners the length is 6 and i takes 4, 2, 0,
     * reading 5, 3, 1, so the last registered listener is notified first. All entries are added
     * under ViewListener.class, so the cast holds. The stepper passed on may be null.
     */
    protected void fireAltaModelChanged()
    {
        ViewListener l;
        Object[] alllistener = _listeners.getListenerList();
        for(int i = alllistener.length-2; i >= 0; i -= 2)
        {
            l = (ViewListener)alllistener[i + 1];
            l.altaModelChanged(getSimStepper());
        }
    }
    /**
     * Same reverse walk, forwarding the transition unchanged.
     */
    protected void fireAltaTransitionUpdate(ViewTransition tr)
    {
        ViewListener l;
        Object[] alllistener = _listeners.getListenerList();
        for(int i = alllistener.length-2; i >= 0; i -= 2)
        {
            l = (ViewListener)alllistener[i + 1];
            l.altaTransitionUpdate(tr);
        }
    }
    /**
     * Same reverse walk, forwarding the state variable unchanged.
     */
    protected void fireAltaStateUpdate(ViewVariable state)
    {
        ViewListener l;
        Object[] alllistener = _listeners.getListenerList();
        for(int i = alllistener.length-2; i >= 0; i -= 2)
        {
            l = (ViewListener)alllistener[i + 1];
            l.altaStateUpdate(state);
        }
    }
    /**
     * Same reverse walk, forwarding the flow variable unchanged.
     */
    protected void fireAltaFlowUpdate(ViewVariable flow)
    {
        ViewListener l;
        Object[] alllistener = _listeners.getListenerList();
        for(int i = alllistener.length-2; i >= 0; i -= 2)
        {
            l = (ViewListener)alllistener[i + 1];
            l.altaFlowUpdate(flow);
        }
    }
    /**
     * Same reverse walk; also used directly by setSelectObject to send ACTION_GO_STOP with a
     * component path.
     */
    protected void fireAltaOtherUpdate(int type, Object data)
    {
        ViewListener l;
        Object[] alllistener = _listeners.getListenerList();
        for(int i = alllistener.length-2; i >= 0; i -= 2)
        {
            l = (ViewListener)alllistener[i + 1];
            l.altaOtherUpdate(type, data);
        }
    }
    /**
     * Callbacks from the attached stepper are passed straight on to this relay's own listeners.
     */
    public void altaFlowUpdate(ViewVariable flow)
    {
        fireAltaFlowUpdate(flow);
    }

    /**
     * Model-change notices from any stepper other than the one held now are dropped, so a detached
     * stepper cannot trigger action updates.
     */
    public void altaModelChanged(ViewStepper acastep)
    {
        if(acastep != getSimStepper())
            return;
        fireAltaModelChanged();
    }

    public void altaOtherUpdate(int type, Object data)
    {
        fireAltaOtherUpdate(type, data);
    }

    public void altaStateUpdate(ViewVariable state)
    {
        fireAltaStateUpdate(state);
    }

    public void altaTransitionUpdate(ViewTransition tr)
    {
        fireAltaTransitionUpdate(tr);
    }


    /**
     * Dialog built on first use with the plug-in window as owner, then reused for later calls.
     */
    AltaEventSelect _dlgEvtSelect = null;
    protected AltaEventSelect getDlgEvtSelect()
    {
        if(_dlgEvtSelect == null)
            _dlgEvtSelect = new AltaEventSelect(getPlugable().getWindow());
        return _dlgEvtSelect;
    }
    /**
     * Built on first use with the plug-in window as owner, then reused.
     */
    AltaStateChange _dlgStateChange = null;
    protected AltaStateChange getDlgStateChange()
    {
        if(_dlgStateChange == null)
            _dlgStateChange = new AltaStateChange(getPlugable().getWindow());
        return _dlgStateChange;
    }
    /**
     * Stays null until the debug action first runs; stopSimulation also reads it to decide whether
     * to close it.
     */
    AltaDebugFrame _debugFrame = null;
    protected AltaDebugFrame getDebugFrame()
    {
        if(_debugFrame == null)
            _debugFrame = new AltaDebugFrame(_appl, this);
        return _debugFrame;
    }

    /**
     * Looked up by name on the first model change and cached; while the GUI has no such menu it
     * stays null and the lookup is retried on the next change.
     */
    JMenu _menuSimulation = null;
    /**
     * Registers every action under its SIMUL_GO_* key, creating each once, then adds a listener
     * that enables the Simulation menu whenever a model is current, whether or not a stepper runs.
     * Because this listener is added last, the reverse notification order reaches it before the
     * actions.
     */
    public void make(DeclareActions actions)
    {
        actions.putAction("SIMUL_GO_START", createAction(ACTION_GO_START));
        actions.putAction("SIMUL_GO_CHOICE", createAction(ACTION_GO_CHOICE));
        actions.putAction("SIMUL_GO_INIT", createAction(ACTION_GO_INIT));
        actions.putAction("SIMUL_GO_BACK", createAction(ACTION_GO_BACK));
        actions.putAction("SIMUL_GO_FORW", createAction(ACTION_GO_FORW));
        actions.putAction("SIMUL_GO_NEXT", createAction(ACTION_GO_NEXT));
        actions.putAction("SIMUL_GO_STOP", createAction(ACTION_GO_STOP));
        actions.putAction("SIMUL_GO_SAVE", createAction(ACTION_GO_SAVE));
        actions.putAction("SIMUL_GO_EVENT", createAction(ACTION_GO_EVENT));
        actions.putAction("SIMUL_GO_STATE", createAction(ACTION_GO_STATE));
        actions.putAction("SIMUL_GO_INFO", createAction(ACTION_GO_INFO));
        actions.putAction("SIMUL_GO_DEBUG", createAction(ACTION_GO_DEBUG));
        
        addAltaListener(new ViewListener()
        {
            public void altaTransitionUpdate(ViewTransition tr)
            {
            }
            public void altaStateUpdate(ViewVariable state)
            {
            }
            public void altaFlowUpdate(ViewVariable flow)
            {
            }
            public void altaOtherUpdate(int type, Object data)
            {
            }
            public void altaModelChanged(ViewStepper acastep)
            {
                if(_menuSimulation == null)
                    _menuSimulation = _gui.getMenuAction("Simulation");
                if(_menuSimulation == null)
                    return;
                _menuSimulation.setEnabled(_currentModel != null);
            }
        });
    }

    /**
     * Returns the cached action for a code, building and registering it on first call. Each starts
     * disabled and is only enabled by a later altaModelChanged, for example from setSimStepper,
     * where its override decides from _currentModel and the attached stepper.
     */
    public CeciliaAction createAction(int act)
    {
        CeciliaAction action;
        switch (act)
        {
            case ACTION_GO_INFO:
                if(_goInfo == null)
                {
                    _goInfo = new SimulationAction(ResMsgSimul.getString("PAN_STEP_INFO"))
                    {
                        // Chooser built on the first save and reused, so later saves open where
                        // the previous one ended.
                        JFileChooser _dlg;
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Without an attached simulation there is no state to write.
                            if(_currentStepper == null)
                                return;
                            if(_dlg == null)
                            {
                                _dlg = new JFileChooser();
                                FileFilter txtFilter = new FileFilterExtention("Text file (*.txt)", ".txt").verifyWrite(true);
                                _dlg.addChoosableFileFilter(txtFilter);
                                _dlg.setFileFilter(txtFilter);
                                // The start directory comes from the plug-in option
                                // "plugable.option.path".
                                _dlg.setCurrentDirectory(new File(getPlugable().getOption("plugable.option.path")));
                            }
                            // Cancel or a dialog error leaves without writing anything.
                            if(_dlg.showSaveDialog(getPlugable().getWindow()) != JFileChooser.APPROVE_OPTION)
                                return;
                            File file = _dlg.getSelectedFile();
                            if(file == null)
                                return;
                            // Writes the full state dump of the current stepper to the chosen
                            // file. An I/O failure only prints a stack trace; the finally block
                            // closes the writer whenever it was opened, so the file handle is
                            // released even when saveAllState throws, and a failing close is
                            // ignored.
                            Writer outStream = null;
                            try
                            {
                                outStream = new FileWriter(file);
                                _currentStepper.saveAllState(outStream);
                            }
                            catch(IOException exc)
                            {
                                exc.printStackTrace();
                            }
                            finally
                            {
                                if (null != outStream)
                                {
                                    try
                                    {
                                        outStream.close();
                                    }
                                    catch (IOException e1)
                                    {
                                        // not take into account this exception
                                    }
                                }
                           }
                        }
                        // Enabled only while a model and an attached stepper both exist.
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            if(_currentModel == null)
                                setEnabled(false);
                            else
                                setEnabled(_currentStepper != null);
                        }
                    }.setIcon(ResIcoCore.getImageIcon("MSG_INFO")).setDesc(ResMsgSimul.getString("PAN_STEP_INFO_TTP"));
                    // Registration makes the action follow model changes; it stays disabled until
                    // the next altaModelChanged.
                    addAltaListener((SimulationAction)_goInfo);
                    _goInfo.setEnabled(false);
                }
                action = _goInfo;
                break;
            case ACTION_GO_DEBUG:
                if(_goDebug == null)
                {
                    _goDebug = new SimulationAction(ResMsgSimul.getString("PAN_STEP_DEBUG"))
                    {
                        // Requires a model but not a stepper; opens the shared debug frame on the
                        // top window's desktop.
                        public void actionPerformed(ActionEvent e)
                        {
                            if(_currentModel == null)
                                return;
                            AltaDebugFrame frame = getDebugFrame();
                            frame.showView(_appl.getTopWindow().getDesktop());
                        }
                        // The enabled state ends up following whether a stepper is attached.
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            if(_currentModel == null)
                                setEnabled(false);
                            setEnabled(getSimStepper() != null);
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_DEBUG")).setDesc(ResMsgSimul.getString("PAN_STEP_DEBUG_TTP"));
                    addAltaListener((SimulationAction)_goDebug);
                    _goDebug.setEnabled(false);
                }
                action = _goDebug;
                break;
            case ACTION_GO_START:
                if(_goStart == null)
                {
                    // Enabled only when a model is current and no stepper is attached, the
                    // opposite of the stop action.
                    _goStart = new SimulationAction(ResMsgSimul.getString("PAN_STEP_START"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            startSimulation();
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            setEnabled((getSimStepper() == null) && (_currentModel != null));
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_START")).setDesc(ResMsgSimul.getString("PAN_STEP_START_TTP"));
                    addAltaListener((SimulationAction)_goStart);
                    _goStart.setEnabled(false);
                }
                action = _goStart;
                break;
            case ACTION_GO_CHOICE:
                if(_goStartChoice == null)
                {
                    // A separate class that receives this relay; it is registered and starts
                    // disabled like the inline actions.
                    _goStartChoice = new SimulationActionStartWithChoice(this);
                    addAltaListener((SimulationAction)_goStartChoice);
                    _goStartChoice.setEnabled(false);
                }
                action = _goStartChoice;
                break;
            case ACTION_GO_INIT:
                if(_goInit == null)
                {
                    // Enabled once at least one step has been taken: getNbrStep 0 disables it and
                    // 1 enables it; re-checked on model change and on ACTION_GO_NEXT.
                    _goInit = new SimulationAction(ResMsgSimul.getString("PAN_STEP_RESET"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if(getSimStepper() != null)
                                getSimStepper().goInitialState();
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            if(type == CentralizedStepper.ACTION_GO_NEXT)
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            setEnabled((getSimStepper() != null) && (getSimStepper().getNbrStep() > 0));
                        }

                    }.setIcon(ResIcoSimul.getImageIcon("GO_INIT")).setDesc(ResMsgSimul.getString("PAN_STEP_RESET"));
                    addAltaListener((SimulationAction)_goInit);
                    _goInit.setEnabled(false);
                }
                action = _goInit;
                break;
            case ACTION_GO_BACK:
                if(_goBack == null)
                {
                    // Steps back by one; the step-count guard is repeated in actionPerformed, so a
                    // stale enabled state at step 0 never reaches goBackward.
                    _goBack = new SimulationAction(ResMsgSimul.getString("PAN_STEP_BACKWARD"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if((getSimStepper() != null) && (getSimStepper().getNbrStep() > 0))
                                getSimStepper().goBackward(1);
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            if(type == CentralizedStepper.ACTION_GO_NEXT)
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            setEnabled((getSimStepper() != null) && (getSimStepper().getNbrStep() > 0));
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_BACK")).setDesc(ResMsgSimul.getString("PAN_STEP_BACKWARD"));
                    addAltaListener((SimulationAction)_goBack);
                    _goBack.setEnabled(false);
                }
                action = _goBack;
                break;
            case ACTION_GO_FORW:
                if(_goForw == null)
                {
                    _goForw = new SimulationAction(ResMsgSimul.getString("PAN_STEP_FORWARD"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if(getSimStepper() == null)
                                return;
                            // Forward is only possible while the step count is below the history
                            // size: after going back from 5 steps to 3 with a history of 5, it
                            // stays enabled until the count is 5 again.
                            if(getSimStepper().getNbrStep() < getSimStepper().getViewHisto().size())
                                getSimStepper().goForward(null);
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            if(type == CentralizedStepper.ACTION_GO_NEXT)
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            if(getSimStepper() == null)
                            {
                                setEnabled(false);
                                return;
                            }
                            if(getSimStepper().getNbrStep() < getSimStepper().getViewHisto().size())
                                setEnabled(true);
                            else
                                setEnabled(false);
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_FORW")).setDesc(ResMsgSimul.getString("PAN_STEP_FORWARD"));
                    addAltaListener((SimulationAction)_goForw);
                    _goForw.setEnabled(false);
                }
                action = _goForw;
                break;
            case ACTION_GO_NEXT:
                if(_goNext == null)
                {
                    _goNext = new SimulationAction(ResMsgSimul.getString("PAN_STEP_NEXT"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if(getSimStepper() == null)
                                return;
                            // Fires the transition the stepper proposes; with none, nothing
                            // happens, and refreshEnable disables the action on that same
                            // condition.
                            ViewTransition tr =  getSimStepper().getNextTransition();
                            if(tr == null)
                                return;
                            getSimStepper().goForward(tr);
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            if(type == CentralizedStepper.ACTION_GO_NEXT)
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            setEnabled((getSimStepper() != null) && (getSimStepper().getNextTransition() != null));
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_NEXT")).setDesc(ResMsgSimul.getString("PAN_STEP_NEXT"));
                    addAltaListener((SimulationAction)_goNext);
                    _goNext.setEnabled(false);
                }
                action = _goNext;
                break;
            case ACTION_GO_STOP:
                if(_goStop == null)
                {
                    // Asks the attached stepper to stop; this action does not clear the relay
                    // itself, so its enabled state changes only when an altaModelChanged follows.
                    _goStop = new SimulationAction(ResMsgSimul.getString("PAN_STEP_STOP"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if(getSimStepper() == null)
                                return;
                            getSimStepper().stopSimulation();
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            if(_currentModel == null)
                                setEnabled(false);
                            else
                                setEnabled(_currentStepper != null);
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_STOP")).setDesc(ResMsgSimul.getString("PAN_STEP_STOP_TTP"));
                    addAltaListener((SimulationAction)_goStop);
                    _goStop.setEnabled(false);
                }
                action = _goStop;
                break;
            case ACTION_GO_SAVE:
                if(_goSave == null)
                {
                    // A separate class that receives this relay and the application's reader flag.
                    _goSave = new SimulationActionSaveInitStates(this, _appl.isReader());
                    addAltaListener((SimulationAction)_goSave);
                    _goSave.setEnabled(false);
                }
                action = _goSave;
                break;
            case ACTION_GO_EVENT:
                if(_goEvent == null)
                {
                    _goEvent = new SimulationAction(ResMsgSimul.getString("PAN_STEP_EVENT"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if(getSimStepper() == null)
                                return;
                            // The dialog lists the stepper's transitions filtered by the selected
                            // component path, "" when no simulation frame is found; only a
                            // non-null, valid choice is fired.
                            AltaEventSelect dlg = getDlgEvtSelect();
                            String filter = getSelectedComponent();
                            dlg.display(getSimStepper(), filter);
                            ViewTransition select = dlg.getSelectTransition();
                            if((select != null) && select.isValid())
                                getSimStepper().goForward(select);
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            // ACTION_GO_STOP arrives from setSelectObject when the selection
                            // changes, so the filter path may now differ.
                            if((type == CentralizedStepper.ACTION_GO_STOP) || (type == CentralizedStepper.ACTION_GO_NEXT))
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            // Enabled only when view data exists for the selected path and reports
                            // a valid count above zero.
                            if((getSimStepper() != null) && (_currentModel != null))
                            {
                                String filter = getSelectedComponent();
                                ViewData data = getSimStepper().findViewData(filter);
                                if(data == null)
                                    setEnabled(false);
                                else
                                    setEnabled(data.getNbrValid() > 0);
                            }
                            else
                                setEnabled(false);
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_EVENT")).setDesc(ResMsgSimul.getString("PAN_STEP_EVENT_TTP"));
                    addAltaListener((SimulationAction)_goEvent);
                    _goEvent.setEnabled(false);
                }
                action = _goEvent;
                break;
            case ACTION_GO_STATE:
                if(_goState == null)
                {
                    _goState = new SimulationAction(ResMsgSimul.getString("PAN_STEP_STATE"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            String value;
                            if(getSimStepper() == null)
                                return;
                            AltaStateChange dlg = getDlgStateChange();
                            String filter = getSelectedComponent();
                            // A false result from display ends the action without change; a value
                            // is applied only when both variable and value were chosen.
                            if(dlg.display(getSimStepper(), filter) == false)
                                return;
                            ViewVariable select = dlg.getSelectVariable();
                            value = dlg.getSelectValue();
                            if((select != null) && (value != null))
                                getSimStepper().setValueOfState(select, value);
                        }
                        @Override
                        public void altaModelChanged(ViewStepper acastep)
                        {
                            refreshEnable();
                        }
                        @Override
                        public void altaOtherUpdate(int type, Object data)
                        {
                            if((type == CentralizedStepper.ACTION_GO_STOP) || (type == CentralizedStepper.ACTION_GO_NEXT))
                                refreshEnable();                           
                        }
                        protected void refreshEnable()
                        {
                            if((getSimStepper() != null) && (_currentModel != null))
                            {
                                String filter = getSelectedComponent();
                                ViewData data = getSimStepper().findViewData(filter);
                                if(data == null)
                                    setEnabled(false);
                                else
                                for(;;)
                                {
                                    // The enclosing for(;;) runs once as a breakable block: every
                                    // path breaks or returns. Data that is not a folder disables
                                    // the action.
                                    if(data instanceof ViewFolder == false)
                                    {
                                        setEnabled(false);
                                        break;
                                    }
                                    ViewFolder folder = (ViewFolder)data;
                                    // enabled only if the folder directly holds a state before any sub-folder
                                    for(int i = 0;i <folder.getChildCount(); i++)
                                    {
                                        ViewNode child = folder.getChildAt(i);
                                        if(child instanceof ViewState)
                                        {
                                            setEnabled(true);
                                            return;
                                        }
                                        if(child instanceof ViewFolder)
                                            break;
                                    }
                                    // Reached when the scan hits a sub-folder first or finds no
                                    // state: children [folder, state] or an empty folder disable,
                                    // while [state, folder] returned enabled above.
                                    setEnabled(false);
                                    break;
                                }
                            }
                            else
                                setEnabled(false);
                        }
                    }.setIcon(ResIcoSimul.getImageIcon("GO_STATE")).setDesc(ResMsgSimul.getString("PAN_STEP_STATE_TTP"));
                    addAltaListener((SimulationAction)_goState);
                    _goState.setEnabled(false);
                }
                action = _goState;
                break;
            default:
                // Any code without an action here is rejected.
                throw new IllegalArgumentException();
        }
        return action;
    }
}
