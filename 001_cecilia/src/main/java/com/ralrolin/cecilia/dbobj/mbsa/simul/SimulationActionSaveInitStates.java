/*
 * Saves the stepper's current states as a named initial configuration, either into the model or
 * into a text file. The action stays enabled only while a model is loaded and a simulation stepper
 * exists. On use it collects the model's configuration names and shows a dialog. It then takes the
 * current states, or with the dialog's "only changes" option overlays just the changed states on
 * the initial configuration. It writes the result to the configuration or file the dialog returns.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.AltaSaveStateConfiguration;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JOptionPane;

/**
 * Action saving initial states in the model
 */
public class SimulationActionSaveInitStates extends SimulationAction {
	CentralizedStepper _centralized;
	/**
	 * Created on first use and reused afterwards, so the read-only flag it receives is the one
	 * given at construction.
	 */
	AltaSaveStateConfiguration _dlg;
    boolean _readOnly;

	SimulationActionSaveInitStates (CentralizedStepper owner, boolean readOnly) {
		super(ResMsgSimul.getString("PAN_STEP_SAVE"));
		_centralized = owner;
		_readOnly = readOnly;
		this.setIcon(ResIcoSimul.getImageIcon("GO_SAVE"));
		this.setDesc(ResMsgSimul.getString("PAN_STEP_SAVE_TTP"));
	}
	
	/**
	 * Model modifications are managed by debugListener implementation
	 */
	public void altaModelChanged (ViewStepper acastep) {
		// Enables saving only when a model is loaded and a simulation stepper exists.
		if (_centralized.getModel() == null)
			this.setEnabled(false);
		else this.setEnabled(_centralized.getSimStepper() != null);
	}
	public void actionPerformed (ActionEvent e) {
		AltaSystem model = _centralized.getModel();
		if (null == model) return;
		List<AltaConfig> configs = model.getConfigs();
		if (configs == null) return;
		List<String> names = new ArrayList<String>(configs.size());
		for (int i = 0; i < configs.size(); i++) {
			names.add(configs.get(i).getName());
		}
		// The dialog keeps its state between uses because it is built only once.
		if (_dlg == null) _dlg = new AltaSaveStateConfiguration(_centralized.getUI(),_centralized.getPlugable(),_readOnly);
		String s = null;
		// A frozen database folder or a read-only action gets no default name suggested.
		if (model.getDBFolder().isFreeze() || _readOnly) {
			s = null;
		} else s = "Config" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		// A false return means the dialog was cancelled, so nothing is saved.
		if (!_dlg.display(names,s)) return;
		Map<String,String> cst = model.getStepper().getCurrentStates();
		if (cst == null) return;
		// Starts from a copy of the initial configuration and overlays each current state whose
		// value differs from the stepper's initial value. A key missing from the initial states
		// counts as changed. Example: current {a=on, b=off}, initial {a=on, b=on} and
		// configuration {a=on, b=on, c=x} give {a=on, b=off, c=x}.
		if (_dlg.isOnlychange()) {
			AltaConfig cfgInit = model.getInitialConfiguration();
			Map<String, String> consts = new HashMap<String, String>( cfgInit.getStates() );
			Map<String,String> initst = model.getStepper().getInitStates();
			boolean bl = false;
			for (Entry<String, String> o : cst.entrySet()) {
				String constatOri = initst.get(o.getKey());
				if (o.getValue().equals(constatOri)) continue;
				bl = true;
				consts.put(o.getKey(), o.getValue());
			}
			// With no change found, the user is asked to confirm. Only an explicit No aborts;
			// closing the dialog carries on with the save.
			if (!bl) {
				int r = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_centralized.getUI()),ResMsgSimul.getString("SIMUL_SAVE_CONFIG_ALREADY_EXIST"),ResMsgOcas.getString("OCAS_INIT_STATES"),JOptionPane.YES_NO_OPTION);
				if (r == JOptionPane.NO_OPTION) return;
			}
			cst = consts;
		}
		// A non-null selection names a configuration in the model; otherwise the dialog may return
		// a file that was loaded earlier.
		String nameCfgselect = _dlg.getSelectedConfiguration();
		if (nameCfgselect != null) {
			saveInitialConfigToDataBase(model, nameCfgselect, cst);
		}
		else { // config chosen has been loaded from a file
			String configFile = _dlg.getLoadedConfiguration();
			if (configFile != null) {
				String date = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
				saveInitialConfigToFile(configFile, cst, date);
			}
		}
	}
	
    /**
     * Reuses the configuration with this name if one exists and replaces its states; otherwise
     * adds a new one. Either way the model is flagged modified.
     */
    private void saveInitialConfigToDataBase(AltaSystem model, String nameCfg, Map<String, String> inits) {
		AltaConfig conf = model.getConfig(nameCfg);
		if (conf == null) {
			conf = new AltaConfig();
			conf.setName(nameCfg);
			conf.setStates(inits);
			model.addConfig(conf);
		}
		else { // replace old states with new initial states
			conf.setStates(inits);
		}
		model.setModified(true);					
	}
	
	/**
	 * Overwrites the file with a header comment carrying the timestamp. It then writes one "name =
	 * value" line per state, in the map's iteration order. Write failures are reported in an error
	 * dialog and are not rethrown.
	 */
	private void saveInitialConfigToFile(String filename, Map<String, String> config, String date) {
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
			writer.write("/* Config at "); writer.write(date); writer.write("*/");
			writer.newLine();
			Iterator<Entry<String, String>> it = config.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> init = it.next();
				String name = init.getKey();
				String value = init.getValue();
				writer.write(name); writer.write(" = ");writer.write(value);
				writer.newLine();
			}
			writer.close();
		}
		catch(IOException ex) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_centralized.getUI()), ResMsgSimul.getString("ERROR_SAVE_INFO") + "\n" + ex.getMessage(), ResMsgOcas.getString("OCAS_INIT_STATES"), JOptionPane.ERROR_MESSAGE);
		}			
	} 

	
}
